/*
 * Builds and sends a CheckFolderDocuments service request that carries application, device and
 * organisation codes plus a list of folder document ids. Callers set the codes, add
 * FolderDocumentCheck entries to the list returned by getFolderDocumentChecks, and then call send.
 * pack writes the fields as child elements in a fixed order and wraps any serializer failure in an
 * XlException marked PackingFailed. send builds the reply from the parser that the posted request
 * returns.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for CheckFolderDocuments: asks which of the listed folder documents still exist.
 */
public class FolderDocumentControl_CheckFolderDocumentsRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode        = null;
   private String                                    m_DeviceCode             = null;
   private ArrayList<FolderDocumentCheck>            m_FolderDocumentChecks   = new ArrayList<FolderDocumentCheck>();
   private String                                    m_OrganisationCode       = null;
   /**
    * Because this field is transient, a deserialized request has no connection, and send() throws
    * NoConnectionAvailable until send(Connection) supplies one.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_CheckFolderDocumentsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentControl_CheckFolderDocumentsReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // The reply's constructor unpacks straight away, so a malformed reply fails here with
      // UnpackingFailed rather than later in a getter.
      return new FolderDocumentControl_CheckFolderDocumentsReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentControlMgr/ErpFx.Document.Generic.FolderDocumentControl", "CheckFolderDocuments"));
   }

   public FolderDocumentControl_CheckFolderDocumentsReply send(XlConnection Connection) throws XlException
   {
      // The new connection replaces the stored one and is also used by later send() calls; passing
      // null makes send() throw NoConnectionAvailable.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      // The same list object is kept and emptied, so a reference obtained earlier from
      // getFolderDocumentChecks remains the one in use.
      m_FolderDocumentChecks.clear();
      m_OrganisationCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "CheckFolderDocuments");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         // The wrapper is written even when the list is empty, which gives an empty
         // FolderDocumentChecks element between DeviceCode and OrganisationCode.
         Serializer.startTag("", "FolderDocumentChecks");
         for (FolderDocumentCheck value : m_FolderDocumentChecks)
            value.pack(Serializer);
         Serializer.endTag("", "FolderDocumentChecks");
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.endTag("", "CheckFolderDocuments");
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

   public ArrayList<FolderDocumentCheck> getFolderDocumentChecks()
   {
      // Returns the live list, and this is the only way to add entries; because the class is
      // inner, each entry is created as request.new FolderDocumentCheck().
      return m_FolderDocumentChecks;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   public class FolderDocumentCheck implements Serializable
   {
      private String                                    m_FolderDocumentId   = null;

      /**
       * Writes one FolderDocumentCheck element holding the id; any serializer exception is
       * rethrown as PackingFailed.
       */
      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "FolderDocumentCheck");
            XlSerializationSupport.packAttribute(Serializer, "FolderDocumentId", m_FolderDocumentId);
            Serializer.endTag("", "FolderDocumentCheck");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public void setFolderDocumentId(String value)
      {
         m_FolderDocumentId = value;
      }
   }
}
