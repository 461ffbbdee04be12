/*
 * Pairs each completion mode with its protocol code, with fromString for the reverse lookup.
 */
package nl.wellenix.TravelAlert;

/**
 * OPTIONAL is 0, REQUIRED 1 and MANDATORY 2. Unrecognised text gives null from fromString.
 */
public enum DocumentPropertyCompletionMode
{
	/**
	 * Declared out of code order, so ordinal() differs from getValue(): MANDATORY has ordinal 0
	 * but code 2.
	 */
	MANDATORY (2),
	OPTIONAL  (0),
	REQUIRED  (1);

	private long m_Value;

	private DocumentPropertyCompletionMode(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static DocumentPropertyCompletionMode fromString(String value)
	{
		// Matches exact decimal text, such as "2" for MANDATORY; a null input throws
		// NullPointerException.
		if ( value.equals(DocumentPropertyCompletionMode.MANDATORY.getValue().toString()) )
			return DocumentPropertyCompletionMode.MANDATORY;
		else if ( value.equals(DocumentPropertyCompletionMode.OPTIONAL.getValue().toString()) )
			return DocumentPropertyCompletionMode.OPTIONAL;
		else if ( value.equals(DocumentPropertyCompletionMode.REQUIRED.getValue().toString()) )
			return DocumentPropertyCompletionMode.REQUIRED;
		else
			return null;
	}
}
