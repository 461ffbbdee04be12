/*
 * Builds a ReadSearchItemByRule service call from five string fields and sends it. Callers fill
 * the fields through the setters, then call send(). send() takes a new XlRequest from the
 * connection, posts this object to the FolderDocumentObjectControl service and passes the returned
 * parser to a ReadSearchItemByRuleReply. The connection is kept apart from the request fields:
 * reset() leaves it in place, and send(Connection) replaces it.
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
 * Request for ReadSearchItemByRule: one search item of a rule, by its id.
 */
public class FolderDocumentObjectControl_ReadSearchItemByRuleRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_DeviceCode         = null;
   private String                                    m_OrganisationCode   = null;
   private String                                    m_RuleCode           = null;
   private String                                    m_SearchItemId       = null;
   /**
    * Transient, so Java serialization skips it. A deserialized request therefore has a null
    * connection, and send() fails until send(Connection) supplies one.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_ReadSearchItemByRuleRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public FolderDocumentObjectControl_ReadSearchItemByRuleReply send() throws XlException
   {
      // Checked when sending rather than in the constructor, so a request may be built with a null
      // connection and given one later.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // The operation name passed here is the same text as the root element that pack writes.
      return new FolderDocumentObjectControl_ReadSearchItemByRuleReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "ReadSearchItemByRule"));
   }

   public FolderDocumentObjectControl_ReadSearchItemByRuleReply send(XlConnection Connection) throws XlException
   {
      // The new connection stays stored, so later calls to send() without an argument also use it.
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
      m_OrganisationCode = null;
      m_RuleCode = null;
      m_SearchItemId = null;
   }

   /**
    * Any exception from the serializer is rethrown as XlException with PackingFailed, so callers
    * handle one exception type.
    */
   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "ReadSearchItemByRule");
         // Fields go out in alphabetical order of name. Each is passed to packAttribute as it
         // stands, which is null when it was never set.
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         XlSerializationSupport.packAttribute(Serializer, "RuleCode", m_RuleCode);
         XlSerializationSupport.packAttribute(Serializer, "SearchItemId", m_SearchItemId);
         Serializer.endTag("", "ReadSearchItemByRule");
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

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   public void setRuleCode(String value)
   {
      m_RuleCode = value;
   }

   public void setSearchItemId(String value)
   {
      m_SearchItemId = value;
   }
}
