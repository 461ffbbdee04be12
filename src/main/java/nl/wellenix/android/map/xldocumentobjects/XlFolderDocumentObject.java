package nl.wellenix.android.map.xldocumentobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A folder document object as a query returns it: the document it was made with, its id, create
 * time, values and whether it may be changed.
 */
public class XlFolderDocumentObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _folderDocumentId;
    private String _folderDocumentObjectId;
    private Date _folderDocumentObjectCreateTime;
    private ArrayList<XlDocumentPropertyValue> _documentPropertyValues;
    private boolean _isReadOnly;
    private ArrayList<String> _folderDocumentObjectParentIds = new ArrayList<>();

    public XlFolderDocumentObject(String folderDocumentId, String folderDocumentObjectId, Date folderDocumentObjectCreateTime, ArrayList<XlDocumentPropertyValue> documentPropertyValues) {
        this(folderDocumentId, folderDocumentObjectId, folderDocumentObjectCreateTime, documentPropertyValues, false);
    }

    public XlFolderDocumentObject(String folderDocumentId, String folderDocumentObjectId, Date folderDocumentObjectCreateTime, ArrayList<XlDocumentPropertyValue> documentPropertyValues, boolean isReadOnly) {
        _folderDocumentId = folderDocumentId != null ? folderDocumentId : "";
        _folderDocumentObjectId = folderDocumentObjectId != null ? folderDocumentObjectId : "";
        _folderDocumentObjectCreateTime = folderDocumentObjectCreateTime;
        _documentPropertyValues = documentPropertyValues != null ? documentPropertyValues : new ArrayList<XlDocumentPropertyValue>();
        _isReadOnly = isReadOnly;
    }

    public String getFolderDocumentId() {
        return _folderDocumentId;
    }

    public String getFolderDocumentObjectId() {
        return _folderDocumentObjectId;
    }

    /**
     * The object's own list: changes to it change the object.
     */
    public ArrayList<XlDocumentPropertyValue> getDocumentPropertyValues() {
        return _documentPropertyValues;
    }

    /**
     * The value of the first property with this code, "" when the object has none (or it is null).
     */
    public String getDocumentPropertyValue(String documentPropertyCode) {
        for (XlDocumentPropertyValue documentPropertyValue : _documentPropertyValues) {
            if (documentPropertyValue.getDocumentPropertyCode() != null && documentPropertyValue.getDocumentPropertyCode().equals(documentPropertyCode)) {
                return documentPropertyValue.getDocumentPropertyValue() != null ? documentPropertyValue.getDocumentPropertyValue() : "";
            }
        }
        return "";
    }

    public boolean isReadOnly() {
        return _isReadOnly;
    }

    /**
     * Records an object above this one in the nested list it was opened from.
     */
    public void addFolderDocumentObjectParentId(String folderDocumentObjectParentId) {
        _folderDocumentObjectParentIds.add(folderDocumentObjectParentId);
    }
}
