package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import java.util.ArrayList;

/**
 * Groups a table's rows into sections by the value of one property.
 */
public class XlFolderDocumentObjectsTableViewSectionsConfig {

    public String documentPropertyCode;
    public ArrayList<XlFolderDocumentObjectsTableViewSectionsConfigItem> configItems = new ArrayList<>();
}
