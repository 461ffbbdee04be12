package nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;

/**
 * Class to display the selected document tags header
 */
public class DbqDocumentTagSelectedHeaderView {

    /**
     * The tags shown in this header. The same list is handed to the listener on a tap.
     */
    ArrayList<XlDocumentTag> documentTags;
    DbqDocumentTagSelectedHeaderViewClickListener documentTagSelectedHeaderViewClickListener;

    // Constructor
    public DbqDocumentTagSelectedHeaderView(ArrayList<XlDocumentTag> documentTags, DbqDocumentTagSelectedHeaderViewClickListener documentTagSelectedHeaderViewClickListener) {
        this.documentTags = documentTags;
        this.documentTagSelectedHeaderViewClickListener = documentTagSelectedHeaderViewClickListener;
    }

    // Method to get the View
    public View getView(Context context) {

        // Inflate the custom layout
        View sectionView = LayoutInflater.from(context).inflate(R.layout.view_document_tag_selected_header, null);

        // Set the ID
        sectionView.setId(View.generateViewId());

        // Reference the Views in the Layout
        TextView documentTagNameTextView = sectionView.findViewById(R.id.documentTagNameTextView);

        // Fill the Views with the values
        StringBuilder sb = new StringBuilder();
        // Names are joined with ", " in list order. Example: tags A and B give "A, B". An empty
        // list gives empty text.
        for (XlDocumentTag documentTag: documentTags) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(documentTag.getDocumentTagName());
        }
        documentTagNameTextView.setText(sb.toString());

        // Set the onclicklistener to handle clicking on the view
        sectionView.setOnClickListener((View headerView) -> {
            // Handle the tap
            if (DbqDocumentTagSelectedHeaderView.this.documentTagSelectedHeaderViewClickListener != null) {
                // The listener is optional. When it is null, tapping the header does nothing.
                DbqDocumentTagSelectedHeaderView.this.documentTagSelectedHeaderViewClickListener.onDidSelectHeaderView(documentTags);
            }
        });

        // Every call inflates a new view with a newly generated id. Two calls give two independent
        // views.
        return sectionView;
    }

    // Interface for the DbqDocumentTagSelectedHeaderViewClickListener click listener
    public interface DbqDocumentTagSelectedHeaderViewClickListener {
        void onDidSelectHeaderView(ArrayList<XlDocumentTag> documentTags);
    }
}
