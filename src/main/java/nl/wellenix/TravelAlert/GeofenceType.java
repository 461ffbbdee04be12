/*
 * Holds the single geofence kind. getValue boxes its long code into a Long, and fromString calls
 * equals on its argument, so a null argument throws.
 */
package nl.wellenix.TravelAlert;

/**
 * MANUAL is 0. Unrecognised text gives null from fromString.
 */
public enum GeofenceType
{
	MANUAL  (0);

	private long m_Value;

	private GeofenceType(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static GeofenceType fromString(String value)
	{
		if ( value.equals(GeofenceType.MANUAL.getValue().toString()) )
			return GeofenceType.MANUAL;
		else
			return null;
	}
}
