/*
 * Robolectric tests that drive the app's dashboard tiles and its folder document object lists
 * through the activity, against a server whose data the tests edit under a lock on that data. Each
 * test reaches a list either by tapping a dashboard tile or by building config items and opening a
 * list fragment directly. It then waits for rows, taps, swipes or switches tabs, and checks the
 * screen on top, the action bar, the row texts and the server data. The private helpers below turn
 * rows into lists of shown texts, find views on the top screen and run the main looper in short
 * steps so background loads can answer.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.AppTestSupport;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager.DbqDocumentActionButtonState;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager.DbqStateManager;
import nl.wellenix.android.xlfinder.app.fragments.DbqTokcelMenuFragment;
import nl.wellenix.android.xlfinder.app.fragments.DocumentListFragment;
import nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTagCategory;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StubData;

/** J2-J8: the dashboard and the folder document object lists, through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FolderDocumentObjectListsTest extends AppTestSupport {

    @Test
    public void j2TilesOpenTheirScreensWithTheUpArrowAndBackReturnsToTheDashboard() throws Exception {
        // Each entry pairs a tile title with the fragment class its screen must have.
        Object[][] tiles = {{"Inspection tasks", XlFolderDocumentObjectsFragment.class}, {"Messages", XlFolderDocumentObjectsFragment.class},
                {"Calendar", XlFolderDocumentObjectsFragment.class}, {"FAQ", DocumentListFragment.class}, {"Contact", XlDocumentFragment.class}};
        for (Object[] tile : tiles) {
            tapTile((String) tile[0]);
            assertEquals(tile[1], screen().getClass());
            assertTrue(upArrowShown());
            // Messages leaves through the up arrow and every other tile through back, so both ways
            // of returning to the dashboard are covered.
            if (tile[0].equals("Messages")) {
                assertEquals("Messages", activity.getSupportActionBar().getTitle());
                activity.onSupportNavigateUp();
            } else {
                activity.onBackPressed();
            }
            settle();
            assertTrue(screen() instanceof DbqTokcelMenuFragment);
            assertFalse(upArrowShown());
            assertEquals("Tokcel", activity.getSupportActionBar().getTitle());
        }
    }

    /**
     * The ldpi qualifier makes the layout use low density, so these pixel sizes are checked as
     * laid out at that density.
     */
    @Test
    @Config(qualifiers = "ldpi")
    public void j2j8TilesAndPeriodFilterKeepTheirSizesOnALowDensityScreen() throws Exception {
        ViewGroup tiles = view(R.id.dashboardItemsLinearLayout);
        idleUntil(() -> tiles.getChildCount() > 0);
        // The first child of the first tile row holds the margins being checked.
        ViewGroup.MarginLayoutParams tile = (ViewGroup.MarginLayoutParams) ((ViewGroup) tiles.getChildAt(0)).getChildAt(0).getLayoutParams();
        assertEquals(11, tile.leftMargin);
        assertEquals(11, tile.rightMargin);

        XlFolderDocumentObjectsTableViewConfigItem calendar = item("Agenda", "AppQueryCalendar");
        calendar.hasPeriodFilter = true;
        open(calendar);
        assertEquals(36, view(R.id.periodFilterConstraintLayout).getLayoutParams().height);
    }

    @Test
    public void j3InspectionTasksShowRowsPageOnScrollAndRefreshToTheEmptyText() throws Exception {
        tapTile("Inspection tasks");
        // The first page holds 25 rows; row 0's texts come from the shown() walk, image first.
        RecyclerView list = awaitRows(25);
        assertEquals(Arrays.asList("[image]", "Basisschool De Linde", "Oplevering nieuwbouw", "Voltooid"), row(list, 0));

        // A large scroll reaches the end of the list, which must load a further page bringing the
        // count to 30.
        list.scrollBy(0, 100000);
        idleUntil(() -> list.getAdapter().getItemCount() == 30);

        // The server reads this data on its own thread, so the edit is made under the same lock.
        synchronized (server.getData()) {
            server.getData().objects.values().removeIf(object -> object.rule.equals("AppQueryInspectionProjectTasks"));
        }
        SwipeRefreshLayout refresh = view(R.id.swipeRefreshLayout);
        pull(refresh);
        // Waiting for the refresh to end means the reload has answered before the empty list is
        // checked.
        idleUntil(() -> !refresh.isRefreshing());
        assertEquals(0, list.getAdapter().getItemCount());
        TextView empty = view(R.id.swipeRefreshLayoutEmptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("There are no inspection tasks.", empty.getText().toString());
    }

    @Test
    public void j4TaskDrillDownShowsHeaderItemsAndCloseButtonAndOpensTheirForms() throws Exception {
        tapTile("Inspection tasks");
        tapRow(awaitRows(25), "Brandweerkazerne Oost");
        View close = view(R.id.closeButton);
        // The close button shows only once the task's header has loaded, so its visibility marks
        // that the drill-down is ready.
        idleUntil(() -> close.getVisibility() == View.VISIBLE);
        RecyclerView items = awaitRows(3);
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("Task items", activity.getSupportActionBar().getTitle());
        List<String> header = shown(view(R.id.headerContainerLinearLLayout));
        assertEquals(Arrays.asList("[image]", "Brandweerkazerne Oost", "Kazerneplein 3, 3581 KA Utrecht"), header);
        assertEquals(Arrays.asList("[image]", "DAK-01", "Dakbedekking", "Actief", "2"), row(items, 0));

        assertEquals("Close task", ((TextView) close).getText().toString());
        close.performClick();
        settle();
        // Close opens its own form, with its own document id and object id.
        assertDocument("{D-CLOSE}", "{I-01-9}");

        activity.onBackPressed();
        settle();
        tapRow(awaitRows(3), "DAK-01");
        assertDocument("{D-ITEM}", "{I-01-1}");
        // An item's form carries the id of the task it belongs to.
        assertEquals("{T-01}", screen().getArguments().getString("FolderDocumentObjectParentId"));

        activity.onBackPressed();
        settle();
        // Two backs pass the item list and return to the task list, whose title must be restored.
        activity.onBackPressed();
        settle();
        assertEquals("Inspection tasks", activity.getSupportActionBar().getTitle());
        tapRow(awaitRows(25), "Sporthal De Meent");
        // Opening another task must show that task's item, not rows left from the first task.
        assertEquals("TRI-01", row(awaitRows(1), 0).get(1));
    }

    @Test
    public void j5MessagesShowTitleAndTimeAndOpenTheMessage() throws Exception {
        tapTile("Messages");
        RecyclerView list = awaitRows(4);
        // The expected time is formatted with the default locale's medium date and short time, so
        // the test holds in any locale it runs under.
        String time = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT)
                .format(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2026/12/08 07:00"));
        assertEquals(Arrays.asList("[image]", "Kerstsluiting", time), row(list, 0));

        tapRow(list, "Kerstsluiting");
        assertDocument("{D-MESSAGE}", "{N-4}");
        // A message opens from the object already in the list: the object is passed in the
        // arguments and the flag is set.
        assertTrue(screen().getArguments().getBoolean("DisallowFolderDocumentObjectGet"));
        assertNotNull(screen().getArguments().getSerializable("DocumentObject"));
    }

    @Test
    public void j6CalendarShowsTitleDescriptionPlaceAndBeginAndOpensTheMeeting() throws Exception {
        tapTile("Calendar");
        RecyclerView list = awaitRows(3);
        String begin = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT)
                .format(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2027/01/05 09:00"));
        assertEquals(Arrays.asList("[image]", "Teamoverleg", "Planning van de inspectieronde.", "Stadskantoor, zaal 3", begin), row(list, 0));

        tapRow(list, "Teamoverleg");
        assertDocument("{D-MEETING}", "{C-1}");
    }

    @Test
    public void j7AddOffersThePickerOnceAndOpensTheChosenForm() throws Exception {
        tapTile("Inspection tasks");
        awaitRows(25);
        Menu menu = activity.getToolbar().getMenu();
        // The add item shows only after the list has loaded, so the menu is polled until it is
        // present and visible.
        idleUntil(() -> menu.findItem(R.id.action_add) != null && menu.findItem(R.id.action_add).isVisible());

        menu.performIdentifierAction(R.id.action_add, 0);
        settle();
        // getShownDialogs counts every dialog shown in this test, so a second picker would make
        // the count 2.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nieuwe herinspectie", picker.getListView().getAdapter().getItem(0));
        assertEquals("Nieuwe inspectietaak", picker.getListView().getAdapter().getItem(1));
        // Position 1 picks the second entry, the new task form.
        picker.getListView().performItemClick(null, 1, 1);
        settle();
        assertTrue(screen() instanceof XlDocumentFragment);
        assertEquals("{D-CREATE-TASK}", screen().getArguments().getString("FolderDocumentId"));

        // The kept create types, marked for an update, are asked again
        XlFolderDocumentManager.shouldUpdateFolderDocumentTypeCaches(activity);
        // A fresh manager reads the kept type caches, so the mark set above must have reached
        // them.
        XlFolderDocumentManager manager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), activity);
        assertTrue(manager.getFolderDocumentTypeCache("InspectionProjectTaskCreate", manager.getRootFolderId()).shouldUpdate());
    }

    @Test
    public void j8TabsPeriodFilterSearchAndTagFilterHeader() throws Exception {
        // Meeting times are written in the server's own date format.
        java.text.SimpleDateFormat wire = new java.text.SimpleDateFormat(StubData.DATE_FORMAT);
        java.util.Calendar now = java.util.Calendar.getInstance();
        // With one meeting removed, one set to now and one a month on, the current period holds
        // one meeting and the next period another.
        synchronized (server.getData()) {
            server.getData().objects.remove("{C-3}");
            server.getData().objects.get("{C-1}").put(new StubData.Node("MeetingBeginTime", wire.format(now.getTime())));
            now.add(java.util.Calendar.MONTH, 1);
            server.getData().objects.get("{C-2}").put(new StubData.Node("MeetingBeginTime", wire.format(now.getTime())));
        }
        // A tag selected before the list opens must filter the task list and show a tag header.
        XlFolderDocumentManager tags = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), "", app);
        List<XlDocumentTagCategory> categories = new ArrayList<>();
        tags.queryDocumentTagCategories("InspectionProjectTask", null, (found, exception) -> categories.addAll(found));
        idleUntil(() -> !categories.isEmpty());
        XlDocumentTag urgent = categories.get(0).getDocumentTags().get(0);
        tags.setSelectedDocumentTag(urgent, true);

        XlFolderDocumentObjectsTableViewConfigItem tasks = item("Tasks", "AppQueryInspectionProjectTasks");
        tasks.documentTagsDocumentTypeCode = "InspectionProjectTask";
        XlFolderDocumentObjectsTableViewConfigItem calendar = item("Agenda", "AppQueryCalendar");
        calendar.hasSearch = false;
        calendar.hasPeriodFilter = true;
        open(tasks, calendar);

        // Row 0 is the tag header showing the selected tag; row 1 is the first filtered task.
        RecyclerView list = awaitRows(2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Spoed"), row(list, 0));
        assertTrue(row(list, 1).get(0).startsWith("Brandweerkazerne Oost"));
        Menu menu = activity.getToolbar().getMenu();
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        assertTrue(menu.findItem(R.id.action_filter).isVisible());

        ((TabLayout) view(R.id.tabLayout)).getTabAt(1).select();
        settle();
        assertEquals(View.VISIBLE, view(R.id.periodFilterConstraintLayout).getVisibility());
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        // The previous button starts disabled, while the next button moves the period forward one
        // step.
        assertFalse(view(R.id.periodPreviousButton).isEnabled());
        RecyclerView meetings = awaitRows(1);
        idleUntil(() -> row(meetings, 0).get(0).startsWith("Teamoverleg") && meetings.getAdapter().getItemCount() == 1);
        view(R.id.periodNextButton).performClick();
        idleUntil(() -> row(meetings, 0).get(0).startsWith("Oplevering De Linde") && meetings.getAdapter().getItemCount() == 1);

        ((TabLayout) view(R.id.tabLayout)).getTabAt(0).select();
        settle();
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 25);
        assertFalse(tags.isSelectedDocumentTag(urgent));
    }

    @Test
    public void j8ALoadOfATabLeftBeforeItAnsweredIsDropped() throws Exception {
        XlFolderDocumentObjectsTableViewConfigItem tasks = item("Tasks", "AppQueryInspectionProjectTasks");
        open(tasks, item("Messages", "AppQueryMessages"));
        RecyclerView list = awaitRows(25);
        List<Runnable> loads = new ArrayList<>();
        // Queued async tasks are kept instead of run, so the loads of both tab switches can be
        // answered in a chosen order.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ((TabLayout) view(R.id.tabLayout)).getTabAt(1).select();
        ((TabLayout) view(R.id.tabLayout)).getTabAt(0).select();
        // Resetting the executor lets later async tasks run as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The tasks answer first, the messages after
        for (int i = loads.size() - 1; i >= 0; i--) {
            loads.get(i).run();
        }
        settle();
        // The late answer must not replace the rows of the tab on screen nor fill the tasks item.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(25, tasks.folderDocumentObjects.size());
    }

    @Test
    public void j8SwipeDeletesOrSetsTheRowOnTheServer() throws Exception {
        XlFolderDocumentObjectsTableViewConfigItem tasks = item("Tasks", "AppQueryInspectionProjectTasks");
        // Deleting allowed makes a left swipe delete the row on the server.
        tasks.setDeletingAllowed(true, activity);
        // A right swipe sets the task's state property to 2 and then refreshes the objects.
        XlFolderDocumentObjectsTableViewSwipeConfigItem done = new XlFolderDocumentObjectsTableViewSwipeConfigItem();
        done.swipeDirection = XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeDirection.Right;
        done.swipeActionType = XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeActionType.Set;
        done.swipeUpdateType = XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeUpdateType.RefreshObjects;
        done.swipeDocumentPropertyCode = "InspectionProjectTaskState";
        done.swipeDocumentPropertyValue = "2";
        tasks.swipeConfig.addConfigItem(done);
        open(tasks);
        RecyclerView list = awaitRows(25);

        swipe(list, 1, ItemTouchHelper.LEFT);
        // Row 1 holds task T-04, so the left swipe must remove it from the server data.
        idleUntil(() -> !server.getData().objects.containsKey("{T-04}"));
        idleUntil(() -> list.getAdapter().getItemCount() == 24);
        // After the delete, row 1 holds the next task, T-01, which the right swipe then changes.
        assertTrue(row(list, 1).get(0).startsWith("Brandweerkazerne Oost"));

        swipe(list, 1, ItemTouchHelper.RIGHT);
        idleUntil(() -> server.getData().objects.get("{T-01}").text("InspectionProjectTaskState").equals("2"));
        // The refreshed row's first text joins its lines with newlines, and the new state shows as
        // its third line.
        idleUntil(() -> row(list, 1).get(0).startsWith("Brandweerkazerne Oost\nJaarlijkse dakinspectie\n2\n"));
    }

    @Test
    public void j8PhotoViewerPagesThroughTheListsPhotosFromTheTappedRow() throws Exception {
        XlFolderDocumentObjectsTableViewConfigItem items = item("Items", "AppQueryInspectionProjectTaskItems");
        // A config item with no rule shows, in photo viewer mode, the photos of the list's objects
        // read from this property.
        XlFolderDocumentObjectsTableViewConfigItem photos = item("Photos", null);
        photos.displayMode = XlFolderDocumentObjectsTableViewConfigItem.XlFolderDocumentObjectsTableViewConfigItemDisplayMode.PhotoViewer;
        photos.photoDocumentPropertyCode = "InspectionPhoto";
        items.config = new XlFolderDocumentObjectsTableViewConfig();
        items.config.addConfigItem(photos);
        open(items);
        // Six item rows each have a photo, so the pager holds six pages.
        RecyclerView list = awaitRows(6);

        tapRow(list, "GEV-01");
        assertTrue(screen() instanceof XlFolderDocumentObjectsPhotoFragment);
        assertEquals("Photos", activity.getSupportActionBar().getTitle());
        ViewPager pager = view(R.id.photoViewPager);
        assertEquals(6, pager.getAdapter().getCount());
        // The tapped row is the fourth, so the pager starts at index 3, and the label counts from
        // 1.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4 / 6", ((TextView) view(R.id.photoIndexTextView)).getText().toString());
    }

    @Test
    public void j8TheActionOfAnOpenedDocumentAppliesToItsRowOnReturn() throws Exception {
        tapTile("Messages");
        tapRow(awaitRows(4), "Kerstsluiting");
        // An action state set while the document is open is applied to its row when the user goes
        // back.
        DbqStateManager.setDocumentActionButtonState(activity, new DbqDocumentActionButtonState("App.Action", "ListObject.Remove"));
        activity.onBackPressed();
        settle();
        awaitRows(4);

        // A list of a root rule: the row leaves the list it was read from, before the reload
        XlFolderDocumentObjectsTableViewConfigItem tasks = item("Tasks", null);
        tasks.rootRuleCode = "AppQueryInspectionProjectTasks";
        open(tasks);
        tapRow(awaitRows(25), "Bibliotheek Centrum");
        String removed = screen().getArguments().getString("FolderDocumentObjectId");
        DbqStateManager.setDocumentActionButtonState(activity, new DbqDocumentActionButtonState("App.Action", "ListObject.Remove"));
        List<Runnable> reloads = new ArrayList<>();
        // Reloads are held back so the list size can be checked before they answer.
        ShadowPausedAsyncTask.overrideExecutor(reloads::add);
        activity.onBackPressed();
        settle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(24, tasks.folderDocumentObjects.size());
        assertFalse(tasks.folderDocumentObjects.stream().anyMatch(object -> object.getFolderDocumentObjectId().equals(removed)));
        // The held reloads then run so no async work is left pending after the test.
        reloads.forEach(Runnable::run);
        settle();
    }

    /**
     * Builds a config item with a display name, a rule and an empty text; tests set any further
     * fields themselves.
     */
    private static XlFolderDocumentObjectsTableViewConfigItem item(String name, String ruleCode) {
        XlFolderDocumentObjectsTableViewConfigItem item = new XlFolderDocumentObjectsTableViewConfigItem(RuntimeEnvironment.getApplication());
        item.configItemDisplayName = name;
        item.ruleCode = ruleCode;
        item.emptyTableViewText = "Empty";
        return item;
    }

    /** Opens a list of these items the way the dashboard does. */
    private void open(XlFolderDocumentObjectsTableViewConfigItem... items) throws Exception {
        XlFolderDocumentObjectsTableViewConfig config = new XlFolderDocumentObjectsTableViewConfig();
        for (XlFolderDocumentObjectsTableViewConfigItem item : items) {
            config.addConfigItem(item);
        }
        XlFolderDocumentObjectsFragment fragment = new XlFolderDocumentObjectsFragment();
        // Adding to the back stack lets back return to the previous screen, as it does from a
        // dashboard tile.
        fragment.config = config;
        activity.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.container, fragment).addToBackStack("stack").commit();
        settle();
    }

    /**
     * Taps the dashboard tile with this title, waiting first for the tiles to be built, and fails
     * when no visible tile has it.
     */
    private void tapTile(String title) throws Exception {
        ViewGroup tiles = view(R.id.dashboardItemsLinearLayout);
        idleUntil(() -> tiles.getChildCount() > 0);
        List<View> buttons = new ArrayList<>();
        find(tiles, R.id.dashboardItemButton, buttons);
        for (View button : buttons) {
            // The title label sits in the button's parent tile, and hidden tiles are skipped so a
            // hidden match cannot be clicked.
            View tile = (View) button.getParent();
            if (tile.getVisibility() == View.VISIBLE && ((TextView) tile.findViewById(R.id.titleLabel)).getText().toString().equals(title)) {
                button.performClick();
                settle();
                return;
            }
        }
        fail("no tile " + title);
    }

    /**
     * Depth-first collects every view under this one, itself included, whose id matches.
     */
    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** A view of the screen on top (a list being replaced can still be on its way out). */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Returns null while the top screen or its view is not yet there, so polling callers can
        // retry.
        return screen() == null || screen().getView() == null ? null : (T) screen().getView().findViewById(id);
    }

    private boolean upArrowShown() {
        // Tests the home-as-up bit of the action bar's display options.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /**
     * Checks that the top screen is a document form opened for this document and object.
     */
    private void assertDocument(String folderDocumentId, String folderDocumentObjectId) {
        Fragment document = screen();
        assertTrue(document instanceof XlDocumentFragment);
        Bundle arguments = document.getArguments();
        assertEquals(folderDocumentId, arguments.getString("FolderDocumentId"));
        assertEquals(folderDocumentObjectId, arguments.getString("FolderDocumentObjectId"));
    }

    /** The list on screen, once it shows at least this many rows (laid out, a screen's worth at most). */
    private RecyclerView awaitRows(int count) throws Exception {
        idleUntil(() -> {
            RecyclerView list = view(R.id.swipeRefreshLayoutRecyclerView);
            // isShown leaves out a list of a screen that is leaving or hidden, so only the list in
            // view counts.
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
        });
        return view(R.id.swipeRefreshLayoutRecyclerView);
    }

    /**
     * Scrolls to each position in turn so its holder is laid out, then clicks the first row with a
     * shown text containing this text; fails if none has it.
     */
    private void tapRow(RecyclerView list, String text) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            if (row(list, i).stream().anyMatch(shown -> shown.contains(text))) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                settle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** What a row shows: its shown texts, and [image] for an image. */
    private static List<String> row(RecyclerView list, int position) {
        // A position not laid out has no holder and gives an empty list.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? new ArrayList<>() : shown(holder.itemView);
    }

    /**
     * Walks the view tree depth-first, skipping any view that is not visible together with
     * everything under it.
     */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts and images with no drawable are left out, so only content actually shown is
        // listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
            texts.add("[image]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A finished swipe of the row, as the list's touch helper reports it. */
    private void swipe(RecyclerView list, int position, int direction) throws Exception {
        // The touch helper is also added as an item decoration, which is how it is found here.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback field is private, so reflection reads it to report the swipe
                // straight to onSwiped without a drag gesture.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(list.findViewHolderForAdapterPosition(position), direction);
                settle();
                return;
            }
        }
        // A list with no touch helper offers no swipe.
        fail("no swipe on this list");
    }

    /** Runs the main looper for half a second while real time passes. */
    private static void settle() throws InterruptedException {
        // Five steps of 100 ms idle with short sleeps between let threads outside the main looper,
        // such as the server's, answer between steps.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
