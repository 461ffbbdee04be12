package nl.wellenix.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import nl.wellenix.android.map.enums.MapLibraryState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** J28 and the library side of J15-J20: the map library as the app joins it, through MapLibraryManager. */
@RunWith(RobolectricTestRunner.class)
public class MapLibraryManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private ServiceController<MapLibraryService> service;

    private final MapUpdateHandler handler = new MapUpdateHandler() {
        public void onLibraryStarted() { events.add("started"); }
        public void onLogon() { events.add("logon"); }
        public void onLogoff() { events.add("logoff"); }
        public void onException(String message, Exception exception) { events.add("exception " + message); }
    };

    /** Plays the system: creates the service, runs the start the manager asked for and hands over its binder. */
    private MapLibraryManager startLibrary(String serverUrl) throws Exception {
        service = Robolectric.buildService(MapLibraryService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MapLibraryService.class), service.get().onBind(null));
        MapLibraryManager manager = new MapLibraryManager(app, "", "XLFINDER", handler, null, serverUrl, "ORG", false, "", null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @After
    public void stopLibrary() {
        if (service != null)
            service.destroy();
    }

    @Test
    public void managerStartsAndBindsTheServiceForTheServerAddress() throws Exception {
        MapLibraryManager manager = startLibrary("http://127.0.0.1:8088/");

        assertEquals(List.of("started"), events);
        assertSame(service.get(), manager.getMapLibService());
        assertEquals("127.0.0.1:8088", manager.getConnection().getHostAddress());
        assertEquals(MapLibraryState.Inactive, manager.getState());
        assertEquals("XLFINDER", manager.getApplicationCode());
    }
}
