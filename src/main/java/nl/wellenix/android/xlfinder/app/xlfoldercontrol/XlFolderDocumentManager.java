/*
 * Fetches folder and document data from a remote folder-document service and keeps serialized
 * copies on the device, so screens can show cached data first and then get a fresh result. Query
 * methods build a key from their arguments, read the matching cache file and hand it to the
 * registered XlFolderDocumentListener or to a per-call listener. They then run an AsyncTask that
 * sends a FolderDocumentControl request, writes the reply back under the same key and reports it
 * on the main thread. SharedPreferences named after each cache key hold a LastUpdateTime that
 * throttles repeated requests. Read registrations are queued in a persisted map and sent one at a
 * time. Tag selections, tag categories and document type lists live in named storage folders
 * handled through XlHelper.
 */
package nl.wellenix.android.xlfinder.app.xlfoldercontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import nl.wellenix.TravelAlert.DocumentLanguage;
import nl.wellenix.TravelAlert.DocumentTypeCompletionMode;
import nl.wellenix.TravelAlert.FolderDocumentControl_CheckFolderDocumentsReply;
import nl.wellenix.TravelAlert.FolderDocumentControl_CheckFolderDocumentsRequest;
import nl.wellenix.TravelAlert.FolderDocumentControl_GetRootReply;
import nl.wellenix.TravelAlert.FolderDocumentControl_GetRootRequest;
import nl.wellenix.TravelAlert.FolderDocumentControl_QueryDocumentTagCategoriesReply;
import nl.wellenix.TravelAlert.FolderDocumentControl_QueryDocumentTagCategoriesRequest;
import nl.wellenix.TravelAlert.FolderDocumentControl_QueryDocumentVersionsReply;
import nl.wellenix.TravelAlert.FolderDocumentControl_QueryDocumentVersionsRequest;
import nl.wellenix.TravelAlert.FolderDocumentControl_QueryDocumentsReply;
import nl.wellenix.TravelAlert.FolderDocumentControl_QueryDocumentsRequest;
import nl.wellenix.TravelAlert.FolderDocumentControl_QueryFoldersReply;
import nl.wellenix.TravelAlert.FolderDocumentControl_QueryFoldersRequest;
import nl.wellenix.TravelAlert.FolderDocumentControl_RegisterAllItemsAsReadRequest;
import nl.wellenix.TravelAlert.FolderDocumentControl_RegisterItemReadsRequest;
import nl.wellenix.TravelAlert.FolderDocumentSortDirection;
import nl.wellenix.TravelAlert.FolderDocumentSortOrder;
import nl.wellenix.TravelAlert.FolderItemType;
import nl.wellenix.TravelAlert.FolderTypeListImageFormat;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.MapLibraryManager;
import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTagCategory;

/**
 * Apart from the pending read map, instances keep no cached data in memory. Everything else lives
 * in files, storage folders and SharedPreferences named by the constants below, so instances
 * sharing a context also share that state.
 */
public class XlFolderDocumentManager
{
    /**
     * Storage folder with one serialized XlFolderDocument per folderDocumentId. queryDocuments
     * fills it on every successful reply and getFolderDocuments reads it back by id.
     */
    private static final String FOLDER_NAME_FOLDER_DOCUMENTS_STORE        = "XlFolderDocuments";
    /**
     * Storage folder of XlFolderDocumentTypeCache entries. Each is keyed by a document type code,
     * optionally followed by "_" and an id, as built in setFolderDocumentTypeCache and
     * getFolderDocumentTypeCache.
     */
    private static final String FOLDER_NAME_FOLDER_DOCUMENT_TYPE_CACHE_STORE = "XlFolderDocumentTypeCache";

    /// A folder to keep track of selected XlDocumentTags
    private static final String FOLDER_NAME_DOCUMENT_TAGS_SELECTED_STORE  = "XlDocumentTagsSelectedStore";
    /**
     * Tag lists keyed by "DocumentTagCacheId_" plus a document type code or id, read by
     * getDocumentTags.
     */
    private static final String FOLDER_NAME_DOCUMENT_TAGS_STORE            = "XlDocumentTagsStore";
    /**
     * Tag category lists keyed by getDocumentTagCategoriesCacheId. queryDocumentTagCategories
     * replaces an entry after each successful reply.
     */
    private static final String FOLDER_NAME_DOCUMENT_TAG_CATEGORIES_STORE = "XlDocumentTagCategoriesStore";

    /**
     * Prefix of folder cache files. queryFolders appends the MD5 of the id list and the recursion
     * depth, so the same ids queried at different depths get separate files and separate
     * LastUpdateTime preferences.
     */
    private final String QUERYFOLDERS_FILENAME = "XL-Folder-";
    /**
     * Prefix of document list cache files. queryDocuments appends the filter, the hashed folder,
     * language and tag lists, the paging values and the document type code.
     */
    private final String QUERYDOCUMENTS_FILENAME = "XL-document-";
    private final String QUERYDOCUMENTTAGS_FILENAME = "XL-documentTags-";
    /**
     * Prefix of the search property cache, which is keyed only by hashed folder ids and languages.
     * Different filters, tags or pages over the same folders therefore share one entry.
     */
    private final String QUERYDOCUMENTSSEARCHPROPERTY_FILENAME = "XL-SearchProperties-";
    /**
     * Prefix of the root folder id cache. The device identifier is appended, so each device
     * identity gets its own file.
     */
    private final String GETROOT_FILENAME = "XL-GetRoot-";
    /**
     * File holding the serialized map of read registrations that the service has not yet accepted.
     */
    private final String DOCUMENTREADSTODO_FILENAME = "DocumentReadsToDo";
    /**
     * Sent as OrganisationCode on every request, but only when it is non-empty.
     */
    private String _organisationCode = "";

    /**
     * Shared listener for folder, document and version results when a call has no listener of its
     * own. Each registerFolderManagerListener call replaces it, including the two made inside
     * convertDocumentCodeToDocumentId.
     */
    private XlFolderDocumentListener _xlFolderDocumentListener;
    /**
     * Pending read registrations keyed by item id, so reading the same item again only replaces
     * its FolderItemType. Loaded in the constructor and saved to disk at the end of every
     * registerItemRead task.
     */
    private HashMap<String,FolderItemType> _documentReadToDo;

    /**
     * Told about each read locally in registerItemRead, before any network attempt and whether or
     * not one is made.
     */
    private XlDocumentManager _documentManager;
    private MapLibraryManager _mapLibraryManager;
    private Context _context;

    /**
     * Per-call result for the full queryDocuments overload. It gets only the network result, never
     * the cached list, plus the service's AvailableRowCount as the total.
     */
    public interface XlFolderDocumentQueryDocumentsListener
    {
        void onQueriedFolderDocuments(ArrayList<XlFolderDocument> folderDocuments, ArrayList<XlSearchProperty> searchProperties, Long totalDocumentCount, XlException exception);
    }

    /**
     * Receives either the parsed categories with a null exception, or null categories with the
     * error.
     */
    public interface XlFolderDocumentDocumentTagCategoriesListener
    {
        void onQueriedDocumentTagCategories(ArrayList<XlDocumentTagCategory> categories, XlException exception);
    }

    public interface XlFolderDocumentDocumentTagsListener
    {
        void onQueriedDocumentTags();
    }

    /**
     * Always receives a non-null list. On failure the list is empty and the exception is set.
     */
    public interface XlFolderDocumentCheckFolderDocumentsListener
    {
        void onCheckedFolderDocuments(ArrayList<XlFolderDocumentCheck> checks, XlException exception);
    }

    /**
     * Per-call alternative to XlFolderDocumentListener.onQueryFoldersReady. When one is given,
     * queryFolders reports only to it, and it can be called twice: once from cache and once from
     * the service.
     */
    public interface DocumentControlQueryFoldersListener
    {
        void onQueryFolders(ArrayList<XlFolder> folders);
    }

    public interface XlFolderDocumentDeselectDocumentTagsListener
    {
        void onDeselectedDocumentTags();
    }

    /**
     * Receives the unread count, possibly once for the cached folders and again for the refreshed
     * ones.
     */
    public interface DocumentControlFolderItemCountListener
    {
        void onGetAggregatedUnreadDocumentCount(int unreadDocumentCount);
    }

    /// A Listener for the FolderDocumentControl_GetRoot
    public interface DocumentControlGetRootListener
    {
        /**
         * Called only with a non-empty id, whether it comes from the cache or from the service.
         */
        void onRootReceived(String rootFolderId);
    }

    public interface DocumentControlAllItemsReadListener
    {
        void onAllItemsRead();
    }

    /**
     * Receives the matched folderDocumentId. It gets an empty string when the located folder holds
     * no document with the requested code.
     */
    public interface DocumentCodeConverterListener
    {
        void onDocumentCodeConverted(String folderDocumentId);
    }

    /**
     * Accepts any object and casts it, so a listener of the wrong type fails here with a
     * ClassCastException naming the object, not at the first callback. A null argument casts
     * without error and clears the listener.
     */
    public void registerFolderManagerListener(Object listener)
    {
        try
        {
            _xlFolderDocumentListener = (XlFolderDocumentListener) listener;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(listener.toString() + " must implement XlFolderDocumentListener");
        }
    }

    /**
     * After this, results meant for the shared listener are dropped, because queryFoldersReady,
     * queryDocumentsReady and queryFolderDocumentVersions all check it for null.
     */
    public void unregisterFolderManagerListener()
    {
        _xlFolderDocumentListener = null;
    }

    /**
     * Restores the pending read map from disk, then starts a root folder refresh. Callers can use
     * the instance right away; the refresh completes in the background.
     */
    public XlFolderDocumentManager(MapLibraryManager mapLibraryManager, String organisationCode, Context context)
    {
        _mapLibraryManager = mapLibraryManager;
        _organisationCode = organisationCode;
        _context = context;

        _documentManager = new XlDocumentManager(_mapLibraryManager.getMapLibService(), organisationCode);

        // Reads queued while offline in an earlier session are restored here, so
        // processRegisterRead can still send them.
        if (XlHelper.fileExist(DOCUMENTREADSTODO_FILENAME, _context))
        {
            _documentReadToDo = (HashMap<String, FolderItemType>) XlHelper.readFromFile(DOCUMENTREADSTODO_FILENAME, _context);
        }

        // Covers both a missing file and a file that reads back as null, so _documentReadToDo is
        // never null after construction.
        if (_documentReadToDo == null)
        {
            _documentReadToDo = new HashMap<>();
        }

        // With a null listener, getRoot never returns early from its cache branch. This call
        // therefore always refreshes the cached root id when the device is online.
        getRoot(null);
    }

