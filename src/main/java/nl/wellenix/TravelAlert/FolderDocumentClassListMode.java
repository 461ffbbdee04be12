package nl.wellenix.TravelAlert;

/**
 * Different modes of query-lists.
 * 
 * @itd.skip
 */
public enum FolderDocumentClassListMode
{
	/**
	 * The document is shown in a custom calendar list. This list has no filtering, tiling or dashboards.
	 */
	CALENDAR(15),

	/**
	 * The document is shown as a dashboard, only reacts to tiling and filters.
	 */
	DASHBOARD(5),

	/**
	 * The document is shown as a dashboard list. The dashboard script updates the list to yield the same result as rendering the dashboard. 
	 */
	DASHBOARDLIST(8),

	/**
	 * The query-list shows the default dashboard-list.
	 */
	DEFAULTDASHBOARD(9),

	/**
	 * The list is occupied by the developer tools.
	 */
	DEVELOPERTOOLS(11),

	/**
	 * The document is shown as rendered content.
	 */
	DOCUMENTFULLRENDERVIEW(3),

	/**
	 * The list is occupied by a tables system.
	 */
	DOCUMENTTABLEVIEW(2),

	/**
	 * The document is shown in the knowledge-base. This list has no filtering, tiling or dashboards.
	 */
	KNOWLEDGEBASEVIEW(14),

	/**
	 * The document is rendered as a list. This list has no filtering, tiling or dashboards.
	 */
	LIST(0),

	/**
	 * The list is occupied by a Matterport 3D model.
	 */
	MATTERPORTMODEL(10),

	/**
	 * The document is shown as search results.
	 */
	SEARCHLIST(6),

	/**
	 * The document is shown as tiled list.
	 */
	TILEDLIST(7),

	/**
	 * The list is a timeline, generic or branched.
	 */
	TIMELINE(13),

	/**
	 * The document is shown as tree.
	 */
	TREE(12),

	/**
	 * The document is rendered on both a list and a tree.
	 */
	TREELIST(4),

	/**
	 * The document is shown as unified list. This list has no filtering, tiling or dashboards.
	 */
	UNIFIEDLIST(1);

	/**
	 * Values run from 0 to 15 with none repeated. Declaration order is alphabetical, so ordinal()
	 * and compareTo() do not follow these numbers. A new mode needs an unused value and its own
	 * branch in fromString.
	 */
	private long m_Value = 0L;


	private FolderDocumentClassListMode(long value)
	{
		m_Value = value;
	}


	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Compares the input with each value's decimal text, so "15" yields CALENDAR and a name such
	 * as "CALENDAR" yields null. Unmatched input returns null instead of throwing, and a null
	 * argument throws NullPointerException.
	 */
	public static FolderDocumentClassListMode fromString(String value)
	{
		if ( value.equals(CALENDAR.getValue().toString()) )
			return CALENDAR;
		if ( value.equals(DASHBOARD.getValue().toString()) )
			return DASHBOARD;
		if ( value.equals(DASHBOARDLIST.getValue().toString()) )
			return DASHBOARDLIST;
		if ( value.equals(DEFAULTDASHBOARD.getValue().toString()) )
			return DEFAULTDASHBOARD;
		if ( value.equals(DEVELOPERTOOLS.getValue().toString()) )
			return DEVELOPERTOOLS;
		if ( value.equals(DOCUMENTFULLRENDERVIEW.getValue().toString()) )
			return DOCUMENTFULLRENDERVIEW;
		if ( value.equals(DOCUMENTTABLEVIEW.getValue().toString()) )
			return DOCUMENTTABLEVIEW;
		if ( value.equals(KNOWLEDGEBASEVIEW.getValue().toString()) )
			return KNOWLEDGEBASEVIEW;
		if ( value.equals(LIST.getValue().toString()) )
			return LIST;
		if ( value.equals(MATTERPORTMODEL.getValue().toString()) )
			return MATTERPORTMODEL;
		if ( value.equals(SEARCHLIST.getValue().toString()) )
			return SEARCHLIST;
		if ( value.equals(TILEDLIST.getValue().toString()) )
			return TILEDLIST;
		if ( value.equals(TIMELINE.getValue().toString()) )
			return TIMELINE;
		if ( value.equals(TREE.getValue().toString()) )
			return TREE;
		if ( value.equals(TREELIST.getValue().toString()) )
			return TREELIST;
		if ( value.equals(UNIFIEDLIST.getValue().toString()) )
			return UNIFIEDLIST;

		return null;
	}
}
