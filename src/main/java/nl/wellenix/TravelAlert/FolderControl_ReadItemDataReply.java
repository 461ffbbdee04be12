/*
 * Parses a ReadItemData reply. The constructor unpacks from the parser, keeping the ItemData
 * child's content and handing every other child element to cleanupNode, and getItemData returns
 * what was kept.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to ReadItemData: the data of the item read.
 */
public class FolderControl_ReadItemDataReply implements Serializable
{
   /**
    * Stays null when the reply has no ItemData element.
    */
   private String                                    m_ItemData   = null;

   public FolderControl_ReadItemDataReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_ItemData = null;
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first means a second unpack on the same object cannot keep an ItemData from an
         // earlier reply.
         reset();
         // The loop stops at the first END_TAG or END_DOCUMENT from next(); text events are
         // skipped.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("ItemData"))
                  m_ItemData = XlSerializationSupport.unpackAttribute(Parser);
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   public String getItemData() throws XlException
   {
      // Absence is reported as ElementIsNull naming ItemData, so callers get an XlException rather
      // than null.
      if (m_ItemData == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "ItemData");
      return m_ItemData;
   }
}
