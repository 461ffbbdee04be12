/*
 * Builds the view of one dashboard item on demand. getView inflates a fresh tile on each call,
 * fills in the item's title and icon resource, and wires the tile's button to pass the same item
 * back to the listener.
 */
package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqdashboards.DbqDashboardItem;

/**
 * A dashboard tile: the item's icon and title; a tap on the tile hands the item to the listener, if any.
 */
public class DbqDynaworkDashboardItemView {

    public interface DbqDynaworkDashboardItemViewClickListener {
        void onSelected(DbqDashboardItem dashboardItem);
    }

    private final DbqDashboardItem dashboardItem;
    private final DbqDynaworkDashboardItemViewClickListener clickListener;

    public DbqDynaworkDashboardItemView(DbqDashboardItem dashboardItem, DbqDynaworkDashboardItemViewClickListener clickListener) {
        this.dashboardItem = dashboardItem;
        this.clickListener = clickListener;
    }

    public View getView(Context context) {
        // Inflated without a parent, so the caller adds the returned view itself; each call
        // returns a new, unattached view.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_dashboard_item, null);
        // A generated id keeps tiles from sharing the layout's id when several of them are placed
        // in one parent.
        itemView.setId(View.generateViewId());

        TextView titleLabel = itemView.findViewById(R.id.titleLabel);
        ImageView iconImageView = itemView.findViewById(R.id.iconImageView);
        Button dashboardItemButton = itemView.findViewById(R.id.dashboardItemButton);

        titleLabel.setText(dashboardItem.getDashboardItemTitle());
        iconImageView.setImageResource(dashboardItem.getDashboardItemImageResourceId());
        dashboardItemButton.setOnClickListener(view -> {
            // Taps are ignored when no listener was given.
            if (clickListener != null) {
                clickListener.onSelected(dashboardItem);
            }
        });
        return itemView;
    }
}
