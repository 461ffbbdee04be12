package nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.wellenix.android.map.MapLibraryService;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsFragment;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsTableViewConfig;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsTableViewConfigItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** J21: the tag filter of a list whose tag type is set, through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTagFilterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MainActivity activity;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void j21CategoriesTagsSelectionKeptListFilteredAndDeselectedFromTheHeader() throws Exception {
        startApp();
        XlFolderDocumentObjectsTableViewConfigItem tasks = new XlFolderDocumentObjectsTableViewConfigItem(app);
        tasks.configItemDisplayName = "Tasks";
        tasks.ruleCode = "AppQueryInspectionProjectTasks";
        tasks.documentTagsDocumentTypeCode = "InspectionProjectTask";
        XlFolderDocumentObjectsTableViewConfig config = new XlFolderDocumentObjectsTableViewConfig();
        config.addConfigItem(tasks);
        XlFolderDocumentObjectsFragment list = new XlFolderDocumentObjectsFragment();
        list.config = config;
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, list).addToBackStack("stack").commit();
        idleUntil(() -> rows().size() == 25);

        // The filter item opens the categories ("clear" works before they have loaded), a category its tags
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_filter, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        screen().getView().findViewById(R.id.clearFiltersButton).performClick();
        idleUntil(() -> screen() instanceof DbqDocumentTagCategoriesFragment && rows().contains(Arrays.asList("Prioriteit")));
        row(rows().indexOf(Arrays.asList("Prioriteit"))).performClick();
        idleUntil(() -> screen() instanceof DbqDocumentTagsFragment && !rows().isEmpty());
        Switch urgent = (Switch) ((ViewGroup) row(0)).getChildAt(0);
        assertEquals("Spoed", urgent.getText().toString());
        assertFalse(urgent.isChecked());
        urgent.performClick();

        // Back: the category shows its selected tag; back again: the list holds only the tagged task under the header
        activity.onBackPressed();
        idleUntil(() -> rows().contains(Arrays.asList("Prioriteit", "Spoed")));
        activity.onBackPressed();
        idleUntil(() -> screen() == list && rows().size() == 2);
        assertEquals(Arrays.asList("Spoed"), rows().get(0));
        assertTrue(rows().get(1).get(0).startsWith("Brandweerkazerne Oost"));

        // A tap on the header row deselects its tags: the whole list again, and the categories show none selected
        ((ViewGroup) row(0)).getChildAt(0).performClick();
        idleUntil(() -> rows().size() == 25 && !rows().contains(Arrays.asList("Spoed")));
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_filter, 0);
        idleUntil(() -> screen() instanceof DbqDocumentTagCategoriesFragment && rows().equals(Arrays.asList(Arrays.asList("Prioriteit"))));
    }

    /** The library started against the stand-in server, as LoadActivity leaves it, then MainActivity. */
    private void startApp() throws Exception {
        server = StubServer.start(0);
        XlFinderApp.setServerUrl(server.getHostAddress());
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MapLibraryService.class));
        XlFinderApp.initMapLibraryManager();
        idleUntil(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        Intent intent = shadowOf(app).getNextStartedService();
        MapLibraryService service = Robolectric.buildService(MapLibraryService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(new ComponentName(app, MapLibraryService.class), service.onBind(intent));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View row(int position) {
        RecyclerView list = screen().getView().findViewById(R.id.swipeRefreshLayoutRecyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of each row of the list on screen (the first screenful). */
    private List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        RecyclerView list = screen() == null || screen().getView() == null ? null : screen().getView().findViewById(R.id.swipeRefreshLayoutRecyclerView);
        if (list == null || !list.isShown() || list.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            List<String> texts = new ArrayList<>();
            texts(holder == null ? null : holder.itemView, texts);
            rows.add(texts);
        }
        return rows;
    }

    private static void texts(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper while real time passes (the requests run on real threads). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not done within 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
