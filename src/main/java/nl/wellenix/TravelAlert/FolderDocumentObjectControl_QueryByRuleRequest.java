/*
 * Sends the QueryByRule call. Callers set the codes and the rule, add FilterDocumentTag items and
 * a tree of Property items through the lists returned by the getters, set the row counts, and then
 * call send. send posts this object with that method name through a new request from the stored
 * connection, and wraps the answer in a FolderDocumentObjectControl_QueryByRuleReply. pack writes
 * the fields in alphabetical order, and each Property packs its own nested Properties before its
 * code and value, recursing down the tree.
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
 * Request for QueryByRule: the folder document objects that a rule selects, filtered by
 * Properties (nested to any depth) and document tags, paged by SkipRowCount and MaxRowCount.
 */
public class FolderDocumentObjectControl_QueryByRuleRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_DeviceCode         = null;
   private ArrayList<FilterDocumentTag>              m_FilterDocumentTags = new ArrayList<FilterDocumentTag>();
   /**
    * Held as decimal text, set from a Long through setMaxRowCount. It is null until set, and null
    * again after reset.
    */
   private String                                    m_MaxRowCount        = null;
   private String                                    m_OrganisationCode   = null;
   private ArrayList<Property>                       m_Properties         = new ArrayList<Property>();
   private String                                    m_RuleCode           = null;
   /**
    * Held as decimal text in the same way as MaxRowCount, set through setSkipRowCount.
    */
   private String                                    m_SkipRowCount       = null;
   /**
    * Transient, so a deserialized request has no connection and send() throws
    * NoConnectionAvailable until send(XlConnection) supplies one.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_QueryByRuleRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   /**
    * Each call creates a new XlRequest from the stored connection, posts this object with the
    * method name QueryByRule, and builds the reply from the result.
    */
   public FolderDocumentObjectControl_QueryByRuleReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentObjectControl_QueryByRuleReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "QueryByRule"));
   }

   /**
    * Stores the given connection before delegating, so later calls to send() without arguments
    * keep using it.
    */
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
      // Both row counts go back to null here, which their Long setters cannot do.
      m_SkipRowCount = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Fields in alphabetical order; a list is a wrapper element named after the list, with
         // one element per item, written even when the list is empty.
         Serializer.startTag("", "QueryByRule");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         // FilterDocumentTags comes right after DeviceCode to keep the alphabetical order of the
         // elements.
         Serializer.startTag("", "FilterDocumentTags");
         for (FilterDocumentTag value : m_FilterDocumentTags)
            value.pack(Serializer);
         Serializer.endTag("", "FilterDocumentTags");
         XlSerializationSupport.packAttribute(Serializer, "MaxRowCount", m_MaxRowCount);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.startTag("", "Properties");
         for (Property value : m_Properties)
            value.pack(Serializer);
         Serializer.endTag("", "Properties");
         XlSerializationSupport.packAttribute(Serializer, "RuleCode", m_RuleCode);
         XlSerializationSupport.packAttribute(Serializer, "SkipRowCount", m_SkipRowCount);
         Serializer.endTag("", "QueryByRule");
      }
      catch (Exception x)
      {
         // Serializer errors are reported as PackingFailed, with the cause kept.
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

   public ArrayList<FilterDocumentTag> getFilterDocumentTags()
   {
      return m_FilterDocumentTags;
   }

   public void setMaxRowCount(Long value)
   {
      // Stores the decimal text of the number, so setMaxRowCount(50L) packs "50". A null argument
      // throws a NullPointerException here, so reset is the only way to return the field to null.
      m_MaxRowCount = value.toString();
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   public ArrayList<Property> getProperties()
   {
      return m_Properties;
   }

   public void setRuleCode(String value)
   {
      m_RuleCode = value;
   }

   public void setSkipRowCount(Long value)
   {
      // Works the same way as setMaxRowCount: setSkipRowCount(100L) stores "100", and a null
      // argument throws a NullPointerException.
      m_SkipRowCount = value.toString();
   }

   /**
    * A document tag the objects must carry.
    */
   public class FilterDocumentTag implements Serializable
   {
      private String                                    m_DocumentTagId      = null;

      /**
       * Writes one FilterDocumentTag element holding DocumentTagId. The outer pack calls it once
       * per item, inside the FilterDocumentTags wrapper.
       */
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
    * A filter property; Properties holds its nested filter properties, packed the same way.
    */
   public class Property implements Serializable
   {
      /**
       * Child filter properties. Each one is packed inside this property's Properties element, so
       * the XML nesting mirrors this tree.
       */
      private ArrayList<Property>                       m_Properties         = new ArrayList<Property>();
      private String                                    m_PropertyCode       = null;
      private String                                    m_PropertyValue      = null;

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "Property");
            // Nested properties come first inside each Property, then the code and the value,
            // which keeps the alphabetical order. The wrapper is written even for a leaf, so a
            // property A with one child B packs as A's Properties holding B (with its own empty
            // Properties), followed by A's code and value.
            Serializer.startTag("", "Properties");
            for (Property value : m_Properties)
               value.pack(Serializer);
            Serializer.endTag("", "Properties");
            XlSerializationSupport.packAttribute(Serializer, "PropertyCode", m_PropertyCode);
            XlSerializationSupport.packAttribute(Serializer, "PropertyValue", m_PropertyValue);
            Serializer.endTag("", "Property");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      /**
       * Returns the live list of children. The tree must not loop: adding a Property to its own
       * list, directly or through a descendant, makes pack recurse until the stack overflows.
       */
      public ArrayList<Property> getProperties()
      {
         return m_Properties;
      }

      public void setPropertyCode(String value)
      {
         m_PropertyCode = value;
      }

      public void setPropertyValue(String value)
      {
         m_PropertyValue = value;
      }
   }
}
