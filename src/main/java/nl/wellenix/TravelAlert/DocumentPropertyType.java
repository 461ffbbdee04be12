/*
 * getValue boxes each constant's code as a Long, and fromString maps received decimal text back to
 * the constant.
 */
package nl.wellenix.TravelAlert;

/**
 * The protocol's document property types by their codes. Unrecognised text gives null from fromString.
 */
public enum DocumentPropertyType
{
	/**
	 * Codes run from 0 to 12 in declaration order, so here they equal ordinal(); fromString still
	 * checks against getValue(), not the ordinal.
	 */
	BOOL    (0),
	DATE    (1),
	DATETIME(2),
	FILE    (3),
	FLOAT   (4),
	IMAGE   (5),
	INTEGER (6),
	MULTIPLESELECT(7),
	RANGE   (8),
	STRING  (9),
	TEXT    (10),
	TIME    (11),
	VIDEO   (12);

	private long m_Value;

	private DocumentPropertyType(long value)
	{
		m_Value = value;
	}

	/**
	 * Returns the long code boxed as a Long, whose toString gives the decimal text that fromString
	 * compares with.
	 */
	public Long getValue()
	{
		return m_Value;
	}

	public static DocumentPropertyType fromString(String value)
	{
		// Tests the thirteen codes one after another, so "12" is matched only at the last test,
		// VIDEO; "012" or " 12" fall through to null, and a null argument throws
		// NullPointerException.
		if ( value.equals(DocumentPropertyType.BOOL.getValue().toString()) )
			return DocumentPropertyType.BOOL;
		else if ( value.equals(DocumentPropertyType.DATE.getValue().toString()) )
			return DocumentPropertyType.DATE;
		else if ( value.equals(DocumentPropertyType.DATETIME.getValue().toString()) )
			return DocumentPropertyType.DATETIME;
		else if ( value.equals(DocumentPropertyType.FILE.getValue().toString()) )
			return DocumentPropertyType.FILE;
		else if ( value.equals(DocumentPropertyType.FLOAT.getValue().toString()) )
			return DocumentPropertyType.FLOAT;
		else if ( value.equals(DocumentPropertyType.IMAGE.getValue().toString()) )
			return DocumentPropertyType.IMAGE;
		else if ( value.equals(DocumentPropertyType.INTEGER.getValue().toString()) )
			return DocumentPropertyType.INTEGER;
		else if ( value.equals(DocumentPropertyType.MULTIPLESELECT.getValue().toString()) )
			return DocumentPropertyType.MULTIPLESELECT;
		else if ( value.equals(DocumentPropertyType.RANGE.getValue().toString()) )
			return DocumentPropertyType.RANGE;
		else if ( value.equals(DocumentPropertyType.STRING.getValue().toString()) )
			return DocumentPropertyType.STRING;
		else if ( value.equals(DocumentPropertyType.TEXT.getValue().toString()) )
			return DocumentPropertyType.TEXT;
		else if ( value.equals(DocumentPropertyType.TIME.getValue().toString()) )
			return DocumentPropertyType.TIME;
		else if ( value.equals(DocumentPropertyType.VIDEO.getValue().toString()) )
			return DocumentPropertyType.VIDEO;
		else
			return null;
	}
}
