package nl.wellenix.android.map.xldocumentobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import nl.wellenix.TravelAlert.DocumentPropertyCompletionMode;
import nl.wellenix.TravelAlert.DocumentPropertyDisplayMode;
import nl.wellenix.TravelAlert.DocumentPropertyType;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_CreateRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_DeleteRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_GetInfoReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_GetInfoRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_GetReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_GetRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_GetUserPropertySheetReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_GetUserPropertySheetRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_ObtainUserDocumentObjectsReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_ObtainUserDocumentObjectsRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QueryByRuleReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QueryByRuleRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QueryReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QueryRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QuerySearchItemsByRuleReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QuerySearchItemsByRuleRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QuerySearchValuesByRuleReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QuerySearchValuesByRuleRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QuerySearchWordsByRuleReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_QuerySearchWordsByRuleRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_ReadSearchItemByRuleReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_ReadSearchItemByRuleRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_RefreshReply;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_RefreshRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_SetRequest;
import nl.wellenix.TravelAlert.FolderDocumentObjectControl_SetUserPropertySheetRequest;
import nl.wellenix.TravelAlert.FolderDocumentSortDirection;
import nl.wellenix.XlSupport.Generic.XlConversion;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlImageDownloaderTask;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.R;
import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.xldocuments.InputDocumentValue;
import nl.wellenix.android.map.xldocuments.XlDocument;
import nl.wellenix.android.map.xldocuments.XlDocumentElementGraphConfig;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.map.xldocuments.XlDocumentUploadManager;
import nl.wellenix.android.map.xldocuments.XlDrawingView;

/**
 *   Provides methods to obtain, read and write document objects for folders.
 *   A folder can contain many document objects which consists of different document property values.
 */
public class XlDocumentObjectManager {

    /**
     * Each prefix starts the name of a cache file written through XlHelper. The same full name is
     * also used as the SharedPreferences file that holds that cache's LastUpdateTime. Every
     * network call runs on AsyncTask.THREAD_POOL_EXECUTOR, so several requests can be in flight at
     * once and their listeners can fire in any order. Listeners are called on the main thread from
     * onPostExecute, except cache hits, which are delivered synchronously on the calling thread
     * before the method returns.
     */
    private final String FILENAME_GET = "FolderObject_";
    /**
     * The obtain cache name is this prefix plus the MD5 of the id list's toString(). The same ids
     * in a different order therefore produce a different file.
     */
    private final String FILENAME_OBTAIN = "UserDocumentObjects";
    private final String FILENAME_QUERYBYRULE = "QueryByRuleDocumentObjects";
    /**
     * GetInfo results are cached per object: this prefix followed by the folder document object id
     * exactly as given, with no character replacement.
     */
    private final String FILENAME_GETINFO = "GetDocumentObjectInfo";
    /**
     * The query cache name is this prefix plus the MD5 of folderId, maxRowCount and skipRowCount
     * joined as text. The defaults for folder "F" hash "F-1-1".
     */
    private final String FILENAME_QUERY = "QueryDocumentObjects";

    private MapLibraryService _mapLibraryService;
    private XlDocumentManager _documentManager;
    private String _organisationCode;
    private Context _context;

    /**
     * Creates a new instance of the XlDocumentObjectManager
     *
     * @param context Android Context
     * @param mapLibraryService XlMap library object
     * @param organisationCode The organisation code which is appended to the requests when not empty
     */
    public XlDocumentObjectManager(Context context, MapLibraryService mapLibraryService, String organisationCode){
        _context = context;
        _mapLibraryService = mapLibraryService;
        // Must not be null. Every request calls isEmpty() on it, and an empty string means no
        // organisation code is put on the request.
        _organisationCode = organisationCode;
        // The document manager gets the same service and organisation code. getUnreadDocumentCount
        // looks up read state through it.
        _documentManager = new XlDocumentManager(mapLibraryService, organisationCode);
    }

    /**
     * Gets the property values for a specified folder document object.
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param folderDocumentControlListenerGet A callback listener
     */
    public void getFolderDocumentValues(String folderDocumentObjectId, FolderDocumentControlListenerGet folderDocumentControlListenerGet){
        // Delegates with forceRefresh false, so a cached copy, when present, reaches the listener
        // before any network check.
        getFolderDocumentValues(folderDocumentObjectId, false, folderDocumentControlListenerGet);
    }

    /**
     * Gets the property values for a specified folder document object.
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param forceRefresh Enables or disables caching of previous results.
     * @param folderDocumentControlListenerGet A callback listener
     */
    public void getFolderDocumentValues(String folderDocumentObjectId, boolean forceRefresh, FolderDocumentControlListenerGet folderDocumentControlListenerGet){
        // An empty rule code adds nothing to the cache file name, so this overload shares its
        // cache file with every other rule-less call for the same object.
        getFolderDocumentValues(folderDocumentObjectId, "", forceRefresh, folderDocumentControlListenerGet);
    }

    /**
     * Gets the property values for a specified folder document object.
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param ruleCode Search rules, which are available in the database, can be triggered by specifying the rule code.
     * @param forceRefresh Enables or disables caching of previous results.
     * @param folderDocumentControlListenerGet A callback listener
     */
    public void getFolderDocumentValues(String folderDocumentObjectId, String ruleCode, boolean forceRefresh, FolderDocumentControlListenerGet folderDocumentControlListenerGet){
        // The empty filter list adds nothing to the cache file name and puts no Property entries
        // on the request.
        getFolderDocumentValues(folderDocumentObjectId, ruleCode, new ArrayList<XlDocumentPropertyValue>(), forceRefresh, folderDocumentControlListenerGet);
    }

    /**
     * Gets the property values for a specified folder document object.
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param ruleCode Search rules, which are available in the database, can be triggered by specifying the rule code.
     * @param filterDocumentPropertyValues The document property values of the folder document object, that should be filtered on the AMS server.
     * @param forceRefresh Enables or disables caching of previous results.
     * @param folderDocumentControlListenerGet A callback listener
     */
    public void getFolderDocumentValues(String folderDocumentObjectId, String ruleCode, ArrayList<XlDocumentPropertyValue> filterDocumentPropertyValues, boolean forceRefresh, FolderDocumentControlListenerGet folderDocumentControlListenerGet){

        // Create storage filename
        String filename = FILENAME_GET + folderDocumentObjectId;
        // The cache name grows with the rule and each filter. Object "X1", rule "R" and filter
        // Code=V give "FolderObject_X1_R_Code_V" before the character replacement below. Calls
        // with different filters therefore keep separate cached copies.
        if (!XlString.isNullOrEmpty(ruleCode)){
            filename += "_" + ruleCode;
        }
        if (filterDocumentPropertyValues != null){
            for (XlDocumentPropertyValue filterDocumentPropertyValue : filterDocumentPropertyValues){
                filename += "_" + filterDocumentPropertyValue.getDocumentPropertyCode() + "_" + filterDocumentPropertyValue.getDocumentPropertyValue();
            }
        }
        // Every character other than letters, digits, dot and hyphen becomes an underscore, so
        // "FolderObject_{A-1}" becomes "FolderObject__A-1_". Distinct keys can end up with one
        // name: "a b" and "a_b" both give "a_b".
        filename = filename.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

        // Check to see if we have been offline
        if (!XlHelper.isOnline(_context)){
            // Offline, a forced refresh is turned into a normal one, so the cached copy is still
            // delivered instead of only a connection error.
            forceRefresh = false;
        }

        // Check if data exist in cache
        XlDocumentObject xlFolderDocumentObject = null;
        // A cached object goes to the listener at once. The listener can be called a second time
        // below, after the version check.
        if (XlHelper.fileExist(filename, _context) && !forceRefresh) {
            try {
                xlFolderDocumentObject = (XlDocumentObject) XlHelper.readFromFile(filename, _context);
            } catch (Exception ex) {
                // An unreadable cache file leaves the object null, which sends the call down the
                // fresh-request path.
                ex.printStackTrace();
            }
            if (xlFolderDocumentObject != null && folderDocumentControlListenerGet != null) {
                folderDocumentControlListenerGet.onFolderDocumentGet(xlFolderDocumentObject, null);
            }
        }

        // If data wasn't read then get it fresh
        final String finalFilename = filename;
        if (xlFolderDocumentObject != null) {
            final XlDocumentObject finalXlFolderDocumentObject = xlFolderDocumentObject;
            final boolean finalForceCheck = forceRefresh;
            getFolderDocumentObjectInfo(folderDocumentObjectId, new FolderDocumentControlListenerGetInfo() {
                @Override
                public void onDocumentObjectInfoObtained(FolderDocumentObjectInfo folderDocumentObjectInfo) {
                    try {
                        // A null cached version, or one that differs from the server's, triggers a
                        // full fetch. A matching version calls the listener again with the same
                        // cached object, so listeners see that object twice.
                        if (finalXlFolderDocumentObject.getVersionNumber() == null ||
                                !finalXlFolderDocumentObject.getVersionNumber().equals(folderDocumentObjectInfo.getFolderDocumentObjectVersionNumber()) ||
                                finalForceCheck) {
                            getFolderDocumentValuesStart(folderDocumentObjectId, ruleCode, filterDocumentPropertyValues, finalFilename, folderDocumentControlListenerGet);
                        } else if (folderDocumentControlListenerGet != null) {
                            folderDocumentControlListenerGet.onFolderDocumentGet(finalXlFolderDocumentObject, null);
                        }
                    } catch (Exception ex){
                        // Do nothing
                    }
                }
            });
        }
        else {
            // No usable cached copy, so the values are requested from the server.
            getFolderDocumentValuesStart(folderDocumentObjectId, ruleCode, filterDocumentPropertyValues, finalFilename, folderDocumentControlListenerGet);
        }
    }

    /**
     * See getFolderDocumentValues
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param ruleCode Search rules, which are available in the database, can be triggered by specifying the rule code.
     * @param filterDocumentPropertyValues The document property values of the folder document object, that should be filtered on the AMS server.
     * @param filename The name of the cache file, the one getFolderDocumentValues reads.
     * @param folderDocumentControlListenerGet A callback listener
     */
    private void getFolderDocumentValuesStart(final String folderDocumentObjectId, final String ruleCode, final ArrayList<XlDocumentPropertyValue> filterDocumentPropertyValues, final String filename, final FolderDocumentControlListenerGet folderDocumentControlListenerGet){

        // Check for an internet connection
        if (!XlHelper.isOnline(_context)) {
            // Offline, the listener gets a null object with a "ConnectionRequired" exception.
            // Nothing is read from cache at this point.
            if (folderDocumentControlListenerGet != null){
                folderDocumentControlListenerGet.onFolderDocumentGet(null, new XlException("ConnectionRequired", "XlDocumentObjectManager", "An internet connection is required to obtain data."));
            }
            return;
        }

        // Check to see if we don't spam the system
        SharedPreferences sharedPreferences = _context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // This timestamp file has the cache file's name. A missing timestamp reads as 0, which
        // never blocks.
        long lastUpdateTime = sharedPreferences.getLong("LastUpdateTime", 0);
        Date now = new Date();
        // Within 60000 ms (one minute) of the stored LastUpdateTime, the method returns without
        // calling the listener at all.
        if (now.getTime() < (lastUpdateTime + 60000)){
            return;
        }

        // Get data asynchronous
        AsyncTask<String, Void, Bundle> asyncTaskGet = new AsyncTask<String, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(String... strings) {
                Bundle bundle = new Bundle();
                FolderDocumentObjectControl_GetReply replyGet;

                // Create request
                FolderDocumentObjectControl_GetRequest requestGet = new FolderDocumentObjectControl_GetRequest(_mapLibraryService.getConnection());
                requestGet.setApplicationCode(_mapLibraryService.getApplicationCode());
                requestGet.setDeviceCode(_mapLibraryService.getDeviceIdentifier());
                requestGet.setRuleCode(ruleCode);
                requestGet.setFolderDocumentObjectId(folderDocumentObjectId);
                // Runs on the background thread. A null organisation code throws here rather than
                // being skipped.
                if (!_organisationCode.isEmpty()) {
                    requestGet.setOrganisationCode(_organisationCode);
                }

                // Add property values
                if (filterDocumentPropertyValues != null){
                    for (XlDocumentPropertyValue filterDocumentPropertyValue : filterDocumentPropertyValues){
                        // Filters are sent flat: only the code and value of each top-level filter
                        // entry. Nested filter values are not copied onto the request.
                        FolderDocumentObjectControl_GetRequest.Property property = requestGet.new Property();
                        property.setPropertyCode(filterDocumentPropertyValue.getDocumentPropertyCode());
                        property.setPropertyValue(filterDocumentPropertyValue.getDocumentPropertyValue());
                        requestGet.getProperties().add(property);
                    }
                }

                try {
                    // Get reply (send request)
                    replyGet = requestGet.send();

                    // Create local object from reply
                    ArrayList<XlDocumentPropertyValue> documentPropertyValues = new ArrayList<>();
                    for (FolderDocumentObjectControl_GetReply.DocumentPropertyValue getDocumentPropertyValue : replyGet.getDocumentPropertyValues()){
                        // A null top-level value becomes "". Nested values go through the
                        // converter, which also maps null to "".
                        XlDocumentPropertyValue xlDocumentPropertyValue = new XlDocumentPropertyValue(getDocumentPropertyValue.getDocumentPropertyCode(), getDocumentPropertyValue.isNullDocumentPropertyValue() ? "" : getDocumentPropertyValue.getDocumentPropertyValue());
                        xlDocumentPropertyValue.setDocumentPropertyValues(convertGetDocumentPropertyValueClassListToDocumentPropertyValues(getDocumentPropertyValue.getDocumentPropertyValues()));
                        documentPropertyValues.add(xlDocumentPropertyValue);
                    }
                    // A missing version number stays null. That null makes the next cached read in
                    // getFolderDocumentValues fetch again instead of trusting the cache.
                    XlDocumentObject xlFolderDocumentObject = new XlDocumentObject(replyGet.isNullFolderDocumentObjectVersionNumber() ? null : replyGet.getFolderDocumentObjectVersionNumber(), documentPropertyValues);

                    // Write to cache
                    XlHelper.writeToFile(filename, xlFolderDocumentObject, _context);

                    // Assign to bundle
                    bundle.putSerializable("XlFolderDocumentObject", xlFolderDocumentObject);

                } catch (XlException xlException) {
                    // On failure the listener still receives an object: version 0, null values and
                    // the exception text as error message. The exception itself is passed
                    // alongside it.
                    XlDocumentObject xlFolderDocumentObject = new XlDocumentObject(0L, null);
                    xlFolderDocumentObject.setErrorMessage(xlException.getExceptionText());

                    bundle.putSerializable("XlFolderDocumentObject", xlFolderDocumentObject);
                    bundle.putSerializable("XlException", xlException);

                    xlException.printStackTrace();
                }
                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                // Check for a listener
                if (folderDocumentControlListenerGet != null) {

                    // Extract data from the bundle
                    XlDocumentObject xlFolderDocumentObject = bundle.containsKey("XlFolderDocumentObject") ? (XlDocumentObject)bundle.getSerializable("XlFolderDocumentObject") : null;
                    XlException xlException = bundle.containsKey("XlException") ? (XlException)bundle.getSerializable("XlException") : null;

                    // Trigger listener
                    folderDocumentControlListenerGet.onFolderDocumentGet(xlFolderDocumentObject, xlException);
                }
            }
        };

        // Execute obtain
        asyncTaskGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Updates the property values for a specified folder document object.
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param folderDocumentId The unique identifier of an existing folder document.
     * @param documentObjectValues A collection of document property values, which needs to be changed.
     * @param folderDocumentControlListenerSet A callback listener
     */
    public void setFolderDocumentObjectValues(String folderDocumentObjectId, String folderDocumentId, XlDocumentObject documentObjectValues, FolderDocumentControlListenerSet folderDocumentControlListenerSet){
        // Passes a null rule code, so no rule is put on the request. Only null is skipped; an
        // empty string would be sent.
        setFolderDocumentObjectValues(folderDocumentObjectId, folderDocumentId, null, documentObjectValues, folderDocumentControlListenerSet);
    }

    /**
     * Updates the property values for a specified folder document object.
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param folderDocumentId The unique identifier of an existing folder document.
     * @param ruleCode The code of the rule, which needs to be triggered.
     * @param documentObjectValues A collection of document property values, which needs to be changed.
     * @param folderDocumentControlListenerSet A callback listener
     */
    public void setFolderDocumentObjectValues(String folderDocumentObjectId, String folderDocumentId, String ruleCode, XlDocumentObject documentObjectValues, FolderDocumentControlListenerSet folderDocumentControlListenerSet){
        setFolderDocumentObjectValues(folderDocumentObjectId, folderDocumentId, ruleCode, documentObjectValues, 0, 0, folderDocumentControlListenerSet);
    }

