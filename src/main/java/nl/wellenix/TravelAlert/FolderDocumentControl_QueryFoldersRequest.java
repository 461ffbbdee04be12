/*
 * Builds and sends a QueryFolders call. Callers fill fields through the setters and
 * getFilterFolders. send then passes this request, whose pack writes the XML, over the stored
 * connection and parses the response into a FolderDocumentControl_QueryFoldersReply. Values are
 * held as strings, so the Long and Boolean setters convert at set time.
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
 * Request for QueryFolders: the folder tree below the filter folders.
 */
public class FolderDocumentControl_QueryFoldersRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode              = null;
   private String                                    m_DeviceCode                   = null;
   private String                                    m_FilterFolderRecursionDepth   = null;
   private ArrayList<FilterFolder>                   m_FilterFolders                = new ArrayList<FilterFolder>();
   private String                                    m_IncludeFolderStatistics      = null;
   private String                                    m_IncludeReadStatistics        = null;
   private String                                    m_OrganisationCode             = null;
   /**
    * Transient, so a request restored from Java serialization has no connection. send() then fails
    * until send(Connection) supplies one.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_QueryFoldersRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentControl_QueryFoldersReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // The service path and operation name are fixed. Whatever postServiceRequest returns is
      // handed straight to the reply constructor, which parses it.
      return new FolderDocumentControl_QueryFoldersReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentControlMgr/ErpFx.Document.Generic.FolderDocumentControl", "QueryFolders"));
   }

   public FolderDocumentControl_QueryFoldersReply send(XlConnection Connection) throws XlException
   {
      // Replaces the stored connection, so later calls to send() keep using this one.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_FilterFolderRecursionDepth = null;
      // Filter folders are cleared in place, so a list fetched earlier through getFilterFolders is
      // emptied too.
      m_FilterFolders.clear();
      m_IncludeFolderStatistics = null;
      m_IncludeReadStatistics = null;
      m_OrganisationCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "QueryFolders");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "FilterFolderRecursionDepth", m_FilterFolderRecursionDepth);
         // The FilterFolders wrapper is written even when the list is empty, and its children
         // appear in list order.
         Serializer.startTag("", "FilterFolders");
         for (FilterFolder value : m_FilterFolders)
            value.pack(Serializer);
         Serializer.endTag("", "FilterFolders");
         XlSerializationSupport.packAttribute(Serializer, "IncludeFolderStatistics", m_IncludeFolderStatistics);
         XlSerializationSupport.packAttribute(Serializer, "IncludeReadStatistics", m_IncludeReadStatistics);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.endTag("", "QueryFolders");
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

   public void setFilterFolderRecursionDepth(Long value)
   {
      // value.toString() throws NullPointerException on null, so these typed setters cannot clear
      // a field; reset does. For example, 3L is stored as "3" and Boolean.TRUE as "true".
      m_FilterFolderRecursionDepth = value.toString();
   }

   public ArrayList<FilterFolder> getFilterFolders()
   {
      // Returns the live list, so items must be added to it directly. Each item is built as
      // request.new FilterFolder(), since FilterFolder is a non-static inner class.
      return m_FilterFolders;
   }

   public void setIncludeFolderStatistics(Boolean value)
   {
      m_IncludeFolderStatistics = value.toString();
   }

   public void setIncludeReadStatistics(Boolean value)
   {
      m_IncludeReadStatistics = value.toString();
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   public class FilterFolder implements Serializable
   {
      private String                                    m_FolderId   = null;

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "FilterFolder");
            // Each filter folder packs as its own FilterFolder element holding only the FolderId
            // value.
            XlSerializationSupport.packAttribute(Serializer, "FolderId", m_FolderId);
            Serializer.endTag("", "FilterFolder");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public void setFolderId(String value)
      {
         m_FolderId = value;
      }
   }
}
