/*
 * Collects the fields of an ActivateUser call and sends them. Setters and the Property list fill
 * the object; send() gets a request from the stored connection and posts this object, which is
 * written to XML through pack. The parser that comes back is unpacked at once into an
 * ActivateUserReply.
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
 * Request for ActivateUser: logs a user on with the user code and password and links this device
 * to the account.
 */
public class ApplicationControl_ActivateUserRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode               = null;
   private String                                    m_DeviceCode                    = null;
   private String                                    m_DeviceModelName               = null;
   private String                                    m_DevicePushNotificationToken   = null;
   private String                                    m_DeviceType                    = null;
   /**
    * Created once and never replaced; reset empties it in place, so a list reference taken from
    * getProperties stays valid.
    */
   private ArrayList<Property>                       m_Properties                    = new ArrayList<Property>();
   private String                                    m_UserCode                      = null;
   private String                                    m_UserPassword                  = null;
   /**
    * Transient, so Java serialization skips it: a deserialized request holds null here and can
    * only be sent through send(XlConnection).
    */
   private transient XlConnection                    m_Connection;

   public ApplicationControl_ActivateUserRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public ApplicationControl_ActivateUserReply send() throws XlException
   {
      // Checked before any request is built, so a missing connection fails with
      // NoConnectionAvailable and not with a NullPointerException.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // The service path plus the operation name "ActivateUser" pick the handler, and the reply's
      // constructor unpacks the returned parser straight away.
      return new ApplicationControl_ActivateUserReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/ApplicationControlMgr/ErpFx.Application.Generic.ApplicationControl", "ActivateUser"));
   }

   public ApplicationControl_ActivateUserReply send(XlConnection Connection) throws XlException
   {
      // Replaces the stored connection, so later calls to send() without an argument also use this
      // one.
      m_Connection = Connection;
      return send();
   }

   /**
    * Nulls every message field and empties the property list, but keeps the connection, so the
    * same object can be refilled and sent again; send does not call this itself.
    */
   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_DeviceModelName = null;
      m_DevicePushNotificationToken = null;
      m_DeviceType = null;
      m_Properties.clear();
      m_UserCode = null;
      m_UserPassword = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Writes the five application and device values, then Properties, then UserCode and
         // UserPassword, always in this fixed order.
         Serializer.startTag("", "ActivateUser");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceModelName", m_DeviceModelName);
         XlSerializationSupport.packAttribute(Serializer, "DevicePushNotificationToken", m_DevicePushNotificationToken);
         XlSerializationSupport.packAttribute(Serializer, "DeviceType", m_DeviceType);
         // The Properties wrapper is always written, even with an empty list; each Property adds
         // its own Property element inside it.
         Serializer.startTag("", "Properties");
         for (Property value : m_Properties)
            value.pack(Serializer);
         Serializer.endTag("", "Properties");
         XlSerializationSupport.packAttribute(Serializer, "UserCode", m_UserCode);
         XlSerializationSupport.packAttribute(Serializer, "UserPassword", m_UserPassword);
         Serializer.endTag("", "ActivateUser");
      }
      catch (Exception x)
      {
         // Any failure from the serializer or from a Property is reported as PackingFailed, with
         // the cause attached.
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
      // Stores the string form of value.getValue(), so a null DeviceType throws
      // NullPointerException here and not later in pack.
      m_DeviceType = value.getValue().toString();
   }

   /**
    * Returns the live list, not a copy; Property objects added to it are packed by the next send.
    */
   public ArrayList<Property> getProperties()
   {
      return m_Properties;
   }

   public void setUserCode(String value)
   {
      m_UserCode = value;
   }

   public void setUserPassword(String value)
   {
      m_UserPassword = value;
   }

   /**
    * A non-static inner class, so each Property is created from a request instance, for example
    * request.new Property(), and then added to getProperties().
    */
   public class Property implements Serializable
   {
      private String                                    m_PropertyCode    = null;
      private String                                    m_PropertyValue   = null;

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
