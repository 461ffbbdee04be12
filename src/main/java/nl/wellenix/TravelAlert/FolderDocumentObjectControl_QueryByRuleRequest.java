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
 * Request for QueryByRule: the folder document objects that a rule selects, filtered by
 * Properties (nested to any depth) and document tags, paged by SkipRowCount and MaxRowCount.
 */
public class FolderDocumentObjectControl_QueryByRuleRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_DeviceCode         = null;
   private ArrayList<FilterDocumentTag>              m_FilterDocumentTags = new ArrayList<FilterDocumentTag>();
   private String                                    m_MaxRowCount        = null;
   private String                                    m_OrganisationCode   = null;
   private ArrayList<Property>                       m_Properties         = new ArrayList<Property>();
   private String                                    m_RuleCode           = null;
   private String                                    m_SkipRowCount       = null;
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_QueryByRuleRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentObjectControl_QueryByRuleReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentObjectControl_QueryByRuleReply(Req.postServiceRequest((IXlMessageRequest)this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "QueryByRule"));
   }

   public FolderDocumentObjectControl_QueryByRuleReply send(XlConnection Connection) throws XlException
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
      m_FilterDocumentTags.clear();
      m_MaxRowCount = null;
      m_OrganisationCode = null;
      m_Properties.clear();
      m_RuleCode = null;
      m_SkipRowCount = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Fields in alphabetical order; a list is a wrapper element named after the list, with
         // one element per item, and is left out when empty.
         Serializer.startTag("", "QueryByRule");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         if (m_FilterDocumentTags.size() > 0)
         {
            Serializer.startTag("", "FilterDocumentTags");
            for (FilterDocumentTag value : m_FilterDocumentTags)
               value.pack(Serializer);
            Serializer.endTag("", "FilterDocumentTags");
         }
         XlSerializationSupport.packAttribute(Serializer, "MaxRowCount", m_MaxRowCount);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         if (m_Properties.size() > 0)
         {
            Serializer.startTag("", "Properties");
            for (Property value : m_Properties)
               value.pack(Serializer);
            Serializer.endTag("", "Properties");
         }
         XlSerializationSupport.packAttribute(Serializer, "RuleCode", m_RuleCode);
         XlSerializationSupport.packAttribute(Serializer, "SkipRowCount", m_SkipRowCount);
         Serializer.endTag("", "QueryByRule");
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

   public ArrayList<FilterDocumentTag> getFilterDocumentTags()
   {
      return m_FilterDocumentTags;
   }

   public boolean isNullMaxRowCount()
   {
      return m_MaxRowCount == null;
   }

   public Long getMaxRowCount() throws XlException
   {
      if (m_MaxRowCount == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "MaxRowCount");
      Long value = new Long(m_MaxRowCount);
      return value;
   }

   public void setMaxRowCount(Long value)
   {
      m_MaxRowCount = value.toString();
   }

   public void resetMaxRowCount()
   {
      m_MaxRowCount = null;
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

   public ArrayList<Property> getProperties()
   {
      return m_Properties;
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

   public boolean isNullSkipRowCount()
   {
      return m_SkipRowCount == null;
   }

   public Long getSkipRowCount() throws XlException
   {
      if (m_SkipRowCount == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "SkipRowCount");
      Long value = new Long(m_SkipRowCount);
      return value;
   }

   public void setSkipRowCount(Long value)
   {
      m_SkipRowCount = value.toString();
   }

   public void resetSkipRowCount()
   {
      m_SkipRowCount = null;
   }

   /**
    * A document tag the objects must carry.
    */
   public class FilterDocumentTag implements Serializable
   {
      private String                                    m_DocumentTagId      = null;

      public void reset()
      {
         m_DocumentTagId = null;
      }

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

      public boolean isNullDocumentTagId()
      {
         return m_DocumentTagId == null;
      }

      public String getDocumentTagId() throws XlException
      {
         if (m_DocumentTagId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTagId");
         return m_DocumentTagId;
      }

      public void setDocumentTagId(String value)
      {
         m_DocumentTagId = value;
      }

      public void resetDocumentTagId()
      {
         m_DocumentTagId = null;
      }
   }

   /**
    * A filter property; Properties holds its nested filter properties, packed the same way.
    */
   public class Property implements Serializable
   {
      private ArrayList<Property>                       m_Properties         = new ArrayList<Property>();
      private String                                    m_PropertyCode       = null;
      private String                                    m_PropertyValue      = null;

      public void reset()
      {
         m_Properties.clear();
         m_PropertyCode = null;
         m_PropertyValue = null;
      }

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "Property");
            if (m_Properties.size() > 0)
            {
               Serializer.startTag("", "Properties");
               for (Property value : m_Properties)
                  value.pack(Serializer);
               Serializer.endTag("", "Properties");
            }
            XlSerializationSupport.packAttribute(Serializer, "PropertyCode", m_PropertyCode);
            XlSerializationSupport.packAttribute(Serializer, "PropertyValue", m_PropertyValue);
            Serializer.endTag("", "Property");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public ArrayList<Property> getProperties()
      {
         return m_Properties;
      }

      public boolean isNullPropertyCode()
      {
         return m_PropertyCode == null;
      }

      public String getPropertyCode() throws XlException
      {
         if (m_PropertyCode == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "PropertyCode");
         return m_PropertyCode;
      }

      public void setPropertyCode(String value)
      {
         m_PropertyCode = value;
      }

      public void resetPropertyCode()
      {
         m_PropertyCode = null;
      }

      public boolean isNullPropertyValue()
      {
         return m_PropertyValue == null;
      }

      public String getPropertyValue() throws XlException
      {
         if (m_PropertyValue == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "PropertyValue");
         return m_PropertyValue;
      }

      public void setPropertyValue(String value)
      {
         m_PropertyValue = value;
      }

      public void resetPropertyValue()
      {
         m_PropertyValue = null;
      }
   }
}
