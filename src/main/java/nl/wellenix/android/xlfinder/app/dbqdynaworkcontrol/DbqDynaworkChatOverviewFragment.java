package nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.wellenix.TravelAlert.FolderDocumentSortDirection;
import nl.wellenix.TravelAlert.FolderDocumentSortOrder;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.XlHelper;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.map.xlthread.XlThreadManager;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.configs.DbqAppConfig;
import nl.wellenix.android.xlfinder.app.fragments.ChatFragment;
import nl.wellenix.android.xlfinder.app.fragments.XlDocumentFragment;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.uicontrols.SwipeRefreshLayoutWithEmpty;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentTypeCache;

/**
 * Fragment to show chat overview.
 */
public class DbqDynaworkChatOverviewFragment extends Fragment {

    // ---------------------- //
    // | Interface Builder    |
    // ---------------------- //
    private View rootView;
    private ConstraintLayout rootConstraintLayout;
    private SwipeRefreshLayoutWithEmpty swipeRefreshLayout;
    private RecyclerView swipeRefreshLayoutRecyclerView;
    private TextView swipeRefreshLayoutEmptyTextView;

    // ---------------------- //
    // | Data                 |
    // ---------------------- //
    private String ruleCode;
    private ArrayList<XlFolderDocumentObject> swipeRefreshLayoutData = new ArrayList<>();
    private DbqDynaworkChatOverviewAdapter swipeRefreshLayoutAdapter;
    private ArrayList<XlFolderDocument> createFolderDocuments = new ArrayList<>();

    // ---------------------- //
    // | Managers             |
    // ---------------------- //
    private XlFolderDocumentManager folderDocumentManager;
    private XlDocumentObjectManager documentObjectManager;

    // ---------------------- //
    // | State                |
    // ---------------------- //
    private boolean isLoadingMore = true;
    private boolean canLoadMore = true;
    private int previousTotal = 0;
    private int visibleThreshold = 5;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private LinearLayoutManager linearLayoutManager;
    private int skipRowCount = 0;
    private int maxRowCount = 25;
    private DbqDynaworkChatType chatType;

    // --------------------------------------- //
    // | Public Methods                        |
    // --------------------------------------- //

    /**
     * Default empty constructor method.
     */
    public DbqDynaworkChatOverviewFragment() {

    }

