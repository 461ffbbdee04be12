package nl.wellenix.android.map.xldocumentobjects;

import java.io.Serializable;

/**
 * What GetInfo tells of a folder document object: the version of its document and of the object
 * itself (-1 when the server gave none) and the folder it is in.
 */
public class FolderDocumentObjectInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long _documentVersionNumber;
    private Long _folderDocumentObjectVersionNumber;
    private String _folderId;

    public FolderDocumentObjectInfo(long documentVersionNumber, long folderDocumentObjectVersionNumber, String folderId) {
        _documentVersionNumber = documentVersionNumber;
        _folderDocumentObjectVersionNumber = folderDocumentObjectVersionNumber;
        _folderId = folderId;
    }

    public Long getFolderDocumentObjectVersionNumber() {
        return _folderDocumentObjectVersionNumber;
    }
}
