package nl.wellenix.TravelAlert;

/**
 * FOLDER is 0 and FILE 1. Unrecognised text gives null from fromString.
 */
public enum ItemType
{
	FILE    (1),
	FOLDER  (0);

	private long m_Value;

	private ItemType(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static ItemType fromString(String value)
	{
		if ( value.equals(ItemType.FILE.getValue().toString()) )
			return ItemType.FILE;
		else if ( value.equals(ItemType.FOLDER.getValue().toString()) )
			return ItemType.FOLDER;
		else
			return null;
	}
}
