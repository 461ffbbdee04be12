package nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.AppTestSupport;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsFragment;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsTableViewConfig;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsTableViewConfigItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubData;

/** J21: the tag filter of a list whose tag type is set, through MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTagFilterTest extends AppTestSupport {

    @Test
    public void j21CategoriesTagsSelectionKeptListFilteredAndDeselectedFromTheHeader() throws Exception {
        XlFolderDocumentObjectsTableViewConfigItem tasks = new XlFolderDocumentObjectsTableViewConfigItem(app);
        tasks.configItemDisplayName = "Tasks";
        tasks.ruleCode = "AppQueryInspectionProjectTasks";
        tasks.documentTagsDocumentTypeCode = "InspectionProjectTask";
        XlFolderDocumentObjectsTableViewConfig config = new XlFolderDocumentObjectsTableViewConfig();
        config.addConfigItem(tasks);
        XlFolderDocumentObjectsFragment list = new XlFolderDocumentObjectsFragment();
        list.config = config;
        show(list);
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

        // Back from the tags, the categories are those of the server's answer then: a category added meanwhile shows
        row(0).performClick();
        idleUntil(() -> screen() instanceof DbqDocumentTagsFragment && !rows().isEmpty());
        StubData.Node added = new StubData.Node("Category");
        added.attributes.put("Id", "{TC-AREA}");
        added.attributes.put("Name", "Gebied");
        added.attributes.put("DocumentTypeCode", "InspectionProjectTask");
        server.getData().tagCategories.add(added);
        activity.onBackPressed();
        idleUntil(() -> screen() instanceof DbqDocumentTagCategoriesFragment && rows().contains(Arrays.asList("Gebied")));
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
            rows.add(holder == null ? new ArrayList<>() : texts(holder.itemView));
        }
        return rows;
    }
}
