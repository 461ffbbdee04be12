/*
 * Drives MapLibraryManager in a Robolectric application against a StubServer that is started anew
 * for each test, and checks manager state, handler events and what the server recorded. Before
 * each test, startManager starts the server, builds the manager with the server's URL, lets
 * connectLibrary create, start and bind MapLibraryService, and runs the looper so the "started"
 * event arrives. The shared handler writes each callback into events as a string. Tests start a
 * call, wait with idleUntil on events, state or server data, then assert. After each test,
 * stopLibrary destroys the service and stops the server.
 */
package nl.wellenix.android.map;

import static nl.wellenix.android.xlfinder.app.AppTestSupport.connectLibrary;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.idle;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.idleUntil;
import static nl.wellenix.android.xlfinder.app.AppTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.wellenix.TravelAlert.GeocodingControl_GeocodeReply;
import nl.wellenix.TravelAlert.GeocodingControl_GeoresolveReply;
import nl.wellenix.TravelAlert.GeofenceTriggerType;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xlbeacon.BeaconListenerService;
import stubs.server.StubData;
import stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** J28 and the library side of J15-J20: the map library as the app joins it, through MapLibraryManager, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapLibraryManagerTest {

    /**
     * The account address used for logon, the email check and the password reset; the email check
     * test shows the server knows it as user U0000001.
     */
    private static final String EMAIL = "inspecteur@example.org";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because library requests run on real threads while the test thread polls
     * this list in idleUntil.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StubServer server;
    private ServiceController<MapLibraryService> service;
    private MapLibraryManager manager;

    /**
     * Exceptions are recorded with their message, so tests can compare the server's exact error
     * text.
     */
    private final MapUpdateHandler handler = new MapUpdateHandler() {
        public void onLibraryStarted() { events.add("started"); }
        public void onLogon() { events.add("logon"); }
        public void onLogoff() { events.add("logoff"); }
        public void onException(String message, Exception exception) { events.add("exception " + exception.getMessage()); }
    };

    /** The manager started against a new stand-in server, with the system's part played. */
    @Before
    public void startManager() throws Exception {
        server = startServer();
        // The URL is built from the StubServer's host address with a trailing slash; the other
        // arguments are left as empty strings, nulls and false.
        manager = new MapLibraryManager(app, "", "XLFINDER", handler, null, "http://" + server.getHostAddress() + "/", "Demo", false, "", null);
        // This must follow the constructor: connectLibrary waits for the manager's bind, then
        // creates the service from the recorded start intent and hands its binder to that
        // connection.
        service = connectLibrary();
        // Delivers the queued onLibraryStarted, so every test starts with exactly "started" in
        // events.
        idle();
    }

    @After
    public void stopLibrary() {
        service.destroy();
        server.stop();
    }

    private String deviceCode() {
        // This code is the key of the server's devices and pushTokens maps, which the tests read
        // to see which user the device is linked to.
        return manager.getDeviceIdentifier();
    }

    private void logonAccount(String password) throws InterruptedException {
        manager.logonWithAccount(EMAIL, password, null);
        // Waits for any event after "started", either "logon" or "exception ...", so both the
        // success test and the failure test can use this helper.
        idleUntil(() -> events.size() > 1);
    }

    @Test
    public void managerStartsAndBindsTheServiceForTheServerAddress() {
        // No logon has been requested yet, so the only event is "started" and the state is still
        // Inactive.
        assertEquals(List.of("started"), events);
        assertSame(service.get(), manager.getMapLibService());
        assertEquals(server.getHostAddress(), manager.getConnection().getHostAddress());
        assertEquals(MapLibraryState.Inactive, manager.getState());
        assertEquals("XLFINDER", manager.getApplicationCode());
    }

    @Test
    public void anonymousLogonGivesStateAnonymousAndAUserCode() throws Exception {
        manager.logonAnonymous();
        idleUntil(() -> manager.getState() == MapLibraryState.Anonymous);

        // The anonymous user code is read after logon and must equal the user the server linked to
        // this device.
        String userCode = MapLibraryConfig.getUserAnonymousCode();
        assertEquals(userCode, server.getData().devices.get(deviceCode()));
        assertEquals(List.of("started", "logon"), events);
    }

    @Test
    public void accountLogonWithTheDataUserGivesStateAccount() throws Exception {
        logonAccount("welkom01");

        assertEquals(MapLibraryState.Account, manager.getState());
        assertEquals("U0000001", manager.getUserCode());
        // The display name arrives after the state change, so it is polled rather than asserted at
        // once.
        idleUntil(() -> "Iris de Vries".equals(manager.getUserDisplayName()));
    }

    @Test
    public void accountLogonWithAWrongPasswordGivesTheHandlersAnException() throws Exception {
        logonAccount("wrong");

        // A wrong password gives the server's message to onException, gives no "logon" event and
        // leaves the state Inactive.
        assertEquals(List.of("started", "exception The password is not correct."), events);
        assertEquals(MapLibraryState.Inactive, manager.getState());
    }

    @Test
    public void registerGivesTheNewUserCode() throws Exception {
        List<String> result = new CopyOnWriteArrayList<>();
        // On failure the listener stores "failed ...", which then fails the comparison with the
        // code the server stored for the new address.
        manager.registerUser("nieuw@example.org", "Nina", "Bakker", "geheim12", null, new MapLibraryService.RegisterUserListener() {
            public void onRegistered(String userCode) { result.add(userCode); }
            public void onRegisterFailed(String error) { result.add("failed " + error); }
        });
        idleUntil(() -> !result.isEmpty());

        assertEquals(result.get(0), server.getData().userByEMail("nieuw@example.org").code);
    }

    @Test
    public void emailCheckGivesTheUserCodeOrNothing() throws Exception {
        List<String> result = new CopyOnWriteArrayList<>();
        // Both checks run at once; the assertion expects the answers in call order, with an empty
        // string for an unknown address.
        manager.checkUserEmailAddress(EMAIL, null, (userCode, exception) -> result.add(userCode));
        manager.checkUserEmailAddress("niemand@example.org", null, (userCode, exception) -> result.add(userCode));
        idleUntil(() -> result.size() == 2);

        assertEquals(List.of("U0000001", ""), result);
    }

    @Test
    public void resetPasswordByEmailMailsANewPassword() throws Exception {
        List<String> result = new CopyOnWriteArrayList<>();
        manager.resetUserPasswordWithEmailAddress(EMAIL, new MapLibraryService.XlResetPasswordListener() {
            public void onDidResetPassword() { result.add("reset"); }
            public void onResetPasswordFailed(String error) { result.add("failed " + error); }
        });
        idleUntil(() -> !result.isEmpty());

        assertEquals(List.of("reset"), result);
        // The first element of the first recorded mail is its recipient.
        assertEquals(EMAIL, server.getData().mails.get(0)[0]);
    }

    @Test
    public void pushTokenIsLinkedToTheAccountUsersDevice() throws Exception {
        logonAccount("welkom01");
        // Sent after the account logon, so the server files the token under this device, which is
        // linked to U0000001.
        manager.getMapLibService().updatePushNotificationToken("push-token-1");
        idleUntil(() -> "push-token-1".equals(server.getData().pushTokens.get(deviceCode())));

        assertEquals("U0000001", server.getData().devices.get(deviceCode()));
    }

    @Test
    public void tokenLogonLinksTheAssociatedUser() throws Exception {
        // A token logon ends in state Anonymous, yet the server links the device to the user that
        // belongs to the token, U0000002.
        manager.logonWithToken("fb-10020");
        idleUntil(() -> manager.getState() == MapLibraryState.Anonymous);

        assertEquals("U0000002", server.getData().devices.get(deviceCode()));
    }

    @Test
    public void logoffUploadsTracesAndLocationsUnlinksTheDeviceAndEndsInactive() throws Exception {
        // The permission is granted before logon so that the library can receive the simulated fix
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        logonAccount("welkom01");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.0894);
        location.setLongitude(5.1077);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Delivers the location to the library before logOff starts.
        idle();
        manager.logOff();
        // Logoff is complete once the event has arrived and both a Location upload and a trace
        // upload with TraceMessage "logoff" have reached the server.
        idleUntil(() -> events.contains("logoff") && server.getData().uploads.stream().anyMatch(item -> "Location".equals(item.name))
                && server.getData().uploads.stream().anyMatch(item -> "logoff".equals(item.get("TraceMessage"))));

        assertEquals(MapLibraryState.Inactive, manager.getState());
        // Logoff removes the device's link on the server.
        assertEquals(null, server.getData().devices.get(deviceCode()));
        // Every upload, including those sent during logoff, carries the account user's code rather
        // than an empty one.
        for (StubData.Node item : server.getData().uploads)
            assertEquals("U0000001", item.get("UserCode"));
    }

    @Test
    public void geocodeAndGeoresolveReturnPlaces() throws Exception {
        // Geocoding returns its list directly, so no idling is needed before the asserts.
        ArrayList<GeocodingControl_GeocodeReply.Location> found = manager.getLocationsForAddress("Stationsplein Utrecht");
        assertEquals(1, found.size());
        assertEquals(52.0893, found.get(0).getLocationLatitude(), 1e-9);

        ArrayList<GeocodingControl_GeoresolveReply.Location> places = manager.getLocationsForLatLng(52.0894, 5.1077);
        assertEquals(2, places.size());
        assertTrue(places.get(0).getLocationAddress().startsWith("Stadsplateau 1"));
    }

    @Test
    public void aLoggedOnUserHasGeofencesNotificationsAndTheLocation() throws Exception {
        manager.logonAnonymous();
        idleUntil(() -> manager.getState() == MapLibraryState.Anonymous);
        List<String> notifications = new ArrayList<>();
        // The handler keeps only each notification's "Message" field, so the JSON below should
        // yield exactly "Hello".
        manager.registerRemoteNotificationHandler(notification -> notifications.add(notification.optString("Message")), true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.0894);
        location.setLongitude(5.1077);
        location.setTime(1);
        // Sets the fix as the GPS provider's last known location; getCurrentLocation below must
        // return it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        BeaconListenerService beacons = Robolectric.buildService(BeaconListenerService.class).create().get();
        // Registers a beacon service binder for this test, so a bind to BeaconListenerService
        // during the geofence trigger reaches a created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconListenerService.class), beacons.onBind(null));

        manager.triggerManualGeofence(GeofenceTriggerType.ENTERED, "Entrance");
        manager.processRemoteNotification("{\"Message\":\"Hello\"}");
        // Runs the main-looper work queued by the trigger and the notification before the asserts.
        idle();

        assertTrue(manager.validGeofenceCode("Entrance"));
        assertFalse(manager.validGeofenceCode("Exit"));
        assertEquals(List.of("Hello"), notifications);
        // The latitude must match the last known fix set above, to within 1e-9.
        assertEquals(52.0894, manager.getCurrentLocation().getLatitude(), 1e-9);
        assertNotNull(manager.getMapNarrowcastManager());
    }

    @Test
    public void laterStartsKeepTheReceiverAndARestartWithoutExtrasKeepsTheBeaconAndKioskSettings() throws Exception {
        // A second start of the same service, with start id 2.
        service.startCommand(0, 2);
        // After the later start there is still exactly one TIME_TICK receiver, so the receiver is
        // not registered twice.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        assertTrue(app.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).getBoolean("UseBeaconManager", false));

        // A kiosk start, then the restart alarm in a new process: its intent has no other extras
        service.get().onStartCommand(new Intent(app, MapLibraryService.class).putExtra(MapLibraryService.APPCODE, "XLFINDER")
                .putExtra(MapLibraryService.REGISTERONORGANISATION, true).putExtra(MapLibraryService.PORTALDEVICEID, "U0000001"), 0, 3);
        // A new service instance whose intent carries only the restart flag, as after a restart in
        // a new process; the beacon setting must survive it.
        Robolectric.buildService(MapLibraryService.class, new Intent(app, MapLibraryService.class).putExtra("ALARM_RESTART_SERVICE_DIED", true))
                .create().startCommand(0, 1);
        assertTrue(app.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).getBoolean("UseBeaconManager", false));
        manager.logonAnonymous();
        idleUntil(() -> manager.getState() == MapLibraryState.Anonymous);

        // The kiosk start's PORTALDEVICEID is still in effect after the restart: the anonymous
        // logon links the device to U0000001.
        assertEquals("U0000001", server.getData().devices.get(deviceCode()));
    }

    @Test
    public void failedAnonymousAndTokenLogonsReportTheFailureAndNoLogon() throws Exception {
        // With the server stopped, each logon can only fail; each wait is for one more event, the
        // failure report.
        server.stop();
        manager.logonAnonymous();
        idleUntil(() -> events.size() > 1);
        manager.logonWithToken("fb-10020");
        idleUntil(() -> events.size() > 2);
        // Lets any late work finish, so a late "logon" event would still be caught by the
        // assertion.
        idle();

        assertFalse(events.contains("logon"));
        assertEquals(MapLibraryState.Inactive, manager.getState());
    }

    @Test
    public void afterACompletedFailedInternetCheckTheLibraryIsOffline() throws Exception {
        // Clears the busy flag that startServer sets and records a failed last check, so isOnline
        // acts on a failed result.
        MapLibraryService.m_IsInternetCheckBusy = false;
        MapLibraryService.m_IsInternetCheckSuccessful = false;

        assertFalse(manager.getMapLibService().isOnline());
        // Waits until no internet check is running; the idle after it delivers the handler's
        // exception.
        idleUntil(() -> !MapLibraryService.m_IsInternetCheckBusy);
        idle();
        assertTrue(events.contains("exception No connection can be made, even though the options are switched on"));
    }
}
