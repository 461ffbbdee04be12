/*
 * Builds and sends a Delete call for one folder document object, identified by the id set with
 * setFolderDocumentObjectId. Together with the application, device and organisation codes, the id
 * is written by pack as one Delete element. send posts it through the connection and parses the
 * answer into a DeleteReply that holds no data.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for Delete: removes one folder document object.
 */
public class FolderDocumentObjectControl_DeleteRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode        = null;
   private String                                    m_DeviceCode             = null;
   private String                                    m_FolderDocumentObjectId = null;
   private String                                    m_OrganisationCode       = null;
   /**
    * Transient: it is not serialized, so a restored request needs send(Connection) before it can
    * send.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_DeleteRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentObjectControl_DeleteReply send() throws XlException
   {
      // Without a connection the call fails with NoConnectionAvailable. Otherwise a new XlRequest
      // posts this request and its answer is read at once by the reply constructor.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentObjectControl_DeleteReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "Delete"));
   }

   public FolderDocumentObjectControl_DeleteReply send(XlConnection Connection) throws XlException
   {
      // The connection is kept for later send() calls, not only this one.
      m_Connection = Connection;
      return send();
   }

   /**
    * Clears only the request fields. The connection is kept.
    */
   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_FolderDocumentObjectId = null;
      m_OrganisationCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Fields are written in alphabetical order inside Delete. A failure is rethrown as
         // XlException with PackingFailed.
         Serializer.startTag("", "Delete");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "FolderDocumentObjectId", m_FolderDocumentObjectId);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.endTag("", "Delete");
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }

   public void setApplicationCode(String value)
   {
      m_ApplicationCode = value;
   }

   public void setDeviceCode(String value)
   {
      m_DeviceCode = value;
   }

   public void setFolderDocumentObjectId(String value)
   {
      m_FolderDocumentObjectId = value;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }
}
