/*
 * Shows a loading screen that, after the app reports its map library connection ready, fetches the
 * organisation, its folder tree, the documents of selected folders and the media they reference,
 * then opens MainActivity. Control passes through callbacks: messageHandler builds the managers
 * and registers this activity as their listener, then organisation, folder, document and load
 * callbacks each start the next query. Every step refreshes lastSaveTime, and the
 * checkLastSaveTime poll ends loading once nothing refreshed it for longer than the configured
 * wait. The last finished download ends loading directly too, so didFinishLoad can be reached
 * twice.
 */
package nl.wellenix.android.xlfinder.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import nl.wellenix.TravelAlert.DocumentLanguage;
import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocuments.XlDocument;
import nl.wellenix.android.map.xldocuments.XlDocumentElement;
import nl.wellenix.android.map.xldocuments.XlDocumentElementType;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.map.xldocuments.XlDocumentProperty;
import nl.wellenix.android.map.xldocuments.XlDocumentTopic;
import nl.wellenix.android.map.xldocuments.onXlDocumentManagerUpdateListener;
import nl.wellenix.android.map.xlorganisation.XlOrganisation;
import nl.wellenix.android.map.xlorganisation.XlOrganisationManager;
import nl.wellenix.android.map.xlorganisation.XlOrganisationManagerListener;
import nl.wellenix.android.xlfinder.BuildConfig;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.library.GooglePlayServices;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolder;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentListener;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentVersion;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlSearchProperty;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * Acts as listener for the organisation, folder and document managers it creates, so each
 * asynchronous result comes back to one of the callbacks below on this same object.
 */
public class LoadActivity extends Activity implements XlOrganisationManagerListener, XlFolderDocumentListener, onXlDocumentManagerUpdateListener {

    /**
     * Holds this activity so anonymous classes and the inner handler can pass it as Context and
     * listener; it is only set when the device was online in onCreate.
     */
    private Activity _activity;
    /**
     * Registered with XlFinderApp in onCreate and removed again once a message leads away from
     * this screen or into manager setup.
     */
    private Handler handler;
    private XlFolderDocumentManager _folderDocumentManager;
    private XlOrganisationManager _organisationManager;
    private ArrayList<XlFolder> _folders;
    /**
     * Created in message case 1; onQueryDocumentsReady and loadDocumentsReady use it, so those
     * callbacks rely on that case having run first.
     */
    private XlDocumentManager _documentManager;
    private AsyncTask _asyncTask;

    /**
     * Maps a media id to its download URL. Download threads remove entries while the callback
     * thread adds them, hence the concurrent map; an empty map after a removal means every started
     * download has ended.
     */
    private Map<String, String> _mediaToLoad = new ConcurrentHashMap<>();
    /**
     * Time of the latest progress from any callback or download thread; checkLastSaveTime measures
     * idleness from it.
     */
    private Date lastSaveTime;

    /**
     * Folder ids from the whole folder tree, stored with the id as both key and value so each
     * folder appears once.
     */
    private HashMap<String, String> _queryDocumentsToDo = new HashMap<>();


    private long teller = 0;

    /**
     * When offline, shows a toast and finishes at once, leaving every manager field null;
     * otherwise it waits for messageHandler to drive the loading steps.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        if (!XlFinderApp.isOnline()) {
            Toast.makeText(getApplicationContext(), R.string.internet_required, Toast.LENGTH_LONG).show();
            finish();
        } else {
            _activity = this;

            handler = new messageHandler();

            XlFinderApp.addHandler(handler);

            // Asks Firebase for the instance id token asynchronously; the token is handed to the
            // map library service only if both the manager and its service exist when the result
            // arrives, otherwise it is not passed on.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("XL-INFO", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            // Log without exposing the token
                            Log.d("XL-INFO", "Firebase token received");
                            if (XlFinderApp.getMapLibraryManager() != null) {
                                if (XlFinderApp.getMapLibraryManager().getMapLibService() != null) {
                                    XlFinderApp.getMapLibraryManager().getMapLibService().updatePushNotificationToken(token);
                                }
                            }
                        }
                    });

            // Init google
            AsyncTask<Void, Void, Boolean> googleInitTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    GooglePlayServices.RegisterGMS(_activity);
                    return true;
                }
            };
            googleInitTask.execute();
        }
    }


    /**
     * Created on the main thread, so the idle poll and its removal in didFinishLoad both run on
     * the main looper.
     */
    private Handler _handler = new Handler();

