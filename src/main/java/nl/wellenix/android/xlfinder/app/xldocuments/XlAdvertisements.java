package nl.wellenix.android.xlfinder.app.xldocuments;

import android.content.Context;

import java.util.ArrayList;

import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

/**
 * The advertisements that lists show between their rows: the documents of the Advertisements folder below the root,
 * as the start cached them (folder tree and each folder's documents). Each call for an advertisement gives the next
 * one, round the list.
 */
public class XlAdvertisements {

    private static Context _context;
    private static XlFolderDocumentManager _folderDocumentManager;
    private static int _nextAdvertisement = 0;

    public static boolean areThereListViewAdvertisements(Context context) {
        return getListviewAdvertisements(context).size() > 0;
    }

    /**
     * The id of the next advertisement document, "" when there is none.
     */
    public static String getListviewAdvertisementDocumentId(Context context) {
        ArrayList<XlFolderDocument> advertisements = getListviewAdvertisements(context);
        if (advertisements.isEmpty()) {
            return "";
        }
        _nextAdvertisement = (_nextAdvertisement + 1) % advertisements.size();
        return advertisements.get(_nextAdvertisement).getFolderDocumentId();
    }

    private static ArrayList<XlFolderDocument> getListviewAdvertisements(Context context) {
        ArrayList<XlFolderDocument> advertisements = null;
        if (context != null) {
            // One manager a running app: building one asks the server for the root again
            if (_context != context.getApplicationContext()) {
                _context = context.getApplicationContext();
                _folderDocumentManager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), _context);
            }
            String advertisementFolderId = _folderDocumentManager.getAdvertisementFolderId();
            if (!advertisementFolderId.isEmpty()) {
                advertisements = _folderDocumentManager.getDocumentsForFolder(advertisementFolderId);
            }
        }
        return advertisements != null ? advertisements : new ArrayList<XlFolderDocument>();
    }
}
