/*
 * Hosts an XlFolderDocumentObjectsTableView built from the public config field and places it
 * inside the fragment's ConstraintLayout so it fills the layout. The root view is inflated only
 * once and then reused, so the same table view survives each time the view is recreated. onStart
 * does the first load and later reloads, onResume picks a full or light reload based on flags in
 * config and the selected config item, and the EventBus registration is held from onStart to
 * onStop. Every incoming MessageEvent is forwarded to the table view as an OutboxIsEmpty
 * notification. The options menu shows add, filter and search actions according to config.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.xldocuments.MessageEvent;
import nl.wellenix.android.xlfinder.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XlFolderDocumentObjectsFragment extends Fragment {

    public XlFolderDocumentObjectsTableView folderDocumentObjectsTableView;
    /**
     * Must be assigned before onCreateView runs, because the table view is constructed with it
     * there.
     */
    public XlFolderDocumentObjectsTableViewConfig config;

    // Fields.
    private View rootView;
    /**
     * False until the first onStart and set to true only there. It separates the first load from
     * later reloads.
     */
    private boolean hasViewAppeared;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this flag, Android does not call onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating only when rootView is null keeps the existing table view and its state when
        // the view is requested again. The layout is inflated without a parent, so it gets no
        // layout params from a container.
        if (rootView == null) {

            // Inflate view.
            rootView = inflater.inflate(R.layout.fragment_folder_document_objects, null);

            // Initialize folder document objects table view.
            folderDocumentObjectsTableView = new XlFolderDocumentObjectsTableView(getActivity(), config);

            // Adapt layout constraints.
            ConstraintLayout layout = (ConstraintLayout) rootView.findViewById(R.id.folderDocumentObjectsConstraintLayout);
            // Cloning first copies the constraints of the children already in the layout. applyTo
            // then keeps those children where they were while adding the new ones.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            View subView = folderDocumentObjectsTableView.getView(getActivity());
            layout.addView(subView);
            // All four edges are tied to the parent with a 0 margin, so the table view stretches
            // across the whole layout.
            constraintSet.connect(subView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.connect(subView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            constraintSet.connect(subView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            constraintSet.connect(subView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(layout);

        }

        // Return view.
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!hasViewAppeared) {

            // Load folder document objects table view.
            folderDocumentObjectsTableView.loadTableView();

        } else {

            // After the first showing, three cases apply in order. If the selected config item
            // always wants fresh data, the objects are reloaded. Otherwise, if config asks for a
            // refresh of the parent's objects, they are reloaded once. Otherwise only the
            // displayed rows are redrawn with reloadData.
            if (folderDocumentObjectsTableView.getSelectedConfigItem().shouldAlwaysRefresh) {

                // Reload folder document objects.
                folderDocumentObjectsTableView.reloadFolderDocumentObjects();

            } else if (config.shouldRefreshParentFolderDocumentObjects()) {

                // Reload folder document objects.
                folderDocumentObjectsTableView.reloadFolderDocumentObjects();
                // Clearing the flag straight after the reload means the next resume falls through
                // to the cheaper reloadData instead of fetching again.
                config.resetShouldRefreshParentFolderDocumentObjects();

            } else {

                // Reload folder document objects table view.
                folderDocumentObjectsTableView.reloadData();

            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration here is paired with unregister in onStop, so the fragment receives events
        // only while started. EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);

        // First start: loads the table and sets the flag. Every later start only redraws the
        // existing data.
        if (!hasViewAppeared) {

            // Load folder document objects table view.
            folderDocumentObjectsTableView.loadTableView();

            // Set flag.
            hasViewAppeared = true;

        } else {

            // Reload folder document objects table view.
            folderDocumentObjectsTableView.reloadData();

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the table view can be touched
     * directly. The event type is only logged, and any MessageEvent leads to the same
     * OutboxIsEmpty notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        Log.d("XL-INFO", "[XlFolderDocumentObjectsFragment] onMessageEvent: " + event.getEventType().toString());

        if (folderDocumentObjectsTableView != null) {

            folderDocumentObjectsTableView.didReceiveNotification(XlFolderDocumentObjectsTableView.XlFolderDocumentObjectTableViewNotification.OutboxIsEmpty);

        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is built only when config exists and asks for action bar buttons. menu.clear()
        // removes items added earlier so only this fragment's menu remains.
        if (this.config != null && this.config.hasActionBarButton()) {

            menu.clear();
            inflater.inflate(R.menu.menu_folder_document_objects_table_view, menu);
            MenuItem menuItemAdd = menu.findItem(R.id.action_add);
            // A click listener that returns true consumes the click, so onOptionsItemSelected is
            // not reached for these items. The switch there handles the same ids as a second
            // route.
            menuItemAdd.setOnMenuItemClickListener(menuItem -> {
                folderDocumentObjectsTableView.showFolderDocumentSelectionView();
                return true;
            });
            MenuItem menuItemFilter = menu.findItem(R.id.action_filter);
            menuItemFilter.setOnMenuItemClickListener(menuItem -> {
                folderDocumentObjectsTableView.showFilters();
                return true;
            });

            super.onCreateOptionsMenu(menu, inflater);

        } else {

            super.onCreateOptionsMenu(menu, inflater);

        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (this.config != null && this.config.hasActionBarButton()) {

            // findItem returns null when the menu was not inflated here, hence the null checks on
            // each item.
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            MenuItem addMenuItem = menu.findItem(R.id.action_add);
            MenuItem filterMenuItem = menu.findItem(R.id.action_filter);

            if (searchMenuItem != null) searchMenuItem.setVisible(folderDocumentObjectsTableView.getSelectedConfigItem().hasSearch);
            // Add is shown only when the selected config item lists at least one
            // createFolderDocuments entry. An empty list hides it.
            if (addMenuItem != null) addMenuItem.setVisible(folderDocumentObjectsTableView.getSelectedConfigItem().createFolderDocuments.size() > 0);
            if (filterMenuItem != null) {
                // Filter is shown only when a table view and a selected config item exist and
                // documentTagsDocumentTypeCode is non-empty. For example, a null or "" code hides
                // it.
                filterMenuItem.setVisible(folderDocumentObjectsTableView == null || folderDocumentObjectsTableView.getSelectedConfigItem() == null || XlString.isNullOrEmpty(folderDocumentObjectsTableView.getSelectedConfigItem().documentTagsDocumentTypeCode) ? false : true);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_add:
                folderDocumentObjectsTableView.showFolderDocumentSelectionView();
                return true;
            case R.id.action_filter:
                folderDocumentObjectsTableView.showFilters();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Fragment has no back-press callback of its own, so this runs only when the host activity
     * calls it. It drops the last selected object id from config.
     */
    public void onBackPressed() {
        config.removeLastSelectedFolderDocumentObjectId();
    }

}
