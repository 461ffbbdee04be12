/*
 * Maps the numbers used on the wire for a function's display mode to enum constants and back.
 * getValue gives the number, and fromString compares the given text with each constant's number
 * written in decimal. Declaration order is not numeric order, so ordinal() differs from getValue()
 * for HIDDEN and MENU.
 */
package nl.wellenix.TravelAlert;

/**
 * BUTTON is 0, MENU 1 and HIDDEN 2. Unrecognised text gives null from fromString.
 */
public enum FolderDocumentObjectFunctionDisplayMode
{
	BUTTON  (0),
	HIDDEN  (2),
	MENU    (1);

	private long m_Value;

	private FolderDocumentObjectFunctionDisplayMode(long value)
	{
		m_Value = value;
	}

	/**
	 * Boxed into a Long; fromString relies on its toString, so 2 gives "2".
	 */
	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Exact text match: "1" gives MENU, while "01", " 1" or "MENU" give null. A null argument
	 * throws NullPointerException because equals is called on it.
	 */
	public static FolderDocumentObjectFunctionDisplayMode fromString(String value)
	{
		if ( value.equals(FolderDocumentObjectFunctionDisplayMode.BUTTON.getValue().toString()) )
			return FolderDocumentObjectFunctionDisplayMode.BUTTON;
		else if ( value.equals(FolderDocumentObjectFunctionDisplayMode.HIDDEN.getValue().toString()) )
			return FolderDocumentObjectFunctionDisplayMode.HIDDEN;
		else if ( value.equals(FolderDocumentObjectFunctionDisplayMode.MENU.getValue().toString()) )
			return FolderDocumentObjectFunctionDisplayMode.MENU;
		else
			return null;
	}
}
