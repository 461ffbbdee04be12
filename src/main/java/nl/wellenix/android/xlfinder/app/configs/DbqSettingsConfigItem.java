/*
 * Value object for one settings row: display name, value text, a cell type that picks how the row
 * is drawn, and an action type for whoever handles a tap. The fields are set only in the
 * constructor and read through getters. DbqSettingsItemView renders the row and passes the whole
 * item back on click.
 */
package nl.wellenix.android.xlfinder.app.configs;

public class DbqSettingsConfigItem
{
    /**
     * DbqSettingsItemView reads this. CellWithDetail shows the value text and hides the image, and
     * CellWithDisclosureIndicator hides the value and shows the image.
     */
    public enum DbqSettingsConfigItemCellType
    {
        CellWithDetail,
        CellWithDisclosureIndicator,
    }

    /**
     * Nothing here acts on it. The click listener receives the item and can branch on this value.
     */
    public enum DbqSettingsConfigItemActionType
    {
        // No action
        None,

        // Misc
        GoToChangePassword,
        GoToLogin,
        Logout,
        GoToDisclaimer,
        GoToPrivacyStatement,
        GoToTermsAndConditions,

        GoToResetUserValues,

        GoToUserPropertySheet
    }

    /*
     * Stored vars
     */

    private String configItemName;
    private String configItemValue;

    private DbqSettingsConfigItemCellType configItemCellType;

    private DbqSettingsConfigItemActionType configItemActionType;

    public DbqSettingsConfigItem(String configItemName, String configItemValue, DbqSettingsConfigItemCellType configItemCellType, DbqSettingsConfigItemActionType configItemActionType)
    {
        this.configItemName = configItemName;
        // The value is displayed only for CellWithDetail rows, so other cell types never read it.
        this.configItemValue = configItemValue;

        this.configItemCellType = configItemCellType;
        this.configItemActionType = configItemActionType;
    }

    /*
     * Getters
     */

    public String getConfigItemName()
    {
        return configItemName;
    }

    public String getConfigItemValue()
    {
        return configItemValue;
    }

    public DbqSettingsConfigItemCellType getConfigItemCellType()
    {
        return configItemCellType;
    }

    public DbqSettingsConfigItemActionType getConfigItemActionType()
    {
        return configItemActionType;
    }
}
