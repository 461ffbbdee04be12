package nl.wellenix.android.xlfinder.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.wellenix.android.map.MapLibraryManager;
import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StubData.DataObject;
import stubs.server.StubServer;

/** J22: chats in MainActivity's container, against the stand-in server, with the app's library started and logged on. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private StubServer server;
    private ServiceController<MapLibraryService> service;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // isOnline probes the setting internet_check_url (the stand-in server's default port), not this test's
        // server; a probe still running makes it answer the network state, as a device with internet does
        Field internetCheckBusy = MapLibraryService.class.getDeclaredField("m_IsInternetCheckBusy");
        internetCheckBusy.setAccessible(true);
        internetCheckBusy.set(null, true);
        server = StubServer.start(0);
        XlFinderApp.setServerUrl(server.getHostAddress());
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MapLibraryService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MapLibraryService.class), service.get().onBind(null));
        XlFinderApp.initMapLibraryManager();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        await(() -> XlFinderApp.getMapLibraryManager().getState() == MapLibraryState.Anonymous);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopApp() {
        service.destroy();
        server.stop();
    }

    @Test
    public void folderChatShowsTheThreadInOrderAndPostsAMessage() throws Exception {
        // The anonymous user logs off and on with an account (the app would log on anonymously again at once)
        MapLibraryManager manager = XlFinderApp.getMapLibraryManager();
        manager.unregisterUpdateHandler((XlFinderApp) RuntimeEnvironment.getApplication());
        manager.logOff(false);
        manager.logonWithAccount("inspecteur@example.org", "welkom01", null);
        await(() -> manager.getState() == MapLibraryState.Account);
        show(chat("{F-VACANCIES}", null, null, ChatFragment.ChatType.folder, false));

        await(() -> texts().contains("Zijn er ook parttime functies?"));
        assertEquals("Vacatures", activity.getSupportActionBar().getTitle());
        List<String> texts = texts();
        assertTrue(texts.indexOf("Welkom in de chat over onze vacatures. Stel hier je vragen.") < texts.indexOf("Zijn er ook parttime functies?"));
        assertTrue(texts.contains("Sam Jansen"));

        View send = activity.findViewById(R.id.chatSendButton);
        await(send::isEnabled);
        ((EditText) activity.findViewById(R.id.chatEditText)).setText("Ja, voor 24 uur per week.");
        send.performClick();

        await(() -> texts().indexOf("Ja, voor 24 uur per week.") > texts().indexOf("Zijn er ook parttime functies?"));
        assertEquals("", ((EditText) activity.findViewById(R.id.chatEditText)).getText().toString());
        DataObject posted = server.getData().objects.values().stream()
                .filter(object -> object.text("ThreadItemText").equals("Ja, voor 24 uur per week.")).findFirst().get();
        assertEquals("{F-VACANCIES}", posted.text("ThreadId"));
        assertEquals("Iris de Vries", posted.text("ThreadItemUserName"));
    }

    @Test
    public void postingNeedsAnAccountUnlessAllowedAndTheChatsTimeWindow() throws Exception {
        show(chat("{THREAD-CONTACT}", null, null, null, false));
        await(() -> texts().contains("Goedemorgen, waarmee kunnen we je helpen?"));
        assertEquals(activity.getString(R.string.chat_title), activity.getSupportActionBar().getTitle());
        assertTrue(texts().contains(activity.getString(R.string.chat_login_required)));
        assertFalse(activity.findViewById(R.id.chatInputLayout).isShown());

        show(chat("{THREAD-CONTACT}", "2020/01/05 09:00", "60", null, true));
        assertTrue(texts().contains(activity.getString(R.string.chat_closed)));
        show(chat("{THREAD-CONTACT}", "2099/01/05 09:00", "60", null, true));
        assertTrue(texts().contains(activity.getString(R.string.chat_not_started)));
        show(chat("{THREAD-CONTACT}", "2020/01/05 09:00", null, null, true));
        assertTrue(activity.findViewById(R.id.chatInputLayout).isShown());
    }

    private ChatFragment chat(String threadId, String beginTime, String maximumDuration, ChatFragment.ChatType chatType, boolean anonymousAllowed) {
        ArrayList<XlDocumentPropertyValue> propertyValues = new ArrayList<>(Arrays.asList(new XlDocumentPropertyValue("ThreadId", threadId)));
        if (chatType == ChatFragment.ChatType.folder) {
            propertyValues.add(new XlDocumentPropertyValue("ActionBarTitle", "Vacatures"));
        }
        if (beginTime != null) {
            propertyValues.add(new XlDocumentPropertyValue("ThreadBeginTime", beginTime));
        }
        if (maximumDuration != null) {
            propertyValues.add(new XlDocumentPropertyValue("ThreadMaximumDuration", maximumDuration));
        }
        Bundle arguments = new Bundle();
        arguments.putSerializable("PropertyValues", propertyValues);
        arguments.putSerializable("ChatType", chatType);
        arguments.putBoolean(ChatFragment.KEY_IS_ANONYMOUS_CHAT_ALLOWED, anonymousAllowed);
        ChatFragment chat = new ChatFragment();
        chat.setArguments(arguments);
        return chat;
    }

    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in the container, in order. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.container), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper while real time passes (AsyncTasks run on real threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not done within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
