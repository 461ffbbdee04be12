/*
 * Builds the QueryDocumentVersions request. The caller adds one FolderDocumentVersion entry per
 * document id to the list from getFolderDocumentVersions(), sets the codes, and calls send().
 * send() posts the request to the FolderDocumentControl service and parses the answer into a
 * FolderDocumentControl_QueryDocumentVersionsReply. pack() writes the scalar fields and wraps the
 * entries in a FolderDocumentVersions element, with each entry packing itself. The connection
 * stays across sends, and reset() clears only the fields and the list.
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
 * Request for QueryDocumentVersions: the current versions of the listed folder documents.
 */
public class FolderDocumentControl_QueryDocumentVersionsRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode          = null;
   private String                                    m_DeviceCode               = null;
   /**
    * Entries are non-static inner objects: the caller creates them with request.new
    * FolderDocumentVersion() and adds them to this list.
    */
   private ArrayList<FolderDocumentVersion>          m_FolderDocumentVersions   = new ArrayList<FolderDocumentVersion>();
   private String                                    m_OrganisationCode         = null;
   /**
    * Transient: after Java deserialization this is null, so send() fails until send(Connection)
    * gives it a value.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_QueryDocumentVersionsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentControl_QueryDocumentVersionsReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentControl_QueryDocumentVersionsReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentControlMgr/ErpFx.Document.Generic.FolderDocumentControl", "QueryDocumentVersions"));
   }

   public FolderDocumentControl_QueryDocumentVersionsReply send(XlConnection Connection) throws XlException
   {
      m_Connection = Connection;
      // The new connection replaces the stored one and is reused by any later send().
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      // The list is emptied in place, so a reference obtained earlier from the getter stays valid
      // but is now empty.
      m_FolderDocumentVersions.clear();
      m_OrganisationCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "QueryDocumentVersions");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         // The wrapper is written even when the list is empty, which gives an empty
         // FolderDocumentVersions element; it sits between DeviceCode and OrganisationCode,
         // keeping the children in alphabetical order.
         Serializer.startTag("", "FolderDocumentVersions");
         for (FolderDocumentVersion value : m_FolderDocumentVersions)
            value.pack(Serializer);
         Serializer.endTag("", "FolderDocumentVersions");
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.endTag("", "QueryDocumentVersions");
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

   /**
    * Returns the live list, not a copy; entries added to it are packed on the next send.
    */
   public ArrayList<FolderDocumentVersion> getFolderDocumentVersions()
   {
      return m_FolderDocumentVersions;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   public class FolderDocumentVersion implements Serializable
   {
      private String                                    m_FolderDocumentId   = null;

      /**
       * Writes one FolderDocumentVersion element that holds only the document id, which goes to
       * packAttribute even when it was never set.
       */
      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "FolderDocumentVersion");
            XlSerializationSupport.packAttribute(Serializer, "FolderDocumentId", m_FolderDocumentId);
            Serializer.endTag("", "FolderDocumentVersion");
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
