/*
 * Shows the contents of one or more folders as a scrolling list. In document mode the rows are
 * subfolders, documents with optional advertisement rows, a tag-filter header and an optional
 * header document; in object mode they are document objects queried by folder or by rule. onCreate
 * turns the fragment arguments into fields, initView builds the views, managers and toolbar search
 * bar, and onResume and pull-to-refresh call requestRefresh. In document mode requestRefresh
 * starts a thread that runs getFolderId, which resolves _folderIds and calls queryFolder; that
 * fetches the folders, and queryFolderDocuments then fetches a page of documents and hands it to
 * processNews, which builds a new adapter or appends to the current one. Paging, search and tag
 * filtering share _skipRowCount, _forceRefresh and _isLoadingMore, and later queries reuse the
 * _folderIds collected on the first pass.
 */
package nl.wellenix.android.xlfinder.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import nl.wellenix.TravelAlert.DocumentLanguage;
import nl.wellenix.TravelAlert.FolderDocumentSortDirection;
import nl.wellenix.TravelAlert.FolderDocumentSortOrder;
import nl.wellenix.TravelAlert.FolderTypeListImageFormat;
import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.map.xldocuments.XlDocument;
import nl.wellenix.android.map.xldocuments.XlDocumentManager;
import nl.wellenix.android.xlfinder.BuildConfig;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.activities.MainActivity;
import nl.wellenix.android.xlfinder.app.adapters.DocumentListArrayAdapter;
import nl.wellenix.android.xlfinder.app.adapters.DocumentListObjectArrayAdapter;
import nl.wellenix.android.xlfinder.app.data.DocumentListItem;
import nl.wellenix.android.xlfinder.app.dbqcontrols.DbqSettings;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews.DbqDocumentTagCategoriesFragment;
import nl.wellenix.android.xlfinder.app.xldocuments.DocumentTagViews.DbqDocumentTagsSelectedView;
import nl.wellenix.android.xlfinder.app.xldocuments.XlAdvertisements;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTag;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentTagCategory;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentUIManager;
import nl.wellenix.android.xlfinder.app.xlfilecontrol.XlFileManager;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolder;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentListener;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentVersion;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlSearchProperty;

import org.apache.commons.lang3.SerializationUtils;

