/*
 * Describes one row of a header view, with its position (sequenceNumber), its type and subtype,
 * and either a static value or the document property codes and format that produce its text. Items
 * compare by sequenceNumber, which is how the header configuration orders its list. Both nested
 * enums carry numeric codes, and fromString maps the decimal text of a code back to the constant,
 * giving null when nothing matches.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import java.util.ArrayList;

public class XlFolderDocumentObjectsHeaderViewConfigItem implements  Comparable<XlFolderDocumentObjectsHeaderViewConfigItem> {

    public int sequenceNumber;
    public XlFolderDocumentObjectsHeaderViewConfigItemType type;
    public XlFolderDocumentObjectsHeaderViewConfigItemSubType subType;
    public String staticValue;
    public String documentPropertyCode;
    public ArrayList<String> documentPropertyCodes;
    public String documentPropertyValueFormat;
    public int iconResourceId;
    public boolean isDateValue;

    @Override
    public int compareTo(XlFolderDocumentObjectsHeaderViewConfigItem other) {
        // Orders items by sequenceNumber only. Equal numbers compare as 0, and since
        // Collections.sort is stable, tied items keep their insertion order; for example, items
        // numbered 2, 1, 2 sort to 1, 2, 2.
        return new Integer(this.sequenceNumber).compareTo(new Integer(other.sequenceNumber));
    }

    /**
     * Returns this same instance, not a copy.
     */
    public XlFolderDocumentObjectsHeaderViewConfigItem configItem() {
        return this;
    }

    /**
     * A constant named String is a field, not a type, so String as a type inside this enum still
     * means java.lang.String.
     */
    public enum XlFolderDocumentObjectsHeaderViewConfigItemType {
        Header(0),
        Image(1),
        Text(2),
        String(3);

        private long m_Value;

        private XlFolderDocumentObjectsHeaderViewConfigItemType(long value) {
            this.m_Value = value;
        }

        public Long getValue(){
            return m_Value;
        }

        /**
         * Matches exact decimal text: "2" gives Text and "3" gives String. Unmatched text gives
         * null, and a null argument throws.
         */
        public static XlFolderDocumentObjectsHeaderViewConfigItemType fromString(String str) {
            if (str.equals(XlFolderDocumentObjectsHeaderViewConfigItemType.Header.getValue().toString())) return XlFolderDocumentObjectsHeaderViewConfigItemType.Header;
            if (str.equals(XlFolderDocumentObjectsHeaderViewConfigItemType.Image.getValue().toString())) return XlFolderDocumentObjectsHeaderViewConfigItemType.Image;
            if (str.equals(XlFolderDocumentObjectsHeaderViewConfigItemType.Text.getValue().toString())) return XlFolderDocumentObjectsHeaderViewConfigItemType.Text;
            if (str.equals(XlFolderDocumentObjectsHeaderViewConfigItemType.String.getValue().toString())) {
                return XlFolderDocumentObjectsHeaderViewConfigItemType.String;
            }

            return null;
        }
    }

    /**
     * Subtype codes 0 through 4 in declaration order, with Default at 0.
     */
    public enum XlFolderDocumentObjectsHeaderViewConfigItemSubType {
        Default(0),
        Currency(1),
        DateTime(2),
        Date(3),
        Time(4);

        private long m_Value;

        private XlFolderDocumentObjectsHeaderViewConfigItemSubType(long value) {
            this.m_Value = value;
        }

        public Long getValue(){
            return m_Value;
        }

        /**
         * "0" gives Default and "4" gives Time. Anything else, including padded text such as " 1",
         * gives null.
         */
        public static XlFolderDocumentObjectsHeaderViewConfigItemSubType fromString(String str) {
            if (str.equals(XlFolderDocumentObjectsHeaderViewConfigItemSubType.Default.getValue().toString())) return XlFolderDocumentObjectsHeaderViewConfigItemSubType.Default;
            if (str.equals(XlFolderDocumentObjectsHeaderViewConfigItemSubType.Currency.getValue().toString())) return XlFolderDocumentObjectsHeaderViewConfigItemSubType.Currency;
            if (str.equals(XlFolderDocumentObjectsHeaderViewConfigItemSubType.DateTime.getValue().toString())) return XlFolderDocumentObjectsHeaderViewConfigItemSubType.DateTime;
            if (str.equals(XlFolderDocumentObjectsHeaderViewConfigItemSubType.Date.getValue().toString())) return XlFolderDocumentObjectsHeaderViewConfigItemSubType.Date;
            if (str.equals(XlFolderDocumentObjectsHeaderViewConfigItemSubType.Time.getValue().toString())) return XlFolderDocumentObjectsHeaderViewConfigItemSubType.Time;
            return null;
        }
    }
}