    /**
     * Override method called by the system.
     * @param inflater The layout inflater
     * @param container The parent view that the fragment's UI
     *                  should be attached to.
     * @param savedInstanceState If non-null, this fragment is being
     *                           re-constructed from a previous saved state.
     *
     * @return The rootview
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_dynawork_chat_overview, container, false);

        rootConstraintLayout = rootView.findViewById(R.id.rootConstraintLayout);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayoutRecyclerView = rootView.findViewById(R.id.swipeRefreshLayoutRecyclerView);
        swipeRefreshLayoutEmptyTextView = rootView.findViewById(R.id.swipeRefreshLayoutEmptyTextView);

        // Create the manager(s) to handle business rules.
        folderDocumentManager = new XlFolderDocumentManager(
                XlFinderApp.getMapLibraryManager(),
                XlFinderApp.getOrganisationCode(),
                getActivity()
        );
        documentObjectManager = new XlDocumentObjectManager(
                getActivity(),
                XlFinderApp.getMapLibraryManager().getMapLibService(),
                XlFinderApp.getOrganisationCode()
        );

        // Get passed data.
        Bundle arguments = getArguments();
        if(arguments != null) {
            if(arguments.containsKey("DbqDynaworkChatType")) {
                chatType = DbqDynaworkChatType.values()[arguments.getInt("DbqDynaworkChatType")];
            }
        }

        // Set title on Action bar
        int actionBarTitleResourceId = -1;
        switch(chatType) {
            case CLIENT_RESPONSES:
                ruleCode = "ClientVacatureReacties";
                actionBarTitleResourceId = R.string.dynawork_tab_bar_item_chat;
                break;
            case CONSULTANT_RESPONSES:
                ruleCode = "ConsulentVacatureReacties";
                actionBarTitleResourceId = R.string.main_menu_my_vacancy_replies;
                break;
            case ALL_CONSULTANT_RESPONSES:
                ruleCode = "ConsulentAlleVacatureReacties";
                actionBarTitleResourceId = R.string.main_menu_all_replies;
                break;
            default:
                // no case.
                break;
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(actionBarTitleResourceId);

        // Customize SwipeRefreshLayout.
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // On Refresh Layout refresh...
            loadData();
        });

        swipeRefreshLayoutRecyclerView.setAdapter(swipeRefreshLayoutAdapter);

        // Set scroll listener into RecyclerView to lazy load more data
        swipeRefreshLayoutRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = swipeRefreshLayoutRecyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                if (isLoadingMore) {
                    if (totalItemCount > previousTotal) {
                        previousTotal = totalItemCount;
                    }
                }

                if (!isLoadingMore && canLoadMore && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    isLoadingMore = true;
                    loadMoreData();
                }
            }
        });

        // Load the create folder documents before the data so the
        // menu item can be generated when data get's loaded.
        loadCreateFolderDocuments();

        loadData();

        return rootView;
    }

    /**
     * Override method called by the system.
     * @param savedInstanceState If non-null, this fragment is being
     *                           re-constructed from a previous saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Callback to create / add the menu
     * @param menu The menu to add the items to.
     * @param inflater The layout inflater to inflate.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Log.d("XL-INFO", "[DbqDynaworkChatOverviewFragment] onCreateOptionsMenu");

        menu.clear();

        // We need to have a minimum of 1 create folder document so the create folder
        // document menu item will be shown.
        if(createFolderDocuments == null || createFolderDocuments.size() < 1) {
            return;
        }

        inflater.inflate(R.menu.menu_dynawork_chat_overview, menu);
        MenuItem item = menu.findItem(R.id.action_add);
        item.setVisible(true);
        item.setOnMenuItemClickListener(menuItem -> {
            showFolderDocumentSelectionView();
            return false;
        });
    }

    public void checkVisibleFragments() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        if(fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f.isVisible()) {
                    Log.d("XL-INFO", "Fragment " + f.getClass().getName() + " is visible");
                } else if (f != null) {
                    Log.d("XL-INFO", "Fragment " + f.getClass().getName() + " is NOT visible");
                }
            }
        }
    }

    /**
     * Override method called by the system.
     * @param menu The newly prepared menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        linearLayoutManager = new LinearLayoutManager(getActivity());
        swipeRefreshLayoutRecyclerView.setLayoutManager(linearLayoutManager);
    }

    // --------------------------------------- //
    // | Private Methods                       |
    // --------------------------------------- //

    private void loadData() {
        if(!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Query the thread (= folder documents) we are a member of.
        skipRowCount = 0;
        documentObjectManager.queryDocumentObjectsByRule(
                ruleCode,
                maxRowCount,
                0,
                true,
                null,
                (ArrayList<XlFolderDocumentObject> threadDocuments, int totalRowCount, XlException exception) -> {
                    if(getActivity() == null) return;
                    if(exception != null) {
                        swipeRefreshLayoutEmptyTextView.setText(exception.getExceptionText());
                        swipeRefreshLayoutEmptyTextView.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }

                    // Fill data for ListView and it's customized Adapter
                    swipeRefreshLayoutData.clear();
                    swipeRefreshLayoutData.addAll(threadDocuments);
                    isLoadingMore = false;
                    canLoadMore = (threadDocuments.size() < totalRowCount);

                    didUpdateData();
                }
        );
    }

    private void loadMoreData() {
        // Define SkipRowCount and MaxRowCount for lazy loading...
        skipRowCount += maxRowCount;

        Log.d("XL-INFO", String.format("[XlFolderDocumentObjectsTableView] loadMoreFolderDocumentObjects with SkipRowCount: %d and MaxRowCount: %d", skipRowCount, maxRowCount));

        // Query the thread (= folder documents) we are a member of.
        if(!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        documentObjectManager.queryDocumentObjectsByRule(
                ruleCode,
                maxRowCount,
                skipRowCount,
                true,
                null,
                (ArrayList<XlFolderDocumentObject> threadDocuments, int totalRowCount, XlException exception) -> {
                    if(exception != null) {
                        swipeRefreshLayoutEmptyTextView.setText(exception.getExceptionText());
                        swipeRefreshLayoutEmptyTextView.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        skipRowCount -= maxRowCount;
                        isLoadingMore = false;
                        return;
                    }

                    swipeRefreshLayoutData.addAll(threadDocuments);
                    isLoadingMore = false;
                    canLoadMore = (swipeRefreshLayoutData.size() < totalRowCount);

                    didUpdateData();
                }
        );
    }

    private void didUpdateData() {
        // (Re)Load data

        // When data is null, make it a new arraylist
        if (swipeRefreshLayoutData == null) {
            swipeRefreshLayoutData = new ArrayList<>();
        }

        // When the adapter is null create a new one.
        if(swipeRefreshLayoutAdapter == null) {
            // Create adapter
            swipeRefreshLayoutAdapter = new DbqDynaworkChatOverviewAdapter(getActivity(), swipeRefreshLayoutData, (XlFolderDocumentObject documentObject) -> {
                // On list item click (= document object)
                String threadId = documentObject.getDocumentPropertyValue("ThreadId");
                String threadName = documentObject.getDocumentPropertyValue("ThreadName");

                // Property values to pass onto the Chat fragment.
                ArrayList<XlDocumentPropertyValue> propertyValues = new ArrayList<>();
                propertyValues.add(new XlDocumentPropertyValue("ThreadId", threadId));
                propertyValues.add(new XlDocumentPropertyValue("ActionBarTitle", threadName));

                Bundle chatFragmentBundle = new Bundle();
                chatFragmentBundle.putSerializable("PropertyValues", propertyValues);
                chatFragmentBundle.putSerializable("ChatType", ChatFragment.ChatType.modern_group);
                chatFragmentBundle.putBoolean(ChatFragment.KEY_IS_ANONYMOUS_CHAT_ALLOWED, true);

                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(chatFragmentBundle);
                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.container, chatFragment)
                        .addToBackStack("stack")
                        .commit();
            });

            // Setup the Linear Layout Manager and set the adapter to the recyclerview.
            linearLayoutManager = new LinearLayoutManager(getActivity());
            swipeRefreshLayoutRecyclerView.setLayoutManager(linearLayoutManager);
            swipeRefreshLayoutRecyclerView.setAdapter(swipeRefreshLayoutAdapter);
        } else {
            // Update adapter data
            swipeRefreshLayoutAdapter.notifyDataSetChanged();
        }

        // Update the empty TextView with the empty text.
        swipeRefreshLayoutEmptyTextView.setText(R.string.dynawork_vacancy_threads_empty);
        swipeRefreshLayoutEmptyTextView.setVisibility(swipeRefreshLayoutData.size() > 0 ? View.GONE : View.VISIBLE);

        // After data has been updated, hide the refresh progress if visible.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void loadCreateFolderDocuments() {
        // We load the create folderdocuments by FolderDocumentType cache.
        // The 'ThreadCreate' folder document type should contain a FolderDocument to create a thread.
        // First test if we are allowed to load it in the first place (see DbqAppConfig).
        if(!DbqAppConfig.isDynaworkChatCreateAllowed) {
            return;
        }
        // Only client responses may create a thread
        if(chatType != DbqDynaworkChatType.CLIENT_RESPONSES) {
            return;
        }

        String typeCode = "";
        if(XlFinderApp.getMapLibraryManager().getState() == MapLibraryState.Account) {
            typeCode = "ThreadCreate";
        } else {
            // When not logged in, show anonymous create thread.
            typeCode = "ThreadCreateAnonymous";
        }

        if(XlString.isNullOrEmpty(typeCode)) {
            return;
        }

        final String targetTypeCode = typeCode;

        folderDocumentManager.getRoot(rootFolderId -> {
            if(getActivity() == null) return;
            XlFolderDocumentTypeCache folderDocumentTypeCache = folderDocumentManager.getFolderDocumentTypeCache(targetTypeCode, rootFolderId);
            if ((folderDocumentTypeCache == null || folderDocumentTypeCache.shouldUpdate()) && XlHelper.isOnline(getActivity())) {
                // Query folder documents based on the FolderDocument type.
                ArrayList<String> relativeFolderIds = new ArrayList<>(Arrays.asList(rootFolderId));
                folderDocumentManager.queryDocuments(
                        "",
                        relativeFolderIds,
                        null,
                        FolderDocumentSortOrder.DOCUMENTNAME,
                        FolderDocumentSortDirection.ASCENDING,
                        999L,
                        0L,
                        true,
                        false,
                        null,
                        targetTypeCode,
                        (topLevelFolderDocuments, relativeFolderDocuments, totalRowsCount, exception) -> {
                            if(exception != null || getActivity() == null) {
                                return;
                            }

                            createFolderDocuments = topLevelFolderDocuments;

                            // Force recreation of the options menu that is 'invalid'
                            getActivity().invalidateOptionsMenu();
                        }
                );
            } else if(folderDocumentTypeCache != null) {
                // Get the folder documents from the local cache.
                createFolderDocuments = folderDocumentManager.getFolderDocuments(folderDocumentTypeCache.getFolderDocumentIds());

                // Force recreation of the options menu that is 'invalid'
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    /**
     * Show the folderdocument selection view.
     */
    public void showFolderDocumentSelectionView() {
        XlFolderDocumentManager.showFolderDocumentSelectionView(
                getActivity().getSupportFragmentManager(),
                getActivity().getResources().getString(R.string.general_options),
                createFolderDocuments,
                (XlFolderDocument selectedFolderDocument) -> {
                    if(selectedFolderDocument == null) return;

                    // Open the FolderDocument create form.
                    openCreateForm(selectedFolderDocument);
                }
        );
    }

