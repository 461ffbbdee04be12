/*
 * Consumes the UploadTraces reply. The constructor unpacks from the parser, passing each child
 * element to cleanupNode, so the object only confirms the reply was parsed.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to UploadTraces. It carries no fields.
 */
public class ApplicationControl_UploadTracesReply implements Serializable
{
   public ApplicationControl_UploadTracesReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         reset();
         // The first END_TAG or END_DOCUMENT returned by next() ends the loop; other event types
         // are passed over.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
               XlSerializationSupport.cleanupNode(Parser);
      }
      catch (Exception x)
      {
         // Exceptions raised while reading are wrapped as UnpackingFailed, and the original is
         // kept as the cause.
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }
}
