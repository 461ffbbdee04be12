/*
 * Runs an Android background service that configures, starts and holds together a set of map
 * managers for location monitoring, geofences, narrowcasts, traces and event data, all sharing one
 * server connection. Configuration comes from the starting Intent's extras, falls back to the
 * "ServiceConfig" preferences, and is written back so that a restart with a null Intent can
 * rebuild the same state. Logon, registration, password reset and device linking run their server
 * requests off the main thread and return results through Handlers, AsyncTask callbacks or
 * listener interfaces. Most state lives in static fields, so static callbacks such as
 * LogonSuccessful and processException reach the managers that initializeServices creates once.
 * Public getters and trace methods check the library state first and return defaults or do nothing
 * while the profile is not loaded or the state is Inactive. An alarm loop and a task-removal alarm
 * restart the service if it dies.
 */
package nl.wellenix.android.map;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import nl.wellenix.android.R;
import nl.wellenix.TravelAlert.ApplicationControl_ActivateUserRequest;
import nl.wellenix.TravelAlert.ApplicationControl_CheckUserEMailAddressReply;
import nl.wellenix.TravelAlert.ApplicationControl_CheckUserEMailAddressRequest;
import nl.wellenix.TravelAlert.ApplicationControl_LinkDeviceReply;
import nl.wellenix.TravelAlert.ApplicationControl_LinkDeviceRequest;
import nl.wellenix.TravelAlert.ApplicationControl_ObtainUserRequest;
import nl.wellenix.TravelAlert.ApplicationControl_RegisterAnonymousUserReply;
import nl.wellenix.TravelAlert.ApplicationControl_RegisterAnonymousUserRequest;
import nl.wellenix.TravelAlert.ApplicationControl_RegisterUserRequest;
import nl.wellenix.TravelAlert.ApplicationControl_ResetUserPasswordRequest;
import nl.wellenix.TravelAlert.ApplicationControl_UnlinkDeviceRequest;
import nl.wellenix.TravelAlert.DeviceType;
import nl.wellenix.TravelAlert.GeocodingControl_GeocodeReply;
import nl.wellenix.TravelAlert.GeocodingControl_GeoresolveReply;
import nl.wellenix.TravelAlert.GeofenceTriggerType;
import nl.wellenix.TravelAlert.GeofenceType;
import nl.wellenix.TravelAlert.OrganisationControl_LinkDeviceReply;
import nl.wellenix.TravelAlert.OrganisationControl_LinkDeviceRequest;
import nl.wellenix.TravelAlert.OrganisationDeviceType;
import nl.wellenix.TravelAlert.TraceType;
import nl.wellenix.TravelAlert.TravelAlertConnection;
import nl.wellenix.TravelAlert.UserAssociationType;
import nl.wellenix.TravelAlert.UserPasswordMode;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xlbeacon.BeaconListenerService;
import nl.wellenix.android.map.xlorganisation.Geofence;

/**
 * Clients bind through MapLibraryBinder and call methods on the returned instance; the managers,
 * connection and configuration are static, so a service instance recreated by the system reuses
 * managers built by an earlier one.
 */
public final class MapLibraryService extends Service {

    /**
     * KEY names a private preferences file and XL_DEVICE_ID_KEY the entry in it that caches the
     * device ID, as read and written by getDeviceID.
     */
    public final static String KEY = "IDPref";
    public final static String XL_DEVICE_ID_KEY = "XLDeviceIDKey";
    /**
     * Names of extras that the starting Intent can carry; onStartCommand reads them, and an extra
     * that is missing or empty falls back to the value stored in the "ServiceConfig" preferences.
     */
    public final static String APPCODE = "APPCODE";
    public final static String DEVICETOKEN = "DEVICETOKEN";
    public final static String SERVERURL = "SERVERURL";
    public final static String MODULECODES = "MODULECODES";
    public final static String EXPIRED = "LibraryExpired";
    public final static String ORGANISATIONCODE = "ORGANISATIONCODE";
    public final static String USEBEACONS = "USEBEACONS";
    public final static String REGISTERONORGANISATION = "REGISTERONORGANISATION";
    public final static String PORTALDEVICEID = "PORTALDEVICEID";
    public final static String ORGANISATIONDEVICETYPE = "ORGANISATIONDEVICETYPE";

    /**
     * Returned from onBind for every binding, so all bound clients reach this same service
     * instance through MapLibraryBinder.getService.
     */
    private final IBinder mBinder = new MapLibraryBinder();

    /**
     * Set to true in onStartCommand only when beacons are requested and the SDK is at least
     * JELLY_BEAN_MR2; it is stored as "UseBeaconManager" and passed to obtainGeofences in
     * initializeServices.
     */
    private boolean _startBeaconManager = false;

    /**
     * Static so they survive the service instance: initializeServices creates each one only while
     * it is still null, and the static methods LogonSuccessful and processException use them
     * directly, which needs initializeServices to have run first.
     */
    private static MapTraceManager m_TraceManager;
    private static MapUpdateManager m_UpdateManager;
    private static MapGeofenceManager m_GeofenceManager;
    private static MapNarrowcastManager m_NarrowcastManager;
    private static MapLocationManager m_LocationManager;
    /**
     * An instance field, unlike the managers above, so a new service instance builds a new
     * processor in initializeServices while reusing the static managers.
     */
    private MapEventDataProcessor m_EventDataProcessor;

    /**
     * Set to this in onStartCommand; until then it is null, and getState and the profile getters
     * pass it to MapLibraryConfig.isProfileLoaded.
     */
    private Context m_Context;
    private static final String TAG = "MapLibraryService";
    /**
     * Receiver for time ticks, package replacement and boot completion; registered on the first
     * onStartCommand and unregistered in onDestroy.
     */
    private MapServiceBootBroadcastReceiver _mapServiceBootBroadcastReceiver;
    /**
     * True once initializeServices finishes and false after logOff or onDestroy; an alarm restart
     * returns early only while it is true.
     */
    private boolean isRunning;
    /**
     * Assigned near the end of initializeServices, after all managers exist; the static handler
     * l_Handler, LogonSuccessful and the background tasks use it as their Context or service, so
     * they need initializeServices to have run.
     */
    private static MapLibraryService _this; //for static functions
    /**
     * Static configuration filled by onStartCommand or updateMapLibraryServiceConfig and read by
     * the request-building code; _moduleCodes is taken only from the Intent and is not kept in the
     * preferences.
     */
    private static String _applicationCode;
    private static ArrayList<String> _moduleCodes;
    private static String _organisationCode = "";
    private static MapConnectionManager _connection;
    private static String _deviceToken;
    private static String _serverUrl = "";
    /**
     * Written to the log and the trace manager each time initializeServices runs.
     */
    private static final String VERSIONNUMBER = "3.23";
    /**
     * Chooses the organisation link request over the anonymous registration path in
     * logonAnonymous.
     */
    private static Boolean _isKioskApplication = false;
    private static String _portalDeviceId = "";
    /**
     * Null means no type was supplied; logonAnonymous then sends OrganisationDeviceType.GUESTLIST.
     */
    private static OrganisationDeviceType _organisationDeviceType = null;

    /**
     * Suffix of the per-application token file; for application code "ABC" the file name is
     * "ABC_custom.token" in the app's private storage.
     */
    private static String CUSTOMDEVICETOKEN_FILENAME = "custom.token";

    /**
     * Counts consecutive failed anonymous logon attempts; logonAnonymous resets it on success and
     * gives up once it reaches 5.
     */
    private int retryCounterLogon = 0;

    /**
     * The restart alarm loop is started before anything else, and isRunning is cleared so that an
     * alarm restart reaching onStartCommand before initialization goes through the full
     * configuration path instead of returning early.
     */
    @Override
    public void onCreate() {
        ensureServiceStaysRunning();
        isRunning = false;
        super.onCreate();
    }

