/*
 * Gives each graph series type a numeric code and converts the code's decimal text back to its
 * constant. The codes run from 0 to 17, each used once. Declaration order is alphabetical, so
 * ordinals differ from codes: AREA has ordinal 0 but code 1. Each stacked form sits one above its
 * plain form (AREA 1 and STACKEDAREA 2, COLUMN 3 and STACKEDCOLUMN 4, BAR 5 and STACKEDBAR 6), and
 * the four funnel types fill 13 to 16.
 */
package nl.wellenix.TravelAlert;

public enum DocumentGraphSeriesType
{
	AREA				(1),
	BAR					(5),
	COLUMN				(3),
	DOUGHNUT			(12),
	FUNNEL				(13),
	INVERTEDFUNNEL		(15),
	LINE				(0),
	PIE					(8),
	RADAR				(9),
	SCATTER				(7),
	STACKEDAREA			(2),
	STACKEDBAR			(6),
	STACKEDCOLUMN		(4),
	TABLEHEADERROW		(11),
	TABLEROW			(10),
	TABLESHEET			(17),
	WEIGHTEDFUNNEL		(14),
	WEIGHTEDINVERTEDFUNNEL	(16);

	/**
	 * Holds the code given by the constructor; this value, not the name, is what the text form
	 * carries.
	 */
	private long m_Value;

	private DocumentGraphSeriesType(long value)
	{
		m_Value = value;
	}

	/**
	 * Returns the code boxed as a Long, the form fromString turns into text for matching.
	 */
	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Linear search by exact text: "16" yields WEIGHTEDINVERTEDFUNNEL, while "18" or "016" yield
	 * null, and a null argument throws NullPointerException.
	 */
	public static DocumentGraphSeriesType fromString(String value)
	{
		if ( value.equals(DocumentGraphSeriesType.AREA.getValue().toString()) )
			return DocumentGraphSeriesType.AREA;
		else if ( value.equals(DocumentGraphSeriesType.BAR.getValue().toString()) )
			return DocumentGraphSeriesType.BAR;
		else if ( value.equals(DocumentGraphSeriesType.COLUMN.getValue().toString()) )
			return DocumentGraphSeriesType.COLUMN;
		else if ( value.equals(DocumentGraphSeriesType.DOUGHNUT.getValue().toString()) )
			return DocumentGraphSeriesType.DOUGHNUT;
		else if ( value.equals(DocumentGraphSeriesType.FUNNEL.getValue().toString()) )
			return DocumentGraphSeriesType.FUNNEL;
		else if ( value.equals(DocumentGraphSeriesType.INVERTEDFUNNEL.getValue().toString()) )
			return DocumentGraphSeriesType.INVERTEDFUNNEL;
		else if ( value.equals(DocumentGraphSeriesType.LINE.getValue().toString()) )
			return DocumentGraphSeriesType.LINE;
		else if ( value.equals(DocumentGraphSeriesType.PIE.getValue().toString()) )
			return DocumentGraphSeriesType.PIE;
		else if ( value.equals(DocumentGraphSeriesType.RADAR.getValue().toString()) )
			return DocumentGraphSeriesType.RADAR;
		else if ( value.equals(DocumentGraphSeriesType.SCATTER.getValue().toString()) )
			return DocumentGraphSeriesType.SCATTER;
		else if ( value.equals(DocumentGraphSeriesType.STACKEDAREA.getValue().toString()) )
			return DocumentGraphSeriesType.STACKEDAREA;
		else if ( value.equals(DocumentGraphSeriesType.STACKEDBAR.getValue().toString()) )
			return DocumentGraphSeriesType.STACKEDBAR;
		else if ( value.equals(DocumentGraphSeriesType.STACKEDCOLUMN.getValue().toString()) )
			return DocumentGraphSeriesType.STACKEDCOLUMN;
		else if ( value.equals(DocumentGraphSeriesType.TABLEHEADERROW.getValue().toString()) )
			return DocumentGraphSeriesType.TABLEHEADERROW;
		else if ( value.equals(DocumentGraphSeriesType.TABLEROW.getValue().toString()) )
			return DocumentGraphSeriesType.TABLEROW;
		else if ( value.equals(DocumentGraphSeriesType.TABLESHEET.getValue().toString()) )
			return DocumentGraphSeriesType.TABLESHEET;
		else if ( value.equals(DocumentGraphSeriesType.WEIGHTEDFUNNEL.getValue().toString()) )
			return DocumentGraphSeriesType.WEIGHTEDFUNNEL;
		else if ( value.equals(DocumentGraphSeriesType.WEIGHTEDINVERTEDFUNNEL.getValue().toString()) )
			return DocumentGraphSeriesType.WEIGHTEDINVERTEDFUNNEL;
		else
			return null;
	}
}
