package nl.wellenix.XlSupport.Generic;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XlDate
{
	/**
	 * A date in the wire format of the generated classes.
	 */
	public static String toDate(Date date)
	{
		return new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS").format(date);
	}
}
