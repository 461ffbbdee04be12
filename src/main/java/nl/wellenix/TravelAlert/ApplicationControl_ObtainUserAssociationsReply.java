/*
 * Turns an ObtainUserAssociations reply into a list. The outer unpack looks for the
 * UserAssociations element, makes one UserAssociation for each child element inside it, and lets
 * that entry read its own UserAssociationType. Every other top-level child is skipped, and the
 * list is rebuilt on each unpack.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to ObtainUserAssociations: the list of UserAssociations of the user.
 */
public class ApplicationControl_ObtainUserAssociationsReply implements Serializable
{
   /**
    * Created once and cleared in place by reset, so a list taken earlier from getUserAssociations,
    * which returns this same object, is emptied by the next unpack.
    */
   private ArrayList<UserAssociation>                m_UserAssociations   = new ArrayList<UserAssociation>();

   public ApplicationControl_ObtainUserAssociationsReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_UserAssociations.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("UserAssociations"))
               {
                  // Runs until the closing tag of UserAssociations, so the outer loop then carries
                  // on with the next top-level child. Each start tag in here becomes an entry
                  // whatever its name: two child elements give a list of two.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        UserAssociation value = new UserAssociation();
                        value.unpack(Parser);
                        m_UserAssociations.add(value);
                     }
               }
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   public ArrayList<UserAssociation> getUserAssociations()
   {
      return m_UserAssociations;
   }

   /**
    * A non-static inner class, so each entry keeps a reference to the reply that created it.
    */
   public class UserAssociation implements Serializable
   {
      private String                                    m_UserAssociationType   = null;

      public void reset()
      {
         m_UserAssociationType = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            reset();
            // The same scan one level down: a UserAssociationType child is read, other children
            // are skipped, and a missing child leaves the field null.
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("UserAssociationType"))
                     m_UserAssociationType = XlSerializationSupport.unpackAttribute(Parser);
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
       * Throws ElementIsNull, naming "UserAssociationType", when nothing was read; otherwise it
       * converts the stored string with fromString on every call.
       */
      public UserAssociationType getUserAssociationType() throws XlException
      {
         if (m_UserAssociationType == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "UserAssociationType");
         return UserAssociationType.fromString(m_UserAssociationType);
      }
   }
}
