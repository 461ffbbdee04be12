/*
 * Builds the QueryDocumentTagCategories message for the FolderDocumentControl service and sends it
 * over an XlConnection. Callers set any of the optional string fields, then call send(), which
 * posts this object (an IXlMessageRequest) to the service path together with the operation name.
 * The parser returned by postServiceRequest is handed straight to the reply's constructor, which
 * reads the answer. pack() writes the fields as children of a single QueryDocumentTagCategories
 * element. The connection is the only state kept between sends, and reset() clears the fields but
 * leaves it in place.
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
 * Request for QueryDocumentTagCategories, optionally filtered on a document type.
 */
public class FolderDocumentControl_QueryDocumentTagCategoriesRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode          = null;
   private String                                    m_DeviceCode               = null;
   private String                                    m_FilterDocumentTypeCode   = null;
   private String                                    m_FilterDocumentTypeId     = null;
   private String                                    m_OrganisationCode         = null;
   /**
    * Transient, so Java serialization skips it: a deserialized request holds a null connection,
    * and send() throws until send(Connection) supplies one.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentControl_QueryDocumentTagCategoriesRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentControl_QueryDocumentTagCategoriesReply send() throws XlException
   {
      // Checked before createRequest so that a request built with a null connection fails with
      // NoConnectionAvailable instead of a NullPointerException.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentControl_QueryDocumentTagCategoriesReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentControlMgr/ErpFx.Document.Generic.FolderDocumentControl", "QueryDocumentTagCategories"));
   }

   public FolderDocumentControl_QueryDocumentTagCategoriesReply send(XlConnection Connection) throws XlException
   {
      // The connection is kept for later send() calls as well; passing null here makes the
      // following send() throw NoConnectionAvailable.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_FilterDocumentTypeCode = null;
      m_FilterDocumentTypeId = null;
      m_OrganisationCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Fields are written in alphabetical name order, and each one goes to packAttribute
         // whether it is null or not.
         Serializer.startTag("", "QueryDocumentTagCategories");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "FilterDocumentTypeCode", m_FilterDocumentTypeCode);
         XlSerializationSupport.packAttribute(Serializer, "FilterDocumentTypeId", m_FilterDocumentTypeId);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.endTag("", "QueryDocumentTagCategories");
      }
      catch (Exception x)
      {
         // Every failure is wrapped as PackingFailed, including an XlException thrown by
         // packAttribute, which ends up nested inside a new one.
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

   public void setFilterDocumentTypeCode(String value)
   {
      m_FilterDocumentTypeCode = value;
   }

   public void setFilterDocumentTypeId(String value)
   {
      m_FilterDocumentTypeId = value;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }
}
