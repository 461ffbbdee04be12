/*
 * Builds and sends an ObtainUserAssociations message. The two setters fill the object, and send()
 * posts it on the stored connection, where pack writes it as XML. The returned parser is unpacked
 * into an ObtainUserAssociationsReply holding the list of associations.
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
 * Request for ObtainUserAssociations: the ways (e-mail address, Facebook, LinkedIn) a user signs
 * in.
 */
public class ApplicationControl_ObtainUserAssociationsRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode   = null;
   private String                                    m_UserCode          = null;
   /**
    * Transient, so a Java-deserialized request has no connection and only send(XlConnection) can
    * send it.
    */
   private transient XlConnection                    m_Connection;

   public ApplicationControl_ObtainUserAssociationsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public ApplicationControl_ObtainUserAssociationsReply send() throws XlException
   {
      // With no connection, the call fails with NoConnectionAvailable before a request is created.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new ApplicationControl_ObtainUserAssociationsReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/ApplicationControlMgr/ErpFx.Application.Generic.ApplicationControl", "ObtainUserAssociations"));
   }

   public ApplicationControl_ObtainUserAssociationsReply send(XlConnection Connection) throws XlException
   {
      // Replaces the stored connection for this call and for later send() calls.
      m_Connection = Connection;
      return send();
   }

   /**
    * Clears both fields and keeps the connection, so the object can be sent again for another
    * user.
    */
   public void reset()
   {
      m_ApplicationCode = null;
      m_UserCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Writes ApplicationCode and then UserCode inside one ObtainUserAssociations element.
         Serializer.startTag("", "ObtainUserAssociations");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "UserCode", m_UserCode);
         Serializer.endTag("", "ObtainUserAssociations");
      }
      catch (Exception x)
      {
         // Any serializer failure is reported as PackingFailed, with the cause attached.
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }

   public void setApplicationCode(String value)
   {
      m_ApplicationCode = value;
   }

   public void setUserCode(String value)
   {
      m_UserCode = value;
   }
}
