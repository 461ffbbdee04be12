/*
 * Writes the QueryDocumentTags request as a start tag followed at once by its end tag, and
 * rethrows any serializer exception as an XlException marked PackingFailed. The connection given
 * to the constructor is held in a transient field, so Java serialization leaves it out and a
 * deserialized instance holds null.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for QueryDocumentTags. No caller sets a field, so it packs an empty QueryDocumentTags element.
 */
public class FolderDocumentControl_QueryDocumentTagsRequest implements IXlMessageRequest, Serializable
{
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_QueryDocumentTagsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "QueryDocumentTags");
         Serializer.endTag("", "QueryDocumentTags");
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }
}
