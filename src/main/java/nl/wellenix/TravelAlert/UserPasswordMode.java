/*
 * Holds the single password mode and its numeric code. fromString calls equals on its argument, so
 * a null argument throws NullPointerException rather than returning null.
 */
package nl.wellenix.TravelAlert;

/**
 * PLAINTEXT is 0. Unrecognised text gives null from fromString.
 */
public enum UserPasswordMode
{
	PLAINTEXT (0);

	private long m_Value;

	private UserPasswordMode(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static UserPasswordMode fromString(String value)
	{
		if ( value.equals(UserPasswordMode.PLAINTEXT.getValue().toString()) )
			return UserPasswordMode.PLAINTEXT;
		else
			return null;
	}
}
