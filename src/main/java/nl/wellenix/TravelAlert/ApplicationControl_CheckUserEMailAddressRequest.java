/*
 * Builds and sends a CheckUserEMailAddress message. Three string setters fill the object, and
 * send() posts it on the stored connection, where pack writes it as XML. The returned parser is
 * unpacked into a CheckUserEMailAddressReply.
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
 * Request for CheckUserEMailAddress: looks up the user with this e-mail address, and checks the
 * password when one is set.
 */
public class ApplicationControl_CheckUserEMailAddressRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_UserEMailAddress   = null;
   private String                                    m_UserPassword       = null;
   /**
    * Transient, so a Java-deserialized request has no connection and can only be sent through
    * send(XlConnection).
    */
   private transient XlConnection                    m_Connection;

   public ApplicationControl_CheckUserEMailAddressRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public ApplicationControl_CheckUserEMailAddressReply send() throws XlException
   {
      // With no connection, the call fails with NoConnectionAvailable before any request is
      // created.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new ApplicationControl_CheckUserEMailAddressReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/ApplicationControlMgr/ErpFx.Application.Generic.ApplicationControl", "CheckUserEMailAddress"));
   }

   public ApplicationControl_CheckUserEMailAddressReply send(XlConnection Connection) throws XlException
   {
      // The given connection replaces the stored one for this call and for all later send() calls.
      m_Connection = Connection;
      return send();
   }

   /**
    * Clears the three fields and keeps the connection, so the object can be refilled and sent
    * again.
    */
   public void reset()
   {
      m_ApplicationCode = null;
      m_UserEMailAddress = null;
      m_UserPassword = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Writes ApplicationCode, UserEMailAddress and UserPassword in this order inside one
         // CheckUserEMailAddress element; a password that was never set goes to packAttribute as
         // null.
         Serializer.startTag("", "CheckUserEMailAddress");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "UserEMailAddress", m_UserEMailAddress);
         XlSerializationSupport.packAttribute(Serializer, "UserPassword", m_UserPassword);
         Serializer.endTag("", "CheckUserEMailAddress");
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

   public void setUserEMailAddress(String value)
   {
      m_UserEMailAddress = value;
   }

   public void setUserPassword(String value)
   {
      m_UserPassword = value;
   }
}
