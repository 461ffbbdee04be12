/*
 * Maps user association kinds to numeric codes that travel as decimal text. fromString compares
 * its argument with each code in turn and accepts only the exact digits, so "2" gives LINKEDIN
 * while "2.0" or "02" gives null. A null argument throws NullPointerException.
 */
package nl.wellenix.TravelAlert;

/**
 * EMAILADDRESS is 0, FACEBOOK 1 and LINKEDIN 2. Unrecognised text gives null from fromString.
 */
public enum UserAssociationType
{
	EMAILADDRESS (0),
	FACEBOOK     (1),
	LINKEDIN     (2);

	private long m_Value;

	private UserAssociationType(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static UserAssociationType fromString(String value)
	{
		if ( value.equals(UserAssociationType.EMAILADDRESS.getValue().toString()) )
			return UserAssociationType.EMAILADDRESS;
		else if ( value.equals(UserAssociationType.FACEBOOK.getValue().toString()) )
			return UserAssociationType.FACEBOOK;
		else if ( value.equals(UserAssociationType.LINKEDIN.getValue().toString()) )
			return UserAssociationType.LINKEDIN;
		else
			return null;
	}
}
