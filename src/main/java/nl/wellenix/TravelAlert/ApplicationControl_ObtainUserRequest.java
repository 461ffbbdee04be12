/*
 * Builds and sends an ObtainUser message. The two setters fill the object, and send() posts it on
 * the stored connection, where pack writes it as XML. The returned parser is unpacked into an
 * ObtainUserReply.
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
 * Request for ObtainUser: reads a user's profile.
 */
public class ApplicationControl_ObtainUserRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode   = null;
   private String                                    m_UserCode          = null;
   /**
    * Transient, so after Java deserialization this is null and only send(XlConnection) can send
    * the request.
    */
   private transient XlConnection                    m_Connection;

   public ApplicationControl_ObtainUserRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public ApplicationControl_ObtainUserReply send() throws XlException
   {
      // Fails with NoConnectionAvailable before a request is created when no connection is stored.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new ApplicationControl_ObtainUserReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/ApplicationControlMgr/ErpFx.Application.Generic.ApplicationControl", "ObtainUser"));
   }

   public ApplicationControl_ObtainUserReply send(XlConnection Connection) throws XlException
   {
      // Replaces the stored connection for this call and for later send() calls.
      m_Connection = Connection;
      return send();
   }

   /**
    * Clears both fields and keeps the connection, so the object can be reused.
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
         // Writes ApplicationCode and then UserCode inside one ObtainUser element.
         Serializer.startTag("", "ObtainUser");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "UserCode", m_UserCode);
         Serializer.endTag("", "ObtainUser");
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
