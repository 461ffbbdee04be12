/*
 * Decodes an XML reply, read through an XmlPullParser, into a list of document descriptors. The
 * outer unpack walks the children of the reply element and sends each child of a "Documents"
 * element to a new DocumentForQuery. That object's own unpack fills up to seven text fields from
 * named sub-elements. Each unpack expects to finish on the end tag of the element it was given, so
 * the caller's next() can go on with the following sibling. Typed getters convert the stored text
 * on demand and setters convert back, so a descriptor keeps one text form however it is read or
 * changed.
 */
package nl.wellenix.TravelAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

public class DocumentControl_QueryDocumentsReply implements java.io.Serializable
{
	/**
	 * The parser must already sit on the reply's start tag, because unpack begins with next() and
	 * stops at the first end tag at that depth.
	 */
	public DocumentControl_QueryDocumentsReply(XmlPullParser parser)
		throws XlException
	{
		unpack(parser);
	}

	public void reset()
	{
		m_Documents.clear();
	}

	public void unpack(XmlPullParser parser)
		throws XlException
	{
		try
		{
			// Clearing first makes a second unpack replace the list rather than append to it.
			reset();

			int eventType = parser.next();

			// Ends on the first END_TAG met at this level, which is the reply element's own end
			// tag, or on END_DOCUMENT if the stream stops early; nested end tags are consumed by
			// the handlers below.
			while ( eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG )
			{
				if ( eventType == XmlPullParser.START_TAG )
				{
					if ( parser.getName().equals("Documents") )
					{
						int itemEventType = parser.next();

						// Every start tag inside Documents becomes a DocumentForQuery whatever its
						// name; this loop stops on the Documents end tag, and the outer loop's
						// next() then moves past it.
						while ( itemEventType != XmlPullParser.END_DOCUMENT && itemEventType != XmlPullParser.END_TAG )
						{
							if ( itemEventType == XmlPullParser.START_TAG )
							{
								DocumentForQuery document = new DocumentForQuery();
								document.unpack(parser);
								m_Documents.add(document);
							}

							itemEventType = parser.next();
						}
					}
					else
					{
						// If cleanupNode did not leave the parser on this element's end tag, the
						// following next() could meet a nested end tag and end the loop early.
						XlSerializationSupport.cleanupNode(parser);
					}
				}

				eventType = parser.next();
			}
		}
		catch (java.lang.Exception e)
		{
			// Any failure is wrapped as UnpackingFailed, including an XlException already raised
			// by a nested DocumentForQuery.unpack, so a bad item arrives wrapped twice.
			throw new XlException(e, XlMessagingExceptions.UnpackingFailed);
		}
	}

	private ArrayList<DocumentForQuery> m_Documents = new ArrayList<DocumentForQuery>();

	/**
	 * Returns the live list, not a copy, so a caller's changes alter this reply and the next
	 * unpack clears them.
	 */
	public ArrayList<DocumentForQuery> getDocuments()
	{
		return m_Documents;
	}

	/**
	 * As a non-static inner class, each descriptor holds a reference to its enclosing reply, must
	 * be created through one, and is serialized together with that reply.
	 */
	public class DocumentForQuery implements java.io.Serializable
	{
		public void reset()
		{
			m_DocumentCode = null;
			m_DocumentLanguage = null;
			m_DocumentName = null;
			m_DocumentTypeCode = null;
			m_DocumentTypeDirection = null;
			m_DocumentVersionNumber = null;
			m_DocumentVersionPublishTime = null;
		}

		public void unpack(XmlPullParser parser)
			throws XlException
		{
			try
			{
				// Resetting first makes a child missing from this item read as null instead of
				// keeping an earlier value.
				reset();

				int eventType = parser.next();

				while ( eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG )
				{
					if ( eventType == XmlPullParser.START_TAG )
					{
						// Each recognised child is stored as raw text; a repeated child overwrites
						// the earlier value.
						String name = parser.getName();

						if ( name.equals("DocumentCode") )
							m_DocumentCode = XlSerializationSupport.unpackAttribute(parser);
						else if ( name.equals("DocumentLanguage") )
							m_DocumentLanguage = XlSerializationSupport.unpackAttribute(parser);
						else if ( name.equals("DocumentName") )
							m_DocumentName = XlSerializationSupport.unpackAttribute(parser);
						else if ( name.equals("DocumentTypeCode") )
							m_DocumentTypeCode = XlSerializationSupport.unpackAttribute(parser);
						else if ( name.equals("DocumentTypeDirection") )
							m_DocumentTypeDirection = XlSerializationSupport.unpackAttribute(parser);
						else if ( name.equals("DocumentVersionNumber") )
							m_DocumentVersionNumber = XlSerializationSupport.unpackAttribute(parser);
						else if ( name.equals("DocumentVersionPublishTime") )
							m_DocumentVersionPublishTime = XlSerializationSupport.unpackAttribute(parser);
						else
						{
							XlSerializationSupport.cleanupNode(parser);
						}
					}

					eventType = parser.next();
				}
			}
			catch (java.lang.Exception e)
			{
				throw new XlException(e, XlMessagingExceptions.UnpackingFailed);
			}
		}

