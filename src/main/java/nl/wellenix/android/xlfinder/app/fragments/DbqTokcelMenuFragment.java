/*
 * Builds a dashboard screen of tappable tiles laid out two per row, and on a tap replaces the
 * activity's container with the screen that tile's type selects. onCreateView inflates the layout,
 * reads the screen density, derives the list image size and corner radius from it, and then builds
 * the tile grid from getDefaultDashboardItems. Each tile's callback goes to
 * didSelectDashboardItem, which turns the tile's integer type back into DbqTokcelDashboardItemType
 * and either builds a table configuration (inspection tasks, messages, calendar) or opens a folder
 * or a single document. The density-derived size, the corner radius and the gray color are fields
 * read by the config builders, so those builders work only after onCreateView has set them. A tile
 * tap pushes the new fragment onto the back stack and turns the action bar's up button on, and
 * onResume turns it off again when this screen returns.
 */
package nl.wellenix.android.xlfinder.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import nl.wellenix.TravelAlert.FolderTypeListImageFormat;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentObjectManager;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqdashboards.DbqDashboardItem;
import nl.wellenix.android.xlfinder.app.dbqcontrols.dbqdashboards.DbqDashboardItemView;
import nl.wellenix.android.xlfinder.app.dbqdynaworkcontrol.DbqDynaworkDashboardItemView;
import nl.wellenix.android.xlfinder.app.library.XlFinderApp;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocumentManager;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectDynamicTableViewCellConfig;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectDynamicTableViewCellConfigItem;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsFragment;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsHeaderViewConfig;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsHeaderViewConfigItem;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsTableViewConfig;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsTableViewConfigItem;

/**
 * Root dashboard fragment; it asks for an options menu only so that it can empty it, and it hands
 * navigation to fragments placed in the activity's R.id.container.
 */
public class DbqTokcelMenuFragment extends Fragment{
    private View rootView;
    /**
     * The activity's support fragment manager, taken in onCreateView; every open method uses it to
     * replace R.id.container and push onto the back stack named "stack".
     */
    private FragmentManager fragmentManager;
    private XlFolderDocumentManager folderDocumentManager;
    private XlDocumentObjectManager documentObjectManager;
    private ImageView headerImageView;
    private View headerOverlayView;
    private ImageView logoImageView;
    private ScrollView dashboardItemsScrollView;
    private LinearLayout dashboardItemsLinearLayout;
    private int defaultGrayColor;
    /**
     * Half the image width, so a square image with this radius is drawn as a circle; at density
     * 2.0 the width is 136 px and the radius 68.0.
     */
    private float defaultListImageCornerRadius;
    /**
     * Receives one view per tile in list order as the grid is built; the invisible filler view
     * that pads an odd last row is not added.
     */
    private ArrayList<DbqDashboardItemView> dashboardItemViews = new ArrayList<>();
    /**
     * Square size in whole pixels, 68 dp scaled by density; all three main image cells and the
     * radius field take their size from it.
     */
    private Size defaultListImageSize;
    /**
     * Set in onCreateView before the tiles are built, because the tile margins in
     * addDashboardItemsToView are scaled by it; it stays 0 until then.
     */
    private float density;

