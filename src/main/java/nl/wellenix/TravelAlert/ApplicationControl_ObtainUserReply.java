/*
 * Reads an ObtainUser reply from a pull parser. unpack keeps the value of a UserDisplayName child
 * and skips every other child, and getUserDisplayName returns that value or throws when none was
 * read.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to ObtainUser: the user's display name.
 */
public class ApplicationControl_ObtainUserReply implements Serializable
{
   private String                                    m_UserDisplayName   = null;

   public ApplicationControl_ObtainUserReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_UserDisplayName = null;
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first means that unpacking again never keeps an old name when the new reply
         // has none.
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               // When UserDisplayName occurs more than once, the value read last is kept.
               if (name.equals("UserDisplayName"))
                  m_UserDisplayName = XlSerializationSupport.unpackAttribute(Parser);
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   /**
    * This reply has no null test, so a missing name shows up only as this ElementIsNull exception
    * naming "UserDisplayName".
    */
   public String getUserDisplayName() throws XlException
   {
      if (m_UserDisplayName == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "UserDisplayName");
      return m_UserDisplayName;
   }
}
