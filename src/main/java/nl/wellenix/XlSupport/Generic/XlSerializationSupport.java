package nl.wellenix.XlSupport.Generic;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Field level (un)packing of the generated request and reply classes: a field is a child element holding its text.
 */
public class XlSerializationSupport
{
	/**
	 * Writes &lt;name&gt;value&lt;/name&gt;; a null value means unset and writes nothing.
	 */
	public static void packAttribute(XmlSerializer serializer, String name, String value) throws Exception
	{
		if (value == null)
			return;
		serializer.startTag("", name);
		serializer.text(value);
		serializer.endTag("", name);
	}

	/**
	 * With the parser on a field's START_TAG, returns its text ("" when empty) and leaves the parser on its END_TAG.
	 */
	public static String unpackAttribute(XmlPullParser parser) throws Exception
	{
		return parser.nextText();
	}

	/**
	 * With the parser on an unknown element's START_TAG, skips the element and leaves the parser on its END_TAG.
	 */
	public static void cleanupNode(XmlPullParser parser) throws Exception
	{
		int depth = 1;
		while (depth > 0)
		{
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG)
				depth++;
			else if (eventType == XmlPullParser.END_TAG)
				depth--;
			else if (eventType == XmlPullParser.END_DOCUMENT)
				return;
		}
	}
}
