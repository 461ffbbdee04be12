/*
 * Describes a header view: the folder document object it shows, an ordered list of items, divider
 * and create-button flags, and image settings. Items given through the constructor or
 * setConfigItems are sorted by sequenceNumber. addConfigItem appends without sorting. hasImage
 * reports whether a default image resource or any Image-type item is present.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;

public class XlFolderDocumentObjectsHeaderViewConfig {

    public XlFolderDocumentObject folderDocumentObject;
    public ArrayList<XlFolderDocumentObjectsHeaderViewConfigItem> configItems;
    public boolean showBottomDividerView;
    public boolean showCreateDocumentButton;
    public int defaultResourceId;
    public String imagePropertyCode;
    public Map<String, String> imagePropertyValues;
    public XlFolderDocumentObjectHeaderViewImageViewFormat imageViewFormat;


    public XlFolderDocumentObjectsHeaderViewConfig() {
        // The no-argument constructor starts with an empty list, so addConfigItem and hasImage
        // work at once.
        this.configItems = new ArrayList<XlFolderDocumentObjectsHeaderViewConfigItem>();
    }

    public XlFolderDocumentObjectsHeaderViewConfig(
        ArrayList<XlFolderDocumentObjectsHeaderViewConfigItem> configItems
    ) {
        // Sorts the caller's list in place and keeps that same list object, so later changes made
        // by the caller show up here. A null list throws from Collections.sort.
        setConfigItems(configItems);
    }

    public boolean hasImage() {
        // A positive resource id wins outright. The default of 0 means "none", so the item list is
        // then scanned. An item whose type is null throws on equals.
        if (defaultResourceId > 0) {
            return true;
        } else {
            for (XlFolderDocumentObjectsHeaderViewConfigItem configItem: configItems) {
                if (configItem.type.equals(XlFolderDocumentObjectsHeaderViewConfigItem.XlFolderDocumentObjectsHeaderViewConfigItemType.Image)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addConfigItem(XlFolderDocumentObjectsHeaderViewConfigItem configItem) {
        // Appended at the end without re-sorting, so sequence order holds only if items are added
        // in that order.
        this.configItems.add(configItem);
    }

    public void setConfigItems(ArrayList<XlFolderDocumentObjectsHeaderViewConfigItem> configItems) {
        Collections.sort(configItems);
        this.configItems = configItems;
    }

    /**
     * Header image shape codes: Circle is 0 and Square is 1. fromString("1") gives Square, and any
     * other text gives null.
     */
    public enum XlFolderDocumentObjectHeaderViewImageViewFormat {
        Circle(0),
        Square(1);

        private long m_Value;

        private XlFolderDocumentObjectHeaderViewImageViewFormat(long value) {
            this.m_Value = value;
        }

        public Long getValue(){
            return m_Value;
        }

        public static XlFolderDocumentObjectHeaderViewImageViewFormat fromString(String str) {
            if (str.equals(XlFolderDocumentObjectHeaderViewImageViewFormat.Circle.getValue().toString())) return XlFolderDocumentObjectHeaderViewImageViewFormat.Circle;
            if (str.equals(XlFolderDocumentObjectHeaderViewImageViewFormat.Square.getValue().toString())) return XlFolderDocumentObjectHeaderViewImageViewFormat.Square;
            return null;
        }
    }
}
