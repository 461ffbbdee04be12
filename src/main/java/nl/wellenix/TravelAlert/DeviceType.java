/*
 * Maps device kinds to protocol codes and back.
 */
package nl.wellenix.TravelAlert;

/**
 * ANDROIDPHONE is 0 and ANDROIDTABLET 1. Unrecognised text gives null from fromString.
 */
public enum DeviceType
{
	ANDROIDPHONE  (0),
	ANDROIDTABLET (1);

	private long m_Value;

	private DeviceType(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static DeviceType fromString(String value)
	{
		// Compares against each code's decimal text, so "1" matches but "01" does not; a null
		// argument throws NullPointerException.
		if ( value.equals(DeviceType.ANDROIDPHONE.getValue().toString()) )
			return DeviceType.ANDROIDPHONE;
		else if ( value.equals(DeviceType.ANDROIDTABLET.getValue().toString()) )
			return DeviceType.ANDROIDTABLET;
		else
			return null;
	}
}
