/*
 * Builds the QueryDocuments request for the FolderDocumentControl service, with folder, tag,
 * language, type and text filters plus sort, row count and result set options. The caller fills
 * the three filter lists through their getters with inner FilterFolder, FilterDocumentTag and
 * FilterDocumentLanguage objects, sets the other fields through typed setters that store their
 * text form, and then calls send(). The reply is parsed into a
 * FolderDocumentControl_QueryDocumentsReply. pack() writes each scalar with packAttribute and each
 * list inside its own wrapper element, all in alphabetical order of the child names. reset()
 * clears fields and lists but keeps the connection.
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
 * Request for QueryDocuments: a sorted page of the documents in the filter folders.
 */
public class FolderDocumentControl_QueryDocumentsRequest implements IXlMessageRequest, Serializable
{
   /**
    * Every scalar value is held as a string that the setters have already converted, so pack()
    * does no conversion of its own.
    */
   private String                                    m_ApplicationCode               = null;
   private String                                    m_DeviceCode                    = null;
   private ArrayList<FilterDocumentLanguage>         m_FilterDocumentLanguages       = new ArrayList<FilterDocumentLanguage>();
   private ArrayList<FilterDocumentTag>              m_FilterDocumentTags            = new ArrayList<FilterDocumentTag>();
   private String                                    m_FilterDocumentTypeCode        = null;
   private String                                    m_FilterFolderRecursionDepth    = null;
   private ArrayList<FilterFolder>                   m_FilterFolders                 = new ArrayList<FilterFolder>();
   private String                                    m_FilterValue                   = null;
   private String                                    m_FolderDocumentSortDirection   = null;
   private String                                    m_FolderDocumentSortOrder       = null;
   private String                                    m_IncludeResultSetProperties    = null;
   private String                                    m_MaxRowCount                   = null;
   private String                                    m_OrganisationCode              = null;
   private String                                    m_SkipRowCount                  = null;
   /**
    * Transient: after Java deserialization this is null, and send() throws NoConnectionAvailable
    * until send(Connection) sets it.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_QueryDocumentsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentControl_QueryDocumentsReply send() throws XlException
   {
      // Checked before createRequest so that a missing connection is reported as
      // NoConnectionAvailable.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentControl_QueryDocumentsReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentControlMgr/ErpFx.Document.Generic.FolderDocumentControl", "QueryDocuments"));
   }

   public FolderDocumentControl_QueryDocumentsReply send(XlConnection Connection) throws XlException
   {
      // The connection replaces the stored one, so later send() calls use it too.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      // Lists are emptied in place, so list references obtained earlier through the getters remain
      // the same objects but are now empty.
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_FilterDocumentLanguages.clear();
      m_FilterDocumentTags.clear();
      m_FilterDocumentTypeCode = null;
      m_FilterFolderRecursionDepth = null;
      m_FilterFolders.clear();
      m_FilterValue = null;
      m_FolderDocumentSortDirection = null;
      m_FolderDocumentSortOrder = null;
      m_IncludeResultSetProperties = null;
      m_MaxRowCount = null;
      m_OrganisationCode = null;
      m_SkipRowCount = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "QueryDocuments");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         // Each wrapper is written even when its list is empty, so the output always contains
         // FilterDocumentLanguages, FilterDocumentTags and FilterFolders elements.
         Serializer.startTag("", "FilterDocumentLanguages");
         for (FilterDocumentLanguage value : m_FilterDocumentLanguages)
            value.pack(Serializer);
         Serializer.endTag("", "FilterDocumentLanguages");
         Serializer.startTag("", "FilterDocumentTags");
         for (FilterDocumentTag value : m_FilterDocumentTags)
            value.pack(Serializer);
         Serializer.endTag("", "FilterDocumentTags");
         XlSerializationSupport.packAttribute(Serializer, "FilterDocumentTypeCode", m_FilterDocumentTypeCode);
         XlSerializationSupport.packAttribute(Serializer, "FilterFolderRecursionDepth", m_FilterFolderRecursionDepth);
         Serializer.startTag("", "FilterFolders");
         for (FilterFolder value : m_FilterFolders)
            value.pack(Serializer);
         Serializer.endTag("", "FilterFolders");
         XlSerializationSupport.packAttribute(Serializer, "FilterValue", m_FilterValue);
         XlSerializationSupport.packAttribute(Serializer, "FolderDocumentSortDirection", m_FolderDocumentSortDirection);
         XlSerializationSupport.packAttribute(Serializer, "FolderDocumentSortOrder", m_FolderDocumentSortOrder);
         XlSerializationSupport.packAttribute(Serializer, "IncludeResultSetProperties", m_IncludeResultSetProperties);
         XlSerializationSupport.packAttribute(Serializer, "MaxRowCount", m_MaxRowCount);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         XlSerializationSupport.packAttribute(Serializer, "SkipRowCount", m_SkipRowCount);
         Serializer.endTag("", "QueryDocuments");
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
    * Returns the live list; items added here are packed on the next send.
    */
   public ArrayList<FilterDocumentLanguage> getFilterDocumentLanguages()
   {
      return m_FilterDocumentLanguages;
   }

