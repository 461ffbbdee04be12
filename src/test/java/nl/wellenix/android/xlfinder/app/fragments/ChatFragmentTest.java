/*
 * Puts ChatFragment and DbqDynaworkChatOverviewFragment into MainActivity's container through
 * AppTestSupport's show, with the library already running. It reads the screen through texts() and
 * checks posted data directly in server.getData(). The chat helper builds a chat from a property
 * list that always holds ThreadId and optionally a title, a begin time and a maximum duration. The
 * overview helper always asks for client responses, and unreadCount waits on the static
 * unread-count callback. Between them the tests cover message order and posting, the rules that
 * allow posting, unread counts, opening a thread as a group chat and creating a thread, paging and
 * refreshing, and leaving the overview before it is answered.
 */
package nl.wellenix.android.xlfinder.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import nl.wellenix.android.map.MapLibraryManager;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.AppTestSupport;
import nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol.DbqDynaworkChatOverviewFragment;
import nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol.DbqDynaworkChatOverviewFragment.DbqDynaworkChatType;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubData.DataObject;

/** J22 and J23: chats and the chat overview in MainActivity's container, against the stand-in server, with the app's library started and logged on. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest extends AppTestSupport {

    @Test
    public void folderChatShowsTheThreadInOrderAndPostsAMessage() throws Exception {
        // The anonymous user logs off and on with an account (the app would log on anonymously again at once)
        MapLibraryManager manager = XlFinderApp.getMapLibraryManager();
        manager.unregisterUpdateHandler((XlFinderApp) app);
        manager.logOff(false);
        manager.logonWithAccount("inspecteur@example.org", "welkom01", null);
        // The chat is shown only after the library reports the Account state. The message posted
        // later must carry the account's user name, which an anonymous session would not have.
        idleUntil(() -> manager.getState() == MapLibraryState.Account);
        // A folder chat gets an ActionBarTitle property, which is why the title bar reads
        // "Vacatures" rather than the default chat title.
        show(chat("{F-VACANCIES}", null, null, ChatFragment.ChatType.folder, false));

        idleUntil(() -> texts().contains("Zijn er ook parttime functies?"));
        assertEquals("Vacatures", activity.getSupportActionBar().getTitle());
        List<String> texts = texts();
        // The thread must be drawn in order, with the welcome message above the question that came
        // after it.
        assertTrue(texts.indexOf("Welkom in de chat over onze vacatures. Stel hier je vragen.") < texts.indexOf("Zijn er ook parttime functies?"));
        assertTrue(texts.contains("Sam Jansen"));

        View send = activity.findViewById(R.id.chatSendButton);
        // The send button turns on asynchronously once the chat is ready. Clicking it earlier
        // would do nothing.
        idleUntil(send::isEnabled);
        ((EditText) activity.findViewById(R.id.chatEditText)).setText("Ja, voor 24 uur per week.");
        send.performClick();

        // The new message has to land below the last existing one, and the input field is cleared
        // after sending.
        idleUntil(() -> texts().indexOf("Ja, voor 24 uur per week.") > texts().indexOf("Zijn er ook parttime functies?"));
        assertEquals("", ((EditText) activity.findViewById(R.id.chatEditText)).getText().toString());
        // The posted object is looked up on the server by its text. Its ThreadId must be the
        // folder id, and its user name must be the logged-on account's name.
        DataObject posted = server.getData().objects.values().stream()
                .filter(object -> object.text("ThreadItemText").equals("Ja, voor 24 uur per week.")).findFirst().get();
        assertEquals("{F-VACANCIES}", posted.text("ThreadId"));
        assertEquals("Iris de Vries", posted.text("ThreadItemUserName"));
    }

    @Test
    public void postingNeedsAnAccountUnlessAllowedAndTheChatsTimeWindow() throws Exception {
        // With no chat type and anonymous posting not allowed, the anonymous session gets the
        // login-required text and a hidden input row. With no ActionBarTitle the title falls back
        // to chat_title.
        show(chat("{THREAD-CONTACT}", null, null, null, false));
        idleUntil(() -> texts().contains("Goedemorgen, waarmee kunnen we je helpen?"));
        assertEquals(activity.getString(R.string.chat_title), activity.getSupportActionBar().getTitle());
        assertTrue(texts().contains(activity.getString(R.string.chat_login_required)));
        assertFalse(activity.findViewById(R.id.chatInputLayout).isShown());

        // With anonymous posting allowed, a begin time long past plus a 60 duration gives
        // chat_closed, and a begin time far in the future gives chat_not_started. A begin time
        // with no maximum duration leaves the input row shown.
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
        // The client starts with 3 unread items. After the thread is opened the count is 1, so
        // opening it marked 2 as read, and the user's own reply does not raise it again.
        assertEquals(3, unreadCount());
        show(overview());
        idleUntil(() -> texts().contains("Reactie: Werkvoorbereider bouw Amsterdam"));
        assertEquals(activity.getString(R.string.dynawork_tab_bar_item_chat), activity.getSupportActionBar().getTitle());

        tap("Reactie: Bouwkundig inspecteur Utrecht");
        idleUntil(() -> texts().contains("Volgende week dinsdag past mij goed."));
        assertEquals("Reactie: Bouwkundig inspecteur Utrecht", activity.getSupportActionBar().getTitle());
        assertEquals(1, unreadCount());
        View send = activity.findViewById(R.id.chatSendButton);
        idleUntil(send::isEnabled);
        ((EditText) activity.findViewById(R.id.chatEditText)).setText("Om 10 uur?");
        send.performClick();
        idleUntil(() -> texts().contains("Om 10 uur?"));
        // Masking the gravity with RELATIVE_HORIZONTAL_GRAVITY_MASK keeps only the horizontal
        // part, which must be END for a message the user sent.
        assertEquals(Gravity.END, ((LinearLayout) view("Om 10 uur?").getParent()).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(1, unreadCount());

        activity.onBackPressed();
        // After going back, the test waits for the add item to exist again, because the overview's
        // options menu is rebuilt only after it returns.
        idleUntil(() -> item(R.id.action_add) != null);
        menu(R.id.action_add);
        idleUntil(() -> texts().contains("Starten"));
        // type and tap come from AppTestSupport. They fill the create form's subject field and
        // press its start button.
        type("Onderwerp", "Vraag over het salaris");
        tap("Starten");
        idleUntil(() -> texts().contains("Vraag over het salaris"));
        DataObject thread = server.getData().objects.values().stream()
                .filter(object -> object.text("ThreadName").equals("Vraag over het salaris")).findFirst().get();
        // The created thread's ThreadId must equal its own object id.
        assertEquals(thread.id, thread.text("ThreadId"));
    }

    /** The overview pages by 25 threads: paging stops at the last one, and after a pull to refresh starts again after the first page. */
    @Test
    public void chatOverviewPagesToTheLastThreadAgainAfterARefresh() throws Exception {
        // 26 threads are made directly through XlDocumentObjectManager so the list needs more than
        // one page. Their ids are collected in a CopyOnWriteArrayList that the callbacks add to
        // while idleUntil reads it.
        XlDocumentObjectManager objects = new XlDocumentObjectManager(activity, XlFinderApp.getMapLibraryManager().getMapLibService(), "");
        List<String> created = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 26; i++) {
            objects.createDocumentObject("{D-THREAD-CREATE}", "", null, new ArrayList<>(Arrays.asList(
                    new XlDocumentPropertyValue("ThreadName", "Gesprek " + i))), (id, exception) -> created.add(id));
        }
        idleUntil(() -> created.size() == 26);
        show(overview());
        RecyclerView rows = activity.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // The first page holds 25 rows. Scrolling far down loads the rest, and the total settles
        // at 28, which is 3 more than the first page.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 25 && !refresh.isRefreshing());
        rows.scrollBy(0, 100000);
        idleUntil(() -> rows.getAdapter().getItemCount() == 28 && !refresh.isRefreshing());
        // Once the last thread is shown, a further scroll must not start another load, so
        // refreshing stays false.
        rows.scrollBy(0, 100000);
        assertFalse("no page is asked past the last thread", refresh.isRefreshing());

        // A pull to refresh reloads only the first page. The scroll that follows must still be
        // able to reach all 28 rows, which shows paging started again.
        pull(refresh);
        idleUntil(() -> !refresh.isRefreshing());
        rows.scrollBy(0, 100000);
        idleUntil(() -> rows.getAdapter().getItemCount() == 28 && !refresh.isRefreshing());
    }

    /** Left before its threads and create forms arrive, the overview drops them. */
    @Test
    public void chatOverviewLeftBeforeItsQueriesAnswer() throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The overview is pushed onto the back stack and popped right away, before its thread and
        // create-form queries can answer.
        fragments.beginTransaction().replace(R.id.container, overview()).addToBackStack("stack").commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        // There is no assertion. The test fails only if handling a late answer throws, and it
        // waits until the AsyncTask pool has no active or queued task and the main looper is idle.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private DbqDynaworkChatOverviewFragment overview() {
        Bundle arguments = new Bundle();
        // The chat type goes into the arguments as its int value, under the key
        // "DbqDynaworkChatType".
        arguments.putInt("DbqDynaworkChatType", DbqDynaworkChatType.CLIENT_RESPONSES.getValue());
        DbqDynaworkChatOverviewFragment overview = new DbqDynaworkChatOverviewFragment();
        overview.setArguments(arguments);
        return overview;
    }

    private long unreadCount() throws InterruptedException {
        List<Long> counts = new ArrayList<>();
        // getUnreadItemCount delivers the count through a callback. The helper waits for the first
        // value and returns it.
        DbqDynaworkChatOverviewFragment.getUnreadItemCount(activity, DbqDynaworkChatType.CLIENT_RESPONSES, counts::add);
        idleUntil(() -> !counts.isEmpty());
        return counts.get(0);
    }

    /** The shown text view with the text. */
    private TextView view(String text) {
        // all comes from AppTestSupport. contentEquals compares the view's CharSequence text
        // character by character, so styled text matches too, and a missing text fails with an
        // AssertionError.
        for (TextView view : all(TextView.class)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    /**
     * ThreadId is always set and ActionBarTitle only for a folder chat. beginTime and
     * maximumDuration are left out when null, and a null chatType is still put in the arguments.
     */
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
}
