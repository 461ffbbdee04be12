/*
 * Reads a RegisterAnonymousUser reply from a pull parser. unpack keeps the value of a UserCode
 * child and skips every other child. isNullUserCode lets a caller test whether a code was read
 * before it calls getUserCode, which throws when there is none.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to RegisterAnonymousUser: the UserCode of the anonymous user.
 */
public class ApplicationControl_RegisterAnonymousUserReply implements Serializable
{
   private String                                    m_UserCode   = null;

   public ApplicationControl_RegisterAnonymousUserReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_UserCode = null;
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first means that unpacking again never keeps an old UserCode when the new
         // reply lacks one.
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               // When UserCode occurs more than once, the value read last is kept.
               if (name.equals("UserCode"))
                  m_UserCode = XlSerializationSupport.unpackAttribute(Parser);
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   public boolean isNullUserCode()
   {
      return m_UserCode == null;
   }

   /**
    * Throws ElementIsNull, naming "UserCode", when no value was read; testing isNullUserCode first
    * avoids the exception.
    */
   public String getUserCode() throws XlException
   {
      if (m_UserCode == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "UserCode");
      return m_UserCode;
   }
}
