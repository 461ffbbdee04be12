/*
 * Maps document direction to its protocol code and back.
 */
package nl.wellenix.TravelAlert;

/**
 * INPUT is 0 and OUTPUT 1. Unrecognised text gives null from fromString.
 */
public enum DocumentTypeDirection
{
	INPUT   (0),
	OUTPUT  (1);

	private long m_Value;

	private DocumentTypeDirection(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static DocumentTypeDirection fromString(String value)
	{
		// Requires an exact decimal match, so "1" gives OUTPUT and "1.0" gives null; a null
		// argument throws NullPointerException.
		if ( value.equals(DocumentTypeDirection.INPUT.getValue().toString()) )
			return DocumentTypeDirection.INPUT;
		else if ( value.equals(DocumentTypeDirection.OUTPUT.getValue().toString()) )
			return DocumentTypeDirection.OUTPUT;
		else
			return null;
	}
}
