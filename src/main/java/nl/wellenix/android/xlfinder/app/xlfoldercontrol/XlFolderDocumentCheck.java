/*
 * Pairs a folder document id with a found flag, both fixed at construction and read through the
 * two getters; Serializable so the pair can be written with Java serialization.
 */
package nl.wellenix.android.xlfinder.app.xlfoldercontrol;

import java.io.Serializable;

/**
 * Whether a folder document exists on the server.
 */
public class XlFolderDocumentCheck implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _folderDocumentId;
    private boolean _found;

    public XlFolderDocumentCheck(String folderDocumentId, boolean found)
    {
        _folderDocumentId = folderDocumentId;
        _found = found;
    }

    public String getFolderDocumentId()
    {
        return _folderDocumentId;
    }

    public boolean isFound()
    {
        return _found;
    }
}
