/*
 * Holds one dashboard tile: id, title, image resource id, an integer type, and two display flags
 * for tinting the image and showing an unread indicator. The three constructors set progressively
 * more fields, and any flag that is not passed keeps Java's default of false. There are only
 * getters, so an item does not change after it is built.
 */
package nl.wellenix.android.xlfinder.app.dbqcontrols.dbqdashboards;

public class DbqDashboardItem
{
    private String dashboardItemId;
    private String dashboardItemTitle;
    /**
     * An Android resource id that DbqDashboardItemView passes straight to
     * ImageView.setImageResource.
     */
    private int dashboardItemImageResourceId;
    private int dashboardItemType;

    private boolean shouldUpdateImageColor;

    private boolean showUnreadItemIndicator;

    /**
     * Both display flags stay false.
     */
    public DbqDashboardItem(String dashboardItemId, String dashboardItemTitle, int dashboardItemImageResourceId, int dashboardItemType)
    {
        this.dashboardItemId = dashboardItemId;
        this.dashboardItemTitle = dashboardItemTitle;
        this.dashboardItemImageResourceId = dashboardItemImageResourceId;
        this.dashboardItemType = dashboardItemType;
    }

    /**
     * showUnreadItemIndicator stays false.
     */
    public DbqDashboardItem(String dashboardItemId, String dashboardItemTitle, int dashboardItemImageResourceId, int dashboardItemType, boolean shouldUpdateImageColor)
    {
        this.dashboardItemId = dashboardItemId;
        this.dashboardItemTitle = dashboardItemTitle;
        this.dashboardItemImageResourceId = dashboardItemImageResourceId;
        this.dashboardItemType = dashboardItemType;
        this.shouldUpdateImageColor = shouldUpdateImageColor;
    }

    /**
     * Each shorter constructor repeats these assignments instead of delegating here. A new field
     * therefore has to be added to all three.
     */
    public DbqDashboardItem(String dashboardItemId, String dashboardItemTitle, int dashboardItemImageResourceId, int dashboardItemType, boolean shouldUpdateImageColor, boolean showUnreadItemIndicator)
    {
        this.dashboardItemId = dashboardItemId;
        this.dashboardItemTitle = dashboardItemTitle;
        this.dashboardItemImageResourceId = dashboardItemImageResourceId;
        this.dashboardItemType = dashboardItemType;
        this.shouldUpdateImageColor = shouldUpdateImageColor;
        this.showUnreadItemIndicator = showUnreadItemIndicator;
    }

    public String getDashboardItemId()
    {
        return dashboardItemId;
    }

    public String getDashboardItemTitle()
    {
        return dashboardItemTitle;
    }

    public int getDashboardItemImageResourceId()
    {
        return dashboardItemImageResourceId;
    }

    public int getDashboardItemType()
    {
        return dashboardItemType;
    }

    public boolean isShouldUpdateImageColor()
    {
        return shouldUpdateImageColor;
    }

    public boolean isShowUnreadItemIndicator()
    {
        return showUnreadItemIndicator;
    }
}
