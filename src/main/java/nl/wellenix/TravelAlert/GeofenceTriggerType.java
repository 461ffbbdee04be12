/*
 * Maps geofence trigger kinds to numeric codes that travel as decimal text. fromString needs the
 * exact digits and calls equals on its argument, so a null argument throws NullPointerException
 * instead of returning null.
 */
package nl.wellenix.TravelAlert;

/**
 * ENTERED is 0 and EXITED 1. Unrecognised text gives null from fromString.
 */
public enum GeofenceTriggerType
{
	ENTERED (0),
	EXITED  (1);

	private long m_Value;

	private GeofenceTriggerType(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static GeofenceTriggerType fromString(String value)
	{
		if ( value.equals(GeofenceTriggerType.ENTERED.getValue().toString()) )
			return GeofenceTriggerType.ENTERED;
		else if ( value.equals(GeofenceTriggerType.EXITED.getValue().toString()) )
			return GeofenceTriggerType.EXITED;
		else
			return null;
	}
}
