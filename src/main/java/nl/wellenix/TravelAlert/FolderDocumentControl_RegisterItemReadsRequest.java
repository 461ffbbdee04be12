/*
 * Builds and sends a RegisterItemReads call that reports read times for a list of folder items.
 * Callers set the codes, then fill the live list from getFolderItemReads with FolderItemRead
 * objects. send posts the request through the connection and wraps the answer in a reply. pack
 * writes the codes and a FolderItemReads wrapper, and each FolderItemRead packs itself into that
 * wrapper. reset empties the codes and the list and keeps the connection.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for RegisterItemReads: registers when the listed folder items were read.
 */
public class FolderDocumentControl_RegisterItemReadsRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_DeviceCode         = null;
   /**
    * Created at construction and never replaced, so a list reference taken from getFolderItemReads
    * stays valid across reset, which only clears it.
    */
   private ArrayList<FolderItemRead>                 m_FolderItemReads    = new ArrayList<FolderItemRead>();
   private String                                    m_OrganisationCode   = null;
   /**
    * Transient: after deserialization it is null, and send() throws NoConnectionAvailable until
    * send(Connection) is used.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_RegisterItemReadsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentControl_RegisterItemReadsReply send() throws XlException
   {
      // No request is attempted without a connection. Each successful call builds a new XlRequest
      // and parses its answer in the reply constructor.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentControl_RegisterItemReadsReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentControlMgr/ErpFx.Document.Generic.FolderDocumentControl", "RegisterItemReads"));
   }

   public FolderDocumentControl_RegisterItemReadsReply send(XlConnection Connection) throws XlException
   {
      // Replaces the stored connection, so it is also used by any later send().
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      // The list is emptied in place rather than replaced, for the same reason the field is never
      // reassigned.
      m_FolderItemReads.clear();
      m_OrganisationCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "RegisterItemReads");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         // The wrapper is written even when the list is empty, and items appear in list order.
         // OrganisationCode comes after the wrapper to keep the alphabetical field order.
         Serializer.startTag("", "FolderItemReads");
         for (FolderItemRead value : m_FolderItemReads)
            value.pack(Serializer);
         Serializer.endTag("", "FolderItemReads");
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.endTag("", "RegisterItemReads");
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

   public ArrayList<FolderItemRead> getFolderItemReads()
   {
      // Returns the live list, not a copy: items added here are exactly what pack writes.
      return m_FolderItemReads;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   /**
    * A non-static inner class, so each item needs an enclosing request and is created as
    * request.new FolderItemRead(). Serializing an item also serializes that request.
    */
   public class FolderItemRead implements Serializable
   {
      private String                                    m_FolderItemId              = null;
      private String                                    m_FolderItemReadTimestamp   = null;
      private String                                    m_FolderItemType            = null;

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "FolderItemRead");
            XlSerializationSupport.packAttribute(Serializer, "FolderItemId", m_FolderItemId);
            XlSerializationSupport.packAttribute(Serializer, "FolderItemReadTimestamp", m_FolderItemReadTimestamp);
            XlSerializationSupport.packAttribute(Serializer, "FolderItemType", m_FolderItemType);
            Serializer.endTag("", "FolderItemRead");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public void setFolderItemId(String value)
      {
         m_FolderItemId = value;
      }

      public void setFolderItemReadTimestamp(Date value)
      {
         // Stores the time as text in the pattern year/month/day, a space, then
         // hours:minutes:seconds:milliseconds, with 24-hour hours. SimpleDateFormat uses the
         // default time zone.
         SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
         m_FolderItemReadTimestamp = format.format(value);
      }

      public void setFolderItemType(FolderItemType value)
      {
         // Keeps the string form of the type's getValue(), which pack then writes as the
         // FolderItemType field.
         m_FolderItemType = value.getValue().toString();
      }
   }
}
