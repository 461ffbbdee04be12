/*
 * Gives each expression operator a numeric code and converts the code's decimal text back to its
 * constant. The CONSTANT operators use 0 to 6. Each PROPERTY operator uses its CONSTANT
 * counterpart's code plus 10, e.g. CONSTANTLT 2 and PROPERTYLT 12, or CONSTANTMOD 6 and
 * PROPERTYMOD 16, which leaves 7 to 9 unused.
 */
package nl.wellenix.TravelAlert;

public enum ExpressionOperator
{
	CONSTANTEQ			(0),
	CONSTANTGE			(5),
	CONSTANTGT			(3),
	CONSTANTLE			(4),
	CONSTANTLT			(2),
	CONSTANTMOD			(6),
	CONSTANTNE			(1),
	PROPERTYEQ			(10),
	PROPERTYGE			(15),
	PROPERTYGT			(13),
	PROPERTYLE			(14),
	PROPERTYLT			(12),
	PROPERTYMOD			(16),
	PROPERTYNE			(11);

	private long m_Value;

	private ExpressionOperator(long value)
	{
		m_Value = value;
	}

	/**
	 * Returns a boxed Long, so compare codes with equals or longValue rather than ==, since two
	 * Long objects holding the same number above 127 need not be identical.
	 */
	public Long getValue()
	{
		return m_Value;
	}

	/**
	 * Exact text match in declaration order. "7", "8" and "9" fall in the gap and return null, as
	 * does any text outside 0 to 6 and 10 to 16. A null argument throws NullPointerException.
	 */
	public static ExpressionOperator fromString(String value)
	{
		if ( value.equals(ExpressionOperator.CONSTANTEQ.getValue().toString()) )
			return ExpressionOperator.CONSTANTEQ;
		else if ( value.equals(ExpressionOperator.CONSTANTGE.getValue().toString()) )
			return ExpressionOperator.CONSTANTGE;
		else if ( value.equals(ExpressionOperator.CONSTANTGT.getValue().toString()) )
			return ExpressionOperator.CONSTANTGT;
		else if ( value.equals(ExpressionOperator.CONSTANTLE.getValue().toString()) )
			return ExpressionOperator.CONSTANTLE;
		else if ( value.equals(ExpressionOperator.CONSTANTLT.getValue().toString()) )
			return ExpressionOperator.CONSTANTLT;
		else if ( value.equals(ExpressionOperator.CONSTANTMOD.getValue().toString()) )
			return ExpressionOperator.CONSTANTMOD;
		else if ( value.equals(ExpressionOperator.CONSTANTNE.getValue().toString()) )
			return ExpressionOperator.CONSTANTNE;
		else if ( value.equals(ExpressionOperator.PROPERTYEQ.getValue().toString()) )
			return ExpressionOperator.PROPERTYEQ;
		else if ( value.equals(ExpressionOperator.PROPERTYGE.getValue().toString()) )
			return ExpressionOperator.PROPERTYGE;
		else if ( value.equals(ExpressionOperator.PROPERTYGT.getValue().toString()) )
			return ExpressionOperator.PROPERTYGT;
		else if ( value.equals(ExpressionOperator.PROPERTYLE.getValue().toString()) )
			return ExpressionOperator.PROPERTYLE;
		else if ( value.equals(ExpressionOperator.PROPERTYLT.getValue().toString()) )
			return ExpressionOperator.PROPERTYLT;
		else if ( value.equals(ExpressionOperator.PROPERTYMOD.getValue().toString()) )
			return ExpressionOperator.PROPERTYMOD;
		else if ( value.equals(ExpressionOperator.PROPERTYNE.getValue().toString()) )
			return ExpressionOperator.PROPERTYNE;
		else
			return null;
	}
}
