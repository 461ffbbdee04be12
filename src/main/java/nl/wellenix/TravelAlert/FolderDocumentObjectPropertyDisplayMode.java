/*
 * Maps the numbers used on the wire for a property's display mode to enum constants and back.
 * fromString compares text with each constant's number in decimal. No constant's ordinal() matches
 * its getValue(), since the declaration order is HIDDEN, INPUTOUTPUT, OUTPUT.
 */
package nl.wellenix.TravelAlert;

/**
 * INPUTOUTPUT is 0, OUTPUT 1 and HIDDEN 2. Unrecognised text gives null from fromString.
 */
public enum FolderDocumentObjectPropertyDisplayMode
{
	HIDDEN  (2),
	INPUTOUTPUT(0),
	OUTPUT  (1);

	private long m_Value;

	private FolderDocumentObjectPropertyDisplayMode(long value)
	{
		m_Value = value;
	}

	/**
	 * Boxed into a Long, whose toString gives the decimal text that fromString matches against.
	 */
	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Exact text match: "0" gives INPUTOUTPUT, while "00" or "OUTPUT" give null. A null argument
	 * throws NullPointerException because equals is called on it.
	 */
	public static FolderDocumentObjectPropertyDisplayMode fromString(String value)
	{
		if ( value.equals(FolderDocumentObjectPropertyDisplayMode.HIDDEN.getValue().toString()) )
			return FolderDocumentObjectPropertyDisplayMode.HIDDEN;
		else if ( value.equals(FolderDocumentObjectPropertyDisplayMode.INPUTOUTPUT.getValue().toString()) )
			return FolderDocumentObjectPropertyDisplayMode.INPUTOUTPUT;
		else if ( value.equals(FolderDocumentObjectPropertyDisplayMode.OUTPUT.getValue().toString()) )
			return FolderDocumentObjectPropertyDisplayMode.OUTPUT;
		else
			return null;
	}
}
