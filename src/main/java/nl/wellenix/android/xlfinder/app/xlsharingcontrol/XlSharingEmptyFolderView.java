/*
 * Holds a list row view for a RecyclerView without binding any data to it.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class XlSharingEmptyFolderView extends RecyclerView.ViewHolder {
    public XlSharingEmptyFolderView(View itemView) {
        super(itemView);
    }
}
