package nl.wellenix.android.xlfinder.app.xldocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import nl.wellenix.TravelAlert.UserAssociationType;
import nl.wellenix.android.map.MapLibraryManager;
import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.xlfinder.app.activities.LoadActivity;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.XlRegisterUser.XlUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** J15 to J20: the account jobs against the stand-in server, on the app as it starts (anonymous user). */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static final String EMAIL = "inspecteur@example.org";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private StubServer server;
    private MapLibraryManager manager;

    @Before
    public void startApp() throws Exception {
        // isOnline probes the stand-in server on its default port; a probe still running makes it answer the
        // network state, as a device with internet does
        Field busy = MapLibraryService.class.getDeclaredField("m_IsInternetCheckBusy");
        busy.setAccessible(true);
        busy.set(null, true);
        server = StubServer.start(0);
        XlFinderApp.setServerUrl(server.getHostAddress());
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MapLibraryService.class));
        XlFinderApp.initMapLibraryManager();
        manager = XlFinderApp.getMapLibraryManager();
        idleUntil(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        Intent intent = shadowOf(app).getNextStartedService();
        MapLibraryService service = Robolectric.buildService(MapLibraryService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(new ComponentName(app, MapLibraryService.class), service.onBind(intent));
        idleUntil(() -> manager.getState() == MapLibraryState.Anonymous);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void register(String email, String password, boolean registerNew) throws InterruptedException {
        XlUser user = new XlUser(email, "", "", email, "", null, UserAssociationType.EMAILADDRESS);
        user.setUserPassword(password);
        user.setRegisterNew(registerNew);
        new XlRegisterUser(app, user, (success, message) -> results.add(success + " " + message), manager).startRegistration();
        idleUntil(() -> !results.isEmpty());
    }

    @Test
    public void logInWithEMailAndPasswordGivesTheAccountAndLinksThePushToken() throws Exception {
        register(EMAIL, "welkom01", false);

        assertEquals(List.of("true null"), results);
        assertEquals(MapLibraryState.Account, manager.getState());
        assertEquals("U0000001", manager.getUserCode());
        String device = manager.getDeviceIdentifier();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        idleUntil(() -> token.equals(server.getData().pushTokens.get(device)));
        assertEquals("U0000001", server.getData().devices.get(device));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheAnonymousUserComesBack() throws Exception {
        register(EMAIL, "verkeerd", false);

        assertEquals(List.of("false The password is not correct."), results);
        idleUntil(() -> manager.getState() == MapLibraryState.Anonymous);
    }

    @Test
    public void registerANewAddressLogsItOn() throws Exception {
        register("nieuw@example.org", "geheim12", true);

        assertEquals(List.of("true null"), results);
        assertEquals(server.getData().userByEMail("nieuw@example.org").code, manager.getUserCode());
    }

    @Test
    public void logoutBringsTheAppBackToItsStartAsAnonymousUser() throws Exception {
        register(EMAIL, "welkom01", false);
        XlFinderApp.setContinueLogoff(true);
        manager.logOff();

        idleUntil(() -> manager.getState() == MapLibraryState.Anonymous);
        assertEquals(LoadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