    /**
     * Open the FolderDocument create form.
     * @param folderDocument The FolderDocument.
     */
    private void openCreateForm(XlFolderDocument folderDocument) {
        Bundle bundle = new Bundle();
        bundle.putString("FolderDocumentId", folderDocument.getFolderDocumentId());

        XlDocumentFragment xlDocumentFragment = new XlDocumentFragment();
        xlDocumentFragment.setArguments(bundle);

        Log.d("XL-INFO", "Showing create form. BEFORE TRANSITION BACKSTACK ENTRY COUNT: " + getActivity().getSupportFragmentManager().getBackStackEntryCount());

        // Show the add folder document fragment that will show the add folder document form.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.container, xlDocumentFragment)
                .addToBackStack("stack")
                .commit();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public interface DbqDynaworkChatOverviewUnreadItemCountListener {
        void onDidGetUnreadItemCount(long unreadItemCount);
    }

    public enum DbqDynaworkChatType {
        CLIENT_RESPONSES(0),
        CONSULTANT_RESPONSES(1),
        ALL_CONSULTANT_RESPONSES(2);

        private final int value;

        DbqDynaworkChatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static void getUnreadItemCount(
            Context context,
            DbqDynaworkChatType chatType,
            DbqDynaworkChatOverviewUnreadItemCountListener listener
    ) {
        if(listener == null) {
            return;
        }

        String ruleCode = DbqDynaworkChatOverviewFragment.getRuleCode(chatType);
        XlDocumentObjectManager manager = new XlDocumentObjectManager(
                context,
                XlFinderApp.getMapLibraryManager().getMapLibService(),
                XlFinderApp.getOrganisationCode()
        );

        // Query the thread (= folder documents) we are a member of.
        manager.queryDocumentObjectsByRule(
                ruleCode,
                -1,
                -1,
                true,
                null,
                (ArrayList<XlFolderDocumentObject> threadDocuments, int totalRowCount, XlException exception) -> {
                    if(exception != null) {
                        if(listener != null) {
                            listener.onDidGetUnreadItemCount(0);
                        }
                        return;
                    }

                    ArrayList<String> threadIds = new ArrayList<>();
                    for(XlFolderDocumentObject folderDocumentObject : threadDocuments) {
                        String threadId = folderDocumentObject.getDocumentPropertyValue("ThreadId");
                        if(!XlString.isNullOrEmpty(threadId)) {
                            threadIds.add(threadId);
                        }
                    }

                    XlThreadManager threadManager = new XlThreadManager(
                        context,
                        XlFinderApp.getMapLibraryManager().getMapLibService(),
                        XlFinderApp.getOrganisationCode()
                    );
                    threadManager.getUnreadThreadItemCount(threadIds, (long totalUnreadMessages) -> {
                        listener.onDidGetUnreadItemCount(totalUnreadMessages);
                    });
                }
        );
    }

    public static String getRuleCode(DbqDynaworkChatType chatType) {
        switch(chatType) {
            case CLIENT_RESPONSES:
                return "ClientVacatureReacties";
            case CONSULTANT_RESPONSES:
                return "ConsulentVacatureReacties";
            case ALL_CONSULTANT_RESPONSES:
                return "ConsulentAlleVacatureReacties";
            default:
                // no case.
                break;
        }
        return "";
    }
}
