/*
 * Describes one swipe action on a table row: the side it is swiped from, what gets refreshed
 * afterwards, the kind of action, and its color and label. Each of the three enums gives its
 * constants long codes 0 and 1, and each fromString parses those codes from their decimal strings.
 * XlFolderDocumentObjectsTableViewConfigItem.setDeletingAllowed builds one of these items as a
 * left-swipe delete.
 */
package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

public class XlFolderDocumentObjectsTableViewSwipeConfigItem {
    /**
     * fromString maps "0" to Left and "1" to Right. Any other text yields null, and a null input
     * throws NullPointerException.
     */
    public enum XlFolderDocumentObjectsTableViewSwipeDirection
    {
        Left(0, 0L),
        Right(1, 1L);

        public Long getValue() {
            return m_Value;
        }

        public static XlFolderDocumentObjectsTableViewSwipeDirection fromString(String input) {
            if (input.equals(XlFolderDocumentObjectsTableViewSwipeDirection.Left.getValue().toString()))
                return XlFolderDocumentObjectsTableViewSwipeDirection.Left;
            else if (input.equals(XlFolderDocumentObjectsTableViewSwipeDirection.Right.getValue().toString()))
                return XlFolderDocumentObjectsTableViewSwipeDirection.Right;
            else return null;
        }

        private long m_Value;

        private XlFolderDocumentObjectsTableViewSwipeDirection(int index, long value) {
            m_Value = value;
        }
    }

    /**
     * Follows the same pattern: "0" parses to RefreshCell, "1" to RefreshObjects, anything else to
     * null.
     */
    public enum XlFolderDocumentObjectsTableViewSwipeUpdateType
    {
        RefreshCell(0, 0L),
        RefreshObjects(1, 1L);

        public Long getValue() {
            return m_Value;
        }

        public static XlFolderDocumentObjectsTableViewSwipeUpdateType fromString(String input) {
            if (input.equals(XlFolderDocumentObjectsTableViewSwipeUpdateType.RefreshCell.getValue().toString()))
                return XlFolderDocumentObjectsTableViewSwipeUpdateType.RefreshCell;
            else if (input.equals(XlFolderDocumentObjectsTableViewSwipeUpdateType.RefreshObjects.getValue().toString()))
                return XlFolderDocumentObjectsTableViewSwipeUpdateType.RefreshObjects;
            else return null;
        }

        private long m_Value;

        private XlFolderDocumentObjectsTableViewSwipeUpdateType(int index, long value) {
            m_Value = value;
        }
    }

    /**
     * Follows the same pattern: "0" parses to Set, "1" to Delete, anything else to null.
     */
    public enum XlFolderDocumentObjectsTableViewSwipeActionType
    {
        Set(0, 0L),
        Delete(1, 1L);

        public Long getValue() {
            return m_Value;
        }

        public static XlFolderDocumentObjectsTableViewSwipeActionType fromString(String input) {
            if (input.equals(XlFolderDocumentObjectsTableViewSwipeActionType.Set.getValue().toString()))
                return XlFolderDocumentObjectsTableViewSwipeActionType.Set;
            else if (input.equals(XlFolderDocumentObjectsTableViewSwipeActionType.Delete.getValue().toString()))
                return XlFolderDocumentObjectsTableViewSwipeActionType.Delete;
            else return null;
        }

        private long m_Value;

        private XlFolderDocumentObjectsTableViewSwipeActionType(int index, long value) {
            m_Value = value;
        }
    }

    public XlFolderDocumentObjectsTableViewSwipeDirection swipeDirection;
    public XlFolderDocumentObjectsTableViewSwipeUpdateType swipeUpdateType;
    public XlFolderDocumentObjectsTableViewSwipeActionType swipeActionType;

    public String swipeRuleCode;
    public String swipeDocumentPropertyCode;
    public String swipeDocumentPropertyValue;
    /**
     * Holds a color int. It stays at -1 from the constructor until a caller assigns one, as
     * setDeletingAllowed does with a resource color.
     */
    public int swipeColor;
    public String swipeName;

    /**
     * Only swipeColor gets a value here; the enum and string fields stay null until the caller
     * sets them.
     */
    public XlFolderDocumentObjectsTableViewSwipeConfigItem()
    {
        swipeColor = -1;
    }
}
