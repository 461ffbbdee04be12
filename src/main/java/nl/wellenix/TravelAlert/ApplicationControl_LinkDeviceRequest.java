/*
 * Builds and sends a LinkDevice message. Setters fill six strings, with DeviceType stored as text,
 * and send() posts the object on the stored connection, where pack writes it as XML. The answer is
 * parsed into a LinkDeviceReply, which has no fields, so success shows only as the absence of an
 * exception.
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
 * Request for LinkDevice: links this device (and its push notification token) to a user.
 */
public class ApplicationControl_LinkDeviceRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode               = null;
   private String                                    m_DeviceCode                    = null;
   private String                                    m_DeviceModelName               = null;
   private String                                    m_DevicePushNotificationToken   = null;
   private String                                    m_DeviceType                    = null;
   private String                                    m_UserCode                      = null;
   /**
    * Transient, so Java serialization drops it: a deserialized request has null here and needs
    * send(XlConnection).
    */
   private transient XlConnection                    m_Connection;

   public ApplicationControl_LinkDeviceRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public ApplicationControl_LinkDeviceReply send() throws XlException
   {
      // Checked before a request is made, so a missing connection fails with
      // NoConnectionAvailable.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // The reply carries no fields, but it is still built here so that its parse errors show up
      // as an UnpackingFailed XlException.
      return new ApplicationControl_LinkDeviceReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/ApplicationControlMgr/ErpFx.Application.Generic.ApplicationControl", "LinkDevice"));
   }

   public ApplicationControl_LinkDeviceReply send(XlConnection Connection) throws XlException
   {
      // Replaces the stored connection for this call and for any later send() without an argument.
      m_Connection = Connection;
      return send();
   }

   /**
    * Nulls all six message fields and keeps the connection, so the object can be reused for
    * another device or user.
    */
   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_DeviceModelName = null;
      m_DevicePushNotificationToken = null;
      m_DeviceType = null;
      m_UserCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Fields are written in a fixed order: ApplicationCode, the four device values, then
         // UserCode, all inside one LinkDevice element.
         Serializer.startTag("", "LinkDevice");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceModelName", m_DeviceModelName);
         XlSerializationSupport.packAttribute(Serializer, "DevicePushNotificationToken", m_DevicePushNotificationToken);
         XlSerializationSupport.packAttribute(Serializer, "DeviceType", m_DeviceType);
         XlSerializationSupport.packAttribute(Serializer, "UserCode", m_UserCode);
         Serializer.endTag("", "LinkDevice");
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

   public void setDeviceCode(String value)
   {
      m_DeviceCode = value;
   }

   public void setDeviceModelName(String value)
   {
      m_DeviceModelName = value;
   }

   public void setDevicePushNotificationToken(String value)
   {
      m_DevicePushNotificationToken = value;
   }

   public void setDeviceType(DeviceType value)
   {
      // Keeps the string form of value.getValue(); a null DeviceType throws NullPointerException
      // here.
      m_DeviceType = value.getValue().toString();
   }

   public void setUserCode(String value)
   {
      m_UserCode = value;
   }
}
