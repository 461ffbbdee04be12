/*
 * Binds a sharing item's name into a folder row's text view in a RecyclerView.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import nl.wellenix.android.xlfinder.R;

public class XlSharingFolderViewHolder extends RecyclerView.ViewHolder {
    private TextView m_FolderNameTextView;

    public XlSharingFolderViewHolder(View itemView) {
        super(itemView);

        // Finds the name view once, at construction, so that each bind only sets text.
        m_FolderNameTextView = (TextView)itemView.findViewById(R.id.folderNameTextView);
    }

    public void setSharingItem(XlSharingItem sharingItem) {
        m_FolderNameTextView.setText(sharingItem.getItemName());
    }
}
