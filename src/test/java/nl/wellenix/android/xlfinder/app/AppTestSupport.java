package nl.wellenix.android.xlfinder.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xlbeacon.BeaconListenerService;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import stubs.server.StubServer;

/**
 * What the tests share. A test class that extends it runs against the app as LoadActivity leaves it: the library
 * started against a new stand-in server and logged on anonymously, then MainActivity; its helpers read and work
 * MainActivity's container as a user does. The static helpers serve any test.
 */
public abstract class AppTestSupport {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;
    protected ServiceController<MapLibraryService> service;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        server = startServer();
        service = startLibrary();
        idleUntil(() -> XlFinderApp.getMapLibraryManager().getState() == MapLibraryState.Anonymous);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopApp() {
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A new stand-in server, the app pointed at it, and the library's bind only recorded (see connectLibrary). The
     * library's internet probe asks the server's default port, not this one: as busy, it answers the network state,
     * as a device with internet does. Each test is a new process: the library's trace manager, static, is made anew
     * for this server.
     */
    public static StubServer startServer() throws Exception {
        Field probeBusy = MapLibraryService.class.getDeclaredField("m_IsInternetCheckBusy");
        probeBusy.setAccessible(true);
        probeBusy.setBoolean(null, true);
        Field traceManager = MapLibraryService.class.getDeclaredField("m_TraceManager");
        traceManager.setAccessible(true);
        traceManager.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MapLibraryService.class));
        StubServer server = StubServer.start(0);
        XlFinderApp.setServerUrl(server.getHostAddress());
        return server;
    }

    /** The app's library started as XlFinderApp starts it, and bound. */
    public static ServiceController<MapLibraryService> startLibrary() throws InterruptedException {
        XlFinderApp.initMapLibraryManager();
        return connectLibrary();
    }

    /**
     * The system's part: the bind is only recorded; creates and starts the service the library asked for, then hands
     * its binder to the recorded connection. The beacon service that the library binds is created for it as well.
     */
    public static ServiceController<MapLibraryService> connectLibrary() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        idleUntil(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        Intent intent = shadowOf(app).getNextStartedService();
        BeaconListenerService beacons = Robolectric.buildService(BeaconListenerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconListenerService.class), beacons.onBind(null));
        ServiceController<MapLibraryService> service = Robolectric.buildService(MapLibraryService.class, intent).create().startCommand(0, 1);
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(new ComponentName(app, MapLibraryService.class), service.get().onBind(intent));
        return service;
    }

    /** The screen in MainActivity's container. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Puts the screen into the container, on the back stack, as the app opens its screens. */
    protected void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("stack").commit();
        idle();
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    protected MenuItem item(int id) {
        return activity.getToolbar().getMenu().findItem(id);
    }

    protected void menu(int id) {
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The shown views of the type in the container, in view order. */
    protected <T extends View> List<T> all(Class<T> type) {
        List<T> views = new ArrayList<>();
        collect(activity.findViewById(R.id.container), type, views);
        return views;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            views.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, views);
        }
    }

    /** The texts shown in the container, in view order. */
    protected List<String> texts() {
        return texts(activity.findViewById(R.id.container));
    }

    /** The texts the view shows, in view order: its visible labels that are not empty, not what fields hold. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the button or row that shows the text. */
    protected void tap(String text) {
        for (TextView view : all(TextView.class)) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (text.contentEquals(view.getText()) && target.isClickable()) {
                target.performClick();
                idle();
                return;
            }
        }
        fail("no " + text + " in " + texts());
    }

    /** The shown field with the hint, or null. */
    protected EditText field(String hint) {
        for (EditText field : all(EditText.class)) {
            if (hint.equals(String.valueOf(field.getHint()))) {
                return field;
            }
        }
        return null;
    }

    protected void type(String hint, String text) {
        EditText field = field(hint);
        assertNotNull("no field " + hint, field);
        field.setText(text);
    }

    /** A pull to refresh on the list, as the user's pull starts it. */
    public static void pull(SwipeRefreshLayout refresh) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while real time passes (the library's requests, AsyncTasks and downloads run on real threads). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not done within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The XML a request sends. */
    public static String pack(IXlMessageRequest request) throws Exception {
        StringWriter out = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out);
        request.pack(serializer);
        serializer.flush();
        return out.toString();
    }

    /** A parser standing on the START_TAG of the reply element, as XlRequest hands it over. */
    public static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        return parser;
    }
}
