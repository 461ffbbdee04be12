package nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.uicontrols.SwipeRefreshLayoutWithEmpty;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTagCategory;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;

/**
 * Lists the tag categories for one document type filter. Tapping a category opens
 * DbqDocumentTagsFragment with that category's tags. The selection itself lives in
 * XlFolderDocumentManager.
 */
public class DbqDocumentTagCategoriesFragment extends Fragment {

    // Public keys for the passed arguments
    public static String KEY_FILTER_DOCUMENT_TYPE_CODE = "FilterDocumentTypeCode";
    /**
     * Both arguments are optional. A missing one stays null and is passed to the manager as null.
     */
    public static String KEY_FILTER_DOCUMENT_TYPE_ID = "FilterDocumentTypeId";

    private View rootView;
    private ConstraintLayout rootConstraintLayout;
    private Button clearFiltersButton;
    private Button submitFiltersButton;
    private SwipeRefreshLayoutWithEmpty swipeRefreshLayout;
    private RecyclerView swipeRefreshLayoutRecyclerView;
    private TextView swipeRefreshLayoutEmptyTextView;

    private XlFolderDocumentManager folderDocumentManager;
    private String filterDocumentTypeCode;
    private String filterDocumentTypeId;
    private ArrayList<XlDocumentTagCategory> swipeRefreshLayoutData;
    private DbqDocumentTagCategoriesAdapter swipeRefreshLayoutAdapter;
    private boolean hasLoaded;

