/*
 * Builds and sends the Get call of the folder document object control service. Callers set the
 * codes, object id and rule, add filter Property items to the list returned by getProperties, and
 * then call send. send hands this object to postServiceRequest together with the service path and
 * the method name Get, and wraps the result in a FolderDocumentObjectControl_GetReply. pack is the
 * IXlMessageRequest method that writes the object as a Get element. The connection is transient,
 * so a deserialized request carries none and needs send(XlConnection) before it can be used.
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
 * Request for Get: the property values of one folder document object, optionally through a rule
 * with filter Properties.
 */
public class FolderDocumentObjectControl_GetRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode        = null;
   private String                                    m_DeviceCode             = null;
   private String                                    m_FolderDocumentObjectId = null;
   private String                                    m_OrganisationCode       = null;
   private ArrayList<Property>                       m_Properties             = new ArrayList<Property>();
   private String                                    m_RuleCode               = null;
   /**
    * Transient, so it is left out of serialization. After deserialization it is null, and send()
    * throws NoConnectionAvailable until send(XlConnection) supplies a connection.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_GetRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   /**
    * Each call creates a new XlRequest from the stored connection. It posts to the
    * FolderDocumentObjectControl service path with the method name Get and builds the reply from
    * what postServiceRequest returns.
    */
   public FolderDocumentObjectControl_GetReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentObjectControl_GetReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "Get"));
   }

   /**
    * Stores the given connection before delegating, so later calls to send() without arguments
    * reuse it. Passing null leads to NoConnectionAvailable.
    */
   public FolderDocumentObjectControl_GetReply send(XlConnection Connection) throws XlException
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
      m_FolderDocumentObjectId = null;
      m_OrganisationCode = null;
      // Empties the list in place, so a reference obtained earlier from getProperties also sees it
      // empty.
      m_Properties.clear();
      m_RuleCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Fields in alphabetical order; a list is a wrapper element named after the list, with
         // one element per item, written even when the list is empty.
         Serializer.startTag("", "Get");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "FolderDocumentObjectId", m_FolderDocumentObjectId);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.startTag("", "Properties");
         for (Property value : m_Properties)
            value.pack(Serializer);
         Serializer.endTag("", "Properties");
         XlSerializationSupport.packAttribute(Serializer, "RuleCode", m_RuleCode);
         Serializer.endTag("", "Get");
      }
      catch (Exception x)
      {
         // Serializer errors, such as IOException, IllegalArgumentException or
         // IllegalStateException from startTag or endTag, surface as an XlException with
         // PackingFailed and the cause attached.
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

   public void setFolderDocumentObjectId(String value)
   {
      m_FolderDocumentObjectId = value;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   /**
    * Returns the live list, not a copy: callers add Property items to it directly, and reset
    * clears this same list. Property is an inner class, so items are created through a request
    * instance, as request.new Property().
    */
   public ArrayList<Property> getProperties()
   {
      return m_Properties;
   }

   public void setRuleCode(String value)
   {
      m_RuleCode = value;
   }

   /**
    * A filter property: a property code with the value to match.
    */
   public class Property implements Serializable
   {
      /**
       * Code of the property to filter on. It stays null until setPropertyCode is called.
       */
      private String                                    m_PropertyCode       = null;
      private String                                    m_PropertyValue      = null;

      /**
       * Writes one Property element holding PropertyCode and then PropertyValue. The outer pack
       * calls it once per list item, inside the Properties wrapper.
       */
      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "Property");
            XlSerializationSupport.packAttribute(Serializer, "PropertyCode", m_PropertyCode);
            XlSerializationSupport.packAttribute(Serializer, "PropertyValue", m_PropertyValue);
            Serializer.endTag("", "Property");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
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
