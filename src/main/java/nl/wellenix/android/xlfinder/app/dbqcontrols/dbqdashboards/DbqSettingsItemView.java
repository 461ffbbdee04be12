/*
 * Builds one settings row view from a DbqSettingsConfigItem. The background drawable depends on
 * which corners are rounded, and the cell type decides whether a detail label or an indicator
 * image shows. Taps on the row button pass the config item to an optional listener, which handles
 * the action. The only state is the item, the corner choice and the listener given to the
 * constructor, and each getView call inflates a fresh view.
 */
package nl.wellenix.android.xlfinder.app.dbqcontrols.dbqdashboards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.configs.DbqSettingsConfigItem;

public class DbqSettingsItemView
{
    /*
     * Enumerators
     */

    public enum DbqSettingsItemViewRoundedCorners
    {
        NONE, TOP, BOTTOM, ALL
    }

    public interface DbqSettingsItemViewClickListener
    {
        public void onSelected(DbqSettingsConfigItem settingsConfigItem);
    }

    /*
     * Delegates
     */

    DbqSettingsItemViewClickListener settingsItemViewClickListener;

    /*
     * Stored vars
     */

    DbqSettingsConfigItem settingsConfigItem;
    DbqSettingsItemViewRoundedCorners settingsItemViewRoundedCorners;

    /*
     * Constructors
     */

    public DbqSettingsItemView(DbqSettingsConfigItem settingsConfigItem, DbqSettingsItemViewRoundedCorners settingsItemViewRoundedCorners, DbqSettingsItemViewClickListener settingsItemViewClickListener)
    {
        this.settingsConfigItem = settingsConfigItem;
        this.settingsItemViewRoundedCorners = settingsItemViewRoundedCorners;
        this.settingsItemViewClickListener = settingsItemViewClickListener;
    }

    /*
     * Getter vars
     */

    public View getView(Context context)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View itemView = null;

        // View
        itemView = layoutInflater.inflate(R.layout.view_dbq_settings_item, null);

        // A switch on a null enum throws NullPointerException, so the constructor must receive a
        // corner value.
        switch (settingsItemViewRoundedCorners)
        {
            case NONE:
                itemView.setBackgroundResource(R.drawable.background_dbq_settings_item_middle);
                break;
            case TOP:
                itemView.setBackgroundResource(R.drawable.background_dbq_settings_item_top);
                break;
            case BOTTOM:
                itemView.setBackgroundResource(R.drawable.background_dbq_settings_item_bottom);
                break;
            case ALL:
                itemView.setBackgroundResource(R.drawable.background_dbq_settings_item);
                break;
        }

        // Each inflated row gets its own generated id.
        itemView.setId(View.generateViewId());

        // Controls
        TextView titleLabel = itemView.findViewById(R.id.titleLabel);
        TextView detailLabel = itemView.findViewById(R.id.detailLabel);

        ImageView imageView = itemView.findViewById(R.id.imageView);

        Button dashboardItemButton = itemView.findViewById(R.id.dashboardItemButton);

        // The listener receives the whole config item, so the receiver reads its action type to
        // decide what to do. A null listener makes taps do nothing.
        dashboardItemButton.setOnClickListener(view -> {
            if (settingsItemViewClickListener != null)
            {
                settingsItemViewClickListener.onSelected(settingsConfigItem);
            }
        });

        // Update labels
        titleLabel.setText(settingsConfigItem.getConfigItemName());

        // Each case sets the visibility of both controls, so the row does not depend on the
        // layout's defaults. A null cell type would throw here.
        switch (settingsConfigItem.getConfigItemCellType())
        {
            case CellWithDetail:
                detailLabel.setText(settingsConfigItem.getConfigItemValue());

                detailLabel.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                break;

            case CellWithDisclosureIndicator:
                detailLabel.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                break;
        }

        return itemView;
    }
}
