package nl.wellenix.XlSupport.Generic;

import java.util.UUID;

public class XlString
{
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/**
	 * A new unique id, in the braced upper case form of the server's ids.
	 */
	public static String createGUID()
	{
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}
}
