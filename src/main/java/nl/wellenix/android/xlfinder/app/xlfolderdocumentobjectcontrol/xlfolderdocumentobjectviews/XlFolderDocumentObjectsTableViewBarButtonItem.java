package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

/**
 * An action bar button of a table's config item; the config names the lists of them, and nothing fills them.
 */
public class XlFolderDocumentObjectsTableViewBarButtonItem {
}
