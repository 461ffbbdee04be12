package nl.wellenix.android.map.xldocuments;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of a document: its elements in order, and an optional background image.
 */
public class XlDocumentTopic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _id;
	private String _name;
	private String _documentTopicBackGroundImageId;
	private ArrayList<XlDocumentElement> _documentElements;

	/**
	 * Keeps the element list given, not a copy, so getdocumentElements returns the caller's own
	 * list.
	 */
	public XlDocumentTopic(String id, String name, String documentTopicBackGroundImageId, ArrayList<XlDocumentElement> documentElements) {
		_id = id;
		_name = name;
		_documentTopicBackGroundImageId = documentTopicBackGroundImageId;
		_documentElements = documentElements;
	}

	public String getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public String getDocumentTopicBackGroundImageId() {
		return _documentTopicBackGroundImageId;
	}

	public ArrayList<XlDocumentElement> getdocumentElements() {
		return _documentElements;
	}
}