    /**
     * Updates the property values for a specified folder document object.
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param folderDocumentId The unique identifier of an existing folder document.
     * @param ruleCode The code of the rule, which needs to be triggered.
     * @param documentObjectValues A collection of document property values, which needs to be changed.
     * @param locationLatitude The latitude of the location (currently not sent).
     * @param locationLongitude The longitude of the location (currently not sent).
     * @param folderDocumentControlListenerSet A callback listener
     */
    public void setFolderDocumentObjectValues(final String folderDocumentObjectId, final String folderDocumentId, final String ruleCode, final XlDocumentObject documentObjectValues, final double locationLatitude, final double locationLongitude, final FolderDocumentControlListenerSet folderDocumentControlListenerSet){

        // Start long-process of setting the values
        AsyncTask<Void, Void, Bundle> asyncTaskSet = new AsyncTask<Void, Void, Bundle>() {

            @Override
            protected Bundle doInBackground(Void... voids) {
                Bundle bundle = new Bundle();
                try {

                    // Create request
                    FolderDocumentObjectControl_SetRequest requestSet = new FolderDocumentObjectControl_SetRequest(_mapLibraryService.getConnection());
                    requestSet.setApplicationCode(_mapLibraryService.getApplicationCode());
                    requestSet.setDeviceCode(_mapLibraryService.getDeviceIdentifier());
                    requestSet.setFolderDocumentObjectId(folderDocumentObjectId);
                    requestSet.setFolderDocumentId(folderDocumentId);

                    // A null documentObjectValues sends only the two ids, with no version number
                    // and no property values.
                    if (documentObjectValues != null) {

                        // Append document version number
                        requestSet.setDocumentVersionNumber(documentObjectValues.getVersionNumber());

                        // Loop through all values and set
                        for (XlDocumentPropertyValue xlDocumentPropertyValue : documentObjectValues.getDocumentPropertyValues()) {
                            FolderDocumentObjectControl_SetRequest.DocumentPropertyValue documentPropertyValue = requestSet.new DocumentPropertyValue();
                            documentPropertyValue.setDocumentPropertyCode(xlDocumentPropertyValue.getDocumentPropertyCode());
                            if (!XlString.isNullOrEmpty(xlDocumentPropertyValue.getDocumentPropertyValue())) {
                                documentPropertyValue.setDocumentPropertyValue(xlDocumentPropertyValue.getDocumentPropertyValue());
                            }
                            if (xlDocumentPropertyValue.getDocumentPropertyValues() != null && xlDocumentPropertyValue.getDocumentPropertyValues().size() > 0) {
                                for (XlDocumentPropertyValue subProp : xlDocumentPropertyValue.getDocumentPropertyValues()) {
                                    FolderDocumentObjectControl_SetRequest.DocumentPropertyValue subPropertyValue = requestSet.new DocumentPropertyValue();
                                    subPropertyValue.setDocumentPropertyCode(subProp.getDocumentPropertyCode());
                                    if (!XlString.isNullOrEmpty(subProp.getDocumentPropertyValue())) {
                                        subPropertyValue.setDocumentPropertyValue(subProp.getDocumentPropertyValue());
                                    }
                                    if (subProp.getDocumentPropertyValues() != null && subProp.getDocumentPropertyValues().size() > 0) {
                                        for (XlDocumentPropertyValue subSubProp : subProp.getDocumentPropertyValues()) {
                                            FolderDocumentObjectControl_SetRequest.DocumentPropertyValue subSubPropertyValue = requestSet.new DocumentPropertyValue();
                                            subSubPropertyValue.setDocumentPropertyCode(subSubProp.getDocumentPropertyCode());
                                            if (!XlString.isNullOrEmpty(subSubProp.getDocumentPropertyValue())) {
                                                subSubPropertyValue.setDocumentPropertyValue(subSubProp.getDocumentPropertyValue());
                                            }
                                            subPropertyValue.getDocumentPropertyValues().add(subSubPropertyValue);
                                        }
                                    }
                                    documentPropertyValue.getDocumentPropertyValues().add(subPropertyValue);
                                }
                            }
                            requestSet.getDocumentPropertyValues().add(documentPropertyValue);
                        }
                    }

                    // Append rule when present
                    if (ruleCode != null) {
                        requestSet.setRuleCode(ruleCode);
                    }

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        requestSet.setOrganisationCode(_organisationCode);
                    }

                    // Send request
                    requestSet.send();

                } catch (XlException xlException) {
                    xlException.printStackTrace();
                    // On failure the bundle holds only the exception.
                    bundle.putSerializable("XlException", xlException);
                }

                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                // Read the data from the bundle
                XlException xlException = bundle.containsKey("XlException") ? (XlException)bundle.getSerializable("XlException") : null;

                // Trigger listener when present
                if (folderDocumentControlListenerSet != null) {
                    // Success means only that send() did not throw an XlException.
                    folderDocumentControlListenerSet.onFolderDocumentSet(xlException == null, xlException);
                }
            }
        };

        // Execute
        asyncTaskSet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Calls the AMS server to obtain a list of document objects for the specified documents.
     *
     * @param folderDocumentIds A list of document identifiers for which document objects have to be returned
     * @param folderDocumentControlListenerObtain A callback listener
     */
    public void obtainUserDocumentsObjects(ArrayList<String> folderDocumentIds, final FolderDocumentControlListenerObtain folderDocumentControlListenerObtain){
        // Delegates with forceRefresh false, so a cached map is handed over first when one exists.
        obtainUserDocumentsObjects(folderDocumentIds, false, folderDocumentControlListenerObtain);
    }

