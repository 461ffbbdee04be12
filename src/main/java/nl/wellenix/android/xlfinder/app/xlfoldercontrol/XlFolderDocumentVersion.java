package nl.wellenix.android.xlfinder.app.xlfoldercontrol;

import java.io.Serializable;
import java.util.Date;

/**
 * The published version of a folder document; number and time are null when the service gave none.
 */
public class XlFolderDocumentVersion implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long _documentVersionNumber;
    private Date _documentVersionPublishTime;
    private String _folderDocumentId;

    public XlFolderDocumentVersion(Long documentVersionNumber, Date documentVersionPublishTime, String folderDocumentId)
    {
        _documentVersionNumber = documentVersionNumber;
        _documentVersionPublishTime = documentVersionPublishTime;
        _folderDocumentId = folderDocumentId;
    }
}
