/*
 * Builds and sends a RegisterAllItemsAsRead call to the FolderDocumentControl service. Callers
 * fill the four codes through the setters, then call send, which makes a request from the
 * connection, posts this object and reads the answer into a reply. pack, from IXlMessageRequest,
 * writes the call as one XML element. reset clears the codes so the same object and connection can
 * be used for another call.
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
 * Request for RegisterAllItemsAsRead: marks every item of a folder as read.
 */
public class FolderDocumentControl_RegisterAllItemsAsReadRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_DeviceCode         = null;
   private String                                    m_FolderId           = null;
   private String                                    m_OrganisationCode   = null;
   /**
    * Transient, so a deserialized request has no connection: send() then fails with
    * NoConnectionAvailable until send(Connection) supplies one.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_RegisterAllItemsAsReadRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentControl_RegisterAllItemsAsReadReply send() throws XlException
   {
      // Stops before any request is made when no connection is set. Otherwise a fresh XlRequest is
      // created on every call, and the parser it returns is read completely by the reply
      // constructor.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentControl_RegisterAllItemsAsReadReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentControlMgr/ErpFx.Document.Generic.FolderDocumentControl", "RegisterAllItemsAsRead"));
   }

   public FolderDocumentControl_RegisterAllItemsAsReadReply send(XlConnection Connection) throws XlException
   {
      // The connection is stored, not just used once, so later calls to send() go through it too.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_FolderId = null;
      m_OrganisationCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // The four values sit inside one RegisterAllItemsAsRead element in alphabetical order.
         // Any failure while writing is rethrown as XlException with PackingFailed.
         Serializer.startTag("", "RegisterAllItemsAsRead");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "FolderId", m_FolderId);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.endTag("", "RegisterAllItemsAsRead");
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

   public void setFolderId(String value)
   {
      m_FolderId = value;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }
}
