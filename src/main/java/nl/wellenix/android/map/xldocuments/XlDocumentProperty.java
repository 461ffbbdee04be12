package nl.wellenix.android.map.xldocuments;

import java.io.Serializable;

import nl.wellenix.TravelAlert.DocumentPropertyCompletionMode;
import nl.wellenix.TravelAlert.DocumentPropertyDisplayMode;
import nl.wellenix.TravelAlert.DocumentPropertyType;

/**
 * A property of a document (an input or output field, with its type, display and completion mode),
 * or one code/value setting of a document element (type and modes are then null).
 */
public class XlDocumentProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _documentPropertyCode;
	private String _documentPropertyName;
	private String _documentPropertyValue;
	private DocumentPropertyType _documentPropertyType;
	private DocumentPropertyDisplayMode _documentPropertyDisplayMode;
	private DocumentPropertyCompletionMode _documentPropertyCompletionMode;

	public XlDocumentProperty(String documentPropertyCode, String documentPropertyName, String documentPropertyValue,
			DocumentPropertyType documentPropertyType, DocumentPropertyDisplayMode documentPropertyDisplayMode,
			DocumentPropertyCompletionMode documentPropertyCompletionMode) {
		_documentPropertyCode = documentPropertyCode;
		_documentPropertyName = documentPropertyName;
		_documentPropertyValue = documentPropertyValue;
		_documentPropertyType = documentPropertyType;
		_documentPropertyDisplayMode = documentPropertyDisplayMode;
		_documentPropertyCompletionMode = documentPropertyCompletionMode;
	}

	public String getdocumentPropertyCode() {
		return _documentPropertyCode;
	}

	public String getdocumentPropertyValue() {
		return _documentPropertyValue;
	}

	public DocumentPropertyType getDocumentPropertyType() {
		return _documentPropertyType;
	}

	public DocumentPropertyDisplayMode getDocumentPropertyDisplayMode() {
		return _documentPropertyDisplayMode;
	}

	public DocumentPropertyCompletionMode getDocumentPropertyCompletionMode() {
		return _documentPropertyCompletionMode;
	}
}
