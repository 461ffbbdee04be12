package nl.wellenix.android.map.xldocumentobjects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A value of a folder document object: the code of its document property, the value as the
 * server stores it, and nested values (an input list holds one value per row, each nesting the
 * row's values).
 */
public class XlDocumentPropertyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _documentPropertyCode;
    private String _documentPropertyValue;
    private ArrayList<XlDocumentPropertyValue> _documentPropertyValues = new ArrayList<>();
    private ArrayList<XlDocumentPropertyValue> _additionalPropertyValues;

    public XlDocumentPropertyValue(String documentPropertyCode, String documentPropertyValue) {
        _documentPropertyCode = documentPropertyCode;
        _documentPropertyValue = documentPropertyValue;
    }

    public XlDocumentPropertyValue(String documentPropertyCode, String documentPropertyValue, ArrayList<XlDocumentPropertyValue> documentPropertyValues) {
        this(documentPropertyCode, documentPropertyValue);
        setDocumentPropertyValues(documentPropertyValues);
    }

    public String getDocumentPropertyCode() {
        return _documentPropertyCode;
    }

    public String getDocumentPropertyValue() {
        return _documentPropertyValue;
    }

    public void setDocumentPropertyValue(String documentPropertyValue) {
        _documentPropertyValue = documentPropertyValue;
    }

    /**
     * The nested values, never null.
     */
    public ArrayList<XlDocumentPropertyValue> getDocumentPropertyValues() {
        return _documentPropertyValues;
    }

    public void setDocumentPropertyValues(ArrayList<XlDocumentPropertyValue> documentPropertyValues) {
        _documentPropertyValues = documentPropertyValues != null ? documentPropertyValues : new ArrayList<XlDocumentPropertyValue>();
    }

    /**
     * Values that go along with this one, such as the id of a chosen search item ("Code.id").
     */
    public ArrayList<XlDocumentPropertyValue> getAdditionalPropertyValues() {
        return _additionalPropertyValues;
    }

    public void setAdditionalPropertyValues(ArrayList<XlDocumentPropertyValue> additionalPropertyValues) {
        _additionalPropertyValues = additionalPropertyValues;
    }

    /**
     * Code, value and nested values, e.g. "List=[1=[Name=A]]": equal values give equal text (cache
     * keys are made from it).
     */
    @Override
    public String toString() {
        return _documentPropertyCode + "=" + _documentPropertyValue + (_documentPropertyValues.isEmpty() ? "" : _documentPropertyValues.toString());
    }
}
