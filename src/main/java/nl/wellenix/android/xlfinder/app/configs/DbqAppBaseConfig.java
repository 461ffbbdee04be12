/*
 * Holds app-wide feature switches and lookup tables as mutable static fields that are read without
 * an instance. Both folder-type code lists start empty, and the expired-item map starts with one
 * entry.
 */
package nl.wellenix.android.xlfinder.app.configs;

import java.util.ArrayList;
import java.util.HashMap;

import nl.wellenix.android.xlfinder.R;

public class DbqAppBaseConfig
{
    public static boolean hasUserPropertySheetInSettingsMenu = false;

    public static ArrayList<String> showMarkAllReadButtonFolderTypeCodes = new ArrayList<>();
    public static ArrayList<String> showHeaderDocumentAsHelpFolderTypeCodes = new ArrayList<>();

    /**
     * An anonymous HashMap subclass with an instance initializer fills the map when the class
     * loads. HashMap.get returns null for any key other than "Default" unless more entries are put
     * in later.
     */
    public static HashMap<String, Integer> archiveItemExpiredDescriptions = new HashMap<String, Integer>(){{
        put("Default", R.string.archived_item_expired);
    }};

    public static boolean hasVacancyTagFilter = true;

    public static boolean isDynaworkChatCreateAllowed = true;

    public static boolean hasDynaworkConsultantChat = true;
    public static boolean hasDynaworkAnonymousChat = true;

    public static String menuItemLoginDisplayName = "";
}
