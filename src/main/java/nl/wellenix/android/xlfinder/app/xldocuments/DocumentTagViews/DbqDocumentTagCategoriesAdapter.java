/*
 * Binds a list of tag categories to RecyclerView rows. Each row shows the category name at the top
 * with a comma-joined summary of its selected tags beneath it, or shows the name centered when
 * none of its tags are selected. Selection state is read from the XlFolderDocumentManager on every
 * bind, so a notifyDataSetChanged after a selection change refreshes every summary. A tap on a row
 * hands the category at that position to the listener.
 */
package nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTagCategory;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

/**
 * Class to bind the data from the documentTagCategories ArrayList to the RecyclerView in the DbqDocumentTagCategoriesFragment View
 */
public class DbqDocumentTagCategoriesAdapter extends RecyclerView.Adapter<DbqDocumentTagCategoriesAdapter.ViewHolder> {

    /**
     * Built once in the constructor from the context and reused for every row that is created.
     */
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Kept by reference and never copied. The owner refills this same list and must then call a
     * notify method so the rows match it.
     */
    private ArrayList<XlDocumentTagCategory> documentTagCategories;
    /**
     * Queried on every bind for the tags currently selected in a category.
     */
    private XlFolderDocumentManager folderDocumentManager;
    /**
     * May be null, in which case row taps do nothing.
     */
    private DbqDocumentTagCategoriesAdapterListener listener;

    // Constructor
    public DbqDocumentTagCategoriesAdapter(Context context, XlFolderDocumentManager folderDocumentManager, ArrayList<XlDocumentTagCategory> documentTagCategories, DbqDocumentTagCategoriesAdapterListener listener) {
        this.context = context;
        this.folderDocumentManager = folderDocumentManager;
        this.documentTagCategories = documentTagCategories;
        this.listener = listener;

        inflater = LayoutInflater.from(context);
    }

    /**
     * ViewHolder for the RecyclerView
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The layout has two name views; bind shows exactly one of them, depending on whether a
         * summary exists.
         */
        private TextView categoryNameTopTextView;
        private TextView categoryNameCenteredTextView;
        private TextView selectedDocumentTagsTextView;

        // Constructor
        ViewHolder(final View itemView) {
            super(itemView);

            // Reference the Views in the Layout
            categoryNameTopTextView = itemView.findViewById(R.id.categoryNameTopTextView);
            categoryNameCenteredTextView = itemView.findViewById(R.id.categoryNameCenteredTextView);
            selectedDocumentTagsTextView = itemView.findViewById(R.id.selectedDocumentTagsTextView);
        }
    }

    /**
     * Rows are inflated with attachToRoot false, because RecyclerView adds the returned view to
     * the parent itself.
     */
    @Override
    public DbqDocumentTagCategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.recycler_view_item_document_tag_category, parent, false);
        // Return a new holder instance
        return new DbqDocumentTagCategoriesAdapter.ViewHolder(itemView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(DbqDocumentTagCategoriesAdapter.ViewHolder holder, final int position) {
        // Get the XlDocumentTagCategory
        XlDocumentTagCategory documentTagCategory = documentTagCategories.get(position);

        // Set the other Views
        ArrayList<XlDocumentTag> selectedDocumentTags = folderDocumentManager.getSelectedDocumentTags(documentTagCategory);
        String selectedDocumentTagsValue = this.getSelectedDocumentTagsValueWithSelectedDocumentTags(documentTagCategory, selectedDocumentTags);
        // An empty summary means none of this category's own tags is selected. Selected tags that
        // belong to other categories never count here.
        boolean hasSelectedDocumentTags = selectedDocumentTagsValue.length() > 0;
        // Exactly one of the two name views is visible. Top placement leaves room for the summary
        // line.
        holder.categoryNameTopTextView.setVisibility(hasSelectedDocumentTags ? View.VISIBLE : View.GONE);
        holder.categoryNameCenteredTextView.setVisibility(hasSelectedDocumentTags ? View.GONE : View.VISIBLE);
        // Both name views get the text so that whichever one is visible is correct.
        holder.categoryNameTopTextView.setText(documentTagCategory.getDocumentTagCategoryName());
        holder.categoryNameCenteredTextView.setText(documentTagCategory.getDocumentTagCategoryName());
        holder.selectedDocumentTagsTextView.setText(selectedDocumentTagsValue);
        // Replaces any click listener left on a recycled holder, so a tap always reports the
        // category bound last.
        holder.itemView.setOnClickListener((View v) -> {
            // Get the selected XlDocumentTagCategory
            XlDocumentTagCategory selectedDocumentTagCategory = documentTagCategories.get(position);
            // A null listener makes the tap a no-op.
            if (DbqDocumentTagCategoriesAdapter.this.listener != null) {
                // Handle the tap
                DbqDocumentTagCategoriesAdapter.this.listener.onDidSelectDocumentTagCategory(selectedDocumentTagCategory);
            }
        });
    }

    /**
     * Indexes the selected tags by id, then walks the category's own tags in category order and
     * appends the name of each one whose id is in the index. Example: category tags A(id 1), B(id
     * 2), C(id 3) with selected [C, A] gives "A, C", in category order rather than selection
     * order. Duplicate selected ids collapse to one entry, and selected tags outside the category
     * are ignored.
     */
    private String getSelectedDocumentTagsValueWithSelectedDocumentTags(XlDocumentTagCategory documentTagCategory, ArrayList<XlDocumentTag> selectedDocumentTags) {
        HashMap<String, XlDocumentTag> selectedTagDict = new HashMap<>();
        for (XlDocumentTag documentTag: selectedDocumentTags) {
            // Key-based
            selectedTagDict.put(documentTag.getDocumentTagId(), documentTag);
        }

        String selectedDocumentTagsValue = "";
        for (XlDocumentTag documentTag: documentTagCategory.getDocumentTags()) {
            if (selectedTagDict.containsKey(documentTag.getDocumentTagId())) {
                // The separator goes only before the second and later names, so one match yields
                // just its name.
                if (selectedDocumentTagsValue.length() > 0) {
                    selectedDocumentTagsValue += ", ";
                }
                selectedDocumentTagsValue += documentTag.getDocumentTagName();
            }
        }

        return selectedDocumentTagsValue;
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        // Follows the shared list, so it changes as soon as the owner refills it.
        return documentTagCategories.size();
    }

    // Return a specific Item from the list
    XlDocumentTagCategory getItem(int position) {
        // Out-of-range positions throw from the list itself.
        return documentTagCategories.get(position);
    }

    // Interface for the DbqDocumentTagCategoriesAdapterListener listener
    public interface DbqDocumentTagCategoriesAdapterListener {

        /**
         * Receives the category at the tapped row.
         */
        void onDidSelectDocumentTagCategory(XlDocumentTagCategory documentTagCategory);

    }
}
