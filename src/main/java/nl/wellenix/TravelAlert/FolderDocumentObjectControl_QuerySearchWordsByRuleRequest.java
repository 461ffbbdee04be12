/*
 * Builds and sends the QuerySearchWordsByRule request, which carries only text fields and no
 * lists. Callers set the fields, then call send(). send() posts this object under the
 * FolderDocumentObjectControl service path as an IXlMessageRequest whose pack() writes the fields
 * as XML. The returned parser is unpacked at once into a QuerySearchWordsByRuleReply. reset()
 * clears the fields but keeps the connection, so the same object can be refilled and sent again.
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
 * Request for QuerySearchWordsByRule: the search words that a rule offers for a text.
 */
public class FolderDocumentObjectControl_QuerySearchWordsByRuleRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_DeviceCode         = null;
   private String                                    m_ItemSearchText     = null;
   private String                                    m_OrganisationCode   = null;
   private String                                    m_RuleCode           = null;
   /**
    * Transient, so a deserialized request has no connection and send() throws
    * NoConnectionAvailable until send(XlConnection) provides one.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_QuerySearchWordsByRuleRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   /**
    * Checks the connection before creating any XlRequest. Unpack errors in the reply constructor
    * reach the caller here as XlException.
    */
   public FolderDocumentObjectControl_QuerySearchWordsByRuleReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentObjectControl_QuerySearchWordsByRuleReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "QuerySearchWordsByRule"));
   }

   /**
    * Replaces the stored connection, so later send() calls use this one as well.
    */
   public FolderDocumentObjectControl_QuerySearchWordsByRuleReply send(XlConnection Connection) throws XlException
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
      m_ItemSearchText = null;
      m_OrganisationCode = null;
      m_RuleCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      // Writes the five fields in alphabetical order inside one QuerySearchWordsByRule element.
      // Any serializer exception is wrapped as PackingFailed.
      try
      {
         Serializer.startTag("", "QuerySearchWordsByRule");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "ItemSearchText", m_ItemSearchText);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         XlSerializationSupport.packAttribute(Serializer, "RuleCode", m_RuleCode);
         Serializer.endTag("", "QuerySearchWordsByRule");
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

   public void setItemSearchText(String value)
   {
      m_ItemSearchText = value;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   public void setRuleCode(String value)
   {
      m_RuleCode = value;
   }
}
