/*
 * Carries one document entry of a folder as given to the constructor: code, name, language, type
 * settings, the published version's number and time, the folder document id, the id of its folder
 * and a read flag. Every field except the read flag stays as constructed; setFolderDocumentIsRead
 * is the only way to change state afterwards. Implements Serializable, so the entry, including its
 * Date, can be written with Java serialization.
 */
package nl.wellenix.android.xlfinder.app.xlfoldercontrol;

import java.io.Serializable;
import java.util.Date;

import nl.wellenix.TravelAlert.DocumentLanguage;
import nl.wellenix.TravelAlert.DocumentTypeCompletionMode;
import nl.wellenix.TravelAlert.DocumentTypeDirection;
import nl.wellenix.TravelAlert.DocumentTypeViewMode;

/**
 * A document as a folder lists it: its code, name, type settings, published version and read flag.
 */
public class XlFolderDocument implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _documentCode;
    private DocumentLanguage _documentLanguage;
    private String _documentName;
    private String _documentTypeCode;
    private DocumentTypeCompletionMode _documentTypeCompletionMode;
    private DocumentTypeDirection _documentTypeDirection;
    private long _documentTypeLabelBackgroundColor;
    private String _documentTypeLabelCode;
    private DocumentTypeViewMode _documentTypeViewMode;
    private long _documentVersionNumber;
    /**
     * The Date passed in is stored by reference, not copied, so a caller that later changes that
     * Date object changes this field too.
     */
    private Date _documentVersionPublishTime;
    private String _folderDocumentId;
    private boolean _folderDocumentIsRead;
    private String _folderId;

    /**
     * Sets every field straight from its argument without checks; a null string, enum value or
     * Date is kept as null.
     */
    public XlFolderDocument(String documentCode, DocumentLanguage documentLanguage, String documentName, String documentTypeCode,
                            DocumentTypeCompletionMode documentTypeCompletionMode, DocumentTypeDirection documentTypeDirection,
                            long documentTypeLabelBackgroundColor, String documentTypeLabelCode,
                            DocumentTypeViewMode documentTypeViewMode, long documentVersionNumber, Date documentVersionPublishTime,
                            String folderDocumentId, boolean folderDocumentIsRead, String folderId)
    {
        _documentCode = documentCode;
        _documentLanguage = documentLanguage;
        _documentName = documentName;
        _documentTypeCode = documentTypeCode;
        _documentTypeCompletionMode = documentTypeCompletionMode;
        _documentTypeDirection = documentTypeDirection;
        _documentTypeLabelBackgroundColor = documentTypeLabelBackgroundColor;
        _documentTypeLabelCode = documentTypeLabelCode;
        _documentTypeViewMode = documentTypeViewMode;
        _documentVersionNumber = documentVersionNumber;
        _documentVersionPublishTime = documentVersionPublishTime;
        _folderDocumentId = folderDocumentId;
        _folderDocumentIsRead = folderDocumentIsRead;
        _folderId = folderId;
    }

    public String getDocumentCode()
    {
        return _documentCode;
    }

    public DocumentLanguage getDocumentLanguage()
    {
        return _documentLanguage;
    }

    public String getDocumentName()
    {
        return _documentName;
    }

    public String getFolderDocumentId()
    {
        return _folderDocumentId;
    }

    public String getFolderId()
    {
        return _folderId;
    }

    public boolean isFolderDocumentIsRead()
    {
        return _folderDocumentIsRead;
    }

    /**
     * The only mutator; because the object itself changes, every holder of this instance sees the
     * new read state.
     */
    public void setFolderDocumentIsRead(boolean folderDocumentIsRead)
    {
        _folderDocumentIsRead = folderDocumentIsRead;
    }

    public long getDocumentVersionNumber()
    {
        return _documentVersionNumber;
    }
}