		/**
		 * Every field is null when absent; the isNull methods test that, and each getter throws
		 * ElementIsNull instead of returning null, so optional data should be checked with isNull
		 * first.
		 */
		private String m_DocumentCode;

		public boolean isNullDocumentCode()
		{
			return (m_DocumentCode == null);
		}

		public String getDocumentCode()
			throws XlException
		{
			if ( m_DocumentCode == null )
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentCode");

			return m_DocumentCode;
		}

		public void setDocumentCode(String value)
		{
			m_DocumentCode = value;
		}

		public void resetDocumentCode()
		{
			m_DocumentCode = null;
		}

		private String m_DocumentLanguage;

		public boolean isNullDocumentLanguage()
		{
			return (m_DocumentLanguage == null);
		}

		public DocumentLanguage getDocumentLanguage()
			throws XlException
		{
			if ( m_DocumentLanguage == null )
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentLanguage");

			// fromString returns null for a code it does not know, so stored text such as "42"
			// yields null here rather than an exception.
			return DocumentLanguage.fromString(m_DocumentLanguage);
		}

		public void setDocumentLanguage(DocumentLanguage value)
		{
			// Stores the enum's numeric code in decimal, e.g. GERMAN becomes "2", which the getter
			// maps back; a null argument throws NullPointerException.
			m_DocumentLanguage = value.getValue().toString();
		}

		public void resetDocumentLanguage()
		{
			m_DocumentLanguage = null;
		}

		private String m_DocumentName;

		public boolean isNullDocumentName()
		{
			return (m_DocumentName == null);
		}

		public String getDocumentName()
			throws XlException
		{
			if ( m_DocumentName == null )
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentName");

			return m_DocumentName;
		}

		public void setDocumentName(String value)
		{
			m_DocumentName = value;
		}

		public void resetDocumentName()
		{
			m_DocumentName = null;
		}

		private String m_DocumentTypeCode;

		public boolean isNullDocumentTypeCode()
		{
			return (m_DocumentTypeCode == null);
		}

		public String getDocumentTypeCode()
			throws XlException
		{
			if ( m_DocumentTypeCode == null )
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTypeCode");

			return m_DocumentTypeCode;
		}

		public void setDocumentTypeCode(String value)
		{
			m_DocumentTypeCode = value;
		}

		public void resetDocumentTypeCode()
		{
			m_DocumentTypeCode = null;
		}

		private String m_DocumentTypeDirection;

		public boolean isNullDocumentTypeDirection()
		{
			return (m_DocumentTypeDirection == null);
		}

		public DocumentTypeDirection getDocumentTypeDirection()
			throws XlException
		{
			if ( m_DocumentTypeDirection == null )
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTypeDirection");

			return DocumentTypeDirection.fromString(m_DocumentTypeDirection);
		}

		public void setDocumentTypeDirection(DocumentTypeDirection value)
		{
			m_DocumentTypeDirection = value.getValue().toString();
		}

		public void resetDocumentTypeDirection()
		{
			m_DocumentTypeDirection = null;
		}

		private String m_DocumentVersionNumber;

		public boolean isNullDocumentVersionNumber()
		{
			return (m_DocumentVersionNumber == null);
		}

		public Long getDocumentVersionNumber()
			throws XlException
		{
			if ( m_DocumentVersionNumber == null )
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentVersionNumber");

			// Text such as "1.5" makes the Long constructor throw NumberFormatException, which is
			// not converted to an XlException.
			return new Long(m_DocumentVersionNumber);
		}

		public void setDocumentVersionNumber(Long value)
		{
			m_DocumentVersionNumber = value.toString();
		}

		public void resetDocumentVersionNumber()
		{
			m_DocumentVersionNumber = null;
		}

		private String m_DocumentVersionPublishTime;

		public boolean isNullDocumentVersionPublishTime()
		{
			return (m_DocumentVersionPublishTime == null);
		}

		public java.util.Date getDocumentVersionPublishTime()
			throws XlException
		{
			if ( m_DocumentVersionPublishTime == null )
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentVersionPublishTime");

			try
			{
				// A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class; the
				// text is read in the JVM's default time zone as year/month/day, a space, then
				// hours:minutes:seconds:milliseconds.
				return new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS").parse(m_DocumentVersionPublishTime);
			}
			catch (Exception e)
			{
				// Text the pattern cannot parse is reported with the raw value attached.
				throw new XlException(XlGenericExceptions.InvalidDateTimeValue, m_DocumentVersionPublishTime);
			}
		}

		public void setDocumentVersionPublishTime(java.util.Date value)
		{
			m_DocumentVersionPublishTime = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS").format(value);
		}

		public void setDocumentVersionPublishTime(java.util.Date value, int ms)
		{
			// Formats to whole seconds and appends the given milliseconds instead of those in
			// value; %03d only pads, so ms 7 gives ":007" while 1234 gives ":1234".
			m_DocumentVersionPublishTime = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss").format(value) + String.format(":%03d", ms);
		}

		public void resetDocumentVersionPublishTime()
		{
			m_DocumentVersionPublishTime = null;
		}
	}
}
