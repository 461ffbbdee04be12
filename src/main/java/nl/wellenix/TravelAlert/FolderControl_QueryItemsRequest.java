/*
 * Builds a query for folder items and posts it over an XlConnection, returning the parsed
 * FolderControl_QueryItemsReply. Callers set the fields they need and then call send. send creates
 * a request from the connection and posts this object to the QueryItems operation of the
 * FolderControl service path. Along the way pack writes the fields as a QueryItems element, and
 * the returned parser is given to the reply constructor. Fields are held as text, so the numeric
 * getters parse on demand, and every getter throws XlException when its field is unset.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

public class FolderControl_QueryItemsRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode          = null;
   private String                                    m_DeviceCode               = null;
   private String                                    m_FolderDocumentObjectId   = null;
   private String                                    m_ItemPath                 = null;
   private String                                    m_MaxRowCount              = null;
   private String                                    m_SkipRowCount             = null;
   /**
    * Transient, so it is not serialized. A deserialized request has no connection until
    * send(Connection) supplies one.
    */
   private transient XlConnection                    m_Connection;

   public FolderControl_QueryItemsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderControl_QueryItemsReply send() throws XlException
   {
      // Checked before any request is created. It fails when the request was constructed with null
      // or has just been deserialized.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // This object is passed as the request, so its pack method writes the body. The reply
      // constructor unpacks at once, so parse errors surface here as UnpackingFailed.
      return new FolderControl_QueryItemsReply(Req.postServiceRequest(this, "/ErpFx/Sharing/FolderControlMgr/ErpFx.Sharing.Generic.FolderControl", "QueryItems"));
   }

   /**
    * Replaces the stored connection, so later calls to send() without an argument use it too.
    */
   public FolderControl_QueryItemsReply send(XlConnection Connection) throws XlException
   {
      m_Connection = Connection;
      return send();
   }

   /**
    * Clears the six fields but keeps the connection, so the same request can be filled again and
    * resent.
    */
   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_FolderDocumentObjectId = null;
      m_ItemPath = null;
      m_MaxRowCount = null;
      m_SkipRowCount = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Writes all six fields, in a fixed order, inside one QueryItems element. Each field is
         // passed to packAttribute even when it is null.
         Serializer.startTag("", "QueryItems");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "FolderDocumentObjectId", m_FolderDocumentObjectId);
         XlSerializationSupport.packAttribute(Serializer, "ItemPath", m_ItemPath);
         XlSerializationSupport.packAttribute(Serializer, "MaxRowCount", m_MaxRowCount);
         XlSerializationSupport.packAttribute(Serializer, "SkipRowCount", m_SkipRowCount);
         Serializer.endTag("", "QueryItems");
      }
      catch (Exception x)
      {
         // Any serializer failure is rethrown as PackingFailed with the cause kept.
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }

   public boolean isNullApplicationCode()
   {
      return m_ApplicationCode == null;
   }

   public String getApplicationCode() throws XlException
   {
      if (m_ApplicationCode == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "ApplicationCode");
      return m_ApplicationCode;
   }

   public void setApplicationCode(String value)
   {
      m_ApplicationCode = value;
   }

   public void resetApplicationCode()
   {
      m_ApplicationCode = null;
   }

   public boolean isNullDeviceCode()
   {
      return m_DeviceCode == null;
   }

   public String getDeviceCode() throws XlException
   {
      if (m_DeviceCode == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "DeviceCode");
      return m_DeviceCode;
   }

   public void setDeviceCode(String value)
   {
      m_DeviceCode = value;
   }

   public void resetDeviceCode()
   {
      m_DeviceCode = null;
   }

   public boolean isNullFolderDocumentObjectId()
   {
      return m_FolderDocumentObjectId == null;
   }

   public String getFolderDocumentObjectId() throws XlException
   {
      if (m_FolderDocumentObjectId == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectId");
      return m_FolderDocumentObjectId;
   }

   public void setFolderDocumentObjectId(String value)
   {
      m_FolderDocumentObjectId = value;
   }

   public void resetFolderDocumentObjectId()
   {
      m_FolderDocumentObjectId = null;
   }

   public boolean isNullItemPath()
   {
      return m_ItemPath == null;
   }

   public String getItemPath() throws XlException
   {
      if (m_ItemPath == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "ItemPath");
      return m_ItemPath;
   }

   public void setItemPath(String value)
   {
      m_ItemPath = value;
   }

   public void resetItemPath()
   {
      m_ItemPath = null;
   }

   public boolean isNullMaxRowCount()
   {
      return m_MaxRowCount == null;
   }

   /**
    * new Long parses decimal text. A non-numeric value raises NumberFormatException, which is not
    * wrapped in XlException.
    */
   public Long getMaxRowCount() throws XlException
   {
      if (m_MaxRowCount == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "MaxRowCount");
      return new Long(m_MaxRowCount);
   }

   /**
    * value must be non-null because toString is called on it. It is stored as decimal text, so 50
    * becomes "50".
    */
   public void setMaxRowCount(Long value)
   {
      m_MaxRowCount = value.toString();
   }

   public void resetMaxRowCount()
   {
      m_MaxRowCount = null;
   }

   public boolean isNullSkipRowCount()
   {
      return m_SkipRowCount == null;
   }

   public Long getSkipRowCount() throws XlException
   {
      if (m_SkipRowCount == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "SkipRowCount");
      // Same conversion as getMaxRowCount; a non-numeric value escapes as NumberFormatException.
      return new Long(m_SkipRowCount);
   }

   public void setSkipRowCount(Long value)
   {
      // value must be non-null; it is stored as decimal text, which pack writes as the
      // SkipRowCount attribute.
      m_SkipRowCount = value.toString();
   }

   public void resetSkipRowCount()
   {
      m_SkipRowCount = null;
   }

}
