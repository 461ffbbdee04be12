package nl.wellenix.android.xlfinder.app.xlfoldercontrol;

import java.util.ArrayList;

/**
 * Receives the results of an XlFolderDocumentManager on the main thread, registered with
 * registerFolderManagerListener.
 */
public interface XlFolderDocumentListener
{
    void onQueryFoldersReady(ArrayList<XlFolder> folders);

    void onQueryDocumentsReady(ArrayList<XlFolderDocument> documents, ArrayList<XlSearchProperty> searchProperties);

    void onQueryDocumentVersionsReady(ArrayList<XlFolderDocumentVersion> versions);
}
