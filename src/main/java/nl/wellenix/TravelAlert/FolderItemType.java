/*
 * Maps the two folder item kinds to numeric codes that travel as decimal text. fromString matches
 * only the exact digits, so "1" gives FILE while "01" or " 1" gives null.
 */
package nl.wellenix.TravelAlert;

/**
 * DOCUMENT is 0 and FILE 1. Unrecognised text gives null from fromString.
 */
public enum FolderItemType
{
	DOCUMENT (0),
	FILE     (1);

	private long m_Value;

	private FolderItemType(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static FolderItemType fromString(String value)
	{
		if ( value.equals(FolderItemType.DOCUMENT.getValue().toString()) )
			return FolderItemType.DOCUMENT;
		else if ( value.equals(FolderItemType.FILE.getValue().toString()) )
			return FolderItemType.FILE;
		else
			return null;
	}
}
