/*
 * Holds the settings for one element of a dynamic table cell: which slot it fills (item), what
 * kind of element it is (itemType), which document property codes feed it, and how it is
 * formatted, sized, coloured and labelled. A listener is attached for button selection. The
 * constructor fills in defaults, and callers overwrite the public fields afterwards. Both nested
 * enums pair each constant with a numeric code, and fromString turns the decimal text of that code
 * back into the constant.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import android.util.Size;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.wellenix.android.map.xldocumentobjects.XlFolderDocumentObject;

public class XlFolderDocumentObjectDynamicTableViewCellConfigItem {

    /**
     * Size of the element; stays null unless a caller assigns it.
     */
    public Size itemSize;
    public XlFolderDocumentObjectDynamicTableViewCellItem item;
    public XlFolderDocumentObjectDynamicTableViewCellItemType itemType;
    /**
     * The list of property codes sits next to the single code below; nothing in this class chooses
     * between them.
     */
    public ArrayList<String> documentPropertyCodes;
    public String documentPropertyCode;
    /**
     * Set to 1 in setDefaultConfiguration, so an untouched instance is limited to a single line.
     */
    public int numberOfLines;
    public String documentPropertyValueFormat;
    public HashMap<String, String> documentPropertyEnumValues;
    public Map<String, String> documentPropertyValueImageNames;
    /**
     * No default is set, so textSize and cornerRadius start at 0f.
     */
    public float textSize;

    public String defaultValue;
    public int defaultResourceId;

    public ImageView.ScaleType imageScaleType;
    public float cornerRadius;
    /**
     * As an ARGB int, -1 is 0xFFFFFFFF. A test for the -1 default therefore can't tell "unset"
     * apart from an explicit colour with that value.
     */
    public int foregroundColor;
    public int backgroundColor;
    public String buttonName;
    public String buttonImageName;

    /**
     * Receives button selections for this element; it is null until a caller assigns it.
     */
    public XlFolderDocumentObjectDynamicTableViewCellConfigItemListener listener;

    public XlFolderDocumentObjectDynamicTableViewCellConfigItem() {
        // Any field that setDefaultConfiguration does not touch keeps Java's default: null for
        // references (including imageScaleType and listener) and 0 for numbers.
        setDefaultConfiguration();
    }

    /**
     * A fresh instance is a one-line Label at MainLabelTop. The default resource id and both
     * colors start at -1 rather than Java's default of 0.
     */
    private void setDefaultConfiguration() {
        numberOfLines = 1;
        defaultResourceId = -1;
        foregroundColor = -1;
        backgroundColor = -1;
        item = XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelTop;
        itemType = XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
    }

    /**
     * The slots an element can occupy in a cell. Each code, 0 through 9, equals the constant's
     * position in declaration order.
     */
    public enum XlFolderDocumentObjectDynamicTableViewCellItem {

        MainLabelTop(0),
        MainLabelCenter(1),
        MainLabelBottom(2),
        MainImage(3),
        SecondaryLabelTop(4),
        SecondaryLabelCenter(5),
        SecondaryLabelBottom(6),
        SecondaryViewTop(7),
        SecondaryViewCenter(8),
        SecondaryViewBottom(9);

        /**
         * Stored as a primitive long but returned boxed as Long, so that getValue().toString() can
         * supply the text form used by fromString.
         */
        private long m_Value;

        private XlFolderDocumentObjectDynamicTableViewCellItem(long value) {
            this.m_Value = value;
        }

        public Long getValue(){
            return m_Value;
        }

        /**
         * Compares str with the decimal text of each code in turn, so "3" gives MainImage. Only
         * exact text matches, so " 3", "03" and "10" all return null. A null str throws
         * NullPointerException because str.equals is called on it.
         */
        public static XlFolderDocumentObjectDynamicTableViewCellItem fromString(String str) {
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelTop.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelTop;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelCenter.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelCenter;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelBottom.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.MainLabelBottom;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.MainImage.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.MainImage;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryLabelTop.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryLabelTop;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryLabelCenter.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryLabelCenter;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryLabelBottom.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryLabelBottom;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryViewTop.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryViewTop;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryViewCenter.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryViewCenter;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryViewBottom.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItem.SecondaryViewBottom;
            return null;
        }
    }

    /**
     * The kinds of element a cell slot can render, with codes 0 through 7 in declaration order.
     */
    public enum XlFolderDocumentObjectDynamicTableViewCellItemType {
        Label(0),
        Badge(1),
        Button(2),
        Currency(3),
        Image(4),
        DateTime(5),
        Date(6),
        Time(7);

        private long m_Value;

        private XlFolderDocumentObjectDynamicTableViewCellItemType(long value) {
            this.m_Value = value;
        }

        public Long getValue(){
            return m_Value;
        }

        /**
         * Same exact-text match as the slot enum: "4" gives Image, and anything outside "0" to "7"
         * gives null. A null argument throws.
         */
        public static XlFolderDocumentObjectDynamicTableViewCellItemType fromString(String str) {
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItemType.Label.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItemType.Label;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItemType.Badge.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItemType.Badge;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItemType.Button.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItemType.Button;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItemType.Currency.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItemType.Currency;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItemType.Image.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItemType.Image;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItemType.DateTime.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItemType.DateTime;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItemType.Date.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItemType.Date;
            if (str.equals(XlFolderDocumentObjectDynamicTableViewCellItemType.Time.getValue().toString())) return XlFolderDocumentObjectDynamicTableViewCellItemType.Time;
            return null;
        }
    }

    /**
     * Single callback that receives the XlFolderDocumentObject of the selected cell button. What
     * the boolean result means is decided by the implementer and the caller.
     */
    public interface XlFolderDocumentObjectDynamicTableViewCellConfigItemListener {
        boolean OnDidSelectDynamicCellButton(XlFolderDocumentObject folderDocumentObject);
    }
}
