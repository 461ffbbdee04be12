/*
 * Maps the four property display modes to codes 0 to 3 (INPUTOUTPUT 0, OUTPUT 1, HIDDEN 2,
 * STATEDEPENDENT 3) and back from their decimal text; fromString returns null for any other text,
 * e.g. "4", and throws NullPointerException on null.
 */
package nl.wellenix.TravelAlert;

public enum DocumentPropertyDisplayMode
{
	HIDDEN			(2),
	INPUTOUTPUT		(0),
	OUTPUT			(1),
	STATEDEPENDENT	(3);

	private long m_Value;

	private DocumentPropertyDisplayMode(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static DocumentPropertyDisplayMode fromString(String value)
	{
		if ( value.equals(DocumentPropertyDisplayMode.HIDDEN.getValue().toString()) )
			return DocumentPropertyDisplayMode.HIDDEN;
		else if ( value.equals(DocumentPropertyDisplayMode.INPUTOUTPUT.getValue().toString()) )
			return DocumentPropertyDisplayMode.INPUTOUTPUT;
		else if ( value.equals(DocumentPropertyDisplayMode.OUTPUT.getValue().toString()) )
			return DocumentPropertyDisplayMode.OUTPUT;
		else if ( value.equals(DocumentPropertyDisplayMode.STATEDEPENDENT.getValue().toString()) )
			return DocumentPropertyDisplayMode.STATEDEPENDENT;
		else
			return null;
	}
}
