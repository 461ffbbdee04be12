/*
 * Reads the answer to a folder document object Create call and keeps the id of the new object. The
 * constructor runs unpack on the parser. unpack clears earlier state, reads the
 * FolderDocumentObjectId child and passes every other child to cleanupNode. The getter refuses to
 * return a missing id.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to Create: the id of the new folder document object.
 */
public class FolderDocumentObjectControl_CreateReply implements Serializable
{
   private String                                    m_FolderDocumentObjectId = null;

   public FolderDocumentObjectControl_CreateReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_FolderDocumentObjectId = null;
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first means a reused reply whose answer lacks the id reports it as missing
         // instead of keeping an old value.
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               // Children are matched by name, so their order does not matter. If the id element
               // appears twice, the later value wins.
               if (name.equals("FolderDocumentObjectId"))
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

   public String getFolderDocumentObjectId() throws XlException
   {
      // An absent id raises ElementIsNull, naming the field, instead of returning null.
      if (m_FolderDocumentObjectId == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectId");
      return m_FolderDocumentObjectId;
   }
}