    /**
     * Calls the AMS server to obtain a list of document objects for the specified documents.
     *
     * @param folderDocumentIds A list of document identifiers for which document objects have to be returned
     * @param forceRefresh Enables or disables caching of previous results.
     * @param folderDocumentControlListenerObtain A callback listener
     */
    public void obtainUserDocumentsObjects(ArrayList<String> folderDocumentIds, boolean forceRefresh, final FolderDocumentControlListenerObtain folderDocumentControlListenerObtain){

        // Create storage filename
        final String filename = FILENAME_OBTAIN + XlHelper.getMD5(folderDocumentIds.toString());

        // Check if data exist in cache
        HashMap<String, String> documentIdsAndObjectIds = null;
        if (XlHelper.fileExist(filename, _context)) {
            try {
                documentIdsAndObjectIds = (HashMap<String, String>) XlHelper.readFromFile(filename, _context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The cached map is delivered when offline or when no refresh was forced. A forced
            // refresh while online skips it and waits for the server.
            if (documentIdsAndObjectIds != null && (!XlHelper.isOnline(_context) || !forceRefresh)) {
                if (folderDocumentControlListenerObtain != null) {
                    folderDocumentControlListenerObtain.onUserDocumentObjectsObtained(documentIdsAndObjectIds);
                }
            }
        }

        // Data from the server is "only" allowed to be refreshed each 60sec.
        SharedPreferences sharedPreferences = _context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // The stored timestamp only counts when the cached map has entries. An empty or unreadable
        // cache uses 0, so an online call always fetches in that case.
        long lastUpdateTime = documentIdsAndObjectIds != null && documentIdsAndObjectIds.size() != 0 ? sharedPreferences.getLong("LastUpdateTime", 0) : 0;
        Date now = new Date();
        // A forced refresh attempts the request even when offline. Within 60 s of the last
        // success, an unforced call stops here, so the listener has only the cached map, or is not
        // called at all when there was none.
        if ((XlHelper.isOnline(_context) && now.getTime() > (lastUpdateTime + 60000)) || forceRefresh) {

            AsyncTask<String, Void, HashMap<String, String>> asyncTask = new AsyncTask<String, Void, HashMap<String, String>>() {

                @Override
                protected HashMap<String, String> doInBackground(String... strings) {
                    try {
                        // Create request and reply
                        FolderDocumentObjectControl_ObtainUserDocumentObjectsRequest obtainRequest = new FolderDocumentObjectControl_ObtainUserDocumentObjectsRequest(_mapLibraryService.getConnection());
                        FolderDocumentObjectControl_ObtainUserDocumentObjectsReply obtainReply;

                        obtainRequest.setApplicationCode(_mapLibraryService.getApplicationCode());
                        obtainRequest.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                        // Append organisation code
                        if (!_organisationCode.isEmpty()) {
                            obtainRequest.setOrganisationCode(_organisationCode);
                        }

                        // Add documents which need to be queried
                        if (folderDocumentIds.size() > 0) {
                            for (String id : folderDocumentIds) {
                                FolderDocumentObjectControl_ObtainUserDocumentObjectsRequest.UserDocumentObject folderDocumentObject = obtainRequest.new UserDocumentObject();
                                folderDocumentObject.setFolderDocumentId(id);
                                obtainRequest.getUserDocumentObjects().add(folderDocumentObject);
                            }
                        }

                        // Send request and receive reply
                        obtainReply = obtainRequest.send();

                        // Read obtained data
                        HashMap<String, String> documentIdsToDocumentObjectIds = new HashMap<>();
                        for (FolderDocumentObjectControl_ObtainUserDocumentObjectsReply.UserDocumentObject folderDocumentObject : obtainReply.getUserDocumentObjects()) {
                            // Entries without an object id are dropped. The key is the folder
                            // document object id and the value the folder document id. A repeated
                            // object id keeps the last document id.
                            if (!folderDocumentObject.isNullFolderDocumentObjectId()) {
                                documentIdsToDocumentObjectIds.put(folderDocumentObject.getFolderDocumentObjectId(), folderDocumentObject.getFolderDocumentId());
                            }
                        }

                        // Write to cache
                        XlHelper.writeToFile(filename, documentIdsToDocumentObjectIds, _context);

                        return documentIdsToDocumentObjectIds;
                    } catch (XlException xlException) {
                        xlException.printStackTrace();
                        // Null tells onPostExecute that the call failed. No timestamp is stored,
                        // and the listener receives null.
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(HashMap<String, String> documentIdsAndObjectIds) {
                    super.onPostExecute(documentIdsAndObjectIds);

                    // Data from the server is "only" allowed to be refreshed each 60sec.
                    if (documentIdsAndObjectIds != null) {
                        SharedPreferences preferences = _context.getSharedPreferences(filename, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("LastUpdateTime", new Date().getTime());
                        editor.apply();
                    }

                    // Trigger listener when present
                    if (folderDocumentControlListenerObtain != null) {
                        // The listener may already have been called with the cached map, so it can
                        // see two maps for one call.
                        folderDocumentControlListenerObtain.onUserDocumentObjectsObtained(documentIdsAndObjectIds);
                    }
                }
            };

            // Execute
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the document objects which are found when triggering a search rule on the AMS server.
     *
     * @param ruleCode A searchRule which is available in the database.
     * @param forceRefresh Indicates whether the data should be obtained by server or taken from cache.
     * @param folderDocumentControlListenerQueryByRule A callback listener.
     */
    public void queryDocumentObjectsByRule(String ruleCode, boolean forceRefresh, FolderDocumentControlListenerQueryByRule folderDocumentControlListenerQueryByRule){
        // -1 for both counts means neither limit is sent, because only values above 0 are put on
        // the request.
        queryDocumentObjectsByRule(ruleCode, -1, -1, forceRefresh, null, folderDocumentControlListenerQueryByRule);
    }

    /**
     * Returns the document objects which are found when triggering a search rule on the AMS server.
     *
     * @param ruleCode A searchRule which is available in the database.
     * @param forceRefresh Indicates whether the data should be obtained by server or taken from cache.
     * @param filterDocumentPropertyValues Filter on the document objects.
     * @param folderDocumentControlListenerQueryByRule A callback listener.
     */
    public void queryDocumentObjectsByRule(String ruleCode, boolean forceRefresh, ArrayList<XlDocumentPropertyValue> filterDocumentPropertyValues, FolderDocumentControlListenerQueryByRule folderDocumentControlListenerQueryByRule){
        queryDocumentObjectsByRule(ruleCode, -1, -1, forceRefresh, filterDocumentPropertyValues, folderDocumentControlListenerQueryByRule);
    }

    /**
     * Returns the document objects which are found when triggering a search rule on the AMS server.
     *
     * @param ruleCode A searchRule which is available in the database.
     * @param maxRowCount When the result has to be limited, this property can indicate the maximum number of rows returned.
     * @param skipRowCount When paging is needed, this skipRowCount can be used to skip a number of rows.
     * @param forceRefresh Indicates whether the data should be obtained by server or taken from cache.
     * @param filterDocumentPropertyValues Filter on the document objects.
     * @param folderDocumentControlListenerQueryByRule A callback listener.
     */
    public void queryDocumentObjectsByRule(String ruleCode, Integer maxRowCount, Integer skipRowCount, boolean forceRefresh, ArrayList<XlDocumentPropertyValue> filterDocumentPropertyValues, FolderDocumentControlListenerQueryByRule folderDocumentControlListenerQueryByRule){
        // An empty tag list sends no FilterDocumentTag entries.
        queryDocumentObjectsByRule(ruleCode, maxRowCount, skipRowCount, forceRefresh, filterDocumentPropertyValues, new ArrayList<String>(), folderDocumentControlListenerQueryByRule);
    }

    /**
     * Returns the document objects which are found when triggering a search rule on the AMS server.
     *
     * @param ruleCode A searchRule which is available in the database.
     * @param maxRowCount When the result has to be limited, this property can indicate the maximum number of rows returned.
     * @param skipRowCount When paging is needed, this skipRowCount can be used to skip a number of rows.
     * @param forceRefresh Indicates whether the data should be obtained by server or taken from cache.
     * @param filterDocumentPropertyValues Filter on the document objects.
     * @param filterTagIds The document tag identifiers to filter on.
     * @param folderDocumentControlListenerQueryByRule A callback listener.
     */
    public void queryDocumentObjectsByRule(final String ruleCode, final Integer maxRowCount, final Integer skipRowCount, boolean forceRefresh, final ArrayList<XlDocumentPropertyValue> filterDocumentPropertyValues, final ArrayList<String> filterTagIds, final FolderDocumentControlListenerQueryByRule folderDocumentControlListenerQueryByRule){

        // Get data from cache when offline
        ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects = new ArrayList<>();
        // The cache key is the MD5 of rule code, both counts and the filter list's toString(),
        // concatenated. Rule "R" with the -1 defaults and no filter hashes "R-1-1".
        final String filename = FILENAME_QUERYBYRULE + XlHelper.getMD5(ruleCode + maxRowCount + skipRowCount + (filterDocumentPropertyValues == null ? "" : filterDocumentPropertyValues.toString()));
        boolean returnDataFromCache = false;
        // The file cache is read only when offline. Online calls never receive cached data from
        // this method.
        if (XlHelper.fileExist(filename, _context) && !XlHelper.isOnline(_context)) {
            try {
                xlFolderDocumentObjects = (ArrayList<XlFolderDocumentObject>) XlHelper.readFromFile(filename, _context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (xlFolderDocumentObjects != null && !forceRefresh) {
                if (folderDocumentControlListenerQueryByRule != null) {
                    // Cached results report an availableRowCount of 999; the server's count is not
                    // stored with the list.
                    folderDocumentControlListenerQueryByRule.onDocumentObjectsQueried(xlFolderDocumentObjects, 999, null);
                }
            }
            // Set whenever the cache file exists while offline. This holds even if reading it
            // failed or forceRefresh suppressed the cached callback.
            returnDataFromCache = true;
        }

        // Data from the server is "only" allowed to be refreshed each 60sec.
        SharedPreferences sharedPreferences = _context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        long lastUpdateTime = sharedPreferences.getLong("LastUpdateTime", 0);
        Date now = new Date();
        boolean itIsTimeToUpdate = now.getTime() > (lastUpdateTime + 60000);

        // The request runs when online and at least 60 s have passed, when forced, or when no
        // cache was used. An offline call with no cache file therefore still attempts the request.
        if ((XlHelper.isOnline(_context) && itIsTimeToUpdate) || forceRefresh || !returnDataFromCache) {

            AsyncTask<String, Void, Bundle> asyncTaskQueryByRule = new AsyncTask<String, Void, Bundle>() {

                @Override
                protected Bundle doInBackground(String... strings) {
                    Bundle bundle = new Bundle();
                    try {

                        // Create request and reply
                        FolderDocumentObjectControl_QueryByRuleRequest queryByRuleRequest = new FolderDocumentObjectControl_QueryByRuleRequest(_mapLibraryService.getConnection());
                        FolderDocumentObjectControl_QueryByRuleReply queryByRuleReply;

                        String folderId = "";
                        ArrayList<String> parentFolderDocumentObjectIds = new ArrayList<>();

                        queryByRuleRequest.setApplicationCode(_mapLibraryService.getApplicationCode());
                        queryByRuleRequest.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                        // Append organisation code
                        if (!_organisationCode.isEmpty()) {
                            queryByRuleRequest.setOrganisationCode(_organisationCode);
                        }

                        // Append row counts when present
                        if (maxRowCount > 0) {
                            queryByRuleRequest.setMaxRowCount(maxRowCount.longValue());
                        }
                        if (skipRowCount > 0) {
                            queryByRuleRequest.setSkipRowCount(skipRowCount.longValue());
                        }

                        // Append rule data
                        queryByRuleRequest.setRuleCode(ruleCode);

                        // Add properties which need to be filtered
                        if (filterDocumentPropertyValues != null) {
                            for (XlDocumentPropertyValue filterDocumentPropertyValue : filterDocumentPropertyValues) {
                                FolderDocumentObjectControl_QueryByRuleRequest.Property property = getQueryByRuleProperty(queryByRuleRequest, filterDocumentPropertyValue);
                                if (property != null) {
                                    queryByRuleRequest.getProperties().add(property);
                                }
                                // The FolderDocumentObjectId and FolderDocumentObjectParents
                                // filters also decide where the results are stored locally. Both
                                // codes are compared exactly, case included.
                                if (filterDocumentPropertyValue.getDocumentPropertyCode().equals("FolderDocumentObjectId")) {
                                    folderId = filterDocumentPropertyValue.getDocumentPropertyValue();
                                }
                                if (filterDocumentPropertyValue.getDocumentPropertyCode().equals("FolderDocumentObjectParents")) {
                                    for (XlDocumentPropertyValue filterItemDocumentPropertyValue : filterDocumentPropertyValue.getDocumentPropertyValues()) {
                                        if (filterItemDocumentPropertyValue.getDocumentPropertyCode().equals("FolderDocumentObjectId")) {
                                            parentFolderDocumentObjectIds.add(filterItemDocumentPropertyValue.getDocumentPropertyValue());
                                        }
                                    }
                                }
                            }
                        }
                        // Parent ids take precedence, and the plain folder id is used only when no
                        // parent ids were given. Parents [P1, P2] store under
                        // "Rule_DocumentObjects_P1_P2", a folder id F alone under
                        // "Rule_DocumentObjects_F".
                        if (parentFolderDocumentObjectIds.size() < 1 && !XlString.isNullOrEmpty(folderId)){
                            parentFolderDocumentObjectIds.add(folderId);
                        }

                        // Add document tags which need to be filtered
                        if (filterTagIds != null && filterTagIds.size() > 0) {
                            for (String documentTagId : filterTagIds) {
                                FolderDocumentObjectControl_QueryByRuleRequest.FilterDocumentTag filterDocumentTag = queryByRuleRequest.new FilterDocumentTag();
                                filterDocumentTag.setDocumentTagId(documentTagId);
                                queryByRuleRequest.getFilterDocumentTags().add(filterDocumentTag);
                            }
                        }

                        // Send request and receive reply
                        queryByRuleReply = queryByRuleRequest.send();

                        // Store identifier for later (when needed) to obtain document object when there is no internet connection
                        String storeIdentifier = getFolderDocumentObjectStoreIdentifier(ruleCode, parentFolderDocumentObjectIds);

                        // When starting at 0 then remove all previous objects
                        if (skipRowCount < 1) {
                            XlHelper.deleteAllObjectsFromFolder(storeIdentifier, _context);
                        }

                        // Read obtained data
                        int availableRowCount = queryByRuleReply.isNullAvailableRowCount() ? 0 : queryByRuleReply.getAvailableRowCount().intValue();
                        boolean isReadOnly = queryByRuleReply.isNullIsReadOnly() ? false : queryByRuleReply.getIsReadOnly();
                        ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects = new ArrayList<>();
                        for (FolderDocumentObjectControl_QueryByRuleReply.FolderDocumentObject folderDocumentObject : queryByRuleReply.getFolderDocumentObjects()) {

                            // Read document property values for document
                            ArrayList<XlDocumentPropertyValue> documentPropertyValues = new ArrayList<>();
                            for (FolderDocumentObjectControl_QueryByRuleReply.DocumentPropertyValue getDocumentPropertyValue : folderDocumentObject.getDocumentPropertyValues()) {
                                // Unlike the other reply conversions, a null top-level value stays
                                // null here. Nested values still become "".
                                XlDocumentPropertyValue xlDocumentPropertyValue = new XlDocumentPropertyValue(getDocumentPropertyValue.getDocumentPropertyCode(), getDocumentPropertyValue.isNullDocumentPropertyValue() ? null : getDocumentPropertyValue.getDocumentPropertyValue());
                                xlDocumentPropertyValue.setDocumentPropertyValues(convertQueryByRuleDocumentPropertyValueClassListToDocumentPropertyValues(getDocumentPropertyValue.getDocumentPropertyValues()));
                                documentPropertyValues.add(xlDocumentPropertyValue);
                            }

                            // An object is read-only when the whole reply or the object itself
                            // says so. The object's own flag can only add read-only, never lift
                            // it.
                            boolean isItemReadOnly = isReadOnly;
                            if (!folderDocumentObject.isNullIsReadOnly() && folderDocumentObject.getIsReadOnly()){
                                isItemReadOnly = true;
                            }

                            XlFolderDocumentObject xlFolderDocumentObject = new XlFolderDocumentObject(folderDocumentObject.getFolderDocumentId(), folderDocumentObject.getFolderDocumentObjectId(), folderDocumentObject.getFolderDocumentObjectCreateTime(), documentPropertyValues, isItemReadOnly);
                            xlFolderDocumentObjects.add(xlFolderDocumentObject);

                            // Write DocumentObject to temporal storage
                            XlHelper.writeToFolder(storeIdentifier, xlFolderDocumentObject.getFolderDocumentObjectId(), xlFolderDocumentObject, _context);
                        }

                        // Write to cache
                        XlHelper.writeToFile(filename, xlFolderDocumentObjects, _context);

                        bundle.putSerializable("FolderDocumentObjects", xlFolderDocumentObjects);
                        bundle.putInt("AvailableRowCount", availableRowCount);
                    } catch (XlException xlException) {

                        xlException.printStackTrace();
                        bundle.putSerializable("XlException", xlException);

                    }
                    return bundle;
                }

                @Override
                protected void onPostExecute(Bundle bundle) {
                    super.onPostExecute(bundle);

                    // Trigger the listener when present
                    if (folderDocumentControlListenerQueryByRule != null) {

                        // Obtain data from the bundle
                        ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects = new ArrayList<>();
                        // On failure the listener gets an empty list, a count of 0 and the
                        // exception.
                        if (bundle.containsKey("FolderDocumentObjects")) {
                            xlFolderDocumentObjects = (ArrayList<XlFolderDocumentObject>) bundle.getSerializable("FolderDocumentObjects");
                        }
                        int availableRowCount = 0;
                        if (bundle.containsKey("AvailableRowCount")) {
                            availableRowCount = bundle.getInt("AvailableRowCount");
                        }
                        XlException xlException = null;
                        if (bundle.containsKey("XlException")) {
                            xlException = (XlException) bundle.getSerializable("XlException");
                        }

                        // Trigger listener
                        folderDocumentControlListenerQueryByRule.onDocumentObjectsQueried(xlFolderDocumentObjects, availableRowCount, xlException);
                    }
                }
            };

            // Execute
            asyncTaskQueryByRule.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Iterates recursively through the property values to build a nested property structure
     * for the request
     *
     * @param queryByRuleRequest The reference to the FolderDocumentObjectControl_QueryByRuleRequest
     * @param filterDocumentPropertyValue The reference to a FilterDocumentPropertyValue
     * @return The FolderDocumentObjectControl_QueryByRuleRequest.Property holding nested properties for the API
     */
    private FolderDocumentObjectControl_QueryByRuleRequest.Property getQueryByRuleProperty(FolderDocumentObjectControl_QueryByRuleRequest queryByRuleRequest, XlDocumentPropertyValue filterDocumentPropertyValue){
        // Recurses through every nesting level, unlike the set, create and property-sheet
        // builders, which stop at three. Code and value are copied as given, including null. This
        // method never returns null.
        FolderDocumentObjectControl_QueryByRuleRequest.Property property = queryByRuleRequest.new Property();
        property.setPropertyCode(filterDocumentPropertyValue.getDocumentPropertyCode());
        property.setPropertyValue(filterDocumentPropertyValue.getDocumentPropertyValue());
        if (filterDocumentPropertyValue.getDocumentPropertyValues() != null && filterDocumentPropertyValue.getDocumentPropertyValues().size() > 0){
            for (XlDocumentPropertyValue filterItemDocumentPropertyValue : filterDocumentPropertyValue.getDocumentPropertyValues()){
                FolderDocumentObjectControl_QueryByRuleRequest.Property propertyItem = getQueryByRuleProperty(queryByRuleRequest, filterItemDocumentPropertyValue);
                property.getProperties().add(propertyItem);
            }
        }
        return property;
    }

    /**
     * Converts a list of FolderDocumentObjectControl_GetReply.DocumentPropertyValue items to a list of XlDocumentPropertyValue items.
     *
     * @param getDocumentPropertyValues A FolderDocumentObjectControl_GetReply.DocumentPropertyValue item containing a possible sublist of document property value items.
     * @return The converted XlDocumentPropertyValue items, which hold sublists.
     */
    private ArrayList<XlDocumentPropertyValue> convertGetDocumentPropertyValueClassListToDocumentPropertyValues(ArrayList<FolderDocumentObjectControl_GetReply.DocumentPropertyValue> getDocumentPropertyValues){
        // A null list gives an empty list. Each element's sub-list is read with size(), so a null
        // sub-list throws, because only XlException is caught here.
        ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues = new ArrayList<>();
        if (getDocumentPropertyValues == null) {
            return xlDocumentPropertyValues;
        }
        for (FolderDocumentObjectControl_GetReply.DocumentPropertyValue getDocumentPropertyValue : getDocumentPropertyValues){

            ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValuesSub = new ArrayList<>();
            if (getDocumentPropertyValue.getDocumentPropertyValues().size() > 0){
                xlDocumentPropertyValuesSub = convertGetDocumentPropertyValueClassListToDocumentPropertyValues(getDocumentPropertyValue.getDocumentPropertyValues());
            }

            try {
                XlDocumentPropertyValue xlDocumentPropertyValue = new XlDocumentPropertyValue(getDocumentPropertyValue.getDocumentPropertyCode(), getDocumentPropertyValue.isNullDocumentPropertyValue() ? "" : getDocumentPropertyValue.getDocumentPropertyValue());
                // An empty sub-list is not set, which leaves the nested values as the constructor
                // made them.
                if (xlDocumentPropertyValuesSub.size() > 0) {
                    xlDocumentPropertyValue.setDocumentPropertyValues(xlDocumentPropertyValuesSub);
                }
                xlDocumentPropertyValues.add(xlDocumentPropertyValue);
            } catch (XlException ex) {
                // An element whose constructor throws is left out, and the remaining elements are
                // still converted.
                ex.printStackTrace();
            }
        }
        return xlDocumentPropertyValues;
    }

    /**
     * Converts a list of FolderDocumentObjectControl_QueryByRuleReply.DocumentPropertyValue items to a list of XlDocumentPropertyValue items.
     *
     * @param getDocumentPropertyValues A FolderDocumentObjectControl_QueryByRuleReply.DocumentPropertyValue item containing a possible sublist of document property value items.
     * @return The converted XlDocumentPropertyValue items, which hold sublists.
     */
    private ArrayList<XlDocumentPropertyValue> convertQueryByRuleDocumentPropertyValueClassListToDocumentPropertyValues(ArrayList<FolderDocumentObjectControl_QueryByRuleReply.DocumentPropertyValue> getDocumentPropertyValues){
        // Same rules as the GetReply converter: null list gives empty, null value becomes "",
        // empty sub-lists are not set, and failing elements are left out.
        ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues = new ArrayList<>();
        if (getDocumentPropertyValues == null) {
            return xlDocumentPropertyValues;
        }
        for (FolderDocumentObjectControl_QueryByRuleReply.DocumentPropertyValue getDocumentPropertyValue : getDocumentPropertyValues){

            ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValuesSub = new ArrayList<>();
            if (getDocumentPropertyValue.getDocumentPropertyValues().size() > 0){
                xlDocumentPropertyValuesSub = convertQueryByRuleDocumentPropertyValueClassListToDocumentPropertyValues(getDocumentPropertyValue.getDocumentPropertyValues());
            }

            try {
                XlDocumentPropertyValue xlDocumentPropertyValue = new XlDocumentPropertyValue(getDocumentPropertyValue.getDocumentPropertyCode(), getDocumentPropertyValue.isNullDocumentPropertyValue() ? "" : getDocumentPropertyValue.getDocumentPropertyValue());
                if (xlDocumentPropertyValuesSub.size() > 0) {
                    xlDocumentPropertyValue.setDocumentPropertyValues(xlDocumentPropertyValuesSub);
                }
                xlDocumentPropertyValues.add(xlDocumentPropertyValue);
            } catch (XlException ex) {
                ex.printStackTrace();
            }
        }
        return xlDocumentPropertyValues;
    }

    /**
     * Returns a list of document objects and inspects the associated documents to see if they are read yet. It will return the number of document objects
     * which are not read yet.
     *
     * @param ruleCode A searchRule which is available in the database.
     * @param getUnreadDocumentCountListener A callback listener.
     */
    public void getUnreadDocumentCount(String ruleCode, final FolderDocumentControlListenerGetUnreadDocumentCount getUnreadDocumentCountListener){
        // Without a document manager the count is reported as 0 immediately.
        if (_documentManager == null){
            if (getUnreadDocumentCountListener != null){
                getUnreadDocumentCountListener.onGetUnreadDocumentCount(0);
            }
            return;
        }

        // Always ask the server (forceRefresh = true)
        queryDocumentObjectsByRule(ruleCode, 999, 0, true, null, new FolderDocumentControlListenerQueryByRule() {
            @Override
            public void onDocumentObjectsQueried(ArrayList<XlFolderDocumentObject> folderDocumentObjects, int availableRowCount, XlException xlException) {

                int numberOfUnreadDocuments = 0;

                // On failure the list is empty, so the count reported is 0, the same as when
                // everything is read.
                for (XlFolderDocumentObject xlFolderDocumentObject : folderDocumentObjects){

                    // We can only check unread if there is a related folder document
                    if (xlFolderDocumentObject.getFolderDocumentId().isEmpty()){
                        continue;
                    }

                    XlDocument xlDocument = _documentManager.getDocument(xlFolderDocumentObject.getFolderDocumentId());
                    // A document the document manager does not know counts as unread.
                    if (xlDocument == null || !xlDocument.getIsDocumentRead()){
                        numberOfUnreadDocuments ++;
                    }
                }

                if (getUnreadDocumentCountListener != null){
                    getUnreadDocumentCountListener.onGetUnreadDocumentCount(numberOfUnreadDocuments);
                }
            }
        });
    }

    /**
     * Gets a listing of document objects for a specific folder using Get operations.
     *
     * @param folderId A unique identifier of an existing folder
     * @param forceRefresh Enables or disables caching of previous results.
     * @param folderDocumentControlQueryListener A callback listener
     */
    public void queryDocumentObjects(String folderId, boolean forceRefresh, FolderDocumentControlQueryListener folderDocumentControlQueryListener){
        // -1 for both counts means neither limit is sent.
        queryDocumentObjects(folderId, -1, -1, forceRefresh, folderDocumentControlQueryListener);
    }

    /**
     * Gets a listing of document objects for a specific folder using Get operations.
     *
     * @param folderId A unique identifier of an existing folder
     * @param maxRowCount When the result has to be limited, this property can indicate the maximum number of rows returned.
     * @param skipRowCount When paging is needed, this skipRowCount can be used to skip a number of rows.
     * @param forceRefresh Enables or disables caching of previous results.
     * @param folderDocumentControlQueryListener A callback listener
     */
    public void queryDocumentObjects(final String folderId, final Integer maxRowCount, final Integer skipRowCount, final boolean forceRefresh, final FolderDocumentControlQueryListener folderDocumentControlQueryListener){

        // Get data from cache first when present
        final String filename = FILENAME_QUERY + XlHelper.getMD5(folderId + maxRowCount + skipRowCount);
        if (XlHelper.fileExist(filename, _context)) {
            ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects = null;
            try {
                xlFolderDocumentObjects = (ArrayList<XlFolderDocumentObject>) XlHelper.readFromFile(filename, _context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The cached list is delivered unless forced, whether online or not. A fresh list may
            // follow.
            if (xlFolderDocumentObjects != null && !forceRefresh) {
                if (folderDocumentControlQueryListener != null) {
                    folderDocumentControlQueryListener.onDocumentObjectsQueried(xlFolderDocumentObjects);
                }
            }
        }

        // Data from the server is "only" allowed to be refreshed each 60sec.
        SharedPreferences sharedPreferences = _context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        long lastUpdateTime = sharedPreferences.getLong("LastUpdateTime", 0);
        Date now = new Date();
        // An unforced call within 60 s of the stored timestamp, or while offline, ends here. The
        // listener then has only the cached list, or is not called at all when there was none.
        if ((XlHelper.isOnline(_context) && now.getTime() > (lastUpdateTime + 60000)) || forceRefresh) {

            AsyncTask<String, Void, ArrayList<XlFolderDocumentObject>> asyncTask = new AsyncTask<String, Void, ArrayList<XlFolderDocumentObject>>() {

                @Override
                protected ArrayList<XlFolderDocumentObject> doInBackground(String... strings) {
                    try {

                        // Create request and reply
                        FolderDocumentObjectControl_QueryRequest queryRequest = new FolderDocumentObjectControl_QueryRequest(_mapLibraryService.getConnection());
                        FolderDocumentObjectControl_QueryReply queryReply;

                        queryRequest.setApplicationCode(_mapLibraryService.getApplicationCode());
                        queryRequest.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                        // Append organisation code
                        if (!_organisationCode.isEmpty()) {
                            queryRequest.setOrganisationCode(_organisationCode);
                        }

                        // Append row counts when present
                        if (maxRowCount > 0) {
                            queryRequest.setMaxRowCount(maxRowCount.longValue());
                        }
                        if (skipRowCount > 0) {
                            queryRequest.setSkipRowCount(skipRowCount.longValue());
                        }

                        // Append folder data
                        queryRequest.setFolderId(folderId);

                        // Send request and receive reply
                        queryReply = queryRequest.send();

                        // Read obtained data
                        ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects = new ArrayList<>();
                        for (FolderDocumentObjectControl_QueryReply.FolderDocumentObject queryDocumentObject : queryReply.getFolderDocumentObjects()) {

                            // Read document property values for document
                            ArrayList<XlDocumentPropertyValue> documentPropertyValues = new ArrayList<>();
                            for (FolderDocumentObjectControl_QueryReply.DocumentPropertyValue getDocumentPropertyValue : queryDocumentObject.getDocumentPropertyValues()) {
                                // Null values are dropped entirely here, where the query-by-rule
                                // path keeps the entry. Nested values are not read in this path.
                                if (!getDocumentPropertyValue.isNullDocumentPropertyValue()) {
                                    XlDocumentPropertyValue xlDocumentPropertyValue = new XlDocumentPropertyValue(getDocumentPropertyValue.getDocumentPropertyCode(), getDocumentPropertyValue.getDocumentPropertyValue());
                                    documentPropertyValues.add(xlDocumentPropertyValue);
                                }
                            }

                            XlFolderDocumentObject xlFolderDocumentObject = new XlFolderDocumentObject(queryDocumentObject.getFolderDocumentId(), queryDocumentObject.getFolderDocumentObjectId(), queryDocumentObject.getFolderDocumentObjectCreateTime(), documentPropertyValues);
                            xlFolderDocumentObjects.add(xlFolderDocumentObject);
                        }

                        // Write to cache
                        XlHelper.writeToFile(filename, xlFolderDocumentObjects, _context);

                        return xlFolderDocumentObjects;
                    } catch (XlException xlException) {
                        xlException.printStackTrace();
                        // Null tells onPostExecute that the call failed; the listener then
                        // receives null.
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects) {
                    super.onPostExecute(xlFolderDocumentObjects);

                    if (folderDocumentControlQueryListener != null) {
                        folderDocumentControlQueryListener.onDocumentObjectsQueried(xlFolderDocumentObjects);
                    }
                }
            };

            // Execute
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Obtains all values which can be inserted in the property. For example when using a combobox, the actual values are returned.
     *
     * @param ruleCode By triggering a rule, the values can be queried.
     * @param searchDocumentPropertyCode A specific document property can be used for obtaining the values.
     * @param searchDocumentPropertyValues Obtaining the values will be filtered when specifying corresponding document property values to filter on.
     * @param folderDocumentControlQuerySearchItemsByRule A callback listener.
     */
    public void querySearchValuesByRule(final String ruleCode, final String searchDocumentPropertyCode, final ArrayList<XlDocumentPropertyValue> searchDocumentPropertyValues, final FolderDocumentControlQuerySearchValuesByRule folderDocumentControlQuerySearchItemsByRule){
        AsyncTask<Void, Void, Bundle> asyncTask = new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... voids) {
                Bundle bundle = new Bundle();
                try {
                    // Create request and reply
                    FolderDocumentObjectControl_QuerySearchValuesByRuleRequest request = new FolderDocumentObjectControl_QuerySearchValuesByRuleRequest(_mapLibraryService.getConnection());
                    FolderDocumentObjectControl_QuerySearchValuesByRuleReply reply;

                    request.setApplicationCode(_mapLibraryService.getApplicationCode());
                    request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        request.setOrganisationCode(_organisationCode);
                    }

                    request.setRuleCode(ruleCode);

                    // Append document property code when specified
                    if (!XlString.isNullOrEmpty(searchDocumentPropertyCode)) {
                        request.setDocumentPropertyCode(searchDocumentPropertyCode);
                    }

                    // Append filter property values
                    if (searchDocumentPropertyValues != null) {
                        for (XlDocumentPropertyValue xlDocumentPropertyValue : searchDocumentPropertyValues) {

                            // Entries with an empty code or an empty value are left out rather
                            // than sent blank.
                            if (XlString.isNullOrEmpty(xlDocumentPropertyValue.getDocumentPropertyCode()) || XlString.isNullOrEmpty(xlDocumentPropertyValue.getDocumentPropertyValue())) {
                                continue;
                            }

                            // Limit the property value to 254 characters
                            String propertyValue = xlDocumentPropertyValue.getDocumentPropertyValue();
                            // Values are cut to 254 UTF-16 characters, so a 300-character value
                            // sends only its first 254.
                            if (propertyValue.length() > 254) {
                                propertyValue = propertyValue.substring(0, 254);
                            }

                            FolderDocumentObjectControl_QuerySearchValuesByRuleRequest.Property property = request.new Property();
                            property.setPropertyCode(xlDocumentPropertyValue.getDocumentPropertyCode());
                            property.setPropertyValue(propertyValue);
                            request.getProperties().add(property);
                        }
                    }

                    // Send request and receive reply
                    reply = request.send();

                    // Read obtained data
                    ArrayList<XlSearchValue> searchValues = new ArrayList<>();
                    for (FolderDocumentObjectControl_QuerySearchValuesByRuleReply.SearchValue searchValue : reply.getSearchValues()) {
                        // getSearchValue() is unboxed through longValue(), so a null search value
                        // throws.
                        XlSearchValue xlSearchValue = new XlSearchValue(searchValue.getSearchValue().longValue());
                        searchValues.add(xlSearchValue);
                    }

                    // Send data to bundle
                    bundle.putSerializable("SearchValues", searchValues);
                } catch (XlException xlException) {
                    xlException.printStackTrace();
                    bundle.putSerializable("XlException", xlException);
                }

                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                // On failure the listener gets an empty list together with the exception.
                ArrayList<XlSearchValue> searchValues = new ArrayList<>();
                if (bundle.containsKey("SearchValues")) {
                    searchValues = (ArrayList<XlSearchValue>) bundle.getSerializable("SearchValues");
                }
                XlException xlException = null;
                if (bundle.containsKey("XlException")) {
                    xlException = (XlException) bundle.getSerializable("XlException");
                }

                // Trigger listener
                if (folderDocumentControlQuerySearchItemsByRule != null) {
                    folderDocumentControlQuerySearchItemsByRule.onSearchValuesByRuleQueried(searchValues, xlException);
                }
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Obtains all search item id's and names for the specified rule which match the search text.
     *
     * @param ruleCode The code of the rule, which needs to be triggered.
     * @param itemSearchText The search text for the search item names.
     * @param folderDocumentControlQuerySearchItemsByRule A callback listener.
     */
    public void querySearchItemsByRule(final String ruleCode, final String itemSearchText, final FolderDocumentControlQuerySearchItemsByRule folderDocumentControlQuerySearchItemsByRule){
        // A null filter map sends no Property entries.
        querySearchItemsByRule(ruleCode, itemSearchText, null, folderDocumentControlQuerySearchItemsByRule);
    }

    /**
     * Obtains all search item id's and names for the specified rule which match the search text.
     *
     * @param ruleCode The code of the rule, which needs to be triggered.
     * @param itemSearchText The search text for the search item names.
     * @param filterDocumentPropertyValues This list of document property values can be used for additional filter criteria.
     * @param folderDocumentControlQuerySearchItemsByRule A callback listener.
     */
    public void querySearchItemsByRule(final String ruleCode, final String itemSearchText, final HashMap<String, String> filterDocumentPropertyValues, final FolderDocumentControlQuerySearchItemsByRule folderDocumentControlQuerySearchItemsByRule){
        // The result is a LinkedHashMap, so items reach the listener in the order the server
        // returned them.
        AsyncTask<Void, Void, LinkedHashMap<String, String>> asyncTask = new AsyncTask<Void, Void, LinkedHashMap<String, String>>() {
            @Override
            protected LinkedHashMap<String, String> doInBackground(Void... voids) {

                LinkedHashMap<String, String> searchValues = new LinkedHashMap<>();
                try {

                    // Create request and reply
                    FolderDocumentObjectControl_QuerySearchItemsByRuleRequest request = new FolderDocumentObjectControl_QuerySearchItemsByRuleRequest(_mapLibraryService.getConnection());
                    FolderDocumentObjectControl_QuerySearchItemsByRuleReply reply;

                    // Add default data
                    request.setApplicationCode(_mapLibraryService.getApplicationCode());
                    request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        request.setOrganisationCode(_organisationCode);
                    }

                    // Append rule data
                    request.setRuleCode(ruleCode);
                    // The search text is set as given, even when null or empty.
                    request.setItemSearchText(itemSearchText);

                    // Append filter property values
                    if (filterDocumentPropertyValues != null) {
                        // The filter map is a HashMap, so the order of Property entries on the
                        // request is not fixed.
                        for (String getDocumentPropertyCode : filterDocumentPropertyValues.keySet()) {

                            String getDocumentPropertyValue = filterDocumentPropertyValues.get(getDocumentPropertyCode);

                            // Entries with an empty code or value are skipped, and values are cut
                            // to 254 characters as in querySearchValuesByRule.
                            if (XlString.isNullOrEmpty(getDocumentPropertyCode) || XlString.isNullOrEmpty(getDocumentPropertyValue)) {
                                continue;
                            }

                            // Limit the property value to 254 characters
                            String propertyValue = getDocumentPropertyValue;
                            if (propertyValue.length() > 254) {
                                propertyValue = propertyValue.substring(0, 254);
                            }

                            FolderDocumentObjectControl_QuerySearchItemsByRuleRequest.Property reqProperty = request.new Property();
                            reqProperty.setPropertyCode(getDocumentPropertyCode);
                            reqProperty.setPropertyValue(propertyValue);
                            request.getProperties().add(reqProperty);
                        }
                    }

                    // Send request and get reply
                    reply = request.send();

                    for (FolderDocumentObjectControl_QuerySearchItemsByRuleReply.SearchItem getSearchItem : reply.getSearchItems()){
                        // A repeated item id keeps its first position and the last name seen.
                        searchValues.put(getSearchItem.getSearchItemId(), getSearchItem.getSearchItemName());
                    }

                } catch (XlException ex) {
                    // On failure the listener receives the empty map and no exception, the same as
                    // a search with no results.
                    ex.printStackTrace();
                }
                return searchValues;
            }

            @Override
            protected void onPostExecute(LinkedHashMap<String, String> searchValuesByRule) {
                super.onPostExecute(searchValuesByRule);

                // Trigger listener
                if (folderDocumentControlQuerySearchItemsByRule != null){
                    folderDocumentControlQuerySearchItemsByRule.onSearchItemsByRuleQueried(searchValuesByRule);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Obtains a list of search items or words which can be used in subsequent calls to querySearchItemsByRule.
     *
     * @param itemSearchText The search text which needs to be used to find all words.
     * @param ruleCode The code of the rule for which the search items should be found.
     * @param folderDocumentControlQuerySearchWordsByRule A callback listener.
     */
    public void querySearchWordsByRule(final String itemSearchText, final String ruleCode, final FolderDocumentControlQuerySearchWordsByRule folderDocumentControlQuerySearchWordsByRule){
        // The search text comes before the rule code here, the reverse of querySearchItemsByRule.
        AsyncTask<Void, Void, ArrayList<String>> asyncTask = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... voids) {

                ArrayList<String> searchWords = new ArrayList<>();

                try {

                    // Create request and reply
                    FolderDocumentObjectControl_QuerySearchWordsByRuleRequest request = new FolderDocumentObjectControl_QuerySearchWordsByRuleRequest(_mapLibraryService.getConnection());
                    FolderDocumentObjectControl_QuerySearchWordsByRuleReply reply;

                    // Add default data
                    request.setApplicationCode(_mapLibraryService.getApplicationCode());
                    request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        request.setOrganisationCode(_organisationCode);
                    }

                    // Append rule data
                    request.setRuleCode(ruleCode);
                    request.setItemSearchText(itemSearchText);

                    // Send request and get reply
                    reply = request.send();

                    // Generate words
                    for (FolderDocumentObjectControl_QuerySearchWordsByRuleReply.ItemSearchWord itemSearchWord : reply.getItemSearchWords()){
                        searchWords.add(itemSearchWord.getItemSearchWord());
                    }
                } catch (XlException ex) {
                    ex.printStackTrace();
                    // Null marks failure, while a successful search with no words gives an empty
                    // list.
                    return null;
                }
                return searchWords;
            }

            @Override
            protected void onPostExecute(ArrayList<String> searchValuesByRule) {
                super.onPostExecute(searchValuesByRule);

                // Trigger listener
                if (folderDocumentControlQuerySearchWordsByRule != null){
                    folderDocumentControlQuerySearchWordsByRule.onSearchWordsByRuleQueried(searchValuesByRule);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     *  Obtains the search item name and corresponding id for the specified rule and search item id.
     *
     * @param itemSearchText The search item id which needs to be read.
     * @param ruleCode The code of the rule for which the search names should be returned.
     * @param folderDocumentControlReadSearchItemListener A callback listener.
     */
    public void readSearchItemsByRule(final String itemSearchText, final String ruleCode, final FolderDocumentControlReadSearchItemListener folderDocumentControlReadSearchItemListener){

        // Cannot search without a rule or values
        if (XlString.isNullOrEmpty(itemSearchText) || XlString.isNullOrEmpty(ruleCode)) {
            // Without text or rule the listener is called at once on the calling thread. It gets
            // the input echoed back and an empty name.
            if (folderDocumentControlReadSearchItemListener != null) {
                folderDocumentControlReadSearchItemListener.onSearchItemRead(itemSearchText, "");
            }
            return;
        }

        // Start async search
        AsyncTask<Void, Void, HashMap<String, String>> asyncTask = new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... voids) {

                try {

                    // Create the request
                    FolderDocumentObjectControl_ReadSearchItemByRuleRequest request = new FolderDocumentObjectControl_ReadSearchItemByRuleRequest(_mapLibraryService.getConnection());
                    FolderDocumentObjectControl_ReadSearchItemByRuleReply reply;

                    // Add default data
                    request.setApplicationCode(_mapLibraryService.getApplicationCode());
                    request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        request.setOrganisationCode(_organisationCode);
                    }

                    // Append rule data
                    request.setRuleCode(ruleCode);
                    request.setSearchItemId(itemSearchText);

                    // Send request and receive reply
                    reply = request.send();

                    // Add data
                    HashMap<String, String> searchValueById = new HashMap<>();
                    // The map holds exactly one entry, so onPostExecute can take index 0 of the
                    // keys and of the values as one pair.
                    searchValueById.put(reply.getSearchItem().getSearchItemId(), reply.getSearchItem().getSearchItemName());

                    // Return information
                    return searchValueById;
                } catch (XlException xlException) {
                    xlException.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(HashMap<String, String> searchValueById) {
                super.onPostExecute(searchValueById);

                // Trigger listener if present
                if (folderDocumentControlReadSearchItemListener != null && searchValueById != null){
                    folderDocumentControlReadSearchItemListener.onSearchItemRead(searchValueById.keySet().toArray(new String[searchValueById.size()])[0], searchValueById.values().toArray(new String[searchValueById.size()])[0]);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Retrieves a list of document property values from the AMS server.
     * 
     * @param ruleCode The rule to Refresh
     * @param folderDocumentId The folder document ID of the Refresh
     * @param refreshDocumentPropertyValues The document property values to send to the server for refresh
     * @param folderDocumentControlRefreshByRuleListener The callback listener
     */
    public void refreshByRule(final String ruleCode, final String folderDocumentId, final ArrayList<XlDocumentPropertyValue> refreshDocumentPropertyValues, final FolderDocumentControlRefreshByRuleListener folderDocumentControlRefreshByRuleListener){
        
        AsyncTask<Void, Void, Bundle> asyncTaskRefresh = new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... voids) {
                Bundle bundle = new Bundle();
                try {
                    
                    // Create request
                    FolderDocumentObjectControl_RefreshRequest refreshRequest = new FolderDocumentObjectControl_RefreshRequest(_mapLibraryService.getConnection());

                    refreshRequest.setApplicationCode(_mapLibraryService.getApplicationCode());
                    refreshRequest.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        refreshRequest.setOrganisationCode(_organisationCode);
                    }

                    // Append rule and folder document data
                    refreshRequest.setRuleCode(ruleCode);
                    refreshRequest.setFolderDocumentId(folderDocumentId);

                    // Only top-level values are sent; nested values are not copied, unlike set and
                    // create. A null or empty value leaves the request value unset.
                    if (refreshDocumentPropertyValues != null) {

                        // Loop through all document values
                        for (XlDocumentPropertyValue xlDocumentPropertyValue : refreshDocumentPropertyValues) {
                            FolderDocumentObjectControl_RefreshRequest.DocumentPropertyValue refreshDocumentPropertyValue = refreshRequest.new DocumentPropertyValue();
                            refreshDocumentPropertyValue.setDocumentPropertyCode(xlDocumentPropertyValue.getDocumentPropertyCode());
                            if (!XlString.isNullOrEmpty(xlDocumentPropertyValue.getDocumentPropertyValue())) {
                                refreshDocumentPropertyValue.setDocumentPropertyValue(xlDocumentPropertyValue.getDocumentPropertyValue());
                            }
                            refreshRequest.getDocumentPropertyValues().add(refreshDocumentPropertyValue);
                        }
                    }

                    // Send request and receive reply
                    FolderDocumentObjectControl_RefreshReply refreshReply = refreshRequest.send();
                    ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues = new ArrayList<>();
                    for (FolderDocumentObjectControl_RefreshReply.DocumentPropertyValue documentPropertyValue : refreshReply.getDocumentPropertyValues()) {
                        // Nested reply values are converted at every depth, with null values
                        // becoming "".
                        XlDocumentPropertyValue xlDocumentPropertyValue = new XlDocumentPropertyValue(documentPropertyValue.getDocumentPropertyCode(), documentPropertyValue.isNullDocumentPropertyValue() ? "" : documentPropertyValue.getDocumentPropertyValue(), convertDocumentPropertyValues(documentPropertyValue.getDocumentPropertyValues()));
                        xlDocumentPropertyValues.add(xlDocumentPropertyValue);
                    }

                    bundle.putSerializable("DocumentPropertyValues", xlDocumentPropertyValues);
                } catch (XlException xlException) {
                    xlException.printStackTrace();
                    bundle.putSerializable("XlException", xlException);
                }

                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                if (folderDocumentControlRefreshByRuleListener != null){
                    // On failure the listener gets an empty list and the exception.
                    ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues = new ArrayList<>();
                    if (bundle.containsKey("DocumentPropertyValues")){
                        xlDocumentPropertyValues = (ArrayList<XlDocumentPropertyValue>) bundle.getSerializable("DocumentPropertyValues");
                    }
                    XlException xlException = null;
                    if (bundle.containsKey("XlException")){
                        xlException = (XlException) bundle.getSerializable("XlException");
                    }

                    // Trigger listener
                    folderDocumentControlRefreshByRuleListener.onRefreshByRule(xlDocumentPropertyValues, xlException);
                }
            }
        };

        asyncTaskRefresh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Obtains information of a folder document object.
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param folderDocumentControlListenerGetInfo A callback listener.
     */
    public void getFolderDocumentObjectInfo(String folderDocumentObjectId, final FolderDocumentControlListenerGetInfo folderDocumentControlListenerGetInfo){

        // Get data first from cache when available
        FolderDocumentObjectInfo folderDocumentObjectInfo = null;
        final String filename = FILENAME_GETINFO + folderDocumentObjectId;
        if (XlHelper.fileExist(filename, _context)) {
            try {
                folderDocumentObjectInfo = (FolderDocumentObjectInfo) XlHelper.readFromFile(filename, _context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Check to see if we are online
        if (!XlHelper.isOnline(_context)){
            if (folderDocumentControlListenerGetInfo != null){
                folderDocumentControlListenerGetInfo.onDocumentObjectInfoObtained(folderDocumentObjectInfo);
            }
            return;
        }

        // Online, the cached info is never returned. A failed request gives the listener null even
        // when a cached copy exists.
        final String finalFilename = filename;
        AsyncTask<Void, Void, FolderDocumentObjectInfo> asyncTask = new AsyncTask<Void, Void, FolderDocumentObjectInfo>() {
            @Override
            protected FolderDocumentObjectInfo doInBackground(Void... voids) {
                try {

                    // Create request and reply
                    FolderDocumentObjectControl_GetInfoRequest request = new FolderDocumentObjectControl_GetInfoRequest(_mapLibraryService.getConnection());
                    FolderDocumentObjectControl_GetInfoReply reply;

                    // Add default data
                    request.setApplicationCode(_mapLibraryService.getApplicationCode());
                    request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        request.setOrganisationCode(_organisationCode);
                    }

                    // Append folder document object code
                    request.setFolderDocumentObjectId(folderDocumentObjectId);

                    // Send request and get reply
                    reply = request.send();

                    // A missing version number becomes -1.
                    FolderDocumentObjectInfo folderDocumentObjectInfo = new FolderDocumentObjectInfo(reply.isNullDocumentVersionNumber() ? -1 : reply.getDocumentVersionNumber(), reply.isNullFolderDocumentObjectVersionNumber() ? -1 : reply.getFolderDocumentObjectVersionNumber(), reply.getFolderId());

                    // Write to cache
                    XlHelper.writeToFile(finalFilename, folderDocumentObjectInfo, _context);

                    // Return information
                    return folderDocumentObjectInfo;
                } catch (XlException ex) {
                    ex.printStackTrace();
                    // Null tells the listener the info could not be fetched.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(FolderDocumentObjectInfo folderDocumentObjectInfo) {
                super.onPostExecute(folderDocumentObjectInfo);

                // Trigger listener if present
                if (folderDocumentControlListenerGetInfo != null){
                    folderDocumentControlListenerGetInfo.onDocumentObjectInfoObtained(folderDocumentObjectInfo);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Create a new document object based on a specific folder document using the given document property values.
     *
     * @param folderDocumentId The unique identifier of an existing folder document which needs to be used as data source.
     * @param folderId The unique identifier of a folder when a new document should be added.
     * @param documentVersionNumber The document version number when an existing document is available which will be used as reference for the set.
     * @param documentObjectValues A collection of document property values, which needs to be changed.
     * @param folderDocumentControlCreateListener A callback listener.
     */
    public void createDocumentObject(String folderDocumentId, String folderId, Long documentVersionNumber, ArrayList<XlDocumentPropertyValue> documentObjectValues, FolderDocumentControlCreateListener folderDocumentControlCreateListener){
        // Passes a null rule code, so no rule is put on the request.
        createDocumentObject(folderDocumentId, folderId, documentVersionNumber, null, documentObjectValues, folderDocumentControlCreateListener);
    }

    /**
     * Create a new document object based on a specific folder document using the given document property values.
     *
     * @param folderDocumentId The unique identifier of an existing folder document which needs to be used as data source.
     * @param folderId The unique identifier of a folder when a new document should be added.
     * @param documentVersionNumber The document version number when an existing document is available which will be used as reference for the set.
     * @param ruleCode The code of the rule, which needs to be triggered.
     * @param documentObjectValues A collection of document property values, which needs to be changed.
     * @param folderDocumentControlCreateListener A callback listener.
     */
    public void createDocumentObject(String folderDocumentId, String folderId, Long documentVersionNumber, String ruleCode,  ArrayList<XlDocumentPropertyValue> documentObjectValues, FolderDocumentControlCreateListener folderDocumentControlCreateListener){
        // Location 0, 0 here, which the full overload does not put on the request.
        createDocumentObject(folderDocumentId, folderId, documentVersionNumber, ruleCode, documentObjectValues, 0, 0, folderDocumentControlCreateListener);
    }

    /**
     * Create a new document object based on a specific folder document using the given document property values.
     *
     * @param folderDocumentId The unique identifier of an existing folder document which needs to be used as data source.
     * @param folderId The unique identifier of a folder when a new document should be added.
     * @param documentVersionNumber The document version number when an existing document is available which will be used as reference for the set.
     * @param ruleCode The code of the rule, which needs to be triggered.
     * @param documentObjectValues A collection of document property values, which needs to be changed.
     * @param locationLatitude If latitude information can be supplied, it will be stored as well.
     * @param locationLongitude If longitude information can be supplied, it will be stored as well.
     * @param folderDocumentControlCreateListener A callback listener.
     */
    public void createDocumentObject(final String folderDocumentId, final String folderId, final Long documentVersionNumber, final String ruleCode,  final ArrayList<XlDocumentPropertyValue> documentObjectValues, final double locationLatitude, final double locationLongitude, final FolderDocumentControlCreateListener folderDocumentControlCreateListener){

        // Create document object on a background-thread
        AsyncTask<Void, Void, Bundle> asyncTask = new AsyncTask<Void, Void, Bundle>() {

            @Override
            protected Bundle doInBackground(Void... voids) {

                Bundle bundle = new Bundle();

                try {
                    // Create request
                    FolderDocumentObjectControl_CreateRequest request = new FolderDocumentObjectControl_CreateRequest(_mapLibraryService.getConnection());

                    // Add default data
                    request.setApplicationCode(_mapLibraryService.getApplicationCode());
                    request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        request.setOrganisationCode(_organisationCode);
                    }

                    // Append optional data
                    if (!folderId.isEmpty()) {
                        request.setFolderId(folderId);
                    }
                    // A null or negative version number is left off, while 0 is sent.
                    if (documentVersionNumber != null && documentVersionNumber >= 0) {
                        request.setDocumentVersionNumber(documentVersionNumber);
                    }
                    // Only null suppresses the rule; an empty string is still sent.
                    if (ruleCode != null) {
                        request.setRuleCode(ruleCode);
                    }

                    // Set folder document id
                    request.setFolderDocumentId(folderDocumentId);

                    // Add latitude and longitude when present
                    if(locationLatitude != 0) {
                        request.setLocationLatitude(locationLatitude);
                    }
                    if(locationLongitude != 0) {
                        request.setLocationLongitude(locationLongitude);
                    }

                    if (documentObjectValues != null) {

                        // Loop through all values and set
                        for (XlDocumentPropertyValue xlDocumentPropertyValue : documentObjectValues) {
                            FolderDocumentObjectControl_CreateRequest.DocumentPropertyValue documentPropertyValue = request.new DocumentPropertyValue();
                            documentPropertyValue.setDocumentPropertyCode(xlDocumentPropertyValue.getDocumentPropertyCode());
                            if (!XlString.isNullOrEmpty(xlDocumentPropertyValue.getDocumentPropertyValue())) {
                                documentPropertyValue.setDocumentPropertyValue(xlDocumentPropertyValue.getDocumentPropertyValue());
                            }
                            if (xlDocumentPropertyValue.getDocumentPropertyValues() != null && xlDocumentPropertyValue.getDocumentPropertyValues().size() > 0) {
                                for (XlDocumentPropertyValue subProp : xlDocumentPropertyValue.getDocumentPropertyValues()) {
                                    FolderDocumentObjectControl_CreateRequest.DocumentPropertyValue subPropertyValue = request.new DocumentPropertyValue();
                                    subPropertyValue.setDocumentPropertyCode(subProp.getDocumentPropertyCode());
                                    if (!XlString.isNullOrEmpty(subProp.getDocumentPropertyValue())) {
                                        subPropertyValue.setDocumentPropertyValue(subProp.getDocumentPropertyValue());
                                    }
                                    if (subProp.getDocumentPropertyValues() != null && subProp.getDocumentPropertyValues().size() > 0) {
                                        for (XlDocumentPropertyValue subSubProp : subProp.getDocumentPropertyValues()) {
                                            FolderDocumentObjectControl_CreateRequest.DocumentPropertyValue subSubPropertyValue = request.new DocumentPropertyValue();
                                            subSubPropertyValue.setDocumentPropertyCode(subSubProp.getDocumentPropertyCode());
                                            if (!XlString.isNullOrEmpty(subSubProp.getDocumentPropertyValue())) {
                                                subSubPropertyValue.setDocumentPropertyValue(subSubProp.getDocumentPropertyValue());
                                            }
                                            subPropertyValue.getDocumentPropertyValues().add(subSubPropertyValue);
                                        }
                                    }
                                    documentPropertyValue.getDocumentPropertyValues().add(subPropertyValue);
                                }
                            }
                            request.getDocumentPropertyValues().add(documentPropertyValue);
                        }
                    }

                    // Send request, get reply and send data to bundle
                    bundle.putString("FolderDocumentObjectId", request.send().getFolderDocumentObjectId());

                } catch (XlException ex) {
                    ex.printStackTrace();
                    bundle.putSerializable("XlException", ex);
                }

                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                // On failure the listener gets an empty id together with the exception.
                String folderDocumentObjectId = bundle.containsKey("FolderDocumentObjectId") ? bundle.getString("FolderDocumentObjectId") : "";
                XlException xlException = bundle.containsKey("XlException") ? (XlException)bundle.getSerializable("XlException") : null;

                // Trigger listener
                if (folderDocumentControlCreateListener != null){
                    folderDocumentControlCreateListener.onDocumentObjectCreated(folderDocumentObjectId, xlException);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes an existing document object using the given document object id.
     *
     * @param folderDocumentObjectId The unique identifier of an existing folder document object.
     * @param folderDocumentControlDeleteListener A callback listener.
     */
    public void deleteDocumentObject(final String folderDocumentObjectId, final FolderDocumentControlDeleteListener folderDocumentControlDeleteListener){

        AsyncTask<Void, Void, XlException> asyncTask = new AsyncTask<Void, Void, XlException>() {
            @Override
            protected XlException doInBackground(Void... voids) {
                try {
                    // Create request
                    FolderDocumentObjectControl_DeleteRequest request = new FolderDocumentObjectControl_DeleteRequest(_mapLibraryService.getConnection());

                    // Add default data
                    request.setApplicationCode(_mapLibraryService.getApplicationCode());
                    request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        request.setOrganisationCode(_organisationCode);
                    }

                    // Set folder document object id
                    request.setFolderDocumentObjectId(folderDocumentObjectId);

                    // Send delete-request
                    request.send();

                } catch (XlException ex) {
                    ex.printStackTrace();
                    return ex;
                }
                // Null means the delete succeeded; the listener receives the exception otherwise.
                return null;
            }

            @Override
            protected void onPostExecute(XlException xlException) {
                super.onPostExecute(xlException);

                // Trigger listener
                if (folderDocumentControlDeleteListener != null){
                    folderDocumentControlDeleteListener.onDocumentObjectDeleted(xlException);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Gets a listing of document property values for all property definitions including its parents having input mode as UserInput or when default is used.
     *
     * @param folderDocumentControlListenerGetUserPropertySheet A callback listener.
     */
    public void getUserPropertySheet(final FolderDocumentControlListenerGetUserPropertySheet folderDocumentControlListenerGetUserPropertySheet){

        // Get data
        AsyncTask<Void, Void, Bundle> asyncTask = new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... voids) {

                Bundle bundle = new Bundle();

                try {
                    // Create request and reply
                    FolderDocumentObjectControl_GetUserPropertySheetRequest request = new FolderDocumentObjectControl_GetUserPropertySheetRequest(_mapLibraryService.getConnection());
                    FolderDocumentObjectControl_GetUserPropertySheetReply reply;

                    // Add default data
                    request.setApplicationCode(_mapLibraryService.getApplicationCode());
                    request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        request.setOrganisationCode(_organisationCode);
                    }

                    // Send request and get reply
                    reply = request.send();

                    // Generate result
                    ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues = new ArrayList<>();
                    for (FolderDocumentObjectControl_GetUserPropertySheetReply.DocumentPropertyValue getUserPropertySheetDocumentPropertyValue : reply.getDocumentPropertyValues()){
                        XlDocumentPropertyValue xlDocumentPropertyValue = new XlDocumentPropertyValue(getUserPropertySheetDocumentPropertyValue.getDocumentPropertyCode(), getUserPropertySheetDocumentPropertyValue.isNullDocumentPropertyValue() ? "" : getUserPropertySheetDocumentPropertyValue.getDocumentPropertyValue(), convertGetUserPropertySheetDocumentPropertyValues(getUserPropertySheetDocumentPropertyValue.getDocumentPropertyValues()));
                        xlDocumentPropertyValues.add(xlDocumentPropertyValue);
                    }
                    // A missing object id becomes "" and a missing version number 0.
                    String folderDocumentObjectId = reply.isNullFolderDocumentObjectId() ? "" : reply.getFolderDocumentObjectId();
                    long folderDocumentObjectVersionNumber = reply.isNullFolderDocumentObjectVersionNumber() ? 0 : reply.getFolderDocumentObjectVersionNumber();

                    // Send data to bundle
                    bundle.putSerializable("DocumentPropertyValues", xlDocumentPropertyValues);
                    bundle.putString("FolderDocumentObjectId", folderDocumentObjectId);
                    bundle.putLong("FolderDocumentObjectVersionNumber", folderDocumentObjectVersionNumber);
                } catch (XlException ex) {
                    ex.printStackTrace();
                    bundle.putSerializable("XlException", ex);
                }
                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                // Get data
                if (folderDocumentControlListenerGetUserPropertySheet != null){
                    // On failure the listener gets an empty list, an empty id, version 0 and the
                    // exception.
                    ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues = new ArrayList<>();
                    if (bundle.containsKey("DocumentPropertyValues")){
                        xlDocumentPropertyValues = (ArrayList<XlDocumentPropertyValue>) bundle.getSerializable("DocumentPropertyValues");
                    }

                    String folderDocumentObjectId = "";
                    if (bundle.containsKey("FolderDocumentObjectId")){
                        folderDocumentObjectId = bundle.getString("FolderDocumentObjectId");
                    }

                    long folderDocumentObjectVersionNumber = 0;
                    if (bundle.containsKey("FolderDocumentObjectVersionNumber")){
                        folderDocumentObjectVersionNumber = bundle.getLong("FolderDocumentObjectVersionNumber");
                    }

                    XlException xlException = null;
                    if (bundle.containsKey("XlException")){
                        xlException = (XlException) bundle.getSerializable("XlException");
                    }

                    // Trigger listener
                    folderDocumentControlListenerGetUserPropertySheet.onGetUserPropertySheet(folderDocumentObjectId, folderDocumentObjectVersionNumber, xlDocumentPropertyValues, xlException);
                }
            }
        };

        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Iterates recursively through the property values of the user property sheet
     *
     * @param getUserPropertySheetDocumentPropertyValues The reference to a FolderDocumentObjectControl_GetUserPropertySheetReply.DocumentPropertyValue list
     * @return The converted list of XlDocumentPropertyValue items
     */
    private ArrayList<XlDocumentPropertyValue> convertGetUserPropertySheetDocumentPropertyValues(ArrayList<FolderDocumentObjectControl_GetUserPropertySheetReply.DocumentPropertyValue> getUserPropertySheetDocumentPropertyValues){
        ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues = new ArrayList<>();
        if (getUserPropertySheetDocumentPropertyValues == null) {
            return xlDocumentPropertyValues;
        }
        for (FolderDocumentObjectControl_GetUserPropertySheetReply.DocumentPropertyValue getUserPropertySheetDocumentPropertyValue : getUserPropertySheetDocumentPropertyValues){

            ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValuesSub = new ArrayList<>();
            // Unlike the Get and QueryByRule converters, a null sub-list is accepted here. The
            // empty result list is always passed to the constructor.
            if (getUserPropertySheetDocumentPropertyValue.getDocumentPropertyValues() != null && getUserPropertySheetDocumentPropertyValue.getDocumentPropertyValues().size() > 0){
                xlDocumentPropertyValuesSub = convertGetUserPropertySheetDocumentPropertyValues(getUserPropertySheetDocumentPropertyValue.getDocumentPropertyValues());
            }

            try {
                xlDocumentPropertyValues.add(new XlDocumentPropertyValue(getUserPropertySheetDocumentPropertyValue.getDocumentPropertyCode(), getUserPropertySheetDocumentPropertyValue.isNullDocumentPropertyValue() ? "" : getUserPropertySheetDocumentPropertyValue.getDocumentPropertyValue(), xlDocumentPropertyValuesSub));
            } catch (XlException ex) {
                ex.printStackTrace();
            }
        }
        return xlDocumentPropertyValues;
    }

    /**
     * Sets the property values in the user property sheet. The user property sheet will be used for inserting data.
     *
     * @param xlDocumentPropertyValues A collection of document property values, which needs to be changed in the property sheet.
     * @param folderDocumentControlListenerSetUserPropertySheet A callback listener.
     */
    public void setUserPropertySheet(final ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues, final FolderDocumentControlListenerSetUserPropertySheet folderDocumentControlListenerSetUserPropertySheet){
        AsyncTask<Void, Void, Bundle> asyncTask = new AsyncTask<Void, Void, Bundle>(){
            @Override
            protected Bundle doInBackground(Void... voids) {
                Bundle bundle = new Bundle();
                try {

                    // Create request
                    FolderDocumentObjectControl_SetUserPropertySheetRequest request = new FolderDocumentObjectControl_SetUserPropertySheetRequest(_mapLibraryService.getConnection());

                    // Add default data
                    request.setApplicationCode(_mapLibraryService.getApplicationCode());
                    request.setDeviceCode(_mapLibraryService.getDeviceIdentifier());

                    // Append organisation code
                    if (!_organisationCode.isEmpty()) {
                        request.setOrganisationCode(_organisationCode);
                    }

                    // Set property values to request
                    if (xlDocumentPropertyValues != null) {

                        // Loop through all values and set
                        for (XlDocumentPropertyValue xlDocumentPropertyValue : xlDocumentPropertyValues) {
                            // Values are copied down to three levels. Deeper nesting is not sent,
                            // and null or empty values stay unset.
                            FolderDocumentObjectControl_SetUserPropertySheetRequest.DocumentPropertyValue documentPropertyValue = request.new DocumentPropertyValue();
                            documentPropertyValue.setDocumentPropertyCode(xlDocumentPropertyValue.getDocumentPropertyCode());
                            if (!XlString.isNullOrEmpty(xlDocumentPropertyValue.getDocumentPropertyValue())) {
                                documentPropertyValue.setDocumentPropertyValue(xlDocumentPropertyValue.getDocumentPropertyValue());
                            }
                            if (xlDocumentPropertyValue.getDocumentPropertyValues() != null && xlDocumentPropertyValue.getDocumentPropertyValues().size() > 0) {
                                for (XlDocumentPropertyValue subProp : xlDocumentPropertyValue.getDocumentPropertyValues()) {
                                    FolderDocumentObjectControl_SetUserPropertySheetRequest.DocumentPropertyValue subPropertyValue = request.new DocumentPropertyValue();
                                    subPropertyValue.setDocumentPropertyCode(subProp.getDocumentPropertyCode());
                                    if (!XlString.isNullOrEmpty(subProp.getDocumentPropertyValue())) {
                                        subPropertyValue.setDocumentPropertyValue(subProp.getDocumentPropertyValue());
                                    }
                                    if (subProp.getDocumentPropertyValues() != null && subProp.getDocumentPropertyValues().size() > 0) {
                                        for (XlDocumentPropertyValue subSubProp : subProp.getDocumentPropertyValues()) {
                                            FolderDocumentObjectControl_SetUserPropertySheetRequest.DocumentPropertyValue subSubPropertyValue = request.new DocumentPropertyValue();
                                            subSubPropertyValue.setDocumentPropertyCode(subSubProp.getDocumentPropertyCode());
                                            if (!XlString.isNullOrEmpty(subSubProp.getDocumentPropertyValue())) {
                                                subSubPropertyValue.setDocumentPropertyValue(subSubProp.getDocumentPropertyValue());
                                            }
                                            subPropertyValue.getDocumentPropertyValues().add(subSubPropertyValue);
                                        }
                                    }
                                    documentPropertyValue.getDocumentPropertyValues().add(subPropertyValue);
                                }
                            }
                            request.getDocumentPropertyValues().add(documentPropertyValue);
                        }
                    }

                    // Send request and receive reply
                    request.send();

                } catch (XlException ex) {
                    ex.printStackTrace();
                    bundle.putSerializable("XlException", ex);
                }

                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);

                if (folderDocumentControlListenerSetUserPropertySheet != null){
                    XlException xlException = null;
                    if (bundle.containsKey("XlException")){
                        xlException = (XlException) bundle.getSerializable("XlException");
                    }
                    folderDocumentControlListenerSetUserPropertySheet.onSetUserPropertySheet(xlException);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Obtains the XlDocumentPropertyValue based on the specific input view item.
     *
     * @param input The InputDocumentValue item which can hold Radiobuttons, Checkboxes, Edittext etc.
     * @return The XlDocumentPropertyValue item representing the available data.
     */
    public XlDocumentPropertyValue getValueFromInputDocumentItem(InputDocumentValue input) {
        // Any exception is swallowed and null returned, for example a view of the wrong type,
        // unparsable date text or a drawable that is not a bitmap. Null also comes back for types
        // without a case and for branches that find no matching view.
        XlDocumentPropertyValue propertyValue = null;
        ByteArrayOutputStream baos = null;
        try {
            switch (input.getDocumentProperty().getDocumentPropertyType()){
                case BOOL:
                    CheckBox checkBox = (CheckBox) input.getInputItem();
                    // Stored as "true" or "false", which Boolean.parseBoolean reads back when the
                    // value is set again.
                    String boolValue = String.valueOf(checkBox.isChecked());
                    propertyValue = new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), boolValue);
                    break;
                case IMAGE:
                    if (input.getInputItem() instanceof XlDrawingView) {
                        XlDrawingView drawingView = (XlDrawingView) input.getInputItem();
                        baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the drawing is kept exactly; the quality argument
                        // has no effect for this format.
                        drawingView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
                        baos.flush();
                        // Hex encoding doubles the size: 40,000 bytes of image become an
                        // 80,000-character value.
                        propertyValue = new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), XlConversion.byteArrayToHex(baos.toByteArray()));
                    } else if (input.getInputItem() instanceof ImageView) {
                        baos = new ByteArrayOutputStream();
                        ImageView imageView = (ImageView) input.getInputItem();
                        // The cast expects the view to show a BitmapDrawable. Any other drawable
                        // throws, and the method returns null.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                        Bitmap bitmap = bitmapDrawable.getBitmap();

                        // JPEG at quality 80 is lossy, so an image that is loaded and saved again
                        // is recompressed each time.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        propertyValue = new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), XlConversion.byteArrayToHex(baos.toByteArray()));
                    }
                    break;
                case DATE:
                case DATETIME:
                    EditText editText = (EditText) input.getInputItem();
                    DateFormat simpleInputFormat = null;
                    DateFormat simpleOutputFormat = null;
                    // Only DATE reads the text in the device's short date format. The other type
                    // sharing this branch expects "dd MMMM yyyy HH:mm". The outputs "yyyy/MM/dd"
                    // and "yyyy/MM/dd HH:mm" are the forms setValueInInputDocumentItem parses
                    // back.
                    if (input.getDocumentProperty().getDocumentPropertyType().equals(DocumentPropertyType.DATE)){
                        simpleInputFormat = android.text.format.DateFormat.getDateFormat(_context);
                        simpleOutputFormat = new SimpleDateFormat("yyyy/MM/dd");
                    }
                    else {
                        // Without an explicit locale, SimpleDateFormat uses the default one, so
                        // the MMMM month names must be in the device language.
                        simpleInputFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");
                        simpleOutputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    }
                    Date d = simpleInputFormat.parse(editText.getText().toString());
                    propertyValue = new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), simpleOutputFormat.format(d));
                    break;
               case TIME:
                    TextView textView = (TextView) input.getInputItem();
                    // Parsing and formatting with HH:mm normalises the text, so "9:05" becomes
                    // "09:05". Text that does not match throws, and the result is null.
                    DateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    DateFormat outputFormat = new SimpleDateFormat("HH:mm");
                    String selectedTime = textView.getText().toString();
                    Date dateTime = dateFormat.parse(selectedTime);
                    propertyValue = new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), outputFormat.format(dateTime));
                    break;
                case FLOAT:
                case INTEGER:
                case STRING:
                case TEXT:
                    if (input.getInputItem() instanceof EditText) {
                        editText = (EditText) input.getInputItem();
                        propertyValue = new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), editText.getText().toString());
                        // A tag on the edit text holds the selected item id. It is sent alongside
                        // as an additional value whose code is the property code plus ".id", e.g.
                        // "City.id".
                        if (editText.getTag() != null){
                            propertyValue.setAdditionalPropertyValues(new ArrayList<XlDocumentPropertyValue>());
                            propertyValue.getAdditionalPropertyValues().add(new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode() + ".id", editText.getTag().toString()));
                        }
                    }
                    break;
                case FILE:
                    // The value is the toString() of whatever object is stored as input item.
                    return new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), input.getInputItem().toString());
                case VIDEO:
                    return new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), input.getInputItem().toString());
                case MULTIPLESELECT:
                    if (input.getInputItem() instanceof TextView) {
                        TextView textViewLabel = (TextView) input.getInputItem();
                        // The tag is cast to String, so a tag of another type throws and null is
                        // returned. Without a tag, null is returned.
                        if (textViewLabel.getTag() != null) {
                            return new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), (String)textViewLabel.getTag());
                        }
                        return propertyValue;
                    } else {
                        ArrayList<CheckBox> checkBoxes = (ArrayList<CheckBox>) input.getInputItem();
                        String value = "";
                        for (CheckBox cb : checkBoxes) {
                            if (cb.isChecked()) {
                                // The ids of checked boxes are joined with commas: checked ids 3
                                // and 7 give "3,7", and none checked gives "".
                                value += cb.getId() + ",";
                            }
                        }
                        value = value.equals("") ? "" : value.substring(0, value.length() - 1);
                        return new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), value);
                    }
                case RANGE:
                    SeekBar seekBar = (SeekBar) input.getInputItem();
                    // Progress 0 is reported as "", so an untouched seek bar counts as empty for
                    // completion checks. Progress 5 gives "5".
                    String seekBarValue = seekBar.getProgress() > 0 ? String.valueOf(seekBar.getProgress()) : "";
                    return new XlDocumentPropertyValue(input.getDocumentProperty().getdocumentPropertyCode(), seekBarValue);
                default:
                    break;
            }
        }
        catch (Exception ex){
            // Do nothing
        }
        finally {
            // Closing a ByteArrayOutputStream has no effect, so failures here cannot lose data.
            if (baos != null){
                try {
                    baos.flush();
                    baos.close();
                }
                catch (Exception ex){
                    // Do nothing
                }
            }
        }
        return propertyValue;
    }

    /**
     * Fills the appropriate input view item with the specified property value.
     *
     * @param input The InputDocumentValue item which can hold Radiobuttons, Checkboxes, Edittext etc.
     * @param xlDocumentPropertyValue The value which is related to the specific document property.
     */
    public void setValueInInputDocumentItem(InputDocumentValue input, XlDocumentPropertyValue xlDocumentPropertyValue){
        // Every exception is logged and swallowed. The view keeps whatever was applied before the
        // failure.
        try{
            Bitmap originalBitmap = null;
            switch (input.getDocumentProperty().getDocumentPropertyType()){
                case BOOL:
                    CheckBox checkBox = (CheckBox) input.getInputItem();
                    // Only "true", in any case, checks the box. Null and every other value uncheck
                    // it.
                    checkBox.setChecked(Boolean.parseBoolean(xlDocumentPropertyValue.getDocumentPropertyValue()));
                    break;
                case IMAGE:

                    String value = xlDocumentPropertyValue.getDocumentPropertyValue();
                    // An empty value leaves the current image untouched.
                    if (XlString.isNullOrEmpty(value)){
                        return;
                    }

                    // When a binary identification is specified
                    if (value.contains("binaryid:")) {

                        String url = "";

                        // Default values of parameters
                        String binaryId = "";
                        String binaryVersion = "1";
                        boolean isUserPicture = false;

                        // Loop through all obtained value's to configure parameters
                        String[] splittedValues = value.split(",");
                        for (String singleValue : splittedValues) {
                            // Each pair must contain a colon, otherwise keyValue[1] throws and the
                            // outer catch ends the method with nothing shown. Text after a second
                            // colon in a pair is dropped, and unknown keys are ignored.
                            String[] keyValue = singleValue.split(":");
                            String key = keyValue[0];
                            String val = keyValue[1];
                            if (key.equals("binaryid")) {
                                binaryId = val;
                            }
                            if (key.equals("binaryversion")) {
                                binaryVersion = val;
                            }
                            if (key.equals("binarytype") && val.equals("userpicture")) {
                                isUserPicture = true;
                            }
                        }

                        // Define additional parameters for user picture
                        String userPictureParameters = "";
                        if (isUserPicture) {
                            // User pictures are requested at 750 by 750.
                            userPictureParameters = "&ImageWidth=750&ImageHeight=750";
                        }

                        // User pictures are addressed by picture id and version. Other binaries
                        // use the binary id as FolderDocumentObjectId and the property code as
                        // both DocumentPropertyCode and Name, without the version.
                        if (isUserPicture) {
                            url = String.format("http://%s/scripts/amwebconnector.dll/~services/Documents?UserPictureId=%s%s&v=%s", _mapLibraryService.getConnection().getHostAddress(), binaryId, userPictureParameters, binaryVersion);
                        } else {
                            url = String.format("http://%s/scripts/amwebconnector.dll/~services/Documents?FolderDocumentObjectId=%s&ApplicationCode=%s&DeviceCode=%s&DocumentPropertyCode=%s&Name=%s", _mapLibraryService.getConnection().getHostAddress(), binaryId, _mapLibraryService.getApplicationCode(), _mapLibraryService.getDeviceIdentifier(), xlDocumentPropertyValue.getDocumentPropertyCode(), xlDocumentPropertyValue.getDocumentPropertyCode());
                        }

                        // Download image
                        ImageView imageView = (ImageView) input.getInputItem();
                        XlImageDownloaderTask imageDownloaderTask = new XlImageDownloaderTask(imageView, url, input.isImageAsCircle(), _context);
                        // The download runs on its own task, and the method returns at once. The
                        // Square layout sizing below is never applied to downloaded images; only
                        // the circle flag is passed to the task.
                        imageDownloaderTask.execute(url);
                        return;
                    }

                    // A byte representation is available
                    byte[] docImage = null;
                    try{
                        // Any value without "binaryid:" is treated as hex-encoded image bytes.
                        docImage = XlConversion.hexToByteArray(xlDocumentPropertyValue.getDocumentPropertyValue());
                    }
                    catch (Exception exByteConversion){
                        exByteConversion.printStackTrace();
                        break;
                    }

                    // Create a bitmap object from the byte array
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 halves width and height, whatever the view size: 1000
                        // by 800 decodes to 500 by 400, a quarter of the pixels.
                        options.inSampleSize = 2;
                        // BitmapFactory returns null for bytes it cannot decode, so originalBitmap
                        // can be null below.
                        originalBitmap = BitmapFactory.decodeByteArray(docImage, 0, docImage.length, options);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (input.getInputItem() instanceof XlDrawingView) {
                        ((XlDrawingView) input.getInputItem()).setBitmap(originalBitmap);
                        break;
                    }

                    // Get image
                    ImageView imageView = (ImageView) input.getInputItem();
                    String shapeTag = "";
                    if (imageView.getTag() != null) {
                        // The tag must be a String, or this cast throws.
                        shapeTag = (String) imageView.getTag();
                    }
                    // Clears any previous image before the new bitmap is set.
                    imageView.setImageResource(0);

                    Bitmap bitmap = originalBitmap;

                    // A circle is drawn when either the view tag says "Circle" or the input asks
                    // for one.
                    if ((shapeTag.equals("Circle")) || input.isImageAsCircle()){
                        bitmap = XlHelper.getCircleBitmap(originalBitmap);
                        imageView.setImageBitmap(bitmap);
                    }
                    else if (shapeTag.equals("Square")){

                        imageView.setImageBitmap(bitmap);

                        // UNSPECIFIED measures the image's natural size, and the larger side is
                        // used for both. A 300 by 200 result gives a 300 by 300 view. These
                        // LinearLayout parameters expect the view's parent to be a LinearLayout.
                        imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int maxSize = imageView.getMeasuredHeight() > imageView.getMeasuredWidth() ? imageView.getMeasuredHeight() : imageView.getMeasuredWidth();

                        imageView.setLayoutParams(new LinearLayout.LayoutParams(maxSize, maxSize));

                    }
                    else {
                        imageView.setImageBitmap(bitmap);
                    }
                    break;
                case STRING:
                case TEXT:
                case FLOAT:
                case INTEGER:
                    EditText editText = (EditText) input.getInputItem();
                    editText.setText(xlDocumentPropertyValue.getDocumentPropertyValue());
                    break;
                case DATE:
                case DATETIME:
                case TIME:
                    try {
                        String docValue = xlDocumentPropertyValue.getDocumentPropertyValue();
                        DateFormat simpleInputFormat = null;
                        DateFormat simpleOutputFormat = null;
                        // This is the reverse of getValueFromInputDocumentItem. The stored value
                        // is parsed with the storage pattern and shown in the display format.
                        if (input.getDocumentProperty().getDocumentPropertyType().equals(DocumentPropertyType.DATE)) {
                            simpleInputFormat = android.text.format.DateFormat.getDateFormat(_context);
                            simpleOutputFormat = new SimpleDateFormat("yyyy/MM/dd");
                            if (docValue.length() > 10) {
                                // Only the first 10 characters are kept, so a stored "yyyy/MM/dd
                                // HH:mm" value is read as its "yyyy/MM/dd" part.
                                docValue = docValue.substring(0, 10);
                            }
                        } else if (input.getDocumentProperty().getDocumentPropertyType().equals(DocumentPropertyType.TIME)) {
                            simpleInputFormat = new SimpleDateFormat("HH:mm");
                            simpleOutputFormat = new SimpleDateFormat("HH:mm");
                            if (docValue.contains(" ")){
                                // The time is taken after the first space and then cut to five
                                // characters, so "yyyy/MM/dd HH:mm:ss" is read as "HH:mm".
                                docValue = docValue.split(" ")[1];
                            }
                            if (docValue.length() > 5) {
                                docValue = docValue.substring(0, 5);
                            }
                        } else {
                            simpleInputFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");
                            simpleOutputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                            if (docValue.length() > 16) {
                                // Cut to 16 characters, so trailing seconds in "yyyy/MM/dd
                                // HH:mm:ss" are ignored.
                                docValue = docValue.substring(0, 16);
                            }
                        }
                        Date d = simpleOutputFormat.parse(docValue);
                        TextView textView = (TextView) input.getInputItem();
                        textView.setText(simpleInputFormat.format(d));
                    } catch (ParseException e) {
                        // A value that does not parse leaves the displayed text unchanged.
                        e.printStackTrace();
                    }
                    break;
                case MULTIPLESELECT:
                    if (input.getInputItem() instanceof TextView) {
                        TextView textViewLabel = (TextView) input.getInputItem();
                        // The raw value goes into the plain tag, so getValueFromInputDocumentItem
                        // returns it unchanged whatever label is shown.
                        textViewLabel.setTag(xlDocumentPropertyValue.getDocumentPropertyValue());
                        if (XlString.isNullOrEmpty(xlDocumentPropertyValue.getDocumentPropertyValue())) {
                            textViewLabel.setText("");
                        } else {

                            // The rule code is kept under a keyed tag, which does not overwrite
                            // the plain tag holding the value.
                            String ruleCode = (String)textViewLabel.getTag(R.id.input_rulecode);

                            // Without a rule code the label keeps its current text. With one, the
                            // name is filled in later and only when it is not empty, so a failed
                            // lookup also leaves the text as it was.
                            if (!XlString.isNullOrEmpty(ruleCode)){
                                readSearchItemsByRule(xlDocumentPropertyValue.getDocumentPropertyValue(), ruleCode, new FolderDocumentControlReadSearchItemListener() {
                                    @Override
                                    public void onSearchItemRead(String searchValueById, String searchValueName) {
                                        if (!searchValueName.isEmpty()){
                                            textViewLabel.setText(searchValueName);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        ArrayList<CheckBox> checkBoxes = (ArrayList<CheckBox>) input.getInputItem();

                        String selectedValues = xlDocumentPropertyValue.getDocumentPropertyValue();

                        // An empty value splits into a single empty item.
                        String items[] = selectedValues.split(",");

                        for (CheckBox cb : checkBoxes) {

                            // A checkbox tagged "fake" receives the id or the list of selected items
                            if (cb.getTag() != null && cb.getTag().toString().equals("fake")){
                                cb.setChecked(!cb.isChecked());
                                if (items.length < 2){
                                    cb.setId(Integer.parseInt(items[0]));
                                }
                                else {
                                    cb.setTag(items);
                                }
                            }

                            // Boxes are only checked, never unchecked, so boxes checked earlier
                            // stay checked. With a single item, the fake box's id was just set to
                            // that item, so it ends up checked whatever the toggle did.
                            for (String item : items) {
                                if (item.equals(String.valueOf(cb.getId()))) {
                                    cb.setChecked(true);
                                }
                            }
                        }
                    }
                    break;
                case RANGE:
                    // An empty value leaves the seek bar unchanged. A non-numeric value throws and
                    // is swallowed by the outer catch.
                    if (!xlDocumentPropertyValue.getDocumentPropertyValue().isEmpty()){
                        SeekBar seekBar = (SeekBar) input.getInputItem();
                        seekBar.setProgress(Integer.parseInt(xlDocumentPropertyValue.getDocumentPropertyValue()));
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setGraphInInputDocumentItem(InputDocumentValue input, ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues, XlDocumentElementGraphConfig graphConfig) {
        // The element view must be a RelativeLayout with children tagged "GraphLoadingTextView"
        // and "GraphImageView". Otherwise the cast or the setText below throws.
        RelativeLayout parentLayout = (RelativeLayout) input.getElementView();

        final TextView graphLoadingTextView = (TextView) parentLayout.findViewWithTag("GraphLoadingTextView");
        final ImageView graphImageView = (ImageView) parentLayout.findViewWithTag("GraphImageView");
        graphLoadingTextView.setText(graphConfig.getGraphLoadingText());
        graphLoadingTextView.setVisibility(View.VISIBLE);
        // The loading text shows and the image stays hidden until the download finishes.
        graphImageView.setVisibility(View.GONE);

        // Configure image URL (an image will be obtained)
        String url = String.format("http://%s/scripts/amwebconnector.dll/~services/Documents?ApplicationCode=%s&DeviceCode=%s&DocumentElementGraphId=", _mapLibraryService.getConnection().getHostAddress(), _mapLibraryService.getApplicationCode(), _mapLibraryService.getDeviceIdentifier());
        // Braces are stripped from the graph id, so "{ABC}" is sent as "ABC".
        url += graphConfig.getGraphId().replace("{", "").replace("}", "");

        // Add all available property values as parameters for the graph (example: of the form name=value)
        if (xlDocumentPropertyValues != null){
            for (XlDocumentPropertyValue xlDocumentPropertyValue : xlDocumentPropertyValues){
                // Empty values are skipped. Codes are appended as they are; values have their
                // braces removed and are URL-encoded.
                if (!XlString.isNullOrEmpty(xlDocumentPropertyValue.getDocumentPropertyValue())){
                    url += "&" + xlDocumentPropertyValue.getDocumentPropertyCode() + "=" + Uri.encode(xlDocumentPropertyValue.getDocumentPropertyValue().replace("{", "").replace("}", ""));
                }
            }
        }

        // Add width parameter when applicable
        if (graphConfig.getGraphWidth() > 0){
            // Width and height are added only when positive.
            url += "&ImageWidth=" + graphConfig.getGraphWidth();
        }

        // Add height parameter when applicable
        if (graphConfig.getGraphHeight() > 0){
            url += "&ImageHeight=" + graphConfig.getGraphHeight();
        }

        // Download image
        ImageView imageView = (ImageView) input.getInputItem();
        XlImageDownloaderTask imageDownloaderTask = new XlImageDownloaderTask(imageView, url, false, _context, new XlImageDownloaderTask.XlImageDownloaderTaskListener() {
            @Override
            public void onDownloadFinished() {
                graphLoadingTextView.setVisibility(View.GONE);
                graphImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDownloadFailed(Exception ex) {
                // A failed download only changes the text. The loading view stays visible and the
                // image stays hidden.
                graphLoadingTextView.setText(graphConfig.getGraphLoadingFailedText());
            }
        });
        imageDownloaderTask.execute(url);
    }

    /**
     * Determines the completion mode of the input values, optionally limited to a single view pager page.
     *
     * @param inputDocumentValues The list of available elements to show.
     * @param currentSelectedViewPagerIndex The tab item which represents the current page, or -1 for all pages.
     * @return 2 when a mandatory value is missing, 1 when a required value is missing, 0 when an optional value is missing, otherwise -1
     */
    public int calculateCompletionMode(ConcurrentHashMap<String, InputDocumentValue> inputDocumentValues, int currentSelectedViewPagerIndex) {

        int mandatoryCount = 0;
        int requiredCount = 0;
        int optionalCount = 0;

        // Works on a copy of the shared map, so entries added or removed meanwhile do not change
        // this count.
        HashMap<String, InputDocumentValue> copiedHashMap = new HashMap<>(inputDocumentValues);
        Collection<InputDocumentValue> inputDocumentValuesCol = copiedHashMap.values();
        for (InputDocumentValue inputValue : inputDocumentValuesCol) {

            // When the fragment value is set then don't check for fragments other than the provided one
            if (currentSelectedViewPagerIndex != -1){
                // -1 counts the values of every page.
                if (currentSelectedViewPagerIndex != inputValue.getViewPagerPosition()){
                    continue;
                }
            }

            // In some cases there is data, or an item can appear but whose property is null (like delete-button)
            if (inputValue.getDocumentProperty() == null || (!inputValue.isVisible() && !inputValue.getDocumentProperty().getDocumentPropertyDisplayMode().equals(DocumentPropertyDisplayMode.HIDDEN))){
                // Items without a property, such as a delete button, are skipped. Invisible items
                // are skipped too, except properties whose display mode is HIDDEN, which count
                // even when not visible.
                continue;
            }
            // The "Insert" property never counts toward completion.
            if (inputValue.getDocumentProperty() == null || inputValue.getDocumentProperty().getdocumentPropertyCode().equals("Insert")){
                continue;
            }

            // Get the data from the input view
            XlDocumentPropertyValue xlDocumentPropertyValue = XlDocumentUploadManager.getDocumentPropertyValue(inputValue);
            // A null value from the view is not counted in any mode.
            if (xlDocumentPropertyValue != null) {

                // A binary with binarysize 0 counts as empty, so "binaryid:X,binarysize:0" is
                // treated as missing.
                if (xlDocumentPropertyValue.getDocumentPropertyValue().contains("binarysize")){
                    String[] tobeChecked = xlDocumentPropertyValue.getDocumentPropertyValue().split(",");
                    for (String s : tobeChecked) {
                        if (s.startsWith("binarysize")) {
                            if (s.split(":")[1].equals("0")) {
                                xlDocumentPropertyValue.setDocumentPropertyValue("");
                            }
                        }
                    }
                }

                // Each empty value is counted once, under its own completion mode. Filled values
                // are not counted.
                if (inputValue.getDocumentProperty().getDocumentPropertyCompletionMode().equals(DocumentPropertyCompletionMode.MANDATORY) && xlDocumentPropertyValue.getDocumentPropertyValue().isEmpty()) {
                    mandatoryCount++;
                } else if (inputValue.getDocumentProperty().getDocumentPropertyCompletionMode().equals(DocumentPropertyCompletionMode.REQUIRED) && xlDocumentPropertyValue.getDocumentPropertyValue().isEmpty()) {
                    requiredCount++;
                } else if (inputValue.getDocumentProperty().getDocumentPropertyCompletionMode().equals(DocumentPropertyCompletionMode.OPTIONAL) && xlDocumentPropertyValue.getDocumentPropertyValue().isEmpty()) {
                    optionalCount++;
                }
            }
        }

        // The most severe gap wins. A single mandatory gap returns 2 even when required gaps exist
        // too.
        if (mandatoryCount > 0){
            return 2;
        }
        else if (requiredCount > 0){
            return 1;
        }
        else if (optionalCount > 0){
            return 0;
        }

        // -1 is also returned when there is nothing to check.
        return -1;
    }

    /**
     * This method is used to get one specific XlFolderDocumentObject. The list of xlFolderDocumentObjects is searched
     * for this specific object which can be found in the parameter objectIds.
     * @param xlFolderDocumentObjects The list of all available folder document objects
     * @param objectIds A list of object id's which represents the path in the main list to the requested folderDocumentObj.
     * @return The value of the related XlFolderDocumentObject.
     */
    public ArrayList<XlFolderDocumentObject> getFolderDocumentObjects(ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects, ArrayList<String> objectIds){
        // A null or empty path returns the given list itself, not a copy.
        if (objectIds == null){
            return xlFolderDocumentObjects;
        }
        if (objectIds.size() < 1){
            return xlFolderDocumentObjects;
        }
        // Path [A, B]: find A at the top level, descend into A's nested "FolderDocumentObjects"
        // entries, find B there, and return B's nested objects.
        String requestedObjectId = objectIds.get(0);

        // Try to find the detail object
        boolean itemfound = false;
        for (XlFolderDocumentObject xlFolderDocumentObject : xlFolderDocumentObjects){
            // The first object with a matching id is used.
            if (xlFolderDocumentObject.getFolderDocumentObjectId().equals(requestedObjectId)){

                // Store the document properties in the detail list and continue with task
                xlFolderDocumentObjects = getFolderDocumentObjectsFromDocumentPropertyValues(xlFolderDocumentObject);
                if (xlFolderDocumentObjects == null){
                    xlFolderDocumentObjects = new ArrayList<>();
                }
                itemfound = true;
                break;
            }
        }
        if (!itemfound){
            // An id missing at any level gives an empty list.
            return new ArrayList<>();
        }

        // Remove item from the list and proceed with task to get inner document objects
        objectIds.remove(0);
        return getFolderDocumentObjects(xlFolderDocumentObjects, objectIds);
    }

    /**
     * This method is used to fill the property value list with a new detail list which can be assigned to a viewPager. This is required
     * in scenarios of double-row items or nested views. It only be executed for a single object because its list of document property values
     * is searched for a specific document property value to start with. When found, this document property value will be used as new property values list.
     * @param xlFolderDocumentObject The folder document object which property values needs to be searched for the specified document property.
     * @return The new list of properties for the given folder document object.
     */
    public ArrayList<XlFolderDocumentObject> getFolderDocumentObjectsFromDocumentPropertyValues(XlFolderDocumentObject xlFolderDocumentObject){
        // A null object gives an empty list.
        if (xlFolderDocumentObject == null){
            return new ArrayList<>();
        }

        // Try to get the document property with inner data
        ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues = null;
        for (XlDocumentPropertyValue xlDocumentPropertyValueTemp : xlFolderDocumentObject.getDocumentPropertyValues()){
            // Only the first property with code "FolderDocumentObjects" is used.
            if (xlDocumentPropertyValueTemp.getDocumentPropertyCode().equals("FolderDocumentObjects")) {
                xlDocumentPropertyValues = xlDocumentPropertyValueTemp.getDocumentPropertyValues();
                break;
            }
        }

        // Create list of folder document objects
        ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects = new ArrayList<>();

        // Check to see if inner data is present
        if (xlDocumentPropertyValues != null) {
            for (XlDocumentPropertyValue xlDocumentPropertyValue : xlDocumentPropertyValues) {
                String folderDocumentId = "";
                String folderDocumentObjectId = "";
                // Within each child, the last FolderDocumentId and FolderDocumentObjectId
                // sub-values seen win.
                for (XlDocumentPropertyValue xlDocumentPropertyValueSub : xlDocumentPropertyValue.getDocumentPropertyValues()) {
                    if (xlDocumentPropertyValueSub.getDocumentPropertyCode().equals("FolderDocumentId")) {
                        folderDocumentId = xlDocumentPropertyValueSub.getDocumentPropertyValue();
                    }
                    else if (xlDocumentPropertyValueSub.getDocumentPropertyCode().equals("FolderDocumentObjectId")){
                        folderDocumentObjectId = xlDocumentPropertyValueSub.getDocumentPropertyValue();
                    }
                }
                // Children without an object id are dropped. Each child's own sub-values become
                // the new object's property values.
                if (!XlString.isNullOrEmpty(folderDocumentObjectId)) {
                    // The create time is the current time, not a value from the data.
                    XlFolderDocumentObject xlFolderDocumentObject1 = new XlFolderDocumentObject(folderDocumentId, folderDocumentObjectId, new Date(), xlDocumentPropertyValue.getDocumentPropertyValues());
                    xlFolderDocumentObjects.add(xlFolderDocumentObject1);
                }
            }
        }

        return xlFolderDocumentObjects;
    }

    /**
     * Reads the contents of a local file and generates an array list of XlFolderDocumentObject related to a root folder.
     *
     * @param folderIdPrefix The rule for which a folder contains the selected folder items
     * @param sortByDocumentPropertyCode The document property code by which a list needs to be sorted
     * @param sortDirection User defined direction for sorting
     * @return The array list of found XlFolderDocumentObject items
     */
    public ArrayList<XlFolderDocumentObject> getFolderDocumentObjects(String folderIdPrefix, String sortByDocumentPropertyCode, FolderDocumentSortDirection sortDirection) {
        return getFolderDocumentObjects(folderIdPrefix, new ArrayList<String>(), sortByDocumentPropertyCode, sortDirection);
    }

    /**
     * Reads the contents of a local file and generates an array list of XlFolderDocumentObject related to a folder.
     *
     * @param folderIdPrefix The rule for which a folder contains the selected folder items
     * @param objectIds The arrayList of string representing the ID's of objects in the path to the requested folder item
     * @param sortByDocumentPropertyCode The document property code by which a list needs to be sorted
     * @param sortDirection User defined direction for sorting
     * @return The array list of found XlFolderDocumentObject items
     */
    public ArrayList<XlFolderDocumentObject> getFolderDocumentObjects(String folderIdPrefix, ArrayList<String> objectIds, final String sortByDocumentPropertyCode, FolderDocumentSortDirection sortDirection) {

        // An empty prefix gives an empty list, but no stored objects gives null. Callers must
        // handle both.
        if (XlString.isNullOrEmpty(folderIdPrefix)){
            return new ArrayList<>();
        }

        // Generate identifier
        String storeIdentifier = getFolderDocumentObjectStoreIdentifier(folderIdPrefix, objectIds);

        // Read objects from file
        ArrayList<Object> objects = XlHelper.getFolderObjects(storeIdentifier, _context);
        if (objects.size() < 1){
            return null;
        }

        // Create array list from the generic list
        ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects = new ArrayList<>();
        for (Object o : objects) {
            try {
                // Stored objects of another type are skipped.
                XlFolderDocumentObject xlFolderDocumentObject = (XlFolderDocumentObject) o;
                xlFolderDocumentObjects.add(xlFolderDocumentObject);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (!XlString.isNullOrEmpty(sortByDocumentPropertyCode)) {
            // Sorting
            Collections.sort(xlFolderDocumentObjects, new Comparator<XlFolderDocumentObject>() {
                @Override
                public int compare(XlFolderDocumentObject xlFolderDocumentObject, XlFolderDocumentObject xlFolderDocumentObject1) {
                    // String compareTo sorts case-sensitively by character, so "10" comes before
                    // "9". A null value on either side throws.
                    return xlFolderDocumentObject.getDocumentPropertyValue(sortByDocumentPropertyCode).compareTo(xlFolderDocumentObject1.getDocumentPropertyValue(sortByDocumentPropertyCode));
                }
            });

            if (sortDirection == FolderDocumentSortDirection.DESCENDING) {
                // Reversing sorting order
                Collections.reverse(xlFolderDocumentObjects);
            }
        }

        return xlFolderDocumentObjects;
    }

    /**
     * Converts a list of FolderDocumentObjectControl_RefreshReply.DocumentPropertyValue items recursively
     * to a list of XlDocumentPropertyValue items
     *
     * @param documentPropertyValues The reference to a list of FolderDocumentObjectControl_RefreshReply.DocumentPropertyValue items
     * @return The converted list of XlDocumentPropertyValue items
     */
    private ArrayList<XlDocumentPropertyValue> convertDocumentPropertyValues(ArrayList<FolderDocumentObjectControl_RefreshReply.DocumentPropertyValue> documentPropertyValues){
        // A null list gives an empty list. Null sub-lists are accepted, null values become "", and
        // elements whose constructor throws are left out.
        if (documentPropertyValues == null){
            return new ArrayList<>();
        }
        ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues = new ArrayList<>();
        for (FolderDocumentObjectControl_RefreshReply.DocumentPropertyValue documentPropertyValue : documentPropertyValues){
            ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValuesSub = new ArrayList<>();
            if (documentPropertyValue.getDocumentPropertyValues() != null && documentPropertyValue.getDocumentPropertyValues().size() > 0){
                xlDocumentPropertyValuesSub = convertDocumentPropertyValues(documentPropertyValue.getDocumentPropertyValues());
            }

            try {
                xlDocumentPropertyValues.add(new XlDocumentPropertyValue(documentPropertyValue.getDocumentPropertyCode(), documentPropertyValue.isNullDocumentPropertyValue() ? "" : documentPropertyValue.getDocumentPropertyValue() , xlDocumentPropertyValuesSub));
            } catch (XlException ex) {
                ex.printStackTrace();
            }
        }
        return xlDocumentPropertyValues;
    }

    /**
     * Writes all document objects to file using the rule code and object ids to create the store identifier
     *
     * @param ruleCode The code of the rule which needs to be triggered
     * @param objectIds The object ids which are used for the identifier
     * @param folderDocumentObjects A list of document objects which needs to be stored
     */
    public void setFolderDocumentObjects(String ruleCode, ArrayList<String> objectIds, ArrayList<XlFolderDocumentObject> folderDocumentObjects) {

        // An empty rule code or a null list writes nothing.
        if (XlString.isNullOrEmpty(ruleCode) || folderDocumentObjects == null){
            return;
        }

        // Generate identifier
        String storeIdentifier = getFolderDocumentObjectStoreIdentifier(ruleCode, objectIds);

        // Write to file
        for (XlFolderDocumentObject folderDocumentObject : folderDocumentObjects){
            // Existing stored objects are kept, unlike the first page of
            // queryDocumentObjectsByRule. An object with the same id overwrites the stored one.
            XlHelper.writeToFolder(storeIdentifier, folderDocumentObject.getFolderDocumentObjectId(), folderDocumentObject, _context);
        }
    }

    /**
     * Generates the file name using the provided rule code and ID's
     *
     * @param ruleCode The code of a rule which was triggered.
     * @param objectIds A list of object ids which are related to a document object.
     * @return The file name related to the document objects.
     */
    private String getFolderDocumentObjectStoreIdentifier(String ruleCode, ArrayList<String> objectIds){
        // Rule "R1" with ids ["{A}", "", "B"] gives "R1_DocumentObjects_A_B". Empty ids are
        // skipped, braces are stripped, order matters, and a null rule yields
        // "null_DocumentObjects".
        String storeIdentifier = ruleCode + "_" + "DocumentObjects";
        if (objectIds != null){
            for (String objectId : objectIds){
                if (!XlString.isNullOrEmpty(objectId)){
                    objectId = objectId.replace("{", "").replace("}", "");
                    storeIdentifier += "_" + objectId;
                }
            }
        }
        return storeIdentifier;
    }

    /**
     * Replaces the $InsertProperty wildcards in the texts of the input items with the values
     * of the given folder document object.
     *
     * @param inputDocumentValues The collection of DocumentPropertyValue items which needs to be checked on binding
     * @param xlFolderDocumentObject The XlFolderDocumentObject whose document property values need to be used when 'INSERT' binding has been found
     */
    public static void fillInsertPropertyValues(ArrayList<InputDocumentValue> inputDocumentValues, XlFolderDocumentObject xlFolderDocumentObject){

        // TextView subclasses such as EditText and CheckBox take the first branch, and any
        // ArrayList is treated as a list of checkboxes. Markers are replaced in place, so a second
        // call finds none left.
        for (InputDocumentValue inputDocumentValue : inputDocumentValues){
            if (inputDocumentValue.getInputItem() instanceof TextView){
                TextView textView = (TextView) inputDocumentValue.getInputItem();
                textView.setText(replaceInsertPropertyValue(textView.getText().toString(), xlFolderDocumentObject));
            }
            else if (inputDocumentValue.getInputItem() instanceof ArrayList){
                ArrayList<CheckBox> checkBoxes = (ArrayList<CheckBox>) inputDocumentValue.getInputItem();
                for (CheckBox checkBox : checkBoxes){
                    checkBox.setText(replaceInsertPropertyValue(checkBox.getText().toString(), xlFolderDocumentObject));
                }
            }
        }
    }

    /**
     * Initiates a while-loop to find $InsertProperty values in the string and gets the data and replaces the text in the return value
     *
     * @param text The presentation text which can contain the $InsertProperty wildcard.
     * @param xlFolderDocumentObject The document object which can be used for obtaining values for the wildcard.
     * @return The replaced text.
     */
    public static String replaceInsertPropertyValue(String text, XlFolderDocumentObject xlFolderDocumentObject){
        // A token has the form "$InsertProperty:Code;". "State: $InsertProperty:Status;" with
        // Status "Open" becomes "State: Open".
        String startFindProperty = "$InsertProperty:";
        String endFindProperty = ";";
        while (text.contains(startFindProperty)){
            int startPos = text.indexOf(startFindProperty) + startFindProperty.length();
            int endPos = text.indexOf(endFindProperty, startPos);
            String property = "";
            try {
                // Without a closing ";" the substring throws, and the property stays empty.
                property = text.substring(startPos, endPos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!property.isEmpty() && endPos >= 2){
                String propertyValue = xlFolderDocumentObject.getDocumentPropertyValue(property);
                // String.replace replaces every copy of the same token at once. If the inserted
                // value itself contains the marker, it is expanded again on the next pass.
                text = text.replace(startFindProperty + property + endFindProperty, propertyValue);
            }
            else {
                // An empty or unterminated token loses only its "$InsertProperty:" part, and the
                // rest of the text is kept. This removal is what lets the loop end.
                text = text.replace(startFindProperty, "");
            }
        }
        return text;
    }

    // Region: LISTENER INTERFACES

    /**
     * A callback which returns a list of XlFolderDocumentObjects
     */
    public interface FolderDocumentControlQueryListener {
        /**
         * Receives null when the request fails. It can be called twice for one query, first with
         * cached data and then with the server's.
         */
        void onDocumentObjectsQueried(ArrayList<XlFolderDocumentObject> folderDocumentObjects);
    }

    /**
     * A callback which returns a single XlDocumentObject (holding a list of XlDocumentPropertyValues) for a single folder document object
     */
    public interface FolderDocumentControlListenerGet {
        /**
         * On failure both arguments are set: an object carrying the error message, and the
         * exception.
         */
        void onFolderDocumentGet(XlDocumentObject folderDocumentObject, XlException xlException);
    }

    /**
     * A callback which indicates the success of action and a related exception
     */
    public interface FolderDocumentControlListenerSet{
        void onFolderDocumentSet(boolean successful, XlException xlException);
    }

    /**
     * A callback which returns a map of folder document object ids to folder document ids
     */
    public interface FolderDocumentControlListenerObtain{
        /**
         * Receives null when the request fails. It can be called twice, first with the cached map
         * and then with the server's.
         */
        void onUserDocumentObjectsObtained(HashMap<String, String> documentIdsAndObjectIds);
    }

    /**
     * A callback which returns a list of XlFolderDocumentObjects related to a rule including the maximum available row count
     */
    public interface FolderDocumentControlListenerQueryByRule{
        /**
         * Cached results arrive with an availableRowCount of 999. On failure the list is empty and
         * the count 0.
         */
        void onDocumentObjectsQueried(ArrayList<XlFolderDocumentObject> xlFolderDocumentObjects, int availableRowCount, XlException xlException);
    }

    /**
     * A callback which returns the number of all unread document objects
     */
    public interface FolderDocumentControlListenerGetUnreadDocumentCount{
        /**
         * A count of 0 is also reported when the query fails or no document manager exists.
         */
        void onGetUnreadDocumentCount(int numberOfUnreadDocuments);
    }

    /**
     * A callback which returns a FolderDocumentObjectInfo including information like the version number and parent folder
     */
    public interface FolderDocumentControlListenerGetInfo{
        /**
         * Receives null when the info cannot be fetched, or offline when none was cached.
         */
        void onDocumentObjectInfoObtained(FolderDocumentObjectInfo folderDocumentObjectInfo);
    }

    /**
     * A callback which returns the exception, if any, of a set user property sheet operation
     */
    public interface FolderDocumentControlListenerSetUserPropertySheet {
        void onSetUserPropertySheet(XlException xlException);
    }

    /**
     * A callback which returns the folder document object id, version number and property values of the user property sheet
     */
    public interface FolderDocumentControlListenerGetUserPropertySheet {
        void onGetUserPropertySheet(String folderDocumentObjectId, long folderDocumentObjectVersionNumber, ArrayList<XlDocumentPropertyValue> documentPropertyValues, XlException xlException);
    }

    /**
     * A callback which returns the search item ids and names after a query operation.
     */
    public interface FolderDocumentControlQuerySearchItemsByRule {
        /**
         * Receives an empty map on failure, with no way to tell it from an empty result.
         */
        void onSearchItemsByRuleQueried(LinkedHashMap<String, String> searchValues);
    }

    /**
     * A callback which returns a list of XlSearchValue objects after a query operation.
     */
    public interface FolderDocumentControlQuerySearchValuesByRule {
        void onSearchValuesByRuleQueried(ArrayList<XlSearchValue> searchValues, XlException xlException);
    }

    /**
     * A callback which returns a list of words to use by subsequent rule-queries
     */
    public interface FolderDocumentControlQuerySearchWordsByRule {
        /**
         * Receives null on failure and an empty list when no words were found.
         */
        void onSearchWordsByRuleQueried(ArrayList<String> searchWords);
    }

    /**
     * A callback which returns the corresponding name for a search item id
     */
    public interface FolderDocumentControlReadSearchItemListener {
        /**
         * Not called when the request fails. Called at once with an empty name when text or rule
         * is empty.
         */
        void onSearchItemRead(String searchItemId, String searchItemName);
    }

    /**
     * A callback which returns a list of XlDocumentPropertyValue which represents the refreshed document property values
     */
    public interface FolderDocumentControlRefreshByRuleListener {
        void onRefreshByRule(ArrayList<XlDocumentPropertyValue> xlDocumentPropertyValues, XlException xlException);
    }


    /**
     * A callback which returns an object after a create folder document object operation
     */
    public interface FolderDocumentControlCreateListener {
        void onDocumentObjectCreated(String folderDocumentObjectId, XlException xlException);
    }

    /**
     * A callback which returns an exception after a delete folder document object operation
     */
    public interface FolderDocumentControlDeleteListener {
        void onDocumentObjectDeleted(XlException xlException);
    }

    // End Region: LISTENER INTERFACES
}
