package nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews;

import java.util.ArrayList;

/**
 * The layout of a configurable row: what each of its slots shows.
 */
public class XlFolderDocumentObjectDynamicTableViewCellConfig {

    public ArrayList<XlFolderDocumentObjectDynamicTableViewCellConfigItem> configItems;

    public XlFolderDocumentObjectDynamicTableViewCellConfig(ArrayList<XlFolderDocumentObjectDynamicTableViewCellConfigItem> configItems) {
        this.configItems = configItems;
    }
}
