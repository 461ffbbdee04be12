/*
 * Holds the settings for one table view of folder document objects, which callers set through
 * public fields. The constructor fills in defaults: a fresh GUID id, descending sort, the
 * object-list display mode, row limits, search on, period-filter property codes, a localized popup
 * title and an empty create list. The helper methods derive answers from those fields, such as
 * whether a section filter or an action bar button is needed, and they turn null rule codes into
 * empty strings. setDeletingAllowed adds a left-swipe delete action to the swipe config. The owner
 * hears about loading, selection and opening through the listener.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import android.content.Context;

import java.util.ArrayList;

import nl.wellenix.TravelAlert.FolderDocumentSortDirection;
import nl.wellenix.XlSupport.Generic.XlString;
import nl.wellenix.android.map.xldocumentobjects.XlDocumentPropertyValue;
import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;
import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.xldocuments.XlDocumentFragment;
import nl.wellenix.android.xlfinder.app.xlfoldercontrol.XlFolderDocument;

public class XlFolderDocumentObjectsTableViewConfigItem {
    /**
     * Three of the callbacks return nothing; onShouldOpenFolderDocumentObject alone returns a
     * boolean for the given object.
     */
    public interface XlFolderDocumentObjectsTableViewConfigItemListener {
        void onWillLoadFolderDocumentObjects(XlFolderDocumentObjectsTableView tableView);

        void onDidLoadFolderDocumentObjects(ArrayList<XlFolderDocumentObject> folderDocumentObjects);

        void onDidSelectFolderDocumentObject(XlFolderDocumentObject folderDocumentObject);

        boolean onShouldOpenFolderDocumentObject(XlFolderDocumentObject folderDocumentObject);
    }

    /**
     * Each constant carries a long code that matches its declaration position (0, 1, 2), and
     * fromString parses against that code rather than against the constant's name.
     */
    public enum XlFolderDocumentObjectsTableViewConfigItemDisplayMode
    {
        FolderDocumentObjects(0, 0L),
        Document(1, 1L),
        PhotoViewer(2, 2L);

        public Long getValue() {
            return m_Value;
        }

        /**
         * Compares the input with the decimal string of each code, so "1" yields Document. The
         * name "Document", or any other text, yields null. A null input throws
         * NullPointerException, because equals is called on the input itself.
         */
        public static XlFolderDocumentObjectsTableViewConfigItemDisplayMode fromString(String input) {
            if (input.equals(XlFolderDocumentObjectsTableViewConfigItemDisplayMode.FolderDocumentObjects.getValue().toString()))
                return XlFolderDocumentObjectsTableViewConfigItemDisplayMode.FolderDocumentObjects;
            else if (input.equals(XlFolderDocumentObjectsTableViewConfigItemDisplayMode.Document.getValue().toString()))
                return XlFolderDocumentObjectsTableViewConfigItemDisplayMode.Document;
            else if (input.equals(XlFolderDocumentObjectsTableViewConfigItemDisplayMode.PhotoViewer.getValue().toString()))
                return XlFolderDocumentObjectsTableViewConfigItemDisplayMode.PhotoViewer;
            else return null;
        }

        private long m_Value;

        private XlFolderDocumentObjectsTableViewConfigItemDisplayMode(int index, long value) {
            m_Value = value;
        }
    }

    /**
     * The constructor fills this with a new GUID, so two instances differ unless a caller
     * overwrites the public field.
     */
    public String configItemId;
    public XlFolderDocumentObjectsTableViewConfigItemListener listener;
    public ArrayList<XlFolderDocumentObject> folderDocumentObjects;

    public String ruleCode;
    public String rootRuleCode;
    public boolean isReadOnly;
    public boolean hasItemCountBadge;

    public FolderDocumentSortDirection sortDirection;
    public boolean shouldAlwaysRefresh;
    public boolean shouldPreloadMedia;
    public String sortedByDocumentPropertyCode;

    public String emptyTableViewText;
    public XlFolderDocumentObjectsTableViewConfigItemDisplayMode displayMode;
    public XlFolderDocumentObjectDynamicTableViewCellConfig cellConfig;
    public float tableViewCellHeight;

    public XlFolderDocumentObjectsTableViewConfig config;

    /**
     * Starts at 0 and is paired with maxRowCount, which starts at 25.
     */
    public int skipRowCount;
    public int maxRowCount;
    public boolean isLoadingMore;
    public boolean canLoadMore;
    public boolean hasSearch;
    public String documentTagsDocumentTypeCode;
    public boolean hasPeriodFilter;
    public String periodFilterDateFromPropertyCode;
    public String periodFilterDateToPropertyCode;
    public String configItemDisplayName;
    public boolean disallowFolderDocumentObjectGet;
    public String closeButtonTitle;
    public String photoDocumentPropertyCode;
    public String tableViewCellIdentifier;
    public String createDocumentTypeCode;
    public String createDocumentPopupTitle;
    public ArrayList<XlFolderDocument> createFolderDocuments;
    public XlDocumentPropertyValue closeButtonDocumentPropertyValue;

    public XlFolderDocumentObjectsTableViewSwipeConfig swipeConfig;
    public boolean shouldRefreshParentFolderDocumentObjects;
    public boolean shouldRefreshParentFolderDocumentObjectsUponDataChanges;

    public ArrayList<XlFolderDocumentObjectsTableViewBarButtonItem> leftBarButtonItems;
    public ArrayList<XlFolderDocumentObjectsTableViewBarButtonItem> rightBarButtonItems;

    public XlFolderDocumentObjectsTableViewSectionsConfig sectionsConfig;

    public XlFolderDocumentObjectsTableViewAdapter tableViewAdapter;
    public XlDocumentFragment documentViewer;

    public String fileSharingDocumentPropertyCode;

    /**
     * context must be non-null, because it supplies the localized createDocumentPopupTitle.
     */
    public XlFolderDocumentObjectsTableViewConfigItem(Context context)
    {
        configItemId = XlString.createGUID();
        sortDirection = FolderDocumentSortDirection.DESCENDING;
        displayMode = XlFolderDocumentObjectsTableViewConfigItemDisplayMode.FolderDocumentObjects;
        skipRowCount = 0;
        maxRowCount = 25;
        // Both loading flags start as true, not false.
        isLoadingMore = true;
        canLoadMore = true;
        hasSearch = true;
        periodFilterDateFromPropertyCode = "DateFrom";
        periodFilterDateToPropertyCode = "DateTo";

        createDocumentPopupTitle = context.getResources().getString(R.string.general_options);
        closeButtonTitle = "Close";
        tableViewCellIdentifier = "TableViewCellIdentifier";
        // Starting with an empty list rather than null lets hasActionBarButton and callers check
        // size() directly.
        createFolderDocuments = new ArrayList<XlFolderDocument>();
    }

    /**
     * Returns true only when sectionsConfig exists and its documentPropertyCode is neither null
     * nor empty. A config without a property code counts as no filter.
     */
    public boolean hasSectionFilter()
    {
        if (sectionsConfig != null && !XlString.isNullOrEmpty(sectionsConfig.documentPropertyCode))
            return true;
        return false;
    }

    /**
     * Maps a null rule code to an empty string, so callers can compare or concatenate it without a
     * null check.
     */
    public String getRuleCode()
    {
        return ruleCode == null ? "" : ruleCode;
    }

    public String getRootRuleCode()
    {
        return rootRuleCode == null ? "" : rootRuleCode;
    }

    /**
     * Returns true if any one of three holds: search is on, at least one create folder document is
     * listed, or a document tags type code is set. With the constructor defaults hasSearch is
     * true, so the result stays true until a caller clears it.
     */
    public boolean hasActionBarButton(boolean allowAction) {
        if (hasSearch)
            return true;

        if (createFolderDocuments != null && createFolderDocuments.size() > 0)
            return true;

        if (!XlString.isNullOrEmpty(documentTagsDocumentTypeCode))
            return true;

        return false;
    }

    private boolean isDeletingAllowed;

    /**
     * Passing false, or a null context, only records the flag and leaves any existing swipe items
     * in place.
     */
    public void setDeletingAllowed(boolean deletingAllowed, Context context) {
        isDeletingAllowed = deletingAllowed;
        if (isDeletingAllowed && context != null) {
            // Works on a local reference so that a newly created swipe config is stored on the
            // field only after the delete item has been added.
            XlFolderDocumentObjectsTableViewSwipeConfig swipeConfig = this.swipeConfig;
            if (swipeConfig == null)
                swipeConfig = new XlFolderDocumentObjectsTableViewSwipeConfig();

            XlFolderDocumentObjectsTableViewSwipeConfigItem swipeConfigItem = new XlFolderDocumentObjectsTableViewSwipeConfigItem();
            swipeConfigItem.swipeDirection = XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeDirection.Left;
            swipeConfigItem.swipeUpdateType = XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeUpdateType.RefreshCell;
            swipeConfigItem.swipeActionType = XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeActionType.Delete;
            swipeConfigItem.swipeColor = context.getResources().getColor(R.color.default_swipe_red_color);
            swipeConfigItem.swipeName = context.getResources().getString(R.string.general_delete);
            // Every call with true appends one more delete item to whatever the swipe config
            // already holds.
            swipeConfig.addConfigItem(swipeConfigItem);
            this.swipeConfig = swipeConfig;
        }
    }
}