    // Constructor
    public DbqDocumentTagCategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_document_tag_categories, container, false);

        // Reference the Views of the Fragment
        rootConstraintLayout = rootView.findViewById(R.id.rootConstraintLayout);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayoutRecyclerView = rootView.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        swipeRefreshLayoutEmptyTextView = rootView.findViewById(R.id.swipeRefreshLayoutEmptyTextView);
        clearFiltersButton = rootView.findViewById(R.id.clearFiltersButton);
        submitFiltersButton = rootView.findViewById(R.id.submitFiltersButton);

        // Get the arguments
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            if (arguments.containsKey(DbqDocumentTagCategoriesFragment.KEY_FILTER_DOCUMENT_TYPE_CODE)) {
                filterDocumentTypeCode = arguments.getString(DbqDocumentTagCategoriesFragment.KEY_FILTER_DOCUMENT_TYPE_CODE);
            }
            if (arguments.containsKey(DbqDocumentTagCategoriesFragment.KEY_FILTER_DOCUMENT_TYPE_ID)) {
                filterDocumentTypeId = arguments.getString(DbqDocumentTagCategoriesFragment.KEY_FILTER_DOCUMENT_TYPE_ID);
            }
        }

        // Initialize
        folderDocumentManager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), getActivity());
        // This list is shown until queryDocumentTagCategories answers. hasLoaded is only true here
        // if it already holds categories. A view made again (back from the tags) gets a new adapter
        // on this list and manager.
        swipeRefreshLayoutData = folderDocumentManager.getDocumentTagCategories(filterDocumentTypeCode, filterDocumentTypeId);
        swipeRefreshLayoutAdapter = null;
        hasLoaded = swipeRefreshLayoutData.size() > 0;
        if (hasLoaded) this.didUpdateData(new ArrayList<>(swipeRefreshLayoutData));

        // Set the title
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.document_tags_title);

        // Set the clearFiltersButton onClickListener
        clearFiltersButton.setOnClickListener((View view) -> {
            // Deselects for the same document type filter, then redraws the rows so the summaries
            // come from the manager again.
            folderDocumentManager.deselectAllDocumentTags(filterDocumentTypeCode, filterDocumentTypeId, () -> {
                // Update the UI (no adapter yet while the first categories are loading)
                if (swipeRefreshLayoutAdapter != null) swipeRefreshLayoutAdapter.notifyDataSetChanged();
            });
        });
        // Only this fragment is popped. The selection is already stored in the manager, so nothing
        // is passed back.
        submitFiltersButton.setOnClickListener((View view) -> {
            ((MainActivity)getActivity()).getSupportFragmentManager().popBackStackImmediate();
        });

        // Setup the Swipe-Refresh control
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        // A pull-to-refresh runs the same query as onResume.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            this.loadData();
        });

        // Set the adapter
        swipeRefreshLayoutRecyclerView.setAdapter(swipeRefreshLayoutAdapter);

        // Indicate that the Fragment has a Menu
        this.setHasOptionsMenu(true);

        // Show the view
        return rootView;
    }

    /**
     * onResume reloads every time the fragment comes back, for example after returning from the
     * tags screen. This keeps the selected-tag summaries current.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Create a Linear Layout Manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // The layout manager is set before loadData, so the adapter created in didUpdateData has
        // one.
        swipeRefreshLayoutRecyclerView.setLayoutManager(mLayoutManager);

        // Load the Data
        this.loadData();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared, so no activity menu items show on this screen.
        super.onPrepareOptionsMenu(menu);

        // Remove all menu items
        menu.clear();
    }

    // Load the data
    private void loadData() {
        // Start the refresh-spinning
        if (!swipeRefreshLayout.isRefreshing()) {
            // This check avoids restarting the spinner when a swipe gesture has already started
            // it.
            swipeRefreshLayout.setRefreshing(true);
        }

        // Query the data
        folderDocumentManager.queryDocumentTagCategories(filterDocumentTypeCode, filterDocumentTypeId, (ArrayList<XlDocumentTagCategory> documentTagCategories, XlException exception) -> {
            // hasLoaded becomes true even when the query fails.
            hasLoaded = true;
            // On an error the current rows stay. The empty-text view shows the error message, and
            // the return skips didUpdateData.
            if (exception != null) {
                // Handle the exception
                swipeRefreshLayoutEmptyTextView.setText(exception.getExceptionText());
                swipeRefreshLayoutEmptyTextView.setVisibility(View.VISIBLE);

                // Stop the refresh control
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            // Display the data
            this.didUpdateData(documentTagCategories);
        });
    }

    // -==============================================================================================================================-
    // Update the data list and the adapter
    // -==============================================================================================================================-

    private void didUpdateData(ArrayList<XlDocumentTagCategory> documentTagCategories) {
        // Clear the data and add the new data
        if (swipeRefreshLayoutData == null) {
            // The list is cleared and refilled in place, not replaced, because the adapter holds a
            // reference to this same list. Assigning a new list would leave the adapter showing
            // the old one.
            swipeRefreshLayoutData = new ArrayList<XlDocumentTagCategory>();
        }
        swipeRefreshLayoutData.clear();
        swipeRefreshLayoutData.addAll(documentTagCategories);

        // The adapter is created only once, on the first data. Later loads just refill the list
        // and notify.
        if (swipeRefreshLayoutAdapter == null) {
            // Create an instance of the adapter if not yet available
            swipeRefreshLayoutAdapter = new DbqDocumentTagCategoriesAdapter(this.getActivity(), folderDocumentManager, swipeRefreshLayoutData, (XlDocumentTagCategory documentTagCategory) -> {
                // Create bundle for the arguments
                Bundle bundle = new Bundle();
                // Only the tags of the tapped category are passed on. The tags screen builds its
                // own manager to read and write the selection.
                bundle.putSerializable(DbqDocumentTagsFragment.KEY_DOCUMENT_TAGS, documentTagCategory.getDocumentTags());

                // Navigate to the appropriate fragment
                DbqDocumentTagsFragment fragment = new DbqDocumentTagsFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.container, fragment);
                // The transaction goes on the back stack so the tags screen can pop back past it.
                transaction.addToBackStack("stack");
                transaction.commit();
            });

            // Create a Linear Layout Manager again
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            swipeRefreshLayoutRecyclerView.setLayoutManager(mLayoutManager);

            // Set the Adapter again
            swipeRefreshLayoutRecyclerView.setAdapter(swipeRefreshLayoutAdapter);
        }

        // Update the UI
        swipeRefreshLayoutAdapter.notifyDataSetChanged();
        swipeRefreshLayoutEmptyTextView.setText(R.string.document_tags_no_categories);
        // This also replaces any earlier error text. The view is visible only when there are no
        // categories.
        swipeRefreshLayoutEmptyTextView.setVisibility(swipeRefreshLayoutData.size() > 0 ? View.GONE : View.VISIBLE);

        // Stop the swipeRefreshLayout's spinning
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
