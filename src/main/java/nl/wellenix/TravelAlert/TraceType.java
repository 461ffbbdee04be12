/*
 * Maps trace kinds to numeric codes that travel as decimal text. Declaration order differs from
 * code order: ERROR has ordinal 0 but code 1, and INFORMATION has ordinal 1 but code 0, so use
 * getValue rather than ordinal().
 */
package nl.wellenix.TravelAlert;

/**
 * INFORMATION is 0, ERROR 1 and STATISTIC 2. Unrecognised text gives null from fromString.
 */
public enum TraceType
{
	ERROR       (1),
	INFORMATION (0),
	STATISTIC   (2);

	private long m_Value;

	private TraceType(long value)
	{
		m_Value = value;
	}

	public Long getValue()
	{
		return m_Value;
	}

	public static TraceType fromString(String value)
	{
		if ( value.equals(TraceType.ERROR.getValue().toString()) )
			return TraceType.ERROR;
		else if ( value.equals(TraceType.INFORMATION.getValue().toString()) )
			return TraceType.INFORMATION;
		else if ( value.equals(TraceType.STATISTIC.getValue().toString()) )
			return TraceType.STATISTIC;
		else
			return null;
	}
}
