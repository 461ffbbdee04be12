/*
 * Reads the ObtainUserDocumentObjects answer from an XML pull parser into a list of
 * UserDocumentObject items, each pairing a folder document id with the user's object id. The
 * constructor runs unpack, which acts only on the UserDocumentObjects wrapper and reads every
 * element inside it as one item through the item's own unpack. Elements with other names go to
 * cleanupNode. Callers read the list and, per item, check isNullFolderDocumentObjectId before
 * asking for the object id.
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
 * Reply to ObtainUserDocumentObjects: per folder document the user's object id, when one exists.
 */
public class FolderDocumentObjectControl_ObtainUserDocumentObjectsReply implements Serializable
{
   private ArrayList<UserDocumentObject>             m_UserDocumentObjects = new ArrayList<UserDocumentObject>();

   public FolderDocumentObjectControl_ObtainUserDocumentObjectsReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_UserDocumentObjects.clear();
   }

   /**
    * Walks the children of the element the parser stands on and stops at that element's end tag.
    * reset runs first, so reading again replaces the list instead of extending it.
    */
   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("UserDocumentObjects"))
               {
                  // Any start tag inside the wrapper becomes an item, whatever its name. The loop
                  // ends on the wrapper's end tag, so the outer loop continues with the next
                  // sibling.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        // The item's unpack consumes everything up to and including the item's end
                        // tag. Without that, the item's end tag would end this loop after the
                        // first item.
                        UserDocumentObject value = new UserDocumentObject();
                        value.unpack(Parser);
                        m_UserDocumentObjects.add(value);
                     }
               }
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         // Parser errors and runtime exceptions raised while reading are reported as
         // UnpackingFailed, with the cause kept.
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   /**
    * Returns the live list, in the order the items appeared in the XML. An empty wrapper, or no
    * wrapper at all, leaves it empty.
    */
   public ArrayList<UserDocumentObject> getUserDocumentObjects()
   {
      return m_UserDocumentObjects;
   }

   /**
    * A folder document with the user's object id, which is absent when there is none.
    */
   public class UserDocumentObject implements Serializable
   {
      private String                                    m_FolderDocumentId       = null;
      private String                                    m_FolderDocumentObjectId = null;

      public void reset()
      {
         m_FolderDocumentId = null;
         m_FolderDocumentObjectId = null;
      }

      /**
       * Reads the two id elements of one item in any order. Any other child element goes to
       * cleanupNode.
       */
      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            reset();
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("FolderDocumentId"))
                     m_FolderDocumentId = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderDocumentObjectId"))
                     m_FolderDocumentObjectId = XlSerializationSupport.unpackAttribute(Parser);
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
       * Throws ElementIsNull when the item had no FolderDocumentId element. No isNull test exists
       * for this field.
       */
      public String getFolderDocumentId() throws XlException
      {
         if (m_FolderDocumentId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentId");
         return m_FolderDocumentId;
      }

      /**
       * A null here means the item carried no FolderDocumentObjectId element, so
       * getFolderDocumentObjectId would throw.
       */
      public boolean isNullFolderDocumentObjectId()
      {
         return m_FolderDocumentObjectId == null;
      }

      public String getFolderDocumentObjectId() throws XlException
      {
         if (m_FolderDocumentObjectId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectId");
         return m_FolderDocumentObjectId;
      }
   }
}
