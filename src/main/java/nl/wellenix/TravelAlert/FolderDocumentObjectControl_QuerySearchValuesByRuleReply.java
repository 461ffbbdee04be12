/*
 * Turns the XML returned for QuerySearchValuesByRule into a list of SearchValue objects. The
 * constructor unpacks at once. The reply's SearchValues element becomes the list, and any other
 * element goes to cleanupNode. Each child of SearchValues is read by a new SearchValue, which
 * keeps the text of its inner SearchValue element and converts it to a Long only when asked.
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
 * Reply to QuerySearchValuesByRule: the values found.
 */
public class FolderDocumentObjectControl_QuerySearchValuesByRuleReply implements Serializable
{
   /**
    * Filled only by unpack. getSearchValues returns this list itself, not a copy.
    */
   private ArrayList<SearchValue>                    m_SearchValues       = new ArrayList<SearchValue>();

   public FolderDocumentObjectControl_QuerySearchValuesByRuleReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_SearchValues.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first stops a repeated unpack from appending to earlier results.
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("SearchValues"))
               {
                  // Every child element counts as one value, whatever its name, and the loop ends
                  // at the SearchValues closing tag. Whitespace text between children is skipped.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        SearchValue value = new SearchValue();
                        value.unpack(Parser);
                        m_SearchValues.add(value);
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

   public ArrayList<SearchValue> getSearchValues()
   {
      return m_SearchValues;
   }

   /**
    * One value found.
    */
   public class SearchValue implements Serializable
   {
      /**
       * Holds the text exactly as read from the XML; conversion waits until getSearchValue().
       */
      private String                                    m_SearchValue        = null;

      public void reset()
      {
         m_SearchValue = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            // Resets first, so an item without a SearchValue element reads as absent rather than
            // keeping older text.
            reset();
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("SearchValue"))
                     m_SearchValue = XlSerializationSupport.unpackAttribute(Parser);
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
       * Parses the stored text on each call, so "42" gives 42L. Text that is not a whole number
       * throws NumberFormatException, which this method does not wrap. An absent element throws
       * ElementIsNull instead.
       */
      public Long getSearchValue() throws XlException
      {
         if (m_SearchValue == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "SearchValue");
         return new Long(m_SearchValue);
      }
   }
}
