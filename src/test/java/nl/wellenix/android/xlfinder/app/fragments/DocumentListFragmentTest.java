package nl.wellenix.android.xlfinder.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.configs.DbqAppConfig;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/** J9 and J10: document lists in MainActivity's container, opened as the dashboard opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListFragmentTest {

    private static final List<String> STATUS = Arrays.asList("Wat betekent de status Actief?", "Wat betekent de status Voltooid?", "Wat betekent de status Wachtende?");

    private StubServer server;
    private ServiceController<MapLibraryService> service;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // The library's internet probe asks the server's default port, not this test's: as busy, it answers the network state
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
        DbqAppConfig.showMarkAllReadButtonFolderTypeCodes.clear();
        service.destroy();
        server.stop();
    }

    @Test
    public void faqListPagesSearchesAndOpensDocumentsAndSubfolders() throws Exception {
        show(faq());
        await(() -> rows().size() == 21);
        assertEquals("FAQ", activity.getSupportActionBar().getTitle());
        assertEquals("Installatie", rows().get(0));
        List<String> sorted = new ArrayList<>(rows().subList(1, 21));
        Collections.sort(sorted);
        assertEquals(sorted, rows().subList(1, 21));

        menu(R.id.action_search);
        assertTrue(activity.findViewById(R.id.search_text).isShown());
        search("status");
        await(() -> rows().equals(concat("Installatie", STATUS)));
        search("zebra");
        await(() -> rows().equals(Collections.singletonList("Installatie")));
        menu(R.id.action_close);
        await(() -> rows().size() == 21);
        assertFalse(activity.findViewById(R.id.search_text).isShown());

        // The next page after a search, and after opening a document that is read already
        for (int open = 0; open < 2; open++) {
            scrollToEnd();
            await(() -> rows().size() == 23);
            assertEquals(23, rows().stream().distinct().count());
            tap("Hoe log ik uit?");
            assertTrue(current() instanceof XlDocumentFragment);
            back();
            await(() -> rows().size() == 21);
        }

        scrollToEnd();
        await(() -> rows().size() == 23);
        refresh();
        await(() -> rows().size() == 21);

        tap("Installatie");
        await(() -> rows().equals(Arrays.asList("Meldingen aanzetten", "De app installeren")));
        assertEquals("Installatie", activity.getSupportActionBar().getTitle());
        menu(R.id.action_search);
        search("zebra");
        await(() -> activity.findViewById(R.id.swipeRefreshLayoutEmptyTextView).isShown());
        assertTrue(rows().isEmpty());
        back();
        await(() -> rows().size() == 21);
        assertEquals("FAQ", activity.getSupportActionBar().getTitle());
        menu(R.id.action_search);
        search("status");
        await(() -> rows().equals(concat("Installatie", STATUS)));
    }

    @Test
    public void markAllReadForTheFolderTypesTheAppConfigLists() throws Exception {
        show(faq());
        await(() -> rows().size() == 21);
        assertFalse(item(R.id.action_markallread).isVisible());
        assertTrue(unreadRows() > 0);

        DbqAppConfig.showMarkAllReadButtonFolderTypeCodes.add("FAQ");
        activity.invalidateOptionsMenu();
        await(() -> item(R.id.action_markallread).isVisible());
        assertEquals(activity.getString(R.string.documentlist_markallread), item(R.id.action_markallread).getTitle());
        menu(R.id.action_markallread);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> unreadRows() == 0 && rows().size() == 21);
    }

    @Test
    public void folderWithChatShowsItsHeaderDocumentAndChatMenuAndChatInsteadOfAnEmptyList() throws Exception {
        show(list("FolderName", "Vacatures"));
        await(() -> rows().size() > 0 && texts(activity.findViewById(R.id.info_root)).contains("Wij voeren bouwkundige inspecties uit voor gemeenten en woningcorporaties."));
        await(() -> item(R.id.action_chat).isVisible());
        menu(R.id.action_chat);
        assertTrue(current() instanceof ChatFragment);

        Bundle empty = list("FolderName", "Vacatures").getArguments();
        empty.putString(DocumentListFragment.KEY_FILTER_DOCUMENT_TYPE_CODE, "NoSuchType");
        show(list(empty));
        await(() -> current() instanceof ChatFragment);
    }

    @Test
    public void objectModesListObjectsOfARuleAndOfAFolder() throws Exception {
        Bundle byRule = list("QueryByRule", "AppQueryMessages").getArguments();
        byRule.putString("DocumentObjectFields", "NewsMessageTitle");
        show(list(byRule));
        await(() -> rows().equals(Arrays.asList("Kerstsluiting", "Nieuwe versie formulier", "Gladheid op bouwplaatsen", "Nieuwe inspectieronde")));
        tap("Gladheid op bouwplaatsen");
        assertTrue(current() instanceof XlDocumentFragment);
        assertEquals("{N-2}", current().getArguments().getString("FolderDocumentObjectId"));

        Bundle inFolder = list("FolderId", "{F-ROOT}").getArguments();
        inFolder.putBoolean("QueryFolderObjects", true);
        inFolder.putString("DocumentObjectFields", "InspectionProjectName,RelationAddressCity");
        inFolder.putBoolean("AllowObjectDelete", true);
        show(list(inFolder));
        await(() -> rows().contains("Gemeentewerf Utrecht"));
        RecyclerView list = activity.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        int index = rows().indexOf("Gemeentewerf Utrecht");
        list.scrollToPosition(index);
        idle();
        list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.documentListDeleteImageView).performClick();
        await(() -> !rows().contains("Gemeentewerf Utrecht"));
        assertFalse(server.getData().objects.containsKey("{T-10}"));
    }

    @Test
    public void advertisementsFollowDocumentsThreeAndEightAndPagingStillReachesTheEnd() throws Exception {
        // What the start caches: the folder tree and the documents of each folder
        XlFolderDocumentManager manager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), activity);
        manager.queryFolders(new ArrayList<>(), 999, true, false, folders -> { });
        await(() -> !manager.getAdvertisementFolderId().isEmpty());
        manager.queryDocuments(new ArrayList<>(Arrays.asList(manager.getAdvertisementFolderId())), true);
        await(() -> manager.getDocumentsForFolder(manager.getAdvertisementFolderId()) != null);
        new XlDocumentManager(service.get(), XlFinderApp.getOrganisationCode()).LoadDocuments(new ArrayList<>(Arrays.asList("{D-AD-1}")), "", true);
        await(() -> new XlDocumentManager(service.get(), XlFinderApp.getOrganisationCode()).getDocument("{D-AD-1}") != null);
        try (InputStream image = new URL("http://" + server.getHostAddress() + "/scripts/amwebconnector.dll/~services/Documents/?&DocumentElementId=E-AD").openStream()) {
            Files.copy(image, activity.getFileStreamPath("XlImage-E-AD").toPath());
        }

        show(faq());
        await(() -> rows().size() == 25);
        String ad = "Cursus veilig werken op hoogte " + activity.getString(R.string.documentlist_advertisement);
        assertEquals(ad, rows().get(4));
        assertEquals(ad, rows().get(10));
        assertEquals(View.VISIBLE, rowViews().get(4).findViewById(R.id.documentListImageView).getVisibility());

        scrollToEnd();
        await(() -> rows().size() == 27);
    }

    @Test
    public void toolbarItemsOfTheNextScreenReachItOnceTheListIsGone() throws Exception {
        show(faq());
        await(() -> rows().size() == 21);
        MenuScreen next = new MenuScreen();
        show(next);
        await(() -> item(MenuScreen.ITEM) != null);
        menu(MenuScreen.ITEM);
        assertTrue(next.selected);
    }

    /** A screen with one toolbar item, handled the way the app's screens handle theirs. */
    public static class MenuScreen extends Fragment {
        static final int ITEM = 42;
        boolean selected;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            menu.add(0, ITEM, 0, "Item");
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            selected = item.getItemId() == ITEM;
            return true;
        }
    }

    /** The arguments the dashboard's FAQ tile gives. */
    private DocumentListFragment faq() {
        Bundle arguments = list("FolderTypeCode", "FAQ").getArguments();
        arguments.putString("Title", activity.getString(R.string.main_menu_faq));
        arguments.putBoolean("ShowListViewImage", false);
        return list(arguments);
    }

    private static DocumentListFragment list(String key, String value) {
        Bundle arguments = new Bundle();
        arguments.putString(key, value);
        return list(arguments);
    }

    private static DocumentListFragment list(Bundle arguments) {
        DocumentListFragment fragment = new DocumentListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("stack").commit();
        idle();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private MenuItem item(int id) {
        return activity.getToolbar().getMenu().findItem(id);
    }

    private void menu(int id) {
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
        idle();
    }

    private void refresh() throws Exception {
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    private void scrollToEnd() {
        RecyclerView list = activity.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, list.getHeight());
            idle();
        }
    }

    private void tap(String row) {
        RecyclerView list = activity.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        int index = rows().indexOf(row);
        list.scrollToPosition(index);
        idle();
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    /** Each row of the shown list as its texts, as the list's adapter draws it. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews()) {
            rows.add(String.join(" ", texts(row)));
        }
        return rows;
    }

    private int unreadRows() {
        int unread = 0;
        for (View row : rowViews()) {
            View marker = row.findViewById(R.id.documentListUnreadView);
            unread += marker != null && marker.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return unread;
    }

    @SuppressWarnings("unchecked")
    private List<View> rowViews() {
        List<View> views = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        if (list == null || !list.isShown()) {
            return views;
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            views.add(holder.itemView);
        }
        return views;
    }

    /** The texts of the visible text views, in order. */
    private static List<String> texts(View view) {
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

    private static List<String> concat(String first, List<String> rest) {
        List<String> all = new ArrayList<>(Collections.singletonList(first));
        all.addAll(rest);
        return all;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while real time passes (AsyncTasks and the list's folder thread run on real threads). */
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
