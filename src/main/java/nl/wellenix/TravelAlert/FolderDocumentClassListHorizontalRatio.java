package nl.wellenix.TravelAlert;

/**
 * The ratio-factor between the tree and the list. The higher this value, the wider the list. 
 * 
 * @itd.skip
 */
public enum FolderDocumentClassListHorizontalRatio
{
	/**
	 * The list will occupy 8/11 of this area.
	 */
	EIGHT(8),

	/**
	 * The list will occupy 11/11 (all) of this area.
	 */
	ELEVEN(11),

	/**
	 * The list will occupy 5/11 of this area.
	 */
	FIVE(5),

	/**
	 * The list will occupy 4/11 of this area.
	 */
	FOUR(4),

	/**
	 * The list will occupy 9/11 of this area.
	 */
	NINE(9),

	/**
	 * The list will occupy 1/11 of this area.
	 */
	ONE(1),

	/**
	 * The list will occupy 7/11 of this area.
	 */
	SEVEN(7),

	/**
	 * The list will occupy 6/11 of this area.
	 */
	SIX(6),

	/**
	 * The list will occupy 10/11 of this area.
	 */
	TEN(10),

	/**
	 * The list will occupy 3/11 of this area.
	 */
	THREE(3),

	/**
	 * The list will occupy 2/11 of this area.
	 */
	TWO(2);

	/**
	 * The value is the numerator of the list's share over eleven, from 1 to 11. Constants are
	 * declared alphabetically, so ordinal() does not follow the ratio.
	 */
	private long m_Value = 0L;


	private FolderDocumentClassListHorizontalRatio(long value)
	{
		m_Value = value;
	}


	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Parses the decimal value: "11" gives ELEVEN, while "12" or "0" gives null. A null argument
	 * throws NullPointerException.
	 */
	public static FolderDocumentClassListHorizontalRatio fromString(String value)
	{
		if ( value.equals(EIGHT.getValue().toString()) )
			return EIGHT;
		if ( value.equals(ELEVEN.getValue().toString()) )
			return ELEVEN;
		if ( value.equals(FIVE.getValue().toString()) )
			return FIVE;
		if ( value.equals(FOUR.getValue().toString()) )
			return FOUR;
		if ( value.equals(NINE.getValue().toString()) )
			return NINE;
		if ( value.equals(ONE.getValue().toString()) )
			return ONE;
		if ( value.equals(SEVEN.getValue().toString()) )
			return SEVEN;
		if ( value.equals(SIX.getValue().toString()) )
			return SIX;
		if ( value.equals(TEN.getValue().toString()) )
			return TEN;
		if ( value.equals(THREE.getValue().toString()) )
			return THREE;
		if ( value.equals(TWO.getValue().toString()) )
			return TWO;

		return null;
	}
}