   public ArrayList<FilterDocumentTag> getFilterDocumentTags()
   {
      return m_FilterDocumentTags;
   }

   public void setFilterDocumentTypeCode(String value)
   {
      m_FilterDocumentTypeCode = value;
   }

   public void setFilterFolderRecursionDepth(Long value)
   {
      // Long.toString gives decimal text, so 3 is sent as "3". A null argument throws
      // NullPointerException, so only reset() can set this field back to null.
      m_FilterFolderRecursionDepth = value.toString();
   }

   public ArrayList<FilterFolder> getFilterFolders()
   {
      return m_FilterFolders;
   }

   public void setFilterValue(String value)
   {
      m_FilterValue = value;
   }

   public void setFolderDocumentSortDirection(FolderDocumentSortDirection value)
   {
      // Stores the text form of the enum's getValue(); a null argument throws
      // NullPointerException.
      m_FolderDocumentSortDirection = value.getValue().toString();
   }

   public void setFolderDocumentSortOrder(FolderDocumentSortOrder value)
   {
      // Same conversion as the sort direction, through getValue().toString().
      m_FolderDocumentSortOrder = value.getValue().toString();
   }

   public void setIncludeResultSetProperties(Boolean value)
   {
      // Boolean.TRUE is stored as "true" and Boolean.FALSE as "false".
      m_IncludeResultSetProperties = value.toString();
   }

   public void setMaxRowCount(Long value)
   {
      // Same conversion as the other Long setters: 50 becomes "50".
      m_MaxRowCount = value.toString();
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   public void setSkipRowCount(Long value)
   {
      m_SkipRowCount = value.toString();
   }

   /**
    * Inner class: create it with request.new FilterDocumentLanguage(), set the language, then add
    * it to getFilterDocumentLanguages(); each instance packs to one FilterDocumentLanguage
    * element.
    */
   public class FilterDocumentLanguage implements Serializable
   {
      private String                                    m_DocumentLanguage   = null;

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "FilterDocumentLanguage");
            XlSerializationSupport.packAttribute(Serializer, "DocumentLanguage", m_DocumentLanguage);
            Serializer.endTag("", "FilterDocumentLanguage");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public void setDocumentLanguage(DocumentLanguage value)
      {
         // Stores the text of the enum's getValue(); the setter throws on null.
         m_DocumentLanguage = value.getValue().toString();
      }
   }

   /**
    * Follows the same pattern as FilterDocumentLanguage and packs one FilterDocumentTag element
    * that carries the tag id.
    */
   public class FilterDocumentTag implements Serializable
   {
      private String                                    m_DocumentTagId   = null;

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "FilterDocumentTag");
            XlSerializationSupport.packAttribute(Serializer, "DocumentTagId", m_DocumentTagId);
            Serializer.endTag("", "FilterDocumentTag");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public void setDocumentTagId(String value)
      {
         m_DocumentTagId = value;
      }
   }

   /**
    * Follows the same pattern again and packs one FilterFolder element that carries the folder id.
    */
   public class FilterFolder implements Serializable
   {
      private String                                    m_FolderId   = null;

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "FilterFolder");
            // The id goes to packAttribute even when setFolderId was never called.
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
