/*
 * Builds the view for one dashboard tile and forwards button taps to an optional listener. The
 * constructor copies the title and image id from the item, getView inflates the layout and wires
 * its controls, and updateUnreadCount then shows or hides the badge. getView must run before
 * updateUnreadCount, because the badge TextView field is assigned only during inflation. Each
 * getView call inflates a new view and points that field at the newest one.
 */
package nl.wellenix.android.xlfinder.app.dbqcontrols.dbqdashboards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import nl.wellenix.android.xlfinder.R;

public class DbqDashboardItemView
{
    /**
     * May be null, in which case taps do nothing.
     */
    private DbqDynaworkDashboardItemViewClickListener dashboardItemViewClickListener;
    public interface DbqDynaworkDashboardItemViewClickListener
    {
        public void onSelected(DbqDashboardItem dashboardItem);
    }

    public DbqDashboardItem dashboardItem;

    private String title;
    private int imageResourceId;

    /*
     * Controls within this view.
     */

    private TextView unreadItemCountTextView;

    /*
     * Constructor
     */

    public DbqDashboardItemView(DbqDashboardItem dashboardItem, DbqDynaworkDashboardItemViewClickListener dashboardItemViewClickListener)
    {
        this.dashboardItem = dashboardItem;
        this.dashboardItemViewClickListener = dashboardItemViewClickListener;

        this.title = dashboardItem.getDashboardItemTitle();
        this.imageResourceId = dashboardItem.getDashboardItemImageResourceId();
    }

    /*
     * Method to get the view for this class.
     */
    public View getView(Context context)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View itemView = null;

        // View
        itemView = layoutInflater.inflate(R.layout.view_dashboard_item, null);
        // Gives each inflated tile its own id, so tiles placed in the same parent do not share
        // one.
        itemView.setId(View.generateViewId());

        // Controls
        TextView titleLabel = itemView.findViewById(R.id.titleLabel);
        ImageView iconImageView = itemView.findViewById(R.id.iconImageView);

        Button dashboardItemButton = itemView.findViewById(R.id.dashboardItemButton);

        unreadItemCountTextView = itemView.findViewById(R.id.unreadItemCountTextView);

        // The listener is checked for null at click time. The lambda passes back the item given to
        // the constructor.
        dashboardItemButton.setOnClickListener(view -> {
            if (dashboardItemViewClickListener != null)
            {
                dashboardItemViewClickListener.onSelected(dashboardItem);
            }
        });

        // Update labels
        titleLabel.setText(title);
        iconImageView.setImageResource(imageResourceId);

        return itemView;
    }

    /*
     * Method to update the unread count of this dashboard item
     */
    public void updateUnreadCount(int unreadItemCount)
    {
        // Zero and negative counts both hide the badge with GONE, so it takes no layout space.
        if (unreadItemCount > 0)
        {
            String countString = getUnreadCountText(unreadItemCount);

            unreadItemCountTextView.setText(countString);
            unreadItemCountTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            unreadItemCountTextView.setVisibility(View.GONE);
        }
    }

    /*
     * Method to get the unread count text as it will be shown in the unreadCountTextView.
     */
    private String getUnreadCountText(int unreadCount)
    {
        String countString = String.valueOf(unreadCount);

        // Caps the badge text. A count of 7 gives "7", 99 gives "99", and 100 or 250 give "99+".
        if (unreadCount > 99)
        {
            countString = "99+";
        }

        return countString;
    }
}
