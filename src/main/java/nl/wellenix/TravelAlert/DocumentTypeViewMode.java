/*
 * One view mode with its numeric code and a text lookup.
 */
package nl.wellenix.TravelAlert;

/**
 * STANDARD is 0. Unrecognised text gives null from fromString.
 */
public enum DocumentTypeViewMode
{
	STANDARD (0);

	private long m_Value;

	private DocumentTypeViewMode(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static DocumentTypeViewMode fromString(String value)
	{
		// Only "0" returns STANDARD; any other text gives null, and a null input throws
		// NullPointerException.
		if ( value.equals(DocumentTypeViewMode.STANDARD.getValue().toString()) )
			return DocumentTypeViewMode.STANDARD;
		else
			return null;
	}
}
