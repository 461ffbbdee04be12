/*
 * Maps the wire numbers for a sort direction to enum constants and back. fromString compares text
 * with each constant's number in decimal. Here ordinal() and getValue() happen to agree.
 */
package nl.wellenix.TravelAlert;

/**
 * ASCENDING is 0 and DESCENDING 1. Unrecognised text gives null from fromString.
 */
public enum FolderDocumentSortDirection
{
	ASCENDING  (0),
	DESCENDING (1);

	private long m_Value;

	private FolderDocumentSortDirection(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Exact text match: "1" gives DESCENDING, anything else but "0" gives null, and a null
	 * argument throws NullPointerException.
	 */
	public static FolderDocumentSortDirection fromString(String value)
	{
		if ( value.equals(FolderDocumentSortDirection.ASCENDING.getValue().toString()) )
			return FolderDocumentSortDirection.ASCENDING;
		else if ( value.equals(FolderDocumentSortDirection.DESCENDING.getValue().toString()) )
			return FolderDocumentSortDirection.DESCENDING;
		else
			return null;
	}
}
