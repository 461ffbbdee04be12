/*
 * Turns the XML reply of a rule-based folder document query into an object tree and gives typed
 * access to its fields. The constructor hands a pull parser to unpack, which clears the object and
 * then walks the children of the current element. Scalar elements are kept as raw strings. List
 * elements are walked item by item, and each item is built as an inner-class instance that unpacks
 * its own subtree from the same parser. Typed getters convert the stored strings on demand into
 * Long, Boolean, Date or display-mode values and throw when the element was absent, so callers
 * check the matching isNull method first.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Every nested type is an inner (non-static) class, so each item holds a reference to this reply
 * and can only be created through an instance of it, as unpack does.
 */
public class FolderDocumentObjectControl_QueryByRuleReply implements Serializable
{	
	/**
	 * Scalar fields hold the text read from XML, or null when the element was absent or reset.
	 * Conversion to Long or Boolean happens only in the getters, so a malformed value is kept here
	 * and fails only when it is read.
	 */
	private String m_AvailableRowCount = null;
	/**
	 * List fields start empty and are never reassigned; reset clears them in place, so references
	 * handed out by the getters stay attached to this object.
	 */
	private ArrayList<FolderDocumentObjectFunction> m_FolderDocumentObjectFunctions = new ArrayList<FolderDocumentObjectFunction>();
	private ArrayList<FolderDocumentObjectProperty> m_FolderDocumentObjectProperties = new ArrayList<FolderDocumentObjectProperty>();
	private ArrayList<FolderDocumentObject> m_FolderDocumentObjects = new ArrayList<FolderDocumentObject>();
	private String m_IsReadOnly = null;
	/**
	 * Filled from the ResultSetProperties element; each entry pairs a SearchProperty string with a
	 * SearchPropertyCount number.
	 */
	private ArrayList<SearchProperty> m_ResultSetProperties = new ArrayList<SearchProperty>();

	/**
	 * Parses at once, so the parser must already be on the start tag of the reply element; a
	 * failure surfaces as XlException from the constructor.
	 */
	public FolderDocumentObjectControl_QueryByRuleReply(XmlPullParser parser) throws XlException
	{
		unpack(parser);
	}

	/**
	 * Returns every field to the state unpack starts from: scalars to null (absent) and lists
	 * emptied in place.
	 */
	public void reset()
	{
		m_AvailableRowCount = null;
		m_FolderDocumentObjectFunctions.clear();
		m_FolderDocumentObjectProperties.clear();
		m_FolderDocumentObjects.clear();
		m_IsReadOnly = null;
		m_ResultSetProperties.clear();
	}

