/*
 * Opens DocumentListFragment in MainActivity's container with the kinds of arguments the dashboard
 * uses, then checks the list through rows(). rows() builds and binds a fresh holder for every
 * adapter position, so rows that are off screen are counted too. The tests cover FAQ paging,
 * search, opening documents and subfolders, mark all read driven by the static DbqAppConfig,
 * header documents and chat, picking a document's language version, object lists, advertisement
 * rows, and the next screen's toolbar. Helpers scroll, tap rows and wait on the main looper
 * between steps.
 */
package nl.wellenix.android.xlfinder.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.AppTestSupport;
import nl.wellenix.android.xlfinder.app.configs.DbqAppConfig;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubData;

/** J9 and J10: document lists in MainActivity's container, opened as the dashboard opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListFragmentTest extends AppTestSupport {

    /**
     * These are the three FAQ titles a search for "status" leaves in the list, shown after the
     * "Installatie" subfolder row.
     */
    private static final List<String> STATUS = Arrays.asList("Wat betekent de status Actief?", "Wat betekent de status Voltooid?", "Wat betekent de status Wachtende?");

    /**
     * showMarkAllReadButtonFolderTypeCodes is static, so the "FAQ" entry one test adds would
     * otherwise stay set for later tests in the same process.
     */
    @After
    public void clearAppConfig() {
        DbqAppConfig.showMarkAllReadButtonFolderTypeCodes.clear();
    }

    @Test
    public void faqListPagesSearchesAndOpensDocumentsAndSubfolders() throws Exception {
        show(faq());
        // The first page has 21 rows: the "Installatie" subfolder first, then 20 documents sorted
        // by title in String order.
        idleUntil(() -> rows().size() == 21);
        assertEquals("FAQ", activity.getSupportActionBar().getTitle());
        assertEquals("Installatie", rows().get(0));
        List<String> sorted = new ArrayList<>(rows().subList(1, 21));
        Collections.sort(sorted);
        assertEquals(sorted, rows().subList(1, 21));

        menu(R.id.action_search);
        assertTrue(activity.findViewById(R.id.search_text).isShown());
        search("status");
        // Searching keeps the subfolder row and filters only the documents: "status" leaves the
        // three STATUS titles, and "zebra" leaves the folder row alone. Closing the search brings
        // back all 21 rows.
        idleUntil(() -> rows().equals(concat("Installatie", STATUS)));
        search("zebra");
        idleUntil(() -> rows().equals(Collections.singletonList("Installatie")));
        menu(R.id.action_close);
        idleUntil(() -> rows().size() == 21);
        assertFalse(activity.findViewById(R.id.search_text).isShown());

        // The next page after a search, and after opening a document that is read already
        for (int open = 0; open < 2; open++) {
            // Scrolling to the end loads the next page, for 23 rows with no duplicates. Opening a
            // document and going back resets the list to the first page of 21. The second time
            // round, the document opened is already read.
            scrollToEnd();
            idleUntil(() -> rows().size() == 23);
            assertEquals(23, rows().stream().distinct().count());
            tapRow("Hoe log ik uit?");
            assertTrue(screen() instanceof XlDocumentFragment);
            back();
            idleUntil(() -> rows().size() == 21);
        }

        scrollToEnd();
        idleUntil(() -> rows().size() == 23);
        // A pull to refresh drops the list back from 23 rows to the first page of 21.
        pull(activity.findViewById(R.id.swipeRefreshLayout));
        idleUntil(() -> rows().size() == 21);

        // Tapping the folder row opens the subfolder's own list, with its two documents, under the
        // folder's name.
        tapRow("Installatie");
        idleUntil(() -> rows().equals(Arrays.asList("Meldingen aanzetten", "De app installeren")));
        assertEquals("Installatie", activity.getSupportActionBar().getTitle());
        menu(R.id.action_search);
        search("zebra");
        // In the subfolder a search with no match shows the empty-text view. rows() is empty
        // because rowViews returns nothing while the list is hidden.
        idleUntil(() -> activity.findViewById(R.id.swipeRefreshLayoutEmptyTextView).isShown());
        assertTrue(rows().isEmpty());
        // Going back restores the root title, and searching there still works.
        back();
        idleUntil(() -> rows().size() == 21);
        assertEquals("FAQ", activity.getSupportActionBar().getTitle());
        menu(R.id.action_search);
        search("status");
        idleUntil(() -> rows().equals(concat("Installatie", STATUS)));
    }

    @Test
    public void markAllReadForTheFolderTypesTheAppConfigLists() throws Exception {
        show(faq());
        idleUntil(() -> rows().size() == 21);
        // The mark-all-read item stays hidden until the folder type code is in the static list.
        // invalidateOptionsMenu makes the fragment rebuild its menu and pick up the change.
        assertFalse(item(R.id.action_markallread).isVisible());
        assertTrue(unreadRows() > 0);

        DbqAppConfig.showMarkAllReadButtonFolderTypeCodes.add("FAQ");
        activity.invalidateOptionsMenu();
        idleUntil(() -> item(R.id.action_markallread).isVisible());
        assertEquals(activity.getString(R.string.documentlist_markallread), item(R.id.action_markallread).getTitle());
        menu(R.id.action_markallread);
        // The positive button of the confirm dialog marks everything read. The wait needs every
        // unread marker gone while the list still holds 21 rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> unreadRows() == 0 && rows().size() == 21);
    }

    @Test
    public void folderWithChatShowsItsHeaderDocumentAndChatMenuAndChatInsteadOfAnEmptyList() throws Exception {
        show(list("FolderName", "Vacatures"));
        // A folder given by name shows its header document in info_root and offers a chat item in
        // the toolbar that opens ChatFragment.
        idleUntil(() -> rows().size() > 0 && texts(activity.findViewById(R.id.info_root)).contains("Wij voeren bouwkundige inspecties uit voor gemeenten en woningcorporaties."));
        idleUntil(() -> item(R.id.action_chat).isVisible());
        menu(R.id.action_chat);
        assertTrue(screen() instanceof ChatFragment);

        Bundle empty = list("FolderName", "Vacatures").getArguments();
        // A document type filter that matches nothing leaves the list empty, and the fragment then
        // shows the chat in its place.
        empty.putString(DocumentListFragment.KEY_FILTER_DOCUMENT_TYPE_CODE, "NoSuchType");
        show(list(empty));
        idleUntil(() -> screen() instanceof ChatFragment);
    }

    @Test
    public void documentChatFollowsEachDocumentsFolderWhateverOrderTheNamesCome() throws Exception {
        // Two folder names given comma-separated show both folders' documents. Each document's own
        // folder decides DocumentChatAllowed: false for the install document, true for the
        // vacancy.
        Bundle arguments = list("FolderName", "Vacatures,Installatie").getArguments();
        arguments.putBoolean("ShowHeaderDocument", false);
        show(list(arguments));
        idleUntil(() -> rows().contains("De app installeren") && rows().contains("Bouwkundig inspecteur Utrecht"));
        tapRow("De app installeren");
        assertFalse(screen().getArguments().getBoolean("DocumentChatAllowed"));
        back();
        idleUntil(() -> rows().contains("Bouwkundig inspecteur Utrecht"));
        tapRow("Bouwkundig inspecteur Utrecht");
        assertTrue(screen().getArguments().getBoolean("DocumentChatAllowed"));
    }

    @Test
    public void aDocumentCodeTurnsIntoTheVersionInTheDevicesLanguage() throws Exception {
        // The test holds the data's lock while adding, so the server never reads a half-added
        // document. It adds a German and a Belgian Dutch version under the same code "Welcome" to
        // the install folder and indexes each one in documents and documentFolders.
        synchronized (server.getData()) {
            for (String[] version : new String[][] {{"{D-WELCOME-DE}", "GERMAN", "03"}, {"{D-WELCOME-BE}", "DUTCHBELGIAN", "04"}}) {
                StubData.Node document = server.getData().folders.get("{F-FAQ-INSTALL}").add("Document");
                document.attributes.put("Id", version[0]);
                document.attributes.put("Code", "Welcome");
                document.attributes.put("Name", "Welcome");
                document.attributes.put("Type", "Faq");
                document.attributes.put("Language", version[1]);
                document.attributes.put("Published", "2026/09/" + version[2] + " 09:00:00:000");
                server.getData().documents.put(version[0], document);
                server.getData().documentFolders.put(version[0], "{F-FAQ-INSTALL}");
            }
        }
        Locale device = Locale.getDefault();
        // The default locale is switched to German and restored in finally, so later tests keep
        // the device's locale even when this one fails. The code must resolve to the German
        // version's id.
        Locale.setDefault(Locale.GERMAN);
        try {
            List<String> found = new ArrayList<>();
            new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), activity)
                    .convertDocumentCodeToDocumentId("Welcome", "Installatie", found::add);
            idleUntil(() -> !found.isEmpty());
            assertEquals(Collections.singletonList("{D-WELCOME-DE}"), found);
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void objectModesListObjectsOfARuleAndOfAFolder() throws Exception {
        Bundle byRule = list("QueryByRule", "AppQueryMessages").getArguments();
        // DocumentObjectFields names the object field shown as the row text. The rule's objects
        // must appear in exactly the order given.
        byRule.putString("DocumentObjectFields", "NewsMessageTitle");
        show(list(byRule));
        idleUntil(() -> rows().equals(Arrays.asList("Kerstsluiting", "Nieuwe versie formulier", "Gladheid op bouwplaatsen", "Nieuwe inspectieronde")));
        tapRow("Gladheid op bouwplaatsen");
        assertTrue(screen() instanceof XlDocumentFragment);
        // Opening an object row passes the object's id to XlDocumentFragment as
        // "FolderDocumentObjectId".
        assertEquals("{N-2}", screen().getArguments().getString("FolderDocumentObjectId"));

        Bundle inFolder = list("FolderId", "{F-ROOT}").getArguments();
        inFolder.putBoolean("QueryFolderObjects", true);
        // With two fields named, the row reads both values joined by a space. AllowObjectDelete
        // gives each row a delete icon, and tapping it must remove the object from the server.
        inFolder.putString("DocumentObjectFields", "InspectionProjectName,RelationAddressCity");
        inFolder.putBoolean("AllowObjectDelete", true);
        show(list(inFolder));
        idleUntil(() -> rows().contains("Gemeentewerf Utrecht"));
        RecyclerView list = activity.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        int index = rows().indexOf("Gemeentewerf Utrecht");
        list.scrollToPosition(index);
        idle();
        // The row is scrolled into view first, so findViewHolderForAdapterPosition has a laid-out
        // holder to return.
        list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.documentListDeleteImageView).performClick();
        idleUntil(() -> !rows().contains("Gemeentewerf Utrecht"));
        assertFalse(server.getData().objects.containsKey("{T-10}"));

        // A folder given by name alone has no folder id to query its objects by
        Bundle byName = list("FolderName", "Vacatures").getArguments();
        byName.putBoolean("QueryFolderObjects", true);
        show(list(byName));
        assertTrue(screen() instanceof DocumentListFragment);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void advertisementsFollowDocumentsThreeAndEightAndPagingStillReachesTheEnd() throws Exception {
        // What the start caches: the folder tree and the documents of each folder
        XlFolderDocumentManager manager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), activity);
        manager.queryFolders(new ArrayList<>(), 999, true, false, folders -> { });
        // The advertisement folder id is only known once the folder query has answered, so the
        // test waits for it to be non-empty.
        idleUntil(() -> !manager.getAdvertisementFolderId().isEmpty());
        manager.queryDocuments(new ArrayList<>(Arrays.asList(manager.getAdvertisementFolderId())), true);
        idleUntil(() -> manager.getDocumentsForFolder(manager.getAdvertisementFolderId()) != null);
        new XlDocumentManager(service.get(), XlFinderApp.getOrganisationCode()).LoadDocuments(new ArrayList<>(Arrays.asList("{D-AD-1}")), "", true);
        idleUntil(() -> new XlDocumentManager(service.get(), XlFinderApp.getOrganisationCode()).getDocument("{D-AD-1}") != null);
        try (InputStream image = new URL("http://" + server.getHostAddress() + "/scripts/amwebconnector.dll/~services/Documents/?&DocumentElementId=E-AD").openStream()) {
            // The ad image is fetched from the server and written to files as "XlImage-E-AD", the
            // same file-name pattern the start-up load uses for images.
            Files.copy(image, activity.getFileStreamPath("XlImage-E-AD").toPath());
        }

        show(faq());
        // 25 rows is the 21 of the plain first page plus 4 ad rows. An ad row reads its title
        // followed by the documentlist_advertisement label, and rows 4 and 10 are ads.
        idleUntil(() -> rows().size() == 25);
        String ad = "Cursus veilig werken op hoogte " + activity.getString(R.string.documentlist_advertisement);
        assertEquals(ad, rows().get(4));
        assertEquals(ad, rows().get(10));
        assertEquals(View.VISIBLE, rowViews().get(4).findViewById(R.id.documentListImageView).getVisibility());

        scrollToEnd();
        // After paging, 27 rows is the 23 of the plain list plus the same 4 ads, so the ads do not
        // stop paging from reaching the end.
        idleUntil(() -> rows().size() == 27);
    }

    @Test
    public void toolbarItemsOfTheNextScreenReachItOnceTheListIsGone() throws Exception {
        show(faq());
        idleUntil(() -> rows().size() == 21);
        MenuScreen next = new MenuScreen();
        show(next);
        // The next screen's item only exists once the list has left and the menu has been rebuilt.
        // Selecting it must reach MenuScreen rather than the departed list.
        idleUntil(() -> item(MenuScreen.ITEM) != null);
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
            // Without setHasOptionsMenu(true) the host never calls onCreateOptionsMenu, and the
            // item would not appear.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            menu.add(0, ITEM, 0, "Item");
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // selected is true only when the item reaching this screen is its own ITEM.
            selected = item.getItemId() == ITEM;
            return true;
        }
    }

    /** The arguments the dashboard's FAQ tile gives. */
    private DocumentListFragment faq() {
        // The FAQ tile's arguments are the folder type code "FAQ", the main_menu_faq title, and no
        // list images.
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

    /**
     * The search runs from the text change alone. No key press is needed, and idle lets the
     * filtering finish.
     */
    private void search(String text) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
        idle();
    }

    private void scrollToEnd() {
        RecyclerView list = activity.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        // Each step scrolls by one screen height until the list cannot scroll further down. The
        // cap of 100 steps keeps the loop finite if the list keeps growing.
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, list.getHeight());
            idle();
        }
    }

    private void tapRow(String row) {
        RecyclerView list = activity.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        int index = rows().indexOf(row);
        list.scrollToPosition(index);
        idle();
        // The tap goes to the laid-out holder's itemView. A missing row gives index -1 and no
        // holder, and the test fails there.
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    /** Each row of the shown list as its texts, as the list's adapter draws it. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews()) {
            // A row's texts are joined with single spaces, so a title plus a label reads "title
            // label".
            rows.add(String.join(" ", texts(row)));
        }
        return rows;
    }

    private int unreadRows() {
        int unread = 0;
        for (View row : rowViews()) {
            View marker = row.findViewById(R.id.documentListUnreadView);
            // Rows without an unread marker view, such as folder rows, count as read.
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

    private static List<String> concat(String first, List<String> rest) {
        List<String> all = new ArrayList<>(Collections.singletonList(first));
        all.addAll(rest);
        return all;
    }
}
