package nl.wellenix.android.map.xldocumentobjects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The values of one folder document object with its version number (null when the server gave
 * none), as Get returns them and Set sends them.
 */
public class XlDocumentObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long _versionNumber;
    private ArrayList<XlDocumentPropertyValue> _documentPropertyValues;
    private String _errorMessage;

    public XlDocumentObject(Long versionNumber, ArrayList<XlDocumentPropertyValue> documentPropertyValues) {
        _versionNumber = versionNumber;
        _documentPropertyValues = documentPropertyValues;
    }

    public Long getVersionNumber() {
        return _versionNumber;
    }

    /**
     * The values; null for the object of a failed Get.
     */
    public ArrayList<XlDocumentPropertyValue> getDocumentPropertyValues() {
        return _documentPropertyValues;
    }

    public void setErrorMessage(String errorMessage) {
        _errorMessage = errorMessage;
    }
}
