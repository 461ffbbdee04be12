package nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

/**
 * Class to bind the data from the documentTags ArrayList to the RecyclerView in the DbqDocumentTagsFragment View
 */
public class DbqDocumentTagsAdapter extends RecyclerView.Adapter<DbqDocumentTagsAdapter.ViewHolder> {

    private LayoutInflater inflater = null;
    private Context context;
    private ArrayList<XlDocumentTag> documentTags;
    private XlFolderDocumentManager folderDocumentManager;
    private DbqDocumentTagAdapterListener listener;

    // Constructor
    public DbqDocumentTagsAdapter(Context context, XlFolderDocumentManager folderDocumentManager, ArrayList<XlDocumentTag> documentTags, DbqDocumentTagAdapterListener listener) {
        // The tag list is used by reference and shared with the fragment that fills it.
        this.context = context;
        this.folderDocumentManager = folderDocumentManager;
        this.documentTags = documentTags;
        this.listener = listener;

        inflater = LayoutInflater.from(context);
    }

    /**
     * ViewHolder for the RecyclerView
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private Switch documentTagSwitch;

        // Constructor
        ViewHolder(final View itemView) {
            super(itemView);

            // Reference the Views in the Layout
            documentTagSwitch = itemView.findViewById(R.id.documentTagSwitch);
        }
    }

    @Override
    public DbqDocumentTagsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.recycler_view_item_document_tag, parent, false);
        // Return a new holder instance
        return new DbqDocumentTagsAdapter.ViewHolder(itemView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(DbqDocumentTagsAdapter.ViewHolder holder, final int position) {
        // Get the XlDocumentTag
        XlDocumentTag documentTag = documentTags.get(position);

        // Set the Views
        holder.documentTagSwitch.setText(documentTag.getDocumentTagName());
        // Detach the listener of a recycled holder so it does not fire for its previous XlDocumentTag
        holder.documentTagSwitch.setOnCheckedChangeListener(null);
        // The checked state is read from the manager, not stored on the holder. A re-bound row
        // shows the current selection, which is shared with the category summaries.
        holder.documentTagSwitch.setChecked(folderDocumentManager.isSelectedDocumentTag(documentTag));
        // The listener is attached only after setChecked, so binding a row never writes a
        // selection or calls the callback.
        CompoundButton.OnCheckedChangeListener switchListener = (CompoundButton switchView, boolean isChecked) -> {
            // The new state is stored in the manager first, then the callback is notified.
            folderDocumentManager.setSelectedDocumentTag(documentTag, isChecked);

            if (listener != null) {
                // Notify the callback with the new value for the XlDocumentTag
                listener.onSelectionChanged(documentTag, isChecked);
            }
        };
        holder.documentTagSwitch.setOnCheckedChangeListener(switchListener);

        // Also listen to the itemView's onclicklistener
        holder.itemView.setOnClickListener((View v) -> {
            // Get the selected XlDocumentTag
            XlDocumentTag selectedDocumentTag = documentTags.get(position);

            // Invert the current value
            boolean isChecked = !holder.documentTagSwitch.isChecked();
            // Set the new value in the folderDocumentManager
            folderDocumentManager.setSelectedDocumentTag(documentTag, isChecked);
            // Set the switch accordingly, without its listener, which would store and notify again
            holder.documentTagSwitch.setOnCheckedChangeListener(null);
            holder.documentTagSwitch.setChecked(isChecked);
            holder.documentTagSwitch.setOnCheckedChangeListener(switchListener);

            // The callback is optional. When it is null, only the manager is updated.
            if (listener != null) {
                // Notify the callback with the new value for the XlDocumentTag
                listener.onSelectionChanged(selectedDocumentTag, isChecked);
            }
        });
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        // This counts the shared list, so it follows the fragment's clear and addAll.
        return documentTags.size();
    }

    // Return a specific Item from the list
    XlDocumentTag getItem(int position) {
        return documentTags.get(position);
    }

    // Interface for the DbqDocumentTagsAdapter listener
    public interface DbqDocumentTagAdapterListener {

        /**
         * isSelected is the state just stored in the manager.
         */
        void onSelectionChanged(XlDocumentTag documentTag, boolean isSelected);

    }
}