    /**
     * Runs each time this screen comes to the front, including after Back pops a screen pushed by
     * a tile, and undoes the up button that didSelectDashboardItem enabled.
     */
    @Override
    public void onResume(){
        super.onResume();

        // getActivity is null while the fragment is not attached, so the action bar is only
        // touched when there is an activity.
        if(getActivity() != null){
            // HIDE BACK BUTTON
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag the framework does not call onCreateOptionsMenu here, and the items
        // the activity put in the menu would stay visible.
        setHasOptionsMenu(true); // options menu
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_tokcel_menu, container, false);

        headerImageView = (ImageView) rootView.findViewById(R.id.headerImageImageView);
        headerOverlayView = rootView.findViewById(R.id.headerOverlayView);
        logoImageView = (ImageView) rootView.findViewById(R.id.logoImageView);
        dashboardItemsScrollView = (ScrollView) rootView.findViewById(R.id.dashboardItemsScrollView);
        dashboardItemsLinearLayout = (LinearLayout) rootView.findViewById(R.id.dashboardItemsLinearLayout);
        // The activity's manager, not the child manager, so a replacement swaps the content of the
        // activity's R.id.container rather than a container inside this fragment.
        fragmentManager=getActivity().getSupportFragmentManager();
        folderDocumentManager = new XlFolderDocumentManager(XlFinderApp.getMapLibraryManager(), XlFinderApp.getOrganisationCode(), getActivity());
        documentObjectManager = new XlDocumentObjectManager(getActivity(),  XlFinderApp.getMapLibraryManager().getMapLibService(), XlFinderApp.getOrganisationCode());

        // INITIAL DATA
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics of the default display; only density is kept from them.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The density is kept as it is, 0.75, 1.5 or 2.625 too; each size derived from it is
        // truncated to whole pixels.
        density = metrics.density;

        // Holds the resolved color value returned by getColor, not a resource id. The cell configs
        // below store this value in foregroundColor.
        defaultGrayColor = getResources().getColor(R.color.default_light_gray_text_color);
        // 68 dp in pixels, truncated by the int cast: density 1.5 gives 102 x 102 and density
        // 2.625 gives 178.5, cut to 178 x 178.
        defaultListImageSize = new Size((int) (68 * density), (int) (68 * density));
        // Dividing by 2f keeps the fraction, so an odd width keeps its exact half; density 0.75
        // gives width 51 and radius 25.5.
        defaultListImageCornerRadius = defaultListImageSize.getWidth() / 2f;

        // ADD DASHBOARD ITEMS TO VIEW
        updateHeaderSize();
        // Must follow the density assignment above, since the margin inside is 15 * density and
        // would be 0 if density were still unset.
        addDashboardItemsToView();

        // Each time the view is rebuilt, for example when Back returns here, this method runs
        // again and builds a fresh grid in the newly inflated layout.
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // super runs first, then the menu is emptied, so the dashboard shows no option items no
        // matter what the activity inflated.
        menu.clear();
    }

    // PRIVATE METHODS

    private void updateHeaderSize() {
        // GET DEVICE HEIGHT
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceHeightPx = metrics.heightPixels;
    }

    /**
     * Lays tiles out in rows of two: an even index opens a new horizontal row in
     * dashboardItemsLinearLayout and the next odd index joins it. Each tile has weight 1, so the
     * two tiles of a row split its width equally. The left tile gets margin on both sides and the
     * right tile on its right only, giving equal gaps of one margin: m, tile, m, tile, m. Every
     * tile has a bottom margin of m to separate rows.
     */
    private void addDashboardItemsToView() {
        LinearLayout currentLinearLayout = null;
        // 15 dp in pixels, truncated: density 2.0 gives 30 and density 2.625 gives 39.375, cut to
        // 39.
        int margin = (int) (15 * density);

        ArrayList<DbqDashboardItem> items = getDashboardItems();

        for (int i = 0; i < items.size(); i++) {
            // Index 0 is left, 1 right, 2 left and so on, so with five items the rows are (0,1),
            // (2,3), (4).
            boolean isRight = i % 2 == 1;
            DbqDashboardItem item = items.get(i);
            // The lambda sends the tapped item back to this fragment, so the tile view needs no
            // knowledge of navigation.
            DbqDashboardItemView view = new DbqDashboardItemView(item, (dashboardItem) -> {
                didSelectDashboardItem(dashboardItem);
            });

            // A row is created only for left tiles; a right tile always follows a left one, so
            // currentLinearLayout is set before any right tile is added to it.
            if (!isRight) {
                currentLinearLayout = new LinearLayout(getActivity());
                dashboardItemsLinearLayout.addView(currentLinearLayout);
            }

            View pView = view.getView(getActivity());
            // MATCH_PARENT with weight 1 makes both tiles of a row share the width equally and
            // fill the row's height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            int topMargin = 0;
            int leftMargin = 0;
            int rightMargin = margin;
            int bottomMargin = margin;
            // Only the left tile gets a left margin; a right tile keeps 0 here so the space
            // between the two tiles is a single margin, not two.
            if (!isRight) {
                topMargin = 0;
                leftMargin = margin;
            }
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            pView.setLayoutParams(layoutParams);

            dashboardItemViews.add(view);
            currentLinearLayout.addView(pView);
        }

        // With an odd count the last row holds a single tile; without a partner its weight-1 view
        // would stretch across the whole row. With the five default items the Contact tile is
        // alone, so a filler is added next to it.
        boolean addDummyView = items.size() % 2 == 1;
        if (addDummyView) {
            // The filler is built from the last item only to get a view of matching size; it has
            // no tap callback.
            DbqDashboardItem item = items.get(items.size() - 1);
            DbqDynaworkDashboardItemView view = new DbqDynaworkDashboardItemView(item, null);
            View pView = view.getView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            int topMargin = 0;
            int leftMargin = 0;
            int rightMargin = margin;
            int bottomMargin = margin;
            // Same margins as a right tile, so the lone left tile keeps the width and spacing it
            // would have in a full row.
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            pView.setLayoutParams(layoutParams);
            // INVISIBLE still takes part in layout, so the filler holds half the row; GONE would
            // free the space and let the last tile stretch.
            pView.setVisibility(View.INVISIBLE);
            currentLinearLayout.addView(pView);
        }
    }

