package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for Set: changes the property values of an existing folder document object.
 */
public class FolderDocumentObjectControl_SetRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode        = null;
   private String                                    m_DeviceCode             = null;
   private ArrayList<DocumentPropertyValue>          m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();
   private String                                    m_DocumentVersionNumber  = null;
   private String                                    m_FolderDocumentId       = null;
   private String                                    m_FolderDocumentObjectId = null;
   private String                                    m_OrganisationCode       = null;
   private String                                    m_RuleCode               = null;
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_SetRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentObjectControl_SetReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentObjectControl_SetReply(Req.postServiceRequest((IXlMessageRequest)this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "Set"));
   }

   public FolderDocumentObjectControl_SetReply send(XlConnection Connection) throws XlException
   {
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
      m_DocumentVersionNumber = null;
      m_FolderDocumentId = null;
      m_FolderDocumentObjectId = null;
      m_OrganisationCode = null;
      m_RuleCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Fields in alphabetical order; a list is a wrapper element named after the list, with
         // one element per item, and is left out when empty.
         Serializer.startTag("", "Set");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         if (m_DocumentPropertyValues.size() > 0)
         {
            Serializer.startTag("", "DocumentPropertyValues");
            for (DocumentPropertyValue value : m_DocumentPropertyValues)
               value.pack(Serializer);
            Serializer.endTag("", "DocumentPropertyValues");
         }
         XlSerializationSupport.packAttribute(Serializer, "DocumentVersionNumber", m_DocumentVersionNumber);
         XlSerializationSupport.packAttribute(Serializer, "FolderDocumentId", m_FolderDocumentId);
         XlSerializationSupport.packAttribute(Serializer, "FolderDocumentObjectId", m_FolderDocumentObjectId);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         XlSerializationSupport.packAttribute(Serializer, "RuleCode", m_RuleCode);
         Serializer.endTag("", "Set");
      }
      catch (Exception x)
      {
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

   public ArrayList<DocumentPropertyValue> getDocumentPropertyValues()
   {
      return m_DocumentPropertyValues;
   }

   public boolean isNullDocumentVersionNumber()
   {
      return m_DocumentVersionNumber == null;
   }

   public Long getDocumentVersionNumber() throws XlException
   {
      if (m_DocumentVersionNumber == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentVersionNumber");
      Long value = new Long(m_DocumentVersionNumber);
      return value;
   }

   public void setDocumentVersionNumber(Long value)
   {
      m_DocumentVersionNumber = value.toString();
   }

   public void resetDocumentVersionNumber()
   {
      m_DocumentVersionNumber = null;
   }

   public boolean isNullFolderDocumentId()
   {
      return m_FolderDocumentId == null;
   }

   public String getFolderDocumentId() throws XlException
   {
      if (m_FolderDocumentId == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentId");
      return m_FolderDocumentId;
   }

   public void setFolderDocumentId(String value)
   {
      m_FolderDocumentId = value;
   }

   public void resetFolderDocumentId()
   {
      m_FolderDocumentId = null;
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

   public boolean isNullOrganisationCode()
   {
      return m_OrganisationCode == null;
   }

   public String getOrganisationCode() throws XlException
   {
      if (m_OrganisationCode == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "OrganisationCode");
      return m_OrganisationCode;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   public void resetOrganisationCode()
   {
      m_OrganisationCode = null;
   }

   public boolean isNullRuleCode()
   {
      return m_RuleCode == null;
   }

   public String getRuleCode() throws XlException
   {
      if (m_RuleCode == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "RuleCode");
      return m_RuleCode;
   }

   public void setRuleCode(String value)
   {
      m_RuleCode = value;
   }

   public void resetRuleCode()
   {
      m_RuleCode = null;
   }

   /**
    * A property value; DocumentPropertyValues holds its nested values, packed the same way.
    */
   public class DocumentPropertyValue implements Serializable
   {
      private String                                    m_DocumentPropertyCode   = null;
      private String                                    m_DocumentPropertyValue  = null;
      private ArrayList<DocumentPropertyValue>          m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();

      public void reset()
      {
         m_DocumentPropertyCode = null;
         m_DocumentPropertyValue = null;
         m_DocumentPropertyValues.clear();
      }

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "DocumentPropertyValue");
            XlSerializationSupport.packAttribute(Serializer, "DocumentPropertyCode", m_DocumentPropertyCode);
            XlSerializationSupport.packAttribute(Serializer, "DocumentPropertyValue", m_DocumentPropertyValue);
            if (m_DocumentPropertyValues.size() > 0)
            {
               Serializer.startTag("", "DocumentPropertyValues");
               for (DocumentPropertyValue value : m_DocumentPropertyValues)
                  value.pack(Serializer);
               Serializer.endTag("", "DocumentPropertyValues");
            }
            Serializer.endTag("", "DocumentPropertyValue");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public boolean isNullDocumentPropertyCode()
      {
         return m_DocumentPropertyCode == null;
      }

      public String getDocumentPropertyCode() throws XlException
      {
         if (m_DocumentPropertyCode == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyCode");
         return m_DocumentPropertyCode;
      }

      public void setDocumentPropertyCode(String value)
      {
         m_DocumentPropertyCode = value;
      }

      public void resetDocumentPropertyCode()
      {
         m_DocumentPropertyCode = null;
      }

      public boolean isNullDocumentPropertyValue()
      {
         return m_DocumentPropertyValue == null;
      }

      public String getDocumentPropertyValue() throws XlException
      {
         if (m_DocumentPropertyValue == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyValue");
         return m_DocumentPropertyValue;
      }

      public void setDocumentPropertyValue(String value)
      {
         m_DocumentPropertyValue = value;
      }

      public void resetDocumentPropertyValue()
      {
         m_DocumentPropertyValue = null;
      }

      public ArrayList<DocumentPropertyValue> getDocumentPropertyValues()
      {
         return m_DocumentPropertyValues;
      }
   }
}
