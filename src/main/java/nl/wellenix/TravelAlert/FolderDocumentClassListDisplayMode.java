package nl.wellenix.TravelAlert;

/**
 * The layout of the query-lists.
 * 
 * @itd.skip
 */
public enum FolderDocumentClassListDisplayMode
{
	/**
	 * The list appears below the tree.
	 */
	BOTTOM(2),

	/**
	 * The drilldown to the list appears below the filter-options.
	 */
	DRILLDOWN(0),

	/**
	 * The list appears at the right side of the tree.
	 */
	RIGHT(1);

	private long m_Value = 0L;


	private FolderDocumentClassListDisplayMode(long value)
	{
		m_Value = value;
	}


	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Matches the decimal form of the value, not the name: "2" gives BOTTOM. Unknown text gives
	 * null, and a null argument throws NullPointerException.
	 */
	public static FolderDocumentClassListDisplayMode fromString(String value)
	{
		if ( value.equals(BOTTOM.getValue().toString()) )
			return BOTTOM;
		if ( value.equals(DRILLDOWN.getValue().toString()) )
			return DRILLDOWN;
		if ( value.equals(RIGHT.getValue().toString()) )
			return RIGHT;

		return null;
	}
}