    // Finishes loading once nothing has been saved for longer than the configured wait time
    private Runnable checkLastSaveTime = new Runnable() {
        @Override
        public void run() {

            DateTime documentStartTime = new DateTime(lastSaveTime);
            DateTime documentEndTime = new DateTime(new Date());

            // Seconds.secondsBetween counts whole seconds, so an idle time of 10.9 s counts as 10.
            Seconds diffSeconds = Seconds.secondsBetween(documentStartTime, documentEndTime);

            if (diffSeconds.getSeconds() > BuildConfig.WaitTimeloadScreen) {
                didFinishLoad();
            } else {
                _handler.postDelayed(checkLastSaveTime, 1000);
            }

        }
    };


    /**
     * Overriding without calling super keeps the back key from closing the screen while loading is
     * under way.
     */
    @Override
    public void onBackPressed() {
        // Do nothing, navigation is moot
    }

    /**
     * Result of readOrganisation from message case 1. A null organisation skips all loading and
     * goes straight to MainActivity without setting AppLoadingFinished.
     */
    @Override
    public void onOrganisationWithCodeReceived(XlOrganisation organisation) {

        if (organisation == null) {
            Intent i = new Intent(_activity, MainActivity.class);
            finish();
            startActivity(i);
        } else {

            // Set before the first poll is posted so the idle check measures from this moment.
            lastSaveTime = new Date();

            _handler.postDelayed(checkLastSaveTime, 1000);

            // Save organisation locally
            XlHelper.writeToFile("Organisation", organisation, getApplicationContext());

            // Load folders
            if (_folderDocumentManager != null) {
                // Folder results come back through onQueryFoldersReady, because message case 1
                // registered this activity as the folder manager's listener.
                _folderDocumentManager.queryFolders(new ArrayList<String>(), 999, true, false);
            }
        }
    }

