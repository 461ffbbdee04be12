/*
 * Controls a header row whose container and label offer a download of all files.
 * setHasDownloadsAvailable shows or hides the container and resets the label, and downloadStarted
 * switches the label to an in-progress text.
 */
package nl.wellenix.android.xlfinder.app.xlsharingcontrol;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import nl.wellenix.android.xlfinder.R;

public class XlSharingHeaderViewHolder extends RecyclerView.ViewHolder {
    private ConstraintLayout m_DownloadConstraintLayout;
    private TextView m_DownloadTextView;

    public XlSharingHeaderViewHolder(View itemView) {
        super(itemView);

        m_DownloadConstraintLayout = (ConstraintLayout)itemView.findViewById(R.id.downloadConstraintLayout);
        m_DownloadTextView = (TextView)itemView.findViewById(R.id.downloadTextView);
    }

    /**
     * Only the label changes; the container's visibility stays as setHasDownloadsAvailable last
     * left it.
     */
    public void downloadStarted(Context context) {
        m_DownloadTextView.setText(context.getResources().getString(R.string.sc_downloading_all_files));
    }

    /**
     * Always resets the label to the download-all text, so a call after downloadStarted restores
     * it.
     */
    public void setHasDownloadsAvailable(Context context, boolean hasDownloadsAvailable) {
        m_DownloadTextView.setText(context.getResources().getString(R.string.sc_download_all_files));

        if (hasDownloadsAvailable)
            m_DownloadConstraintLayout.setVisibility(View.VISIBLE);
        else m_DownloadConstraintLayout.setVisibility(View.GONE);
    }
}
