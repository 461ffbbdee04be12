/*
 * Maps image formats to numeric codes that travel as decimal text. CIRCLE is declared first, so
 * its ordinal is 0 while its code is 1; convert through getValue and fromString, not ordinal().
 */
package nl.wellenix.TravelAlert;

/**
 * NONE is 0 and CIRCLE 1. Unrecognised text gives null from fromString.
 */
public enum FolderTypeListImageFormat
{
	CIRCLE (1),
	NONE   (0);

	private long m_Value;

	private FolderTypeListImageFormat(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static FolderTypeListImageFormat fromString(String value)
	{
		if ( value.equals(FolderTypeListImageFormat.CIRCLE.getValue().toString()) )
			return FolderTypeListImageFormat.CIRCLE;
		else if ( value.equals(FolderTypeListImageFormat.NONE.getValue().toString()) )
			return FolderTypeListImageFormat.NONE;
		else
			return null;
	}
}