    /**
     * Turns a tapped tile into navigation. Tiles with a table configuration open
     * XlFolderDocumentObjectsFragment, FAQ opens a folder list and Contact opens a single
     * document; a type with no case falls through and only changes the action bar.
     */
    private void didSelectDashboardItem(DbqDashboardItem item) {
        Bundle arguments = new Bundle();

        int dashboardItemTypeValue = item.getDashboardItemType();
        // values() is indexed by ordinal, which works only because each constant's value equals
        // its position in the enum (0 to 4); a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        DbqTokcelDashboardItemType dashboardItemType = DbqTokcelDashboardItemType.values()[dashboardItemTypeValue];

        switch (dashboardItemType)
        {
            case InspectionTasks:
                // DEFAULT DASHBOARD MENU ITEMS

                XlFolderDocumentObjectsTableViewConfig tableViewConfig = getInspectionTasksConfig();
                openFolderDocumentObjectTableView(tableViewConfig);
                break;
            case Messages:
                tableViewConfig = getMessagesConfig();
                openFolderDocumentObjectTableView(tableViewConfig);
                break;
            case Calendar:
                tableViewConfig = getCalendarConfig();
                openFolderDocumentObjectTableView(tableViewConfig);
                break;
            case FAQ:
                // Opens the folder type "FAQ" as a plain list, titled with the same string as the
                // FAQ tile.
                openFolder("FAQ", getResources().getString(R.string.main_menu_faq));
                break;
            case Contact:
                // Opens the single document "Contact" from the folder "Root" instead of a list.
                openFolderDocument("Root", "Contact");
                break;
            default:
                break;
        }

        // SHOW BACK BUTTON
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Short form with no filters or section titles; the long form skips each null argument, so
     * none of those keys reach the list fragment.
     */
    private void openFolder(String folderTypeCode, String title)
    {
        openFolder(folderTypeCode, title, null, null, null, null, null);
    }

    /**
     * Packs the folder type and title into the arguments of a new DocumentListFragment, with list
     * images switched off. Each optional value is stored only when it is neither null nor empty,
     * so an empty string leaves its key absent just as null does.
     */
    private void openFolder(String folderTypeCode, String title, String filterDocumentTypeCode, String documentLabelsDocumentTypeCode, String documentTagsDocumentTypeCode, String folderSectionTitle, String documentSectionTitle)
    {
        Bundle args = new Bundle();
        args.putString("FolderTypeCode",folderTypeCode);
        args.putString("Title", title);
        args.putBoolean("ShowListViewImage", false);
        if (!XlString.isNullOrEmpty(documentTagsDocumentTypeCode)) {
            args.putString(DocumentListFragment.KEY_DOCUMENT_TAGS_DOCUMENT_TYPE_CODE, documentTagsDocumentTypeCode);
        }
        if (!XlString.isNullOrEmpty(filterDocumentTypeCode)) {
            args.putString(DocumentListFragment.KEY_FILTER_DOCUMENT_TYPE_CODE, filterDocumentTypeCode);
        }
        if (!XlString.isNullOrEmpty(documentLabelsDocumentTypeCode)) {
            args.putString(DocumentListFragment.KEY_DOCUMENT_LABELS_DOCUMENT_TYPE_CODE, documentLabelsDocumentTypeCode);
        }
        if (!XlString.isNullOrEmpty(folderSectionTitle)) {
            args.putString(DocumentListFragment.KEY_FOLDER_SECTION_TITLE, folderSectionTitle);
        }
        if (!XlString.isNullOrEmpty(documentSectionTitle)) {
            args.putString(DocumentListFragment.KEY_DOCUMENT_SECTION_TITLE, documentSectionTitle);
        }
        Fragment mFragment = new DocumentListFragment();
        mFragment.setArguments(args);
        // replace plus addToBackStack lets Back restore this dashboard; the fade transition
        // applies in both directions.
        fragmentManager.beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.container,mFragment)
                .addToBackStack("stack")
                .commit();
    }