public class DocumentListFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Selects the adapter and the query path. initView decides it once: Documents when neither
     * QueryFolderObjects nor QueryByRule was supplied, FolderDocumentObjects otherwise.
     */
    private enum DocumentListItemType {
        Documents,
        FolderDocumentObjects
    }

    /**
     * Argument keys read in onCreate. The tag document type code is also passed on to subfolder
     * lists, and showFilters sends the tag type code to the filter screen under the filter key.
     */
    public static String KEY_FOLDER_TYPE_LIST_IMAGE_FORMAT = "FolderTypeListImageFormat";
    public static String KEY_FOLDER_SECTION_TITLE = "FolderSectionTitle";
    public static String KEY_DOCUMENT_SECTION_TITLE = "DocumentSectionTitle";
    public static String KEY_DOCUMENT_TAGS_DOCUMENT_TYPE_CODE = "DocumentTagsDocumentTypeCode";
    public static String KEY_DOCUMENT_LABELS_DOCUMENT_TYPE_CODE = "DocumentLabelsDocumentTypeCode";
    public static String KEY_FILTER_DOCUMENT_TYPE_CODE = "FilterDocumentTypeCode";

    /**
     * Folder type whose folders are listed. Supplying FolderId or FolderName clears it, but
     * onCreate reads FolderTypeCode after both, so an explicit type still wins. When it is
     * non-empty, getFolderId looks for folders of this type directly under Root, and
     * getDocumentFolder matches on it before any other criterion.
     */
    protected String _folderTypeCode = "News";

    /**
     * Shown as the action bar title when non-empty, and sent to the chat screen as its
     * ActionBarTitle property.
     */
    protected String _activityTitle = "Nieuws";

    /**
     * Extra text passed on to document and subfolder screens, and only when it holds at least one
     * entry.
     */
    protected HashMap<String,String> _customText = new HashMap<>();

    /**
     * First folder returned by the last queryFolder call. It supplies the document sort order and
     * direction for queries and decides whether mark-all-read is offered.
     */
    protected XlFolder _currentFolder = null;

    /**
     * Set only by the FolderId argument, which also makes it the first entry of _folderIds.
     * queryFolderDocumentObjects prefers it over that list.
     */
    protected String _suppliedFolderId = "";

    /**
     * Ids of the folders whose documents are queried. Entries are only ever added, so later
     * refreshes reuse them. Index 0 is the folder used for chat, mark-all-read and navigation from
     * object rows.
     */
    protected ArrayList<String> _folderIds = new ArrayList<>();
    /**
     * Names from the FolderName argument. _folderDocumentChatAllowed gets one false per name in
     * onCreate, and getDocumentFolder inserts a true at the index that a matched folder's id takes
     * in _folderIds.
     */
    protected ArrayList<String> _folderNames = new ArrayList<>();
    protected String _folderUnifiedName = "";
    protected ArrayList<Boolean> _folderDocumentChatAllowed = new ArrayList<>();

    /**
     * Header document of the last folder matched by getDocumentFolder. processNews shows it above
     * the list when it is non-empty and _showHeaderDocument holds.
     */
    protected String _FolderHeaderDocumentId = "";

    protected DocumentListItemType _listItemType;

    /**
     * Object-mode settings. The fields string goes to DocumentListObjectArrayAdapter, a non-empty
     * rule code routes refreshes to queryFolderObjectsByRule, and the property values are sent
     * with that rule query.
     */
    protected String _documentObjectFields = "";
    protected String _ruleCode = "";
    protected ArrayList<XlDocumentPropertyValue> _documentPropertyValues;

    /**
     * Text for the empty view. While it is empty the layout's own text stays.
     */
    protected String _notAvailableErrorMessage = "";

    /**
     * Created in initView on the first view creation only, and reused when the fragment returns
     * from the back stack.
     */
    protected XlDocumentManager _documentManager;
    protected XlDocumentUIManager _documentUIManager;
    protected XlFolderDocumentManager _folderDocumentManager;
    protected XlDocumentObjectManager _documentObjectManager;

    protected View _rootView;
    
    protected Activity _activity;

    protected Toolbar _toolbar;

    protected boolean _allowObjectDelete = false;
    /**
     * When true, refreshes fetch the document objects of one folder in place of documents.
     * onCreate then turns the refresh menu off unless EnableOptionsMenu turns it back on.
     */
    protected boolean _queryFolderObjects = false;
    protected boolean _showHeaderDocument = true;

    /**
     * Together with the search-bar flag, decides in initView whether this fragment clears the
     * toolbar menu and handles its clicks. QueryByRule and QueryFolderObjects turn it off, but
     * EnableOptionsMenu is read after them and overrides both.
     */
    protected boolean _showRefreshMenu = true;

    protected DocumentListFragment _this;

    /**
     * Passed to each query as its refresh flag. The document callback sets it back to false, and
     * the search watcher sets it from the size of each text edit.
     */
    protected boolean _forceRefresh = false;
    /**
     * Guards paging. It is set when scrolling asks for the next page and cleared when the document
     * callback has finished, so scrolling starts no second page request while one is pending.
     */
    public boolean _isLoadingMore = false;
    /**
     * Page size sent to queryDocuments and added to the offset on each load-more step.
     */
    public Integer _maxRowCount = 20;
    /**
     * Row offset for the next document query. 0 is the first page, and values above 0 make
     * processNews append to the current adapter. Search sets -1, so the result replaces the list
     * like a first page, and load-more treats -1 as 0.
     */
    public Integer _skipRowCount = 0;
    /**
     * Total hit count reported by the last document query. Scrolling compares it with the offset
     * plus the page size to decide whether another page exists.
     */
    public Integer _availableRowCount = 0;
    protected Integer _currentRowEnd = 0;
    /**
     * Counts the advertisement rows inserted by processNews, across all pages.
     */
    protected Integer _AdsAdded = 0;

    protected boolean _showSearchBar = true;
    protected boolean _doRefreshOnBackButton = false;
    /**
     * Set when a document is marked read from the list. On return, initView refreshes, and
     * processNews clears the flag and drops that one result without touching the list, which keeps
     * the locally updated read state.
     */
    protected boolean _doRefreshOnBackButtonWithoutUiUpdate = false;

    /**
     * Set in onCreate from XlAdvertisements. When true, processNews inserts advertisement rows
     * between documents.
     */
    protected boolean _showListViewAds = false;
    /**
     * Handed to the documents adapter. When true, onCreate also turns off the header document.
     */
    protected boolean _showInfoIcon = false;

    /**
     * _folderHasChat shows the chat menu item and, when a result is empty, opens the folder chat
     * in place of the list. _documentHasChat lets each opened document allow chat when no folder
     * names were supplied.
     */
    protected boolean _folderHasChat = false;
    protected boolean _documentHasChat = false;
    protected boolean _allowLoadMore = true;
    protected boolean _showListViewImage = true;
    protected boolean _includeStatistics = false;

    /**
     * Filled in onCreate from the device language and sent with every document query.
     */
    protected ArrayList<DocumentLanguage> _languages = new ArrayList<>();

    protected FolderDocumentSortOrder _documentSortMode = FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME;
    /**
     * Image format given to the adapters. getDocumentFolder overwrites it with the format of each
     * folder it matches.
     */
    protected FolderTypeListImageFormat _folderTypeListImageFormat = FolderTypeListImageFormat.NONE;

    /**
     * processNews and processDocumentObjects hide _listview; rows are shown in the RecyclerView
     * inside the swipe-refresh layout, and the empty layout takes its place when nothing is found.
     */
    protected ListView _listview;
    protected LinearLayout _dataLayout;
    protected SwipeRefreshLayout _swipeRefreshLayout;
    public RecyclerView _swipeRefreshLayoutRecyclerView;
    protected LinearLayout _swipeRefreshLayoutEmptyLinearLayout;
    protected TextView _swipeRefreshLayoutEmptyTextView;

    /**
     * Number of documents on the last page that had any; an empty result leaves it unchanged. The
     * mark-all-read item is shown only while it is above zero.
     */
    protected Integer _amountOfDocuments = 0;

    protected String _uniqueCode = "";

    /**
     * Watcher on the search text; each edit restarts the document query from the first page.
     */
    protected TextWatcher _textWatcher;

    protected MenuItem _actionSearch;
    protected MenuItem _actionClose;
    protected MenuItem _actionFilter;

    protected LinearLayout _infoRoot;

    /**
     * Search bar inflated from search_view and added to the toolbar. handleSearchView shows or
     * hides the toolbar children tagged SearchView.
     */
    protected LinearLayout _searchView;
    protected EditText _searchText;
    protected ImageView _searchDelete;

    protected XlFileManager _xlFileManager;

    /**
     * Document type codes from the arguments. A non-empty tags code shows the filter menu item,
     * enables tag filtering in updateDocumentTags and is passed on to subfolder lists.
     */
    protected String documentTagsDocumentTypeCode;
    protected String documentLabelsDocumentTypeCode;

    protected String filterDocumentTypeCode;

    /**
     * Tag categories and the selected tags of each category, in category order, rebuilt by
     * updateDocumentTags. The selected lists feed the tag header row at the top of the list.
     */
    protected ArrayList<XlDocumentTagCategory> documentTagCategories;
    protected ArrayList<XlDocumentTag> documentTags;
    protected ArrayList<ArrayList<XlDocumentTag>> selectedDocumentTagsByCategory;

    protected boolean hasDocumentLabels;
    protected boolean hasLoadedDocuments;

    protected DbqDocumentTagsSelectedView documentTagsSelectedView;

    protected String folderSectionTitle;
    protected String documentSectionTitle;

    /**
     * True when any category has a selected tag. On the first page it adds the tag header row and
     * leaves subfolders out.
     */
    protected boolean hasSelectedDocumentTags;

    /**
     * Reads the arguments into fields, and keys read later override earlier ones: FolderTypeCode
     * is read after FolderId and FolderName, and EnableOptionsMenu after QueryByRule and
     * QueryFolderObjects. It then derives the unique code, the advertisement flag, the header rule
     * and the query languages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this._this = this;

        Bundle args = this.getArguments();
        if (args != null) {
            if (args.containsKey("Title")) {
                this._activityTitle = args.getString("Title");
            }

            if (args.containsKey("ObjectListLevel")) {
                this._objectListLevel = args.getInt("ObjectListLevel");
            }

            if (args.containsKey("ShowRefreshMenu")) {
                this._showRefreshMenu = args.getBoolean("ShowRefreshMenu");
            }

            if (args.containsKey("ShowInfoIcon")) {
                this._showInfoIcon = args.getBoolean("ShowInfoIcon");
            }

            if (args.containsKey("AllowLoadMore")) {
                this._allowLoadMore = args.getBoolean("AllowLoadMore");
            }

            if (args.containsKey("ShowListViewImage")) {
                this._showListViewImage = args.getBoolean("ShowListViewImage");
            }

            if (args.containsKey("IncludeStatistics")) {
                this._includeStatistics = args.getBoolean("IncludeStatistics");
            }

            if (args.containsKey("ShowSearchBar")) {
                this._showSearchBar = args.getBoolean("ShowSearchBar");
            }

            if (args.containsKey("RefreshOnBackButton")) {
                this._doRefreshOnBackButton = args.getBoolean("RefreshOnBackButton");
            }

            if (args.containsKey("CustomText")) {
                this._customText = (HashMap<String,String>)args.getSerializable("CustomText");
            } else {
                this._customText = new HashMap<>();
            }

            if(args.containsKey("MaxRowCount")){
                this._maxRowCount = args.getInt("MaxRowCount");
            }

            if (args.containsKey("SkipRowCount")) {
                this._skipRowCount = args.getInt("SkipRowCount");
            }

            if (args.containsKey("DocumentSortMode")) {
                this._documentSortMode = (FolderDocumentSortOrder)args.getSerializable("DocumentSortMode");
            }

            if (args.containsKey("ShowHeaderDocument")) {
                this._showHeaderDocument = args.getBoolean("ShowHeaderDocument");
            }

            // A supplied folder id becomes the only entry of _folderIds, so getFolderId skips
            // folder discovery and goes straight to queryFolder.
            if (args.containsKey("FolderId")) {
                this._suppliedFolderId = args.getString("FolderId");
                this._folderIds = new ArrayList<>();
                this._folderIds.add(this._suppliedFolderId);
                this._folderTypeCode = "";
            }

            if (args.containsKey("FolderName")) {
                // FolderName may hold several names separated by commas. Each name adds a chat
                // flag starting at false; getDocumentFolder puts an allowed flag in at the index of
                // the folder's id in _folderIds. The unified name joins the names with no
                // separator, so "A,B" becomes "AB".
                this._folderNames = new ArrayList<>(Arrays.asList(args.getString("FolderName").split(",")));
                for(String name : this._folderNames){
                    this._folderDocumentChatAllowed.add(false);
                    this._folderUnifiedName += name;
                }

                this._folderTypeCode = "";
            }

            if (args.containsKey("AllowObjectDelete")) {
                this._allowObjectDelete = args.getBoolean("AllowObjectDelete");
            }

            if (args.containsKey("FolderTypeCode")) {
                this._folderTypeCode = args.getString("FolderTypeCode");
            }

            if (args.containsKey("NoResultsErrorMessage")) {
                this._notAvailableErrorMessage = args.getString("NoResultsErrorMessage");
            }

            if (args.containsKey("QueryByRule")) {
                this._ruleCode = args.getString("QueryByRule");
                this._showRefreshMenu = false;
            }

            if (args.containsKey("PropertyValues")) {
                this._documentPropertyValues = (ArrayList<XlDocumentPropertyValue>)args.getSerializable("PropertyValues");
            }

            if (args.containsKey("QueryFolderObjects")) {
                this._queryFolderObjects = args.getBoolean("QueryFolderObjects");
                this._showRefreshMenu = false;
            }

            if (args.containsKey("DocumentObjectFields")) {
                this._documentObjectFields = args.getString("DocumentObjectFields");
            }

            if (args.containsKey("EnableOptionsMenu")) {
                this._showRefreshMenu = args.getBoolean("EnableOptionsMenu");
            }

            if (args.containsKey(KEY_FOLDER_TYPE_LIST_IMAGE_FORMAT)) {
                this._folderTypeListImageFormat = FolderTypeListImageFormat.fromString(args.getString(KEY_FOLDER_TYPE_LIST_IMAGE_FORMAT));
            }

            if (args.containsKey(KEY_FOLDER_SECTION_TITLE)) {
                this.folderSectionTitle = args.getString(KEY_FOLDER_SECTION_TITLE);
            }

            if (args.containsKey(KEY_DOCUMENT_SECTION_TITLE)) {
                this.documentSectionTitle = args.getString(KEY_DOCUMENT_SECTION_TITLE);
            }

            if (args.containsKey(KEY_DOCUMENT_TAGS_DOCUMENT_TYPE_CODE)) {
                this.documentTagsDocumentTypeCode = args.getString(KEY_DOCUMENT_TAGS_DOCUMENT_TYPE_CODE);
            }

            if (args.containsKey(KEY_DOCUMENT_LABELS_DOCUMENT_TYPE_CODE)) {
                this.documentLabelsDocumentTypeCode = args.getString(KEY_DOCUMENT_LABELS_DOCUMENT_TYPE_CODE);
            }

            if (args.containsKey(KEY_FILTER_DOCUMENT_TYPE_CODE)) {
                this.filterDocumentTypeCode = args.getString(KEY_FILTER_DOCUMENT_TYPE_CODE);
            }
        }

        // Concatenates the identifying arguments, with each list contributing its string form. For
        // example, FolderId "f1" with no names, rule or type code gives "f1[f1][]".
        this._uniqueCode = this._suppliedFolderId + _folderIds + this._folderTypeCode + this._folderNames + this._folderUnifiedName + this._ruleCode;
        this._showListViewAds = XlAdvertisements.areThereListViewAdvertisements(this.getActivity());

        // The info icon and the header document are never shown together.
        if(this._showInfoIcon){
            this._showHeaderDocument = false;
        }

        // Picks the document languages for the device language. A language outside this list
        // leaves _languages empty, and it is still sent with each query.
        if (!(Locale.getDefault().getLanguage()).isEmpty()){
            if((Locale.getDefault().getLanguage()).equals("nl")){
                this._languages.add(DocumentLanguage.DUTCH);
                this._languages.add(DocumentLanguage.DUTCHBELGIAN);
            }else if((Locale.getDefault().getLanguage()).equals("en")){
                this._languages.add(DocumentLanguage.ENGLISH);
                this._languages.add(DocumentLanguage.ENGLISHGB);
                this._languages.add(DocumentLanguage.ENGLISHUSA);
            }else if((Locale.getDefault().getLanguage()).equals("pt")){
                this._languages.add(DocumentLanguage.PORTUGUESE);
                this._languages.add(DocumentLanguage.PORTUGUESEBRAZILIAN);
            }else if((Locale.getDefault().getLanguage()).equals("fr")){
                this._languages.add(DocumentLanguage.FRENCH);
            }else if((Locale.getDefault().getLanguage()).equals("de")){
                this._languages.add(DocumentLanguage.GERMAN);
            }else if((Locale.getDefault().getLanguage()).equals("it")){
                this._languages.add(DocumentLanguage.ITALIAN);
            }else if((Locale.getDefault().getLanguage()).equals("ru")){
                this._languages.add(DocumentLanguage.RUSSIAN);
            }else if((Locale.getDefault().getLanguage()).equals("es")){
                this._languages.add(DocumentLanguage.SPANISH);
            }else if((Locale.getDefault().getLanguage()).equals("pl")){
                this._languages.add(DocumentLanguage.POLISH);
            }else if((Locale.getDefault().getLanguage()).equals("bg")){
                this._languages.add(DocumentLanguage.BULGARIAN);
            }else if((Locale.getDefault().getLanguage()).equals("ro")){
                this._languages.add(DocumentLanguage.ROMANIAN);
            }
        }
    }

    /**
     * Builds the view or reuses it through initView, and returns the same root view on every call.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.initView(inflater, container, savedInstanceState);

        return this._rootView;
    }

    /**
     * Acts only while attached and visible. Tags are reread before requestRefresh so the query
     * uses the current tag selection, for example after returning from the filter screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (this.isAdded() && this.isVisible()) {
            Log.d("XL-INFO", "[DocumentListFragment] onResume");

            //Reset the layout manager when going to-and-back
            if(this._swipeRefreshLayoutRecyclerView != null) {
                this._swipeRefreshLayoutRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            }

            // Search text kept from an earlier visit reopens the search bar.
            if(this._searchText != null && this._searchText.getText().toString().length() > 0){
                handleSearchView(false, false);
            }

            Log.d("XL-INFO", "[DocumentListFragment] onResume -> updateDocumentTags");
            this.updateDocumentTags();

            Log.d("XL-INFO", "[DocumentListFragment] onResume -> requestRefresh");
            this.requestRefresh(true);
        }
    }

    /**
     * Closing the search bar hides the keyboard and restores the search icon; with forceRefresh
     * false, no query is made.
     */
    @Override
    public void onPause(){
        super.onPause();

        //Make sure the search-bar is in the correct closed state when paused
        this.handleSearchView(true, false);
    }

    /**
     * Rebuilds the toolbar menu from menu_search each time the options menu is invalidated, which
     * queryFolderDocuments, processNews and getDocumentFolder all do. The chat, filter and
     * mark-all-read items are only ever made visible here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // also draw the menu items of the parent
        if (this.isAdded() && this.isVisible()) {

            Log.d("XL-INFO", "[DocumentListFragment] onCreateOptionsMenu");

            menu.clear();
            inflater.inflate(R.menu.menu_search, menu);
            this._actionSearch = menu.findItem(R.id.action_search);
            this._actionClose = menu.findItem(R.id.action_close);
            this._actionFilter = menu.findItem(R.id.action_filter);


            // mutate gives each icon its own drawable state, so the tint does not reach other
            // users of the same icon resource. Every item in the menu must have an icon.
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.actionbar_titlecolor), PorterDuff.Mode.SRC_ATOP);
            }

            if(!this._showSearchBar) {
                this._actionSearch.setVisible(false);
            }

            // While search text is present, the close item takes the place of the search item.
            if(this._searchText != null && this._searchText.getText().toString().length() > 0){
                this._actionSearch.setVisible(false);
                this._actionClose.setVisible(true);
            }

            MenuItem actionChat = menu.findItem(R.id.action_chat);
            if (this._folderHasChat) {
                actionChat.setVisible(true);
            }

            if (!XlString.isNullOrEmpty(this.documentTagsDocumentTypeCode)) {
                this._actionFilter.setVisible(true);
            }

            MenuItem markAllReadButton = menu.findItem(R.id.action_markallread);
            // Mark-all-read needs a current folder whose type allows it and at least one document
            // counted by processNews.
            if (this._currentFolder != null && DbqSettings.shouldShowMarkAllReadButton(this._currentFolder.getFolderTypeCode()) && this._amountOfDocuments > 0) {
                markAllReadButton.setVisible(true);
            }

            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * Handles the toolbar items after initView installs this fragment as the listener, and returns
     * false for any other item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {

            handleSearchView(false, false);

            return true;
        } else if (item.getItemId() == R.id.action_close) {
            
            // Clearing the text first makes the watcher requery with an empty search;
            // handleSearchView then closes the bar and queries from the first page again.
            if (this._searchText != null) {
                this._searchText.setText("");
            }
            
            handleSearchView(true, true);
            
            return true;
        } else if (item.getItemId() == R.id.action_chat) {

            this.gotoChatFragment(false);

            return true;
        } else if (item.getItemId() == R.id.action_filter) {
            this.showFilters();
            return true;
        } else if (item.getItemId() == R.id.action_markallread) {
            // Asks for confirmation first; only the positive button runs markAllRead.
            new AlertDialog.Builder(getActivity())
                .setMessage(R.string.documentlist_markallitemsread)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        markAllRead();
                    }
                })
                .setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Layout hook that subclasses can override. A replacement layout must hold every view id that
     * initView looks up.
     */
    protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_news_items, container, false);
    }

    /**
     * On the first call it builds the views, managers, adapter and search bar. On later calls,
     * after a return from the back stack, it keeps the same root view and only restores the
     * toolbar search bar and the refresh state. The activity must be a MainActivity, whose toolbar
     * is shared with the other screens.
     */
    public void initView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        this._toolbar = ((MainActivity) getActivity()).getToolbar();
        // Inflate the layout for this fragment

        if (this._rootView == null) {
            this._activity = this.getActivity();

            // The managers live as long as the fragment and are shared by every query path.
            this._folderDocumentManager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), this._activity);
            this._documentManager = new XlDocumentManager(XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());
            this._documentUIManager = new XlDocumentUIManager(this._documentManager, this.getActivity().getApplicationContext());
            this._documentObjectManager = new XlDocumentObjectManager(this._activity, XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());

            this._rootView = loadLayout(inflater, container);

            this._infoRoot = (LinearLayout)this._rootView.findViewById(R.id.info_root);
            this._listview = (ListView) this._rootView.findViewById(R.id.listview);
            this._dataLayout = (LinearLayout) this._rootView.findViewById(R.id.data);
            this._swipeRefreshLayout = (SwipeRefreshLayout) this._rootView.findViewById(R.id.swipeRefreshLayout);
            this._swipeRefreshLayoutRecyclerView = (RecyclerView) this._rootView.findViewById(R.id.swipeRefreshLayoutRecyclerView);
            this._swipeRefreshLayoutEmptyLinearLayout = (LinearLayout) this._rootView.findViewById(R.id.swipeRefreshLayoutEmptyLinearLayout);
            this._swipeRefreshLayoutEmptyTextView = (TextView) this._rootView.findViewById(R.id.swipeRefreshLayoutEmptyTextView);

            LayoutInflater activityInflater = getActivity().getLayoutInflater();
            // Inflated without a parent, so its layout parameters are set by hand to fill the
            // toolbar width.
            this._searchView = (LinearLayout)activityInflater.inflate(R.layout.search_view, null);
            this._searchText = (EditText)this._searchView.findViewById(R.id.search_text);
            this._searchDelete = (ImageView)this._searchView.findViewById(R.id.search_delete);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this._searchView.setLayoutParams(llp);

            this._searchDelete.setColorFilter(getResources().getColor(R.color.actionbar_titlecolor));
            this._searchText.setTextColor(getResources().getColor(R.color.actionbar_titlecolor));
            this._searchText.getBackground().setColorFilter(getResources().getColor(R.color.actionbar_titlecolor), PorterDuff.Mode.SRC_ATOP);

            this._swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);

            // Pull-to-refresh always goes back to the first page with a forced refresh.
            this._swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    _swipeRefreshLayout.setRefreshing(true);
                    _skipRowCount = 0;

                    Log.d("XL-INFO", "[DocumentListFragment] OnRefresh -> requestRefresh");
                    requestRefresh(true);
                }
            });

            this._searchDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Just clear the text
                    _searchText.setText("");
                }
            });

            //Always remove the Searchview first
            for (int i = 0; i < this._toolbar.getChildCount(); i++) {
                View c = _toolbar.getChildAt(i);
                if (c.getTag() != null && c.getTag().equals("SearchView")) {
                    this._toolbar.removeView(c);
                }
            }

            // Both adapters start empty with no click listener. The process methods later replace
            // them with filled adapters that handle clicks.
            this._listItemType = (!this._queryFolderObjects && this._ruleCode.isEmpty()) ? DocumentListItemType.Documents : DocumentListItemType.FolderDocumentObjects;
            if (this._listItemType == DocumentListItemType.FolderDocumentObjects) {
                this._swipeRefreshLayoutRecyclerView.setAdapter(
                    new DocumentListObjectArrayAdapter(
                        _activity,
                        new ArrayList<XlFolderDocumentObject>(),
                        this._documentObjectFields,
                        this._allowObjectDelete,
                        this._objectListLevel,
                        this._folderTypeListImageFormat,
                        null));
            } else {
                this._swipeRefreshLayoutRecyclerView.setAdapter(
                    new DocumentListArrayAdapter(
                        _activity,
                        new ArrayList<DocumentListItem>(),
                        XlFinderApp.getOrganisationCode(),
                        this._folderTypeListImageFormat,
                        this._showInfoIcon,
                        null,
                        tags -> this.didDeselectDocumentTags(tags)
                    )
                );
            }

            // Added after the loop above has removed the older tagged bars from the toolbar.
            this._toolbar.addView(this._searchView);

            // count is the number of characters the edit inserted, not the total length. Typing
            // one letter gives 1 and no forced refresh, while pasting "paris" gives 5 and a forced
            // refresh. Both cases reset the offset to -1 and requery through queryFolder.
            this._textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (isAdded()) {
                        if (count > 2) {
                            _forceRefresh = true;
                            _skipRowCount = -1;
                            queryFolder();
                        } else if (count <= 2) {
                            _forceRefresh = false;
                            _skipRowCount = -1;
                            queryFolder();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            this._searchText.addTextChangedListener(this._textWatcher);

        } else {
            //To remove the loadView when returning
            if(this._swipeRefreshLayoutRecyclerView.getAdapter() != null && this._swipeRefreshLayoutRecyclerView.getAdapter() instanceof DocumentListArrayAdapter) {
                ((DocumentListArrayAdapter) this._swipeRefreshLayoutRecyclerView.getAdapter()).removeLoadView();
            }

            // A list opened from this one put its own search bar in the toolbar in place of this one's
            this._toolbar.removeView(this._toolbar.findViewWithTag("SearchView"));
            this._toolbar.addView(this._searchView);

            // Returning from the back stack reuses the existing views, and the list restarts at the
            // first page. A refresh runs only when
            // the fragment was told to refresh on back, or when a document was marked read.
            this._skipRowCount = 0;
            if (this._doRefreshOnBackButton || this._doRefreshOnBackButtonWithoutUiUpdate) {
                this.requestRefresh(true);
            }
        }

        // The fragment takes over the toolbar menu only when it shows a refresh menu, or a search
        // bar outside folder-object mode. setHasOptionsMenu then leads to onCreateOptionsMenu
        // filling the menu.
        if(this._showRefreshMenu || (this._showSearchBar && !this._queryFolderObjects)) {
            this._toolbar.getMenu().clear();
            this._toolbar.setOnMenuItemClickListener(this);
            this.setHasOptionsMenu(true);
        }

        // Reopens the search bar when text remains from an earlier visit.
        if(this._searchText != null && this._searchText.getText().toString().length() > 0){
            this.handleSearchView(false, false);
        }

        if (!this._activityTitle.isEmpty()) {
            ((AppCompatActivity) (this.getActivity())).getSupportActionBar().setTitle(this._activityTitle);
        }
    }
    
    /**
     * Entry point for every refresh. The object modes query directly; document mode runs
     * getFolderId on a new thread, so getFolderId and the queries it starts are called off the
     * main thread.
     */
    public void requestRefresh(boolean forceRefresh) {
        Log.d("XL-INFO", "[DocumentListFragment] requestRefresh");

        this._forceRefresh = forceRefresh;

        if (this._queryFolderObjects) {
            this.queryFolderDocumentObjects();
        } else if (!this._ruleCode.isEmpty()) {
            this.queryFolderObjectsByRule();
        } else {
            // start the process
            new Thread(new Runnable() {
                public void run() {
                    getFolderId();
                }
            }).start();
        }
    }

    /**
     * Resolves folder ids before querying. With ids already known it queries at once. With a
     * folder type it reads the folder list and keeps the type's folders found under Root;
     * otherwise it reads the folder tree and lets getDocumentFolder match by name, supplied id or
     * known id.
     */
    protected void getFolderId() {
        if (this._folderIds != null && this._folderIds.size() > 0) {
            this.queryFolder();
            return;
        }
        if (!XlString.isNullOrEmpty(this._folderTypeCode)) {

            // get folder id for first item
            this._folderDocumentManager.queryFolders(new ArrayList<String>(), 2, false, false, folders -> {

                // Only children of the Root folder are examined, and an id is added once however
                // often it appears.
                for (XlFolder folder : folders) {
                    if (folder.getFolderTypeCode().equals("Root")) {
                        for (XlFolder folderLevelTwo : folder.getFolders()) {
                            if (folderLevelTwo.getFolderTypeCode().equals(_folderTypeCode)) {
                                if(!_folderIds.contains(folderLevelTwo.getFolderId()))
                                    _folderIds.add(folderLevelTwo.getFolderId());
                            }
                        }
                    }
                }
                // When no folder of the type exists nothing is queried, and the list keeps its
                // previous content.
                if (_folderIds != null && _folderIds.size() > 0) {
                    queryFolder();
                }
            });
        }else {
            // A new listener is registered on each pass, and the queryFolders call below reports
            // through it.
            this._folderDocumentManager.registerFolderManagerListener(new XlFolderDocumentListener() {
                @Override
                public void onQueryDocumentVersionsReady(ArrayList<XlFolderDocumentVersion> folderDocumentVersions) {

                }

                @Override
                public void onQueryDocumentsReady(ArrayList<XlFolderDocument> folderDocuments, ArrayList<XlSearchProperty> searchProperties) {

                }

                @Override
                public void onQueryFoldersReady(ArrayList<XlFolder> folders) {
                    getDocumentFolder(folders, null);
                    // When nothing matched, a supplied id is still used so the document query can
                    // go ahead.
                    if (_folderIds.size() < 1 && !XlString.isNullOrEmpty(_suppliedFolderId)) {
                        _folderIds.add(_suppliedFolderId);
                    }
                    if (_folderIds.size() > 0) {
                        queryFolder();
                    }
                }
            });

            this._folderDocumentManager.queryFolders(new ArrayList<String>(), 999, false, this._includeStatistics);
        }
    }

    /**
     * Fetches the folders in _folderIds through the listener registered here and passes them to
     * queryFolderDocuments. Search edits and handleSearchView call it directly, skipping
     * getFolderId, so they rely on ids found earlier.
     */
    protected void queryFolder() {
        Log.d("XL-INFO", "[DocumentListFragment] queryFolder");

        this._folderDocumentManager.registerFolderManagerListener(new XlFolderDocumentListener() {
            public void onQueryFoldersReady(ArrayList<XlFolder> folders) {
                queryFolderDocuments(folders, true);
            }

            @Override
            public void onQueryDocumentVersionsReady(ArrayList<XlFolderDocumentVersion> folderDocumentVersions) {

            }

            @Override
            public void onQueryDocumentsReady(ArrayList<XlFolderDocument> folderDocuments, ArrayList<XlSearchProperty> searchProperties) {

            }
        });

        this._folderDocumentManager.queryFolders(this._folderIds, 2, this._forceRefresh, this._includeStatistics);
    }

    /**
     * Fetches one page of documents for every folder in _folderIds and hands them to processNews.
     * The first returned folder becomes _currentFolder, and the query uses its sort order and
     * direction.
     */
    protected void queryFolderDocuments(final ArrayList<XlFolder> folders, boolean includeSubFolders) {

        // The call can arrive after the fragment has left its activity, which getActivity below
        // needs.
        if(!isAdded()){
            return;
        }

        Log.d("XL-INFO", "[DocumentListFragment] queryFolderDocuments");

        // An empty folder result leaves the list as it is.
        if (folders.size() < 1) return;

        this._currentFolder = folders.get(0);

        FolderDocumentSortOrder fdo = this._currentFolder != null ? this._currentFolder.getFolderDocumentSortOrder() : FolderDocumentSortOrder.DOCUMENTVERSIONPUBLISHTIME;
        FolderDocumentSortDirection fds = this._currentFolder != null ? this._currentFolder.getFolderDocumentSortDirection() : FolderDocumentSortDirection.ASCENDING;
        // The paging values are copied before the asynchronous query, so a change made while it
        // runs, such as by a search edit, does not alter this request.
        final Integer maxRowCount = this._maxRowCount;
        final Integer skipRowCount = this._skipRowCount;
        final boolean forceRefresh = this._forceRefresh;

        // An empty query text means no text search.
        String queryText = "";
        if(this._searchText != null && this._searchText.getText().toString().length() > 0){
            queryText = this._searchText.getText().toString();
        }

        this.getActivity().invalidateOptionsMenu();

        // The search text, selected tag ids and document type filter narrow the query. The
        // callback resets the forced refresh flag and records the total hit count for paging.
        this._folderDocumentManager.queryDocuments(queryText, this._folderIds, this._languages, fdo, fds, maxRowCount, skipRowCount, forceRefresh, false, this.getDocumentTagIds(), this.filterDocumentTypeCode, (folderDocuments, searchProperties, amountHits, error) -> {
            _forceRefresh = false;
            _availableRowCount = amountHits.intValue();
            ArrayList<XlFolderDocument> selectedFolderDocuments = new ArrayList<>();

            if(folderDocuments != null) {

                for(XlFolderDocument document : folderDocuments){

                    int oldSize = selectedFolderDocuments.size();

                    // Each document ends up in the list exactly once: a language branch below adds
                    // it, or, when none does, the size check after them adds it.
                    if (!(Locale.getDefault().getLanguage()).isEmpty() && !document.getDocumentLanguage().equals(DocumentLanguage.NEUTRAL)) {
                        if ((Locale.getDefault().getLanguage()).equals("nl") && document.getDocumentLanguage().equals(DocumentLanguage.DUTCH) || document.getDocumentLanguage().equals(DocumentLanguage.DUTCHBELGIAN)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("en") && document.getDocumentLanguage().equals(DocumentLanguage.ENGLISH) || document.getDocumentLanguage().equals(DocumentLanguage.ENGLISHGB) || document.getDocumentLanguage().equals(DocumentLanguage.ENGLISHUSA)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("pt") && document.getDocumentLanguage().equals(DocumentLanguage.PORTUGUESE) || document.getDocumentLanguage().equals(DocumentLanguage.PORTUGUESEBRAZILIAN)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("fr") && document.getDocumentLanguage().equals(DocumentLanguage.FRENCH)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("de") && document.getDocumentLanguage().equals(DocumentLanguage.GERMAN)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("it") && document.getDocumentLanguage().equals(DocumentLanguage.ITALIAN)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("ru") && document.getDocumentLanguage().equals(DocumentLanguage.RUSSIAN)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("es") && document.getDocumentLanguage().equals(DocumentLanguage.SPANISH)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("pl") && document.getDocumentLanguage().equals(DocumentLanguage.POLISH)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("bg") && document.getDocumentLanguage().equals(DocumentLanguage.BULGARIAN)) {
                            selectedFolderDocuments.add(document);
                        } else if ((Locale.getDefault().getLanguage()).equals("ro") && document.getDocumentLanguage().equals(DocumentLanguage.ROMANIAN)) {
                            selectedFolderDocuments.add(document);
                        }
                    } else {
                        selectedFolderDocuments.add(document);
                    }

                    // Example: with device language "nl", a FRENCH document matches no branch, the
                    // size is still oldSize, and the document is added here.
                    if (selectedFolderDocuments.size() == oldSize) {
                        selectedFolderDocuments.add(document);
                    }
                }
            }

            processNews(folders, selectedFolderDocuments);

            // Cleared after processNews, so load-more can fire again once this page has been
            // handled.
            _isLoadingMore = false;
        });
    }

    /**
     * Object mode by folder: fetches the folder's document objects and shows them only while the
     * fragment is still attached.
     */
    protected void queryFolderDocumentObjects() {
        // The supplied folder id takes priority, and the first collected id is used otherwise. With
        // neither, nothing is queried.
        String folderId = this._suppliedFolderId.isEmpty() ? (this._folderIds.isEmpty() ? "" : this._folderIds.get(0)) : this._suppliedFolderId;
        // Nothing is queried when no folder id is known.
        if (!folderId.isEmpty()) {
            this._documentObjectManager.queryDocumentObjects(folderId, this._forceRefresh, new XlDocumentObjectManager.FolderDocumentControlQueryListener() {
                @Override
                public void onDocumentObjectsQueried(ArrayList<XlFolderDocumentObject> documentObjects) {
                    if (DocumentListFragment.this.isAdded()) {
                        processDocumentObjects(documentObjects);
                    }
                }
            });
        }
    }

    /**
     * Object mode by rule: sends the rule code, the refresh flag and the property values, and
     * shows the objects that come back.
     */
    protected void queryFolderObjectsByRule() {
        Log.d("XL-INFO", "[DocumentListFragment] queryFolderObjectsByRule");

        this._documentObjectManager.queryDocumentObjectsByRule(this._ruleCode,
            this._forceRefresh,
            this._documentPropertyValues,
            new XlDocumentObjectManager.FolderDocumentControlListenerQueryByRule() {
                @Override
                public void onDocumentObjectsQueried(ArrayList<XlFolderDocumentObject> documentObjects, int availableRowCount, XlException error) {
                    Log.d("XL-INFO", "[DocumentListFragment] queryFolderObjectsByRule | onDocumentObjectsQueried");

                    processDocumentObjects(documentObjects);
                }
            }
        );
    }

    /**
     * Walks the folder tree depth first and fills _folderIds, the header document id, the image
     * format and the chat flags from matching folders. The first non-empty criterion decides how
     * folders match: folder type code, then folder names, then the supplied id, and with none of
     * these, ids already in _folderIds.
     */
    protected void getDocumentFolder(final ArrayList<XlFolder> folders, final XlFolder parentFolder) {

        // Set only when a folder of the wanted type is newly added. It then stops descent into
        // that folder's children and into the children of later siblings, while the siblings
        // themselves are still checked.
        boolean breakloop = false;

        for (XlFolder folderItem : folders) {
            if (!this._folderTypeCode.isEmpty()){
                if (folderItem.getFolderTypeCode().equals(this._folderTypeCode)) {

                    if(!this._folderIds.contains(folderItem.getFolderId())) {
                        this._folderIds.add(folderItem.getFolderId());

                        this._folderTypeListImageFormat = folderItem.getFolderTypeListImageFormat();

                        if (folderItem.isFolderTypePublicThreadsAllowed()) {
                            this._folderHasChat = true;
                            this.getActivity().invalidateOptionsMenu();
                        }

                        if (folderItem.isFolderTypeDocumentThreadsAllowed()) {
                            this._documentHasChat = true;
                        }

                        breakloop = true;
                    }

                    // Assigned even when the id was already known, so a later match in the walk
                    // replaces it.
                    this._FolderHeaderDocumentId = folderItem.getFolderHeaderDocumentId();
                }
            }
            else if (!this._folderNames.isEmpty()){
                if(this._folderNames.contains(folderItem.getFolderName())) {

                    if(!this._folderIds.contains(folderItem.getFolderId())) {

                        // k is the index the id gets in _folderIds, and an allowed chat flag is
                        // put in at the same index, as the click handler reads
                        // _folderDocumentChatAllowed by the index of the id, whatever order the
                        // folders are found in.
                        int k = this._folderIds.size();

                        this._folderIds.add(folderItem.getFolderId());

                        this._folderTypeListImageFormat = folderItem.getFolderTypeListImageFormat();

                        // Folder chat is offered only when a single name was supplied; with
                        // several names, chat is decided per document through the flag list.
                        if (folderItem.isFolderTypePublicThreadsAllowed() && this._folderNames.size() == 1) {
                            this._folderHasChat = true;
                            this.getActivity().invalidateOptionsMenu();
                        }

                        if (folderItem.isFolderTypeDocumentThreadsAllowed()) {
                            // Example: names "A,B" give flags [false,false]. If B's folder is
                            // found first and allows document chat, k is 0, B's id is at index 0
                            // and the flags become [true,false,false].
                            this._folderDocumentChatAllowed.add(k, true);
                        }
                    }

                    this._FolderHeaderDocumentId = folderItem.getFolderHeaderDocumentId();
                }
            }else if (!this._suppliedFolderId.isEmpty()){
                if (folderItem.getFolderId().equals(this._suppliedFolderId) && !this._folderIds.contains(this._suppliedFolderId)){
                    this._folderIds.add(this._suppliedFolderId);
                    this._FolderHeaderDocumentId = folderItem.getFolderHeaderDocumentId();
                }
            }else{
                // With no type, names or supplied id, the known ids take their image format, chat
                // flags and header document from the tree.
                if (this._folderIds.contains(folderItem.getFolderId())){
                    this._folderTypeListImageFormat = folderItem.getFolderTypeListImageFormat();

                    if (folderItem.isFolderTypePublicThreadsAllowed()) {
                        this._folderHasChat = true;
                        this.getActivity().invalidateOptionsMenu();
                    }

                    if (folderItem.isFolderTypeDocumentThreadsAllowed()) {
                        this._documentHasChat = true;
                    }

                    this._FolderHeaderDocumentId = folderItem.getFolderHeaderDocumentId();
                }
            }

            // parentFolder is passed through unchanged to every level.
            if (folderItem.getFolders().size() > 0 && !breakloop) {
                getDocumentFolder(folderItem.getFolders(), parentFolder);
            }
        }
    }

    // populate the list view with the items
    protected void processDocumentObjects(ArrayList<XlFolderDocumentObject> folderDocumentObjects) {
        // A null list is logged as 0 items and shown as empty.
        Log.d("XL-INFO", "[DocumentListFragment] processDocumentObjects (" + (folderDocumentObjects != null ? folderDocumentObjects.size() : 0) + ")");

        this._listview.setVisibility(View.GONE);

        this._swipeRefreshLayout.setRefreshing(false);

        // A non-empty result gets a new adapter whose clicks open the object's document screen. An
        // empty result refreshes the current adapter and shows the empty view with the configured
        // message.
        if(folderDocumentObjects != null && folderDocumentObjects.size() > 0) {
            this._swipeRefreshLayoutRecyclerView.setVisibility(View.VISIBLE);
            this._swipeRefreshLayoutRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            this._swipeRefreshLayoutRecyclerView.setAdapter(
                    new DocumentListObjectArrayAdapter(
                            _activity,
                            folderDocumentObjects,
                            this._documentObjectFields,
                            this._allowObjectDelete,
                            this._objectListLevel,
                            this._folderTypeListImageFormat,
                            new DocumentListObjectArrayAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(Integer position) {
                                    // position indexes the list this adapter was built with, which
                                    // the listener keeps.
                                    XlFolderDocumentObject selectedDocumentObject = folderDocumentObjects.get(position);

                                    Bundle bundleForward = new Bundle();
                                    bundleForward.putString("FolderDocumentId", selectedDocumentObject.getFolderDocumentId());
                                    bundleForward.putString("FolderDocumentObjectId", selectedDocumentObject.getFolderDocumentObjectId());
                                    if (_folderIds.size() > 0) {
                                        bundleForward.putString("FolderId", _folderIds.get(0));
                                    }
                                    // The title is the document's name with the object's property
                                    // values inserted. It is left out when the document cannot be
                                    // loaded.
                                    if(!XlString.isNullOrEmpty((selectedDocumentObject.getFolderDocumentId()))) {
                                        XlDocument folderdoc = _documentManager.getDocument(selectedDocumentObject.getFolderDocumentId());
                                        if (folderdoc != null) {
                                            bundleForward.putString("Title", XlDocumentObjectManager.replaceInsertPropertyValue(folderdoc.getDocumentName(), selectedDocumentObject));
                                        }
                                    }

                                    XlDocumentFragment documentDetails = new XlDocumentFragment();
                                    documentDetails.setArguments(bundleForward);

                                    // The detail screen replaces this list in the container and is
                                    // added to the back stack, so back returns here through
                                    // initView's reuse path.
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                            .replace(R.id.container, documentDetails)
                                            .addToBackStack("stack")
                                            .commit();
                                }
                            }
                    )
            );
        }else{
            this._swipeRefreshLayoutRecyclerView.getAdapter().notifyDataSetChanged();

            this._swipeRefreshLayoutEmptyLinearLayout.setVisibility(View.VISIBLE);
            if(!this._notAvailableErrorMessage.isEmpty())
                this._swipeRefreshLayoutEmptyTextView.setText(this._notAvailableErrorMessage);
        }
    }

    // populate the list view with the news items
    protected void processNews(ArrayList<XlFolder> folders , ArrayList<XlFolderDocument> folderDocuments) {

        // Builds the rows of one page in this order: tag header, subfolders with an optional
        // section header, then documents with an optional section header and advertisement rows. A
        // first page or search result gets a new adapter, later pages are appended, and an empty
        // result opens the chat or shows the empty view.
        Log.d("XL-INFO", "[DocumentListFragment] processNews");

        // The query can return after the fragment has left its activity; views and resources are
        // not touched then.
        if(!isAdded()){
            return;
        }

        this._swipeRefreshLayout.setRefreshing(false);

        // Consumes the flag set when a document was marked read. This one result is dropped, so
        // the list, with its local read marks, stays as it is.
        if(this._doRefreshOnBackButtonWithoutUiUpdate){
            this._doRefreshOnBackButtonWithoutUiUpdate = false;
            return;
        }

        final ArrayList<DocumentListItem> items = new ArrayList<DocumentListItem>();
        
        // The tag header only tops the first page, including a search result whose offset is -1.
        if(this.hasSelectedDocumentTags && this._skipRowCount < 1) {
            items.add(new DocumentListItem((XlFolder)null, (XlFolderDocument)null, false, "", false, selectedDocumentTagsByCategory));
        }

        // Subfolders are listed only while no tags are selected, so a filtered view shows
        // documents alone, and only above the first page.
        if (folders.size() > 0 && !this.hasSelectedDocumentTags && this._skipRowCount < 1) {
            // Section headers depend on a build setting.
            if (folders.get(0).getFolders().size() > 0) {
                if (BuildConfig.ShowListviewHeaders) {
                    items.add(new DocumentListItem((XlFolder)null, (XlFolderDocument)null, true, this.getResources().getString(R.string.header_news_folders),false));
                }
            }
            for (XlFolder folder : folders.get(0).getFolders()) {
                items.add(new DocumentListItem(folder, (XlFolderDocument)null, false, "", false));
            }
        }
        if (folderDocuments.size() > 0) {
            // Only a page with documents updates the count, which the mark-all-read item relies
            // on.
            this._amountOfDocuments = folderDocuments.size();

            if (BuildConfig.ShowListviewHeaders && this.getResources() != null) {
                items.add(new DocumentListItem((XlFolder)null, (XlFolderDocument)null, true, this.getResources().getString(R.string.header_news_documents),false));
            }

            // With ads on, an ad row follows the documents at positions 3 and 8, and position 9
            // wraps back to 4. So ads follow documents 3, 8, 13, 18 and so on, one after every
            // five documents once the first has appeared.
            int position = 1;

            for (XlFolderDocument folderDocument : folderDocuments) {
                items.add(new DocumentListItem((XlFolder)null, folderDocument, false, "", false));

                if(this._showListViewAds) {
                    if (position == 3 || position == 8) {
                        String listviewAdvertisementDocumentId = XlAdvertisements.getListviewAdvertisementDocumentId(this.getActivity());
                        XlFolderDocument advertisementFolderDocument = new XlFolderDocument("", null, "", "", null, null, 0L, "", null, 0L, null, listviewAdvertisementDocumentId, false, "");
                        items.add(new DocumentListItem((XlFolder)null, advertisementFolderDocument, false, "", true));
                        this._AdsAdded++;
                    }

                    position++;

                    if (position == 9) {
                        position = 4;
                    }
                }
            }
        }

        // The header document is shown by a separate document fragment placed in info_root; an
        // exception from that transaction is printed and the list is still built.
        if(!this._FolderHeaderDocumentId.isEmpty() && this._showHeaderDocument) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("FolderDocumentId", this._FolderHeaderDocumentId);
                bundle.putBoolean("SetTitle", false);
                bundle.putBoolean("EnableMenu", false);
                bundle.putBoolean("DocumentIsFullScreen", false);

                XlDocumentFragment docView = new XlDocumentFragment();
                docView.setArguments(bundle);

                this.getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.info_root, docView)
                        .commit();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // A folder with no subfolders and a single row is opened straight away when the build
        // setting allows it. The posted step pops back stack entries named stack inclusively, then
        // shows that row's document in the container.
        if (folders.size() > 0 && folders.get(0).getFolders().size() == 0 && items.size() == 1 && BuildConfig.ShouldAutoRenderSingleDocument) {
            // just render the current document for details
            this._listview.post(new Runnable() {
                @Override
                public void run() {
                    //To remove the current document from the backstack
                    getActivity().getSupportFragmentManager()
                            .popBackStackImmediate("stack", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    XlDocumentFragment documentDetails = new XlDocumentFragment();
                    // SerializationUtils.clone makes a deep copy through serialization, so the
                    // detail screen works on its own copy of the document.
                    XlFolderDocument folderDocument = SerializationUtils.clone(items.get(0)._xlFolderDocument);

                    Bundle detailargs = new Bundle();
                    detailargs.putSerializable("FolderDocument", folderDocument);
                    documentDetails.setArguments(detailargs);

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.container, documentDetails)
                            .addToBackStack("stack")
                            .commit();

                }
            });
        } 
        else if(items.size() > 0) {
            // A later page is appended to the current adapter, which must be a
            // DocumentListArrayAdapter.
            if(this._skipRowCount > 0){
                ((DocumentListArrayAdapter)this._swipeRefreshLayoutRecyclerView.getAdapter()).addAll(items);
            }
            else {
                // Both updates are posted to the main thread's queue through View.post, so they
                // also work when this method runs from a background callback.
                this._dataLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        _dataLayout.setVisibility(View.VISIBLE);
                        _swipeRefreshLayoutEmptyLinearLayout.setVisibility(View.GONE);
                    }
                });

                this._listview.post(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again because the fragment can be detached between the post and
                        // the run.
                        if (isAdded()) {
                            _listview.setVisibility(View.GONE);
                            _swipeRefreshLayoutRecyclerView.setVisibility(View.VISIBLE);

                            _swipeRefreshLayoutRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            _swipeRefreshLayoutRecyclerView.setHasFixedSize(true);
                            _swipeRefreshLayoutRecyclerView.setAdapter(
                                new DocumentListArrayAdapter(
                                    _activity,
                                    items,
                                    XlFinderApp.getOrganisationCode(),
                                    _folderTypeListImageFormat,
                                    _showInfoIcon,
                                    new DocumentListArrayAdapter.ItemClickListener() {
                                        @Override
                                        public void onItemClick(Integer position) {

                                            // Header rows ignore clicks. A row with a document
                                            // opens that document, and any other row is a
                                            // subfolder and opens a nested list.
                                            if (!items.get(position)._isViewHeader) {

                                                if(items.get(position)._xlFolderDocument != null) {

                                                    // render this document
                                                    XlDocumentFragment documentDetails = new XlDocumentFragment();
                                                    Bundle detailargs = new Bundle();

                                                    // With folder names, chat comes from the flag at the
                                                    // index of the document's folder id in _folderIds;
                                                    // otherwise the single _documentHasChat flag covers
                                                    // all documents.
                                                    if(_folderNames.size() > 0) {
                                                        for (String id : _folderIds) {
                                                            if (id.equals(items.get(position)._xlFolderDocument.getFolderId())) {
                                                                int indexDocument = _folderIds.indexOf(id);
                                                                if(_folderDocumentChatAllowed.get(indexDocument)) {
                                                                    detailargs.putBoolean("DocumentChatAllowed", true);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else if(_documentHasChat) {
                                                        detailargs.putBoolean("DocumentChatAllowed", true);
                                                    }

                                                    // The detail screen gets a copy, so the read flag
                                                    // set below changes only the list's own item.
                                                    XlFolderDocument folderDocument = SerializationUtils.clone(items.get(position)._xlFolderDocument);

                                                    detailargs.putSerializable("FolderDocument", folderDocument);

                                                    if(_customText.size() > 0) {
                                                        detailargs.putSerializable("CustomText", _customText);
                                                    }

                                                    documentDetails.setArguments(detailargs);

                                                    getActivity().getSupportFragmentManager()
                                                            .beginTransaction()
                                                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                            .replace(R.id.container, documentDetails)
                                                            .addToBackStack("stack")
                                                            .commit();

                                                    // update isread
                                                    if (!items.get(position)._xlFolderDocument.isFolderDocumentIsRead()) {

                                                        // The row shows as read at once, without a new
                                                        // query.
                                                        items.get(position)._xlFolderDocument.setFolderDocumentIsRead(true);
                                                        // Records that this folder type's unread count must
                                                        // be updated.
                                                        XlFinderApp.addFolderTypeCodeToUpdateUnread(_folderTypeCode);

                                                        _swipeRefreshLayoutRecyclerView.getAdapter().notifyDataSetChanged();

                                                        // Together with the flag below, the return from the
                                                        // document goes back to the first page and skips
                                                        // rebuilding the list.
                                                        _skipRowCount = 0;

                                                        //To not do a complete refresh, but to do just a work-around
                                                        _doRefreshOnBackButtonWithoutUiUpdate = true;
                                                    }
                                                }else{
                                                    //Subfolder opened...
                                                    DocumentListFragment subfolderView = new DocumentListFragment();
                                                    // The nested list inherits display, search,
                                                    // statistics, custom text and tag settings. Its
                                                    // folder id clears the type code in the new
                                                    // fragment, so it finds its folder by id.
                                                    Bundle detailargs = new Bundle();
                                                    detailargs.putString("FolderId", items.get(position)._xlFolder.getFolderId());
                                                    detailargs.putString("Title", items.get(position)._xlFolder.getFolderName());
                                                    detailargs.putBoolean("ShowListViewImage", _showListViewImage);
                                                    detailargs.putBoolean("ShowSearchBar", _showSearchBar);
                                                    detailargs.putBoolean("IncludeStatistics", _includeStatistics);
                                                    if (_customText.size() > 0) {
                                                        detailargs.putSerializable("CustomText", _customText);
                                                    }

                                                    if (!XlString.isNullOrEmpty(documentTagsDocumentTypeCode)) {
                                                        detailargs.putString(KEY_DOCUMENT_TAGS_DOCUMENT_TYPE_CODE, documentTagsDocumentTypeCode);
                                                    }

                                                    subfolderView.setArguments(detailargs);

                                                    getActivity().getSupportFragmentManager()
                                                        .beginTransaction()
                                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                                        .replace(R.id.container, subfolderView)
                                                        .addToBackStack("stack")
                                                        .commit();
                                                }
                                            }
                                        }
                                    },
                                    tags -> DocumentListFragment.this.didDeselectDocumentTags(tags)
                                )
                            );

                            // The new adapter takes the show-image setting after it is built, as
                            // its constructor has no such parameter.
                            _swipeRefreshLayoutRecyclerView.getAdapter().notifyDataSetChanged();

                            //To make sure the right variable is set.
                            ((DocumentListArrayAdapter)_swipeRefreshLayoutRecyclerView.getAdapter()).setShowListViewImage(_showListViewImage);

                            // Example: with page size 20 and 45 hits, reaching the last row loads
                            // offset 20 because 45 > 0 + 20, then offset 40 because 45 > 20 + 20,
                            // and stops at 45 > 40 + 20, which is false.
                            if(_allowLoadMore) {
                                _swipeRefreshLayoutRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) _swipeRefreshLayoutRecyclerView.getLayoutManager();
                                        int currentLastItem = linearLayoutManager.findLastVisibleItemPosition();
                                        int currentObjectCount = _swipeRefreshLayoutRecyclerView.getAdapter().getItemCount();
                                        //if amount of rows fills the list-adapter -> put the ProgressBar as Last -> getItemCount -1
                                        if (currentLastItem == currentObjectCount - 1 && _availableRowCount > Math.max(_skipRowCount, 0) + _maxRowCount && !_isLoadingMore) {

                                            //If currentloadmore is still in progress, we can't do anything
                                            _isLoadingMore = true;

                                            // A search offset of -1 counts as 0, so the next page
                                            // starts at the page size.
                                            _skipRowCount = Math.max(_skipRowCount, 0) + _maxRowCount;

                                            Log.d("XL-INFO", "[DocumentListFragment] load more -> requestRefresh");
                                            requestRefresh(true);
                                        }
                                        super.onScrolled(recyclerView, dx, dy);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
        else
        {
            // An empty result opens the folder chat in place of the list when the folder has one,
            // popping the top back stack entry first; otherwise it shows the empty view.
            this._dataLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (_folderHasChat) {
                        gotoChatFragment(true);
                    }
                    else
                    {
                        _swipeRefreshLayoutRecyclerView.setVisibility(View.GONE);
                        _swipeRefreshLayoutEmptyLinearLayout.setVisibility(View.VISIBLE);
                        if (!_notAvailableErrorMessage.isEmpty())
                            _swipeRefreshLayoutEmptyTextView.setText(_notAvailableErrorMessage);
                    }
                }
            });
        }

        // The menu is rebuilt so the mark-all-read and chat items follow the new result.
        this.getActivity().invalidateOptionsMenu();
    }

    protected Integer _objectListLevel;

    /**
     * Opens the tag category screen for the tag document type. Back returns here through onResume,
     * which rereads the selection before refreshing.
     */
    protected void showFilters() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILTER_DOCUMENT_TYPE_CODE, this.documentTagsDocumentTypeCode);

        DbqDocumentTagCategoriesFragment filterView = new DbqDocumentTagCategoriesFragment();
        filterView.setArguments(bundle);

        this.getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.container, filterView)
                .addToBackStack("stack")
                .commit();
    }

    /**
     * Rebuilds the tag categories and each category's selected tags from the manager, and passes
     * the selection to the current adapter. Without a tag document type, filtering is simply off.
     */
    protected void updateDocumentTags() {
        if (XlString.isNullOrEmpty(this.documentTagsDocumentTypeCode)) {
            this.hasSelectedDocumentTags = false;
            return;
        }
        this.documentTagCategories = this._folderDocumentManager.getDocumentTagCategories(this.documentTagsDocumentTypeCode, "");
        boolean hasSelected = false;
        ArrayList<ArrayList<XlDocumentTag>> selectedDocumentTagsByCategory = new ArrayList<>();
        // One list per category is kept, even an empty one, so the lists stay aligned with the
        // categories.
        for (XlDocumentTagCategory category : this.documentTagCategories) {
            ArrayList<XlDocumentTag> tagsForCategory = this._folderDocumentManager.getSelectedDocumentTags(category);
            if (tagsForCategory.size() > 0) {
                hasSelected = true;
            }
            selectedDocumentTagsByCategory.add(tagsForCategory);
        }

        this.hasSelectedDocumentTags = hasSelected;
        this.selectedDocumentTagsByCategory = selectedDocumentTagsByCategory;

        if (this._swipeRefreshLayoutRecyclerView != null && this._swipeRefreshLayoutRecyclerView.getAdapter() != null) {
            ((DocumentListArrayAdapter) this._swipeRefreshLayoutRecyclerView.getAdapter()).updateSelectedDocumentTagsByCategory(selectedDocumentTagsByCategory);
        }
    }

    /**
     * Collects the ids of all selected tags across the current categories for the document query.
     * It uses the categories from the last updateDocumentTags call.
     */
    protected ArrayList<String> getDocumentTagIds() {
        ArrayList<XlDocumentTag> tags = this._folderDocumentManager.getSelectedDocumentTags(this.documentTagCategories);
        ArrayList<String> tagIds = new ArrayList<>();
        for (XlDocumentTag tag : tags) {
            tagIds.add(tag.getDocumentTagId());
        }

        return tagIds;
    }

    /**
     * Deselects the given tags. Once the manager reports completion it rebuilds the selection and
     * runs a forced refresh, keeping the current offset.
     */
    protected void didDeselectDocumentTags(ArrayList<XlDocumentTag> tags) {

        this._folderDocumentManager.deselectAllDocumentTags(tags, () -> {
            this.updateDocumentTags();
            this.requestRefresh(true);
        });
    }

    /**
     * Marks every item in the first folder read and refreshes if still attached. Nothing happens
     * while no folder id is known.
     */
    private void markAllRead() {
        if(this._folderIds.size() > 0) {
            this._folderDocumentManager.registerAllItemsRead(
                    this._folderIds.get(0),
                    new XlFolderDocumentManager.DocumentControlAllItemsReadListener() {
                        @Override
                        public void onAllItemsRead() {
                            if (isAdded()) {
                                requestRefresh(true);
                            }
                        }
                    });
        }
    }

    /**
     * Opens the folder chat for the first folder id, which must exist. With popBackStack true, the
     * top back stack entry is popped first, which the empty-result path in processNews uses.
     */
    protected void gotoChatFragment(boolean popBackStack) {

        // Taken first: once popped, this fragment has no activity
        FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
        if (popBackStack) {
            fragmentManager.popBackStackImmediate();
        }

        ArrayList<XlDocumentPropertyValue> propertyValues = new ArrayList<>();
        Bundle chatBundle = new Bundle();
        ChatFragment chatDetails = new ChatFragment();

        propertyValues.add(new XlDocumentPropertyValue("ThreadId", this._folderIds.get(0)));
        propertyValues.add(new XlDocumentPropertyValue("ActionBarTitle", this._activityTitle));

        chatBundle.putSerializable("PropertyValues", propertyValues);
        chatBundle.putSerializable("ChatType", ChatFragment.ChatType.folder);
        chatDetails.setArguments(chatBundle);

        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.container, chatDetails)
                .addToBackStack("stack")
                .commit();
    }

    /**
     * Shows or hides the toolbar search bar and swaps the search and close items. The show path
     * expects initView and onCreateOptionsMenu to have run, as it uses the search text and both
     * items without checks.
     */
    public void handleSearchView(boolean close, boolean forceRefresh)
    {
        if(close) {

            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getActivity().getWindow().getDecorView().getWindowToken(), 0);

            if (this._toolbar != null) {
                for (int i = 0; i < this._toolbar.getChildCount(); i++) {
                    View c = _toolbar.getChildAt(i);
                    if (c.getTag() != null && c.getTag().equals("SearchView")) {
                        c.setVisibility(View.GONE);
                    }
                }
            }

            if (this._actionSearch != null) {
                this._actionSearch.setVisible(true);
            }
            if (this._actionClose != null) {
                this._actionClose.setVisible(false);
            }
        }
        else {

            if (this._toolbar != null) {
                for (int i = 0; i < this._toolbar.getChildCount(); i++) {
                    View c = this._toolbar.getChildAt(i);
                    if (c.getTag() != null && c.getTag().equals("SearchView")) {
                        c.setVisibility(View.VISIBLE);
                    }
                }
            }

            this._searchText.requestFocus();
            this._actionSearch.setVisible(false);
            this._actionClose.setVisible(true);

            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up even though the focus came from code.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // Requeries from the first page through queryFolder, using the existing _folderIds and
        // leaving _forceRefresh as it is.
        if(forceRefresh) {
            this._skipRowCount = -1;
            this.queryFolder();
        }
    }

    @Override
    public void onDestroyView() {
        // Gives the toolbar's item clicks back to the activity, as its action bar routes them
        this._toolbar.setOnMenuItemClickListener(item -> this._activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
        super.onDestroyView();
    }

    /**
     * Closing the search bar on detach leaves the shared toolbar without a visible search bar for
     * the next screen.
     */
    public void onDetach(){
        //Make sure the search-bar is in the correct closed state when detached
        this.handleSearchView(true, false);

        super.onDetach();
    }
}
