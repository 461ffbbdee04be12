/*
 * Lists the items of a remote shared folder, keeps a per-folder cache of them, and downloads their
 * files. querySharingItems sends the folder query on a background thread, rebuilds or extends the
 * cache, and reports the items to a listener on the main thread. getSharingItems, getSharingItem
 * and updateSharingItem read and write that cache without network access. downloadAllFiles runs a
 * full query, then walks the result one index at a time, with each download's callback starting
 * the next, so one run fetches files in order. Every cache location comes from getFolderName, so
 * calls for one folder must pass the same path and folder object id.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import nl.wellenix.TravelAlert.FolderControl_QueryItemsReply;
import nl.wellenix.TravelAlert.FolderControl_QueryItemsRequest;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

public class XlSharingManager {

    /**
     * Prefix of every cache folder name built by getFolderName.
     */
    private static String FOLDER_NAME_SHARING_ITEMS = "FOLDER_NAME_SHARING_ITEMS";

    /**
     * Context handed to the cache helpers and to each item's file lookup and download.
     */
    private Context context;

    //#region Constructors
    public XlSharingManager(Context context) {
        this.context = context;
    }
    //#endregion

    //region Methods
    public void querySharingItems(String sharingPath, XlQuerySharingItemsListener queryItemsListener) {
        // An empty folder id and -1 for both counts mean no id, no skip and no row limit. The
        // negative limit also makes the query replace the whole cache.
        querySharingItems(sharingPath, "", -1, -1, queryItemsListener);
    }

    public void querySharingItems(String sharingPath, String folderDocumentObjectId, long skipRowCount, long maxRowCount, @NonNull XlQuerySharingItemsListener queryItemsListener) {
        // A null listener ends the call before any request is sent.
        if (queryItemsListener == null)
            return;
        // An empty path becomes the root backslash, the same default getFolderName applies, so the
        // cache key matches the one readers compute.
        final String path = (!XlString.isNullOrEmpty(sharingPath)) ? sharingPath : "\\";
        new AsyncTask<String, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(String... params) {
                Bundle res = new Bundle();

                String cacheFolder = getFolderName(path, folderDocumentObjectId);
                FolderControl_QueryItemsRequest req = new FolderControl_QueryItemsRequest(XlFinderApp.getMapLibraryManager().getConnection());
                req.setApplicationCode(XlFinderApp.getMapLibraryManager().getApplicationCode());
                req.setDeviceCode(XlFinderApp.getMapLibraryManager().getDeviceIdentifier());
                req.setItemPath(path);

                if (!XlString.isNullOrEmpty(folderDocumentObjectId)) {
                    req.setFolderDocumentObjectId(folderDocumentObjectId);
                }
                // Only a positive skip and a non-negative limit are sent; a skip of 0 and a
                // negative limit leave the request's defaults.
                if (skipRowCount > 0)
                    req.setSkipRowCount(skipRowCount);
                if (maxRowCount >= 0)
                    req.setMaxRowCount(maxRowCount);

                try {
                    FolderControl_QueryItemsReply rep = req.send();
                    ArrayList<XlSharingItem> sharingItems = new ArrayList<>();
                    for (FolderControl_QueryItemsReply.Item item : rep.getItems()) {
                        // Missing extensions become empty and missing sizes become 0. The type
                        // code is turned into text for fromString, which yields null for unknown
                        // codes.
                        XlSharingItem si = new XlSharingItem(item.getItemCreateTime(),
                                (item.isNullItemExtension()) ? "" : item.getItemExtension(),
                                item.getItemName(),
                                (item.isNullItemSize()) ? 0 : item.getItemSize(),
                                XlSharingItem.XlSharingItemType.fromString(Long.toString(item.getItemType().getValue())),
                                item.getItemUpdateTime());
                        // The cached copy is read before the cache is cleared below, so a recorded
                        // failure reason survives a refresh. The cached download time is not
                        // carried over.
                        XlSharingItem localItem =XlSharingManager.this.getSharingItem(path, folderDocumentObjectId, item.getItemName());
                        if (localItem != null && !XlString.isNullOrEmpty(localItem.getItemDownloadFailedReason())) {
                            si.setItemDownloadFailedReason(localItem.getItemDownloadFailedReason());
                        }
                        sharingItems.add(si);
                    }

                    // A query without a row limit replaces the folder's cache, dropping items that
                    // no longer exist remotely. A limited, paged query only adds or overwrites
                    // entries, which are keyed by item name, so items sharing a name overwrite one
                    // another.
                    if (maxRowCount < 0) XlHelper.deleteAllObjectsFromFolder(cacheFolder, XlSharingManager.this.context);
                    for (XlSharingItem itemToCache : sharingItems) {
                        XlHelper.writeToFolder(cacheFolder, itemToCache.getItemName(), itemToCache, XlSharingManager.this.context);
                    }
                    res.putSerializable("XlSharingItems", sharingItems);
                } catch (XlException e) {
                    res.putSerializable("XlException", e);
                    e.printStackTrace();
                }

                return res;
            }

            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);

                // Defaults to an empty list, so a failed query reaches the listener as an empty
                // list plus the exception.
                ArrayList<XlSharingItem> sharingItems = new ArrayList<>();
                if (result.containsKey("XlSharingItems"))
                    sharingItems = (ArrayList<XlSharingItem>) result.getSerializable("XlSharingItems");
                XlException xe = null;
                if (result.containsKey("XlException"))
                    xe = (XlException) result.getSerializable("XlException");
                queryItemsListener.onQuerySharingItems(sharingItems, xe);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public ArrayList<XlSharingItem> getSharingItems(String sharingPath, String folderDocumentObjectId) {
        return getSharingItems(sharingPath, folderDocumentObjectId, "");
    }

    public ArrayList<XlSharingItem> getSharingItems(String sharingPath, String folderDocumentObjectId, String filter) {
        String cacheFolder = getFolderName(sharingPath, folderDocumentObjectId);
        // Reads every object in the cache folder, casting through the raw type, and copies them
        // into a fresh list.
        ArrayList<XlSharingItem> tempItems = (ArrayList<XlSharingItem>) (ArrayList) XlHelper.getFolderObjects(cacheFolder, this.context);
        ArrayList<XlSharingItem> items = new ArrayList<>();
        for (XlSharingItem item : tempItems) {
            items.add(item);
        }

        // The filter is a case-sensitive substring match on the item name: filter map keeps
        // city-map.pdf but not Map.pdf. An empty filter returns everything.
        if (!XlString.isNullOrEmpty(filter)) {
            ArrayList<XlSharingItem> filteredItems = new ArrayList<>();
            for (XlSharingItem item : items) {
                if (item.getItemName().contains(filter))
                    filteredItems.add(item);
            }
            items = filteredItems;
        }
        return items;
    }

    public XlSharingItem getSharingItem(String sharingPath, String folderDocumentObjectId, String itemName) {
        // Unlike querySharingItems, an empty path is not mapped to the root here; it returns null,
        // as does an empty item name.
        if (XlString.isNullOrEmpty(sharingPath) || XlString.isNullOrEmpty(itemName))
            return null;

        String cacheFolder = getFolderName(sharingPath, folderDocumentObjectId);
        // Items are stored under their name, so this returns the entry written by the last query
        // or updateSharingItem.
        return (XlSharingItem) XlHelper.readFromFolder(cacheFolder, itemName, this.context);
    }

    public void updateSharingItem(String sharingPath, String folderDocumentObjectId, XlSharingItem item) {
        if (XlString.isNullOrEmpty(sharingPath) || item== null)
            return;

        String cacheFolder = getFolderName(sharingPath, folderDocumentObjectId);
        // Overwrites the cached entry for the item's name; download results persist between
        // queries this way.
        XlHelper.writeToFolder(cacheFolder, item.getItemName(), item, this.context);
    }

    private String getFolderName(String sharingPath, String folderDocumentObjectId) {
        // Path \Docs\Maps gives FOLDER_NAME_SHARING_ITEMS__Docs_Maps, and with folder id {AB12} it
        // gives FOLDER_NAME_SHARING_ITEMS_AB12__Docs_Maps. Braces are removed and every backslash
        // becomes an underscore.
        String key = (XlString.isNullOrEmpty(sharingPath)) ? "\\" : sharingPath;
        String filteredKey = (!XlString.isNullOrEmpty(folderDocumentObjectId))
                ? String.format("%s_%s", folderDocumentObjectId.replace("{","").replace("}",""), key.replace("\\","_"))
                : key.replace("\\","_");
        return XlSharingManager.FOLDER_NAME_SHARING_ITEMS + "_" + filteredKey;
    }

    private int getMaximumCacheDuration() {
        // Defaults to 1440 and is replaced by the first profile property whose key matches; a
        // non-numeric value makes parseInt throw NumberFormatException.
        int res = 1440;
        for(Map.Entry<String, String> entry : XlFinderApp.getMapLibraryManager().getCustomProfileProperties().entrySet()) {
            if (entry.getKey().equals("MaximumCacheDuration:MaximumCacheDuration")) {
                res = Integer.parseInt(entry.getValue());
                break;
            }
        }
        return res;
    }

    public void downloadAllFiles(String sharingPath, XlDownloadSharingItemsListener downloadListener) {
        downloadAllFiles(sharingPath, "", downloadListener);
    }

    public void downloadAllFiles(String sharingPath, String folderDocumentObjectId, XlDownloadSharingItemsListener downloadListener) {
        // A skip of 0 is not sent and -1 means no limit, so this is a full query that also
        // rebuilds the cache before any download. A query error ends the run through
        // onDownloadedAllFiles.
        querySharingItems(sharingPath, folderDocumentObjectId, 0, -1, (sharingItems, queryException) -> {
            if (queryException != null) {
                if (downloadListener != null)
                    downloadListener.onDownloadedAllFiles(queryException);
                return;
            }

            // Starting at -1 makes the first handled index 0.
            downloadAllFiles(sharingPath, folderDocumentObjectId, sharingItems, -1, downloadListener);
        });
    }

    /**
     * Handles the single index after startCounter, then continues by calling itself: directly for
     * skipped items, and from the download callback otherwise. The run ends at the end of the list
     * or at a null entry. This method's final callback carries null, so per-item failures surface
     * only through onDownloadStateUpdate and the stored failure reasons.
     */
    public void downloadAllFiles(String sharingPath, String folderDocumentObjectId, ArrayList<XlSharingItem> sharingItems, int startCounter, XlDownloadSharingItemsListener downloadListener) {
        int curCounter = startCounter + 1;
        if (curCounter >= sharingItems.size()) {
            // This is the end. Files are downloaded and updated if needed.
            if (downloadListener != null)
                downloadListener.onDownloadedAllFiles(null);
            return;
        }

        XlSharingItem item = sharingItems.get(curCounter);
        if (item == null) {
            // This is the end. Files are downloaded and updated if needed.
            if (downloadListener != null)
                downloadListener.onDownloadedAllFiles(null);
            return;
        }

        // Folders, and files that already have a local copy of the current version, are skipped
        // without notifying the listener.
        if (!item.hasDownloadAvailable(this.context)) {
            // We already have this one. We will go to the next one.
            downloadAllFiles(sharingPath, folderDocumentObjectId, sharingItems, curCounter, downloadListener);
            return;
        }

        if (downloadListener != null)
            downloadListener.onDownloadStateUpdate(curCounter, XlSharingItemDownloadState.Downloading, null);

        // The callback arrives on the main thread after the transfer, so the next item starts only
        // once this one has finished.
        item.downloadFile(this.context,
                          sharingPath,
                          folderDocumentObjectId,
                          (isSuccess, downloadException) -> {
                              if (downloadListener != null)
                                  downloadListener.onDownloadStateUpdate(curCounter, (isSuccess)? XlSharingItemDownloadState.DownloadSuccess : XlSharingItemDownloadState.DownloadFailed, downloadException);
                              // A failure stores the exception text, while a success clears an
                              // earlier reason to an empty string rather than null. The download
                              // time is stamped either way, and the item is written back to the
                              // cache before the next index.
                              if (downloadException != null)
                                  item.setItemDownloadFailedReason(downloadException.getExceptionText());
                              else if (!XlString.isNullOrEmpty(item.getItemDownloadFailedReason()))
                                  item.setItemDownloadFailedReason("");
                              item.setItemDownloadTime(new Date());
                              updateSharingItem(sharingPath, folderDocumentObjectId, item);
                              downloadAllFiles(sharingPath, folderDocumentObjectId, sharingItems, curCounter, downloadListener);
                          });
    }

    public boolean hasDownloadsAvailable (String sharingPath, String folderDocumentObjectId) {
        // Checks only the cached items, not the remote folder, so the answer reflects the last
        // query; folders never count.
        ArrayList<XlSharingItem> items = getSharingItems(sharingPath, folderDocumentObjectId);
        for (XlSharingItem item : items) {
            if (item.hasDownloadAvailable(this.context))
                return true;
        }
        return false;
    }

    private void removeCachedItems() {
    }
    //endregion

    //region Subclasses
    public enum XlSharingItemDownloadState {
        /**
         * Numeric codes for the states reported through onDownloadStateUpdate. fromString maps
         * their decimal text back, so "2" gives DownloadFailed, and returns null for anything
         * else.
         */
        None(0L),
        Downloading(1L),
        DownloadFailed(2L),
        DownloadSuccess(3L);

        private long m_Value;

        XlSharingItemDownloadState(long pValue) {
            m_Value = pValue;
        }

        public Long getValue() {
            return m_Value;
        }

        public static XlSharingItemDownloadState fromString(String pValue) {
            if (pValue.equals(XlSharingManager.XlSharingItemDownloadState.None.getValue().toString()))
                return XlSharingManager.XlSharingItemDownloadState.None;
            if (pValue.equals(XlSharingManager.XlSharingItemDownloadState.Downloading.getValue().toString()))
                return XlSharingManager.XlSharingItemDownloadState.Downloading;
            if (pValue.equals(XlSharingManager.XlSharingItemDownloadState.DownloadFailed.getValue().toString()))
                return XlSharingManager.XlSharingItemDownloadState.DownloadFailed;
            if (pValue.equals(XlSharingManager.XlSharingItemDownloadState.DownloadSuccess.getValue().toString()))
                return XlSharingManager.XlSharingItemDownloadState.DownloadSuccess;

            return null;
        }
    }

    public interface XlQuerySharingItemsListener {
        void onQuerySharingItems(ArrayList<XlSharingItem> sharingItems, XlException queryException);
    }

    public interface XlDownloadSharingItemsListener {
        /**
         * itemIndex is the position in the list handed to downloadAllFiles, counting skipped
         * folders and files already present.
         */
        void onDownloadStateUpdate(int itemIndex, XlSharingItemDownloadState itemDownloadState, XlException downloadException);
        void onDownloadedAllFiles(XlException downloadException);
    }
    //endregion
}