    /**
     * Resolves the configuration, persists it and, when an application code is known, builds the
     * managers. With an Intent, each value comes from its extra or else the stored preference;
     * with a null Intent (a sticky restart) everything comes from the preferences. An alarm
     * restart of a service that is already running only re-arms the alarm. START_STICKY is
     * returned on every path, so the system may restart the service with a null Intent after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        {
            // Only while no receiver is registered (the first start): unregistering it fails, and the
            // catch branch is where the receiver for time ticks, package replacement and boot is
            // created and registered. A later start keeps the registered one.
            if (_mapServiceBootBroadcastReceiver == null) try {
                unregisterReceiver(_mapServiceBootBroadcastReceiver);
            } catch (Exception ex) {
                _mapServiceBootBroadcastReceiver = new MapServiceBootBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_TIME_TICK);
                intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
                registerReceiver(_mapServiceBootBroadcastReceiver, intentFilter);
            }
        }

        // Private preferences that carry the configuration across restarts; every value stored
        // here is read back by the null-Intent branch below.
        final SharedPreferences sharedPref = getSharedPreferences("ServiceConfig", MODE_PRIVATE);

        // ensureServiceStaysRunning puts this flag on its alarm Intent; when the service is
        // already initialized nothing else is reloaded, but a service that is not yet running
        // falls through and configures itself normally.
        if (intent != null && intent.getBooleanExtra("ALARM_RESTART_SERVICE_DIED", false)) {
            if (isRunning) {
                ensureServiceStaysRunning();
                return Service.START_STICKY;
            }
        }

        if (intent != null) {
            // The default passed to getBooleanExtra is the stored "UseBeaconManager" value, so an
            // Intent without USEBEACONS keeps the earlier choice; on older SDKs only a log line is
            // written and the flag is left unchanged.
            if (intent.getBooleanExtra(USEBEACONS, sharedPref.getBoolean("UseBeaconManager", false))) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Log.d("XL-INFO", "SDK not suited voor BLE");
                } else {
                    _startBeaconManager = true;
                }
            }

            // These extras may be null; the checks below replace null or empty values with the
            // stored preferences.
            _serverUrl = intent.getStringExtra(SERVERURL);
            String deviceToken = intent.getStringExtra(DEVICETOKEN);
            _applicationCode = intent.getStringExtra(APPCODE);
            _moduleCodes = intent.getStringArrayListExtra(MODULECODES);
            _organisationCode = intent.getStringExtra(ORGANISATIONCODE);
            _isKioskApplication = intent.getBooleanExtra(REGISTERONORGANISATION, sharedPref.getBoolean("IsKioskApplication", false));
            _portalDeviceId = intent.getStringExtra(PORTALDEVICEID);

            // The type is only replaced when the extra is present, so an Intent without it keeps
            // the value already in the static field.
            if (intent.getSerializableExtra(ORGANISATIONDEVICETYPE) != null)
                _organisationDeviceType = (OrganisationDeviceType) intent.getSerializableExtra(ORGANISATIONDEVICETYPE);

            if ((_serverUrl == null) || (_serverUrl.isEmpty()))
                _serverUrl = sharedPref.getString("ServerUrl", "");
            if ((_applicationCode == null) || (_applicationCode.isEmpty()))
                _applicationCode = sharedPref.getString("ApplicationCode", "");
            if ((_deviceToken == null) || (_deviceToken.isEmpty()))
                _deviceToken = sharedPref.getString("DeviceCode", "");
            if ((_organisationCode == null) || (_organisationCode.isEmpty()))
                _organisationCode = sharedPref.getString("OrganisationCode", "");
            if ((_portalDeviceId == null) || (_portalDeviceId.isEmpty()))
                _portalDeviceId = sharedPref.getString("PortalDeviceId", "");
            // A token passed in the Intent wins; otherwise getCustomDeviceToken returns the token
            // stored for this application code, or creates and stores a new one. The application
            // code is resolved above first because it names the token file.
            if ((deviceToken != null) && (!deviceToken.isEmpty())) {
                _deviceToken = deviceToken;
            } else {
                _deviceToken = getCustomDeviceToken();
            }

            // commit writes synchronously, so the values are on disk before the managers start and
            // before any later null-Intent restart reads them back.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("ApplicationCode", _applicationCode);
            editor.putBoolean("UseBeaconManager", _startBeaconManager);
            editor.putString("DeviceCode", _deviceToken);
            editor.putString("ServerUrl", _serverUrl);
            editor.putString("OrganisationCode", _organisationCode);
            editor.putString("PortalDeviceId", _portalDeviceId);
            editor.putBoolean("IsKioskApplication", _isKioskApplication);

            // Stored as its string form and turned back with OrganisationDeviceType.fromString in
            // the null-Intent branch.
            if (_organisationDeviceType != null)
                editor.putString("OrganisationDeviceType",_organisationDeviceType.toString());

            editor.commit();
        } else {
            _applicationCode = sharedPref.getString("ApplicationCode", "");
            _deviceToken = sharedPref.getString("DeviceCode", "");
            _serverUrl = sharedPref.getString("ServerUrl", "");
            _organisationCode = sharedPref.getString("OrganisationCode", "");
            _startBeaconManager = sharedPref.getBoolean("UseBeaconManager", false);
            _isKioskApplication = sharedPref.getBoolean("IsKioskApplication", false);
            _portalDeviceId = sharedPref.getString("PortalDeviceId", "");
            String organisationDeviceType = sharedPref.getString("OrganisationDeviceType", "");

            // An empty string means no type was ever stored, so the static field keeps its current
            // value.
            if (!(organisationDeviceType.isEmpty())) {
                _organisationDeviceType = OrganisationDeviceType.fromString(organisationDeviceType);
            }
        }

        m_Context = this;

        // Without an application code no connection or managers are created; the service stays
        // started but idle until a later start or updateMapLibraryServiceConfig supplies one.
        if (!XlString.isNullOrEmpty(_applicationCode))
            this.initializeServices();

        return Service.START_STICKY;
    }

    private void initializeServices() {

        // MapLibraryConfig gets the context before it is created or updated below. A new
        // connection is built on every call, so a changed server URL or application code takes
        // effect here.
        MapLibraryConfig.setContext(m_Context);

        _connection = new MapConnectionManager(_applicationCode, _serverUrl, getApplicationContext());

        // First run creates the configuration with the device ID and tokens; later runs only
        // refresh the organisation code, mark the profile as loaded and check the server for
        // configuration updates over the new connection.
        if (!MapLibraryConfig.isInitialized()) {
            String deviceID = getDeviceID();

            MapLibraryConfig.create(m_Context, _connection, deviceID, _deviceToken, _applicationCode, _organisationCode, _moduleCodes, _serverUrl);
        } else {
            MapLibraryConfig.setOrganisationCode(_organisationCode);
            MapLibraryConfig.setProfileLoaded(true);

            MapLibraryConfig.checkForUpdates(m_Context, _connection);
        }

        // Managers are built in dependency order: trace first, then update (needs trace), geofence
        // and narrowcast (need trace), location (needs update, trace, geofence) and the event
        // processor (needs all of them plus this service).
        if (m_TraceManager == null) {
            m_TraceManager = new MapTraceManager(m_Context, _connection);
        }

        if (m_UpdateManager == null) {
            m_UpdateManager = new MapUpdateManager(m_TraceManager);
        }

        // The trace manager and update manager refer to each other; this link is made after both
        // exist because the update manager's constructor takes the trace manager.
        if (m_TraceManager != null)
            m_TraceManager.setUpdateManager(m_UpdateManager);

        if (m_GeofenceManager == null) {
            m_GeofenceManager = new MapGeofenceManager(m_Context, _connection, m_TraceManager);
        }

        if (m_NarrowcastManager == null) {
            m_NarrowcastManager = new MapNarrowcastManager(m_Context, _connection, m_TraceManager);
        }

        if (m_LocationManager == null) {
            m_LocationManager = new MapLocationManager(m_Context, _connection, m_UpdateManager, m_TraceManager, m_GeofenceManager);
        }
        if (m_EventDataProcessor == null) {
            m_EventDataProcessor = new MapEventDataProcessor(m_Context, _connection, m_UpdateManager, m_TraceManager, m_GeofenceManager, m_NarrowcastManager, this);
        }
        MapEventDataProcessor.checkForUpdates();
        // Geofences are requested on every initialization, passing whether the beacon manager
        // should start.
        m_GeofenceManager.obtainGeofences(_startBeaconManager);

        // Only a logged-on state (Account or Anonymous) resumes significant location monitoring,
        // and only if the configuration says it was active; log files are uploaded in the same
        // states.
        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            if (MapLibraryConfig.isSignificantLocationChangeActive()) {
                MapLibraryConfig.profileIsDirty = true;
                MapLocationManager.startMonitoringSignificantLocationChanges();
            }

            this.uploadLogs();
        }

        // _this and isRunning are set only after the managers exist, so static callbacks see a
        // fully built service.
        _this = this;

        isRunning = true;

        Log.i("XL-MaplibraryService", "Library started, version: " + VERSIONNUMBER + " - " + ((_startBeaconManager)?"Beaconmanager started":"Beaconmanager not started"));
        m_TraceManager.logTrace("start", "MapLibraryManager", "Library started, version " + VERSIONNUMBER, TraceType.INFORMATION);

        // Mirrors isRunning into the default preferences under "IsServiceRunning".
        this.setRunning(true);

        //Force to retrieve the display name
        if (!getState().equals(MapLibraryState.Inactive) && (MapLibraryConfig.getUserDisplayName() == null || MapLibraryConfig.getUserDisplayName().isEmpty())){
            retrieveUserDisplayName();
        }
    }

    /**
     * This method provides any necessary fields on this service with updated values
     * @param serverUrl
     * @param applicationCode
     * @param organisationCode
     */
    public void updateMapLibraryServiceConfig(String serverUrl, String applicationCode, String organisationCode) {
        // The static fields take the arguments as given, even null or empty, but only non-empty
        // values reach the preferences; for example an empty organisationCode clears the field
        // while "OrganisationCode" keeps its old stored value. initializeServices then rebuilds
        // the connection again and refreshes the configuration.
        _serverUrl = serverUrl;
        _applicationCode = applicationCode;
        _organisationCode = organisationCode;
        _connection = new MapConnectionManager(_applicationCode, _serverUrl, getApplicationContext());
        
        final SharedPreferences sharedPref = getSharedPreferences("ServiceConfig", MODE_PRIVATE);
        if (!XlString.isNullOrEmpty(serverUrl)) sharedPref.edit().putString("ServerUrl", serverUrl).apply();
        if (!XlString.isNullOrEmpty(applicationCode)) sharedPref.edit().putString("ApplicationCode", applicationCode).apply();
        if (!XlString.isNullOrEmpty(organisationCode)) sharedPref.edit().putString("OrganisationCode", organisationCode).apply();
        
        this.initializeServices();
    }

