/*
 * Drives a paged, tabbed list of folder document objects inside a host activity, or, for a tab in
 * Document mode, an embedded document viewer. The owner builds it with a config, inflates it with
 * getView and then calls loadTableView. Each tab maps to a config item, and loadConfigItem makes
 * that item current in _selectedConfigItem, which nearly every other method reads. Rows come from
 * queryDocumentObjectsByRule using the rule properties, the period filter dates and the selected
 * tag ids: the first page starts at offset zero, later pages are appended on scroll, and late
 * results for an earlier rule are dropped. Taps, swipes and filters open fragments or change rows
 * on the server, and reloadData, called afterwards, applies any pending action and reloads.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.wellenix.TravelAlert.FolderDocumentSortDirection;
import nl.wellenix.TravelAlert.FolderDocumentSortOrder;
import nl.wellenix.XlSupport.Generic.XlDate;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObject;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager.DbqDocumentActionButtonState;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqstatemanager.DbqStateManager;
import nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.uicontrols.SwipeRefreshLayoutWithEmpty;
import nl.wellenix.android.xlfinder.app.views.DbqPeriodFilter;
import nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews.DbqDocumentTagCategoriesFragment;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTagCategory;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentTypeCache;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlSearchProperty;

public class XlFolderDocumentObjectsTableView {

    /**
     * Used for inflating, resources and toasts, and cast to AppCompatActivity for the action bar,
     * the options menu and fragment transactions, so those paths need it to be such an activity.
     */
    private Context _context;
    private View _documentContainerView;
    private XlDocumentFragment _documentViewer;
    private SwipeRefreshLayoutWithEmpty _swipeRefreshLayout;
    private RecyclerView _swipeRefreshLayoutRecyclerView;
    private XlFolderDocumentObjectsTableViewAdapter _swipeRefreshLayoutRecyclerViewAdapter;
    private TextView _swipeRefreshLayoutEmptyTextView;
    private View _loadingView;
    private TabLayout _tabLayout;
    private Button _closeButton;
    /**
     * The row taken out of the list by updateCloseButton because it matches the current item's
     * close-button property; the close button opens it. Null when no row matched or before the
     * first load.
     */
    private XlFolderDocumentObject _closeButtonFolderDocumentObject;
    /**
     * Holds the tabs' config items, the id path of selected ancestors and the parent object, and
     * is read throughout.
     */
    public XlFolderDocumentObjectsTableViewConfig _config;
    /**
     * Config item of the current tab, set by loadTableView and loadConfigItem. Loads, swipes and
     * taps all read it, so one of those two methods must have run first.
     */
    XlFolderDocumentObjectsTableViewConfigItem _selectedConfigItem;
    private LinearLayoutManager _linearLayoutManager;
    private XlDocumentManager _documentManager;
    private XlFolderDocumentManager _folderDocumentManager;
    private XlDocumentObjectManager _folderDocumentObjectManager;
    /**
     * Rows shown for the current item after the close-button row is taken out. They are also saved
     * back into the item, so a later visit to the tab can show them at once.
     */
    private ArrayList<XlFolderDocumentObject> _folderDocumentObjects;
    /**
     * Rows per section identifier, rebuilt by updateFilteredFolderDocumentObjects. The map is
     * empty when the item has no section filter, and getFolderDocumentObjects then returns the
     * plain list.
     */
    private Map<String, ArrayList<XlFolderDocumentObject>> _filteredFolderDocumentObjects;
    /**
     * Base rule properties built once in loadTableView; getRuleProperties copies them before
     * adding any period dates.
     */
    private ArrayList<XlDocumentPropertyValue> _ruleProperties;
    /**
     * Rule code of the current item as set by loadConfigItem, while _activeRuleCode is the code
     * the last full load used, which is the root rule code when this one is empty.
     */
    private String _ruleCode;
    private String _activeRuleCode;
    private String _searchValue;
    /**
     * Set when this view opens a document, a create form or the tag filters. reloadData acts only
     * when one of the two flags is set and then clears both.
     */
    private boolean _isEditingFolderDocumentObject;
    private boolean _isEditingDocumentTags;
    private LinearLayout _headerContainerLinearLayout;
    private XlFolderDocumentObjectsHeaderView _headerView;
    private DbqPeriodFilter periodFilter;
    private ConstraintLayout periodFilterConstraintLayout;
    private boolean _isLoadingMore = true;
    /**
     * Set by the first answer to a full load; until then onWillLoadFolderDocumentObjects is not
     * sent to the item's listener.
     */
    private boolean _isInitialized;
    /**
     * Id of the row opened last; reloadData applies a pending action to it and then empties it.
     */
    private String _selectedFolderDocumentObjectId;
    private boolean _shouldRefreshUponEmptyOutbox;
    /**
     * Highest item count seen while a page load was running, written by the scroll listener.
     */
    private int _previousTotal = 0;
    /**
     * How close to the end, in rows, the list may scroll before the next page is requested.
     */
    private int _visibleThreshold = 5;
    private int _visibleItemCount;
    private int _totalItemCount;
    private int _firstVisibleItem;
    /**
     * Null when the current item has no tag document type code; getDocumentTagIds passes it to the
     * manager.
     */
    protected ArrayList<XlDocumentTagCategory> documentTagCategories;
    /**
     * True when any tag category has a selected tag. The adapter then shows a header row above the
     * data, so adapter positions are one more than list indices.
     */
    protected boolean hasSelectedDocumentTags;
    protected ArrayList<ArrayList<XlDocumentTag>> selectedDocumentTagsByCategory;

    /**
     * Builds the three managers from the app's map library service and organisation code, then
     * starts filling each config item's create documents. config must be non-null, since its items
     * are read here.
     */
    public XlFolderDocumentObjectsTableView(Context context, XlFolderDocumentObjectsTableViewConfig config) {
        _context = context;
        _config = config;
        _documentManager = new XlDocumentManager(XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());
        _folderDocumentManager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(),
                XlFinderApp.getOrganisationCode(), _context);
        _folderDocumentObjectManager = new XlDocumentObjectManager(context,
                XlFinderApp.getMapLibraryManager().getMapLibService(),
                XlFinderApp.getOrganisationCode());
        loadCreateFolderDocuments();
    }

    /**
     * Inflates the layout and binds its views; it must run before loadTableView, which uses the
     * tab bar, the list and the filter container bound here. The scroll listener pages, the tab
     * listener switches config items, pull-to-refresh reloads from offset zero, and the header is
     * built last.
     */
    public View getView(Context context) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_folder_document_objects_table_view, null);
        // A generated id, so it does not clash with ids from the layout resources.
        itemView.setId(View.generateViewId());

        periodFilterConstraintLayout = (ConstraintLayout) itemView.findViewById(R.id.periodFilterConstraintLayout);
        _headerContainerLinearLayout = (LinearLayout) itemView.findViewById(R.id.headerContainerLinearLLayout);
        _documentContainerView = itemView.findViewById(R.id.documentContainerView);
        _swipeRefreshLayout = (SwipeRefreshLayoutWithEmpty) itemView.findViewById(R.id.swipeRefreshLayout);
        _swipeRefreshLayoutEmptyTextView = (TextView) itemView.findViewById(R.id.swipeRefreshLayoutEmptyView);
        _swipeRefreshLayoutRecyclerView = (RecyclerView) itemView.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        _loadingView = itemView.findViewById(R.id.loading_view_default);
        _tabLayout = (TabLayout)itemView.findViewById(R.id.tabLayout);
        _closeButton = (Button)itemView.findViewById(R.id.closeButton);

        _linearLayoutManager = new LinearLayoutManager(context);
        _swipeRefreshLayoutRecyclerView.setLayoutManager(_linearLayoutManager);

        _swipeRefreshLayoutRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Set read-only parameters of the list view.
                _visibleItemCount = _swipeRefreshLayoutRecyclerView.getChildCount();
                _totalItemCount = _linearLayoutManager.getItemCount();
                _firstVisibleItem = _linearLayoutManager.findFirstVisibleItemPosition();

                // Is it still loading more?
                if (_selectedConfigItem.isLoadingMore) {
                    if (_totalItemCount > _previousTotal) {
                        _previousTotal = _totalItemCount;
                    }
                }

                // Asks for the next page when none is running, the server has more rows, and the
                // rows past the screen are no more than the first visible index plus the
                // threshold. Example: 40 rows, 8 on screen, first visible 27: 40 - 8 = 32 <= 27 +
                // 5 = 32, so a load starts. isLoadingMore is set before the call so later scroll
                // events don't start a second one.
                if (!_selectedConfigItem.isLoadingMore && _selectedConfigItem.canLoadMore
                        && (_totalItemCount - _visibleItemCount) <= (_firstVisibleItem + _visibleThreshold)) {

                    // We are at the end, load more items without refreshing same current list data (if available).
                    _selectedConfigItem.isLoadingMore = true;
                    loadMoreFolderDocumentObjects();
                }
            }
        });

        // Opens the row held aside by updateCloseButton; showFolderDocumentObject ignores null, so
        // a tap with no such row does nothing.
        _closeButton.setOnClickListener(v -> {
            showFolderDocumentObject(_closeButtonFolderDocumentObject);
        });

        // Tab colours follow the action bar. Selected and unselected text share one colour, so
        // only the indicator marks the selection.
        _tabLayout.setBackgroundColor(_context.getResources().getColor(R.color.actionbar_background));
        _tabLayout.setTabTextColors(_context.getResources().getColor(R.color.actionbar_titlecolor), _context.getResources().getColor(R.color.actionbar_titlecolor));
        _tabLayout.setSelectedTabIndicatorColor(_context.getResources().getColor(R.color.actionbar_titlecolor));
        _tabLayout.setTabMode(TabLayout.MODE_FIXED);
        _tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Only a new selection switches config items; reselecting the current tab does nothing.
        _tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                didSelectTab(tab);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        _swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);
        // Pull-to-refresh reloads the first page; endRefreshing stops the spinner when the answer
        // comes or when there is no rule code to load.
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadFolderDocumentObjects();
            }
        });
        loadHeaderView();
        return itemView;
    }

    /**
     * Adds a header only when the config has both a header config and a parent object. Otherwise
     * the container is hidden and _headerView stays null, which updateHeaderView checks for.
     */
    private void loadHeaderView() {
        Log.d("XL-INFO", "[XlFolderDocumentObjectsTableView] loadHeaderView");
        if (_config.headerViewConfig == null || _config.parentFolderDocumentObject == null) {
            _headerContainerLinearLayout.setVisibility(View.GONE);
            return;
        }
        _headerView = new XlFolderDocumentObjectsHeaderView(_config.headerViewConfig, _config.parentFolderDocumentObject);
        View headerViewItemView = _headerView.getView(_context);
        _headerContainerLinearLayout.addView(headerViewItemView);
        _headerContainerLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without a header. The create button is offered only when the current item has
     * create documents and the header config allows the button.
     */
    private void updateHeaderView() {
        Log.d("XL-INFO", "[XlFolderDocumentObjectsTableView] updateHeaderView");
        if (_headerView == null) {
            return;
        }
        if(_selectedConfigItem.createFolderDocuments.size() > 0 && _config.headerViewConfig.showCreateDocumentButton) {
            _headerView.showCreateDocumentButton(new XlFolderDocumentObjectsHeaderView.XlFolderDocumentObjectsHeaderViewListener() {
                @Override
                public void onPressedCreateDocumentButton() {

                }
            });
        }
    }

    /**
     * Pushes the parent object's current values into the header and redraws it. It dereferences
     * _headerView, so loadHeaderView must have built a header.
     */
    public void updateHeaderViewDocumentProperties() {
        Log.d("XL-INFO", "[XlFolderDocumentObjectsTableView] updateHeaderViewDocumentProperties");
        _headerView.folderDocumentObject = _config.parentFolderDocumentObject;
        _headerView.updateView();
    }

    /**
     * Takes out of the list the first row that has a property matching both the code and the value
     * of the item's close-button property, and keeps it for the close button. The other rows stay
     * in order. Example: rows A, B, C with B matching give A, C, and the button opens B. Without a
     * close-button property the list is returned as given and the button is left as it was; with
     * one but no match, the button is hidden.
     */
    private ArrayList<XlFolderDocumentObject> updateCloseButton(ArrayList<XlFolderDocumentObject> folderDocumentObjects) {
        if (_selectedConfigItem.closeButtonDocumentPropertyValue == null) {
            return folderDocumentObjects;
        }
        // Cleared so a match from an earlier load does not linger.
        _closeButtonFolderDocumentObject = null;
        ArrayList<XlFolderDocumentObject> filteredFolderDocumentObjects = new ArrayList<>();

        for (XlFolderDocumentObject folderDocumentObject : folderDocumentObjects) {
            // Once a match is held, the remaining rows are copied without checking, so only the
            // first match is taken out.
            if (_closeButtonFolderDocumentObject != null) {
                filteredFolderDocumentObjects.add(folderDocumentObject);
                continue;
            }

            for (XlDocumentPropertyValue documentPropertyValue : folderDocumentObject.getDocumentPropertyValues()) {
                // An exception while comparing, such as from a null code or value, is printed and
                // the next property is checked.
                try {
                    if (documentPropertyValue.getDocumentPropertyCode().equals(_selectedConfigItem.closeButtonDocumentPropertyValue.getDocumentPropertyCode())
                            && documentPropertyValue.getDocumentPropertyValue().equals(_selectedConfigItem.closeButtonDocumentPropertyValue.getDocumentPropertyValue())) {
                        _closeButtonFolderDocumentObject = folderDocumentObject;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only the matched row itself is skipped; every row without a match is kept.
            if (_closeButtonFolderDocumentObject == null) {
                filteredFolderDocumentObjects.add(folderDocumentObject);
            }
        }

        // Update Close Button visibility.
        _closeButton.setVisibility(_closeButtonFolderDocumentObject == null ? View.GONE : View.VISIBLE);
        return filteredFolderDocumentObjects;
    }

    /**
     * Starts on the first config item: sets the title, builds the rule properties, sets up the
     * tabs and loads item zero. With no config or no items it does nothing.
     */
    public void loadTableView() {
        if (_config == null || _config.configItems.size() < 1) {
            return;
        }
        _selectedConfigItem = _config.configItems.get(0);
        updateActionBarTitle();

        // Each selected ancestor id becomes a nested value. Example: ids a and b with parent p
        // give FolderDocumentObjectId=p and FolderDocumentObjectParents holding
        // FolderDocumentObjectId=a and FolderDocumentObjectId=b.
        ArrayList<XlDocumentPropertyValue> ancestorProperties = new ArrayList<>();

        for (String selectedFolderDocumentObjectId : _config.selectedFolderDocumentObjectIds) {
            ancestorProperties.add(new XlDocumentPropertyValue("FolderDocumentObjectId", selectedFolderDocumentObjectId));
        }

        ArrayList<XlDocumentPropertyValue> ruleProperties = new ArrayList<>();

        if (_config.parentFolderDocumentObject != null) {
            ruleProperties.add(new XlDocumentPropertyValue("FolderDocumentObjectId",
                    _config.parentFolderDocumentObject.getFolderDocumentObjectId()));
        }
        ruleProperties.add(new XlDocumentPropertyValue("FolderDocumentObjectParents",
                null, ancestorProperties));

        _ruleProperties = ruleProperties;

        // One item needs no tabs. Otherwise the tabs are rebuilt from scratch, one per item in
        // order, so a tab's position equals its item's index for didSelectTab.
        if (_config.configItems.size() == 1) {
            _tabLayout.setVisibility(View.GONE);
        } else {
            _tabLayout.removeAllTabs();
            for (int i = 0; i < _config.configItems.size(); i++) {
                XlFolderDocumentObjectsTableViewConfigItem configItem = _config.configItems.get(i);
                _tabLayout.addTab(_tabLayout.newTab());
                _tabLayout.getTabAt(i).setText(configItem.configItemDisplayName);
            }
        }
        loadConfigItem(0);
    }

    /**
     * Called when the view becomes current again. Title and tags are always refreshed; the rest
     * runs only if this view opened a document, a create form or the tag filters. A pending action
     * button state is applied to the opened row, the flags and the id are cleared, and a full
     * reload follows unless a reload is waiting for the outbox to empty.
     */
    public void reloadData() {
        updateActionBarTitle();
        updateDocumentTags();

        if (!_isEditingFolderDocumentObject && !_isEditingDocumentTags) {
            return;
        }
        DbqDocumentActionButtonState dbqDocumentActionButtonState = DbqStateManager.getDocumentActionButtonState(_context);

        if (dbqDocumentActionButtonState != null) {
            updateFolderDocumentObject(_selectedFolderDocumentObjectId,
                    dbqDocumentActionButtonState.getDocumentPropertyCode(), dbqDocumentActionButtonState.getDocumentPropertyValue());
        }
        _isEditingFolderDocumentObject = false;
        _isEditingDocumentTags = false;
        _selectedFolderDocumentObjectId = "";

        if (_shouldRefreshUponEmptyOutbox) {
            return;
        }
        // Sets the item's flag to refresh parent objects, but only when its config asks for that
        // on data changes.
        if (_selectedConfigItem.shouldRefreshParentFolderDocumentObjectsUponDataChanges) {
            _selectedConfigItem.shouldRefreshParentFolderDocumentObjects = true;
        }
        loadFolderDocumentObjects();
    }

    /**
     * The empty text shows only when there are no rows: the item's own text when no search value
     * is set, otherwise the no-search-results string.
     */
    private void updateEmptyState() {
        boolean hasData = _folderDocumentObjects != null && _folderDocumentObjects.size() > 0;

        if (!hasData) {
            if (XlString.isNullOrEmpty(_searchValue)) {
                _swipeRefreshLayoutEmptyTextView.setText(_selectedConfigItem.emptyTableViewText);
            } else {
                _swipeRefreshLayoutEmptyTextView.setText(_context.getResources()
                        .getString(R.string.fdoc_table_view_no_search_results));
            }
        }
        _swipeRefreshLayoutEmptyTextView.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    /**
     * The config title wins over the item's display name; if both are empty the current title is
     * left as it is.
     */
    private void updateActionBarTitle() {
        if (!XlString.isNullOrEmpty(_config.title)) {
            ((AppCompatActivity)_context).getSupportActionBar().setTitle(_config.title);
        } else if (!XlString.isNullOrEmpty( _selectedConfigItem.configItemDisplayName)) {
            ((AppCompatActivity)_context).getSupportActionBar().setTitle(_selectedConfigItem.configItemDisplayName);
        }
    }

    /**
     * Stops the refresh spinner only if it is running.
     */
    private void endRefreshing() {
        if (_swipeRefreshLayout.isRefreshing()) {
            _swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clears the section map before loading, so the old item's sections are not used before the
     * new item's rows are filtered.
     */
    private void didSelectTab(TabLayout.Tab tab) {
        int index = tab.getPosition();
        _filteredFolderDocumentObjects =  new HashMap<>();

        loadConfigItem(index);
    }

    /**
     * Starts the chain at the first item; with no items nothing happens.
     */
    private void loadCreateFolderDocuments() {
        if (_config.configItems.size() > 0) {
            loadCreateFolderDocuments(0);
        }
    }

    /**
     * Fills createFolderDocuments of item index and then of each later item, by calling itself
     * with index + 1. An item is skipped when it has no create type code or already has create
     * documents. A cache that needs no update gives its documents directly. A missing or outdated
     * cache, while online, triggers a query for up to 999 documents of that type under the root
     * folder. An outdated cache is still used while offline, and with no cache while offline the
     * item is left as it is.
     */
    final void loadCreateFolderDocuments(int index) {
        XlFolderDocumentObjectsTableViewConfigItem configItem = _config.configItems.get(index);

        if (!XlString.isNullOrEmpty(configItem.createDocumentTypeCode) &&
                (configItem.createFolderDocuments == null || configItem.createFolderDocuments.size() < 1)) {
            XlFolderDocumentTypeCache folderDocumentTypeCache =
                    _folderDocumentManager.getFolderDocumentTypeCache(configItem.createDocumentTypeCode,
                            _folderDocumentManager.getRootFolderId());

            if ((folderDocumentTypeCache == null || folderDocumentTypeCache.shouldUpdate()) &&
                    XlHelper.isOnline(_context)) {
                // Runs once the root folder id is known. A successful answer is stored in the
                // item, and if it is the current item the options menu is invalidated so it is
                // built again with these documents.
                _folderDocumentManager.getRoot(folder -> {
                    _folderDocumentManager.queryDocuments("", new ArrayList<String>(Arrays.asList(folder)), null,
                            FolderDocumentSortOrder.DOCUMENTNAME, FolderDocumentSortDirection.ASCENDING,
                            999L, 0L, true, false, null, configItem.createDocumentTypeCode,
                            new XlFolderDocumentManager.XlFolderDocumentQueryDocumentsListener() {
                                @Override
                                public void onQueriedFolderDocuments(ArrayList<XlFolderDocument> folderDocuments,
                                                                     ArrayList<XlSearchProperty> searchProperties,
                                                                     Long totalRecordCount, XlException xlException) {
                                    if (xlException == null) {
                                        configItem.createFolderDocuments = folderDocuments;
                                        if (_selectedConfigItem.configItemId.equals(configItem.configItemId)) {
                                            setActionBarButtons();
                                        }
                                    }
                                    // After the answer, the asynchronous path also goes on to the
                                    // next item.
                                    if (_config.configItems.size() > index + 1) {
                                        loadCreateFolderDocuments(index + 1);
                                    }
                                }
                            });
                });
            } else if (folderDocumentTypeCache != null) {
                configItem.createFolderDocuments = _folderDocumentManager.getFolderDocuments(folderDocumentTypeCache.getFolderDocumentIds());
            }
        }

        if (_config.configItems.size() > index + 1) {
            loadCreateFolderDocuments(index + 1);
        }
    }

    /**
     * Makes item index current and shows it in one of two modes. The list, the document container
     * and the period filter are hidden first, so only the chosen mode's view appears again.
     */
    private void loadConfigItem(int index) {
        _selectedConfigItem = _config.configItems.get(index);
        setActionBarButtons();

        _swipeRefreshLayout.setVisibility(View.GONE);
        _documentContainerView.setVisibility(View.GONE);
        hidePeriodFilterView();

        _closeButton.setText(_selectedConfigItem.closeButtonTitle);

        // A display mode other than these two leaves the list and the document container hidden.
        switch (_selectedConfigItem.displayMode) {
            case FolderDocumentObjects: {
                // The item's rule code is kept in _ruleCode; loadFolderDocumentObjects falls back
                // to the root rule code when it is empty.
                _ruleCode = _selectedConfigItem.ruleCode;

                if (_selectedConfigItem.hasPeriodFilter) {
                    setPeriodFilterView();
                }
                _folderDocumentObjects = _selectedConfigItem.folderDocumentObjects;

                // Picks the adapter: the one stored in the item from an earlier visit, given the
                // item's rows; otherwise a dynamic adapter when a cell config exists; otherwise
                // the default one. New adapters are stored in the item, so returning to a tab
                // reuses its adapter.
                if (_selectedConfigItem.tableViewAdapter != null) {
                    _swipeRefreshLayoutRecyclerViewAdapter = _selectedConfigItem.tableViewAdapter;
                    _swipeRefreshLayoutRecyclerViewAdapter.setFolderDocumentObjects(_folderDocumentObjects);
                } else if (_selectedConfigItem.cellConfig != null) {
                    XlFolderDocumentObjectDynamicTableViewAdapter adapter = new XlFolderDocumentObjectDynamicTableViewAdapter(_context, _selectedConfigItem.cellConfig,
                            _folderDocumentObjects, null, this::didDeselectDocumentTags);
                    _swipeRefreshLayoutRecyclerViewAdapter = adapter;
                    _selectedConfigItem.tableViewAdapter = adapter;
                } else {
                    XlFolderDocumentObjectsTableViewAdapter adapter = new XlFolderDocumentObjectsTableViewAdapter(_context,
                            _folderDocumentObjects, null, (tags) -> didDeselectDocumentTags(tags));
                    _swipeRefreshLayoutRecyclerViewAdapter = adapter;
                    _selectedConfigItem.tableViewAdapter = adapter;
                }
                // Swipe handling is attached for the current item; its callbacks read
                // _selectedConfigItem at the moment of the swipe.
                setRecyclerViewSwipes();
                // The selection listener is set on every visit, so taps always reach this view's
                // didSelectFolderDocumentObject.
                _swipeRefreshLayoutRecyclerViewAdapter.listener = new XlFolderDocumentObjectsTableViewAdapter.XlFolderDocumentObjectsTableViewAdapterListener() {
                    @Override
                    public void onDidSelectFolderDocumentObject(XlFolderDocumentObject folderDocumentObject, int position) {
                        didSelectFolderDocumentObject(folderDocumentObject, position);
                    }
                };
                _swipeRefreshLayoutRecyclerView.setAdapter(_swipeRefreshLayoutRecyclerViewAdapter);
                // Tags are refreshed after the adapter is set, so the adapter receives the
                // selected tags by category.
                updateDocumentTags();

                // With no rows in memory, the rows cached for this rule and id path are shown at
                // once. A server load is started either way.
                if (_folderDocumentObjects == null || _folderDocumentObjects.size() < 1) {
                    _folderDocumentObjects = _folderDocumentObjectManager.getFolderDocumentObjects(_ruleCode, _config.selectedFolderDocumentObjectIds,
                            _selectedConfigItem.sortedByDocumentPropertyCode, _selectedConfigItem.sortDirection);
                    _swipeRefreshLayoutRecyclerViewAdapter.setFolderDocumentObjects(_folderDocumentObjects);

                    updateFilteredFolderDocumentObjects();
                    loadFolderDocumentObjects();
                } else {
                    updateFilteredFolderDocumentObjects();
                    loadFolderDocumentObjects();
                }
                updateEmptyState();

                // The list scrolls back to the top on each tab switch.
                _swipeRefreshLayoutRecyclerView.smoothScrollToPosition(0);
                _swipeRefreshLayoutRecyclerViewAdapter.notifyDataSetChanged();

                _swipeRefreshLayout.setVisibility(View.VISIBLE);
                break;
            }
            // Shows the parent object as a document in the embedded frame instead of a list. It
            // needs _context to be MainActivity, a fragment in R.id.container and a non-null
            // parent object.
            case Document: {
                // Clean up old documents first.
                FragmentManager fragmentManager = ((MainActivity) _context).getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.container);
                FragmentManager childFragmentManager = fragment.getChildFragmentManager();

                // Every child fragment of the container fragment is removed, each in its own
                // commit, before the new viewer is added.
                for (Fragment f : childFragmentManager.getFragments()) {
                    childFragmentManager.beginTransaction().remove(f).commit();
                }

                if (_documentViewer != null) {
                    _documentViewer = null;
                }

                // Show the document.
                Bundle bundle = new Bundle();
                bundle.putString("FolderDocumentId",
                        _config.parentFolderDocumentObject.getFolderDocumentId());
                bundle.putString("FolderDocumentObjectId",
                        _config.parentFolderDocumentObject.getFolderDocumentObjectId());
                bundle.putBoolean("SetTitle", false);
                bundle.putBoolean(XlDocumentFragment.KEY_DOCUMENT_IS_READ_ONLY, _config.parentFolderDocumentObject.isReadOnly());
                bundle.putSerializable("DocumentObject",
                        new XlDocumentObject(0L, _config.parentFolderDocumentObject.getDocumentPropertyValues()));
                String fileSharingObjectId = null;

                // A file-sharing id is passed only when the item names a property code and the
                // parent holds a non-empty value for it.
                if (!XlString.isNullOrEmpty(_selectedConfigItem.fileSharingDocumentPropertyCode)) {
                    fileSharingObjectId = _config.parentFolderDocumentObject.getDocumentPropertyValue(_selectedConfigItem.fileSharingDocumentPropertyCode);

                    if (!XlString.isNullOrEmpty(fileSharingObjectId)) {
                        bundle.putString(XlDocumentFragment.KEY_FILE_SHARING_OBJECT_ID, fileSharingObjectId);
                    }
                }
                _documentViewer = new XlDocumentFragment();
                _documentViewer.setArguments(bundle);

                childFragmentManager.beginTransaction()
                        .replace(R.id.documentFrameLayout, _documentViewer)
                        .commit();

                // The viewer is kept in the item as well as in _documentViewer.
                _selectedConfigItem.documentViewer = _documentViewer;
                _documentContainerView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Handles a row tap. The item's listener is first asked whether to open the row and is then
     * told of the selection either way; a false answer stops here. An item with a sub config opens
     * the next level, either a photo viewer or a nested list, and one without a sub config opens
     * the row as a document.
     */
    private void didSelectFolderDocumentObject(XlFolderDocumentObject folderDocumentObject, int position) {
        // Do we need to do something with the data.
        boolean shouldOpenFolderDocumentObject = true;

        if (_selectedConfigItem.listener != null) {
            shouldOpenFolderDocumentObject = _selectedConfigItem.listener.onShouldOpenFolderDocumentObject(folderDocumentObject);
            _selectedConfigItem.listener.onDidSelectFolderDocumentObject(folderDocumentObject);
        }
        if (!shouldOpenFolderDocumentObject) {
            return;
        }

        if (_selectedConfigItem.config != null) { // Load subfolder.
            _selectedConfigItem.config.resetConfigItems();

            // A sub config whose only item is a photo viewer shows this view's rows as photos,
            // starting at the tapped position, instead of a nested list.
            if (_selectedConfigItem.config.configItems.size() == 1 &&
                    _selectedConfigItem.config.configItems.get(0).displayMode == XlFolderDocumentObjectsTableViewConfigItem.XlFolderDocumentObjectsTableViewConfigItemDisplayMode.PhotoViewer) {
                // Show the photo viewer.
                XlFolderDocumentObjectsTableViewConfigItem configItem = _selectedConfigItem.config.configItems.get(0);
                Bundle bundle = new Bundle();
                bundle.putSerializable(XlFolderDocumentObjectsPhotoFragment.KEY_FOLDER_DOCUMENT_OBJECTS, _folderDocumentObjects);
                bundle.putString(XlFolderDocumentObjectsPhotoFragment.KEY_TITLE, configItem.configItemDisplayName);
                bundle.putString(XlFolderDocumentObjectsPhotoFragment.KEY_PHOTO_DOCUMENT_PROPERTY_CODE, configItem.photoDocumentPropertyCode);
                bundle.putInt(XlFolderDocumentObjectsPhotoFragment.KEY_START_INDEX, position);

                Fragment photoFragment = new XlFolderDocumentObjectsPhotoFragment();
                photoFragment.setArguments(bundle);

                if (_context instanceof AppCompatActivity) {
                    ((AppCompatActivity) _context).getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.container, photoFragment)
                            .addToBackStack("stack")
                            .commit();
                }
                return;
            }
            // Rows derived from the tapped row's values prefill the nested config's only item,
            // since loadConfigItem shows rows held in memory before it loads. With several items,
            // or with no rows, nothing is prefilled.
            ArrayList<XlFolderDocumentObject> folderDocumentObjects = _folderDocumentObjectManager.getFolderDocumentObjectsFromDocumentPropertyValues(folderDocumentObject);

            if (_selectedConfigItem.config.configItems.size() == 1 && folderDocumentObjects.size() > 0) {
                _selectedConfigItem.config.configItems.get(0).folderDocumentObjects = folderDocumentObjects;
            }
            // The id path is copied before the tapped id is appended, so this view's own path is
            // not changed. Example: path a, b and tapped c give the nested path a, b, c while this
            // one stays a, b.
            _selectedConfigItem.config.selectedFolderDocumentObjectIds = new ArrayList<>(_config.selectedFolderDocumentObjectIds);
            _selectedConfigItem.config.addSelectedFolderDocumentObjectId(folderDocumentObject.getFolderDocumentObjectId());

            XlFolderDocumentObjectsFragment fragment = new XlFolderDocumentObjectsFragment();

            // When the sub config already had a parent, that parent's id is recorded on the tapped
            // row before the row becomes the new parent.
            if (_selectedConfigItem.config.parentFolderDocumentObject != null) {
                folderDocumentObject.addFolderDocumentObjectParentId(_selectedConfigItem.config.parentFolderDocumentObject.getFolderDocumentObjectId());
            }
            _selectedConfigItem.config.parentFolderDocumentObject = folderDocumentObject;
            fragment.config = _selectedConfigItem.config;

            if (_context instanceof AppCompatActivity) {
                ((AppCompatActivity) _context).getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.container, fragment)
                        .addToBackStack("stack")
                        .commit();
            }
        } else { // Show document.
            showFolderDocumentObject(folderDocumentObject);
        }
    }

    /**
     * Opens a row in a document fragment on the back stack. It sets the editing flag and keeps the
     * id, so reloadData can apply a returned action to that row. Null does nothing.
     */
    private void showFolderDocumentObject(XlFolderDocumentObject folderDocumentObject) {
        if (folderDocumentObject == null) {
            return;
        }

        _isEditingFolderDocumentObject = true;
        _selectedFolderDocumentObjectId = folderDocumentObject.getFolderDocumentObjectId();

        Bundle bundle = new Bundle();
        bundle.putString("FolderDocumentId", folderDocumentObject.getFolderDocumentId());
        bundle.putString("FolderDocumentObjectId", folderDocumentObject.getFolderDocumentObjectId());
        bundle.putBoolean(XlDocumentFragment.KEY_DOCUMENT_IS_READ_ONLY, folderDocumentObject.isReadOnly());

        // When the item disallows fetching, the flag is passed together with the row's own
        // property values as the document object.
        if (_selectedConfigItem.disallowFolderDocumentObjectGet) {
            bundle.putBoolean("DisallowFolderDocumentObjectGet", true);
            bundle.putSerializable("DocumentObject",
                    new XlDocumentObject(1L
                            ,folderDocumentObject.getDocumentPropertyValues()));
        }

        // The parent id is passed only when there is a parent, the same key openCreateForm uses.
        if (_config.parentFolderDocumentObject != null) {
            bundle.putString("FolderDocumentObjectParentId",
                    _config.parentFolderDocumentObject.getFolderDocumentObjectId());
        }
        _documentViewer = new XlDocumentFragment();
        _documentViewer.setArguments(bundle);

        if (_context instanceof AppCompatActivity) {
            ((AppCompatActivity) _context).getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.container, _documentViewer)
                    .addToBackStack("stack")
                    .commit();
        }
    }

    /**
     * Public entry for a full reload from offset zero.
     */
    public void reloadFolderDocumentObjects() {
        loadFolderDocumentObjects();
    }

    /**
     * Loads the first page for the current item. With neither a rule code nor a root rule code it
     * only stops the spinner. The offset is reset to zero; the answer replaces the list, rebuilds
     * the sections, sets canLoadMore and updates the adapter and the empty state. The listener
     * hears onWillLoadFolderDocumentObjects only after the first load has answered, and
     * onDidLoadFolderDocumentObjects with every answer.
     */
    private void loadFolderDocumentObjects() {
        if (XlString.isNullOrEmpty(_ruleCode) && XlString.isNullOrEmpty(_selectedConfigItem.rootRuleCode)) {
            endRefreshing();
            return;
        }
        // The rule code wins over the root rule code; the choice is also copied into ruleCode for
        // the check in the callback.
        _activeRuleCode = !XlString.isNullOrEmpty(_ruleCode) ? _ruleCode : _selectedConfigItem.rootRuleCode;
        final String ruleCode = _activeRuleCode;
        _loadingView.setVisibility(View.VISIBLE);

        if (_selectedConfigItem.listener != null && _isInitialized) {
            _selectedConfigItem.listener.onWillLoadFolderDocumentObjects(this);
        }
        _selectedConfigItem.skipRowCount = 0;

        _folderDocumentObjectManager.queryDocumentObjectsByRule(_activeRuleCode,
                _selectedConfigItem.maxRowCount,
                _selectedConfigItem.skipRowCount,
                false, getRuleProperties(),
                getDocumentTagIds(), new XlDocumentObjectManager.FolderDocumentControlListenerQueryByRule() {
                    @Override
                    public void onDocumentObjectsQueried(ArrayList<XlFolderDocumentObject> folderDocumentObjects, int totalRowCount, XlException xlException) {
                        // The close-button row is taken out before the listener or the list see
                        // the rows.
                        folderDocumentObjects = updateCloseButton(folderDocumentObjects);
                        _isInitialized = true;

                        if (_selectedConfigItem.listener != null) {
                            _selectedConfigItem.listener.onDidLoadFolderDocumentObjects(folderDocumentObjects);
                        }

                        // End the progress bars.
                        _loadingView.setVisibility(View.GONE);
                        endRefreshing();

                        // Results whose rule code, taken when the request was made, matches
                        // neither rule code of the current config item belong to a request made
                        // before a tab switch, so they are dropped. The listener and the progress
                        // views are handled before this check, so they still run for dropped
                        // results.
                        if (ruleCode != null && !ruleCode.equals(_selectedConfigItem.getRuleCode())
                                && !ruleCode.equals(_selectedConfigItem.getRootRuleCode())) {
                            _selectedConfigItem.isLoadingMore = false;
                            return;
                        }
                        if (xlException != null) {
                            Toast.makeText(_context, xlException.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            if (folderDocumentObjects == null || folderDocumentObjects.size() < 1) {
                                _folderDocumentObjects = new ArrayList<>();
                            } else {
                                // Rows from the root rule are narrowed to those under the selected
                                // id path, given a cloned copy of the path.
                                if (XlString.isNullOrEmpty(_selectedConfigItem.ruleCode) && !XlString.isNullOrEmpty(_selectedConfigItem.rootRuleCode)) {
                                    _folderDocumentObjects = _folderDocumentObjectManager.getFolderDocumentObjects(folderDocumentObjects, (ArrayList<String>) _config.selectedFolderDocumentObjectIds.clone());
                                } else {
                                    _folderDocumentObjects = folderDocumentObjects;
                                }
                            }
                            updateFilteredFolderDocumentObjects();
                            _selectedConfigItem.isLoadingMore = false;
                            // More rows can load while the shown rows plus the held-aside close
                            // row are fewer than the server total. Example: 19 rows plus the close
                            // row against a total of 20 gives false; 10 rows and no close row
                            // against 25 gives true.
                            _selectedConfigItem.canLoadMore = ((_folderDocumentObjects.size() + (_closeButtonFolderDocumentObject != null ? 1 : 0)) < totalRowCount ? true : false);
                            _selectedConfigItem.folderDocumentObjects = _folderDocumentObjects;
                            updateEmptyState();

                            // The item's stored adapter gets the new list and redraws.
                            if (_selectedConfigItem.tableViewAdapter != null) {
                                _selectedConfigItem.tableViewAdapter.setFolderDocumentObjects(_folderDocumentObjects);
                                _selectedConfigItem.tableViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the next page for the rule of the last full load and appends it. The offset grows by
     * the page size first: with 20 rows per page the second page starts at 20 and the third at 40.
     * The answer is dropped if a full load has chosen another rule since.
     */
    private void loadMoreFolderDocumentObjects() {
        _selectedConfigItem.skipRowCount += _selectedConfigItem.maxRowCount;

        Log.d("XL-INFO", String.format("[XlFolderDocumentObjectsTableView] loadMoreFolderDocumentObjects with SkipRowCount: %d and MaxRowCount: %d",
                _selectedConfigItem.skipRowCount, _selectedConfigItem.maxRowCount));

        // Rule code at request time, to ignore results that arrive after the rule changed.
        final String ruleCode = _activeRuleCode;

        _folderDocumentObjectManager.queryDocumentObjectsByRule(ruleCode,
                _selectedConfigItem.maxRowCount,
                _selectedConfigItem.skipRowCount,
                false, getRuleProperties(),
                getDocumentTagIds(), new XlDocumentObjectManager.FolderDocumentControlListenerQueryByRule() {
                    @Override
                    public void onDocumentObjectsQueried(ArrayList<XlFolderDocumentObject> folderDocumentObjects,
                                                         int totalRowCount, XlException xlException) {
                        // Only the loading flag is reset for a dropped answer, so later scrolls
                        // can page again.
                        if (!ruleCode.equals(_activeRuleCode)) {
                            _selectedConfigItem.isLoadingMore = false;
                            return;
                        }

                        if (_selectedConfigItem.listener != null) {
                            _selectedConfigItem.listener.onDidLoadFolderDocumentObjects(folderDocumentObjects);
                        }

                        if (xlException != null) {
                            Toast.makeText(_context, xlException.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            // The offset moves back, so a later scroll asks for the same page.
                            _selectedConfigItem.skipRowCount -= _selectedConfigItem.maxRowCount;
                            _selectedConfigItem.isLoadingMore = false;
                        } else {
                            // New rows are appended to the shown list, the sections are rebuilt
                            // and the list is stored in the item again.
                            _folderDocumentObjects.addAll(folderDocumentObjects);
                            updateFilteredFolderDocumentObjects();
                            _selectedConfigItem.folderDocumentObjects = _folderDocumentObjects;
                            _selectedConfigItem.isLoadingMore = false;
                            // Same rule as for the first page: the server total is compared with
                            // the loaded rows plus the close row if one is held.
                            _selectedConfigItem.canLoadMore = ((_folderDocumentObjects.size() + (_closeButtonFolderDocumentObject != null ? 1 : 0)) < totalRowCount ? true : false);
                            _selectedConfigItem.tableViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Builds the period filter on first use and afterwards only shows it again. A date change
     * reloads the first page, whose rule properties then carry the dates.
     */
    private void setPeriodFilterView() {
        if (periodFilter != null) {
            showPeriodFilterView();
            return;
        }
        periodFilter = new DbqPeriodFilter(_context, false, true, null, null,
                (dateFrom, dateTo, totalDays) -> loadFolderDocumentObjects());
        View periodFilterView = periodFilter.getView();
        int heightInDp = periodFilter.getHeight();
        // The filter height is multiplied by the screen density and truncated to whole pixels. For
        // example, 48 at density 3 gives 144 pixels, at density 0.75 36 pixels.
        int heightInPx = (int) (heightInDp * _context.getResources().getDisplayMetrics().density);

        periodFilter.setBackgroundResource(R.color.actionbar_background);
        periodFilterConstraintLayout.addView(periodFilterView);

        // The filter view is pinned to all four parent edges with the pixel height as its minimum,
        // and the container is given the same height.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(periodFilterConstraintLayout);
        constraintSet.connect(periodFilterView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP, 0);
        constraintSet.connect(periodFilterView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID,
                ConstraintSet.START, 0);
        constraintSet.connect(periodFilterView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID,
                ConstraintSet.END, 0);
        constraintSet.connect(periodFilterView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM, 0);
        constraintSet.constrainMinHeight(periodFilterView.getId(), heightInPx);
        constraintSet.applyTo(periodFilterConstraintLayout);

        ViewGroup.LayoutParams layoutParams = periodFilterConstraintLayout.getLayoutParams();
        layoutParams.height = heightInPx;
        showPeriodFilterView();
    }

    private void showPeriodFilterView() {
        periodFilterConstraintLayout.setVisibility(View.VISIBLE);
    }

    private void hidePeriodFilterView() {
        periodFilterConstraintLayout.setVisibility(View.GONE);
    }

    /**
     * Applies an action returned from the document screen to the cached rows without a server
     * round trip. Code and value must both be non-empty. App.Action with ListObject.Remove drops
     * the row; App.CounterIncrease or App.CounterDecrease treats the value as the code of a
     * property holding an integer and adds or subtracts one. Example: App.CounterIncrease with
     * value Count turns a Count of 4 into 5. The cache is then written back and the list and
     * adapter are updated.
     */
    private void updateFolderDocumentObject(String folderDocumentObjectId, String documentPropertyCode, String documentPropertyValue) {
        if (XlString.isNullOrEmpty(documentPropertyCode)
                || XlString.isNullOrEmpty(documentPropertyValue)) {
            return;
        }
        // Cache key for reading the list and writing it back, the one the load stored it under:
        // the rule code if one is set, otherwise the root rule code.
        String rootRuleCode = "";

        if (XlString.isNullOrEmpty(_selectedConfigItem.ruleCode)) {
            rootRuleCode = _selectedConfigItem.rootRuleCode;
        } else {
            rootRuleCode = _selectedConfigItem.ruleCode;
        }
        ArrayList<XlFolderDocumentObject> folderDocumentObjects = _folderDocumentObjectManager.getFolderDocumentObjects(rootRuleCode,
                _config.selectedFolderDocumentObjectIds, _selectedConfigItem.sortedByDocumentPropertyCode, _selectedConfigItem.sortDirection);
        ArrayList<XlFolderDocumentObject> filteredFolderDocumentObjects = folderDocumentObjects;

        // With only a root rule code, the rows are narrowed to the selected id path, as the load
        // narrows them; the ids are cloned so the call gets its own list. Otherwise the filtered
        // list and the full list are the same object.
        if (XlString.isNullOrEmpty(_selectedConfigItem.ruleCode)) {
            filteredFolderDocumentObjects = _folderDocumentObjectManager.getFolderDocumentObjects(folderDocumentObjects,
                    (ArrayList<String>) _config.selectedFolderDocumentObjectIds.clone());
        }

        // The loop stops at the first row with the id; the break right after a removal ends the
        // iteration before the changed list is walked any further.
        if (filteredFolderDocumentObjects != null) {
            for (XlFolderDocumentObject folderDocumentObject : filteredFolderDocumentObjects) {
                if (folderDocumentObject.getFolderDocumentObjectId().equals(folderDocumentObjectId)) {
                    if (documentPropertyCode.equals("App.Action")) {
                        if (documentPropertyValue.equals("ListObject.Remove")) {
                            filteredFolderDocumentObjects.remove(folderDocumentObject);
                        }
                    } else if (documentPropertyCode.equals("App.CounterIncrease")
                            || documentPropertyCode.equals("App.CounterDecrease")) {
                        for (XlDocumentPropertyValue folderDocumentPropertyValue : folderDocumentObject.getDocumentPropertyValues()) {
                            if (folderDocumentPropertyValue.getDocumentPropertyCode().equals(documentPropertyValue)) {
                                // The property must hold integer text, as parseInt throws
                                // otherwise.
                                int digitValue = Integer.parseInt(folderDocumentPropertyValue.getDocumentPropertyValue());

                                if (documentPropertyCode.equals("App.CounterIncrease")) {
                                    digitValue++;
                                } else if (documentPropertyCode.equals("App.CounterDecrease")) {
                                    digitValue--;
                                }
                                folderDocumentPropertyValue.setDocumentPropertyValue(Integer.toString(digitValue));
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        // The full list is written back under the same key and path it was read from, while the
        // list shown is the filtered one.
        _folderDocumentObjectManager.setFolderDocumentObjects(rootRuleCode, _config.selectedFolderDocumentObjectIds, folderDocumentObjects);
        _folderDocumentObjects = filteredFolderDocumentObjects;
        _selectedConfigItem.folderDocumentObjects = filteredFolderDocumentObjects;

        updateFilteredFolderDocumentObjects();
        _selectedConfigItem.tableViewAdapter.setFolderDocumentObjects(filteredFolderDocumentObjects);
        _selectedConfigItem.tableViewAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the section lists from _folderDocumentObjects. Each section config lists one value
     * or several; a row joins a section when its property with the sections' property code equals
     * any of them, and it is added only once per section. Example: sections open (values new,
     * busy) and closed (value done) put a row whose status is busy under open only. A section with
     * no values gets no entry, and without a section filter the map stays empty.
     */
    private void updateFilteredFolderDocumentObjects() {
        _filteredFolderDocumentObjects =  new HashMap<>();

        if (!_selectedConfigItem.hasSectionFilter()) {
            return;
        }
        Map<String, ArrayList<XlFolderDocumentObject>> filteredFolderDocumentObjects = new HashMap<>();

        for (XlFolderDocumentObjectsTableViewSectionsConfigItem sectionsConfigItem : _selectedConfigItem.sectionsConfig.configItems) {
            ArrayList<String> documentPropertyValues = new ArrayList<>();

            if (sectionsConfigItem.documentPropertyValues != null) {
                documentPropertyValues = sectionsConfigItem.documentPropertyValues;
            } else if (sectionsConfigItem.documentPropertyValue != null) {
                documentPropertyValues = new ArrayList<>(Arrays.asList(sectionsConfigItem.documentPropertyValue));
            }

            if (documentPropertyValues.size() > 0) {
                ArrayList<XlFolderDocumentObject> sectionFolderDocumentObjects = new ArrayList<>();

                if (_folderDocumentObjects != null) {
                    for (XlFolderDocumentObject folderDocumentObject : _folderDocumentObjects) {
                        boolean hasMatches = false;

                        for (XlDocumentPropertyValue documentPropertyValue : folderDocumentObject.getDocumentPropertyValues()) {
                            if (documentPropertyValue.getDocumentPropertyCode().equals(_selectedConfigItem.sectionsConfig.documentPropertyCode)) {
                                for (String propertyValue : documentPropertyValues) {
                                    if (documentPropertyValue.getDocumentPropertyValue().equals(propertyValue)) {
                                        sectionFolderDocumentObjects.add(folderDocumentObject);
                                        hasMatches = true;
                                        break;
                                    }
                                }
                            }
                            if (hasMatches) {
                                break;
                            }
                        }
                    }
                }
                filteredFolderDocumentObjects.put(sectionsConfigItem.identifier, sectionFolderDocumentObjects);
            }
        }
        _filteredFolderDocumentObjects = filteredFolderDocumentObjects;
    }

    /**
     * Returns the rows for a section index that counts only non-empty sections. Example: sections
     * A with 0 rows, B with 3 and C with 2 map index 0 to B, 1 to C and 2 to an empty list.
     * Without section lists it returns all rows, whatever the index.
     */
    private ArrayList<XlFolderDocumentObject> getFolderDocumentObjects(int section) {
        if (_filteredFolderDocumentObjects.size() > 0) {
            ArrayList<XlFolderDocumentObject> folderDocumentObjects;
            int numberOfSections = -1;

            for (XlFolderDocumentObjectsTableViewSectionsConfigItem sectionsConfigItem : _selectedConfigItem.sectionsConfig.configItems) {
                folderDocumentObjects = _filteredFolderDocumentObjects.get(sectionsConfigItem.identifier);

                if (folderDocumentObjects.size() > 0 && ++numberOfSections == section) {
                    return folderDocumentObjects;
                }
            }
            return  new ArrayList<>();
        }
        return _folderDocumentObjects;
    }

    /**
     * Attaches swipe-to-act for the current item when its swipe config has a valid swipe, allowing
     * left, right or both. The callback reads the current item at event time for enabling,
     * colours, labels and the action, and moving rows is refused.
     */
    private void setRecyclerViewSwipes() {
        if (_selectedConfigItem.swipeConfig == null || !_selectedConfigItem.swipeConfig.hasValidSwipe()) {
            return;
        }

        final boolean leftSwipe = _selectedConfigItem.swipeConfig.hasValidSwipeLeft();
        final boolean rightSwipe = _selectedConfigItem.swipeConfig.hasValidSwipeRight();

        int swipeFlags;

        if (leftSwipe && rightSwipe) {
            swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (leftSwipe) {
            swipeFlags = ItemTouchHelper.LEFT;
        } else {
            swipeFlags = ItemTouchHelper.RIGHT;
        }

        ItemTouchHelper.SimpleCallback recyclerViewSimpleCallback =
                new ItemTouchHelper.SimpleCallback(0, swipeFlags) {

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        return _selectedConfigItem.swipeConfig != null ? _selectedConfigItem.swipeConfig.hasValidSwipe()
                                : false;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        XlFolderDocumentObjectsTableViewSwipeConfigItem swipeItem = null;

                        if (direction == ItemTouchHelper.LEFT) {
                            swipeItem = _selectedConfigItem.swipeConfig.getSwipeLeftConfigItem();
                        } else if (direction == ItemTouchHelper.RIGHT) {
                            swipeItem = _selectedConfigItem.swipeConfig.getSwipeRightConfigItem();
                        }
                        // Turns the adapter position into a list index: with a tag header the
                        // first data row sits at position 1, so position 3 becomes index 2.
                        int position = viewHolder.getAdapterPosition();

                        if (XlFolderDocumentObjectsTableView.this.hasSelectedDocumentTags) {
                            position--;  // Offset for the RecyclerView header.
                        }
                        didSwipe(position, swipeItem);
                    }

                    // Draws each configured direction's colour and name in white behind the row
                    // before the default drawing moves the row.
                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

                        XlFolderDocumentObjectsTableViewSwipeConfigItem swipeLeftConfigItem = _selectedConfigItem.swipeConfig.getSwipeLeftConfigItem();
                        XlFolderDocumentObjectsTableViewSwipeConfigItem swipeRightConfigItem = _selectedConfigItem.swipeConfig.getSwipeRightConfigItem();

                        RecyclerViewSwipeDecorator.Builder swipeDecoratorBuilder = new RecyclerViewSwipeDecorator.Builder(c, recyclerView,
                                viewHolder, dX, dY, actionState, isCurrentlyActive);

                        if (swipeLeftConfigItem != null) {
                            swipeDecoratorBuilder.addSwipeLeftBackgroundColor(swipeLeftConfigItem.swipeColor);
                            swipeDecoratorBuilder.addSwipeLeftLabel(swipeLeftConfigItem.swipeName);
                            swipeDecoratorBuilder.setSwipeLeftLabelColor(_context.getResources().getColor(R.color.white));
                        }

                        if (swipeRightConfigItem != null) {
                            swipeDecoratorBuilder.addSwipeRightBackgroundColor(swipeRightConfigItem.swipeColor);
                            swipeDecoratorBuilder.addSwipeRightLabel(swipeRightConfigItem.swipeName);
                            swipeDecoratorBuilder.setSwipeRightLabelColor(_context.getResources().getColor(R.color.white));
                        }
                        swipeDecoratorBuilder.create().decorate();
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                };
        ItemTouchHelper swipeTouchHelper = new ItemTouchHelper(recyclerViewSimpleCallback);
        swipeTouchHelper.attachToRecyclerView(_swipeRefreshLayoutRecyclerView);
    }

    /**
     * Carries out a swipe action on the row at list index position. Delete removes the row on the
     * server; Set writes one property value and sends the row with the item's swipe rule code.
     * Adapter notifications add one back for the tag header, so index 2 is reported as position 3
     * when tags are selected.
     */
    private void didSwipe(int position, final XlFolderDocumentObjectsTableViewSwipeConfigItem item) {

        if (item.swipeActionType == XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeActionType.Delete) {
            final XlFolderDocumentObject folderDocumentObject = _folderDocumentObjects.get(position);
            _folderDocumentObjectManager.deleteDocumentObject(folderDocumentObject.getFolderDocumentObjectId(), xlException -> {

                if (xlException != null) {
                    Toast.makeText(_context, xlException.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    reloadFolderDocumentObjects(); // Return any swipes.
                    return;
                }
                // The row is removed locally only after the server has confirmed, and the adapter
                // is told about that single row.
                _folderDocumentObjects.remove(position);
                _swipeRefreshLayoutRecyclerViewAdapter.notifyItemRemoved(position + (hasSelectedDocumentTags ? 1 : 0));

                if (item.swipeUpdateType == XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeUpdateType.RefreshObjects) {
                    reloadFolderDocumentObjects();
                }
            });
        } else if (item.swipeActionType == XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeActionType.Set) {
            final XlFolderDocumentObject folderDocumentObject = _folderDocumentObjects.get(position);
            ArrayList<XlDocumentPropertyValue> documentPropertyValues = folderDocumentObject.getDocumentPropertyValues();

            // Every property with the swipe code gets the swipe value; if none has the code, a new
            // property is added.
            if (!XlString.isNullOrEmpty(item.swipeDocumentPropertyCode)) {
                boolean hasMatches = false;

                for (XlDocumentPropertyValue documentPropertyValue : documentPropertyValues) {
                    if (documentPropertyValue.getDocumentPropertyCode().equals(item.swipeDocumentPropertyCode)) {
                        documentPropertyValue.setDocumentPropertyValue(item.swipeDocumentPropertyValue);
                        hasMatches = true;
                    }
                }

                if (!hasMatches) {
                    documentPropertyValues.add(new XlDocumentPropertyValue(item.swipeDocumentPropertyCode,
                            item.swipeDocumentPropertyValue));
                }
            }

            // The parent id and the ancestor id path go along with the values, the path in the
            // same nested form as the rule properties.
            if (_config.parentFolderDocumentObject != null) {
                documentPropertyValues.add(new XlDocumentPropertyValue("FolderDocumentObjectParentId",
                        _config.parentFolderDocumentObject.getFolderDocumentObjectId()));
            }

            ArrayList<XlDocumentPropertyValue> ancestorProperties = new ArrayList<>();

            for (String selectedFolderDocumentObjectId : _config.selectedFolderDocumentObjectIds) {
                ancestorProperties.add(new XlDocumentPropertyValue("FolderDocumentObjectId", selectedFolderDocumentObjectId));
            }
            documentPropertyValues.add(new XlDocumentPropertyValue("FolderDocumentObjectParents",
                    null, ancestorProperties));

            _folderDocumentObjectManager.setFolderDocumentObjectValues(
                    folderDocumentObject.getFolderDocumentObjectId(),
                    folderDocumentObject.getFolderDocumentId(),
                    item.swipeRuleCode, new XlDocumentObject(1L, documentPropertyValues),
                    (success, xlException) -> {

                        // A failure is only shown in a toast; the row is redrawn in both cases.
                        if (xlException != null) {
                            Toast.makeText(_context, xlException.getExceptionText(), Toast.LENGTH_LONG).show();
                        }
                        _swipeRefreshLayoutRecyclerViewAdapter.notifyItemChanged(position + (hasSelectedDocumentTags ? 1 : 0));

                        if (item.swipeUpdateType == XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeUpdateType.RefreshObjects) {
                            reloadFolderDocumentObjects();
                        }
                    });
        }
    }

    /**
     * Opens an empty form for a folder document, placed under the parent when the parent has a
     * non-empty id. The editing flag makes reloadData reload on return.
     */
    private void openCreateForm(XlFolderDocument folderDocument) {
        _isEditingFolderDocumentObject = true;
        Bundle bundle = new Bundle();
        bundle.putString("FolderDocumentId", folderDocument.getFolderDocumentId());

        if (_config.parentFolderDocumentObject != null &&
                !XlString.isNullOrEmpty(_config.parentFolderDocumentObject.getFolderDocumentObjectId())) {
            bundle.putString("FolderDocumentObjectParentId",
                    _config.parentFolderDocumentObject.getFolderDocumentObjectId());
        }
        _documentViewer = new XlDocumentFragment();
        _documentViewer.setArguments(bundle);

        if (_context instanceof AppCompatActivity) {
            ((AppCompatActivity) _context).getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.container, _documentViewer)
                    .addToBackStack("stack")
                    .commit();
        }
    }

    /**
     * Opens the tag category screen for the item's tag document type; the flag makes reloadData
     * reload with the chosen tags on return.
     */
    public void showFilters() {
        _isEditingDocumentTags = true;
        Bundle bundle = new Bundle();
        bundle.putString("FilterDocumentTypeCode", _selectedConfigItem.documentTagsDocumentTypeCode);

        DbqDocumentTagCategoriesFragment documentTagCategoriesFragment = new DbqDocumentTagCategoriesFragment();
        documentTagCategoriesFragment.setArguments(bundle);

        ((AppCompatActivity) _context).getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.container, documentTagCategoriesFragment)
                .addToBackStack("stack")
                .commit();
    }

    /**
     * With a tag type code, reads the categories and the selected tags per category, sets
     * hasSelectedDocumentTags when any category has one, and hands the lists to the list's
     * adapter, which is cast to XlFolderDocumentObjectsTableViewAdapter. Without a type code, tags
     * are switched off.
     */
    protected void updateDocumentTags() {
        Log.d("XL-INFO", "[XlFolderDocumentObjectsTableView] updateDocumentTags");

        if (XlString.isNullOrEmpty(_selectedConfigItem.documentTagsDocumentTypeCode)) {
            hasSelectedDocumentTags = false;
            documentTagCategories = null;
        } else {
            documentTagCategories = _folderDocumentManager.getDocumentTagCategories(_selectedConfigItem.documentTagsDocumentTypeCode, "");
            hasSelectedDocumentTags = false;

            ArrayList<ArrayList<XlDocumentTag>> documentTagsByCategory = new ArrayList<>();

            for (XlDocumentTagCategory category : documentTagCategories) {
                ArrayList<XlDocumentTag> documentTags = _folderDocumentManager.getSelectedDocumentTags(category);
                if (documentTags.size() > 0) {
                    hasSelectedDocumentTags = true;
                }
                documentTagsByCategory.add(documentTags);
            }
            selectedDocumentTagsByCategory = documentTagsByCategory;

            if (_swipeRefreshLayoutRecyclerView != null && _swipeRefreshLayoutRecyclerView.getAdapter() != null) {
                ((XlFolderDocumentObjectsTableViewAdapter) _swipeRefreshLayoutRecyclerView.getAdapter()).updateSelectedDocumentTagsByCategory(documentTagsByCategory);
            }
        }
    }

    /**
     * Ids of the selected tags across the current categories; every query sends them.
     */
    protected ArrayList<String> getDocumentTagIds() {
        ArrayList<XlDocumentTag> documentTags = _folderDocumentManager.getSelectedDocumentTags(documentTagCategories);
        ArrayList<String> documentTagIds = new ArrayList<>();

        for (XlDocumentTag tag : documentTags) {
            documentTagIds.add(tag.getDocumentTagId());
        }
        return documentTagIds;
    }

    /**
     * Clears the given tags through the manager; once that has finished, the tag state is
     * refreshed and the first page reloaded.
     */
    protected void didDeselectDocumentTags(ArrayList<XlDocumentTag> documentTags) {
        _folderDocumentManager.deselectAllDocumentTags(documentTags, () -> {
            updateDocumentTags();
            loadFolderDocumentObjects();
        });
    }

    public void reset() { }
    /**
     * Invalidates the options menu so the host builds it again for the current item. If the
     * support call throws, the platform call is tried, and a failure there is ignored, so this
     * method never throws.
     */
    final void setActionBarButtons() {
        Log.d("XL-INFO", "[XlFolderDocumentObjectsTableView] setActionBarButtons");

        try {
            ((AppCompatActivity)_context).supportInvalidateOptionsMenu();
        } catch (Exception ex) {
            try {
                ((AppCompatActivity)_context).invalidateOptionsMenu();
            } catch (Exception ignored) { }
        }
    }

    /**
     * Lets the user pick one of the item's create documents; a pick opens its create form, and a
     * null result does nothing.
     */
    public void showFolderDocumentSelectionView() {
        XlFolderDocumentManager.showFolderDocumentSelectionView (
                ((AppCompatActivity)_context).getSupportFragmentManager(),
                _selectedConfigItem.createDocumentPopupTitle,
                _selectedConfigItem.createFolderDocuments,
                (folderDocument) -> {
                    if (folderDocument == null) {
                        return;
                    }
                    openCreateForm(folderDocument);
                });
    }

    /**
     * Returns a new list on each call: the base rule properties plus, when the item has a period
     * filter and the filter exists, its from and to dates under the item's property codes. A
     * missing date is left out. The stored list is not changed here, so repeated loads don't pile
     * up dates.
     */
    private ArrayList<XlDocumentPropertyValue> getRuleProperties() {
        if (_ruleProperties == null) {
            _ruleProperties = new ArrayList<>();
        }
        ArrayList<XlDocumentPropertyValue> ruleProperties = new ArrayList<>(_ruleProperties);

        if (_selectedConfigItem.hasPeriodFilter && periodFilter != null) {
            if (periodFilter.getDateFrom() != null) {
                ruleProperties.add(new XlDocumentPropertyValue(_selectedConfigItem.periodFilterDateFromPropertyCode,
                        XlDate.toDate(periodFilter.getDateFrom())));
            }

            if (periodFilter.getDateTo() != null) {
                ruleProperties.add(new XlDocumentPropertyValue(_selectedConfigItem.periodFilterDateToPropertyCode,
                        XlDate.toDate(periodFilter.getDateTo())));
            }
        }
        return ruleProperties;
    }

    public void viewWillDisappear() {

    }

    /**
     * Returns the current tab's config item, which is null before loadTableView.
     */
    public XlFolderDocumentObjectsTableViewConfigItem getSelectedConfigItem() { return _selectedConfigItem; }

    /**
     * Notifications this view handles; OutboxIsEmpty, with value 0, is the only one.
     */
    public enum XlFolderDocumentObjectTableViewNotification {
        OutboxIsEmpty(0),
        ;

        private long m_Value;

        private XlFolderDocumentObjectTableViewNotification(long value) {
            m_Value = value;
        }

        public Long getValue() {
            return m_Value;
        }

        /**
         * Matches the text form of the value, so "0" gives OutboxIsEmpty and any other text gives
         * null. type must not be null, as equals is called on it.
         */
        public static XlFolderDocumentObjectTableViewNotification fromString(String type) {
            if (type.equals(OutboxIsEmpty.getValue().toString())) {
                return OutboxIsEmpty;
            }
            return null;
        }
    }

    /**
     * An empty outbox reloads only when a refresh was waiting for it; the flag is cleared first,
     * so one notification leads to one reload.
     */
    public void didReceiveNotification(XlFolderDocumentObjectTableViewNotification notification) {
        switch (notification) {
            case OutboxIsEmpty: {
                if (_shouldRefreshUponEmptyOutbox) {
                    _shouldRefreshUponEmptyOutbox= false;
                    loadFolderDocumentObjects();
                }
                break;
            }
        }
    }

    private XlFolderDocumentObject getParentFolderDocumentObject() {
        return null;
    }

}
