package nl.wellenix.TravelAlert;

/**
 * The position of the header showing the actual filters.
 * 
 * @itd.skip
 */
public enum FolderDocumentClassListFilterPosition
{
	/**
	 * The header showing the actual filters will be placed in the lower left corner.
	 */
	BOTTOMLEFT(5),

	/**
	 * The header showing the actual filters will be placed in the lower right corner.
	 */
	BOTTOMRIGHT(7),

	/**
	 * The header showing the actual filters will be placed in the upper left corner.
	 */
	TOPLEFT(0),

	/**
	 * The header showing the actual filters will be placed in the upper right corner.
	 */
	TOPRIGHT(2);

	/**
	 * The values are not contiguous: 0, 2, 5 and 7.
	 */
	private long m_Value = 0L;


	private FolderDocumentClassListFilterPosition(long value)
	{
		m_Value = value;
	}


	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Parses the decimal value, so "7" gives BOTTOMRIGHT, while "BOTTOMRIGHT" or "1" gives null. A
	 * null argument throws NullPointerException.
	 */
	public static FolderDocumentClassListFilterPosition fromString(String value)
	{
		if ( value.equals(BOTTOMLEFT.getValue().toString()) )
			return BOTTOMLEFT;
		if ( value.equals(BOTTOMRIGHT.getValue().toString()) )
			return BOTTOMRIGHT;
		if ( value.equals(TOPLEFT.getValue().toString()) )
			return TOPLEFT;
		if ( value.equals(TOPRIGHT.getValue().toString()) )
			return TOPRIGHT;

		return null;
	}
}
