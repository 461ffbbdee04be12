package nl.wellenix.android.xlfinder.app.data;

import java.io.Serializable;

/**
 * One archived (favourite) version of a folder document: the entry of the archive's index, naming the
 * file that holds the stored copy, and whether the document has since gone from the server.
 */
public class ArchivedDocument implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String folderDocumentId;
    public String versionNumber;
    public String fileName;
    public boolean isExpired = false;

    public ArchivedDocument(String folderDocumentId, String versionNumber, String fileName)
    {
        this.folderDocumentId = folderDocumentId;
        this.versionNumber = versionNumber;
        this.fileName = fileName;
    }
}