    /**
     * Passes the cached root folder id to the optional DocumentControlGetRootListener when available.
     * Otherwise requests the root folder from the mapservice, caches it and passes it to the listener.
     * @param documentControlGetRootListener An optional DocumentControlGetRootListener
     */
    public void getRoot(final DocumentControlGetRootListener documentControlGetRootListener)
    {
        // Cache key, the "XL-GetRoot-" prefix followed by the device identifier; getRootFolderId
        // reads the same name.
        final String filename = GETROOT_FILENAME + _mapLibraryManager.getDeviceIdentifier();

        if (XlHelper.fileExist(filename, _context))
        {
            try
            {
                String rootFolderId = (String)XlHelper.readFromFile(filename, _context);
                // An empty cached id is treated as absent and falls through to the service
                // request.
                if (!rootFolderId.isEmpty())
                {
                    // Returns early only when a listener received the cached id. Without a
                    // listener the method goes on and refreshes the cache from the service.
                    if (documentControlGetRootListener != null)
                    {
                        documentControlGetRootListener.onRootReceived(rootFolderId);
                        return;
                    }
                }
            }
            catch (Exception e)
            {
                // Catches unreadable cache contents, including a null read that makes isEmpty
                // throw. Execution then continues to the network request.
                e.printStackTrace();
            }
        }

        // Update RootFolderId
        if (XlHelper.isOnline(_context))
        {
            // When offline, nothing more happens and the listener is not called, unless the cache
            // already answered above.
            new AsyncTask<Void, Void, String>()
            {
                @Override
                protected String doInBackground(Void... params)
                {
                    try
                    {
                        // Runs on the thread pool and carries the application and device codes
                        // that every FolderDocumentControl request in this class sends.
                        FolderDocumentControl_GetRootRequest documentControl_getRootRequest = new FolderDocumentControl_GetRootRequest(_mapLibraryManager.getConnection());
                        documentControl_getRootRequest.setApplicationCode(_mapLibraryManager.getApplicationCode());
                        documentControl_getRootRequest.setDeviceCode(_mapLibraryManager.getDeviceIdentifier());

                        if (!_organisationCode.isEmpty())
                        {
                            documentControl_getRootRequest.setOrganisationCode(_organisationCode);
                        }

                        FolderDocumentControl_GetRootReply documentControl_getRootReply = documentControl_getRootRequest.send();
                        // The cache is written only after a successful send, so a failed request
                        // leaves the previously stored id in place.
                        XlHelper.writeToFile(filename, documentControl_getRootReply.getFolderId(), _context);
                        return documentControl_getRootReply.getFolderId();
                    }
                    catch (XlException e)
                    {
                        e.printStackTrace();
                        // An empty string marks failure, and onPostExecute then skips the
                        // listener.
                        return "";
                    }
                }

                @Override
                protected void onPostExecute(String rootFolderId)
                {
                    super.onPostExecute(rootFolderId);
                    if (documentControlGetRootListener != null)
                    {
                        if (!rootFolderId.isEmpty())
                        {
                            documentControlGetRootListener.onRootReceived(rootFolderId);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reads the root id straight from the file getRoot writes, without contacting the service.
     */
    public String getRootFolderId()
    {
        String rootFolderId = (String)XlHelper.readFromFile(GETROOT_FILENAME + _mapLibraryManager.getDeviceIdentifier(), _context);

        return rootFolderId;
    }

    /**
     * Gets the folders for the given folderId's without a max recursion depth.
     * @param folderIds The folder id's to be retrieved
     */
    public void queryFolders(ArrayList<String> folderIds)
    {
        // Passes -1, so no depth filter is sent. With contentsOnly and includeStatistics both
        // false, the cache is read first and read and folder statistics are switched off in the
        // request.
        queryFolders(folderIds, -1, false, false);
    }

    /**
     * Gets the folders for the given folderId's with the given recursion depth. Retrieves the current items from the cache
     * and then calls the service for updates and returns the result with the given XlFolderDocumentListener.
     * @param folderIds The folder id's to be retrieved
     * @param maxRecursionDepth The recursion depth to be used or -1 for no max
     * @param contentsOnly Whether the cache should be skipped and the folders refreshed from the service
     * @param includeStatistics Whether statistics should be included
     */
    public void queryFolders(ArrayList<String> folderIds, long maxRecursionDepth, boolean contentsOnly, boolean includeStatistics)
    {
        // A null listener routes results to the shared XlFolderDocumentListener through
        // queryFoldersReady.
        queryFolders(folderIds, maxRecursionDepth, contentsOnly, includeStatistics, null);
    }

    /**
     * Gets the folders for the given folderId's with the given recursion depth. Retrieves the current items from the cache
     * and then calls the service for updates and returns the result with the given Listener if available else the XlFolderDocumentListener.
     * @param folderIds The folder id's to be retrieved.
     * @param maxRecursionDepth The recursion depth to be used or -1 for no max
     * @param contentsOnly Whether the cache should be skipped and the folders refreshed from the service
     * @param includeStatistics Whether statistics should be included
     * @param queryFoldersListener Optional Listener
     */
    public void queryFolders(ArrayList<String> folderIds, long maxRecursionDepth, boolean contentsOnly, boolean includeStatistics, final DocumentControlQueryFoldersListener queryFoldersListener)
    {
        // An empty list is keyed by the literal "EMPTY" so it still hashes to a stable name.
        // getRootSubFolderId relies on this for the depth-999 root query.
        final String foldersToString = folderIds.size() == 0 ? "EMPTY" : folderIds.toString();
        // Worked key: ids [a, b] at depth 2 give "XL-Folder-" + MD5 of "[a, b]" + "2"; depth -1
        // appends "-1" instead.
        final String filename = QUERYFOLDERS_FILENAME + getMD5(foldersToString) + maxRecursionDepth;

        // A preferences file named after the cache key holds this query's LastUpdateTime.
        SharedPreferences prefs = _context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // Zero when this key was never fetched successfully, so both time checks below treat it as
        // stale.
        long lastUpdate = prefs.getLong("LastUpdateTime", 0);
        long max5000Updates = 5000;
        long updateDiff = max5000Updates + lastUpdate;

        // Within five seconds of the last fetch, a refresh request becomes a cache read. Example:
        // lastUpdate 1,000,000 ms and now 1,003,000 ms is not past 1,005,000, so contentsOnly
        // turns false.
        if (new Date().getTime() <= updateDiff)
        {
            contentsOnly = false; //overrule this otherwise generates multiple calls any much traffic..
        }

        // Set false once the cache has been delivered, so the later service result does not reach
        // the shared listener a second time.
        boolean callOnQueryFolders = true;
        // A refresh that cannot reach the service falls back to the cache instead.
        if (contentsOnly && !XlHelper.isOnline(_context))
        {
            contentsOnly = false;
        }

        ArrayList<XlFolder> folders = null;

        // The cache is consulted only when no forced refresh remains.
        if(XlHelper.fileExist(filename, _context) && !contentsOnly)
        {
            try
            {
                // A read failure leaves folders null, which forces a service request below.
                folders = (ArrayList<XlFolder>) XlHelper.readFromFile(filename, _context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (folders != null)
            {
                // A per-call listener takes precedence over the shared one, here and again in
                // onPostExecute.
                if (queryFoldersListener != null)
                {
                    queryFoldersListener.onQueryFolders(folders); //capability to call listener outside queryFolders
                }
                else
                {
                    queryFoldersReady(folders, true);
                }

                callOnQueryFolders = false;
            }
        }

        // Fetches when online and the last fetch is over a minute old, when there was no usable
        // cache, or when a refresh is still requested. Example: a cache stamped 30 seconds ago
        // with no refresh sends nothing. The online test here is the app-wide one, not the
        // context-based one used above.
        if ((XlFinderApp.isOnline() && new Date().getTime() > lastUpdate + 60000) || folders == null || contentsOnly) //get new folders when online
        {
            if (folders == null)
            {
                folders = new ArrayList<>();
            }

            // Local copies for the anonymous class. callOnQueryFoldersFinal records whether the
            // cache was already shown.
            final ArrayList<String> folderIdsFinal = folderIds;
            final String filenameFinal = filename;
            final boolean callOnQueryFoldersFinal = callOnQueryFolders;

            new AsyncTask <Void, Void, ArrayList<XlFolder>>()
            {
                @Override
                protected ArrayList<XlFolder> doInBackground(Void... params)
                {
                    try
                    {
                        // **************************************
                        // Create the request object and execute
                        // **************************************
                        FolderDocumentControl_QueryFoldersRequest documentControl_queryFoldersRequest = new FolderDocumentControl_QueryFoldersRequest(_mapLibraryManager.getConnection());
                        documentControl_queryFoldersRequest.setApplicationCode(_mapLibraryManager.getApplicationCode());
                        documentControl_queryFoldersRequest.setDeviceCode(_mapLibraryManager.getDeviceIdentifier());

                        // Statistics are turned off explicitly only when they are not wanted;
                        // otherwise these setters are not called.
                        if(!includeStatistics)
                        {
                            documentControl_queryFoldersRequest.setIncludeReadStatistics(false);
                            documentControl_queryFoldersRequest.setIncludeFolderStatistics(false);
                        }

                        if (!_organisationCode.isEmpty())
                        {
                            documentControl_queryFoldersRequest.setOrganisationCode(_organisationCode);
                        }

                        // A depth of -1 leaves the depth filter unset.
                        if (maxRecursionDepth != -1)
                        {
                            documentControl_queryFoldersRequest.setFilterFolderRecursionDepth(maxRecursionDepth);
                        }

                        // One FilterFolder per id. An empty list sends no folder filter, which
                        // convertDocumentCodeToDocumentId uses together with depth 999.
                        for(String folderId:folderIdsFinal)
                        {
                            // **************************************
                            // Setup the folderIds filter
                            // **************************************
                            FolderDocumentControl_QueryFoldersRequest.FilterFolder filterFolder = documentControl_queryFoldersRequest.new FilterFolder();
                            filterFolder.setFolderId(folderId);
                            documentControl_queryFoldersRequest.getFilterFolders().add(filterFolder);
                        }

                        FolderDocumentControl_QueryFoldersReply documentControl_queryFoldersReply = documentControl_queryFoldersRequest.send();
                        // Converts the reply tree into XlFolder objects, keeping each subfolder
                        // nested under its parent.
                        ArrayList<XlFolder> folders = processReplyQueryFoldersReply(documentControl_queryFoldersReply.getFolders(), new ArrayList<XlFolder>()); //process a reply in an object we can use
                        // Written before returning, so the next call's cache read sees this
                        // result. Skipped when anything above throws.
                        XlHelper.writeToFile(filenameFinal, folders, _context);

                        return folders;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // A failed request yields an empty list. That list is still delivered and
                    // still stamps LastUpdateTime, while the cache file keeps its previous
                    // contents.
                    return new ArrayList<XlFolder>();
                }

                @Override
                protected void onPostExecute(ArrayList<XlFolder> folders)
                {
                    super.onPostExecute(folders);
                    final SharedPreferences prefs = _context.getSharedPreferences(filenameFinal, Context.MODE_PRIVATE);

                    long updateTime=new Date().getTime();
                    // commit writes synchronously. This stamp drives both the five-second and the
                    // one-minute checks above for this key.
                    prefs.edit().putLong("LastUpdateTime", updateTime).commit();

                    if (queryFoldersListener != null)
                    {
                        queryFoldersListener.onQueryFolders(folders);
                    }
                    else
                    {
                        // When the cache was already shown, the shared listener gets nothing more
                        // from this refresh.
                        queryFoldersReady(folders, callOnQueryFoldersFinal);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the total unread document count for all folders with the given folders as parent
     * @param folderIds The folder id's to be retrieved
     * @param folderItemCountListener A listener to receive the result
     */
    public void getAggregatedUnreadDocumentCount(ArrayList<String> folderIds, final DocumentControlFolderItemCountListener folderItemCountListener)
    {
        // Queries at depth 2 with statistics on. The listener can run for the cached folders and
        // again for the service result.
        queryFolders(folderIds, 2, false, true, new DocumentControlQueryFoldersListener()
        {
            @Override
            public void onQueryFolders(ArrayList<XlFolder> folders)
            {
                // Sums only the folders in the list itself, not their nested subfolders, using
                // their aggregated counts. Example: aggregated 10 with 4 read, plus 5 with 5 read,
                // gives 6.
                int count = 0;
                for (XlFolder folder : folders)
                {
                    count += folder.getFolderDocumentAggregatedCount() - folder.getFolderDocumentAggregatedReadCount();
                }

                if (folderItemCountListener != null)
                {
                    folderItemCountListener.onGetAggregatedUnreadDocumentCount(count);
                }
            }
        });
    }

    /**
     * Returns the folder id of the advertisements folder below the root folder
     * @return The advertisement folder id
     */
    public String getAdvertisementFolderId()
    {
        // "Advertisements" is compared with folder type codes, not folder names.
        return getRootSubFolderId("Advertisements");
    }

    /**
     * Returns the folder id of the cached subfolder of the root folder with the specified folder type code
     * @param folderTypeCode The folder type code to retrieve the folder id for
     * @return The folder id or an empty string when not found
     */
    public String getRootSubFolderId(String folderTypeCode)
    {
        // Rebuilds the file name queryFolders uses for an empty id list at depth 999, as requested
        // by convertDocumentCodeToDocumentId. This method finds data only after such a query has
        // been cached.
        String emptyFoldersToString = getMD5("EMPTY");
        String filename = QUERYFOLDERS_FILENAME + emptyFoldersToString + 999;
        ArrayList<XlFolder> folders = null;

        if(XlHelper.fileExist(filename, _context))
        {
            try
            {
                folders = (ArrayList<XlFolder>)XlHelper.readFromFile(filename, _context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (folders != null)
        {
            try
            {
                // Searches only the direct children of the first cached folder. An empty list
                // makes get(0) throw, and the catch turns that into the empty-string result.
                for (XlFolder folder : folders.get(0).getFolders())
                {
                    // The first matching child wins.
                    if (folder.getFolderTypeCode().equals(folderTypeCode))
                    {
                        return folder.getFolderId();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Recursively appends converted folders to resultFolders and returns that same list. Each
     * reply folder's children are written into the new XlFolder's own getFolders list.
     */
    private ArrayList<XlFolder> processReplyQueryFoldersReply(ArrayList<FolderDocumentControl_QueryFoldersReply.Folder> folders, ArrayList<XlFolder> resultFolders) throws XlException
    {
        // **************************************
        // Create the return list of folders
        // **************************************
        for(FolderDocumentControl_QueryFoldersReply.Folder queryFolder:folders)
        {
            long folderDocAggCount = queryFolder.getFolderDocumentAggregatedCount();
            // Nullable counts default to 0, the header document id to an empty string and its
            // version number to -1. The other fields are copied as the reply gives them.
            long folderDocAggReadCount = queryFolder.isNullFolderDocumentAggregatedReadCount() ? 0 : queryFolder.getFolderDocumentAggregatedReadCount();
            long folderDocCount = queryFolder.getFolderDocumentCount();
            FolderDocumentSortDirection folderDocSortDir = queryFolder.getFolderDocumentSortDirection();
            FolderDocumentSortOrder folderDocSortOrder = queryFolder.getFolderDocumentSortOrder();
            long folderDocReadCount = queryFolder.isNullFolderDocumentReadCount() ? 0 : queryFolder.getFolderDocumentReadCount();
            long folderFileAggCount = queryFolder.isNullFolderFileAggregatedCount() ? 0 : queryFolder.getFolderFileAggregatedCount();
            long folderFileAggReadCount = queryFolder.isNullFolderFileAggregatedReadCount() ? 0 : queryFolder.getFolderFileAggregatedReadCount();
            long folderFileCount = queryFolder.isNullFolderFileCount() ? 0 : queryFolder.getFolderFileCount();
            long folderFileReadCount = queryFolder.isNullFolderFileReadCount() ? 0 : queryFolder.getFolderFileReadCount();
            boolean folderHasSubFolders = queryFolder.getFolderHasSubFolders();
            String folderHeaderDocId = queryFolder.isNullFolderHeaderDocumentId() ? "" : queryFolder.getFolderHeaderDocumentId();
            long folderHeaderDocumentVersion = queryFolder.isNullFolderHeaderDocumentVersionNumber() ? -1 : queryFolder.getFolderHeaderDocumentVersionNumber();
            String folderId = queryFolder.getFolderId();
            String folderName = queryFolder.getFolderName();
            String folderTypeCode = queryFolder.getFolderTypeCode();

            //Folder type details
            boolean folderTypeDocsAllowed = queryFolder.getFolderTypeDocumentsAllowed();
            boolean folderTypeDocThreadsAllowed = queryFolder.getFolderTypeDocumentThreadsAllowed();
            boolean folderTypeDocThreadsPostAllowed = queryFolder.getFolderTypeDocumentThreadsPostAllowed();
            boolean folderTypeFilesAllowed = queryFolder.getFolderTypeFilesAllowed();
            boolean folderTypeListAdVisible = queryFolder.getFolderTypeListAdvertisementsVisible();
            FolderTypeListImageFormat folderTypeListImageFormat = queryFolder.getFolderTypeListImageFormat();
            boolean folderTypePreloadDocuments = queryFolder.getFolderTypePreloadDocuments();
            boolean folderTypePreloadMediaData = queryFolder.getFolderTypePreloadMediaData();
            boolean folderTypePrivThreadsAllowed = queryFolder.getFolderTypePrivateThreadsAllowed();
            boolean folderTypePubThreadsAllowed = queryFolder.getFolderTypePublicThreadsAllowed();
            boolean folderTypePubThreadsPostAllowed = queryFolder.getFolderTypePublicThreadsPostAllowed();

            // **************************************
            // Create the resulting folder object and append to the folders list
            // **************************************
            XlFolder folder = new XlFolder(
                    folderDocAggCount, folderDocAggReadCount, folderDocCount, folderDocSortDir, folderDocSortOrder, folderDocReadCount,
                    folderFileAggCount, folderFileAggReadCount, folderFileCount, folderFileReadCount, folderHasSubFolders,
                    folderHeaderDocId, folderHeaderDocumentVersion, folderId, folderName, folderTypeCode, folderTypeDocsAllowed,
                    folderTypeDocThreadsAllowed, folderTypeDocThreadsPostAllowed, folderTypeFilesAllowed, folderTypeListAdVisible,
                    folderTypeListImageFormat, folderTypePreloadDocuments, folderTypePreloadMediaData, folderTypePrivThreadsAllowed,
                    folderTypePubThreadsAllowed, folderTypePubThreadsPostAllowed
            );
            resultFolders.add(folder);

            // **************************************
            // Check if we have subfolders and if so process those first.
            // **************************************
            if(queryFolder.getFolders().size() > 0)
            {
                // The return value is not needed here, because the children are added directly to
                // folder.getFolders().
                processReplyQueryFoldersReply(queryFolder.getFolders(), folder.getFolders()); //still return the folder objects, with filled subfolders
            }
        }

        return resultFolders;
    }

    /**
     * Delivers to the shared listener only when one is registered and the caller allows it.
     * callOnQueryFolders false suppresses a second delivery after a cache hit.
     */
    private void queryFoldersReady(ArrayList<XlFolder> folders, boolean callOnQueryFolders)
    {
        if (_xlFolderDocumentListener != null && callOnQueryFolders)
        {
            _xlFolderDocumentListener.onQueryFoldersReady(folders);
        }
    }

    /**
     * Check if the folder documents with the specified document id's are available on the current database.
     * @param folderDocumentIds An ArrayList with the folder document id's to be checked
     */
    public void checkFolderDocuments(final ArrayList<String> folderDocumentIds, final XlFolderDocumentCheckFolderDocumentsListener listener)
    {
        // Without a listener there is nowhere to report, so no request is made.
        if (listener == null)
        {
            return;
        }

        // Offline is checked first, so an offline call with no ids reports ConnectionRequired, not
        // MissingValue.
        if (!XlFinderApp.isOnline() || folderDocumentIds == null || folderDocumentIds.size() < 1)
        {
            if (!XlFinderApp.isOnline())
            {
                listener.onCheckedFolderDocuments(new ArrayList<XlFolderDocumentCheck>(), new XlException("ConnectionRequired", "XlFolderDocumentManager", "An internet connection is required to obtain data."));
            }
            else
            {
                listener.onCheckedFolderDocuments(new ArrayList<XlFolderDocumentCheck>(),
                        new XlException("MissingValue", "XlFolderDocumentManager", "At least one FolderDocumentId is required to check the folder documents."));
            }

            return;
        }

        new AsyncTask<String, Void, Bundle>()
        {
            @Override
            protected Bundle doInBackground(String... params)
            {
                Bundle bundle = new Bundle();

                try
                {
                    FolderDocumentControl_CheckFolderDocumentsRequest cfdReq = new FolderDocumentControl_CheckFolderDocumentsRequest(_mapLibraryManager.getConnection());
                    cfdReq.setApplicationCode(_mapLibraryManager.getApplicationCode());
                    cfdReq.setDeviceCode(_mapLibraryManager.getDeviceIdentifier());

                    if (!XlString.isNullOrEmpty(_organisationCode))
                    {
                        cfdReq.setOrganisationCode(_organisationCode);
                    }

                    // One check entry per id, duplicates included.
                    for (String folderDocumentId : folderDocumentIds)
                    {
                        FolderDocumentControl_CheckFolderDocumentsRequest.FolderDocumentCheck fdc = cfdReq.new FolderDocumentCheck();
                        fdc.setFolderDocumentId(folderDocumentId);
                        cfdReq.getFolderDocumentChecks().add(fdc);
                    }

                    FolderDocumentControl_CheckFolderDocumentsReply cfdReply = cfdReq.send();
                    ArrayList<XlFolderDocumentCheck> folderDocumentChecks = new ArrayList<>();
                    for (FolderDocumentControl_CheckFolderDocumentsReply.FolderDocumentCheck fdc : cfdReply.getFolderDocumentChecks())
                    {
                        // Each reply entry becomes a check holding the id and whether the service
                        // found it.
                        folderDocumentChecks.add(new XlFolderDocumentCheck(fdc.getFolderDocumentId(), fdc.getFound()));
                    }

                    bundle.putSerializable("FolderDocumentChecks", folderDocumentChecks);
                }
                catch (Exception e)
                {
                    // Non-XlException failures are wrapped, using the exception's simple class
                    // name as the code. A null message becomes the string "null" through
                    // String.valueOf.
                    bundle.putSerializable("XlException", e instanceof XlException ? e : new XlException(e.getClass().getSimpleName(), "XlFolderDocumentManager", String.valueOf(e.getMessage())));
                    e.printStackTrace();
                }

                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle)
            {
                super.onPostExecute(bundle);

                XlException xlException = null;
                if (bundle.containsKey("XlException"))
                {
                    xlException = (XlException)bundle.getSerializable("XlException");
                }

                // On error the listener gets an empty list with the exception, and the success
                // path is skipped.
                if (listener != null && xlException != null)
                {
                    listener.onCheckedFolderDocuments(new ArrayList<XlFolderDocumentCheck>(), xlException);
                    return;
                }

                // On success the checks are passed on in reply order with a null exception.
                ArrayList<XlFolderDocumentCheck> folderDocumentChecks = (ArrayList<XlFolderDocumentCheck>)bundle.getSerializable("FolderDocumentChecks");
                listener.onCheckedFolderDocuments(folderDocumentChecks, null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Gets the documents for the given folderId's. Retrieves the current items from the cache
     * and then calls the service for updates and returns the results with the XlFolderDocumentListener.
     * @param folderIds The folder id's to be retrieved.
     * @param refresh Do we need to refresh the list?
     */
    public void queryDocuments(ArrayList<String> folderIds, boolean refresh)
    {
        // -1 for both values means no paging values are sent.
        final int maxRowCount = -1;
        final int skipRowCount = -1;
        queryDocuments(folderIds, maxRowCount, skipRowCount, refresh);
    }

    /**
     * Gets the documents for the given folderId's and returns a specific part of the result set based on skip and max rows.
     * Retrieves the current items from the cache and then calls the service for updates and returns the results with the XlFolderDocumentListener.
     * @param folderIds The folder id's to be retrieved.
     * @param maxRowCount Max number of rows to return (skip rows NOT included) -1: No Limit
     * @param skipRowCount Number of rows to skip (allows paging) -1: No skip
     * @param refresh Do we need to refresh the list?
     */
    public void queryDocuments(ArrayList<String> folderIds, long maxRowCount, long skipRowCount, boolean refresh)
    {
        // Uses publish-time ascending order, no result set properties and no tag filter. Results
        // go to the shared listener.
        FolderDocumentSortOrder sortOrder = FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME;
        FolderDocumentSortDirection sortDirection = FolderDocumentSortDirection.ASCENDING;
        boolean resultSetProperties = false;

        queryDocuments(null, folderIds, null,sortOrder, sortDirection, maxRowCount, skipRowCount, refresh, resultSetProperties, null);
    }

    /**
     * Same defaults, plus a language filter that also becomes part of the cache key.
     */
    public void queryDocuments(ArrayList<String> folderIds, ArrayList<DocumentLanguage> documentLanguages, long maxRowCount, long skipRowCount, boolean refresh)
    {
        FolderDocumentSortOrder sortOrder = FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME;
        FolderDocumentSortDirection sortDirection = FolderDocumentSortDirection.ASCENDING;
        boolean resultSetProperties = false;

        queryDocuments(null, folderIds, documentLanguages, sortOrder, sortDirection, maxRowCount, skipRowCount, refresh, resultSetProperties, null);
    }


    /**
     * Adds a free-text filter. It is sent as FilterValue and also appears unhashed in the cache
     * file name.
     */
    public void queryDocuments(String filter, ArrayList<String> folderIds, ArrayList<DocumentLanguage> documentLanguages, long maxRowCount, long skipRowCount, boolean refresh)
    {
        FolderDocumentSortOrder sortOrder = FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME;
        FolderDocumentSortDirection sortDirection = FolderDocumentSortDirection.ASCENDING;
        boolean resultSetProperties = false;

        queryDocuments(filter, folderIds, documentLanguages, sortOrder, sortDirection, maxRowCount, skipRowCount, refresh, resultSetProperties, null);
    }

    /**
     * No document type filter and no per-call listener, so both cached and fresh results go to the
     * shared XlFolderDocumentListener.
     */
    public void queryDocuments(String filter, ArrayList<String> folderIds, ArrayList<DocumentLanguage> documentLanguages, FolderDocumentSortOrder sortOrder, FolderDocumentSortDirection sortDirection, long maxRowCount, long skipRowCount, boolean refresh, boolean resultSetProperties, ArrayList<String> documentTagIds)
    {
        XlFolderDocumentQueryDocumentsListener listener = null;
        queryDocuments(filter, folderIds, documentLanguages, sortOrder, sortDirection, maxRowCount, skipRowCount, refresh, resultSetProperties, documentTagIds, null, listener);
    }

    /**
     * Gets the documents for the given folderId's and returns a specific part of the result set based on skip and max rows.
     * Retrieves the current items from the cache and then calls the service for updates and returns the results with the XlFolderDocumentListener.
     *
     * @param filter Filter on document list
     * @param folderIds The folder id's to be retrieved.
     * @param documentLanguages Your desirable documentlanguages
     * @param folderDocumentSortOrder Order of search
     * @param folderDocumentSortDirection Direction of search
     * @param maxRowCount Max number of rows to return (skip rows NOT included) -1: No Limit
     * @param skipRowCount Number of rows to skip (allows paging) -1: No skip
     * @param refresh Do we need to refresh the list?
     * @param resultSetProperties Get possible result set properties
     * @param documentTagIds The documentTagIds for which we will search
     * @param documentTypeCode The documentTypeCode for which we will search
     */
    public void queryDocuments(String filter, ArrayList<String> folderIds, ArrayList<DocumentLanguage> documentLanguages, FolderDocumentSortOrder folderDocumentSortOrder, FolderDocumentSortDirection folderDocumentSortDirection, final long maxRowCount, final long skipRowCount, boolean refresh, boolean resultSetProperties, ArrayList<String> documentTagIds, String documentTypeCode, final XlFolderDocumentQueryDocumentsListener listener)
    {
        Log.d("XL-INFO", "[XlFolderDocumentManager] queryDocuments");

        // A one-shot app-wide flag forces this query to refresh and is reset here, so only the
        // first query after it is set is affected.
        if (XlFinderApp.getForceQueryDocuments())
        {
            Log.d("XL-INFO", "[XlFolderDocumentManager] queryDocuments - force refresh");
            XlFinderApp.setForceQueryDocuments(false);
            refresh = true;
        }

        // folderIds must not be null; its toString is hashed into the key.
        final String foldersToString = folderIds.toString();
        final String filterFinal = filter != null ? filter : "";
        final String foldersToStringFinal = getMD5(foldersToString);
        final String docLangToString = documentLanguages == null ? "" : getMD5(documentLanguages.toString());
        final String documentTagIdsFinal = documentTagIds == null ? "" : getMD5(documentTagIds.toString());
        final String maxRowCountFinal = "" + maxRowCount;
        final String skipRowCountFinal = "" + skipRowCount;
        final String documentTypeCodeFinal = documentTypeCode != null ? documentTypeCode : "";
        // Worked key: filter "abc", folders [f1], no languages or tags, max 20, skip 0 and no type
        // give "XL-document-abc" + MD5 of "[f1]" + "20" + "0". With everything null and both
        // paging values -1, the tail is "-1-1", which getDocumentsForFolder rebuilds.
        final String filename = QUERYDOCUMENTS_FILENAME + filterFinal + foldersToStringFinal + docLangToString + documentTagIdsFinal + maxRowCountFinal + skipRowCountFinal + documentTypeCodeFinal;
        // Leaves out filter, tags and paging, so all such variants for one folder and language set
        // share a single property cache.
        final String searchPropertiesFilename = QUERYDOCUMENTSSEARCHPROPERTY_FILENAME + foldersToStringFinal + docLangToString;

        // Any non-empty tag filter widens the folder depth to 999, so documents from the whole
        // subtree can match. No tags, or an empty list, leave it at -1, which is not sent.
        long filterFolderRecursionDepth = documentTagIds == null ? -1 : (documentTagIds.size() > 0 ? 999 : -1); //Get the complete tree if search for DocumentTagIds

        ArrayList<XlSearchProperty> searchProperties = null;
        // Cached properties are read even when the document cache below is missing.
        if (XlHelper.fileExist(searchPropertiesFilename, _context))
        {
            try
            {
                searchProperties = (ArrayList<XlSearchProperty>)XlHelper.readFromFile(searchPropertiesFilename, _context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        ArrayList<XlFolderDocument> folderDocuments = null;

        if (XlHelper.fileExist(filename, _context))
        {
            try
            {
                folderDocuments = (ArrayList<XlFolderDocument>) XlHelper.readFromFile(filename, _context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A refresh suppresses the cached list. The file is still read so the check below
            // knows whether any cache exists.
            if (folderDocuments != null && !refresh)
            {
                queryDocumentsReady(folderDocuments, searchProperties, true);
            }
        }

        SharedPreferences prefs = _context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        long lastUpdate = prefs.getLong("LastUpdateTime", 0);
        long max1minuteUpdates = 60000;
        long updateDiff = max1minuteUpdates + lastUpdate;

        // A per-call listener always forces a request, because such listeners never get cached
        // data; the branch above still sends the cache to the shared listener. Otherwise the rule
        // matches queryFolders with a one-minute window. Example: lastUpdate 1,000,000 ms, now
        // 1,050,000 ms, a cache present and no refresh sends nothing.
        if ((XlFinderApp.isOnline() && new Date().getTime() > updateDiff) || folderDocuments == null || refresh || listener != null)
        {
            final ArrayList<String> folderIdsFinal = folderIds;
            final ArrayList<String> documentTagIdsFinalLST = documentTagIds;
            final ArrayList<DocumentLanguage> docLangFinal = documentLanguages;
            final ArrayList<XlSearchProperty> searchPropertiesFinal = new ArrayList<>();
            final long filterFolderRecursionDepthFinal = filterFolderRecursionDepth;
            final FolderDocumentSortOrder sortOrder = folderDocumentSortOrder;
            final FolderDocumentSortDirection sortDirection = folderDocumentSortDirection;
            final String documentTypeCodeFinal2 = documentTypeCodeFinal;

            new AsyncTask<String, Void, Bundle>()
            {
                @Override
                protected Bundle doInBackground(String... params)
                {
                    Bundle bundle = new Bundle();

                    try
                    {
                        // **************************************
                        // Create the request object and execute
                        // **************************************
                        FolderDocumentControl_QueryDocumentsRequest documentControl_queryDocumentsRequest = new FolderDocumentControl_QueryDocumentsRequest(_mapLibraryManager.getConnection());
                        documentControl_queryDocumentsRequest.setApplicationCode(_mapLibraryManager.getApplicationCode());
                        documentControl_queryDocumentsRequest.setDeviceCode(_mapLibraryManager.getDeviceIdentifier());
                        documentControl_queryDocumentsRequest.setFolderDocumentSortDirection(FolderDocumentSortDirection.DESCENDING);

                        // A null sort order falls back to publish time, and a null direction below
                        // to ascending.
                        if (sortOrder == null)
                        {
                            documentControl_queryDocumentsRequest.setFolderDocumentSortOrder(FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME);
                        }
                        else
                        {
                            documentControl_queryDocumentsRequest.setFolderDocumentSortOrder(sortOrder);
                        }

                        if (sortDirection == null)
                        {
                            documentControl_queryDocumentsRequest.setFolderDocumentSortDirection(FolderDocumentSortDirection.ASCENDING);
                        }
                        else
                        {
                            documentControl_queryDocumentsRequest.setFolderDocumentSortDirection(sortDirection);
                        }

                        // An empty filter is not sent.
                        if (filterFinal != null && !filterFinal.isEmpty())
                        {
                            documentControl_queryDocumentsRequest.setFilterValue(filterFinal);
                        }

                        if (!_organisationCode.isEmpty())
                        {
                            documentControl_queryDocumentsRequest.setOrganisationCode(_organisationCode);
                        }

                        if (!XlString.isNullOrEmpty(documentTypeCodeFinal2))
                        {
                            documentControl_queryDocumentsRequest.setFilterDocumentTypeCode(documentTypeCodeFinal2);
                        }

                        // The -1 values leave MaxRowCount and SkipRowCount unset.
                        if (maxRowCount != -1)
                        {
                            documentControl_queryDocumentsRequest.setMaxRowCount(maxRowCount);
                        }

                        if (skipRowCount != -1)
                        {
                            documentControl_queryDocumentsRequest.setSkipRowCount(skipRowCount);
                        }

                        if (resultSetProperties)
                        {
                            documentControl_queryDocumentsRequest.setIncludeResultSetProperties(true);
                        }

                        for (String folderId : folderIdsFinal)
                        {
                            // **************************************
                            // Setup the folderIds filter
                            // **************************************
                            FolderDocumentControl_QueryDocumentsRequest.FilterFolder filterFolder = documentControl_queryDocumentsRequest.new FilterFolder();
                            filterFolder.setFolderId(folderId);
                            documentControl_queryDocumentsRequest.getFilterFolders().add(filterFolder);
                        }

                        // Add the search for DocumentTagIds
                        if (documentTagIdsFinalLST != null && documentTagIdsFinalLST.size() > 0)
                        {
                            for (String tagId : documentTagIdsFinalLST)
                            {
                                FolderDocumentControl_QueryDocumentsRequest.FilterDocumentTag filterDocumentTag = documentControl_queryDocumentsRequest.new FilterDocumentTag();
                                filterDocumentTag.setDocumentTagId(tagId);
                                documentControl_queryDocumentsRequest.getFilterDocumentTags().add(filterDocumentTag);
                            }
                        }

                        // Only the depth of 999 set above for tag searches passes this check.
                        if (filterFolderRecursionDepthFinal > 0)
                        {
                            documentControl_queryDocumentsRequest.setFilterFolderRecursionDepth(filterFolderRecursionDepthFinal); //Get the complete tree if search for DocumentTagIds
                        }

                        // A null language list sends no language filter.
                        if (docLangFinal != null)
                        {
                            for (DocumentLanguage lang : docLangFinal)
                            {
                                FolderDocumentControl_QueryDocumentsRequest.FilterDocumentLanguage filterDocumentLanguage = documentControl_queryDocumentsRequest.new FilterDocumentLanguage();
                                filterDocumentLanguage.setDocumentLanguage(lang);
                                documentControl_queryDocumentsRequest.getFilterDocumentLanguages().add(filterDocumentLanguage);
                            }
                        }

                        FolderDocumentControl_QueryDocumentsReply documentControl_queryDocumentsReply = documentControl_queryDocumentsRequest.send();

                        // **************************************
                        // Process the result and send back to the UI
                        // **************************************
                        ArrayList<XlFolderDocument> folderDocuments = new ArrayList<>();
                        for (FolderDocumentControl_QueryDocumentsReply.FolderDocument folderDocument : documentControl_queryDocumentsReply.getFolderDocuments())
                        {
                            // Nullable fields get defaults: NEUTRAL language, completion mode
                            // NONE, label colour 0 and an empty label code.
                            XlFolderDocument document = new XlFolderDocument(
                                    folderDocument.getDocumentCode(),
                                    folderDocument.isNullDocumentLanguage() ? DocumentLanguage.NEUTRAL : folderDocument.getDocumentLanguage(),
                                    folderDocument.getDocumentName(),
                                    folderDocument.getDocumentTypeCode(),
                                    folderDocument.isNullDocumentTypeCompletionMode() ? DocumentTypeCompletionMode.NONE : folderDocument.getDocumentTypeCompletionMode(),
                                    folderDocument.getDocumentTypeDirection(),
                                    folderDocument.isNullDocumentTypeLabelBackgroundColor() ? (long) 0 : folderDocument.getDocumentTypeLabelBackgroundColor(),
                                    folderDocument.isNullDocumentTypeLabelCode() ? "" : folderDocument.getDocumentTypeLabelCode(),
                                    folderDocument.getDocumentTypeViewMode(),
                                    folderDocument.getDocumentVersionNumber(),
                                    folderDocument.getDocumentVersionPublishTime(),
                                    folderDocument.getFolderDocumentId(),
                                    folderDocument.getFolderDocumentIsRead(),
                                    folderDocument.getFolderId()
                            );

                            folderDocuments.add(document);
                            // Each document is also saved by its folderDocumentId, so
                            // getFolderDocuments and the type cache can find it later, whichever
                            // query loaded it.
                            XlHelper.writeToFolder(FOLDER_NAME_FOLDER_DOCUMENTS_STORE, folderDocument.getFolderDocumentId(), document, _context);
                        }
                        for (FolderDocumentControl_QueryDocumentsReply.SearchProperty property : documentControl_queryDocumentsReply.getResultSetProperties())
                        {
                            // Splits each property on ':' into name and value, e.g. "Country:NL"
                            // gives ("Country", "NL"). Parts after the second are dropped. A
                            // property with no ':' makes itemName[1] throw, and the catch turns
                            // that into an error result for the whole query.
                            String[] itemName = property.getSearchProperty().split(":");
                            searchPropertiesFinal.add(new XlSearchProperty(itemName[0], itemName[1]));
                        }

                        bundle.putSerializable("FolderDocuments", folderDocuments);
                        bundle.putSerializable("ResultSetProperties", searchPropertiesFinal);
                        // The service's count of matching rows, passed to a per-call listener as
                        // totalDocumentCount.
                        bundle.putLong("AvailableRowCount", documentControl_queryDocumentsReply.getAvailableRowCount());

                        //Write to file
                        XlHelper.writeToFile(filename, folderDocuments, _context);
                        // Properties are cached only for queries without tags, so the shared
                        // property cache holds the untagged result's properties.
                        if (documentTagIdsFinalLST == null || documentTagIdsFinalLST.size() == 0)
                        {
                            XlHelper.writeToFile(searchPropertiesFilename, searchPropertiesFinal, _context);
                        }

                        // With a type code, the ids are also stored in the type cache, keyed by
                        // the code and the first folder id. An empty folderIds list makes get(0)
                        // throw, so the query reports an error even though the document cache was
                        // already written.
                        if (!XlString.isNullOrEmpty(documentTypeCodeFinal2))
                        {
                            setFolderDocumentTypeCache(documentTypeCodeFinal2, folderIdsFinal.get(0), folderDocuments);
                        }
                    }
                    catch (Exception e)
                    {
                        // Same wrapping as in checkFolderDocuments, so the main thread always
                        // receives an XlException.
                        bundle.putSerializable("XlException", e instanceof XlException ? e : new XlException(e.getClass().getSimpleName(), "XlFolderDocumentManager", String.valueOf(e.getMessage())));
                        e.printStackTrace();
                    }

                    return bundle;
                }

                @Override
                protected void onPostExecute(Bundle bundle)
                {
                    super.onPostExecute(bundle);

                    XlException xlException = null;
                    if (bundle.containsKey("XlException"))
                    {
                        xlException = (XlException)bundle.getSerializable("XlException");
                    }

                    // Errors reach only a per-call listener, with empty lists and a total of 0.
                    // The shared listener gets nothing, and LastUpdateTime is not stamped, so the
                    // next call can retry at once.
                    if (xlException != null)
                    {
                        if (listener != null) listener.onQueriedFolderDocuments(new ArrayList<XlFolderDocument>(), new ArrayList<XlSearchProperty>(), Long.valueOf(0), xlException);
                        return;
                    }

                    SharedPreferences prefs = _context.getSharedPreferences(filename, Context.MODE_PRIVATE);
                    long updateTime=new Date().getTime();
                    // Stamped only after a successful reply.
                    prefs.edit().putLong("LastUpdateTime", updateTime).commit();

                    ArrayList<XlFolderDocument> folderDocuments = (ArrayList<XlFolderDocument>)bundle.getSerializable("FolderDocuments");
                    ArrayList<XlSearchProperty> resultSetProperties = (ArrayList<XlSearchProperty>)bundle.getSerializable("ResultSetProperties");
                    Long totalDocumentCount = bundle.getLong("AvailableRowCount");

                    if (listener != null)
                    {
                        listener.onQueriedFolderDocuments(folderDocuments, resultSetProperties, totalDocumentCount, null);
                    }
                    else
                    {
                        // The shared listener gets the documents together with the search property
                        // list built in the background.
                        queryDocumentsReady(folderDocuments, searchPropertiesFinal, true);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, foldersToStringFinal);
        }
    }

    /**
     * Returns the folder documents for the separate query requests
     * @param folderDocumentIds The Id's of the folder documents to be returned
     */
    public ArrayList<XlFolderDocument> getFolderDocuments(ArrayList<String> folderDocumentIds)
    {
        // Reads each id from the per-document store and skips ids with no stored document. The
        // order follows the input list.
        ArrayList<XlFolderDocument> docs = new ArrayList<>();
        for(String id:folderDocumentIds)
        {
            XlFolderDocument doc = (XlFolderDocument) XlHelper.readFromFolder(FOLDER_NAME_FOLDER_DOCUMENTS_STORE, id, _context);
            if (doc != null)
            {
                docs.add(doc);
            }
        }

        return docs;
    }

    /**
     * Returns the cached unfiltered, unpaged document list for one folder, or null when none is
     * cached or it cannot be read. Never contacts the service.
     */
    public ArrayList<XlFolderDocument> getDocumentsForFolder(String folderId)
    {
        ArrayList<String> folderIds = new ArrayList<>();
        folderIds.add(folderId);

        // Matches the name queryDocuments builds with null filter, languages, tags and type and -1
        // for both paging values, as used by queryDocuments(folderIds, refresh).
        String filename = QUERYDOCUMENTS_FILENAME + getMD5(folderIds.toString()) + "-1-1";

        if (XlHelper.fileExist(filename, _context))
        {
            try
            {
                return (ArrayList<XlFolderDocument>) XlHelper.readFromFile(filename, _context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Delivers document lists to the shared listener. Every caller in this class passes true.
     */
    private void queryDocumentsReady(ArrayList<XlFolderDocument> folderDocuments, ArrayList<XlSearchProperty> searchProperties, boolean callOnQueryDocuments)
    {
        if (_xlFolderDocumentListener != null && callOnQueryDocuments)
        {
            _xlFolderDocumentListener.onQueryDocumentsReady(folderDocuments, searchProperties);
        }
    }

    /**
     * Returns an ArrayList with all the versions of the documents with the specified folderDocumentId's
     * @param folderDocumentIds An ArrayList with the folderDocumentId's for which the versions needs to be retrieved
     */
    public void queryFolderDocumentVersions(final ArrayList<String> folderDocumentIds)
    {
        // Offline or empty requests report an empty version list to the shared listener right
        // away.
        if (!XlFinderApp.isOnline() || folderDocumentIds == null || folderDocumentIds.size() < 1)
        {
            if (_xlFolderDocumentListener != null)
            {
                _xlFolderDocumentListener.onQueryDocumentVersionsReady(new ArrayList<XlFolderDocumentVersion>());
            }

            return;
        }

        // Runs on the serial executor, so version queries wait behind other serial tasks such as
        // read registrations.
        new AsyncTask <Void, Void, ArrayList<XlFolderDocumentVersion>>()
        {
            @Override
            protected ArrayList<XlFolderDocumentVersion> doInBackground(Void... params)
            {
                ArrayList<XlFolderDocumentVersion> folderDocumentVersions = new ArrayList<>();
                try
                {
                    FolderDocumentControl_QueryDocumentVersionsRequest folderDocVersionsRequest = new FolderDocumentControl_QueryDocumentVersionsRequest(_mapLibraryManager.getConnection());
                    folderDocVersionsRequest.setApplicationCode(_mapLibraryManager.getApplicationCode());
                    folderDocVersionsRequest.setDeviceCode(_mapLibraryManager.getDeviceIdentifier());
                    if (!_organisationCode.isEmpty())
                    {
                        folderDocVersionsRequest.setOrganisationCode(_organisationCode);
                    }

                    for (String folderDocumentId : folderDocumentIds)
                    {
                        FolderDocumentControl_QueryDocumentVersionsRequest.FolderDocumentVersion folderDocVersion = folderDocVersionsRequest.new FolderDocumentVersion();
                        folderDocVersion.setFolderDocumentId(folderDocumentId);
                        folderDocVersionsRequest.getFolderDocumentVersions().add(folderDocVersion);
                    }

                    FolderDocumentControl_QueryDocumentVersionsReply folderDocVersionsReply = folderDocVersionsRequest.send();
                    for (FolderDocumentControl_QueryDocumentVersionsReply.FolderDocumentVersion folderDocVersion : folderDocVersionsReply.getFolderDocumentVersions())
                    {
                        // Missing version numbers and publish times stay null instead of getting
                        // defaults.
                        Long versionNumber = folderDocVersion.isNullDocumentVersionNumber() ? null : folderDocVersion.getDocumentVersionNumber();
                        Date documentVersionPublishTime = folderDocVersion.isNullDocumentVersionPublishTime() ? null : folderDocVersion.getDocumentVersionPublishTime();
                        String folderDocumentId = folderDocVersion.getFolderDocumentId();
                        XlFolderDocumentVersion xlFolderDocVersion = new XlFolderDocumentVersion(versionNumber, documentVersionPublishTime, folderDocumentId);

                        folderDocumentVersions.add(xlFolderDocVersion);
                    }
                }
                catch (Exception e)
                {
                    // Versions parsed before a failure are still returned; a failed send gives an
                    // empty list.
                    e.printStackTrace();
                }

                return folderDocumentVersions;
            }

            @Override
            protected void onPostExecute(ArrayList<XlFolderDocumentVersion> folderDocumentVersions)
            {
                super.onPostExecute(folderDocumentVersions);

                // The shared listener is looked up when the task finishes, so a listener
                // registered in the meantime gets the versions.
                if (_xlFolderDocumentListener != null)
                {
                    _xlFolderDocumentListener.onQueryDocumentVersionsReady(folderDocumentVersions);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Finds a folder whose name or type code equals folderName anywhere in the depth-999 folder
     * tree. It then looks for documentCode among that folder's documents and reports the
     * document's folderDocumentId. The two queries are chained by replacing the shared listener
     * twice, and the second replacement stays registered afterwards. No callback is made when no
     * folder matches. The result can be reported twice when a cached list is followed by a
     * refreshed one.
     */
    public void convertDocumentCodeToDocumentId(final String documentCode, final String folderName, final DocumentCodeConverterListener documentCodeConverterListener)
    {
        if (documentCodeConverterListener == null)
        {
            return;
        }

        // 999 is the depth getRootSubFolderId expects, so this query also fills the cache that
        // method reads.
        final int folderRecursionSearch = 999; //Level to search in the folderstructure

        // Replaces any previously registered shared listener, so results of other queries still in
        // flight also reach this one.
        registerFolderManagerListener(new XlFolderDocumentListener()
        {
            @Override
            public void onQueryFoldersReady(ArrayList<XlFolder> folders)
            {
                // Passing null starts the search with no match found yet.
                XlFolder folder = getDocumentFolder(folders, null, folderName);
                if (folder != null)
                {
                    // Second replacement, so this folder handler does not run again if later
                    // folder results arrive.
                    registerFolderManagerListener(new XlFolderDocumentListener()
                    {
                        @Override
                        public void onQueryDocumentsReady(ArrayList<XlFolderDocument> documents, ArrayList<XlSearchProperty> searchProperties)
                        {
                            XlFolderDocument docFound = null;
                            for (XlFolderDocument document : documents)
                            {
                                // Only documents whose code equals documentCode are considered.
                                if (document.getDocumentCode().equals(documentCode)) //this DocumentCode
                                {
                                    //Match language, While low chance the document is not available in the current language
                                    if (Locale.getDefault().getLanguage().isEmpty() || //Dutch: nl-NL
                                            (Locale.getDefault().getLanguage().equals(new Locale("nl").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.DUTCH)) ||
                                            (Locale.getDefault().getLanguage().equals(new Locale("nl").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.DUTCHBELGIAN)) ||

                                            (Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.ENGLISH)) || // English : en
                                            (Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.ENGLISHGB)) || // en-UK
                                            (Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.ENGLISHUSA)) || // en-US

                                            (Locale.getDefault().getLanguage().equals(new Locale("pt").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.PORTUGUESE)) || // Portuguese: pt
                                            (Locale.getDefault().getLanguage().equals(new Locale("pt").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.PORTUGUESEBRAZILIAN)) || // pt_BR

                                            (Locale.getDefault().getLanguage().equals(new Locale("fr").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.FRENCH)) || // fr

                                            (Locale.getDefault().getLanguage().equals(new Locale("de").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.GERMAN)) || // German: de

                                            (Locale.getDefault().getLanguage().equals(new Locale("it").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.ITALIAN)) || // Italian: it

                                            (Locale.getDefault().getLanguage().equals(new Locale("ru").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.RUSSIAN)) || // Russian: ru

                                            (Locale.getDefault().getLanguage().equals(new Locale("es").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.SPANISH)) || // Spanish: es

                                            (Locale.getDefault().getLanguage().equals(new Locale("pl").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.POLISH)) || // Polish: pl

                                            (Locale.getDefault().getLanguage().equals(new Locale("bg").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.BULGARIAN)) || // Bulgarian: bg

                                            (Locale.getDefault().getLanguage().equals(new Locale("ro").getLanguage()) && document.getDocumentLanguage().equals(DocumentLanguage.ROMANIAN)) // Romanian: ro

                                            )
                                    {
                                        // A document in the device language overwrites any earlier
                                        // pick, so the last language match wins. With an empty
                                        // device language, every code match counts as a language
                                        // match.
                                        docFound = document;
                                    }

                                    // Otherwise the first document with the code is kept as a
                                    // fallback. Example: an ENGLISH then a GERMAN version gives
                                    // GERMAN on a German device, but ENGLISH on a Japanese device,
                                    // where neither matches.
                                    if (docFound == null)
                                    {
                                        docFound = document;
                                    }
                                }
                            }

                            // An empty string means the folder held no document with this code.
                            documentCodeConverterListener.onDocumentCodeConverted(docFound == null ? "" : docFound.getFolderDocumentId());
                        }

                        @Override
                        public void onQueryFoldersReady(ArrayList<XlFolder> folders)
                        {

                        }

                        @Override
                        public void onQueryDocumentVersionsReady(ArrayList<XlFolderDocumentVersion> folderDocumentVersions)
                        {

                        }
                    });

                    // Queries only the matched folder, with default sorting and no paging, through
                    // the shared listener just registered.
                    ArrayList<String> folderIds = new ArrayList<>();
                    folderIds.add(folder.getFolderId());
                    queryDocuments(folderIds, false);
                }
            }

            @Override
            public void onQueryDocumentsReady(ArrayList<XlFolderDocument> documents, ArrayList<XlSearchProperty> searchProperties)
            {

            }

            @Override
            public void onQueryDocumentVersionsReady(ArrayList<XlFolderDocumentVersion> folderDocumentVersions)
            {

            }
        });

        /// First get the folders, look for correct folder, then query documents
        ArrayList<String> folderIds = new ArrayList<>();
        // Starts the chain. The folder handler above runs from the cache, from the service result,
        // or from both.
        queryFolders(folderIds, folderRecursionSearch, false, false);
    }

    /**
     * Depth-first search through the whole tree. Returns the last folder visited whose name or
     * type code equals folderName, or the folderFound passed in when nothing matches. Example: a
     * top-level "News" folder containing a child also named "News" yields the child.
     */
    private XlFolder getDocumentFolder(ArrayList<XlFolder> folders, XlFolder folderFound, String folderName)
    {
        for (XlFolder folder : folders)
        {
            if (folder.getFolderName().equals(folderName) || (folder.getFolderTypeCode().equals(folderName)))
            {
                folderFound = folder;
            }

            if (folder.getFolders().size() > 0)
            {
                // The current best match is passed down, so a later match deeper in the tree
                // replaces it.
                folderFound = getDocumentFolder(folder.getFolders(), folderFound, folderName);
            }
        }

        return folderFound;
    }

    /**
     * Sends the pending read registrations to the database when online.
     */
    public void processRegisterRead()
    {
        // When offline, pending reads stay queued in memory and on disk.
        if (XlHelper.isOnline(_context))
        {
            if (_documentReadToDo.size() > 0)
            {
                /// create final copy of dictionary to work on in background thread
                HashMap<String, FolderItemType> documentReadToDoCopy = new HashMap<>();
                // The copy is iterated because each registerItemRead task changes
                // _documentReadToDo in the background while this loop is running.
                documentReadToDoCopy.putAll(_documentReadToDo);

                for (Map.Entry<String, FolderItemType> entry : documentReadToDoCopy.entrySet())
                {
                    /// register each pending read
                    registerItemRead(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Register that the item with the given folderItemId has been read. The registrations run one
     * at a time, as each one changes, walks and saves the same queue.
     * @param folderItemId The id of the item that has been read
     * @param folderItemType The type of the item that has been read
     */
    public void registerItemRead(final String folderItemId, final FolderItemType folderItemType)
    {
        // Each registration is a separate task on the serial executor, so tasks that change the
        // pending map and write its file run one after another.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    /// add/update read to list for next round
                    _documentReadToDo.put(folderItemId, folderItemType);

                    // The local read state is updated before the network attempt, so the item
                    // shows as read even when offline.
                    if (_documentManager != null)
                    {
                        _documentManager.setDocumentIsRead(folderItemId);
                    }

                    /// only read if online, else only item read processing later when online
                    if (XlHelper.isOnline(_context))
                    {
                        // Sends only this one read, stamped with the current time, not the time it
                        // was first queued.
                        FolderDocumentControl_RegisterItemReadsRequest documentControl_registerItemReadsRequest = new FolderDocumentControl_RegisterItemReadsRequest(_mapLibraryManager.getConnection());
                        documentControl_registerItemReadsRequest.setApplicationCode(_mapLibraryManager.getApplicationCode());
                        documentControl_registerItemReadsRequest.setDeviceCode(_mapLibraryManager.getDeviceIdentifier());

                        if (!_organisationCode.isEmpty())
                        {
                            documentControl_registerItemReadsRequest.setOrganisationCode(_organisationCode);
                        }

                        FolderDocumentControl_RegisterItemReadsRequest.FolderItemRead read = documentControl_registerItemReadsRequest.new FolderItemRead();
                        read.setFolderItemId(folderItemId);
                        read.setFolderItemType(folderItemType);
                        read.setFolderItemReadTimestamp(new Date());

                        documentControl_registerItemReadsRequest.getFolderItemReads().add(read);
                        documentControl_registerItemReadsRequest.send();

                        /// remove all already registered reads from the to do dict.
                        Iterator itr = _documentReadToDo.entrySet().iterator();
                        // Only the entry whose key equals folderItemId is removed. Other pending
                        // reads wait for their own registerItemRead call.
                        while (itr.hasNext())
                        {
                            Map.Entry<String, FolderItemType> entry = (Map.Entry)itr.next();
                            if (entry.getKey().equals(folderItemId))
                            {
                                itr.remove();
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    // A failed send leaves the entry queued for the next processRegisterRead.
                    e.printStackTrace();
                }

                // Runs after both success and failure, so the file always matches the map as this
                // attempt left it.
                XlHelper.writeToFile(DOCUMENTREADSTODO_FILENAME, _documentReadToDo, _context);

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Register that all items within in the given folder have been read.
     * @param folderId The id of the folder for which all items have been read
     */
    public void registerAllItemsRead(final String folderId, final DocumentControlAllItemsReadListener documentControlAllItemsReadListener)
    {
        // Unlike single reads, this request is not queued when offline or when it fails; it is
        // tried once.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    FolderDocumentControl_RegisterAllItemsAsReadRequest documentControl_registerAllItemsRead = new FolderDocumentControl_RegisterAllItemsAsReadRequest(_mapLibraryManager.getConnection());
                    documentControl_registerAllItemsRead.setApplicationCode(_mapLibraryManager.getApplicationCode());
                    documentControl_registerAllItemsRead.setDeviceCode(_mapLibraryManager.getDeviceIdentifier());

                    if (!_organisationCode.isEmpty())
                    {
                        documentControl_registerAllItemsRead.setOrganisationCode(_organisationCode);
                    }

                    documentControl_registerAllItemsRead.setFolderId(folderId);
                    documentControl_registerAllItemsRead.send();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                if (documentControlAllItemsReadListener != null)
                {
                    // Called after the attempt whether or not the request succeeded, so the
                    // callback does not tell success from failure.
                    documentControlAllItemsReadListener.onAllItemsRead();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks every cached document type list as needing an update and writes it back under its
     * code, the key setFolderDocumentTypeCache stored it under.
     */
    public static void shouldUpdateFolderDocumentTypeCaches(Context context)
    {
        // Loads every entry in the type cache folder. The double cast through a raw ArrayList
        // changes the element type.
        ArrayList<XlFolderDocumentTypeCache> folderDocumentTypeCache =(ArrayList<XlFolderDocumentTypeCache>)(ArrayList)XlHelper.getFolderObjects(XlFolderDocumentManager.FOLDER_NAME_FOLDER_DOCUMENT_TYPE_CACHE_STORE, context);
        for (XlFolderDocumentTypeCache folderDocType : folderDocumentTypeCache)
        {
            folderDocType.setShouldUpdate(true);
            XlHelper.writeToFolder(XlFolderDocumentManager.FOLDER_NAME_FOLDER_DOCUMENT_TYPE_CACHE_STORE, folderDocType.getFolderDocumentTypeCode(), folderDocType, context);
        }
    }

    /**
     * Looks up the entry setFolderDocumentTypeCache wrote. The key is the code alone, or code +
     * "_" + id, e.g. "News" and "f1" give "News_f1". A null code is concatenated as "null".
     */
    public XlFolderDocumentTypeCache getFolderDocumentTypeCache(String folderDocumentTypeCode, String folderDocumentTypeId)
    {
        String docIdCreate = folderDocumentTypeCode;
        if (!XlString.isNullOrEmpty(folderDocumentTypeId))
        {
            docIdCreate += "_" + folderDocumentTypeId;
        }

        return (XlFolderDocumentTypeCache)XlHelper.readFromFolder(FOLDER_NAME_FOLDER_DOCUMENT_TYPE_CACHE_STORE, docIdCreate, _context);
    }

    /**
     * Stores only the document ids, with the key as the cache's code. The documents themselves are
     * read from the folder documents store.
     */
    public void setFolderDocumentTypeCache(String folderDocumentTypeCode, String folderDocumentTypeId, ArrayList<XlFolderDocument> folderDocuments)
    {
        // Ids keep the documents' order; the documents themselves stay in the folder documents
        // store.
        ArrayList<String> folderDocumentIds = new ArrayList<>();
        String docIdCreate = folderDocumentTypeCode;

        if (!XlString.isNullOrEmpty(folderDocumentTypeId))
        {
            docIdCreate += "_" + folderDocumentTypeId;
        }

        for (XlFolderDocument folderDocument : folderDocuments)
        {
            folderDocumentIds.add(folderDocument.getFolderDocumentId());
        }

        XlFolderDocumentTypeCache folderDocumentTypeCache = new XlFolderDocumentTypeCache(docIdCreate, folderDocumentIds);
        XlHelper.writeToFolder(FOLDER_NAME_FOLDER_DOCUMENT_TYPE_CACHE_STORE, docIdCreate, folderDocumentTypeCache, _context);
    }

    /**
     * Determines whether the given document tag is selected
     * @param documentTag The id of the document tag
     * @return Whether the document tag is selected
     */
    public boolean isSelectedDocumentTag(XlDocumentTag documentTag)
    {
        // An entry under the tag's id in the selected store means the tag is selected; only its
        // non-null presence matters.
        boolean isSelected = false;

        XlDocumentTag storedDocumentTag = (XlDocumentTag)XlHelper.readFromFolder(FOLDER_NAME_DOCUMENT_TAGS_SELECTED_STORE, documentTag.getDocumentTagId(), _context);
        if (storedDocumentTag != null)
        {
            isSelected = true;
        }

        return isSelected;
    }

    /**
     * Set the given document tag as selected state
     * @param documentTag The id of the document tag.
     * @param isSelected Whether the document tag is selected
     */
    public void setSelectedDocumentTag(XlDocumentTag documentTag, boolean isSelected)
    {
        // Selecting stores the whole tag object under its id; deselecting deletes that entry.
        if (isSelected)
        {
            XlHelper.writeToFolder(FOLDER_NAME_DOCUMENT_TAGS_SELECTED_STORE, documentTag.getDocumentTagId(), documentTag, _context);
        }
        else
        {
            XlHelper.deleteFromFolder(FOLDER_NAME_DOCUMENT_TAGS_SELECTED_STORE, documentTag.getDocumentTagId(), _context);
        }
    }

    /**
     * @param categories The ArrayList of categories that must be checked for selected tags
     * @return ArrayList of XlDocumentTag's that have been selected.
     */
    public ArrayList<XlDocumentTag> getSelectedDocumentTags(ArrayList<XlDocumentTagCategory> categories)
    {
        ArrayList<XlDocumentTag> selectedTags = new ArrayList<>();
        // Null categories give an empty list. Tags come out grouped by category in the given
        // order, and a tag listed in two categories appears twice.
        if (categories == null)
        {
            return selectedTags;
        }

        for (XlDocumentTagCategory category : categories)
        {
            selectedTags.addAll(getSelectedDocumentTags(category));
        }

        return selectedTags;
    }

    /**
     * @param category The XlDocumentTagCategory that must be checked for selected tags
     * @return ArrayList of XlDocumentTag's that have been selected in the given category.
     */
    public ArrayList<XlDocumentTag> getSelectedDocumentTags(XlDocumentTagCategory category)
    {
        ArrayList<XlDocumentTag> selectedTags = new ArrayList<>();
        // A tag counts as selected when its id has an entry in the selected store.
        for (XlDocumentTag documentTag : category.getDocumentTags())
        {
            if (XlHelper.fileExistsInFolder(FOLDER_NAME_DOCUMENT_TAGS_SELECTED_STORE, documentTag.getDocumentTagId(), _context))
            {
                selectedTags.add(documentTag);
            }
        }

        return selectedTags;
    }

    /**
     * Gets the document tags for the given document type code.
     * Retrieves the current items from the cache
     * @param documentTypeCode The document type code for which the tags apply
     */
    public ArrayList<XlDocumentTag> getDocumentTagsWithDocumentTypeCode(String documentTypeCode)
    {
        return getDocumentTags(documentTypeCode, null);
    }

    /**
     * Gets the document tags for the given document type id.
     * Retrieves the current items from the cache
     * @param documentTypeId The document type id for which the tags apply
     */
    public ArrayList<XlDocumentTag> getDocumentTagsWithDocumentTypeId(String documentTypeId)
    {
        return getDocumentTags(null, documentTypeId);
    }

    /**
     * Gets the document tags for the given document type code or document type id.
     * Retrieves the current items from the cache
     * @param documentTypeCode The document type code for which the tags apply
     * @param documentTypeId The document type id for which the tags apply
     */
    public ArrayList<XlDocumentTag> getDocumentTags(String documentTypeCode, String documentTypeId)
    {
        // The type code is used when non-empty, otherwise the id. Example: code "Event" gives the
        // key "DocumentTagCacheId_Event". With both null, the key ends in "null".
        String documentTagCacheId = documentTypeCode;
        if (XlString.isNullOrEmpty(documentTypeCode))
        {
            documentTagCacheId = documentTypeId;
        }

        documentTagCacheId = "DocumentTagCacheId_" + documentTagCacheId;

        // An empty list is returned when nothing is cached under the key.
        ArrayList<XlDocumentTag> tags = new ArrayList<>();
        if (XlHelper.fileExistsInFolder(FOLDER_NAME_DOCUMENT_TAGS_STORE, documentTagCacheId, _context))
        {
            tags = (ArrayList<XlDocumentTag>)XlHelper.readFromFolder(FOLDER_NAME_DOCUMENT_TAGS_STORE, documentTagCacheId, _context);
        }

        return tags;
    }

    /**
     * Builds the category cache key: code and id joined by "_" when both are present, whichever
     * one is present when only one is, and "AllCategories" when neither is. Examples: ("Event",
     * "7") gives "Event_7" and (null, "7") gives "7".
     */
    public String getDocumentTagCategoriesCacheId(String documentTypeCode, String documentTypeId)
    {
        String documentTagCategoriesCacheId = "";
        if (!XlString.isNullOrEmpty(documentTypeCode))
        {
            documentTagCategoriesCacheId = documentTagCategoriesCacheId + documentTypeCode;
        }

        if (!XlString.isNullOrEmpty(documentTypeId))
        {
            if (!XlString.isNullOrEmpty(documentTagCategoriesCacheId))
            {
                documentTagCategoriesCacheId += "_"; // Add prefix separator
            }
            documentTagCategoriesCacheId = documentTagCategoriesCacheId + documentTypeId;
        }

        if (documentTagCategoriesCacheId.length() < 1)
        {
            documentTagCategoriesCacheId += "AllCategories";
        }

        return documentTagCategoriesCacheId;
    }

    /**
     * Reads cached categories only, giving an empty list when the key has no entry.
     */
    public ArrayList<XlDocumentTagCategory> getDocumentTagCategories(String documentTypeCode, String documentTypeId)
    {
        ArrayList<XlDocumentTagCategory> categories = new ArrayList<>();
        String documentTagCategoriesCacheId = getDocumentTagCategoriesCacheId(documentTypeCode, documentTypeId);

        if (XlHelper.fileExistsInFolder(FOLDER_NAME_DOCUMENT_TAG_CATEGORIES_STORE, documentTagCategoriesCacheId, _context))
        {
            categories = (ArrayList<XlDocumentTagCategory>)XlHelper.readFromFolder(FOLDER_NAME_DOCUMENT_TAG_CATEGORIES_STORE, documentTagCategoriesCacheId, _context);
        }

        return categories;
    }

    /**
     * Deselect all document tags including any document tag categories.
     */
    public void deselectAllDocumentTags(String documentTypeCode, String documentTypeId, XlFolderDocumentDeselectDocumentTagsListener deselectResponse)
    {
        // Deselects only tags listed in the cached categories for this type. Selected tags missing
        // from that cache stay selected.
        ArrayList<XlDocumentTagCategory> categories = getDocumentTagCategories(documentTypeCode, documentTypeId);
        for (XlDocumentTagCategory category : categories)
        {
            for (XlDocumentTag documentTag : category.getDocumentTags())
            {
                // Existence is checked first, so only stored selections are deleted.
                if (XlHelper.fileExistsInFolder(FOLDER_NAME_DOCUMENT_TAGS_SELECTED_STORE, documentTag.getDocumentTagId(), _context))
                {
                    XlHelper.deleteFromFolder(FOLDER_NAME_DOCUMENT_TAGS_SELECTED_STORE, documentTag.getDocumentTagId(), _context);
                }
            }
        }

        // The callback runs synchronously on the calling thread after all deletions.
        if (deselectResponse != null)
        {
            deselectResponse.onDeselectedDocumentTags();
        }
    }

    /**
     * Deselects exactly the given tags, then calls back synchronously.
     */
    public void deselectAllDocumentTags(ArrayList<XlDocumentTag> documentTags, XlFolderDocumentDeselectDocumentTagsListener deselectResponse)
    {
        for (XlDocumentTag documentTag : documentTags)
        {
            if (XlHelper.fileExistsInFolder(FOLDER_NAME_DOCUMENT_TAGS_SELECTED_STORE, documentTag.getDocumentTagId(), _context))
            {
                XlHelper.deleteFromFolder(FOLDER_NAME_DOCUMENT_TAGS_SELECTED_STORE, documentTag.getDocumentTagId(), _context);
            }
        }

        if (deselectResponse != null)
        {
            deselectResponse.onDeselectedDocumentTags();
        }
    }

    /**
     * @param filterDocumentTypeCode Optional document type code that filters the result
     * @param filterDocumentTypeId Optional document type id that filters the result
     * @param listener A listener that handles the response of this query
     */
    public void queryDocumentTagCategories(String filterDocumentTypeCode, String filterDocumentTypeId, final XlFolderDocumentDocumentTagCategoriesListener listener)
    {
        // Without a listener no request is made, so the category cache is not refreshed either.
        if (listener == null)
        {
            return;
        }

        // Runs on the thread pool, so several category queries can run at the same time.
        new AsyncTask<String, Void, Bundle>()
        {
            @Override
            protected Bundle doInBackground(String... params)
            {
                Bundle bundle = new Bundle();
                try
                {
                    FolderDocumentControl_QueryDocumentTagCategoriesRequest folderDocumentTagCategoriesRequest = new FolderDocumentControl_QueryDocumentTagCategoriesRequest(_mapLibraryManager.getConnection());
                    folderDocumentTagCategoriesRequest.setApplicationCode(_mapLibraryManager.getApplicationCode());
                    folderDocumentTagCategoriesRequest.setDeviceCode(_mapLibraryManager.getDeviceIdentifier());

                    if (!XlString.isNullOrEmpty(_organisationCode))
                    {
                        folderDocumentTagCategoriesRequest.setOrganisationCode(_organisationCode);
                    }

                    // Null or empty filters are left unset.
                    if (!XlString.isNullOrEmpty(filterDocumentTypeCode))
                    {
                        folderDocumentTagCategoriesRequest.setFilterDocumentTypeCode(filterDocumentTypeCode);
                    }

                    if (!XlString.isNullOrEmpty(filterDocumentTypeId))
                    {
                        folderDocumentTagCategoriesRequest.setFilterDocumentTypeId(filterDocumentTypeId);
                    }

                    FolderDocumentControl_QueryDocumentTagCategoriesReply folderDocumentTagCategoriesReply = folderDocumentTagCategoriesRequest.send();
                    // The same key getDocumentTagCategories reads, so a successful reply replaces
                    // the categories seen there.
                    String cacheId = getDocumentTagCategoriesCacheId(filterDocumentTypeCode, filterDocumentTypeId);

                    // The old entry is removed only after a successful send, and rewritten with
                    // the new list below.
                    XlHelper.deleteFromFolder(FOLDER_NAME_DOCUMENT_TAG_CATEGORIES_STORE, cacheId, _context); //Deletes the file if available

                    ArrayList<XlDocumentTagCategory> documentTagCategories = new ArrayList<>();
                    for(FolderDocumentControl_QueryDocumentTagCategoriesReply.DocumentTagCategory cat:folderDocumentTagCategoriesReply.getDocumentTagCategories())
                    {
                        ArrayList<XlDocumentTag> tags = new ArrayList<>();
                        for(FolderDocumentControl_QueryDocumentTagCategoriesReply.DocumentTag tag:cat.getDocumentTags())
                        {
                            XlDocumentTag xlDocumentTag = new XlDocumentTag(tag.getDocumentTagId(), tag.getDocumentTagName(), null);
                            tags.add(xlDocumentTag);
                        }

                        XlDocumentTagCategory documentTagCategory = new XlDocumentTagCategory(cat.getDocumentTagCategoryId(), cat.getDocumentTagCategoryName(), tags);
                        documentTagCategories.add(documentTagCategory);
                    }

                    XlHelper.writeToFolder(FOLDER_NAME_DOCUMENT_TAG_CATEGORIES_STORE, cacheId, documentTagCategories, _context);
                    bundle.putSerializable("DocumentTagCategories", documentTagCategories);
                }
                catch (XlException e)
                {
                    // Only XlException is caught here. On a failed reply the listener gets null
                    // categories together with the error.
                    bundle.putSerializable("XlException", e);
                    e.printStackTrace();
                }

                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle)
            {
                super.onPostExecute(bundle);

                XlException xlException = null;
                if (bundle.containsKey("XlException"))
                {
                    xlException = (XlException)bundle.getSerializable("XlException");
                }

                if (xlException != null)
                {
                    // Categories are null on error, not an empty list.
                    listener.onQueriedDocumentTagCategories(null, xlException);
                    return;
                }

                ArrayList<XlDocumentTagCategory> documentTagCategories = (ArrayList<XlDocumentTagCategory>)bundle.getSerializable("DocumentTagCategories");
                listener.onQueriedDocumentTagCategories(documentTagCategories, null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With no documents nothing happens. With exactly one, it is selected at once without showing
     * any UI. With more, a dialog lets the user choose, shown under the tag
     * "XlFolderDocumentDialogFragment".
     */
    public static void showFolderDocumentSelectionView(FragmentManager fragmentManager, String itemTitle, ArrayList<XlFolderDocument> folderDocuments, XlFolderDocumentDialogFragment.FolderDocumentDialogFragmentListener folderDocumentDialogFragmentListener)
    {
        if (folderDocuments == null || folderDocuments.size() < 1)
        {
            return;
        }
        else if (folderDocuments.size() == 1)
        {
            if (folderDocumentDialogFragmentListener != null)
            {
                folderDocumentDialogFragmentListener.onDidSelectFolderDocument(folderDocuments.get(0));
            }
        }
        else
        {
            final XlFolderDocumentDialogFragment folderDocumentDialogFragment = XlFolderDocumentDialogFragment.newInstance(itemTitle, folderDocuments, folderDocumentDialogFragmentListener);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            folderDocumentDialogFragment.show(fragmentTransaction, "XlFolderDocumentDialogFragment");
        }
    }

    /**
     * Returns a file in the app's external Downloads directory when external storage is mounted,
     * creating that directory if needed. Falls back to internal files storage when it is not
     * mounted. Returns null when the external directory neither exists nor can be created.
     */
    private File getFilePath(String filename)
    {
        File folder;
        // MEDIA_MOUNTED means external storage is present and both readable and writable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) //can read
        {
            folder = new File(_context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ""); //Check if app folder is available
            if (folder.isDirectory()) //Folder exist
            {
                return new File(_context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename); //Add existing folder to filename and return it
            }
            else if (folder.mkdirs()) //if folder is made
            {
                return new File(_context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename); //Is made, now get path with filename and return it
            }
        }
        else // external storage not mounted
        {
            return new File(String.valueOf(_context.getFileStreamPath(filename))); //path in the app's internal files folder
        }

        return null;
    }

    /**
     * Returns the MD5 of the input as hex, used to turn list strings into fixed-length parts of
     * cache keys.
     */
    private String getMD5(String input)
    {
        String md5 = "";
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes input.length() bytes of the US-ASCII encoding, one byte per character.
            digest.update(input.getBytes(Charset.forName("US-ASCII")), 0, input.length());
            byte[] magnitude = digest.digest();
            // Signum 1 reads the digest as a non-negative number.
            BigInteger bi = new BigInteger(1, magnitude);
            // The width is twice the digest length, 32 for MD5's 16 bytes, so leading zeros are
            // kept. Example: a digest whose first byte is 0x0a still starts with "0a".
            md5 = String.format("%0" + (magnitude.length << 1) + "x", bi);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        // An empty string when the MD5 algorithm is unavailable.
        return md5;
    }
}
