package nl.wellenix.android.xlfinder.app.library;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import nl.wellenix.android.map.MapLibraryManager;
import nl.wellenix.android.map.MapUpdateHandler;
import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.xlfinder.BuildConfig;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.LoadActivity;

/**
 * The application. It holds the one MapLibraryManager and tells the registered Handlers about the
 * library: what 0 = check or initialise the library, 1 = the library has started, 2 = a login is
 * required, 3 = the connectivity changed.
 */
public class XlFinderApp extends Application implements MapUpdateHandler {

    private static XlFinderApp _instance;
    private static MapLibraryManager _mapLibraryManager;
    private static boolean _libraryStarted;
    private static final ArrayList<Handler> _handlers = new ArrayList<>();
    private static String _serverUrl;
    private static boolean _forceQueryDocuments;
    private static final ArrayList<String> _folderTypeCodesToUpdateUnread = new ArrayList<>();
    private static boolean _continueLogoff;

    @Override
    public void onCreate() {
        super.onCreate();

        _instance = this;
        _mapLibraryManager = null;
        _libraryStarted = false;
        _handlers.clear();

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendMessage(3);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getContext() {
        return _instance.getApplicationContext();
    }

    public static boolean isOnline() {
        return XlHelper.isOnline(getContext());
    }

    /**
     * The server the library talks to: host[:port], by default the resource server_url.
     */
    public static String getServerUrl() {
        return _serverUrl != null ? _serverUrl : getContext().getString(R.string.server_url);
    }

    /**
     * Points the library at another server; takes effect when the library is initialised.
     */
    public static void setServerUrl(String serverUrl) {
        _serverUrl = serverUrl;
    }

    /**
     * Forgets a server set with setServerUrl, so the resource's server is used again.
     */
    public static void resetCustomServerSettings() {
        _serverUrl = null;
    }

    public static String getApplicationCode() {
        return getContext().getString(R.string.application_code);
    }

    /**
     * The organisation code of the library's profile, "" when there is none.
     */
    public static String getOrganisationCode() {
        String organisationCode = _mapLibraryManager != null ? _mapLibraryManager.getOrganisationCode() : null;
        return organisationCode != null ? organisationCode : "";
    }

    public static MapLibraryManager getMapLibraryManager() {
        return _mapLibraryManager;
    }

    /**
     * Creates the MapLibraryManager, which starts and binds the library's service; the handlers get
     * 1 once it is bound.
     */
    public static void initMapLibraryManager() {
        if (_mapLibraryManager != null) {
            return;
        }
        try {
            _mapLibraryManager = new MapLibraryManager(getContext(), "", getApplicationCode(), _instance, null,
                    getServerUrl(), "", false, "", null);
        } catch (Exception e) {
            Log.e("XL-INFO", "The map library could not be initialised", e);
        }
    }

    /**
     * Registers a Handler for the library's messages. It gets 0 at once, and 1 as well when the
     * library has already started and no account is logged on (with an account, 0 lets it go on).
     */
    public static void addHandler(Handler handler) {
        if (!_handlers.contains(handler)) {
            _handlers.add(handler);
        }
        handler.sendEmptyMessage(0);
        if (_libraryStarted && _mapLibraryManager.getState() != MapLibraryState.Account) {
            handler.sendEmptyMessage(1);
        }
    }

    public static void removeHandler(Handler handler) {
        _handlers.remove(handler);
    }

    private static void sendMessage(int what) {
        for (Handler handler : new ArrayList<>(_handlers)) {
            handler.sendEmptyMessage(what);
        }
    }

    public static boolean getForceQueryDocuments() {
        return _forceQueryDocuments;
    }

    public static void setForceQueryDocuments(boolean forceQueryDocuments) {
        _forceQueryDocuments = forceQueryDocuments;
    }

    public static void addFolderTypeCodeToUpdateUnread(String folderTypeCode) {
        if (!_folderTypeCodesToUpdateUnread.contains(folderTypeCode)) {
            _folderTypeCodesToUpdateUnread.add(folderTypeCode);
        }
    }

    public static void setContinueLogoff(boolean continueLogoff) {
        _continueLogoff = continueLogoff;
    }

    /**
     * Deletes what the app keeps of the server's data: the organisation, the folder, document and
     * tag caches, the document contents and the media files.
     */
    public static void deleteCache(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("XL-") || name.startsWith("Xl") || name.equals("Organisation") || name.equals("AppImages")) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Override
    public void onLibraryStarted() {
        _libraryStarted = true;
        if (BuildConfig.StartwithAnonymousLogin && _mapLibraryManager.getState() == MapLibraryState.Inactive) {
            _mapLibraryManager.logonAnonymous();
        }
        sendMessage(1);
    }

    @Override
    public void onLogon() {
    }

    @Override
    public void onLogoff() {
        // Only a logoff that is to go on (setContinueLogoff: the user logged out) brings the app back to its
        // start; the one before an account logon (XlRegisterUser) ends here
        if (!_continueLogoff) {
            return;
        }
        _continueLogoff = false;
        if (BuildConfig.StartwithAnonymousLogin) {
            _mapLibraryManager.logonAnonymous();
        } else if (BuildConfig.RequiresLogin) {
            sendMessage(2);
        }
        startActivity(new Intent(this, LoadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void onException(String message, Exception exception) {
        Log.d("XL-Exception", message, exception);
    }
}
