/*
 * Starts, binds to and forwards calls to MapLibraryService, acting as the app-facing handle for
 * logon, registration, geofences, tracing, location and profile data. Each constructor ends in
 * startMapLibraryService, which starts and binds the service. When binding completes,
 * onServiceConnected stores the service, forces a profile reload and replays the locally cached
 * update handlers through sendInitializedMessage. Until then, and after a disconnect,
 * mapLibService is null and the forwarding methods do nothing or return fixed defaults. m_Context
 * and m_ApplicationCode are static, so they hold the values of the most recent instance that set
 * them. checkUserEmailAddress is the only method that talks to the server itself, on an AsyncTask.
 */
package nl.wellenix.android.map;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import nl.wellenix.TravelAlert.ApplicationControl_CheckUserEMailAddressReply;
import nl.wellenix.TravelAlert.ApplicationControl_CheckUserEMailAddressRequest;
import nl.wellenix.TravelAlert.GeocodingControl_GeocodeReply;
import nl.wellenix.TravelAlert.GeocodingControl_GeoresolveReply;
import nl.wellenix.TravelAlert.GeofenceTriggerType;
import nl.wellenix.TravelAlert.OrganisationDeviceType;
import nl.wellenix.TravelAlert.TraceType;
import nl.wellenix.TravelAlert.TravelAlertConnection;
import nl.wellenix.TravelAlert.UserAssociationType;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.android.map.enums.MapLibraryState;

public final class MapLibraryManager {

	/**
	 * Callback for checkUserEmailAddress: on success userCode is the server's user code, or an
	 * empty string if none came back, and xlException is null; on failure userCode is null and
	 * xlException is set.
	 */
	public interface CheckUserEmailAddressListener {
		void onDidCheckUserEmailAddress(String userCode, XlException xlException);
	}

	/**
	 * Logged by logOff(boolean) when it is called while the service is not bound.
	 */
	private static final String MAPLIB_NOT_INITIALIZED = "The MapLibraryService had not been bound yet";
	private static final String EXPIRED = "LibraryExpired";
	private static final String TAG = "XL-INFO";

	public static final String BROADCAST_UPDATE_INBOX = "BROADCAST UPDATE INBOX";

