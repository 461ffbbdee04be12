/*
 * Feeds a RecyclerView with an optional header row followed by one row per object.
 * updateSelectedDocumentTagsByCategory flattens the selected tags and redraws, and a non-empty tag
 * list adds the header at position 0, which moves every object row down by one. Row positions map
 * back to object indexes by subtracting the header count, and that index is what the row listener
 * receives. Subclasses can replace how rows are created and bound through createRowViewHolder and
 * bindRow.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews.DbqDocumentTagSelectedHeaderView;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;

/**
 * The rows of a folder document objects table, one per object, showing its property values. While tags are
 * selected, a header row naming them comes first; a tap on it hands them to the deselect listener. A tap on a
 * row hands its object and its index in the object list to the listener.
 */
public class XlFolderDocumentObjectsTableViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called on a row tap with the object and its index in the object list, not its adapter
     * position.
     */
    public interface XlFolderDocumentObjectsTableViewAdapterListener {
        void onDidSelectFolderDocumentObject(XlFolderDocumentObject folderDocumentObject, int position);
    }

    /**
     * View types that tell the header apart from object rows in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ROW = 1;

    protected Context context;
    protected ArrayList<XlFolderDocumentObject> folderDocumentObjects;
    /**
     * Public and may be null; the click handler checks it on each tap, so it can be set or cleared
     * after construction.
     */
    public XlFolderDocumentObjectsTableViewAdapterListener listener;
    private DbqDocumentTagSelectedHeaderView.DbqDocumentTagSelectedHeaderViewClickListener deselectListener;
    /**
     * Starts empty, so no header shows until tags are supplied.
     */
    private ArrayList<XlDocumentTag> selectedDocumentTags = new ArrayList<>();

    public XlFolderDocumentObjectsTableViewAdapter(Context context, ArrayList<XlFolderDocumentObject> folderDocumentObjects,
                                                   XlFolderDocumentObjectsTableViewAdapterListener listener,
                                                   DbqDocumentTagSelectedHeaderView.DbqDocumentTagSelectedHeaderViewClickListener deselectListener) {
        this.context = context;
        this.folderDocumentObjects = folderDocumentObjects;
        this.listener = listener;
        this.deselectListener = deselectListener;
    }

    /**
     * Swaps the list without notifying, so the rows change only after a later notify call.
     */
    public void setFolderDocumentObjects(ArrayList<XlFolderDocumentObject> folderDocumentObjects) {
        this.folderDocumentObjects = folderDocumentObjects;
    }

    /** The selected tags of each category; the header row shows while any is selected. */
    public void updateSelectedDocumentTagsByCategory(ArrayList<ArrayList<XlDocumentTag>> selectedDocumentTagsByCategory) {
        // A fresh list, so earlier selections never carry over; all categories are merged into one
        // flat list in category order.
        selectedDocumentTags = new ArrayList<>();
        for (ArrayList<XlDocumentTag> documentTags : selectedDocumentTagsByCategory) {
            selectedDocumentTags.addAll(documentTags);
        }
        notifyDataSetChanged();
    }

    /**
     * Either 0 or 1; every position calculation subtracts this to reach an object index.
     */
    private int getHeaderCount() {
        return selectedDocumentTags.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // A null object list counts as zero rows, which leaves just the header or nothing.
        return getHeaderCount() + (folderDocumentObjects == null ? 0 : folderDocumentObjects.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderCount() ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // An empty container; the tag header view is put in at bind time, so the holder can be
            // reused as the tags change.
            FrameLayout header = new FrameLayout(context);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(header) { };
        }
        return createRowViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            FrameLayout header = (FrameLayout) holder.itemView;
            // Clears the header view from the previous bind before adding one built from the
            // current tags, so the container never holds two.
            header.removeAllViews();
            header.addView(new DbqDocumentTagSelectedHeaderView(selectedDocumentTags, deselectListener).getView(context),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }
        // For example, with the header showing, position 3 maps to object index 2.
        final int index = position - getHeaderCount();
        final XlFolderDocumentObject folderDocumentObject = folderDocumentObjects.get(index);
        bindRow(holder, folderDocumentObject);
        // The click handler captures this bind's object and index, and the next bind of the holder
        // replaces it.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onDidSelectFolderDocumentObject(folderDocumentObject, index);
            }
        });
    }

    /**
     * Overridable hook; the default inflates the plain row layout that bindRow fills.
     */
    protected RecyclerView.ViewHolder createRowViewHolder(ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.view_folder_document_object_row, parent, false);
        return new RecyclerView.ViewHolder(row) { };
    }

    /** The plain row: the object's non-empty values, in their order. */
    protected void bindRow(RecyclerView.ViewHolder holder, XlFolderDocumentObject folderDocumentObject) {
        // Joins the values with line breaks and skips null or empty ones; for example "A", "", "B"
        // gives "A\nB".
        StringBuilder text = new StringBuilder();
        for (XlDocumentPropertyValue documentPropertyValue : folderDocumentObject.getDocumentPropertyValues()) {
            if (!XlString.isNullOrEmpty(documentPropertyValue.getDocumentPropertyValue())) {
                text.append(text.length() > 0 ? "\n" : "").append(documentPropertyValue.getDocumentPropertyValue());
            }
        }
        ((TextView) holder.itemView.findViewById(R.id.rowTextView)).setText(text.toString());
    }
}
