/*
 * Holds the details of one thread (creation time, id, item count, time of the last item, name and
 * user id). The constructor sets all six fields and only getters follow, so values never change
 * after construction. It is Serializable with a fixed serialVersionUID of 1.
 */
package nl.wellenix.android.map.xlthread;

import java.io.Serializable;
import java.util.Date;

public class XlThreadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Arguments are stored as given, with no checks, so any of them may be null. The Date objects
	 * are shared with the caller rather than copied.
	 */
	public XlThreadInfo(Date _threadCreateTime, String _threadId,
			Long _threadItemCount, Date _threadItemLastCreateTime,
			String _threadName, String _threadUserId) {
		this._threadCreateTime = _threadCreateTime;
		this._threadId = _threadId;
		this._threadItemCount = _threadItemCount;
		this._threadItemLastCreateTime = _threadItemLastCreateTime;
		this._threadName = _threadName;
		this._threadUserId = _threadUserId;
	}

	private Date _threadCreateTime;

	public Date getThreadCreateTime() {
		return _threadCreateTime;
	}

	private String _threadId;

	public String getThreadId() {
		return _threadId;
	}

	/**
	 * A boxed Long, so the count can be null as well as zero.
	 */
	private Long _threadItemCount;

	public Long getThreadItemCount() {
		return _threadItemCount;
	}

	private String _threadName;

	public String getThreadName() {
		return _threadName;
	}

	private Date _threadItemLastCreateTime;

	public Date getThreadItemLastCreateTime() {
		return _threadItemLastCreateTime;
	}

	private String _threadUserId;

	public String getThreadUserId() {
		return _threadUserId;
	}
}
