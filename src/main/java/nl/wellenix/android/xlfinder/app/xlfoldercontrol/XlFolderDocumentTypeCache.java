package nl.wellenix.android.xlfinder.app.xlfoldercontrol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ids of the folder documents of one document type, kept to know which documents can be
 * created; shouldUpdate marks the entry as stale. Its code is the key it is stored under: the
 * type code, plus "_" and the folder id when one is given.
 */
public class XlFolderDocumentTypeCache implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _folderDocumentTypeCode;
    private ArrayList<String> _folderDocumentIds;
    private boolean _shouldUpdate = false;

    public XlFolderDocumentTypeCache(String folderDocumentTypeCode, ArrayList<String> folderDocumentIds)
    {
        _folderDocumentTypeCode = folderDocumentTypeCode;
        _folderDocumentIds = folderDocumentIds;
    }

    public String getFolderDocumentTypeCode()
    {
        return _folderDocumentTypeCode;
    }

    public ArrayList<String> getFolderDocumentIds()
    {
        return _folderDocumentIds;
    }

    public boolean shouldUpdate()
    {
        return _shouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate)
    {
        _shouldUpdate = shouldUpdate;
    }
}
