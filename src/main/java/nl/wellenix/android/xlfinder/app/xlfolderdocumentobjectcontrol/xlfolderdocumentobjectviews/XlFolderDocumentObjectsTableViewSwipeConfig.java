/*
 * Callers add swipe items, then ask for the item of each direction, and each question scans the
 * list again from the start. An item with no action type is passed over, so a later item for the
 * same direction that has an action serves in its place.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import java.util.ArrayList;

/**
 * The swipe actions of a table: at most one counts per direction, the first added for it.
 */
public class XlFolderDocumentObjectsTableViewSwipeConfig {

    public ArrayList<XlFolderDocumentObjectsTableViewSwipeConfigItem> configItems = new ArrayList<>();

    public void addConfigItem(XlFolderDocumentObjectsTableViewSwipeConfigItem configItem) {
        configItems.add(configItem);
    }

    /**
     * True when either direction has an item with an action.
     */
    public boolean hasValidSwipe() {
        return hasValidSwipeLeft() || hasValidSwipeRight();
    }

    public boolean hasValidSwipeLeft() {
        return getSwipeLeftConfigItem() != null;
    }

    public boolean hasValidSwipeRight() {
        return getSwipeRightConfigItem() != null;
    }

    public XlFolderDocumentObjectsTableViewSwipeConfigItem getSwipeLeftConfigItem() {
        return getConfigItem(XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeDirection.Left);
    }

    public XlFolderDocumentObjectsTableViewSwipeConfigItem getSwipeRightConfigItem() {
        return getConfigItem(XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeDirection.Right);
    }

    /** A valid item is one with an action. */
    private XlFolderDocumentObjectsTableViewSwipeConfigItem getConfigItem(XlFolderDocumentObjectsTableViewSwipeConfigItem.XlFolderDocumentObjectsTableViewSwipeDirection direction) {
        // Scans in insertion order and returns the first match, or null when no item of this
        // direction has an action.
        for (XlFolderDocumentObjectsTableViewSwipeConfigItem configItem : configItems) {
            if (configItem.swipeDirection == direction && configItem.swipeActionType != null) {
                return configItem;
            }
        }
        return null;
    }
}
