package nl.wellenix.android.map.xldocuments;

import java.io.Serializable;
import java.util.LinkedHashMap;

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
	private int _documentPropertyMinLength;
	private int _documentPropertyMaxLength;
	private int _documentPropertyStringConstraint;
	private int _documentPropertyMinSelectCount;
	private int _documentPropertyMaxSelectCount;
	private int _documentPropertyMaxValue;
	private String _documentPropertyRuleCode = "";
	private LinkedHashMap<String, String> _documentPropertyListValues = new LinkedHashMap<>();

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

	public String getDocumentPropertyName() {
		return _documentPropertyName;
	}

	/** The least and most characters of a text input (0: no limit). */
	public int getDocumentPropertyMinLength() {
		return _documentPropertyMinLength;
	}

	public int getDocumentPropertyMaxLength() {
		return _documentPropertyMaxLength;
	}

	/** What a text input holds: 5 an e-mail address, 10 a password, 15 a user code (0: any text). */
	public int getDocumentPropertyStringConstraint() {
		return _documentPropertyStringConstraint;
	}

	public int getDocumentPropertyMinSelectCount() {
		return _documentPropertyMinSelectCount;
	}

	public int getDocumentPropertyMaxSelectCount() {
		return _documentPropertyMaxSelectCount;
	}

	public int getDocumentPropertyMaxValue() {
		return _documentPropertyMaxValue;
	}

	/** The search rule a MULTIPLESELECT is chosen from, "" when it has list values. */
	public String getDocumentPropertyRuleCode() {
		return _documentPropertyRuleCode;
	}

	/** The choices of a MULTIPLESELECT: list value id to name, in order. */
	public LinkedHashMap<String, String> getDocumentPropertyListValues() {
		return _documentPropertyListValues;
	}

	void setDocumentPropertyLimits(int minLength, int maxLength, int stringConstraint, int minSelectCount, int maxSelectCount, int maxValue) {
		_documentPropertyMinLength = minLength;
		_documentPropertyMaxLength = maxLength;
		_documentPropertyStringConstraint = stringConstraint;
		_documentPropertyMinSelectCount = minSelectCount;
		_documentPropertyMaxSelectCount = maxSelectCount;
		_documentPropertyMaxValue = maxValue;
	}

	void setDocumentPropertyChoices(String ruleCode, LinkedHashMap<String, String> listValues) {
		_documentPropertyRuleCode = ruleCode;
		_documentPropertyListValues = listValues;
	}
}
