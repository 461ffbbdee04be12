package nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;

/**
 * The selected-tags header row of a filtered list: one DbqDocumentTagSelectedHeaderView for each category with
 * selected tags, in category order. A tap on one hands that category's tags to the listener, which deselects them.
 */
public class DbqDocumentTagsSelectedView {

    private ArrayList<ArrayList<XlDocumentTag>> selectedDocumentTagsByCategory;
    private DbqDocumentTagSelectedHeaderView.DbqDocumentTagSelectedHeaderViewClickListener documentTagSelectedHeaderViewClickListener;

    // Constructor
    public DbqDocumentTagsSelectedView(ArrayList<ArrayList<XlDocumentTag>> selectedDocumentTagsByCategory, DbqDocumentTagSelectedHeaderView.DbqDocumentTagSelectedHeaderViewClickListener documentTagSelectedHeaderViewClickListener) {
        this.selectedDocumentTagsByCategory = selectedDocumentTagsByCategory;
        this.documentTagSelectedHeaderViewClickListener = documentTagSelectedHeaderViewClickListener;
    }

    // Method to get the View
    public View getView(Context context) {
        LinearLayout selectedView = new LinearLayout(context);
        selectedView.setId(View.generateViewId());
        selectedView.setOrientation(LinearLayout.VERTICAL);

        if (selectedDocumentTagsByCategory != null) {
            for (ArrayList<XlDocumentTag> documentTags : selectedDocumentTagsByCategory) {
                // Categories without selected tags get no header
                if (documentTags.size() > 0) {
                    View headerView = new DbqDocumentTagSelectedHeaderView(documentTags, documentTagSelectedHeaderViewClickListener).getView(context);
                    selectedView.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        return selectedView;
    }
}