	/**
	 * Static, so every instance shares it and each constructor overwrites it; logOff() reads it to
	 * reach the default shared preferences.
	 */
	private static Context m_Context;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every forwarding
     * method checks it before use.
     */
    private MapLibraryService mapLibService;
	/**
	 * Set by init and updateMapLibraryManagerConfig, but not by the constructor that takes a
	 * handler list; read only when building the e-mail check request.
	 */
	private static String m_ApplicationCode;
	/**
	 * Local copy of the registered handlers, so handlers added before the service is bound can be
	 * handed to it once binding completes.
	 */
	private ArrayList<MapUpdateHandler> m_UpdateHandlers = new ArrayList<MapUpdateHandler>();

   	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast only holds when the binder is the service's own MapLibraryBinder.
            MapLibraryService.MapLibraryBinder b = (MapLibraryService.MapLibraryBinder) binder;
            mapLibService = b.getService();
            // Profile reload is requested before handlers are replayed and told the library has
            // started.
            mapLibService.forceProfileReload();
			sendInitializedMessage();
        }

        public void onServiceDisconnected(ComponentName className) {
        	// From here on, calls become no-ops or return defaults until a new connection arrives.
        	mapLibService = null;
        }
	};


	/**
	 * Shortest form: no module codes, empty server URL, organisation and portal device codes, no
	 * organisation registration and a null device type.
	 */
	public MapLibraryManager(
			Context context,
			String gcmProjectNumber,
			String applicationCode,
			MapUpdateHandler mapUpdateHandler)  throws ApplicationCodeMandatoryException {

		init(context, gcmProjectNumber, applicationCode, mapUpdateHandler, null, "", "", false, "", null);
	}

	public MapLibraryManager(
		Context context,
		String gcmProjectNumber,
		String applicationCode,
		MapUpdateHandler mapUpdateHandler,
		ArrayList<String> moduleCodes) throws ApplicationCodeMandatoryException {

		init(context, gcmProjectNumber, applicationCode, mapUpdateHandler, moduleCodes, "", "", false, "", null);
	}

	public MapLibraryManager(
		Context context,
		String gcmProjectNumber,
		String applicationCode,
		MapUpdateHandler mapUpdateHandler,
		ArrayList<String> moduleCodes,
		String serverUrl,
		String organisationCode,
		boolean registerOnOrganisation,
		String portalDeviceCode,
		OrganisationDeviceType organisationDeviceType) throws ApplicationCodeMandatoryException {

		init(context, gcmProjectNumber, applicationCode, mapUpdateHandler, moduleCodes, serverUrl, organisationCode, registerOnOrganisation, portalDeviceCode, organisationDeviceType);
	}

	/**
	 * Unlike the other constructors, this one does not check applicationCode and does not set
	 * m_ApplicationCode. It stores context but starts and binds the service with
	 * applicationContext.
	 */
	public MapLibraryManager(
		Context context,
		ArrayList<MapUpdateHandler> mapUpdateHandlers,
		Context applicationContext,
		String applicationCode,
		String gcmProjectNumber,
		String serverUrl,
		ArrayList<String> moduleCodes,
		String organisationCode,
		boolean registerOnOrganisation,
		String portalDeviceCode,
		OrganisationDeviceType organisationDeviceType) throws Exception {

		// Store application context
		m_Context = context;

		isMapLibInitialized(applicationContext);

		// A null list throws before the handler cache is touched or the service is started.
		if(mapUpdateHandlers == null) {
			throw new Exception("MapUpdateHandlers is null");
		}

		// The cache is cleared first so it ends up holding exactly the given handlers;
		// registerUpdateHandler drops duplicates.
		resetUpdateHandlers();
		for(MapUpdateHandler updateHandler : mapUpdateHandlers) {
			registerUpdateHandler(updateHandler);
		}

		startMapLibraryService(
			applicationContext,
			applicationCode,
			gcmProjectNumber,
			serverUrl,
			moduleCodes,
			organisationCode,
			registerOnOrganisation,
			portalDeviceCode,
			organisationDeviceType);
	}

	/**
	 * Passes configuration to the service as intent extras under fixed keys. The gcmProjectNumber
	 * goes under DEVICETOKEN, and USEBEACONS is always true.
	 */
	private void startMapLibraryService(
			Context applicationContext,
			String applicationCode,
			String gcmProjectNumber,
			String serverUrl,
			ArrayList<String> moduleCodes,
			String organisationCode,
			boolean registerOnOrganisation,
			String portalDeviceCode,
			OrganisationDeviceType organisationDeviceType) {

		Intent intent = new Intent(applicationContext, MapLibraryService.class);
		intent.putExtra("SERVERURL", serverUrl);
		intent.putExtra("APPCODE", applicationCode);
		intent.putExtra("DEVICETOKEN", gcmProjectNumber);
		intent.putExtra("USEBEACONS", true);
		intent.putExtra("ORGANISATIONCODE", organisationCode);
		intent.putExtra("REGISTERONORGANISATION", registerOnOrganisation);
		intent.putExtra("PORTALDEVICEID", portalDeviceCode);
		intent.putExtra("ORGANISATIONDEVICETYPE", organisationDeviceType);
		intent.putStringArrayListExtra("MODULECODES", moduleCodes);

		// The service is both started and bound. Being started keeps it alive independent of this
		// binding. BIND_AUTO_CREATE creates it if needed, and onServiceConnected is called later
		// on the main thread.
		applicationContext.startService(intent);
		applicationContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void init(
			Context context,
			String gcmProjectNumber,
			String applicationCode,
			MapUpdateHandler mapUpdateHandler,
			ArrayList<String> moduleCodes,
			String serverUrl,
			String organisationCode,
			boolean registerOnOrganisation,
			String portalDeviceCode,
			OrganisationDeviceType organisationDeviceType) throws ApplicationCodeMandatoryException {

		// Null or empty application codes are rejected before any state changes, so no handler is
		// cached and the service is not started.
		if (applicationCode == null || applicationCode.isEmpty()) {
			Log.d("XL-MapLibraryManager", "ApplicationCode is mandatory");
			throw new ApplicationCodeMandatoryException();
		}

		// For a new instance mapLibService is still null here, so the handler only enters the
		// local cache and reaches the service in sendInitializedMessage.
		registerUpdateHandler(mapUpdateHandler);

		m_ApplicationCode = applicationCode;

		// Store application context
		m_Context = context;

		startMapLibraryService(
			context,
			applicationCode,
			gcmProjectNumber,
			serverUrl,
			moduleCodes,
			organisationCode,
			registerOnOrganisation,
			portalDeviceCode,
			organisationDeviceType);
	}

	/**
	 * The cached application code changes at once even when unbound; the service configuration
	 * changes only if it is bound.
	 */
	public void updateMapLibraryManagerConfig(String gcmProjectNumber, String applicationName, String serverUrl) {
		m_ApplicationCode = applicationName;

		MapLibraryService mapLibService = getMapLibService();
		if(mapLibService != null) {
			mapLibService.updateMapLibraryServiceConfig(gcmProjectNumber, applicationName, serverUrl);
		}
	}

    /**
     * Reads the IsServiceRunning flag from the app's default shared preferences; returns false
     * when the key was never written.
     */
    public static boolean isMapLibInitialized(Context applicationContext)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext.getApplicationContext());
        return sharedPreferences.getBoolean("IsServiceRunning", false);
    }

    /**
     * Logon with XL credentials
     * @param userCode the user code
     * @param password the user password
     * @param customAttributes Attributes set by host application
     */
    public void logonWithAccount(String userCode, String password, HashMap<String, String> customAttributes)
    {
    	logonWithAccount(userCode, password, false, customAttributes);
    }

    public void logonWithAccount(String userCode, String password, boolean companyLogOn, HashMap<String, String> customAttributes)
    {
		logonWithAccount(userCode, "", password, companyLogOn, customAttributes);
    }

	/**
	 * Returns silently when unbound or when the service reports it is offline. Exceptions are only
	 * logged, so the caller gets no sign of failure.
	 */
	public void logonWithAccount(String userCode, String companyCode, String password, boolean companyLogOn, HashMap<String, String> customAttributes) {
		if (mapLibService == null || !mapLibService.isOnline()) {
			return;
		}

		try {
			mapLibService.logonWithAccount(userCode, companyCode, password, companyLogOn, customAttributes);
		} catch (Exception ex) {
			Log.d("XL-Exception", ex.getMessage());
		}
	}

	/**
	 * Service exceptions go to the listener's onRegisterFailed. The unbound or offline early
	 * return calls no listener method at all.
	 */
	public void registerUser(String emailAddress, String firstName, String lastName, String password, HashMap<String, String> customAttributes, MapLibraryService.RegisterUserListener registerUserListener) {
		if (mapLibService == null || !mapLibService.isOnline()) {
			return;
		}

		try {
			mapLibService.registerUser(emailAddress, firstName, lastName, password, customAttributes, registerUserListener);
		} catch (Exception ex) {
			registerUserListener.onRegisterFailed(ex.getMessage());
		}
	}

	public void resetUserPasswordWithEmailAddress(String emailAddress, MapLibraryService.XlResetPasswordListener xlResetPasswordListener) throws Exception {
		// A null user code tells resetUserPassword to use the e-mail address.
		resetUserPassword(emailAddress, null, xlResetPasswordListener);
	}

	public void resetUserPasswordWithUserCode(String userCode, MapLibraryService.XlResetPasswordListener xlResetPasswordListener) throws Exception {
		resetUserPassword(null, userCode, xlResetPasswordListener);
	}

	/**
	 * Exactly one of emailAddress and userCode is passed non-null by the two public wrappers.
	 * Returns silently when unbound or offline; service exceptions are logged and then rethrown to
	 * the caller.
	 */
	private void resetUserPassword(String emailAddress, String userCode, MapLibraryService.XlResetPasswordListener xlResetPasswordListener) throws Exception {
		if (mapLibService == null || !mapLibService.isOnline()) {
			return;
		}

		try {
			mapLibService.resetUserPassword(emailAddress, userCode, xlResetPasswordListener);
		} catch (Exception ex) {
			Log.d("XL-Exception", ex.getMessage());
			throw ex;
		}
	}

    /**
     * Runs from onServiceConnected. It first clears the service's handler list so a rebind does
     * not register the same handlers twice. Each cached handler is then registered with the
     * service and receives onLibraryStarted.
     */
    private void sendInitializedMessage() {
    	if (mapLibService != null) {
    		mapLibService.resetUpdateHandlers();
    	}

		for(MapUpdateHandler updateHandler : m_UpdateHandlers) {
			if (mapLibService != null) {
				mapLibService.registerUpdateHandler(updateHandler);
			}
			// Called for each cached handler even if mapLibService were null, so handlers hear
			// about startup regardless.
			updateHandler.onLibraryStarted();
		}
    }

	/**
	 * Ignored while the service is unbound.
	 */
	public void setInBackground(Context applicationContext, boolean appInBackground, XlConnection connection) {
		if(mapLibService != null) {
			mapLibService.setInBackground(applicationContext, appInBackground, connection);
		}
	}

    /**
     * Logon anonymously
     */
    public void logonAnonymous()
    {
		if (mapLibService == null || !mapLibService.isOnline()) {
			return;
		}

		try {
			mapLibService.logonAnonymous();
		} catch (Exception ex) {
			Log.d("XL-Exception", ex.getMessage());
		}
    }

    /**
     * Perform logon using a token
     * @param token the logon token
     */
    public void logonWithToken(String token)
    {
		if (mapLibService == null || !mapLibService.isOnline()) {
			return;
		}

		try {
			mapLibService.logonWithToken(token);
		} catch (Exception ex) {
			Log.d("XL-Exception", ex.getMessage());
		}
    }

    /**
     * Log off
     */
    public void logOff()
    {
		// The AppLoadingFinished flag is cleared even when the service is unbound or offline and
		// no logoff happens.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_Context.getApplicationContext());

		preferences.edit().putBoolean("AppLoadingFinished", false).apply();
    	// The no-argument form always asks the service to navigate home.
    	logOff(true);
    }

    /**
     * When bound but offline it does nothing and logs nothing; only the unbound case is logged as
     * an error.
     */
    public void logOff(boolean navigateHome)
    {
		if(mapLibService != null) {
			if (mapLibService.isOnline()) {
				mapLibService.logOff(navigateHome);
			}
		} else {
			Log.e(TAG, MAPLIB_NOT_INITIALIZED);
		}
    }

	/**
	 * Dropped without notice when unbound or offline.
	 */
	public void processRemoteNotification(String notificationMessage) {
		if (mapLibService == null || !mapLibService.isOnline()) {
			return;
		}

		mapLibService.processRemoteNotification(notificationMessage);
	}

    /**
     * Unlike update handlers, these are not cached locally, so a registration made while unbound
     * has no effect.
     */
    public void registerRemoteNotificationHandler(MapRemoteNotificationHandler mapRemoteNotificationHandler, boolean replace) {
    	if(mapLibService != null) {
        	mapLibService.registerRemoteNotificationHandler(mapRemoteNotificationHandler, replace);
    	}
    }

    public void unregisterRemoteNotificationHandler(MapRemoteNotificationHandler mapRemoteNotificationHandler) {
    	if(mapLibService != null) {
    		mapLibService.unregisterRemoteNotificationHandler(mapRemoteNotificationHandler);
    	}
    }

	/**
	 * contains uses equals, so an equal handler is cached only once. When bound, the service
	 * receives it immediately as well.
	 */
	public void registerUpdateHandler(MapUpdateHandler updateHandler) {
		if(!m_UpdateHandlers.contains(updateHandler)) {
			m_UpdateHandlers.add(updateHandler);
		}

		if(mapLibService != null) {
			mapLibService.registerUpdateHandler(updateHandler);
		}
	}


	/**
	 * Removes the handler from both the local cache and, when bound, the service.
	 */
	public void unregisterUpdateHandler(MapUpdateHandler updateHandler) {
    	if(m_UpdateHandlers.contains(updateHandler)) {
    		m_UpdateHandlers.remove(updateHandler);
    	}

    	if(mapLibService != null) {
    		mapLibService.unregisterUpdateHandler(updateHandler);
    	}
    }

    /**
     * Only the local cache is replaced; handlers already registered with the service stay there.
     */
    public void resetUpdateHandlers() {
   		m_UpdateHandlers = new ArrayList<MapUpdateHandler>();
   	}

    private void syncUpdateHandlers() {
   		if(mapLibService != null) {
			mapLibService.syncUpdateHandlers(m_UpdateHandlers);
   		}
   	}


    public void logException(String form, String message) {
    	if(mapLibService != null) {
    		mapLibService.logException(form, message);
    	}
    }

    public void logTrace(String category, String code, String description) {
    	if(mapLibService != null) {
    		mapLibService.logTrace(category, code, description);
    	}
    }

	public void triggerManualGeofence(GeofenceTriggerType geofenceTriggerType, String geofenceCode) {
		if(mapLibService != null) {
			mapLibService.triggerManualGeofence(geofenceTriggerType, geofenceCode);
		}
	}


	/**
	 * False while unbound, whatever the code.
	 */
	public boolean validGeofenceCode(String geofenceCode) {
    	return mapLibService != null && mapLibService.validGeofenceCode(geofenceCode);

	}

    public void logTrace(String category, String code, String description, TraceType traceType) {
    	if(mapLibService != null) {
    		mapLibService.logTrace(category, code, description, traceType);
    	}
    }

	public String getDeviceIdentifier() {
		if(mapLibService != null) {
			return mapLibService.getDeviceIdentifier();
		}

		return null;
	}

	public String getOrganisationCode() {
		if(mapLibService != null) {
			return mapLibService.getOrganisationCode();
		}

		return null;
	}

	public String getUserDisplayName() {
		if(mapLibService != null) {
			return mapLibService.getUserDisplayName();
		}

		return null;
	}

	public void setUserDisplayName(String displayName) {
		if(mapLibService != null) {
			mapLibService.setUserDisplayName(displayName);
		}
	}

	/**
	 * Reports Inactive while the service is not bound.
	 */
	public MapLibraryState getState() {
		if(mapLibService != null) {
			return mapLibService.getState();
		}

		return MapLibraryState.Inactive;
	}

    /**
     * A new empty map while unbound lets callers iterate without a null check.
     */
    public HashMap<String, String> getCustomProfileProperties() {
    	if(mapLibService != null) {
    		return mapLibService.getCustomProfileProperties();
    	}

    	return new HashMap<String, String>();
    }

	public XlGeoCoordinateM getCurrentLocation() {
		if(mapLibService != null) {
			return mapLibService.getCurrentLocation();
		}

		return null;
	}

	public String getApplicationCode() {
		if(mapLibService != null) {
			return mapLibService.getApplicationCode();
		}

		return null;
	}

	/**
	 * EMAILADDRESS is the fallback while unbound.
	 */
	public UserAssociationType getUserAssociationType() {
		if(mapLibService != null) {
			return mapLibService.getUserAssociationType();
		}

		return UserAssociationType.EMAILADDRESS;
	}

	public void setUserAssociationType(UserAssociationType userAssociationType) {
		if(mapLibService != null) {
			mapLibService.setUserAssociationType(userAssociationType);
		}
	}

	/**
	 * Zero while unbound, as for the location update interval.
	 */
	public int getGeofenceTriggerCooldown() {
		if(mapLibService != null) {
			return mapLibService.getGeofenceTriggerCooldown();
		}

		return 0;
	}

	public MapHeatMapManager getMapHeatmapManager() {
		if(mapLibService != null) {
			return mapLibService.getMapHeatmapManager();
		}

		return null;
	}

	public MapNarrowcastManager getMapNarrowcastManager() {
		if(mapLibService != null) {
			return mapLibService.getMapNarrowcastManager();
		}

		return null;
	}

	public String getUserCode() {
		if(mapLibService != null) {
			return mapLibService.getUserCode();
		}

		return null;
	}

	public String getUserEmailAddress() {
		if(mapLibService != null) {
			return mapLibService.getUserEmailAddress();
		}

		return null;
	}

	public TravelAlertConnection getConnection() {
		if(mapLibService != null) {
			return mapLibService.getConnection();
		}

		return null;
	}

	/**
	 * Direct access to the bound service; null while unbound, so callers must check.
	 */
	public MapLibraryService getMapLibService() {
		return mapLibService;
	}

	public HashMap<String, MapGeofence> getGeofences() {
		if(mapLibService != null) {
			return mapLibService.getGeoFences();
		}

		return null;
	}

	public ArrayList<GeocodingControl_GeocodeReply.Location> getLocationsForAddress(String address) {
		if(mapLibService != null) {
			return mapLibService.getLocationsForAddress(address);
		}

		return null;
	}

	public boolean getTraceGeofences() {
		if (mapLibService != null) {
			return mapLibService.getTraceGeofences();
		}

		return false;
	}

	public ArrayList<GeocodingControl_GeoresolveReply.Location> getLocationsForLatLng(double latitude, double longitude) {
		if(mapLibService != null) {
			return mapLibService.getLocationsForLatLng(latitude, longitude);
		}

		return null;
	}

	public void setLocationUpdateInterval(int locationUpdateInterval) {
		if(mapLibService != null) {
			mapLibService.setLocationUpdateInterval(locationUpdateInterval);
		}
	}

	public int getLocationUpdateInterval() {
		if(mapLibService != null) {
			return mapLibService.getLocationUpdateInterval();
		}

		return 0;
	}

	public void resetLocationUpdateInterval() {
		if(mapLibService != null) {
			mapLibService.resetLocationUpdateInterval();
		}
	}

	/**
	 * A null listener returns before anything is built or sent. The request is built on the
	 * calling thread with getConnection(), which is null while unbound. The password is only set
	 * when it is non-empty.
	 */
	public void checkUserEmailAddress(final String emailAddress, final String password, final CheckUserEmailAddressListener listener) {
		if (listener == null) {
			return;
		}

		final ApplicationControl_CheckUserEMailAddressRequest checkUserEMailAddressRequest = new ApplicationControl_CheckUserEMailAddressRequest(getConnection());
		checkUserEMailAddressRequest.setApplicationCode(m_ApplicationCode);
		checkUserEMailAddressRequest.setUserEMailAddress(emailAddress);
		if (!XlString.isNullOrEmpty(password)) {
			checkUserEMailAddressRequest.setUserPassword(password);
		}

		// The request is sent in doInBackground off the main thread, and the listener is called
		// from onPostExecute on the main thread.
		new AsyncTask<Void, Void, Bundle>() {

			@Override
			protected Bundle doInBackground(Void... params) {

				ApplicationControl_CheckUserEMailAddressReply checkUserEMailAddressReply = null;

				// The Bundle carries either the reply or the exception from the background thread
				// to onPostExecute, under the two keys read there.
				Bundle bundle = new Bundle();

				try {

					checkUserEMailAddressReply = checkUserEMailAddressRequest.send();
					bundle.putSerializable("CheckUserEMailAddressReply", checkUserEMailAddressReply);
				}
				catch (XlException xlException) {

					bundle.putSerializable("XlException", xlException);
					Log.i(getClass().getName(), xlException.toString());
				}

				return bundle;
			}

			@Override
			protected void onPostExecute(Bundle bundle) {

				XlException xlException = null;

				if (bundle.containsKey("XlException")) {
					xlException = (XlException)bundle.getSerializable("XlException");
				}

				// There are three outcomes: an exception gives (null, exception); a missing reply
				// gives (null, a NullValue XlException made here); a reply gives (user code,
				// null).
				if (xlException != null) {
					listener.onDidCheckUserEmailAddress(null, (XlException)bundle.getSerializable("XlException"));
				}
				else {

					ApplicationControl_CheckUserEMailAddressReply checkUserEMailAddressReply = (ApplicationControl_CheckUserEMailAddressReply)bundle.getSerializable("CheckUserEMailAddressReply");
					if (checkUserEMailAddressReply == null) {
						listener.onDidCheckUserEmailAddress(null, new XlException("NullValue", "MapLibraryManager", "CheckUserEmailAddressReply is null"));
					}
					else {

						// Stays an empty string when the reply has no user code or getUserCode
						// throws; that exception is swallowed.
						String result = "";
						try {
							// Get user code to send back to app
							if(!checkUserEMailAddressReply.isNullUserCode()) {
								result = checkUserEMailAddressReply.getUserCode();
							}
						} catch (XlException e) {}

						listener.onDidCheckUserEmailAddress(result, null);
					}
				}

				super.onPostExecute(bundle);
			}
		}.execute();
	}

}
