package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import java.util.ArrayList;

/**
 * One section: the rows whose section property holds one of its values (the list, else the single value).
 */
public class XlFolderDocumentObjectsTableViewSectionsConfigItem {

    public String identifier;
    public ArrayList<String> documentPropertyValues;
    public String documentPropertyValue;
}
