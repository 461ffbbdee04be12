/*
 * Builds the ResetUserPassword call from an application code, a user code and a password mode.
 * send() posts it through its XlConnection and returns the parsed
 * ApplicationControl_ResetUserPasswordReply. pack writes the three values under one
 * ResetUserPassword element. reset nulls them but keeps the connection for reuse.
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
 * Request for ResetUserPassword: has the server send the user a new password.
 */
public class ApplicationControl_ResetUserPasswordRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_UserCode           = null;
   private String                                    m_UserPasswordMode   = null;
   /**
    * Transient, so a request restored by Java serialization has no connection until
    * send(XlConnection) sets one.
    */
   private transient XlConnection                    m_Connection;

   public ApplicationControl_ResetUserPasswordRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public ApplicationControl_ResetUserPasswordReply send() throws XlException
   {
      // A missing connection is reported as NoConnectionAvailable before any request is built.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // The reply constructor parses the returned XmlPullParser at once, so parse failures surface
      // here as UnpackingFailed.
      return new ApplicationControl_ResetUserPasswordReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/ApplicationControlMgr/ErpFx.Application.Generic.ApplicationControl", "ResetUserPassword"));
   }

   public ApplicationControl_ResetUserPasswordReply send(XlConnection Connection) throws XlException
   {
      // Replaces the stored connection, and later send() calls use the new one too.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_UserCode = null;
      m_UserPasswordMode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "ResetUserPassword");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "UserCode", m_UserCode);
         XlSerializationSupport.packAttribute(Serializer, "UserPasswordMode", m_UserPasswordMode);
         Serializer.endTag("", "ResetUserPassword");
      }
      catch (Exception x)
      {
         // Serializer errors are wrapped with PackingFailed, and the original is kept as the
         // cause.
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

   public void setUserPasswordMode(UserPasswordMode value)
   {
      // Keeps getValue() of the mode as text; a null mode throws NullPointerException.
      m_UserPasswordMode = value.getValue().toString();
   }
}
