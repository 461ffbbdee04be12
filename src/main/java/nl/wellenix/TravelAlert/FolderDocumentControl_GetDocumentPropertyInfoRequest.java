/*
 * Sends a GetDocumentPropertyInfo service request that carries no payload fields and returns its
 * reply. pack writes only an empty GetDocumentPropertyInfo element and reports serializer failures
 * as PackingFailed. send posts this object to the FolderDocumentControl service path and builds
 * FolderDocumentControl_GetDocumentPropertyInfoReply from the parser it gets back.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for GetDocumentPropertyInfo; its reply is FolderDocumentControl_GetDocumentPropertyInfoReply.
 */
public class FolderDocumentControl_GetDocumentPropertyInfoRequest implements IXlMessageRequest, Serializable
{
   /**
    * Because this field is transient, it is null after Java deserialization, and send() then
    * throws NoConnectionAvailable until send(Connection) is used.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_GetDocumentPropertyInfoRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentControl_GetDocumentPropertyInfoReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentControl_GetDocumentPropertyInfoReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentControlMgr/ErpFx.Document.Generic.FolderDocumentControl", "GetDocumentPropertyInfo"));
   }

   public FolderDocumentControl_GetDocumentPropertyInfoReply send(XlConnection Connection) throws XlException
   {
      // Replaces the stored connection, so this send and later ones use it.
      m_Connection = Connection;
      return send();
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // The start and end tags are written back to back, so the element has no children or
         // text.
         Serializer.startTag("", "GetDocumentPropertyInfo");
         Serializer.endTag("", "GetDocumentPropertyInfo");
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }
}
