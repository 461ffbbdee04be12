/*
 * Reads a reply to a document property query from an XML pull parser into one nested
 * DocumentPropertyInfo object holding a code, name, type and value. The constructor parses
 * immediately. The outer unpack walks the reply's children, hands a DocumentPropertyInfo element
 * to the nested unpack and skips any other element. Both levels reset their state before reading,
 * so the reply or its property object can be reused for another parse.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

public class FolderDocumentControl_GetDocumentPropertyInfoReply implements Serializable
{ 
	/**
	 * The object is created with the reply and never replaced, so getDocumentPropertyInfo() never
	 * returns null. When the XML has no DocumentPropertyInfo element, its fields simply stay null
	 * and its getters throw ElementIsNull.
	 */
	private DocumentPropertyInfo m_DocumentPropertyInfo = new DocumentPropertyInfo();


	/**
	 * Parsing starts at once with next(), so the parser must sit just before this reply's child
	 * elements, such as on the enclosing start tag.
	 */
	public FolderDocumentControl_GetDocumentPropertyInfoReply(XmlPullParser xml) throws XlException
	{
		unpack(xml);
	}

	public void reset()
	{
		m_DocumentPropertyInfo.reset();
	}

	public void unpack(XmlPullParser xml) throws XlException
	{
		try
		{
			// Clearing first stops values from an earlier parse from surviving when unpack is
			// called again on the same object.
			reset();

			int eventType = xml.next();

			// The loop stops at the first END_TAG it sees, which is the reply's closing tag. Each
			// child start tag must therefore be consumed through its own end tag, by the nested
			// unpack or by cleanupNode, before the next call to next().
			while ( eventType != XmlPullParser.END_DOCUMENT 
					&& eventType != XmlPullParser.END_TAG )
			{
				if ( eventType == XmlPullParser.START_TAG )
				{
					String element = xml.getName();
					// Unknown elements are skipped with cleanupNode, so extra elements in the
					// reply do not stop parsing. A second DocumentPropertyInfo element resets the
					// object and replaces the first one's values.
					if ( element.equals("DocumentPropertyInfo") )
						m_DocumentPropertyInfo.unpack(xml);
					else
						XlSerializationSupport.cleanupNode(xml);
				}
				eventType = xml.next();
			}
		}
		catch(Exception exception)
		{
			// Any exception raised while reading is wrapped with UnpackingFailed, with the
			// original as cause.
			throw new XlException(exception, XlMessagingExceptions.UnpackingFailed);
		}
	}

	/**
	 * Holds four string values read from the DocumentPropertyInfo element. As a non-static inner
	 * class, each instance is tied to the reply that created it.
	 */
	public class DocumentPropertyInfo implements Serializable
	{
		private String m_DocumentPropertyCode = null;
		private String m_DocumentPropertyName = null;
		private String m_DocumentPropertyType = null;
		private String m_DocumentPropertyValue = null;


		public void reset()
		{
			m_DocumentPropertyCode = null;
			m_DocumentPropertyName = null;
			m_DocumentPropertyType = null;
			m_DocumentPropertyValue = null;
		}

		public void unpack(XmlPullParser xml) throws XlException
		{
			try
			{
				reset();

				// Works like the outer loop: next() steps into the children, and the closing
				// DocumentPropertyInfo tag ends the loop. A repeated child element overwrites the
				// value read earlier.
				int eventType = xml.next();

				while ( eventType != XmlPullParser.END_DOCUMENT 
						&& eventType != XmlPullParser.END_TAG )
				{
					if ( eventType == XmlPullParser.START_TAG )
					{
						String element = xml.getName();
						if ( element.equals("DocumentPropertyCode") )
							m_DocumentPropertyCode = XlSerializationSupport.unpackAttribute(xml);
						else if ( element.equals("DocumentPropertyName") )
							m_DocumentPropertyName = XlSerializationSupport.unpackAttribute(xml);
						else if ( element.equals("DocumentPropertyType") )
							m_DocumentPropertyType = XlSerializationSupport.unpackAttribute(xml);
						else if ( element.equals("DocumentPropertyValue") )
							m_DocumentPropertyValue = XlSerializationSupport.unpackAttribute(xml);
						else
							XlSerializationSupport.cleanupNode(xml);
					}
					eventType = xml.next();
				}
			}
			catch(Exception exception)
			{
				throw new XlException(exception, XlMessagingExceptions.UnpackingFailed);
			}
		}

		public boolean isNullDocumentPropertyCode()
		{
			return (m_DocumentPropertyCode == null);
		}

		public String getDocumentPropertyCode() throws XlException
		{
			if (m_DocumentPropertyCode == null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyCode");
			return m_DocumentPropertyCode;
		}

		public void setDocumentPropertyCode(String documentpropertycode)
		{
			m_DocumentPropertyCode = documentpropertycode;
		}

		public void resetDocumentPropertyCode()
		{
			m_DocumentPropertyCode = null;
		}

		public boolean isNullDocumentPropertyName()
		{
			return (m_DocumentPropertyName == null);
		}

		public String getDocumentPropertyName() throws XlException
		{
			if (m_DocumentPropertyName == null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyName");
			return m_DocumentPropertyName;
		}

		public void setDocumentPropertyName(String documentpropertyname)
		{
			m_DocumentPropertyName = documentpropertyname;
		}

		public void resetDocumentPropertyName()
		{
			m_DocumentPropertyName = null;
		}

		public boolean isNullDocumentPropertyType()
		{
			return (m_DocumentPropertyType == null);
		}

		/**
		 * The type is kept as raw text and converted by DocumentPropertyType.fromString on every
		 * call. setDocumentPropertyType stores getValue().toString(), so a set followed by a get
		 * goes through that string.
		 */
		public DocumentPropertyType getDocumentPropertyType() throws XlException
		{
			if (m_DocumentPropertyType == null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyType");
			return DocumentPropertyType.fromString(m_DocumentPropertyType);
		}

		/**
		 * The argument must not be null because getValue() is called on it; use
		 * resetDocumentPropertyType to clear the value.
		 */
		public void setDocumentPropertyType(DocumentPropertyType documentpropertytype)
		{
			m_DocumentPropertyType = documentpropertytype.getValue().toString();
		}

		public void resetDocumentPropertyType()
		{
			m_DocumentPropertyType = null;
		}

		public boolean isNullDocumentPropertyValue()
		{
			return (m_DocumentPropertyValue == null);
		}

		public String getDocumentPropertyValue() throws XlException
		{
			if (m_DocumentPropertyValue == null)
				throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyValue");
			return m_DocumentPropertyValue;
		}

		public void setDocumentPropertyValue(String documentpropertyvalue)
		{
			m_DocumentPropertyValue = documentpropertyvalue;
		}

		public void resetDocumentPropertyValue()
		{
			m_DocumentPropertyValue = null;
		}
	}

	/**
	 * Returns the live inner object rather than a copy, so setters called on it change this reply.
	 */
	public DocumentPropertyInfo getDocumentPropertyInfo()
	{
		return m_DocumentPropertyInfo;
	}
}
