/*
 * Maps the two display modes to numeric codes, STANDARD 0 and COMPACT 1; fromString turns the
 * decimal text back into a constant, or null.
 */
package nl.wellenix.TravelAlert;

public enum DocumentDisplayMode
{
	COMPACT		(1),
	STANDARD	(0);

	private long m_Value;

	private DocumentDisplayMode(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static DocumentDisplayMode fromString(String value)
	{
		if ( value.equals(DocumentDisplayMode.COMPACT.getValue().toString()) )
			return DocumentDisplayMode.COMPACT;
		else if ( value.equals(DocumentDisplayMode.STANDARD.getValue().toString()) )
			return DocumentDisplayMode.STANDARD;
		else
			return null;
	}
}
