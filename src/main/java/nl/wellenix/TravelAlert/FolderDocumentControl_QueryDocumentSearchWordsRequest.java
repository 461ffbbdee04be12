/*
 * Writes a QueryDocumentSearchWords request as a single empty element through the given
 * XmlSerializer, turning any exception it raises into an XlException marked PackingFailed.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for QueryDocumentSearchWords. No caller sets a field, so it packs an empty QueryDocumentSearchWords element.
 */
public class FolderDocumentControl_QueryDocumentSearchWordsRequest implements IXlMessageRequest, Serializable
{
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_QueryDocumentSearchWordsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Nothing is placed between the two tags, so the element has no content.
         Serializer.startTag("", "QueryDocumentSearchWords");
         Serializer.endTag("", "QueryDocumentSearchWords");
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }
}
