/*
 * Reads the GetOrganisation reply from a pull parser into two text fields. The constructor unpacks
 * at once and wraps any failure as an XlException with code UnpackingFailed. The loop stops at the
 * first END_TAG it meets. That is the reply's closing tag only as long as each child handler
 * returns on its child's end tag.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to GetOrganisation: the organisation's code and name.
 */
public class OrganisationControl_GetOrganisationReply implements Serializable
{
   private String                                    m_OrganisationCode   = null;
   private String                                    m_OrganisationName   = null;

   public OrganisationControl_GetOrganisationReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_OrganisationCode = null;
      m_OrganisationName = null;
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Resetting first means an element missing from this reply reads as absent rather than
         // keeping a value from an earlier unpack.
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               // When a name repeats, the later element overwrites the earlier one.
               if (name.equals("OrganisationCode"))
                  m_OrganisationCode = XlSerializationSupport.unpackAttribute(Parser);
               else if (name.equals("OrganisationName"))
                  m_OrganisationName = XlSerializationSupport.unpackAttribute(Parser);
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   public String getOrganisationCode() throws XlException
   {
      // A missing element throws ElementIsNull naming it, so the text reads "ElementIsNull:
      // OrganisationCode".
      if (m_OrganisationCode == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "OrganisationCode");
      return m_OrganisationCode;
   }

   public String getOrganisationName() throws XlException
   {
      if (m_OrganisationName == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "OrganisationName");
      return m_OrganisationName;
   }
}
