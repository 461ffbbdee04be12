/*
 * Single-value enum with a numeric code and a text lookup.
 */
package nl.wellenix.TravelAlert;

/**
 * NONE is 0. Unrecognised text gives null from fromString.
 */
public enum DocumentTypeCompletionMode
{
	NONE (0);

	private long m_Value;

	private DocumentTypeCompletionMode(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static DocumentTypeCompletionMode fromString(String value)
	{
		// Only the exact text "0" yields NONE; a null input throws NullPointerException.
		if ( value.equals(DocumentTypeCompletionMode.NONE.getValue().toString()) )
			return DocumentTypeCompletionMode.NONE;
		else
			return null;
	}
}
