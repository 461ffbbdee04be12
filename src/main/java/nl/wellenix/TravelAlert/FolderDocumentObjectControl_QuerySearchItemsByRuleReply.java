/*
 * Turns the XML returned for QuerySearchItemsByRule into a list of SearchItem objects, each with
 * an id and a name. The constructor unpacks at once. The outer loop walks the reply's child
 * elements, reads SearchItems as the list and passes every other element to cleanupNode. Each
 * child of SearchItems is unpacked by a fresh SearchItem, whose own loop reads SearchItemId and
 * SearchItemName. The SearchItem getters throw ElementIsNull for a value the reply did not carry.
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
 * Reply to QuerySearchItemsByRule: the items found.
 */
public class FolderDocumentObjectControl_QuerySearchItemsByRuleReply implements Serializable
{
   /**
    * Filled only by unpack. getSearchItems hands out this same list, not a copy.
    */
   private ArrayList<SearchItem>                     m_SearchItems        = new ArrayList<SearchItem>();

   public FolderDocumentObjectControl_QuerySearchItemsByRuleReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_SearchItems.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first makes a second unpack replace the items instead of adding to them.
         reset();
         // Text events such as whitespace are skipped because only START_TAG is handled. The loop
         // stops at the first END_TAG at this level or at the end of the document.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("SearchItems"))
               {
                  // Every child element counts as one item, whatever its name, and the loop ends
                  // at the SearchItems closing tag. A second SearchItems element adds its items to
                  // the same list.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        // SearchItem is an inner class, so each one is created through this reply
                        // instance.
                        SearchItem value = new SearchItem();
                        value.unpack(Parser);
                        m_SearchItems.add(value);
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

   public ArrayList<SearchItem> getSearchItems()
   {
      return m_SearchItems;
   }

   /**
    * One item found: its id and name.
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

      /**
       * Resets first, so an element missing from this item leaves its field null rather than a
       * value from an earlier unpack.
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
       * Throws ElementIsNull instead of returning null, so callers cannot get a null id.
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
