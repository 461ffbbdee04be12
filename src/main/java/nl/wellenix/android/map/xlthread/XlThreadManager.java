package nl.wellenix.android.map.xlthread;

import android.content.Context;

import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.MapLibraryConfig;
import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;

/**
 * Reads and posts the items (messages) of chat threads. A thread item is a folder document object of the rule
 * AppQueryThreadItems whose value ThreadId names its thread; the server returns them oldest first. How many items
 * of a thread the user has seen is kept on the device as an XlThreadInfo, from which the unread items are counted.
 */
public class XlThreadManager {

	public static final String RULE_CODE_THREAD_ITEMS = "AppQueryThreadItems";
	public static final String THREAD_ID = "ThreadId";
	public static final String THREAD_ITEM_TEXT = "ThreadItemText";
	public static final String THREAD_ITEM_USER_CODE = "ThreadItemUserCode";
	public static final String THREAD_ITEM_USER_NAME = "ThreadItemUserName";

	private static final String FOLDER_NAME_THREADS_STORE = "XlThreads";

	private Context _context;
	private MapLibraryService _mapLibraryService;
	private XlDocumentObjectManager _documentObjectManager;

	public XlThreadManager(Context context, MapLibraryService mapLibraryService, String organisationCode) {
		_context = context;
		_mapLibraryService = mapLibraryService;
		_documentObjectManager = new XlDocumentObjectManager(context, mapLibraryService, organisationCode);
	}

	/**
	 * Queries the items of a thread from the server, oldest first. On failure the list is empty and the exception set.
	 */
	public void queryThreadItems(String threadId, final ThreadItemsListener listener) {
		ArrayList<XlDocumentPropertyValue> filter = new ArrayList<>();
		filter.add(new XlDocumentPropertyValue(THREAD_ID, threadId));
		_documentObjectManager.queryDocumentObjectsByRule(RULE_CODE_THREAD_ITEMS, -1, -1, true, filter,
				(threadItems, availableRowCount, xlException) -> listener.onThreadItemsQueried(threadItems, xlException));
	}

	/**
	 * Posts a text to a thread as the current user, with the form folderDocumentId of thread items.
	 */
	public void createThreadItem(String folderDocumentId, String threadId, String text, XlDocumentObjectManager.FolderDocumentControlCreateListener listener) {
		ArrayList<XlDocumentPropertyValue> values = new ArrayList<>();
		values.add(new XlDocumentPropertyValue(THREAD_ID, threadId));
		values.add(new XlDocumentPropertyValue(THREAD_ITEM_TEXT, text));
		values.add(new XlDocumentPropertyValue(THREAD_ITEM_USER_CODE, getThreadUserCode()));
		values.add(new XlDocumentPropertyValue(THREAD_ITEM_USER_NAME, _mapLibraryService.getUserDisplayName()));
		_documentObjectManager.createDocumentObject(folderDocumentId, "", null, RULE_CODE_THREAD_ITEMS, values, listener);
	}

	/**
	 * The code the user posts under: the account's, else the anonymous user's.
	 */
	public String getThreadUserCode() {
		String userCode = _mapLibraryService.getUserCode();
		return XlString.isNullOrEmpty(userCode) ? MapLibraryConfig.getUserAnonymousCode() : userCode;
	}

	/**
	 * Remembers that the user has seen these items of the thread.
	 */
	public void setThreadRead(String threadId, ArrayList<XlFolderDocumentObject> threadItems) {
		XlThreadInfo threadInfo = new XlThreadInfo(null, threadId, (long) threadItems.size(), null, null, getThreadUserCode());
		XlHelper.writeToFolder(FOLDER_NAME_THREADS_STORE, XlHelper.getMD5(threadId), threadInfo, _context);
	}

	/**
	 * What the user last saw of the thread, or null when it was never opened on this device.
	 */
	public XlThreadInfo getThreadInfo(String threadId) {
		String name = XlHelper.getMD5(threadId);
		if (!XlHelper.fileExistsInFolder(FOLDER_NAME_THREADS_STORE, name, _context)) {
			return null;
		}
		return (XlThreadInfo) XlHelper.readFromFolder(FOLDER_NAME_THREADS_STORE, name, _context);
	}

	/**
	 * Counts the items of the threads that came after the ones the user has seen (all items of a thread never
	 * opened). A thread whose query fails counts 0. The listener is called once, on the main thread.
	 */
	public void getUnreadThreadItemCount(ArrayList<String> threadIds, final UnreadThreadItemCountListener listener) {
		if (threadIds.isEmpty()) {
			listener.onGetUnreadThreadItemCount(0);
			return;
		}
		final long[] unreadAndAnswered = new long[2];
		for (final String threadId : threadIds) {
			queryThreadItems(threadId, (threadItems, xlException) -> {
				XlThreadInfo threadInfo = getThreadInfo(threadId);
				long seen = threadInfo == null || threadInfo.getThreadItemCount() == null ? 0 : threadInfo.getThreadItemCount();
				unreadAndAnswered[0] += Math.max(0, threadItems.size() - seen);
				if (++unreadAndAnswered[1] == threadIds.size()) {
					listener.onGetUnreadThreadItemCount(unreadAndAnswered[0]);
				}
			});
		}
	}

	public interface ThreadItemsListener {
		void onThreadItemsQueried(ArrayList<XlFolderDocumentObject> threadItems, XlException xlException);
	}

	public interface UnreadThreadItemCountListener {
		void onGetUnreadThreadItemCount(long unreadThreadItemCount);
	}
}
