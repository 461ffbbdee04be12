/*
 * Turns the XML returned for QuerySearchWordsByRule into a list of ItemSearchWord objects. The
 * constructor unpacks at once. The ItemSearchWords element becomes the list, and other elements go
 * to cleanupNode. Each child of ItemSearchWords is read by a new ItemSearchWord, which keeps the
 * text of its inner ItemSearchWord element. getItemSearchWord() throws ElementIsNull when that
 * element was missing.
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
 * Reply to QuerySearchWordsByRule: the words found.
 */
public class FolderDocumentObjectControl_QuerySearchWordsByRuleReply implements Serializable
{
   /**
    * Filled only by unpack. getItemSearchWords returns this list itself.
    */
   private ArrayList<ItemSearchWord>                 m_ItemSearchWords    = new ArrayList<ItemSearchWord>();

   public FolderDocumentObjectControl_QuerySearchWordsByRuleReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_ItemSearchWords.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first makes a repeated unpack replace the words rather than append to them.
         reset();
         // Handles only START_TAG events, so text between elements is skipped. The loop stops at
         // this level's closing tag or the end of the document.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("ItemSearchWords"))
               {
                  // Each child element becomes one word, whatever its name. A second
                  // ItemSearchWords element appends to the same list.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        // ItemSearchWord is an inner class, so it is created through this reply
                        // instance.
                        ItemSearchWord value = new ItemSearchWord();
                        value.unpack(Parser);
                        m_ItemSearchWords.add(value);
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

   public ArrayList<ItemSearchWord> getItemSearchWords()
   {
      return m_ItemSearchWords;
   }

   /**
    * One word found.
    */
   public class ItemSearchWord implements Serializable
   {
      private String                                    m_ItemSearchWord     = null;

      public void reset()
      {
         m_ItemSearchWord = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            // Resets first, so a missing ItemSearchWord element leaves null, which the getter
            // turns into ElementIsNull.
            reset();
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("ItemSearchWord"))
                     m_ItemSearchWord = XlSerializationSupport.unpackAttribute(Parser);
                  else
                     XlSerializationSupport.cleanupNode(Parser);
               }
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
         }
      }

      public String getItemSearchWord() throws XlException
      {
         if (m_ItemSearchWord == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "ItemSearchWord");
         return m_ItemSearchWord;
      }
   }
}
