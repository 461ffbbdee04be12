/*
 * Shows the tags of one category as switch rows. The tags come only from the serialized list in
 * the arguments, with no query and no refresh. onCreateView reads that list, creates an
 * XlFolderDocumentManager and calls didUpdateData, which builds the adapter and fills the shared
 * backing list. Toggling a switch writes the selection through the manager. The clear button
 * deselects the tags shown and rebinds the rows; the submit button pops two back stack entries.
 */
package nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.uicontrols.SwipeRefreshLayoutWithEmpty;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

/**
 * Opened from DbqDocumentTagCategoriesFragment with the tapped category's tags under
 * KEY_DOCUMENT_TAGS.
 */
public class DbqDocumentTagsFragment extends Fragment {

    // Public keys for the passed arguments
    public static String KEY_DOCUMENT_TAGS = "DocumentTags";

    private View rootView;
    private ConstraintLayout rootConstraintLayout;
    private Button clearFiltersButton;
    private Button submitFiltersButton;
    private SwipeRefreshLayoutWithEmpty swipeRefreshLayout;
    private RecyclerView swipeRefreshLayoutRecyclerView;
    private TextView swipeRefreshLayoutEmptyTextView;

    /**
     * A new instance on each onCreateView. Every selection read and write on this screen and in
     * its adapter goes through it.
     */
    private XlFolderDocumentManager folderDocumentManager;
    /**
     * The same list the adapter holds. didUpdateData refills it in place rather than replacing it.
     */
    private ArrayList<XlDocumentTag> swipeRefreshLayoutData;
    /**
     * Null until the first didUpdateData, which always runs inside onCreateView.
     */
    private DbqDocumentTagsAdapter swipeRefreshLayoutAdapter;

    // Constructor
    public DbqDocumentTagsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_document_tags, container, false);

        // Reference the Views of the Fragment
        rootConstraintLayout = rootView.findViewById(R.id.rootConstraintLayout);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayoutRecyclerView = rootView.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        swipeRefreshLayoutEmptyTextView = rootView.findViewById(R.id.swipeRefreshLayoutEmptyTextView);
        clearFiltersButton = rootView.findViewById(R.id.clearFiltersButton);
        submitFiltersButton = rootView.findViewById(R.id.submitFiltersButton);

        // Get the arguments
        ArrayList<XlDocumentTag> documentTags = new ArrayList<>();
        // With no arguments, or without the key, the list stays empty and the empty text is shown.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            if (arguments.containsKey(DbqDocumentTagsFragment.KEY_DOCUMENT_TAGS)) {
                // The categories screen stores a category's getDocumentTags() under this key.
                documentTags = (ArrayList<XlDocumentTag>) arguments.getSerializable(DbqDocumentTagsFragment.KEY_DOCUMENT_TAGS);
            }
        }

        // Initialize
        folderDocumentManager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), getActivity());

        // Set the title
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.document_tags_title);

        // Set the clearFiltersButton onClickListener
        clearFiltersButton.setOnClickListener((View view) -> {
            // Clears only the tags on this screen. The callback then makes the rows re-read their
            // switch state from the manager. The adapter exists here because didUpdateData ran in
            // onCreateView before any tap could happen.
            folderDocumentManager.deselectAllDocumentTags(swipeRefreshLayoutData, () -> {
                // Update the UI
                swipeRefreshLayoutAdapter.notifyDataSetChanged();
            });
        });
        // Two immediate pops. The first undoes the transaction that opened this screen from the
        // categories list; the second undoes the entry beneath it, the same single pop the
        // categories screen's own submit performs.
        submitFiltersButton.setOnClickListener((View view) -> {
            // Pop back twice
            ((MainActivity)getActivity()).getSupportFragmentManager().popBackStackImmediate();
            ((MainActivity)getActivity()).getSupportFragmentManager().popBackStackImmediate();
        });

        // Setup the Swipe-Refresh control
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        // Pull-to-refresh is turned off because this list has no source to reload.
        swipeRefreshLayout.setEnabled(false);

        // Set the adapter
        swipeRefreshLayoutRecyclerView.setAdapter(swipeRefreshLayoutAdapter);

        // Display the data
        this.didUpdateData(documentTags);

        // Indicate that the Fragment has a Menu
        this.setHasOptionsMenu(true);

        // Show the view
        return rootView;
    }

    /**
     * Sets a fresh LinearLayoutManager on every resume, replacing the one didUpdateData set.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Create a Linear Layout Manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        swipeRefreshLayoutRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // setHasOptionsMenu(true) in onCreateView makes this run, and clearing drops every item,
        // so the action bar shows no menu on this screen.
        super.onPrepareOptionsMenu(menu);

        // Remove all menu items
        menu.clear();
    }

    // -==============================================================================================================================-
    // Update the data list and the adapter
    // -==============================================================================================================================-

    private void didUpdateData(ArrayList<XlDocumentTag> documentTags) {
        // Clear the data and add the new data
        if (swipeRefreshLayoutData == null) {
            swipeRefreshLayoutData = new ArrayList<XlDocumentTag>();
        }
        // Clearing before adding leaves exactly the new tags, even when the list already held tags
        // from an earlier call.
        swipeRefreshLayoutData.clear();
        swipeRefreshLayoutData.addAll(documentTags);

        // The adapter is built only once; later calls just notify it of the refilled list.
        if (swipeRefreshLayoutAdapter == null) {
            // Create an instance of the adapter if not yet available
            swipeRefreshLayoutAdapter = new DbqDocumentTagsAdapter(this.getActivity(), folderDocumentManager, swipeRefreshLayoutData, (XlDocumentTag documentTag, boolean isSelected) -> {
                // No need to handle the selection change
            });

            // Create a Linear Layout Manager again
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            swipeRefreshLayoutRecyclerView.setLayoutManager(mLayoutManager);

            // Set the Adapter again
            swipeRefreshLayoutRecyclerView.setAdapter(swipeRefreshLayoutAdapter);
        }

        // Update the UI
        swipeRefreshLayoutAdapter.notifyDataSetChanged();
        // The text is only seen when there are zero tags, for example a category without tags or a
        // missing argument.
        swipeRefreshLayoutEmptyTextView.setText(R.string.document_tags_no_categories);
        swipeRefreshLayoutEmptyTextView.setVisibility(swipeRefreshLayoutData.size() > 0 ? View.GONE : View.VISIBLE);

        // Stop the swipeRefreshLayout's spinning
        if (swipeRefreshLayout.isRefreshing()) {
            // Refresh is disabled, so this normally finds nothing to stop.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
