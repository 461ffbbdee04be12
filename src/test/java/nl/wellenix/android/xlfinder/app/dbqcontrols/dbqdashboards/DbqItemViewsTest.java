/*
 * Builds a settings row view and a dashboard tile from their items and inflates them through
 * getView(context), then asserts what each shows. For a settings row that means labels, which
 * views its cell type hides, and its background, which comes from the rounded-corner setting. For
 * a tile it is the title, the icon and the unread badge as updateUnreadCount changes. Each view
 * takes a callback, here a method reference that adds to a list, and a tap on its
 * dashboardItemButton must pass back the very item object it was built from.
 */
package nl.wellenix.android.xlfinder.app.dbqcontrols.dbqdashboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.configs.DbqSettingsConfigItem;
import nl.wellenix.android.xlfinder.app.configs.DbqSettingsConfigItem.DbqSettingsConfigItemActionType;
import nl.wellenix.android.xlfinder.app.configs.DbqSettingsConfigItem.DbqSettingsConfigItemCellType;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqdashboards.DbqSettingsItemView.DbqSettingsItemViewRoundedCorners;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbqItemViewsTest {

    /**
     * The application context from Robolectric is enough for these views, because they are only
     * inflated and never attached to an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsRowsShowTheirItemAndReportTaps() {
        List<DbqSettingsConfigItem> tapped = new ArrayList<>();
        DbqSettingsConfigItem detail = new DbqSettingsConfigItem("E-mail", "inspecteur@example.org", DbqSettingsConfigItemCellType.CellWithDetail, DbqSettingsConfigItemActionType.None);
        DbqSettingsConfigItem disclosure = new DbqSettingsConfigItem("Change password", "", DbqSettingsConfigItemCellType.CellWithDisclosureIndicator, DbqSettingsConfigItemActionType.GoToChangePassword);

        View detailRow = new DbqSettingsItemView(detail, DbqSettingsItemViewRoundedCorners.TOP, tapped::add).getView(context);
        View disclosureRow = new DbqSettingsItemView(disclosure, DbqSettingsItemViewRoundedCorners.BOTTOM, tapped::add).getView(context);

        assertEquals("E-mail", text(detailRow, R.id.titleLabel));
        assertEquals("inspecteur@example.org", text(detailRow, R.id.detailLabel));
        // A CellWithDetail row shows its detail label and hides the image view. A
        // CellWithDisclosureIndicator row does the opposite, hiding the detail and showing the
        // indicator image.
        assertEquals(View.GONE, detailRow.findViewById(R.id.imageView).getVisibility());
        assertEquals(R.drawable.background_dbq_settings_item_top, shadowOf(detailRow.getBackground()).getCreatedFromResId());
        assertEquals("Change password", text(disclosureRow, R.id.titleLabel));
        assertEquals(View.GONE, disclosureRow.findViewById(R.id.detailLabel).getVisibility());
        assertEquals(View.VISIBLE, disclosureRow.findViewById(R.id.imageView).getVisibility());
        assertEquals(R.drawable.background_dbq_settings_item_bottom, shadowOf(disclosureRow.getBackground()).getCreatedFromResId());

        // The rows are tapped in the reverse order of their creation, so the order in the list
        // shows tap order. assertSame checks that the callback gets the same item objects, not
        // copies.
        disclosureRow.findViewById(R.id.dashboardItemButton).performClick();
        detailRow.findViewById(R.id.dashboardItemButton).performClick();
        assertEquals(2, tapped.size());
        assertSame(disclosure, tapped.get(0));
        assertSame(detail, tapped.get(1));
    }

    @Test
    public void dashboardItemShowsTitleIconAndUnreadCountAndReportsTaps() {
        List<DbqDashboardItem> tapped = new ArrayList<>();
        DbqDashboardItem item = new DbqDashboardItem("1", "Messages", R.drawable.icon_dbq_disclosure_indicator, 1, true, false);
        DbqDashboardItemView itemView = new DbqDashboardItemView(item, tapped::add);
        View tile = itemView.getView(context);

        assertEquals("Messages", text(tile, R.id.titleLabel));
        assertEquals(R.drawable.icon_dbq_disclosure_indicator, shadowOf(((ImageView) tile.findViewById(R.id.iconImageView)).getDrawable()).getCreatedFromResId());
        View badge = tile.findViewById(R.id.unreadItemCountTextView);
        // The badge starts hidden and only appears once updateUnreadCount gives it a positive
        // count.
        assertEquals(View.GONE, badge.getVisibility());
        itemView.updateUnreadCount(7);
        assertEquals("7", text(tile, R.id.unreadItemCountTextView));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A large count is capped in the badge text: 120 shows as "99+", while 7 shows as "7". A
        // count of 0 hides the badge again.
        itemView.updateUnreadCount(120);
        assertEquals("99+", text(tile, R.id.unreadItemCountTextView));
        itemView.updateUnreadCount(0);
        assertEquals(View.GONE, badge.getVisibility());

        // The tile reports exactly one tap, passing back the item it was built with.
        tile.findViewById(R.id.dashboardItemButton).performClick();
        assertEquals(1, tapped.size());
        assertSame(item, tapped.get(0));
    }
}