    /**
     * Fetches the user's display name on AsyncTask's serial executor. The account code is used
     * when present, otherwise the anonymous code; on an XlException null is returned and the
     * stored name is left as it was. The new name is stored from onPostExecute on the main thread.
     */
    private static void retrieveUserDisplayName() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    ApplicationControl_ObtainUserRequest request = new ApplicationControl_ObtainUserRequest(_connection.getConnection());
                    request.setApplicationCode(_applicationCode);
                    if (!XlString.isNullOrEmpty(MapLibraryConfig.getUserAccountCode())) {
                        request.setUserCode(MapLibraryConfig.getUserAccountCode());
                    } else {
                        request.setUserCode(MapLibraryConfig.getUserAnonymousCode());
                    }
                    return request.send().getUserDisplayName();
                } catch (XlException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String userDisplayName) {
                super.onPostExecute(userDisplayName);
                if(userDisplayName!=null){ MapLibraryConfig.setUserDisplayName(userDisplayName); }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Returns the device ID cached in the KEY preferences; on first use it reads
     * Settings.Secure.ANDROID_ID and stores it, so later calls return the same value.
     */
    private String getDeviceID() {
        String deviceID = "";

        SharedPreferences prefs = getSharedPreferences(KEY, MODE_PRIVATE);
        deviceID = prefs.getString(XL_DEVICE_ID_KEY, "");
        if ((deviceID == null) || (deviceID.isEmpty()))
        {
            deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            SharedPreferences.Editor editor = getSharedPreferences(KEY, MODE_PRIVATE).edit();
            editor.putString(XL_DEVICE_ID_KEY, deviceID);
            editor.commit();
        }

        return deviceID;
    }

    /**
     * When the user removes the app's task, a one-shot alarm restarts the service about 2000 ms
     * later using the elapsed-realtime clock. The restart Intent has no extras, so onStartCommand
     * fills every value from the stored preferences.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        String applicationCode = rootIntent.getStringExtra(APPCODE);

        Intent restartServiceIntent = new Intent(getApplicationContext(), m_Context.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, restartServicePendingIntent);
    }

    /**
     * Returns the stored token for the current application code, or creates one of the form "xlw:"
     * followed by a lowercase random UUID and stores it, so the same application code gets the
     * same token across restarts as long as the file survives.
     */
    private String getCustomDeviceToken() {
        String token = retrieveCustomDeviceToken(_applicationCode);
        String retVal = "";

        if (token == null) {
            retVal = "xlw:" + UUID.randomUUID().toString().replace("{", "").toLowerCase();
            persistCustomDeviceToken(_applicationCode, retVal);
        } else {
            retVal = token;
        }

        return retVal;
    }

    /**
     * Writes the token as a Java-serialized String to "<applicationCode>_custom.token" in private
     * storage; an IOException is ignored, in which case retrieveCustomDeviceToken finds nothing
     * next time and a new token is generated.
     */
    protected void persistCustomDeviceToken(String applicationCode, String customDeviceToken) {
        try {
            FileOutputStream fos = openFileOutput(applicationCode + "_" + CUSTOMDEVICETOKEN_FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(customDeviceToken);
            oos.close();
        } catch (IOException ioe) {
        }
    }

    /**
     * Returns the String read from "<applicationCode>_custom.token", or null when the file is
     * missing, unreadable or holds something else, since every exception is swallowed.
     */
    protected String retrieveCustomDeviceToken(String applicationCode) {
        String retVal = null;

        try (FileInputStream fis = openFileInput(applicationCode + "_" + CUSTOMDEVICETOKEN_FILENAME)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            retVal = (String) ois.readObject();
            ois.close();
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Ignored unless a user account code is stored; otherwise the token is saved in the
     * configuration and the device is linked to it on the server.
     */
    public void updatePushNotificationToken(String pushNotificationToken) {
        if(XlString.isNullOrEmpty(MapLibraryConfig.getUserAccountCode())) return;
        MapLibraryConfig.setDeviceToken(pushNotificationToken);
        this.linkDeviceWithPushNotificationToken(pushNotificationToken);
    }

    /**
     * Links this device with the account and push token on AsyncTask's thread pool. On success the
     * token is stored again; an XlException is logged and put into the result Bundle under the key
     * "XlException".
     */
    private void linkDeviceWithPushNotificationToken(final String pushNotificationToken) {
        if(XlString.isNullOrEmpty(MapLibraryConfig.getUserAccountCode())) return;

        new AsyncTask<String, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(String... params) {
                Bundle result = new Bundle();
                // 1 when the screen layout is at least large or at least xlarge, which selects
                // ANDROIDTABLET; otherwise 0 and ANDROIDPHONE.
                int xlarge =  _this.getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE) ? 1 : 0;
                xlarge = ( xlarge | (_this.getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE) ? 1 : 0));
                try
                {
                    ApplicationControl_LinkDeviceRequest request = new ApplicationControl_LinkDeviceRequest(_this.getConnection());
                    request.setApplicationCode(_this.getApplicationCode());
                    request.setUserCode(MapLibraryConfig.getUserAccountCode());
                    request.setDeviceCode(_this.getDeviceIdentifier());
                    request.setDevicePushNotificationToken(pushNotificationToken);
                    request.setDeviceType(((xlarge == 1) ? DeviceType.ANDROIDTABLET : DeviceType.ANDROIDPHONE));
                    request.setDeviceModelName(Build.MODEL);
                    request.send();
                    MapLibraryConfig.setDeviceToken(pushNotificationToken);
                }
                catch (XlException ex)
                {
                    result.putSerializable("XlException", ex);
                    ex.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);
                if(result.containsKey("XlException")){
                    XlException ex = (XlException)result.getSerializable("XlException");
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same as the full overload with an empty email address, so LogonSuccessful stores "" as the
     * user's email.
     */
    protected void logonWithAccount(String userAccountCode, String password, boolean isMailCheck, HashMap<String, String> userProperties) {
        logonWithAccount(userAccountCode,"",password,isMailCheck,userProperties);
    }

    /**
     * Logs on with an account code or an email address. Only from the Inactive state: the account
     * code is stored and persisted first, then a worker thread resolves the user code, activates
     * the user and posts the result to Handlers created on the calling thread, so that thread
     * needs a Looper. From any other state the logon event fires, location monitoring restarts and
     * an InvalidLibraryState exception is reported.
     */
    protected void logonWithAccount(final String userAccountCode, final String emailAddress, final String password, final boolean isMailCheck, final HashMap<String, String> userProperties)
    {
        final Context context = m_Context;
        setRunning(true);
        if (MapLibraryConfig.getState().equals(MapLibraryState.Inactive)) {
            MapLibraryConfig.setUserAccountCode(userAccountCode);
            MapLibraryConfig.profileIsDirty = true;

            MapLibraryConfig.persistState(m_Context);

            // Runs LogonSuccessful on the caller's thread with the resolved user code, which takes
            // the Account branch there.
            final Handler local_Handler = new Handler() {
                public void handleMessage(Message msg) {
                    LogonSuccessful((String) msg.obj,emailAddress,context);
                }
            };

            final Handler error_Handler = new Handler() {
                public void handleMessage(Message msg) {
                    Exception exception = (Exception) msg.obj;
                    processException("Logon Error, check the data connection and try again", exception);
                }
            };

            new Thread(new Runnable() {
                public void run() {
                    final String userCode;

                    if ((userAccountCode.contains("@")) || isMailCheck) {
                        try {
                            ApplicationControl_CheckUserEMailAddressRequest checkUserEmailRequest = new ApplicationControl_CheckUserEMailAddressRequest(_connection.getConnection());
                            checkUserEmailRequest.setApplicationCode(_applicationCode);
                            checkUserEmailRequest.setUserEMailAddress(userAccountCode);
                            if ((isMailCheck) && (!XlString.isNullOrEmpty(password))) {
                                checkUserEmailRequest.setUserPassword(password);
                            }
                            ApplicationControl_CheckUserEMailAddressReply reply = checkUserEmailRequest.send();
                            if (reply.isNullUserCode())
                            {
                                throw new Exception("Email unknown");
                            }
                            else{
                                userCode = reply.getUserCode();
                            }
                        } catch (Exception ex) {
                            processException("Email unknown", ex);
                            return;
                        }

                    } else {
                        userCode = userAccountCode;
                    }

                    // Activates the user on this device as an Android phone, sending the push
                    // token only when it is non-empty.
                    try {
                        ApplicationControl_ActivateUserRequest request = new ApplicationControl_ActivateUserRequest(_connection.getConnection());
                        request.setApplicationCode(_applicationCode);
                        request.setUserCode(userCode);
                        request.setUserPassword(password);
                        request.setDeviceType(DeviceType.ANDROIDPHONE);
                        request.setDeviceCode(MapLibraryConfig.getDeviceCode());
                        request.setDeviceModelName(Build.MODEL);

                        if(MapLibraryConfig.getDeviceToken() != null && !MapLibraryConfig.getDeviceToken().equals("")){
                            request.setDevicePushNotificationToken(MapLibraryConfig.getDeviceToken());
                        }
                        // Each property becomes part of the request only if its value is
                        // non-empty; for example {"city": "", "age": "30"} sends just "age".
                        if (userProperties != null) {
                            Iterator it = userProperties.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry pair = (Map.Entry) it.next();

                                if (!pair.getValue().toString().isEmpty()) {
                                    ApplicationControl_ActivateUserRequest.Property property = request.new Property();
                                    property.setPropertyCode(pair.getKey().toString());
                                    property.setPropertyValue(pair.getValue().toString());
                                    request.getProperties().add(property);
                                }
                            }
                        }
                        Object replyObject = request.send();

                    } catch (Exception exception) {
                        // A failed activation is handed to error_Handler so the exception is
                        // reported on the caller's thread.
                        final Message msg = error_Handler.obtainMessage();
                        msg.obj = exception;
                        error_Handler.sendMessage(msg);
                        Log.d("XL-INFO", "[MapLibraryService] logonWithAccount exception: " + exception.getMessage());
                        return;
                    }
                    // Success posts the resolved user code, not the server reply, so
                    // LogonSuccessful sees a String.
                    final Message msg = local_Handler.obtainMessage();
                    msg.obj = userCode;
                    local_Handler.sendMessage(msg);
                }
            }).start();
        } else {
            m_UpdateManager.fireLogon();

            MapLibraryConfig.profileIsDirty = true;
            MapLocationManager.startMonitoringSignificantLocationChanges();

            processException("InvalidLibraryState", new XlException("InvalidLibraryState", "MapLibraryManager", "Invalid library state for request."));
        }
    }

    /**
     * Resets a password by user code, or by email when no code is given, in which case the email
     * is resolved to a code first. A null listener throws immediately; with neither an email nor a
     * code the listener gets a failure and nothing is sent. When both are given the user code is
     * used.
     */
    public void resetUserPassword(String emailAddress, String userCode, XlResetPasswordListener resetPasswordListener) throws Exception {
        if(resetPasswordListener==null){ throw new Exception("The XlResetPasswordListener is mandatory to reset a user password."); };
        if(XlString.isNullOrEmpty(emailAddress) && XlString.isNullOrEmpty(userCode)){ resetPasswordListener.onResetPasswordFailed("An email or UserCode is required to reset the user password"); return; }

        if(XlString.isNullOrEmpty(userCode)){
            checkUserEmailAddress(emailAddress, new XlCheckUserEmailAddressListener() {
                @Override
                public void onDidCheckUserEmailAddress(String userCode) {
                    resetUserPassword(userCode, resetPasswordListener);
                }

                @Override
                public void onCheckUserEmailAddressFailed(String failMessage) {
                    resetPasswordListener.onResetPasswordFailed(failMessage);
                }});
        } else {
            this.resetUserPassword(userCode, resetPasswordListener);
        }
    }

    /**
     * Sends the reset request in PLAINTEXT mode on the thread pool. doInBackground returns "" on
     * success and the exception's localized message on failure; onPostExecute maps an empty result
     * to onDidResetPassword and anything else to onResetPasswordFailed.
     */
    private void resetUserPassword(final String userCode, final XlResetPasswordListener resetPasswordRequestListener){
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                ApplicationControl_ResetUserPasswordRequest request = new ApplicationControl_ResetUserPasswordRequest(_connection.getConnection());
                request.setUserCode(userCode);
                request.setApplicationCode(_applicationCode);
                request.setUserPasswordMode(UserPasswordMode.PLAINTEXT);

                try { request.send(); return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return e.getLocalizedMessage();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                super.onPostExecute(error);
                if(resetPasswordRequestListener!=null) {
                    if(XlString.isNullOrEmpty(error)){ resetPasswordRequestListener.onDidResetPassword(); }
                    else { resetPasswordRequestListener.onResetPasswordFailed(error); }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Callbacks for resetUserPassword; both are called from onPostExecute on the main thread.
     */
    public interface XlResetPasswordListener {
        void onDidResetPassword();
        void onResetPasswordFailed(String error);
    }

    /**
     * Looks up the email without sending a password.
     */
    private void checkUserEmailAddress(String emailAddress, XlCheckUserEmailAddressListener checkUserEmailAddressListener){
        checkUserEmailAddress(emailAddress,null,checkUserEmailAddressListener);
    }

    /**
     * Resolves an email address to a user code on the thread pool. The background step returns the
     * code, "" when the server has no user code for the email, or null on any exception;
     * onPostExecute treats "" and null alike and reports that no user with that email exists.
     */
    private void checkUserEmailAddress(final String emailAddress, final String password, final XlCheckUserEmailAddressListener checkUserEmailAddressListener){
        Log.d("XL-INFO","checkUserEmailAddress init");
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                Log.d("XL-INFO","checkUserEmailAddress doInBackground");
                ApplicationControl_CheckUserEMailAddressRequest request = new ApplicationControl_CheckUserEMailAddressRequest(_connection.getConnection());
                request.setApplicationCode(_applicationCode);
                request.setUserEMailAddress(emailAddress);
                if(!XlString.isNullOrEmpty(password)){ request.setUserPassword(password); }
                try {
                    ApplicationControl_CheckUserEMailAddressReply reply = request.send();
                    if(!reply.isNullUserCode()) return reply.getUserCode();
                    else return "";

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String userCode) {
                super.onPostExecute(userCode);
                if(XlString.isNullOrEmpty(userCode)){
                    checkUserEmailAddressListener.onCheckUserEmailAddressFailed("A user with the email '"+emailAddress+"' doesn't exist");
                } else {
                   checkUserEmailAddressListener.onDidCheckUserEmailAddress(userCode);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Callbacks for checkUserEmailAddress, called from onPostExecute on the main thread.
     */
    public interface XlCheckUserEmailAddressListener {
        void onDidCheckUserEmailAddress(String userCode);
        void onCheckUserEmailAddressFailed(String error);
    }

    /**
     * Shared handler that logonAnonymous and logonWithToken post their server replies to; it
     * passes an empty email and _this as context to LogonSuccessful.
     */
    static final Handler l_Handler = new Handler() {
        public void handleMessage(Message msg) {
            LogonSuccessful(msg.obj, "", _this);
        }
    };

    /**
     * Finishes a logon according to the type of replyObject. A String is an account user code and
     * sets the Account state; a registration or link reply sets the Anonymous state, and only a
     * registration reply with a user code updates the stored anonymous code. Both branches fire
     * the logon event first and end with a configuration update check.
     */
    private static void LogonSuccessful(Object replyObject, String eMail, Context ctx) {
        m_UpdateManager.fireLogon();
        if (replyObject instanceof String) {
            MapLibraryConfig.setShouldFireProfileLoaded(true);
            MapLibraryConfig.setUserAccountCode((String) replyObject);

            MapLibraryConfig.setUserEmailAddress(eMail);

            MapLibraryConfig.setState(MapLibraryState.Account);
            m_TraceManager.logTrace("start", "MapLibraryManager", "Logon with account succeeded with activation of location monitoring", TraceType.INFORMATION);

            //Retrieve the user display name
            retrieveUserDisplayName();

        } else if (replyObject instanceof ApplicationControl_RegisterAnonymousUserReply || replyObject instanceof ApplicationControl_LinkDeviceReply || replyObject instanceof OrganisationControl_LinkDeviceReply) {
            // Only a fresh anonymous registration carries a new user code; link replies keep the
            // anonymous code already stored.
            if ((replyObject instanceof ApplicationControl_RegisterAnonymousUserReply) && (!((ApplicationControl_RegisterAnonymousUserReply) replyObject).isNullUserCode())) {
                try {
                    MapLibraryConfig.setUserAnonymousCode(((ApplicationControl_RegisterAnonymousUserReply) replyObject).getUserCode());
                    //Retrieve the user display name
                    retrieveUserDisplayName();
                } catch (XlException ex) {
                    processException("RegistrationError", ex);
                }
            }

            MapLibraryConfig.setShouldFireProfileLoaded(true);
            MapLibraryConfig.setState(MapLibraryState.Anonymous);
            m_TraceManager.logTrace("start", "MapLibraryManager", "Anonymous logon succeeded with activation of location monitoring", TraceType.INFORMATION);
        }

        MapLibraryConfig.checkForUpdates(_this, _connection);
        MapLibraryConfig.profileIsDirty = true;

        // With fine location permission granted, significant location monitoring starts; without
        // it the new state is only persisted.
        int control = ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (control == PackageManager.PERMISSION_GRANTED) {
            MapLocationManager.startMonitoringSignificantLocationChanges();
        }
        else{
            MapLibraryConfig.persistState(ctx);
        }
    }

    /**
     * Callbacks for registerUser; both are called on the worker thread that sent the request.
     */
    public interface RegisterUserListener{
        void onRegistered(String userCode);
        void onRegisterFailed(String error);
    }

    /**
     * Registers a new account on a plain worker thread and reports the new user code or the
     * failure message to the listener, which may be null. Registration does not log the user on. A
     * property is sent only when both its key and its value are non-empty.
     */
    public void registerUser(final String emailAddress, final String firstName, final String lastName, final String password, final HashMap<String, String> userProperties, final RegisterUserListener registerUserListener){
        new Thread(new Runnable() {
            public void run() {
                String userCode;
                try {
                    ApplicationControl_RegisterUserRequest request = new ApplicationControl_RegisterUserRequest(_connection.getConnection());
                    request.setApplicationCode(_applicationCode);
                    request.setDeviceModelName(Build.MODEL);
                    request.setDeviceType(DeviceType.ANDROIDPHONE);
                    request.setUserEMailAddress(emailAddress);
                    request.setUserCode("00000000");
                    request.setUserPassword(password);
                    request.setUserPasswordMode(UserPasswordMode.PLAINTEXT);

                    if(!XlString.isNullOrEmpty(firstName)){ request.setUserGivenName(firstName); }
                    if(!XlString.isNullOrEmpty(lastName)){ request.setUserFamilyName(lastName); }

                    if (userProperties != null && userProperties.size() > 0) {
                        Iterator it = userProperties.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();
                            if (!pair.getKey().toString().isEmpty() && !pair.getValue().toString().isEmpty()) {
                                ApplicationControl_RegisterUserRequest.Property property = request.new Property();
                                property.setPropertyCode(pair.getKey().toString());
                                property.setPropertyValue(pair.getValue().toString());
                                request.getProperties().add(property);
                            }
                        }
                    }
                    userCode = request.send().getUserCode();
                }
                catch (Exception ex) {
                    if(registerUserListener!=null) {
                        registerUserListener.onRegisterFailed(ex.getLocalizedMessage());
                    }
                    return;
                }
                if(registerUserListener!=null){
                    registerUserListener.onRegistered(userCode);
                }
            }
        }).start();
    }

    /**
     * Passes the foreground or background change straight to the location manager.
     */
    protected void setInBackground(Context context, boolean isInBackground, XlConnection connection) {
        MapLocationManager.setInBackground(context, isInBackground, connection);
    }


    /**
     * Logs on anonymously. If the state is already active and the profile is loaded, only the
     * logon event and location monitoring are restarted and InvalidLibraryState is reported.
     * Otherwise a worker thread links or registers the device and posts the reply to l_Handler; an
     * XlException leads to a retry through retry_Handler until the retry counter reaches 5.
     */
    protected void logonAnonymous() {
        this.setRunning(true);
        if (!MapLibraryState.Inactive.equals(MapLibraryConfig.getState()) && MapLibraryConfig.isProfileLoaded(m_Context)) {
            m_UpdateManager.fireLogon();

            MapLibraryConfig.profileIsDirty = true;
            MapLocationManager.startMonitoringSignificantLocationChanges();

            processException("InvalidLibraryState", new XlException("InvalidLibraryState", "MapLibraryManager", "Invalid library state for request. Location logging started."));;
        } else {
            // Reached only after the retry counter has reached 5: the last exception is reported
            // to the update handlers on the caller's thread.
            final Handler error_Handler = new Handler() {
                public void handleMessage(Message msg) {
                    Exception exception = (Exception) msg.obj;
                    processException("Logon Error, check the data connection and try again", exception);
                    Log.d("XL-" + TAG, "LogonAnonymous failed - Stopping service - " + exception.getMessage());
                }
            };

            // Calls logonAnonymous again on the caller's thread, so each retry rechecks the state
            // and starts a new worker thread.
            final Handler retry_Handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    logonAnonymous();
                }
            };

            new Thread(new Runnable() {
                public void run() {
                    ApplicationControl_RegisterAnonymousUserReply reply = null;
                    OrganisationControl_LinkDeviceReply kioskAnonymousReply = null;
                    ApplicationControl_LinkDeviceReply linkDeviceReply = null;

                    try {
                        // isLayoutSizeAtLeast(SCREENLAYOUT_SIZE_LARGE) also holds on xlarge
                        // screens, so both count as tablets here.
                        int xlarge = _this.getResources().getConfiguration().isLayoutSizeAtLeast(
                                Configuration.SCREENLAYOUT_SIZE_LARGE) ? 1 : 0;

                        // A kiosk application links the device to the organisation with the portal
                        // device ID as user code; otherwise a stored anonymous code selects a link
                        // request and no code selects a new anonymous registration.
                        if (_isKioskApplication) {

                            OrganisationControl_LinkDeviceRequest organisationLinkDeviceRequest = new OrganisationControl_LinkDeviceRequest(_connection.getConnection());
                            organisationLinkDeviceRequest.setApplicationCode(_applicationCode);
                            organisationLinkDeviceRequest.setDeviceCode(MapLibraryConfig.getDeviceCode());
                            organisationLinkDeviceRequest.setDeviceType((xlarge == 1)?DeviceType.ANDROIDTABLET:DeviceType.ANDROIDPHONE);
                            organisationLinkDeviceRequest.setUserCode(_portalDeviceId);
                            organisationLinkDeviceRequest.setDeviceModelName(Build.MODEL);
                            organisationLinkDeviceRequest.setDevicePushNotificationToken(MapLibraryConfig.getDeviceToken());
                            organisationLinkDeviceRequest.setOrganisationCode(_organisationCode);
                            // GUESTLIST is sent when no organisation device type was configured.
                            organisationLinkDeviceRequest.setOrganisationDeviceType((_organisationDeviceType == null)?OrganisationDeviceType.GUESTLIST:_organisationDeviceType);

                            kioskAnonymousReply = organisationLinkDeviceRequest.send();
                        } else {
                            // An anonymous code that is null, empty or "UNKNOWN" counts as absent
                            // and leads to a new registration.
                            if (MapLibraryConfig.getUserAnonymousCode() != null && !MapLibraryConfig.getUserAnonymousCode().isEmpty() && !MapLibraryConfig.getUserAnonymousCode().equals("UNKNOWN")) {
                                ApplicationControl_LinkDeviceRequest request = _connection.getConnection().getApplicationControlInterface().createLinkDeviceRequest();
                                request.setApplicationCode(_applicationCode);
                                request.setDeviceCode(MapLibraryConfig.getDeviceCode());
                                request.setDeviceType((xlarge == 1) ? DeviceType.ANDROIDTABLET : DeviceType.ANDROIDPHONE);
                                request.setUserCode(MapLibraryConfig.getUserAnonymousCode());
                                request.setDeviceModelName(Build.MODEL);
                                request.setDevicePushNotificationToken(MapLibraryConfig.getDeviceToken());

                                linkDeviceReply = request.send();
                            } else {
                                ApplicationControl_RegisterAnonymousUserRequest request = _connection.getConnection().getApplicationControlInterface().createRegisterAnonymousUserRequest();
                                request.setApplicationCode(_applicationCode);
                                request.setDeviceType((xlarge == 1) ? DeviceType.ANDROIDTABLET : DeviceType.ANDROIDPHONE);
                                request.setDeviceCode(MapLibraryConfig.getDeviceCode());
                                request.setDeviceModelName(Build.MODEL);

                                // The push token is only set on the registration request when it
                                // is non-empty.
                                if(MapLibraryConfig.getDeviceToken() != null && !MapLibraryConfig.getDeviceToken().equals("")){
                                    request.setDevicePushNotificationToken(MapLibraryConfig.getDeviceToken());
                                }
                                reply = request.send();
                            }
                        }

                        // Any successful request clears the failure count, so later failures get
                        // the full set of retries again.
                        retryCounterLogon = 0;

                    } catch (XlException ex) {
                        Log.i("XL-INFO - Anonymous", ex.getExceptionText() + " : " + ex.getExceptionCode());
                        m_TraceManager.logException(ex, "MapLibraryManager");

                        // Counting: the first failure raises the counter from 0 to 1 and retries;
                        // the failure seen with the counter at 5 goes to error_Handler, so there
                        // are at most six attempts in a row.
                        if (retryCounterLogon >= 5) {
                            final Message msg = error_Handler.obtainMessage();
                            msg.obj = ex;
                            error_Handler.sendMessage(msg);
                            return;
                        } else {
                            retryCounterLogon++;
                            final Message msg = retry_Handler.obtainMessage();
                            msg.obj = ex;
                            retry_Handler.sendMessage(msg);
                            return;
                        }
                    }

                    // Only one reply is set per run: the registration reply if present, else the
                    // link reply, else the organisation link reply, matching the types
                    // LogonSuccessful checks.
                    final Message msg = l_Handler.obtainMessage();
                    if (reply == null)
                    {
                        if (linkDeviceReply != null) {
                            msg.obj = linkDeviceReply;
                        } else {
                            msg.obj = kioskAnonymousReply;
                        }
                    }
                    else{
                        msg.obj = reply;
                    }

                    l_Handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Registers an anonymous user bound to an association token, only from the Inactive state. The
     * reply goes to l_Handler and therefore to the Anonymous branch of LogonSuccessful. A failure
     * is reported directly from the worker thread without retrying; any other state fires the
     * logon event, restarts monitoring and reports InvalidLibraryState.
     */
    protected void logonWithToken(final String token)
    {
        this.setRunning(true);
        if (MapLibraryState.Inactive.equals(MapLibraryConfig.getState())) {
            this.setRunning(true);
            new Thread(new Runnable() {
                public void run() {
                    ApplicationControl_RegisterAnonymousUserReply reply = null;
                    try {

                        ApplicationControl_RegisterAnonymousUserRequest request = _connection.getConnection().getApplicationControlInterface().createRegisterAnonymousUserRequest();
                        request.setApplicationCode(_applicationCode);
                        request.setDeviceType(DeviceType.ANDROIDPHONE);
                        request.setDeviceCode(MapLibraryConfig.getDeviceCode());
                        request.setDeviceModelName(Build.MODEL);
                        request.setUserAssociationToken(token);

                        if (MapLibraryConfig.getDeviceToken() != null && !MapLibraryConfig.getDeviceToken().equals("")) {
                            request.setDevicePushNotificationToken(MapLibraryConfig.getDeviceToken());
                        }
                        reply = request.send();

                    } catch (XlException ex) {
                        processException("Logon Error, check the data connection and try again", ex);
                        return;
                    }
                    final Message msg = l_Handler.obtainMessage();
                    msg.obj = reply;
                    l_Handler.sendMessage(msg);
                }
            }).start();
        } else {
            m_UpdateManager.fireLogon();

            MapLibraryConfig.profileIsDirty = true;
            MapLocationManager.startMonitoringSignificantLocationChanges();

            processException("InvalidLibraryState", new XlException("InvalidLibraryState", "MapLibraryManager", "Invalid library state for request."));;
        }
    }

    /**
     * Logs off: the trace is recorded and traces and locations are uploaded before monitoring
     * stops. With unlinkDeviceAsRoleUser the device is unlinked on the server first and
     * onLoggedOff runs when that finishes; otherwise onLoggedOff runs at once.
     */
    protected void logOff(final boolean unlinkDeviceAsRoleUser) {
        m_TraceManager.logTrace("AppState", this.getClass().getName(), "logoff", TraceType.INFORMATION);
        m_TraceManager.uploadTraces(true);

        m_LocationManager.uploadLocations();
        MapLocationManager.stopMonitoringSignificantLocationChanges();

        isRunning = false;

        if(unlinkDeviceAsRoleUser){
            unlinkDevice();
        } else {
            onLoggedOff();
        }
    }

    /**
     * Unlinks this device from the current user on the thread pool: the account code is used in
     * the Account state, otherwise the anonymous code. Any exception is only written to the trace
     * as an error, and onPostExecute calls onLoggedOff whether or not the request succeeded.
     */
    protected void unlinkDevice(){

                new AsyncTask<Void, Void, Void>() {
                    @Override protected Void doInBackground(Void... params) {
                        try {
                            String key = MapLibraryConfig.getApplicationCode();
                            String deviceCode = MapLibraryConfig.getDeviceCode();
                            String userCode;

                            if (MapLibraryConfig.getState().equals(MapLibraryState.Account)) {
                                userCode = MapLibraryConfig.getUserAccountCode();
                            } else {
                                userCode = MapLibraryConfig.getUserAnonymousCode();
                            }

                            ApplicationControl_UnlinkDeviceRequest request = new ApplicationControl_UnlinkDeviceRequest(_connection.getConnection());
                            request.setApplicationCode(key);
                            request.setDeviceCode(deviceCode);
                            request.setUserCode(userCode);
                            request.send();
                        } catch (Exception e) {
                            // The message starts with a fixed label and appends the exception
                            // message when there is one; the logged exception carries the same
                            // message or "" when it has none.
                            String message = "TravelAlertMapUpdateHandler.onLogoff ";

                            if (e.getMessage() != null) {
                                message += e.getMessage();
                            }

                            String content = e.getMessage();

                            if (content == null) {
                                content = "";
                            }

                            m_TraceManager.logException(new Exception(content), message, TraceType.ERROR);
                        }
                    return null;
                }
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        onLoggedOff();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears the account code, sets the Inactive state and persists it through _this's application
     * context, then fires the logoff event to registered handlers. The anonymous code is not
     * touched here, so a later logonAnonymous may take the link path if the configuration still
     * holds it.
     */
    protected void onLoggedOff()
    {
        MapLibraryConfig.setUserAccountCode(null);
        MapLibraryConfig.setState(MapLibraryState.Inactive);
        MapLibraryConfig.profileIsDirty = true;

        //Persist the cleared account settings.
        MapLibraryConfig.persistState(_this.getApplicationContext());

        this.setRunning(false);

        m_UpdateManager.fireLogoff();
    }

    /**
     * Remote notification payloads are handed to the event processor only while logged on; in any
     * other state they are dropped.
     */
    public void processRemoteNotification(String json) {
        Log.d("XLW", "MapLibService - processRemoteNotification");
        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            MapEventDataProcessor.obtainEventData(json);
        }
    }

    /**
     * After the handler list changes, the same update manager is handed again to the location
     * manager and event processor; nothing happens when initializeServices has not yet created it.
     */
    protected void registerUpdateHandler(MapUpdateHandler updateHandler) {

        Log.d("XL-MaplibraryService", "registerUpdateHandler");

        if (m_UpdateManager != null) {
            m_UpdateManager.registerUpdateHandler(updateHandler);

            m_LocationManager.setUpdateManager(m_UpdateManager);
            m_EventDataProcessor.setUpdateManager(m_UpdateManager);
        }
    }

    /**
     * Mirrors registerUpdateHandler, re-passing the update manager to the location manager and
     * event processor.
     */
    protected void unregisterUpdateHandler(MapUpdateHandler updateHandler) {
        m_UpdateManager.unregisterUpdateHandler(updateHandler);

        m_LocationManager.setUpdateManager(m_UpdateManager);
        m_EventDataProcessor.setUpdateManager(m_UpdateManager);
    }

    /**
     * Does nothing when the update manager has not been created yet.
     */
    protected void registerRemoteNotificationHandler(MapRemoteNotificationHandler remoteNotificationHandler, boolean interruptTask) {
        if (m_UpdateManager != null) {
            m_UpdateManager.registerRemoteNotificationHandler(remoteNotificationHandler, interruptTask);
        }
    }

    protected void unregisterRemoteNotificationHandler(MapRemoteNotificationHandler remoteNotificationHandler) {
        if (m_UpdateManager != null) {
            m_UpdateManager.unregisterRemoteNotificationHandler(remoteNotificationHandler);
        }
    }

    /**
     * Hands the whole list to the update manager to synchronize with.
     */
    protected void syncUpdateHandlers(ArrayList<MapUpdateHandler> updateHandlers) {
        m_UpdateManager.syncUpdateHandlers(updateHandlers);
    }

    protected void resetUpdateHandlers()
    {
        if (m_UpdateManager != null) {
            m_UpdateManager.resetUpdateHandlers();
        }
    }

    /**
     * Builds a new heat map manager on every call, and returns null when heat maps are off in the
     * configuration or no user is logged on.
     */
    protected MapHeatMapManager getMapHeatmapManager() {
        MapHeatMapManager retVal = null;

        if (MapLibraryConfig.isHeatmap()) {
            if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
                retVal = new MapHeatMapManager(_connection, MapLibraryConfig.getApplicationCode(), m_TraceManager);
            }
        }

        return retVal;
    }

    /**
     * Returns the shared narrowcast manager while logged on, otherwise null.
     */
    public MapNarrowcastManager getMapNarrowcastManager() {
        MapNarrowcastManager retVal = null;

        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            retVal = m_NarrowcastManager;
        }

        return retVal;
    }

    public boolean getTraceGeofences() {
        return MapLibraryConfig.isGeofenceTrace();
    }

    /**
     * Null until initializeServices has built the connection manager.
     */
    public TravelAlertConnection getConnection() {
        if(_connection == null) return null;
        return _connection.getConnection();
    }

    public HashMap<String, MapGeofence> getGeoFences() {
        return MapLibraryConfig.getGeofences();
    }

    /**
     * Both geocoding calls use the current connection and go straight to MapGeoCoder.
     */
    public ArrayList<GeocodingControl_GeocodeReply.Location> getLocationsForAddress(String addressString)
    {
        return MapGeoCoder.geocode(_connection.getConnection(), addressString);
    }

    public ArrayList<GeocodingControl_GeoresolveReply.Location> getLocationsForLatLng(double latitude, double longitude)
    {
        return MapGeoCoder.geoResolve(_connection.getConnection(), latitude, longitude);
    }

    /**
     * Fires the exception to the registered update handlers, then writes it to the trace; it is
     * called from worker threads as well as Handler callbacks, and needs both managers to exist.
     */
    private static void processException(String message, Exception exception) {
        m_UpdateManager.fireException(message, exception);

        m_TraceManager.logException(exception, "LibraryManager");
    }

    /**
     * Logged as INFORMATION and only while logged on; in other states the call has no effect.
     */
    protected void logException(String method, String exceptionText) {
        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            m_TraceManager.logException(new Exception(exceptionText), method, TraceType.INFORMATION);
        }
    }

    /**
     * Same as the four-argument logTrace with TraceType.INFORMATION.
     */
    public void logTrace(String component, String sender, String message) {
        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            m_TraceManager.logTrace(component, sender, message, TraceType.INFORMATION);
        }
    }

    /**
     * The trigger is checked locally first and then sent to BeaconListenerService. Binding with
     * BIND_AUTO_CREATE starts that service if it is not running; the binding is released once the
     * geofence is handed on.
     */
    public void triggerManualGeofence(GeofenceTriggerType triggerType, final String geofenceCode) {
        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            m_GeofenceManager.addTrigger(geofenceCode, triggerType);
            m_GeofenceManager.checkTriggers();

            //Make sure we synchronize geofences with the BeaconListenerService too
            ServiceConnection beaconServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    BeaconListenerService beaconListenerService = ((BeaconListenerService.MyBinder)service).getService();
                    // BeaconListenerService receives a one-element list holding a MANUAL geofence
                    // with the given code and trigger type.
                    beaconListenerService.checkForBeaconCodesToLoad(new ArrayList<Geofence>(Collections.singletonList(new Geofence(geofenceCode, triggerType, GeofenceType.MANUAL))));
                    // Unbinding right after the hand-over releases this one-off connection so it
                    // does not keep the beacon service bound.
                    unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) { }
            };
            bindService(new Intent(m_Context,BeaconListenerService.class), beaconServiceConnection, Context.BIND_AUTO_CREATE);

            // With geofence tracing on, each known geofence whose code matches is logged as a
            // STATISTIC under "TriggerType.Entered", whatever trigger type was passed; any
            // exception while scanning is ignored.
            if (MapLibraryConfig.isGeofenceTrace()) {
                try {
                    HashMap<String, MapGeofence> geoFences = this.getGeoFences();
                    Iterator iter = geoFences.keySet().iterator();
                    while (iter.hasNext()) {
                        MapGeofence geofence = geoFences.get(iter.next());
                        if (geofence.getGeofenceCode().equals(geofenceCode)) {
                            logTrace(geofenceCode, "Geofence." + geofence.getType().toString(), "TriggerType.Entered", TraceType.STATISTIC);
                        }
                    }
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * False while no user is logged on; otherwise the geofence manager decides.
     */
    public boolean validGeofenceCode(String geofenceCode) {
        boolean result = false;

        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            result = m_GeofenceManager.validGeofenceCode(geofenceCode);
        }

        return result;
    }

    /**
     * Writes the trace with the given type, only while logged on.
     */
    public void logTrace(String component, String sender, String message, TraceType traceType) {
        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            m_TraceManager.logTrace(component, sender, message, traceType);
        }
    }

    /**
     * Uploads stored log files only while logged on.
     */
    private void uploadLogs() {
        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            m_LocationManager.uploadLogFiles();
        }
    }

    /**
     * Both getters read straight from MapLibraryConfig without checking the profile.
     */
    public String getDeviceIdentifier() {
        return MapLibraryConfig.getDeviceCode();
    }

    public String getOrganisationCode(){
        return MapLibraryConfig.getOrganisationCode();
    }

    /**
     * Reports Inactive while the profile is not loaded, whatever state the configuration holds;
     * the logged-on checks across this class rely on this.
     */
    protected MapLibraryState getState() {
        if (MapLibraryConfig.isProfileLoaded(m_Context)){
                return MapLibraryConfig.getState();
        }
        return MapLibraryState.Inactive;
    }

    /**
     * This and the getters below return the stored value only once the profile is loaded;
     * otherwise "" for strings, EMAILADDRESS for the association type and a new empty map for
     * custom properties.
     */
    public String getApplicationCode() {
        if (MapLibraryConfig.isProfileLoaded(m_Context)){
            return MapLibraryConfig.getApplicationCode();
        }
        return "";
    }

    public String getUserDisplayName() {
        if (MapLibraryConfig.isProfileLoaded(m_Context)){
            return MapLibraryConfig.getUserDisplayName();
        }
        return "";
    }

    public UserAssociationType getUserAssociationType(){
        if (MapLibraryConfig.isProfileLoaded(m_Context)){
        return MapLibraryConfig.getUserAssociationType();
        }
        return UserAssociationType.EMAILADDRESS;
    }

    /**
     * Ignored while the profile is not loaded; the same holds for setUserDisplayName.
     */
    public void setUserAssociationType(UserAssociationType value){
        if (MapLibraryConfig.isProfileLoaded(m_Context)){
            MapLibraryConfig.setUserAssociationType(value);
        }
    }

    public void setUserDisplayName(String userDisplayName){
        if (MapLibraryConfig.isProfileLoaded(m_Context)){
            MapLibraryConfig.setUserDisplayName(userDisplayName);
        }
    }

    public String getUserCode() {
        if (MapLibraryConfig.isProfileLoaded(m_Context)) {
            return MapLibraryConfig.getUserAccountCode();
        }
        return "";
    }

    public String getUserEmailAddress() {
        if (MapLibraryConfig.isProfileLoaded(m_Context)) {
            return MapLibraryConfig.getUserEmailAddress();
        }
        return "";
    }

    protected HashMap<String, String> getCustomProfileProperties(){
        if (MapLibraryConfig.isProfileLoaded(m_Context)){
            return MapLibraryConfig.getCustomProfileProperties();
        }
        return new HashMap<String, String>();
    }

    /**
     * Converts the last location into latitude, longitude, accuracy, speed and bearing; null while
     * logged out or when no location is known yet.
     */
    protected XlGeoCoordinateM getCurrentLocation() {
        if ((MapLibraryState.Account.equals(getState())) || (MapLibraryState.Anonymous.equals(getState()))) {
            Location location = m_LocationManager.getCurrentLocation();

            if (location != null) {
                return new XlGeoCoordinateM(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getSpeed(), location.getBearing());
            }
        }

        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * From KITKAT on, a Handler loop on the calling thread runs every 120000 ms (2 minutes) and
     * sets an alarm 1200000 ms (20 minutes) ahead. The same Intent and request code 0 give the
     * same PendingIntent, so each set replaces the earlier alarm and keeps pushing it forward; it
     * only fires when the loop has stopped for 20 minutes, and onStartCommand sees the
     * ALARM_RESTART_SERVICE_DIED flag.
     */
    private void ensureServiceStaysRunning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // restart service every after some time
            final Intent restartServiceIntent = new Intent(this, MapLibraryService.class);
            restartServiceIntent.putExtra("ALARM_RESTART_SERVICE_DIED", true);

            final AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            new Handler() {
                public void handleMessage(Message msg) {
                    PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, restartServiceIntent, 0);
                    alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1200000, pendingIntent);
                    sendEmptyMessageDelayed(0, 120000); // restart alarm and check this continuously
                }
            }.sendEmptyMessageDelayed(0, 0);
        }
    }

    /**
     * The receiver may not be registered, so a failure to unregister is ignored. The static
     * location manager reference is cleared, so the next initializeServices builds a new one; the
     * other static managers are kept.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(_mapServiceBootBroadcastReceiver);
        } catch (Exception ex) {
        }

        MapLocationManager.stopMonitoringSignificantLocationChanges();
        m_LocationManager = null;
        this.setRunning(false);
        super.onDestroy();
        isRunning = false;
    }

    /**
     * Lets a bound client reach the running service instance directly.
     */
    public class MapLibraryBinder extends Binder {
        public MapLibraryService getService() {
            return MapLibraryService.this;
        }
    }

    /**
     * Stores the running flag in the default shared preferences under "IsServiceRunning"; apply
     * writes it asynchronously.
     */
    private void setRunning(boolean running) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IsServiceRunning", running);
        editor.apply();
    }

    /**
     * Shared between isOnline and InternetCheckTask: one flag marks a check in progress, the other
     * holds the latest result and starts as true.
     */
    static boolean m_IsInternetCheckBusy = false;
    static boolean m_IsInternetCheckSuccessful = true;

    /**
     * Without an active network an exception is reported and false is returned. With a network, a
     * background check of the configured URL starts if none is running, and the result of the
     * previous check is returned; while a check is still in progress true is returned. For
     * example, the first call returns the initial true while the first check runs, and a later
     * call returns what that check found.
     */
    public boolean isOnline() {
        boolean isOnline = false;
        if (isNetworkAvailable()) {
            boolean isCheckDone = !m_IsInternetCheckBusy;
            if(!m_IsInternetCheckBusy) {
                m_IsInternetCheckBusy = true;
                new InternetCheckTask().execute(getString(R.string.internet_check_url));
            }
            if (isCheckDone) {
                if (!m_IsInternetCheckSuccessful){
                    processException("INTERNET ERROR", new Exception("No connection can be made, even though the options are switched on"));
                }
                return m_IsInternetCheckSuccessful;
            }
            return true;
        } else {
            processException("INTERNET ERROR", new Exception("No internet connection switched on"));
        }

        return isOnline;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens a connection to the given URL with a 1500 ms connect timeout and reports true only for
     * an HTTP 200 response; an IOException yields false. onPostExecute stores the result and
     * clears the busy flag on the main thread.
     */
    private static class InternetCheckTask extends AsyncTask {

        public InternetCheckTask() {
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL((String) params[0]).openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                m_IsInternetCheckBusy = false;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            m_IsInternetCheckSuccessful = (Boolean) result;
            m_IsInternetCheckBusy = false;
        }
    }

    /**
     * True only when Google Play services reports SUCCESS for this context.
     */
    private boolean servicesConnected()
    {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            return false;
        }
    }


    //Geofencetriggercooldown
    public int getGeofenceTriggerCooldown() {
        // Read straight from the configuration.
        return MapLibraryConfig.getGeofenceTriggerCooldown();
    }

    //Location update interval
    public void setLocationUpdateInterval(int newInterval) {
        // The interval methods delegate to the location manager, which exists only after
        // initializeServices and is cleared again in onDestroy.
        m_LocationManager.setLocationUpdateInterval(newInterval);
    }

    public int getLocationUpdateInterval(){
        return m_LocationManager.getLocationUpdateInterval();
    }

    public void resetLocationUpdateInterval(){
        m_LocationManager.resetLocationUpdateInterval();
    }

    public void forceProfileReload(){

    }
}
