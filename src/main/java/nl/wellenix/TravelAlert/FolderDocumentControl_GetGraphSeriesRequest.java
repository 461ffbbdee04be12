/*
 * Represents a GetGraphSeries request whose pack emits an empty GetGraphSeries element through the
 * given XmlSerializer, rethrowing any failure as an XlException marked PackingFailed.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for GetGraphSeries. No caller sets a field, so it packs an empty GetGraphSeries element.
 */
public class FolderDocumentControl_GetGraphSeriesRequest implements IXlMessageRequest, Serializable
{
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_GetGraphSeriesRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // No attributes or children are written between these two calls, so the element is empty.
         Serializer.startTag("", "GetGraphSeries");
         Serializer.endTag("", "GetGraphSeries");
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }
}