    /**
     * Opens a list driven by a query rule and a field list rather than by a folder type, with the
     * search bar off and list images in the circle format.
     */
    private void openQueryByRule(String title, String queryByRule, String documentObjectFields)
    {
        Bundle mBundle = new Bundle();
        mBundle.putString("QueryByRule",queryByRule);
        mBundle.putString("DocumentObjectFields", documentObjectFields);
        mBundle.putBoolean("ShowSearchBar",false);
        mBundle.putString("Title",title);
        // The image format goes in as the text form of the enum's value, not as the enum constant
        // itself.
        mBundle.putString(DocumentListFragment.KEY_FOLDER_TYPE_LIST_IMAGE_FORMAT, FolderTypeListImageFormat.CIRCLE.getValue().toString());
        DocumentListFragment listFragment = new DocumentListFragment();
        listFragment.setArguments(mBundle);
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.container,listFragment)
                .addToBackStack("stack")
                .commit();
    }

    /**
     * Opens one document in XlDocumentFragment, named by the folder type that holds it and the
     * document code.
     */
    private void openFolderDocument(String folderTypeCodeOfDocument, String documentCode)
    {
        Bundle mBundle = new Bundle();
        mBundle.putString("FolderName",folderTypeCodeOfDocument);
        mBundle.putString("DocumentCode",documentCode);
        Fragment mFragment = new XlDocumentFragment();
        mFragment.setArguments(mBundle);
        fragmentManager.beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.container,mFragment)
                .addToBackStack("stack")
                .commit();
    }

    /**
     * Shows a document object table built from config. A null config does nothing, so no empty
     * screen is pushed. The config is handed over by setting the fragment's public field instead
     * of through an arguments Bundle.
     */
    private void openFolderDocumentObjectTableView(XlFolderDocumentObjectsTableViewConfig config) {
        if (config == null) {
            return;
        }

        XlFolderDocumentObjectsFragment fragment = new XlFolderDocumentObjectsFragment();
        fragment.config = config;
        fragmentManager.beginTransaction().
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.container, fragment).addToBackStack("stack").commit();

        // SHOW ACTION BAR
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    // DATA

    private ArrayList<DbqDashboardItem> getDashboardItems() {
        ArrayList<DbqDashboardItem> dashboardItems;

        // DEFAULT ITEMS
        dashboardItems = getDefaultDashboardItems();

        return dashboardItems;
    }

    /**
     * Five tiles in grid order: (Inspection tasks, Messages), (Calendar, FAQ), then Contact beside
     * an invisible filler. Each gets a fresh GUID as its id. The type value is what
     * didSelectDashboardItem switches on, so an icon or title can change without touching
     * navigation. The first three use the six-argument constructor with true and false; FAQ and
     * Contact use the shorter one.
     */
    private ArrayList<DbqDashboardItem> getDefaultDashboardItems() {
        ArrayList<DbqDashboardItem> items = new ArrayList<>();

        items.add(new DbqDashboardItem(XlString.createGUID(), getString(R.string.main_menu_inspection_tasks), R.drawable.icon_tokcel_wrench_72x72, DbqTokcelDashboardItemType.InspectionTasks.getValue(), true, false));
        items.add(new DbqDashboardItem(XlString.createGUID(), getString(R.string.main_menu_messages), R.drawable.icon_tokcel_message_72x72, DbqTokcelDashboardItemType.Messages.getValue(), true, false));
        items.add(new DbqDashboardItem(XlString.createGUID(), getString(R.string.main_menu_calendar), R.drawable.icon_tokcel_calendar_72x72, DbqTokcelDashboardItemType.Calendar.getValue(), true, false));
        items.add(new DbqDashboardItem(XlString.createGUID(), getString(R.string.main_menu_faq), R.drawable.icon_tokcel_faq_72x72, DbqTokcelDashboardItemType.FAQ.getValue()));
        items.add(new DbqDashboardItem(XlString.createGUID(), getString(R.string.main_menu_contact), R.drawable.icon_contact, DbqTokcelDashboardItemType.Contact.getValue()));

        return items;
    }

    /*
     * XL Inspection Dashboard items
     */

    private XlFolderDocumentObjectsTableViewConfig getInspectionTasksConfig() {
        ArrayList<XlFolderDocumentObjectDynamicTableViewCellConfigItem> configItems = new ArrayList<>();
        XlFolderDocumentObjectDynamicTableViewCellConfigItem configItem;

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainImage;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Image;
        // Reads the density-based fields, so this builder works only after onCreateView has run.
        configItem.itemSize = defaultListImageSize;
        configItem.defaultResourceId = R.drawable.placeholder_tokcel_wrench;
        configItem.cornerRadius = defaultListImageCornerRadius;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelTop;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "InspectionProjectName";
        configItem.textSize = 16;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelCenter;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "InspectionObjectDescription";
        configItem.textSize = 12;
        configItem.foregroundColor = defaultGrayColor;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelBottom;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "InspectionProjectTaskState";
        configItem.textSize = 12;
        configItem.foregroundColor = defaultGrayColor;
        // Maps stored task-state codes "0" to "3" to the text shown in the bottom label; the same
        // map is repeated in getInspectionTaskItemsConfig, so a change to one should be made in
        // both.
        HashMap<String, String> enumValues = new HashMap<String, String>() {{
            put("0", "Wachtende");
            put("1", "Actief");
            put("2", "Voltooid");
            put("3", "Geannuleerd");
        }};
        configItem.documentPropertyEnumValues = enumValues;
        configItems.add(configItem);

        XlFolderDocumentObjectDynamicTableViewCellConfig cellConfig = new XlFolderDocumentObjectDynamicTableViewCellConfig(configItems);

        XlFolderDocumentObjectsTableViewConfigItem tableViewConfigItem = new XlFolderDocumentObjectsTableViewConfigItem(getActivity());
        tableViewConfigItem.configItemDisplayName = getActivity().getResources().getString(R.string.main_menu_inspection_tasks);
        tableViewConfigItem.ruleCode = "AppQueryInspectionProjectTasks";
        tableViewConfigItem.emptyTableViewText = getActivity().getResources().getString(R.string.empty_inspection_tasks);
        tableViewConfigItem.createDocumentTypeCode = "InspectionProjectTaskCreate";
        tableViewConfigItem.hasSearch = false;
        tableViewConfigItem.cellConfig = cellConfig;
        // The items table for a chosen task is attached to the task list's config item, not opened
        // here.
        tableViewConfigItem.config = getInspectionTaskItemsConfig();

        XlFolderDocumentObjectsTableViewConfig tableViewConfig = new XlFolderDocumentObjectsTableViewConfig();
        tableViewConfig.addConfigItem(tableViewConfigItem);

        return tableViewConfig;
    }

    /**
     * Table of the items in one inspection task, loaded by "AppQueryInspectionProjectTaskItems".
     * The image is chosen by the InspectionTemplateType value, the labels show item code, template
     * name and state, and a badge shows the item count. A header with the project name and address
     * is set, and a close button is tied to template type "7".
     */
    private XlFolderDocumentObjectsTableViewConfig getInspectionTaskItemsConfig() {
        ArrayList<XlFolderDocumentObjectDynamicTableViewCellConfigItem> configItems = new ArrayList<>();
        XlFolderDocumentObjectDynamicTableViewCellConfigItem configItem;

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainImage;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Image;
        configItem.itemSize = defaultListImageSize;
        configItem.defaultResourceId = R.drawable.placeholder_tokcel_wrench;
        configItem.cornerRadius = defaultListImageCornerRadius;
        configItem.documentPropertyCode = "InspectionTemplateType";
        // Keys are template type codes; values are drawable resource ids written as decimal
        // strings. Codes 0 and 3 give the wrench, 1, 5 and 7 the checklist, and 2 and 6 the
        // add-list image.
        final HashMap<String, String> imageNames = new HashMap<String, String>(){{
            put("0", Integer.toString(R.drawable.placeholder_tokcel_wrench));
            put("1", Integer.toString(R.drawable.placeholder_tokcel_checklist));
            put("2", Integer.toString(R.drawable.placeholder_tokcel_addlist));
            put("3", Integer.toString(R.drawable.placeholder_tokcel_wrench));
            put("5", Integer.toString(R.drawable.placeholder_tokcel_checklist));
            put("6", Integer.toString(R.drawable.placeholder_tokcel_addlist));
            put("7", Integer.toString(R.drawable.placeholder_tokcel_checklist));
        }};
        configItem.documentPropertyValueImageNames = imageNames;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelTop;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "InspectionItemCode";
        configItem.textSize = 16;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelCenter;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "InspectionTemplateName";
        configItem.textSize = 12;
        configItem.foregroundColor = defaultGrayColor;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelBottom;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "InspectionProjectTaskState";
        configItem.textSize = 12;
        configItem.foregroundColor = defaultGrayColor;
        HashMap<String, String> enumValues = new HashMap<String, String>() {{
            put("0", "Wachtende");
            put("1", "Actief");
            put("2", "Voltooid");
            put("3", "Geannuleerd");
        }};
        configItem.documentPropertyEnumValues = enumValues;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryViewCenter;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Badge;
        configItem.documentPropertyCode = "InspectionProjectItemCount";
        // The badge reads InspectionProjectItemCount and sits in the secondary view, on the side
        // opposite the main image and labels.
        configItems.add(configItem);

        XlFolderDocumentObjectDynamicTableViewCellConfig cellConfig = new XlFolderDocumentObjectDynamicTableViewCellConfig(configItems);

        XlFolderDocumentObjectsTableViewConfigItem tableViewConfigItem = new XlFolderDocumentObjectsTableViewConfigItem(getActivity());
        tableViewConfigItem.configItemDisplayName = getActivity().getResources().getString(R.string.main_menu_inspection_task_items);
        tableViewConfigItem.ruleCode = "AppQueryInspectionProjectTaskItems";
        tableViewConfigItem.emptyTableViewText = getActivity().getResources().getString(R.string.empty_inspection_task_items);
        tableViewConfigItem.hasSearch = false;
        tableViewConfigItem.cellConfig = cellConfig;
        // The close button is bound to InspectionTemplateType "7", the same code the image map
        // above turns into the checklist image.
        tableViewConfigItem.closeButtonDocumentPropertyValue = new XlDocumentPropertyValue("InspectionTemplateType", "7");
        tableViewConfigItem.closeButtonTitle = getActivity().getResources().getString(R.string.inspection_task_close_button_title);

        XlFolderDocumentObjectsTableViewConfig tableViewConfig = new XlFolderDocumentObjectsTableViewConfig();
        // The header config belongs to the whole table, while the close button and cells belong to
        // its single config item.
        tableViewConfig.headerViewConfig = getInspectionTaskItemsHeaderConfig();
        tableViewConfig.addConfigItem(tableViewConfigItem);

        return tableViewConfig;
    }

    /*
     * XL Messages Dashboard items
     */

    private XlFolderDocumentObjectsTableViewConfig getMessagesConfig() {
        ArrayList<XlFolderDocumentObjectDynamicTableViewCellConfigItem> configItems = new ArrayList<>();
        XlFolderDocumentObjectDynamicTableViewCellConfigItem configItem;

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainImage;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Image;
        configItem.itemSize = defaultListImageSize;
        configItem.defaultResourceId = R.drawable.placeholder_tokcel_message;
        configItem.cornerRadius = defaultListImageCornerRadius;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelCenter;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "NewsMessageTitle";
        configItem.textSize = 16;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryLabelTop;
        // DateTime type, not Label, so the property is handled as a time value instead of plain
        // text.
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.DateTime;
        configItem.documentPropertyCode = "NewsMessagePublicationTime";
        configItem.textSize = 12;
        configItem.foregroundColor = defaultGrayColor;
        configItems.add(configItem);

        XlFolderDocumentObjectDynamicTableViewCellConfig cellConfig = new XlFolderDocumentObjectDynamicTableViewCellConfig(configItems);

        XlFolderDocumentObjectsTableViewConfigItem tableViewConfigItem = new XlFolderDocumentObjectsTableViewConfigItem(getActivity());
        tableViewConfigItem.configItemDisplayName = getActivity().getResources().getString(R.string.main_menu_messages);
        tableViewConfigItem.ruleCode = "AppQueryMessages";
        tableViewConfigItem.emptyTableViewText = getActivity().getResources().getString(R.string.empty_messages);
        tableViewConfigItem.hasSearch = false;
        tableViewConfigItem.disallowFolderDocumentObjectGet = true;
        tableViewConfigItem.cellConfig = cellConfig;

        XlFolderDocumentObjectsTableViewConfig tableViewConfig = new XlFolderDocumentObjectsTableViewConfig();
        tableViewConfig.addConfigItem(tableViewConfigItem);

        return tableViewConfig;
    }

    /*
     * XL Calendar Dashboard items
     */

    private XlFolderDocumentObjectsTableViewConfig getCalendarConfig() {
        ArrayList<XlFolderDocumentObjectDynamicTableViewCellConfigItem> configItems = new ArrayList<>();
        XlFolderDocumentObjectDynamicTableViewCellConfigItem configItem;

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainImage;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Image;
        configItem.itemSize = defaultListImageSize;
        configItem.defaultResourceId = R.drawable.placeholder_tokcel_calendar;
        configItem.cornerRadius = defaultListImageCornerRadius;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelTop;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "MeetingTitle";
        configItem.textSize = 16;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelCenter;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "MeetingDescription";
        configItem.textSize = 12;
        // Only the description gets a line limit; the other labels keep the cell's default.
        configItem.numberOfLines = 3;
        configItem.foregroundColor = defaultGrayColor;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelBottom;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
        configItem.documentPropertyCode = "MeetingLocation";
        configItem.textSize = 12;
        configItem.foregroundColor = defaultGrayColor;
        configItems.add(configItem);

        configItem = new XlFolderDocumentObjectDynamicTableViewCellConfigItem();
        configItem.item = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryLabelTop;
        configItem.itemType = XlFolderDocumentObjectDynamicTableViewCellConfigItem.XlFolderDocumentObjectDynamicTableViewCellItemType.DateTime;
        configItem.documentPropertyCode = "MeetingBeginTime";
        configItem.textSize = 12;
        configItem.foregroundColor = defaultGrayColor;
        configItems.add(configItem);

        XlFolderDocumentObjectDynamicTableViewCellConfig cellConfig = new XlFolderDocumentObjectDynamicTableViewCellConfig(configItems);

        XlFolderDocumentObjectsTableViewConfigItem tableViewConfigItem = new XlFolderDocumentObjectsTableViewConfigItem(getActivity());
        tableViewConfigItem.configItemDisplayName = getActivity().getResources().getString(R.string.main_menu_calendar);
        tableViewConfigItem.ruleCode = "AppQueryCalendar";
        tableViewConfigItem.emptyTableViewText = getActivity().getResources().getString(R.string.empty_calendar);
        tableViewConfigItem.hasSearch = false;
        tableViewConfigItem.disallowFolderDocumentObjectGet = true;
        tableViewConfigItem.cellConfig = cellConfig;

        XlFolderDocumentObjectsTableViewConfig tableViewConfig = new XlFolderDocumentObjectsTableViewConfig();
        tableViewConfig.addConfigItem(tableViewConfigItem);

        return tableViewConfig;
    }

    // CONFIGS

    private XlFolderDocumentObjectsHeaderViewConfig getInspectionTaskItemsHeaderConfig() {
        // CONFIG ITEMS
        XlFolderDocumentObjectsHeaderViewConfig headerViewConfig = new XlFolderDocumentObjectsHeaderViewConfig();
        headerViewConfig.defaultResourceId = R.drawable.placeholder_tokcel_wrench;
        headerViewConfig.imageViewFormat = XlFolderDocumentObjectsHeaderViewConfig.XlFolderDocumentObjectHeaderViewImageViewFormat.Circle;
        headerViewConfig.showBottomDividerView = false;

        // HEADER TITLE
        XlFolderDocumentObjectsHeaderViewConfigItem titleConfigItem = new XlFolderDocumentObjectsHeaderViewConfigItem();
        titleConfigItem.sequenceNumber = 1;
        titleConfigItem.type = XlFolderDocumentObjectsHeaderViewConfigItem.XlFolderDocumentObjectsHeaderViewConfigItemType.Header;
        titleConfigItem.documentPropertyCode = "InspectionProjectName";
        headerViewConfig.addConfigItem(titleConfigItem);

        // ADDRESS
        String addressPropertyCodes[] = {
                "RelationAddressStreet",
                "RelationAddressHouseNumber",
                "RelationAddressPostalCode",
                "RelationAddressCity"
        };

        XlFolderDocumentObjectsHeaderViewConfigItem addressConfigItem = new XlFolderDocumentObjectsHeaderViewConfigItem();
        addressConfigItem.sequenceNumber = 2;
        addressConfigItem.type = XlFolderDocumentObjectsHeaderViewConfigItem.XlFolderDocumentObjectsHeaderViewConfigItemType.String;
        // Arrays.asList returns a fixed-size list; copying it into an ArrayList gives a list that
        // can grow.
        addressConfigItem.documentPropertyCodes = new ArrayList<>(Arrays.asList(addressPropertyCodes));
        // The format string names the same four property codes as the array, so a code renamed in
        // one must be renamed in the other.
        addressConfigItem.documentPropertyValueFormat = "RelationAddressStreet RelationAddressHouseNumber, RelationAddressPostalCode RelationAddressCity";
        addressConfigItem.iconResourceId = R.drawable.locatie;
        headerViewConfig.addConfigItem(addressConfigItem);

        return headerViewConfig;
    }

    // ENUMS
    public enum DbqTokcelDashboardItemType {
        /**
         * Each value equals the constant's position, which didSelectDashboardItem relies on when
         * it indexes values(); a new constant must go at the end with the next number, or taps
         * will open the wrong screen.
         */
        InspectionTasks(0),
        Messages(1),
        Calendar(2),
        FAQ(3),
        Contact(4);

        private final int value;
        DbqTokcelDashboardItemType(final int newValue) {
            value = newValue;
        }
        /**
         * The number stored in a DbqDashboardItem and turned back into a constant when that tile
         * is tapped.
         */
        public int getValue() { return value; }
    }
}
