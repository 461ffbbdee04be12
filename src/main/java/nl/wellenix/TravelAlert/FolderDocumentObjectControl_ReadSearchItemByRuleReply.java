/*
 * Turns the XML returned for ReadSearchItemByRule into one SearchItem with an id and a name. The
 * constructor unpacks at once. The outer loop passes a SearchItem element to the single SearchItem
 * object and every other element to cleanupNode. SearchItem reads SearchItemId and SearchItemName,
 * and its getters throw ElementIsNull for a value the reply did not carry.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to ReadSearchItemByRule: one SearchItem element. getSearchItem() never returns null.
 */
public class FolderDocumentObjectControl_ReadSearchItemByRuleReply implements Serializable
{
   /**
    * Created once and reused: reset() and unpack() change its fields in place rather than
    * replacing the object.
    */
   private SearchItem                                m_SearchItem         = new SearchItem();

   public FolderDocumentObjectControl_ReadSearchItemByRuleReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_SearchItem.reset();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Resetting the held item means a reply without a SearchItem element leaves both fields
         // null, so both getters throw ElementIsNull.
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               // If the reply carries more than one SearchItem element, each unpack resets the
               // same object, so the last one wins.
               if (name.equals("SearchItem"))
                  m_SearchItem.unpack(Parser);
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
    * Returns the held object, so a later unpack on this reply changes what an earlier caller sees.
    */
   public SearchItem getSearchItem()
   {
      return m_SearchItem;
   }

   /**
    * The item read: its id and name.
    */
   public class SearchItem implements Serializable
   {
      private String                                    m_SearchItemId       = null;
      private String                                    m_SearchItemName     = null;

      public void reset()
      {
         m_SearchItemId = null;
         m_SearchItemName = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            // Resets first, so a field missing from this element is null rather than left over
            // from an earlier read.
            reset();
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("SearchItemId"))
                     m_SearchItemId = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("SearchItemName"))
                     m_SearchItemName = XlSerializationSupport.unpackAttribute(Parser);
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
       * Throws ElementIsNull instead of returning null when the reply had no SearchItemId.
       */
      public String getSearchItemId() throws XlException
      {
         if (m_SearchItemId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "SearchItemId");
         return m_SearchItemId;
      }

      public String getSearchItemName() throws XlException
      {
         if (m_SearchItemName == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "SearchItemName");
         return m_SearchItemName;
      }
   }
}
