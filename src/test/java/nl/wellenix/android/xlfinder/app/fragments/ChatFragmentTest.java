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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import nl.wellenix.android.map.MapLibraryManager;
import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol.DbqDynaworkChatOverviewFragment;
import nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol.DbqDynaworkChatOverviewFragment.DbqDynaworkChatType;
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

/** J22 and J23: chats and the chat overview in MainActivity's container, against the stand-in server, with the app's library started and logged on. */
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

    /** J23: the client's threads by rule, their unread count, a thread opened as a group chat, a new thread. */
    @Test
    public void chatOverviewListsThreadsCountsUnreadOpensAGroupChatAndCreatesAThread() throws Exception {
        assertEquals(3, unreadCount());
        show(overview());
        await(() -> texts().contains("Reactie: Werkvoorbereider bouw Amsterdam"));
        assertEquals(activity.getString(R.string.dynawork_tab_bar_item_chat), activity.getSupportActionBar().getTitle());

        click("Reactie: Bouwkundig inspecteur Utrecht");
        await(() -> texts().contains("Volgende week dinsdag past mij goed."));
        assertEquals("Reactie: Bouwkundig inspecteur Utrecht", activity.getSupportActionBar().getTitle());
        assertEquals(1, unreadCount());
        View send = activity.findViewById(R.id.chatSendButton);
        await(send::isEnabled);
        ((EditText) activity.findViewById(R.id.chatEditText)).setText("Om 10 uur?");
        send.performClick();
        await(() -> texts().contains("Om 10 uur?"));
        assertEquals(Gravity.END, ((LinearLayout) view("Om 10 uur?").getParent()).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(1, unreadCount());

        activity.onBackPressed();
        await(() -> activity.getToolbar().getMenu().findItem(R.id.action_add) != null);
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_add, 0);
        await(() -> texts().contains("Starten"));
        ((EditText) view("Onderwerp")).setText("Vraag over het salaris");
        click("Starten");
        await(() -> texts().contains("Vraag over het salaris"));
        DataObject thread = server.getData().objects.values().stream()
                .filter(object -> object.text("ThreadName").equals("Vraag over het salaris")).findFirst().get();
        assertEquals(thread.id, thread.text("ThreadId"));
    }

    /** The overview pages by 25 threads: paging stops at the last one, and after a pull to refresh starts again after the first page. */
    @Test
    public void chatOverviewPagesToTheLastThreadAgainAfterARefresh() throws Exception {
        XlDocumentObjectManager objects = new XlDocumentObjectManager(activity, XlFinderApp.getMapLibraryManager().getMapLibService(), "");
        List<String> created = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 26; i++) {
            objects.createDocumentObject("{D-THREAD-CREATE}", "", null, new ArrayList<>(Arrays.asList(
                    new XlDocumentPropertyValue("ThreadName", "Gesprek " + i))), (id, exception) -> created.add(id));
        }
        await(() -> created.size() == 26);
        show(overview());
        RecyclerView rows = activity.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 25 && !refresh.isRefreshing());
        rows.scrollBy(0, 100000);
        await(() -> rows.getAdapter().getItemCount() == 28 && !refresh.isRefreshing());
        rows.scrollBy(0, 100000);
        assertFalse("no page is asked past the last thread", refresh.isRefreshing());

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> !refresh.isRefreshing());
        rows.scrollBy(0, 100000);
        await(() -> rows.getAdapter().getItemCount() == 28 && !refresh.isRefreshing());
    }

    private DbqDynaworkChatOverviewFragment overview() {
        Bundle arguments = new Bundle();
        arguments.putInt("DbqDynaworkChatType", DbqDynaworkChatType.CLIENT_RESPONSES.getValue());
        DbqDynaworkChatOverviewFragment overview = new DbqDynaworkChatOverviewFragment();
        overview.setArguments(arguments);
        return overview;
    }

    private long unreadCount() throws InterruptedException {
        List<Long> counts = new ArrayList<>();
        DbqDynaworkChatOverviewFragment.getUnreadItemCount(activity, DbqDynaworkChatType.CLIENT_RESPONSES, counts::add);
        await(() -> !counts.isEmpty());
        return counts.get(0);
    }

    /** The shown view whose text (or hint) is the text. */
    private View view(String text) {
        List<View> views = new ArrayList<>(Arrays.asList(activity.findViewById(R.id.container)));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.isShown() && (text.equals(((TextView) view).getText().toString())
                    || view instanceof EditText && ((EditText) view).getHint() != null && text.equals(((EditText) view).getHint().toString()))) {
                return view;
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    /** Taps the row or button that shows the text. */
    private void click(String text) {
        View view = view(text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
