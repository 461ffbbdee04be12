package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import java.util.ArrayList;

import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;

/**
 * One level of a folder document objects table: its items (one tab each), the header above it, and where it
 * stands in a drill-down: the parent object and the ids of the objects selected on the way here.
 */
public class XlFolderDocumentObjectsTableViewConfig {

    public ArrayList<XlFolderDocumentObjectsTableViewConfigItem> configItems = new ArrayList<>();
    public XlFolderDocumentObjectsHeaderViewConfig headerViewConfig;
    public XlFolderDocumentObject parentFolderDocumentObject;
    public ArrayList<String> selectedFolderDocumentObjectIds = new ArrayList<>();
    public String title;
    public String titleImageName;

    public void addConfigItem(XlFolderDocumentObjectsTableViewConfigItem configItem) {
        configItems.add(configItem);
    }

    /**
     * Clears what each item loaded for an earlier parent, so that the next show queries its own rows.
     */
    public void resetConfigItems() {
        for (XlFolderDocumentObjectsTableViewConfigItem configItem : configItems) {
            configItem.folderDocumentObjects = null;
            configItem.tableViewAdapter = null;
            configItem.documentViewer = null;
            configItem.skipRowCount = 0;
            configItem.isLoadingMore = true;
            configItem.canLoadMore = true;
        }
    }

    public void addSelectedFolderDocumentObjectId(String folderDocumentObjectId) {
        selectedFolderDocumentObjectIds.add(folderDocumentObjectId);
    }

    public void removeLastSelectedFolderDocumentObjectId() {
        if (selectedFolderDocumentObjectIds.size() > 0) {
            selectedFolderDocumentObjectIds.remove(selectedFolderDocumentObjectIds.size() - 1);
        }
    }

    public boolean hasActionBarButton() {
        for (XlFolderDocumentObjectsTableViewConfigItem configItem : configItems) {
            if (configItem.hasActionBarButton(true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a list opened from this one changed data that this one shows: the flag is set on the items of
     * the child configs, because the child sets and reads its own flag on its own return.
     */
    public boolean shouldRefreshParentFolderDocumentObjects() {
        for (XlFolderDocumentObjectsTableViewConfigItem configItem : configItems) {
            if (configItem.config != null) {
                for (XlFolderDocumentObjectsTableViewConfigItem childItem : configItem.config.configItems) {
                    if (childItem.shouldRefreshParentFolderDocumentObjects) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void resetShouldRefreshParentFolderDocumentObjects() {
        for (XlFolderDocumentObjectsTableViewConfigItem configItem : configItems) {
            if (configItem.config != null) {
                for (XlFolderDocumentObjectsTableViewConfigItem childItem : configItem.config.configItems) {
                    childItem.shouldRefreshParentFolderDocumentObjects = false;
                }
            }
        }
    }
}
