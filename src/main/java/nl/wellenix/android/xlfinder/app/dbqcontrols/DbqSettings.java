package nl.wellenix.android.xlfinder.app.dbqcontrols;

import nl.wellenix.android.xlfinder.app.configs.DbqAppConfig;

/**
 * Settings of the app's screens that the app config decides.
 */
public class DbqSettings {

    /**
     * Whether lists of folders of this type offer "mark all read": the type is listed in the app config.
     */
    public static boolean shouldShowMarkAllReadButton(String folderTypeCode) {
        return folderTypeCode != null && DbqAppConfig.showMarkAllReadButtonFolderTypeCodes.contains(folderTypeCode);
    }
}
