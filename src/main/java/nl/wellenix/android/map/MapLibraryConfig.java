package nl.wellenix.android.map;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import nl.wellenix.TravelAlert.UserAssociationType;
import nl.wellenix.android.map.enums.MapLibraryState;

/**
 * The library's profile, one per process: the codes it was created with, the logged on user and the state. The user
 * part (state, account and anonymous code, e-mail, display name, association type) is persisted by persistState in the
 * private preferences "MapLibraryConfig" and read back by create, so a logon survives a restart.
 *
 * The optional parts are switched on by module codes given to create: "HEATMAP" (heat map manager),
 * "GEOFENCETRACE" (statistic traces of geofence triggers) and "SIGNIFICANTLOCATIONCHANGE" (location monitoring at
 * service start).
 */
public class MapLibraryConfig {

    private static final String PREFERENCES = "MapLibraryConfig";
    private static final int GEOFENCE_TRIGGER_COOLDOWN = 60;

    /** Set whenever the profile changed; persistState clears it. */
    public static boolean profileIsDirty = false;

    private static Context context;
    private static boolean initialized;
    private static boolean profileLoaded;
    private static boolean shouldFireProfileLoaded;
    private static String applicationCode;
    private static String organisationCode;
    private static String deviceCode;
    private static String deviceToken;
    private static ArrayList<String> moduleCodes = new ArrayList<String>();
    private static MapLibraryState state = MapLibraryState.Inactive;
    private static String userAccountCode;
    private static String userAnonymousCode;
    private static String userEmailAddress;
    private static String userDisplayName;
    private static UserAssociationType userAssociationType = UserAssociationType.EMAILADDRESS;
    private static final HashMap<String, String> customProfileProperties = new HashMap<String, String>();
    private static final HashMap<String, MapGeofence> geofences = new HashMap<String, MapGeofence>();

    /**
     * A profile belongs to one application: another application context (a new process) makes it uninitialized.
     */
    public static synchronized void setContext(Context ctx) {
        Context applicationContext = ctx.getApplicationContext();
        if (applicationContext != context)
            initialized = false;
        context = applicationContext;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Takes the codes of this start and reads the persisted user profile. The device code is the device id, or the
     * device token where the device has no id.
     */
    public static synchronized void create(Context ctx, MapConnectionManager connection, String deviceId, String token,
            String appCode, String orgCode, ArrayList<String> modules, String serverUrl) {
        context = ctx.getApplicationContext();
        deviceCode = deviceId == null || deviceId.isEmpty() ? token : deviceId;
        deviceToken = token;
        applicationCode = appCode;
        organisationCode = orgCode;
        moduleCodes = modules == null ? new ArrayList<String>() : modules;
        geofences.clear();
        customProfileProperties.clear();

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        state = MapLibraryState.valueOf(preferences.getString("State", MapLibraryState.Inactive.name()));
        userAccountCode = preferences.getString("UserAccountCode", null);
        userAnonymousCode = preferences.getString("UserAnonymousCode", null);
        userEmailAddress = preferences.getString("UserEmailAddress", null);
        userDisplayName = preferences.getString("UserDisplayName", null);
        userAssociationType = UserAssociationType.fromString(preferences.getString("UserAssociationType", "0"));
        profileIsDirty = false;
        initialized = true;
        profileLoaded = true;
    }

    public static synchronized void persistState(Context ctx) {
        ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("State", state.name())
                .putString("UserAccountCode", userAccountCode)
                .putString("UserAnonymousCode", userAnonymousCode)
                .putString("UserEmailAddress", userEmailAddress)
                .putString("UserDisplayName", userDisplayName)
                .putString("UserAssociationType", userAssociationType.getValue().toString())
                .commit();
        profileIsDirty = false;
    }

    /**
     * The server has no profile operation, so this only brings the stored profile up to date: it persists a profile
     * that changed.
     */
    public static synchronized void checkForUpdates(Context ctx, MapConnectionManager connection) {
        if (profileIsDirty && ctx != null)
            persistState(ctx);
    }

    /** The context of the profile, for the static users that have none of their own. */
    static synchronized Context getContext() {
        return context;
    }

    public static synchronized boolean isProfileLoaded(Context ctx) {
        return profileLoaded;
    }

    public static synchronized void setProfileLoaded(boolean loaded) {
        profileLoaded = loaded;
    }

    /** Kept for a profile-loaded report; MapUpdateHandler has no such callback. */
    public static synchronized void setShouldFireProfileLoaded(boolean shouldFire) {
        shouldFireProfileLoaded = shouldFire;
    }

    public static synchronized String getApplicationCode() {
        return applicationCode;
    }

    public static synchronized String getOrganisationCode() {
        return organisationCode;
    }

    public static synchronized void setOrganisationCode(String code) {
        organisationCode = code;
    }

    public static synchronized String getDeviceCode() {
        return deviceCode;
    }

    /** The push notification token of the device. */
    public static synchronized String getDeviceToken() {
        return deviceToken;
    }

    public static synchronized void setDeviceToken(String token) {
        deviceToken = token;
    }

    public static synchronized MapLibraryState getState() {
        return state;
    }

    public static synchronized void setState(MapLibraryState value) {
        state = value;
    }

    public static synchronized String getUserAccountCode() {
        return userAccountCode;
    }

    public static synchronized void setUserAccountCode(String code) {
        userAccountCode = code;
    }

    public static synchronized String getUserAnonymousCode() {
        return userAnonymousCode;
    }

    public static synchronized void setUserAnonymousCode(String code) {
        userAnonymousCode = code;
    }

    public static synchronized String getUserEmailAddress() {
        return userEmailAddress;
    }

    public static synchronized void setUserEmailAddress(String emailAddress) {
        userEmailAddress = emailAddress;
    }

    public static synchronized String getUserDisplayName() {
        return userDisplayName;
    }

    public static synchronized void setUserDisplayName(String displayName) {
        userDisplayName = displayName;
        profileIsDirty = true;
    }

    public static synchronized UserAssociationType getUserAssociationType() {
        return userAssociationType;
    }

    public static synchronized void setUserAssociationType(UserAssociationType type) {
        userAssociationType = type;
        profileIsDirty = true;
    }

    /** Profile properties of the form "Group:Code"; none are known without a server profile. */
    public static synchronized HashMap<String, String> getCustomProfileProperties() {
        return customProfileProperties;
    }

    /** The geofences known to the library by code (MapGeofenceManager keeps them). */
    public static HashMap<String, MapGeofence> getGeofences() {
        return geofences;
    }

    /** Seconds in which a repeated trigger of one geofence is ignored. */
    public static int getGeofenceTriggerCooldown() {
        return GEOFENCE_TRIGGER_COOLDOWN;
    }

    public static synchronized boolean isHeatmap() {
        return moduleCodes.contains("HEATMAP");
    }

    public static synchronized boolean isGeofenceTrace() {
        return moduleCodes.contains("GEOFENCETRACE");
    }

    public static synchronized boolean isSignificantLocationChangeActive() {
        return moduleCodes.contains("SIGNIFICANTLOCATIONCHANGE");
    }
}
