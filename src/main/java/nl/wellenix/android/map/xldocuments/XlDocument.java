package nl.wellenix.android.map.xldocuments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The content of a folder document as the server defines it: its properties (the fields) and its
 * topics (the pages).
 */
public class XlDocument implements Serializable {

	/**
	 * Changing this value makes objects serialized under the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String _folderDocumentId;
	private String _documentCode;
	private String _documentName;
	private String _documentTypeCode;
	private boolean _isDocumentRead;
	private ArrayList<XlDocumentProperty> _documentProperties;
	private ArrayList<XlDocumentTopic> _documentTopics;
	private LinkedHashMap<String, String> _documentConfigurations = new LinkedHashMap<>();

	public XlDocument(String folderDocumentId, String documentCode, String documentName, String documentTypeCode, boolean isDocumentRead,
			ArrayList<XlDocumentProperty> documentProperties, ArrayList<XlDocumentTopic> documentTopics) {
		_folderDocumentId = folderDocumentId;
		_documentCode = documentCode;
		_documentName = documentName;
		_documentTypeCode = documentTypeCode;
		_isDocumentRead = isDocumentRead;
		_documentProperties = documentProperties;
		_documentTopics = documentTopics;
	}

	public String getDocumentName() {
		return _documentName;
	}

	public String getDocumentTypeCode() {
		return _documentTypeCode;
	}

	public boolean getIsDocumentRead() {
		return _isDocumentRead;
	}

	public void setIsDocumentRead(boolean isDocumentRead) {
		_isDocumentRead = isDocumentRead;
	}

	public ArrayList<XlDocumentProperty> getDocumentProperties() {
		return _documentProperties;
	}

	public ArrayList<XlDocumentTopic> getDocumentTopics() {
		return _documentTopics;
	}

	/** The document's configurations: each configuration action code with the code of its field. */
	public LinkedHashMap<String, String> getDocumentConfigurations() {
		return _documentConfigurations;
	}

	void setDocumentConfigurations(LinkedHashMap<String, String> documentConfigurations) {
		_documentConfigurations = documentConfigurations;
	}
}
