/*
 * Builds a Refresh service call and sends it. The call carries a folder document id, a rule code,
 * context codes and a flat list of property values. Callers set the scalar fields, add
 * DocumentPropertyValue items to the list from getDocumentPropertyValues, then call send(). send()
 * posts this object through a new XlRequest and parses the answer as a RefreshReply. The item type
 * is a non-static inner class, so items are created from a request instance, as request.new
 * DocumentPropertyValue(). reset() clears the fields and the list but keeps the connection.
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
 * Request for Refresh: lets a rule recompute the property values of a folder document from the
 * values given.
 */
public class FolderDocumentObjectControl_RefreshRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode        = null;
   private String                                    m_DeviceCode             = null;
   /**
    * Created once and never replaced. The getter hands out this same list, so items added through
    * it are the ones packed.
    */
   private ArrayList<DocumentPropertyValue>          m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();
   private String                                    m_FolderDocumentId       = null;
   private String                                    m_OrganisationCode       = null;
   private String                                    m_RuleCode               = null;
   /**
    * Transient, so after Java deserialization it is null and send() throws until send(Connection)
    * supplies one.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_RefreshRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentObjectControl_RefreshReply send() throws XlException
   {
      // Checked only here, at send time; the constructor accepts null.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // The operation name "Refresh" is the same text as the root element that pack writes.
      return new FolderDocumentObjectControl_RefreshReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "Refresh"));
   }

   public FolderDocumentObjectControl_RefreshReply send(XlConnection Connection) throws XlException
   {
      // Stays stored for later calls to send() without an argument.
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
      m_DocumentPropertyValues.clear();
      m_FolderDocumentId = null;
      m_OrganisationCode = null;
      m_RuleCode = null;
   }

   /**
    * Serializer failures of any kind are rethrown as XlException with PackingFailed.
    */
   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Fields in alphabetical order; a list is a wrapper element named after the list, with
         // one element per item, written even when the list is empty.
         Serializer.startTag("", "Refresh");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         // With no items this writes an empty DocumentPropertyValues element. With two items it
         // holds two DocumentPropertyValue elements, in list order.
         Serializer.startTag("", "DocumentPropertyValues");
         for (DocumentPropertyValue value : m_DocumentPropertyValues)
            value.pack(Serializer);
         Serializer.endTag("", "DocumentPropertyValues");
         XlSerializationSupport.packAttribute(Serializer, "FolderDocumentId", m_FolderDocumentId);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         XlSerializationSupport.packAttribute(Serializer, "RuleCode", m_RuleCode);
         Serializer.endTag("", "Refresh");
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
    * Live list: add items here before sending. reset() empties it.
    */
   public ArrayList<DocumentPropertyValue> getDocumentPropertyValues()
   {
      return m_DocumentPropertyValues;
   }

   public void setFolderDocumentId(String value)
   {
      m_FolderDocumentId = value;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   public void setRuleCode(String value)
   {
      m_RuleCode = value;
   }

   /**
    * A property value given to the rule.
    */
   public class DocumentPropertyValue implements Serializable
   {
      /**
       * Both are null until set, and pack passes them to packAttribute as they are.
       */
      private String                                    m_DocumentPropertyCode  = null;
      private String                                    m_DocumentPropertyValue = null;

      /**
       * Writes one DocumentPropertyValue element with the code, then the value. It has no nested
       * list, so the values sent with Refresh are only one level deep, while the reply's values
       * nest.
       */
      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "DocumentPropertyValue");
            XlSerializationSupport.packAttribute(Serializer, "DocumentPropertyCode", m_DocumentPropertyCode);
            XlSerializationSupport.packAttribute(Serializer, "DocumentPropertyValue", m_DocumentPropertyValue);
            Serializer.endTag("", "DocumentPropertyValue");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public void setDocumentPropertyCode(String value)
      {
         m_DocumentPropertyCode = value;
      }

      public void setDocumentPropertyValue(String value)
      {
         m_DocumentPropertyValue = value;
      }
   }
}