	/**
	 * Reads the children of the element the parser is on and stops at that element's end tag,
	 * leaving the parser there so an enclosing loop can continue with its own next() call.
	 */
	public void unpack(XmlPullParser parser) throws XlException
	{
		try
		{
			// Clearing first means a reused instance never mixes old and new contents; without it
			// the lists would keep growing on each unpack.
			reset();

			// Advancing before the loop moves past the reply element's own start tag, which is why
			// the caller must leave the parser on that tag.
			int eventType = parser.next();

			// The first END_TAG seen at this level is the reply's own closing tag, so every branch
			// below must consume its child element completely; a child's end tag left unread would
			// stop this loop early. Text and whitespace events fall through to the next() at the
			// bottom.
			while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					String propertyName = parser.getName();

					// Names are matched case-sensitively, and a repeated scalar element overwrites
					// the earlier value.
					if (propertyName.equals("AvailableRowCount"))
					{
						m_AvailableRowCount = XlSerializationSupport.unpackAttribute(parser);
					}
					else if (propertyName.equals("FolderDocumentObjectFunctions"))
					{
						// The inner loop skips the list's start tag, treats every child start tag
						// as one item whatever its name, and ends at the list's end tag. Example:
						// a list holding two item elements gives two unpack calls and two added
						// entries, then the list's END_TAG stops the inner loop and the outer
						// next() moves on.
						int eventType1 = parser.next();
						while (eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG)
						{
							if (eventType1 == XmlPullParser.START_TAG)
							{
								// The item is created through this reply instance because it is an
								// inner class; its unpack reads the item through its closing tag,
								// so the following next() lands after it.
								FolderDocumentObjectFunction temp = new FolderDocumentObjectFunction();
								temp.unpack(parser);
								m_FolderDocumentObjectFunctions.add(temp);
							}
							eventType1 = parser.next();
						}
					}
					else if (propertyName.equals("FolderDocumentObjectProperties"))
					{
						int eventType1 = parser.next();
						while (eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG)
						{
							if (eventType1 == XmlPullParser.START_TAG)
							{
								FolderDocumentObjectProperty temp = new FolderDocumentObjectProperty();
								temp.unpack(parser);
								m_FolderDocumentObjectProperties.add(temp);
							}
							eventType1 = parser.next();
						}
					}
					else if (propertyName.equals("FolderDocumentObjects"))
					{
						// A second FolderDocumentObjects element in the same reply appends to the
						// list rather than replacing it, since nothing clears the list between
						// occurrences.
						int eventType1 = parser.next();
						while (eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG)
						{
							if (eventType1 == XmlPullParser.START_TAG)
							{
								FolderDocumentObject temp = new FolderDocumentObject();
								temp.unpack(parser);
								m_FolderDocumentObjects.add(temp);
							}
							eventType1 = parser.next();
						}
					}
					else if (propertyName.equals("IsReadOnly"))
					{
						m_IsReadOnly = XlSerializationSupport.unpackAttribute(parser);
					}
					else if (propertyName.equals("ResultSetProperties"))
					{
						// Items here are SearchProperty objects, which read only scalar children.
						int eventType1 = parser.next();
						while (eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG)
						{
							if (eventType1 == XmlPullParser.START_TAG)
							{
								SearchProperty temp = new SearchProperty();
								temp.unpack(parser);
								m_ResultSetProperties.add(temp);
							}
							eventType1 = parser.next();
						}
					}
					else
					{
						// Unknown elements are passed to cleanupNode instead of being stored; the
						// end-tag test of the loop relies on it leaving the parser at that
						// element's end tag.
						XlSerializationSupport.cleanupNode(parser);
					}
				}

				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			// Any failure inside the walk, from the parser or from a nested unpack, is wrapped as
			// UnpackingFailed. A nested XlException is wrapped again, and fields read before the
			// failure stay set.
			throw new XlException(e, XlMessagingExceptions.UnpackingFailed);
		}
	}

	/**
	 * Check this before getAvailableRowCount, which throws instead of returning null.
	 */
	public boolean isNullAvailableRowCount()
	{
		return m_AvailableRowCount == null;
	}

	public Long getAvailableRowCount() throws XlException
	{
		if (m_AvailableRowCount==null)
			throw new XlException(XlGenericExceptions.ElementIsNull, "AvailableRowCount");
		// new Long parses decimal text, so "250" gives 250. Non-numeric text throws
		// NumberFormatException, which is unchecked and is not turned into XlException.
		return new Long(m_AvailableRowCount);
	}

	public void setAvailableRowCount(Long value)
	{
		// Passing null throws NullPointerException from toString; use resetAvailableRowCount to
		// mark the value absent.
		m_AvailableRowCount = value.toString();
	}

	public void resetAvailableRowCount()
	{
		m_AvailableRowCount = null;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller alter this reply and are
	 * wiped by the next reset or unpack.
	 */
	public ArrayList<FolderDocumentObjectFunction> getFolderDocumentObjectFunctions()
	{
		return m_FolderDocumentObjectFunctions;
	}

	public ArrayList<FolderDocumentObjectProperty> getFolderDocumentObjectProperties()
	{
		return m_FolderDocumentObjectProperties;
	}

	public ArrayList<FolderDocumentObject> getFolderDocumentObjects()
	{
		return m_FolderDocumentObjects;
	}

	public boolean isNullIsReadOnly()
	{
		return m_IsReadOnly == null;
	}

	public Boolean getIsReadOnly() throws XlException
	{
		if (m_IsReadOnly==null)
			throw new XlException(XlGenericExceptions.ElementIsNull, "IsReadOnly");
		// new Boolean is true only for "true" in any letter case; any other non-null text, such as
		// "1" or "yes", yields false without error.
		return new Boolean(m_IsReadOnly);
	}

	public void setIsReadOnly(Boolean value)
	{
		// Stores "true" or "false"; null input throws NullPointerException, so clear the value
		// with resetIsReadOnly.
		m_IsReadOnly = value.toString();
	}

	public void resetIsReadOnly()
	{
		m_IsReadOnly = null;
	}

	public ArrayList<SearchProperty> getResultSetProperties()
	{
		return m_ResultSetProperties;
	}

	/**
	 * Holds one entry of ResultSetProperties, with the same store-as-string, convert-on-get
	 * pattern as the reply.
	 */
	public class SearchProperty implements Serializable
	{
		private String m_SearchProperty = null;
		private String m_SearchPropertyCount = null;

		public void reset()
		{
			m_SearchProperty = null;
			m_SearchPropertyCount = null;
		}

		/**
		 * Same walk as the reply's unpack but with only scalar children: it begins on the item's
		 * start tag and returns on the item's end tag.
		 */
		public void unpack(XmlPullParser parser) throws XlException
		{
			try
			{
				reset();

				int eventType = parser.next();

				while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG)
				{
					if (eventType == XmlPullParser.START_TAG)
					{
						String propertyName = parser.getName();

						if (propertyName.equals("SearchProperty"))
						{
							m_SearchProperty = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("SearchPropertyCount"))
						{
							m_SearchPropertyCount = XlSerializationSupport.unpackAttribute(parser);
						}
						else
						{
							XlSerializationSupport.cleanupNode(parser);
						}
					}

					eventType = parser.next();
				}
			}
			catch (Exception e)
			{
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);
			}
		}

		public boolean isNullSearchProperty()
		{
			return m_SearchProperty == null;
		}

		/**
		 * Returns the stored text unchanged; with no conversion it cannot fail once the value is
		 * present.
		 */
		public String getSearchProperty() throws XlException
		{
			if (m_SearchProperty==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "SearchProperty");
			return m_SearchProperty;
		}

		public void setSearchProperty(String value)
		{
			m_SearchProperty = value;
		}

		public void resetSearchProperty()
		{
			m_SearchProperty = null;
		}

		public boolean isNullSearchPropertyCount()
		{
			return m_SearchPropertyCount == null;
		}

		public Long getSearchPropertyCount() throws XlException
		{
			if (m_SearchPropertyCount==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "SearchPropertyCount");
			// Same conversion as getAvailableRowCount: decimal text to Long, NumberFormatException
			// otherwise.
			return new Long(m_SearchPropertyCount);
		}

		public void setSearchPropertyCount(Long value)
		{
			m_SearchPropertyCount = value.toString();
		}

		public void resetSearchPropertyCount()
		{
			m_SearchPropertyCount = null;
		}
	}

	/**
	 * Item type of the FolderDocumentObjectProperties list inside each FolderDocumentObject.
	 * Unlike FolderDocumentObjectProperty it has no set-rule code, so the same element name maps
	 * to a different type depending on where it appears.
	 */
	public class FolderDocumentObjectPropertyOverrule implements Serializable
	{
		private String m_DocumentPropertyCode = null;
		private String m_FolderDocumentObjectPropertyDisplayMode = null;
		private String m_FolderDocumentObjectPropertyForegroundColor = null;

		public void reset()
		{
			m_DocumentPropertyCode = null;
			m_FolderDocumentObjectPropertyDisplayMode = null;
			m_FolderDocumentObjectPropertyForegroundColor = null;
		}

		public void unpack(XmlPullParser parser) throws XlException
		{
			try
			{
				reset();

				int eventType = parser.next();

				while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG)
				{
					if (eventType == XmlPullParser.START_TAG)
					{
						String propertyName = parser.getName();

						if (propertyName.equals("DocumentPropertyCode"))
						{
							m_DocumentPropertyCode = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentObjectPropertyDisplayMode"))
						{
							m_FolderDocumentObjectPropertyDisplayMode = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentObjectPropertyForegroundColor"))
						{
							m_FolderDocumentObjectPropertyForegroundColor = XlSerializationSupport.unpackAttribute(parser);
						}
						else
						{
							XlSerializationSupport.cleanupNode(parser);
						}
					}

					eventType = parser.next();
				}
			}
			catch (Exception e)
			{
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);
			}
		}

		public boolean isNullDocumentPropertyCode()
		{
			return m_DocumentPropertyCode == null;
		}

		public String getDocumentPropertyCode() throws XlException
		{
			if (m_DocumentPropertyCode==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyCode");
			return m_DocumentPropertyCode;
		}

		public void setDocumentPropertyCode(String value)
		{
			m_DocumentPropertyCode = value;
		}

		public void resetDocumentPropertyCode()
		{
			m_DocumentPropertyCode = null;
		}

		public boolean isNullFolderDocumentObjectPropertyDisplayMode()
		{
			return m_FolderDocumentObjectPropertyDisplayMode == null;
		}

		public FolderDocumentObjectPropertyDisplayMode getFolderDocumentObjectPropertyDisplayMode() throws XlException
		{
			if (m_FolderDocumentObjectPropertyDisplayMode==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectPropertyDisplayMode");
			// The display mode is kept as text and converted through
			// FolderDocumentObjectPropertyDisplayMode.fromString on every call; how unknown text
			// is handled is decided there.
			return FolderDocumentObjectPropertyDisplayMode.fromString(m_FolderDocumentObjectPropertyDisplayMode);
		}

		public void setFolderDocumentObjectPropertyDisplayMode(FolderDocumentObjectPropertyDisplayMode value)
		{
			// Stores the string form of the value's getValue() result; a round trip through the
			// getter depends on fromString accepting that form. Null input throws
			// NullPointerException.
			m_FolderDocumentObjectPropertyDisplayMode = value.getValue().toString();
		}

		public void resetFolderDocumentObjectPropertyDisplayMode()
		{
			m_FolderDocumentObjectPropertyDisplayMode = null;
		}

		public boolean isNullFolderDocumentObjectPropertyForegroundColor()
		{
			return m_FolderDocumentObjectPropertyForegroundColor == null;
		}

		public Long getFolderDocumentObjectPropertyForegroundColor() throws XlException
		{
			if (m_FolderDocumentObjectPropertyForegroundColor==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectPropertyForegroundColor");
			// Colour is stored as decimal text and returned as a Long under the same parse rules
			// as the other Long getters.
			return new Long(m_FolderDocumentObjectPropertyForegroundColor);
		}

		public void setFolderDocumentObjectPropertyForegroundColor(Long value)
		{
			m_FolderDocumentObjectPropertyForegroundColor = value.toString();
		}

		public void resetFolderDocumentObjectPropertyForegroundColor()
		{
			m_FolderDocumentObjectPropertyForegroundColor = null;
		}
	}

	/**
	 * One property value; its DocumentPropertyValues list holds further DocumentPropertyValue
	 * objects, so values nest as deep as the XML does.
	 */
	public class DocumentPropertyValue implements Serializable
	{
		private String m_DocumentPropertyCode = null;
		private String m_DocumentPropertyValue = null;
		private ArrayList<DocumentPropertyValue> m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();

		public void reset()
		{
			m_DocumentPropertyCode = null;
			m_DocumentPropertyValue = null;
			m_DocumentPropertyValues.clear();
		}

		public void unpack(XmlPullParser parser) throws XlException
		{
			try
			{
				reset();

				int eventType = parser.next();

				while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG)
				{
					if (eventType == XmlPullParser.START_TAG)
					{
						String propertyName = parser.getName();

						if (propertyName.equals("DocumentPropertyCode"))
						{
							m_DocumentPropertyCode = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("DocumentPropertyValue"))
						{
							m_DocumentPropertyValue = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("DocumentPropertyValues"))
						{
							// Recursion: each nested item is unpacked by a new
							// DocumentPropertyValue, which may hold its own list in turn; depth is
							// bounded only by the XML and the call stack.
							int eventType1 = parser.next();
							while (eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG)
							{
								if (eventType1 == XmlPullParser.START_TAG)
								{
									DocumentPropertyValue temp = new DocumentPropertyValue();
									temp.unpack(parser);
									m_DocumentPropertyValues.add(temp);
								}
								eventType1 = parser.next();
							}
						}
						else
						{
							XlSerializationSupport.cleanupNode(parser);
						}
					}

					eventType = parser.next();
				}
			}
			catch (Exception e)
			{
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);
			}
		}

		public boolean isNullDocumentPropertyCode()
		{
			return m_DocumentPropertyCode == null;
		}

		public String getDocumentPropertyCode() throws XlException
		{
			if (m_DocumentPropertyCode==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyCode");
			return m_DocumentPropertyCode;
		}

		public void setDocumentPropertyCode(String value)
		{
			m_DocumentPropertyCode = value;
		}

		public void resetDocumentPropertyCode()
		{
			m_DocumentPropertyCode = null;
		}

		public boolean isNullDocumentPropertyValue()
		{
			return m_DocumentPropertyValue == null;
		}

		public String getDocumentPropertyValue() throws XlException
		{
			if (m_DocumentPropertyValue==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyValue");
			return m_DocumentPropertyValue;
		}

		public void setDocumentPropertyValue(String value)
		{
			m_DocumentPropertyValue = value;
		}

		public void resetDocumentPropertyValue()
		{
			m_DocumentPropertyValue = null;
		}

		/**
		 * Live list of nested values, empty when the element had no DocumentPropertyValues child.
		 */
		public ArrayList<DocumentPropertyValue> getDocumentPropertyValues()
		{
			return m_DocumentPropertyValues;
		}
	}

	/**
	 * One row of the query result: identifiers, a creation time and flags as text, plus three
	 * lists whose items unpack themselves from the same parser.
	 */
	public class FolderDocumentObject implements Serializable
	{
		private ArrayList<DocumentPropertyValue> m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();
		private String m_DocumentVersionId = null;
		private String m_FolderDocumentId = null;
		/**
		 * Kept as text in the yyyy/MM/dd HH:mm:ss:SSS layout that the getter parses and the
		 * setters write.
		 */
		private String m_FolderDocumentObjectCreateTime = null;
		private ArrayList<FolderDocumentObjectFunction> m_FolderDocumentObjectFunctions = new ArrayList<FolderDocumentObjectFunction>();
		private String m_FolderDocumentObjectId = null;
		/**
		 * Holds FolderDocumentObjectPropertyOverrule items, not the reply-level
		 * FolderDocumentObjectProperty type.
		 */
		private ArrayList<FolderDocumentObjectPropertyOverrule> m_FolderDocumentObjectProperties = new ArrayList<FolderDocumentObjectPropertyOverrule>();
		private String m_HasChildNodes = null;
		private String m_HasFiles = null;
		private String m_HasSubLists = null;
		private String m_IsReadOnly = null;

		public void reset()
		{
			m_DocumentPropertyValues.clear();
			m_DocumentVersionId = null;
			m_FolderDocumentId = null;
			m_FolderDocumentObjectCreateTime = null;
			m_FolderDocumentObjectFunctions.clear();
			m_FolderDocumentObjectId = null;
			m_FolderDocumentObjectProperties.clear();
			m_HasChildNodes = null;
			m_HasFiles = null;
			m_HasSubLists = null;
			m_IsReadOnly = null;
		}

		/**
		 * Walks this object's element the same way the reply does: unknown children are skipped,
		 * repeated scalars overwrite, and repeated list elements append.
		 */
		public void unpack(XmlPullParser parser) throws XlException
		{
			try
			{
				reset();

				int eventType = parser.next();

				while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG)
				{
					if (eventType == XmlPullParser.START_TAG)
					{
						String propertyName = parser.getName();

						if (propertyName.equals("DocumentPropertyValues"))
						{
							int eventType1 = parser.next();
							while (eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG)
							{
								if (eventType1 == XmlPullParser.START_TAG)
								{
									DocumentPropertyValue temp = new DocumentPropertyValue();
									temp.unpack(parser);
									m_DocumentPropertyValues.add(temp);
								}
								eventType1 = parser.next();
							}
						}
						else if (propertyName.equals("DocumentVersionId"))
						{
							m_DocumentVersionId = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentId"))
						{
							m_FolderDocumentId = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentObjectCreateTime"))
						{
							m_FolderDocumentObjectCreateTime = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentObjectFunctions"))
						{
							int eventType1 = parser.next();
							while (eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG)
							{
								if (eventType1 == XmlPullParser.START_TAG)
								{
									FolderDocumentObjectFunction temp = new FolderDocumentObjectFunction();
									temp.unpack(parser);
									m_FolderDocumentObjectFunctions.add(temp);
								}
								eventType1 = parser.next();
							}
						}
						else if (propertyName.equals("FolderDocumentObjectId"))
						{
							m_FolderDocumentObjectId = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentObjectProperties"))
						{
							int eventType1 = parser.next();
							while (eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG)
							{
								if (eventType1 == XmlPullParser.START_TAG)
								{
									FolderDocumentObjectPropertyOverrule temp = new FolderDocumentObjectPropertyOverrule();
									temp.unpack(parser);
									m_FolderDocumentObjectProperties.add(temp);
								}
								eventType1 = parser.next();
							}
						}
						else if (propertyName.equals("HasChildNodes"))
						{
							m_HasChildNodes = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("HasFiles"))
						{
							m_HasFiles = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("HasSubLists"))
						{
							m_HasSubLists = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("IsReadOnly"))
						{
							m_IsReadOnly = XlSerializationSupport.unpackAttribute(parser);
						}
						else
						{
							XlSerializationSupport.cleanupNode(parser);
						}
					}

					eventType = parser.next();
				}
			}
			catch (Exception e)
			{
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);
			}
		}

		public ArrayList<DocumentPropertyValue> getDocumentPropertyValues()
		{
			return m_DocumentPropertyValues;
		}

		public boolean isNullDocumentVersionId()
		{
			return m_DocumentVersionId == null;
		}

		public String getDocumentVersionId() throws XlException
		{
			if (m_DocumentVersionId==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentVersionId");
			return m_DocumentVersionId;
		}

		public void setDocumentVersionId(String value)
		{
			m_DocumentVersionId = value;
		}

		public void resetDocumentVersionId()
		{
			m_DocumentVersionId = null;
		}

		public boolean isNullFolderDocumentId()
		{
			return m_FolderDocumentId == null;
		}

		public String getFolderDocumentId() throws XlException
		{
			if (m_FolderDocumentId==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentId");
			return m_FolderDocumentId;
		}

		public void setFolderDocumentId(String value)
		{
			m_FolderDocumentId = value;
		}

		public void resetFolderDocumentId()
		{
			m_FolderDocumentId = null;
		}

		public boolean isNullFolderDocumentObjectCreateTime()
		{
			return m_FolderDocumentObjectCreateTime == null;
		}

		/**
		 * Unparseable text raises InvalidDateTimeValue carrying the raw text. A new formatter is
		 * built on each call, so no formatter state is shared between calls or threads. It uses
		 * the JVM default time zone, so the stored text maps to the same instant only under the
		 * same default zone.
		 */
		public Date getFolderDocumentObjectCreateTime() throws XlException
		{
			if (m_FolderDocumentObjectCreateTime==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectCreateTime");
			// A colon, not a dot, comes before the milliseconds, and the quoted space separates
			// date and time; this must match what the setters write for a round trip to work.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
			Date val = null;
			try { val = dateFormat.parse(m_FolderDocumentObjectCreateTime); }
			catch (Exception e) { throw new XlException(XlGenericExceptions.InvalidDateTimeValue, m_FolderDocumentObjectCreateTime); }
			return val;
		}

		public void setFolderDocumentObjectCreateTime(Date value)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
			// Writes the date's own milliseconds through the SSS field, giving exactly the layout
			// the getter parses.
			m_FolderDocumentObjectCreateTime = dateFormat.format(value);
		}

		/**
		 * Formats the date only down to seconds and appends the given millisecond value instead of
		 * the date's own. Example: milliSecond 7 appends ":007"; a value of 1000 or more keeps all
		 * its digits, since %03d only pads to three.
		 */
		public void setFolderDocumentObjectCreateTime(Date value, int milliSecond)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss");
			m_FolderDocumentObjectCreateTime = dateFormat.format(value) + String.format(":%03d", milliSecond);
		}

		public void resetFolderDocumentObjectCreateTime()
		{
			m_FolderDocumentObjectCreateTime = null;
		}

		public ArrayList<FolderDocumentObjectFunction> getFolderDocumentObjectFunctions()
		{
			return m_FolderDocumentObjectFunctions;
		}

		public boolean isNullFolderDocumentObjectId()
		{
			return m_FolderDocumentObjectId == null;
		}

		public String getFolderDocumentObjectId() throws XlException
		{
			if (m_FolderDocumentObjectId==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectId");
			return m_FolderDocumentObjectId;
		}

		public void setFolderDocumentObjectId(String value)
		{
			m_FolderDocumentObjectId = value;
		}

		public void resetFolderDocumentObjectId()
		{
			m_FolderDocumentObjectId = null;
		}

		public ArrayList<FolderDocumentObjectPropertyOverrule> getFolderDocumentObjectProperties()
		{
			return m_FolderDocumentObjectProperties;
		}

		public boolean isNullHasChildNodes()
		{
			return m_HasChildNodes == null;
		}

		/**
		 * Same rule as the other Boolean getters: only "true" in any letter case yields true.
		 */
		public Boolean getHasChildNodes() throws XlException
		{
			if (m_HasChildNodes==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "HasChildNodes");
			return new Boolean(m_HasChildNodes);
		}

		public void setHasChildNodes(Boolean value)
		{
			m_HasChildNodes = value.toString();
		}

		public void resetHasChildNodes()
		{
			m_HasChildNodes = null;
		}

		public boolean isNullHasFiles()
		{
			return m_HasFiles == null;
		}

		public Boolean getHasFiles() throws XlException
		{
			if (m_HasFiles==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "HasFiles");
			return new Boolean(m_HasFiles);
		}

		public void setHasFiles(Boolean value)
		{
			m_HasFiles = value.toString();
		}

		public void resetHasFiles()
		{
			m_HasFiles = null;
		}

		public boolean isNullHasSubLists()
		{
			return m_HasSubLists == null;
		}

		public Boolean getHasSubLists() throws XlException
		{
			if (m_HasSubLists==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "HasSubLists");
			return new Boolean(m_HasSubLists);
		}

		public void setHasSubLists(Boolean value)
		{
			m_HasSubLists = value.toString();
		}

		public void resetHasSubLists()
		{
			m_HasSubLists = null;
		}

		public boolean isNullIsReadOnly()
		{
			return m_IsReadOnly == null;
		}

		public Boolean getIsReadOnly() throws XlException
		{
			if (m_IsReadOnly==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "IsReadOnly");
			return new Boolean(m_IsReadOnly);
		}

		public void setIsReadOnly(Boolean value)
		{
			m_IsReadOnly = value.toString();
		}

		public void resetIsReadOnly()
		{
			m_IsReadOnly = null;
		}
	}

	/**
	 * Item type of the reply-level FolderDocumentObjectProperties list; it carries the same three
	 * fields as FolderDocumentObjectPropertyOverrule plus a set-rule code.
	 */
	public class FolderDocumentObjectProperty implements Serializable
	{
		private String m_DocumentPropertyCode = null;
		private String m_FolderDocumentObjectPropertyDisplayMode = null;
		private String m_FolderDocumentObjectPropertyForegroundColor = null;
		private String m_FolderDocumentObjectPropertySetRuleCode = null;

		public void reset()
		{
			m_DocumentPropertyCode = null;
			m_FolderDocumentObjectPropertyDisplayMode = null;
			m_FolderDocumentObjectPropertyForegroundColor = null;
			m_FolderDocumentObjectPropertySetRuleCode = null;
		}

		/**
		 * Same scalar-only walk as the other item types; it returns with the parser on this item's
		 * end tag.
		 */
		public void unpack(XmlPullParser parser) throws XlException
		{
			try
			{
				reset();

				int eventType = parser.next();

				while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG)
				{
					if (eventType == XmlPullParser.START_TAG)
					{
						String propertyName = parser.getName();

						if (propertyName.equals("DocumentPropertyCode"))
						{
							m_DocumentPropertyCode = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentObjectPropertyDisplayMode"))
						{
							m_FolderDocumentObjectPropertyDisplayMode = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentObjectPropertyForegroundColor"))
						{
							m_FolderDocumentObjectPropertyForegroundColor = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentObjectPropertySetRuleCode"))
						{
							m_FolderDocumentObjectPropertySetRuleCode = XlSerializationSupport.unpackAttribute(parser);
						}
						else
						{
							XlSerializationSupport.cleanupNode(parser);
						}
					}

					eventType = parser.next();
				}
			}
			catch (Exception e)
			{
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);
			}
		}

		public boolean isNullDocumentPropertyCode()
		{
			return m_DocumentPropertyCode == null;
		}

		public String getDocumentPropertyCode() throws XlException
		{
			if (m_DocumentPropertyCode==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyCode");
			return m_DocumentPropertyCode;
		}

		public void setDocumentPropertyCode(String value)
		{
			m_DocumentPropertyCode = value;
		}

		public void resetDocumentPropertyCode()
		{
			m_DocumentPropertyCode = null;
		}

		public boolean isNullFolderDocumentObjectPropertyDisplayMode()
		{
			return m_FolderDocumentObjectPropertyDisplayMode == null;
		}

		public FolderDocumentObjectPropertyDisplayMode getFolderDocumentObjectPropertyDisplayMode() throws XlException
		{
			if (m_FolderDocumentObjectPropertyDisplayMode==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectPropertyDisplayMode");
			// Converted through FolderDocumentObjectPropertyDisplayMode.fromString on every call,
			// as in FolderDocumentObjectPropertyOverrule.
			return FolderDocumentObjectPropertyDisplayMode.fromString(m_FolderDocumentObjectPropertyDisplayMode);
		}

		public void setFolderDocumentObjectPropertyDisplayMode(FolderDocumentObjectPropertyDisplayMode value)
		{
			m_FolderDocumentObjectPropertyDisplayMode = value.getValue().toString();
		}

		public void resetFolderDocumentObjectPropertyDisplayMode()
		{
			m_FolderDocumentObjectPropertyDisplayMode = null;
		}

		public boolean isNullFolderDocumentObjectPropertyForegroundColor()
		{
			return m_FolderDocumentObjectPropertyForegroundColor == null;
		}

		public Long getFolderDocumentObjectPropertyForegroundColor() throws XlException
		{
			if (m_FolderDocumentObjectPropertyForegroundColor==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectPropertyForegroundColor");
			return new Long(m_FolderDocumentObjectPropertyForegroundColor);
		}

		public void setFolderDocumentObjectPropertyForegroundColor(Long value)
		{
			m_FolderDocumentObjectPropertyForegroundColor = value.toString();
		}

		public void resetFolderDocumentObjectPropertyForegroundColor()
		{
			m_FolderDocumentObjectPropertyForegroundColor = null;
		}

		public boolean isNullFolderDocumentObjectPropertySetRuleCode()
		{
			return m_FolderDocumentObjectPropertySetRuleCode == null;
		}

		public String getFolderDocumentObjectPropertySetRuleCode() throws XlException
		{
			if (m_FolderDocumentObjectPropertySetRuleCode==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectPropertySetRuleCode");
			// Returned as stored text; no conversion is applied to the set-rule code.
			return m_FolderDocumentObjectPropertySetRuleCode;
		}

		public void setFolderDocumentObjectPropertySetRuleCode(String value)
		{
			m_FolderDocumentObjectPropertySetRuleCode = value;
		}

		public void resetFolderDocumentObjectPropertySetRuleCode()
		{
			m_FolderDocumentObjectPropertySetRuleCode = null;
		}
	}

	/**
	 * One function entry, used both in the reply-level list and in each FolderDocumentObject's
	 * list.
	 */
	public class FolderDocumentObjectFunction implements Serializable
	{
		private String m_DocumentClassFunctionId = null;
		private String m_FolderDocumentObjectFunctionDisplayMode = null;

		public void reset()
		{
			m_DocumentClassFunctionId = null;
			m_FolderDocumentObjectFunctionDisplayMode = null;
		}

		/**
		 * Reads only the two scalar children; any other child is passed to cleanupNode, and the
		 * walk ends on this item's end tag.
		 */
		public void unpack(XmlPullParser parser) throws XlException
		{
			try
			{
				reset();

				int eventType = parser.next();

				while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG)
				{
					if (eventType == XmlPullParser.START_TAG)
					{
						String propertyName = parser.getName();

						if (propertyName.equals("DocumentClassFunctionId"))
						{
							m_DocumentClassFunctionId = XlSerializationSupport.unpackAttribute(parser);
						}
						else if (propertyName.equals("FolderDocumentObjectFunctionDisplayMode"))
						{
							m_FolderDocumentObjectFunctionDisplayMode = XlSerializationSupport.unpackAttribute(parser);
						}
						else
						{
							XlSerializationSupport.cleanupNode(parser);
						}
					}

					eventType = parser.next();
				}
			}
			catch (Exception e)
			{
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);
			}
		}

		public boolean isNullDocumentClassFunctionId()
		{
			return m_DocumentClassFunctionId == null;
		}

		public String getDocumentClassFunctionId() throws XlException
		{
			if (m_DocumentClassFunctionId==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentClassFunctionId");
			return m_DocumentClassFunctionId;
		}

		public void setDocumentClassFunctionId(String value)
		{
			m_DocumentClassFunctionId = value;
		}

		public void resetDocumentClassFunctionId()
		{
			m_DocumentClassFunctionId = null;
		}

		public boolean isNullFolderDocumentObjectFunctionDisplayMode()
		{
			return m_FolderDocumentObjectFunctionDisplayMode == null;
		}

		public FolderDocumentObjectFunctionDisplayMode getFolderDocumentObjectFunctionDisplayMode() throws XlException
		{
			if (m_FolderDocumentObjectFunctionDisplayMode==null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectFunctionDisplayMode");
			// The function display mode is converted through
			// FolderDocumentObjectFunctionDisplayMode.fromString on each call.
			return FolderDocumentObjectFunctionDisplayMode.fromString(m_FolderDocumentObjectFunctionDisplayMode);
		}

		public void setFolderDocumentObjectFunctionDisplayMode(FolderDocumentObjectFunctionDisplayMode value)
		{
			// Stores the string form of getValue(); null input throws NullPointerException, so use
			// resetFolderDocumentObjectFunctionDisplayMode to clear.
			m_FolderDocumentObjectFunctionDisplayMode = value.getValue().toString();
		}

		public void resetFolderDocumentObjectFunctionDisplayMode()
		{
			m_FolderDocumentObjectFunctionDisplayMode = null;
		}
	}
}
