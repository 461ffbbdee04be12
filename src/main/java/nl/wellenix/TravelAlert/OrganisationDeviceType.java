package nl.wellenix.TravelAlert;

/**
 * GUESTLIST is 0. toString gives the code. Unrecognised text gives null from fromString.
 */
public enum OrganisationDeviceType
{
	GUESTLIST (0);

	private long m_Value;

	private OrganisationDeviceType(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * The code, so that a value stored as text is read back by fromString.
	 */
	@Override
	public String toString()
	{
		return getValue().toString();
	}

	public static OrganisationDeviceType fromString(String value)
	{
		if ( value.equals(OrganisationDeviceType.GUESTLIST.getValue().toString()) )
			return OrganisationDeviceType.GUESTLIST;
		else
			return null;
	}
}