    /**
     * Collects every folder id in the tree, asks for the documents of each one in a separate call,
     * and then queries the preload folders through the registered manager, whose results arrive in
     * onQueryDocumentsReady.
     */
    @Override
    public void onQueryFoldersReady(ArrayList<XlFolder> folders) {

        lastSaveTime = new Date();

        _folders = folders;

        getDocumentFolders(folders);

        // Load the content of som folders
        XlFolderDocumentManager folderDocumentManager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), _activity);


        for (String folderId : _queryDocumentsToDo.values()) {
            ArrayList<String> folderIds = new ArrayList<>();
            folderIds.add(folderId);
            folderDocumentManager.queryDocuments(folderIds, true);
        }
        ArrayList<String> folderIdForPreloading = new ArrayList<>();


        lastSaveTime = new Date();
        folderIdForPreloading = getFolderIdForPreloading(folders, folderIdForPreloading);

        // Only this query uses the manager that has this activity as listener, so only the preload
        // folders feed onQueryDocumentsReady.
        _folderDocumentManager.queryDocuments(folderIdForPreloading, true);
    }

    /**
     * Depth-first walk of the folder tree; recursion goes only into folders with children, and the
     * containsKey check keeps an id seen twice from being stored again.
     */
    private void getDocumentFolders(ArrayList<XlFolder> folders) {
        for (XlFolder xlFolder : folders) {
            if (!_queryDocumentsToDo.containsKey(xlFolder.getFolderId())) {
                _queryDocumentsToDo.put(xlFolder.getFolderId(), xlFolder.getFolderId());
            }
            if (xlFolder.getFolders().size() > 0) {
                getDocumentFolders(xlFolder.getFolders());
            }
        }
    }

    /**
     * Callbacks below with empty bodies exist only to satisfy the listener interfaces; their
     * results do not affect loading.
     */
    @Override
    public void queryDocumentsReady(boolean success) {

    }

    @Override
    public void onQueryDocumentVersionsReady(ArrayList<XlFolderDocumentVersion> xlFolderDocumentVersions) {

    }

    @Override
    public void onOrganisationCodeValidityChecked(String organisationCode, Boolean isValid) {

    }

    /**
     * Builds the list of document ids to load and hands it to the document manager; the result
     * arrives in loadDocumentsReady.
     */
    @Override
    public void onQueryDocumentsReady(ArrayList<XlFolderDocument> xlFolderDocuments, ArrayList<XlSearchProperty> xlSearchProperties) {

        lastSaveTime = new Date();

        ArrayList<String> documentsToBeLoaded = new ArrayList<>();

        for (XlFolderDocument xlDocument : xlFolderDocuments) {
            // Size before the language checks, compared afterwards to see whether any branch added
            // this document.
            int sizeBeforeADD = documentsToBeLoaded.size();
            // Active language
            if (Locale.getDefault().getLanguage().isEmpty()) {
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            } else if (Locale.getDefault().getLanguage().equals("nl")
                    && xlDocument.getDocumentLanguage().equals(DocumentLanguage.DUTCH)
                    || xlDocument.getDocumentLanguage().equals(DocumentLanguage.DUTCHBELGIAN)) {
                // Dutch
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            } else if (Locale.getDefault().getLanguage().equals("en")
                    && xlDocument.getDocumentLanguage().equals(DocumentLanguage.ENGLISH)
                    || xlDocument.getDocumentLanguage().equals(DocumentLanguage.ENGLISHGB)
                    || xlDocument.getDocumentLanguage().equals(DocumentLanguage.ENGLISHUSA)) {
                // English
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            } else if (Locale.getDefault().getLanguage().equals("pt")
                    && xlDocument.getDocumentLanguage().equals(DocumentLanguage.PORTUGUESE)
                    || xlDocument.getDocumentLanguage().equals(DocumentLanguage.PORTUGUESEBRAZILIAN)) {
                // Portugual
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            } else if (Locale.getDefault().getLanguage().equals("fr")
                    && xlDocument.getDocumentLanguage().equals(DocumentLanguage.FRENCH)) {
                // French
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            } else if (Locale.getDefault().getLanguage().equals("de")
                    && xlDocument.getDocumentLanguage().equals(DocumentLanguage.GERMAN)) {
                // German
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            } else if (Locale.getDefault().getLanguage().equals("it")
                    && xlDocument.getDocumentLanguage().equals(DocumentLanguage.ITALIAN)) {
                // Italian
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            } else if (Locale.getDefault().getLanguage().equals("ru")
                    && xlDocument.getDocumentLanguage().equals(DocumentLanguage.RUSSIAN)) {
                // Rusian
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            } else if (Locale.getDefault().getLanguage().equals("es")
                    && xlDocument.getDocumentLanguage().equals(DocumentLanguage.SPANISH)) {
                // Spanish
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            }

            // Force documentPart when no document is added
            if (sizeBeforeADD == documentsToBeLoaded.size()) {
                // The else-if chain adds at most once per document, and this adds it when nothing
                // did, so each document id ends up in the list exactly once.
                documentsToBeLoaded.add(xlDocument.getFolderDocumentId());
            }

        }

        // Load documents for current Language
        _documentManager.LoadDocuments(documentsToBeLoaded, "", true);
    }


    /**
     * Depth-first walk that adds folders of type Advertisements, Organisation or Root, or flagged
     * for preloading. The same list is passed down the recursion, so a parent precedes its
     * children: a Root folder R holding an Advertisements folder A gives [R, A]. Each contains
     * check keeps a folder matching several rules listed once.
     */
    private ArrayList<String> getFolderIdForPreloading(ArrayList<XlFolder> folders, ArrayList<String> folderIdForPreloading) {

        for (XlFolder folder : folders) {
            if (folder.getFolderTypeCode().equals("Advertisements")) {

                if (!folderIdForPreloading.contains(folder.getFolderId())) {
                    folderIdForPreloading.add(folder.getFolderId());
                }
            }
            if (folder.getFolderTypeCode().equals("Organisation")) {

                if (!folderIdForPreloading.contains(folder.getFolderId())) {
                    folderIdForPreloading.add(folder.getFolderId());
                }
            }
            // Get root for searching
            if (folder.getFolderTypeCode().equals("Root")) {
                if (!folderIdForPreloading.contains(folder.getFolderId())) {
                    folderIdForPreloading.add(folder.getFolderId());
                }
            }
            if (folder.isFolderTypePreloadDocuments()) {
                if (!folderIdForPreloading.contains(folder.getFolderId())) {
                    folderIdForPreloading.add(folder.getFolderId());
                }
            }

            if (folder.getFolders().size() > 0) {
                folderIdForPreloading = getFolderIdForPreloading(folder.getFolders(), folderIdForPreloading);
            }

        }
        return folderIdForPreloading;
    }


    @Override
    public void queryDocumentTypesReady(boolean success) {

    }

    /**
     * For each loaded document, saves an AppImages document to a private file and gathers the URLs
     * of topic background images and of image, audio and video elements; then starts one thread
     * per pending media file.
     */
    @Override
    public void loadDocumentsReady(boolean success, View v, ArrayList<String> xlDocumentIds) {

        lastSaveTime = new Date();

        for (String xlDocumentId : xlDocumentIds) {
            XlDocument xlDocument = _documentManager.getDocument(xlDocumentId);

            if (xlDocument != null) {
                // Store the app images document locally
                if (xlDocument.getDocumentTypeCode().equals("AppImages")) {
                    try {
                        // writeObject uses Java serialization, so the document and all objects it
                        // reaches must be Serializable or the exception is printed and the
                        // document is not saved.
                        FileOutputStream fos = XlFinderApp.getContext().openFileOutput("AppImages", Context.MODE_PRIVATE);
                        ObjectOutputStream os = new ObjectOutputStream(fos);
                        os.writeObject(xlDocument);
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (xlDocument != null) {

                    for (XlDocumentTopic topic : xlDocument.getDocumentTopics()) {

                        if (topic.getDocumentTopicBackGroundImageId() != null && !topic.getDocumentTopicBackGroundImageId().isEmpty()) {
                            // Background images are put without a containsKey check, so a repeated
                            // id simply replaces the entry with the same URL.
                            String strUrl = "http://" + XlFinderApp.getMapLibraryManager().getConnection().getHostAddress() + "/scripts/amwebconnector.dll/~services/Documents/?&DocumentTopicBackgroundImageId=" + topic.getDocumentTopicBackGroundImageId();
                            _mediaToLoad.put(topic.getDocumentTopicBackGroundImageId(), strUrl);
                        }

                        for (XlDocumentElement element : topic.getdocumentElements()) {

                            String url = "";
                            String elementId = "";

                            // Scans every property; if several carry the ElementId code, the last
                            // one wins, and elements without one are skipped.
                            for (XlDocumentProperty prop : element.getdocumentProperties()) {
                                if (prop.getdocumentPropertyCode().equals("ElementId")) {
                                    elementId = prop.getdocumentPropertyValue();
                                }
                            }

                            if (!elementId.isEmpty()) {
                                if (element.getdocumentElementType().equals(XlDocumentElementType.XlDocumentElementType_Image)) {
                                    url = "http://" + XlFinderApp.getMapLibraryManager().getConnection().getHostAddress() + "/scripts/amwebconnector.dll/~services/Documents/?&DocumentElementId=" + elementId;

                                } else if (element.getdocumentElementType().equals(XlDocumentElementType.XlDocumentElementType_Audio)) {
                                    url = "http://" + XlFinderApp.getMapLibraryManager().getConnection().getHostAddress() + "/scripts/amwebconnector.dll/~services/Documents/?&DocumentElementAudioId=" + elementId;

                                } else if (element.getdocumentElementType().equals(XlDocumentElementType.XlDocumentElementType_Video)) {
                                    url = "http://" + XlFinderApp.getMapLibraryManager().getConnection().getHostAddress() + "/scripts/amwebconnector.dll/~services/Documents/?&DocumentElementVideoId=" + elementId;
                                }

                                // Element types other than image, audio and video leave the URL
                                // empty and are not queued.
                                if (!url.isEmpty()) {
                                    if (!_mediaToLoad.containsKey(elementId)) {
                                        _mediaToLoad.put(elementId, url);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Download files in background
        final Handler finishDownloadHandler = new Handler();
        final Runnable finishDownload = new Runnable() {
            @Override
            public void run() {
                didFinishLoad();
            }
        };


        // Threads iterate this snapshot, so entries added by a later call start their own threads
        // in that call.
        HashMap<String, String> mediaToLoadRunning = new HashMap<>();
        mediaToLoadRunning.putAll(_mediaToLoad);

        for (final Map.Entry<String, String> item : mediaToLoadRunning.entrySet()) {

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    int count;

                    InputStream input = null;
                    FileOutputStream output = null;
                    try {

                        URL url = new URL(item.getValue());
                        URLConnection connection = url.openConnection();
                        // Only the connect timeout is set to 15 s (15000 ms).
                        connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(15));

                        // input stream to read file
                        input = connection.getInputStream();

                        BufferedInputStream bis = new BufferedInputStream(input);

                        // Copies the response in chunks of up to 32768 bytes; read returns -1 at
                        // end of stream.
                        byte[] buffer = new byte[32768];

                        String extra = "XlMedia-";

                        // Image elements and topic backgrounds are saved as XlImage-<id>, audio
                        // and video as XlMedia-<id>. An audio element with id 42 has a URL
                        // containing DocumentElementAudioId, which does not contain
                        // DocumentElementId, so it is written as XlMedia-42.
                        if (item.getValue().toString().contains("DocumentElementId") || item.getValue().toString().contains("DocumentTopicBackgroundImageId")) {
                            extra = "XlImage-";
                        }

                        // Output stream to write file
                        File newFile = new File(String.valueOf(_activity.getFileStreamPath(extra + item.getKey())));
                        output = new FileOutputStream(newFile);
                        while ((count = bis.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }

                        output.flush();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (input != null) {
                                input.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    // Runs after the catch, so a failed download still counts as progress and is
                    // removed from the pending map; a failure never leaves the count stuck above
                    // zero.
                    lastSaveTime = new Date();

                    _mediaToLoad.remove(item.getKey());
                    Log.d("XL-Loader", _mediaToLoad.size() + "");
                    // Only the thread whose removal empties the map posts finishDownload. If no
                    // media were queued, no thread starts and the idle poll has to end loading
                    // instead.
                    if (_mediaToLoad.size() == 0) {
                        finishDownloadHandler.post(finishDownload);
                    }
                }
            });
            t.start();
        }
    }

    @Override
    public void loadDocumentsReady(boolean success, View v, RecyclerView.ViewHolder viewHolder, ArrayList<String> documentIds) {

    }

    @Override
    public void updateDocumentsReady(boolean success) {

    }

    /**
     * Reached from the idle poll and from the last download; after the first call finish() makes
     * isFinishing() true, so a later call returns before starting MainActivity a second time.
     */
    private void didFinishLoad() {
        if (isFinishing()) return;
        _handler.removeCallbacks(checkLastSaveTime);

        // Dismiss loading screen

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_activity.getApplicationContext());
        // apply() stores the flag asynchronously, so the main thread does not wait for the
        // preference file to be written.
        preferences.edit().putBoolean("AppLoadingFinished", true).apply();

        Intent i = new Intent(_activity, MainActivity.class);
        finish();
        startActivity(i);
    }


    /**
     * Handles status codes sent through XlFinderApp to registered handlers. Code 0 either
     * initialises the map library manager or, if it exists in state Account, leaves for
     * MainActivity; code 1 builds the managers and starts loading; code 2 opens LoginActivity;
     * code 3 finishes if the device is offline.
     */
    class messageHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    if (XlFinderApp.getMapLibraryManager() != null) {
                        if (XlFinderApp.getMapLibraryManager().getState() == MapLibraryState.Account) {
                            XlFinderApp.removeHandler(handler);
                            Intent i = new Intent(_activity, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                        // Returning here skips super.handleMessage, whether or not the state was
                        // Account.
                        return;
                    } else {
                        XlFinderApp.initMapLibraryManager();
                    }
                    break;
                case 1:
                    // Removed first so this handler receives no further messages once the managers
                    // exist.
                    XlFinderApp.removeHandler(handler);
                    // Create organisation manager

                    _organisationManager = new XlOrganisationManager(_activity, XlFinderApp.getApplicationCode(), XlFinderApp.getMapLibraryManager().getMapLibService());

                    // Create document Manager
                    _folderDocumentManager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), _activity);

                    // Registration has to happen before readOrganisation below, since its result
                    // is delivered to the registered listener.
                    _organisationManager.registerOrganisationListener(_activity);
                    _folderDocumentManager.registerFolderManagerListener(_activity);

                    _documentManager = new XlDocumentManager(XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());
                    _documentManager.registerLoadDocumentsListener(_activity);

                    // Starts the chain: the organisation result arrives in
                    // onOrganisationWithCodeReceived.
                    _organisationManager.readOrganisation(XlFinderApp.getOrganisationCode());
                    break;

                case 2:
                    XlFinderApp.removeHandler(handler);
                    Intent i = new Intent(_activity, LoginActivity.class);

                    startActivity(i);
                    finish();
                    break;
                case 3:
                    // Only finishes when the app reports it is offline; the handler stays
                    // registered otherwise.
                    if (!XlFinderApp.isOnline()) {
                        XlFinderApp.removeHandler(handler);
                        finish();
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }


}
