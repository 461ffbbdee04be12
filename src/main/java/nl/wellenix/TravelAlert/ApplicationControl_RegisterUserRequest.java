/*
 * Builds the RegisterUser call. Callers fill the account and device values through the setters and
 * add entries to the live list returned by getProperties; send() then posts the object over an
 * XlConnection and wraps the answer in an ApplicationControl_RegisterUserReply. pack writes the
 * stored values under one RegisterUser element, with the Properties list nested between DeviceType
 * and UserCode. Enum arguments are turned into text when they are set, so every value is held as a
 * string. reset empties the values but keeps the connection, so one instance can be refilled and
 * sent again.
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
 * Request for RegisterUser: creates an account with an e-mail address and password.
 */
public class ApplicationControl_RegisterUserRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_DeviceModelName    = null;
   private String                                    m_DeviceType         = null;
   /**
    * Created once and never replaced: reset clears it in place and getProperties returns this same
    * list, so the entries a caller adds are exactly what pack writes.
    */
   private ArrayList<Property>                       m_Properties         = new ArrayList<Property>();
   private String                                    m_UserCode           = null;
   private String                                    m_UserEMailAddress   = null;
   private String                                    m_UserFamilyName     = null;
   private String                                    m_UserGivenName      = null;
   private String                                    m_UserPassword       = null;
   private String                                    m_UserPasswordMode   = null;
   /**
    * Transient, so Java serialization skips it; a deserialized request has no connection, and
    * send() fails with NoConnectionAvailable until send(XlConnection) sets one.
    */
   private transient XlConnection                    m_Connection;

   public ApplicationControl_RegisterUserRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public ApplicationControl_RegisterUserReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // The path and the operation name RegisterUser identify the service and the operation; the
      // returned parser is unpacked by the reply constructor before send() returns.
      return new ApplicationControl_RegisterUserReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/ApplicationControlMgr/ErpFx.Application.Generic.ApplicationControl", "RegisterUser"));
   }

   public ApplicationControl_RegisterUserReply send(XlConnection Connection) throws XlException
   {
      // The given connection replaces the stored one for later send() calls as well; passing null
      // leads to NoConnectionAvailable.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceModelName = null;
      m_DeviceType = null;
      m_Properties.clear();
      m_UserCode = null;
      m_UserEMailAddress = null;
      m_UserFamilyName = null;
      m_UserGivenName = null;
      m_UserPassword = null;
      m_UserPasswordMode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "RegisterUser");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceModelName", m_DeviceModelName);
         XlSerializationSupport.packAttribute(Serializer, "DeviceType", m_DeviceType);
         // The Properties wrapper is written even for an empty list, which gives an empty element.
         Serializer.startTag("", "Properties");
         for (Property value : m_Properties)
            value.pack(Serializer);
         Serializer.endTag("", "Properties");
         XlSerializationSupport.packAttribute(Serializer, "UserCode", m_UserCode);
         XlSerializationSupport.packAttribute(Serializer, "UserEMailAddress", m_UserEMailAddress);
         XlSerializationSupport.packAttribute(Serializer, "UserFamilyName", m_UserFamilyName);
         XlSerializationSupport.packAttribute(Serializer, "UserGivenName", m_UserGivenName);
         XlSerializationSupport.packAttribute(Serializer, "UserPassword", m_UserPassword);
         XlSerializationSupport.packAttribute(Serializer, "UserPasswordMode", m_UserPasswordMode);
         Serializer.endTag("", "RegisterUser");
      }
      catch (Exception x)
      {
         // Any Exception raised while writing, including one from a nested Property.pack, is
         // wrapped with PackingFailed.
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }

   public void setApplicationCode(String value)
   {
      m_ApplicationCode = value;
   }

   public void setDeviceModelName(String value)
   {
      m_DeviceModelName = value;
   }

   public void setDeviceType(DeviceType value)
   {
      // Stores the enum's code as decimal text, so ANDROIDTABLET is sent as "1"; a null argument
      // throws NullPointerException.
      m_DeviceType = value.getValue().toString();
   }

   /**
    * Create entries as request.new Property(), because Property is a non-static inner class.
    */
   public ArrayList<Property> getProperties()
   {
      return m_Properties;
   }

   public void setUserCode(String value)
   {
      m_UserCode = value;
   }

   public void setUserEMailAddress(String value)
   {
      m_UserEMailAddress = value;
   }

   public void setUserFamilyName(String value)
   {
      m_UserFamilyName = value;
   }

   public void setUserGivenName(String value)
   {
      m_UserGivenName = value;
   }

   public void setUserPassword(String value)
   {
      m_UserPassword = value;
   }

   public void setUserPasswordMode(UserPasswordMode value)
   {
      // Keeps getValue() of the mode as text; a null mode throws NullPointerException before
      // anything is sent.
      m_UserPasswordMode = value.getValue().toString();
   }

   /**
    * Because it is non-static, each Property refers to its enclosing request, and Java
    * serialization of a Property carries that request along.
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
