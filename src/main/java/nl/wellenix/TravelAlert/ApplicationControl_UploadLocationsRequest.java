/*
 * Collects positions for the UploadLocations call. The caller adds Location entries to the live
 * list from getLocations and sets the codes; send() then posts everything over the XlConnection
 * and returns the parsed ApplicationControl_UploadLocationsReply. Location converts coordinates
 * and time to text when they are set, so pack only writes strings, with the Locations wrapper
 * between DeviceCode and UserCode. reset clears the codes and empties the list in place, keeping
 * the connection.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for UploadLocations: hands the positions the device recorded while its location was
 * monitored to the server.
 */
public class ApplicationControl_UploadLocationsRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode   = null;
   private String                                    m_DeviceCode        = null;
   /**
    * Never replaced, so the reference from getLocations stays valid across reset; an empty list
    * still packs as an empty Locations element.
    */
   private ArrayList<Location>                       m_Locations         = new ArrayList<Location>();
   private String                                    m_UserCode          = null;
   /**
    * Transient: a deserialized request needs send(XlConnection) before it can post.
    */
   private transient XlConnection                    m_Connection;

   public ApplicationControl_UploadLocationsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public ApplicationControl_UploadLocationsReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // Posts this request under the operation name UploadLocations; the reply constructor unpacks
      // the returned parser before send() returns.
      return new ApplicationControl_UploadLocationsReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/ApplicationControlMgr/ErpFx.Application.Generic.ApplicationControl", "UploadLocations"));
   }

   public ApplicationControl_UploadLocationsReply send(XlConnection Connection) throws XlException
   {
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_Locations.clear();
      m_UserCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "UploadLocations");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         Serializer.startTag("", "Locations");
         // Entries are written in list order, one Location element each.
         for (Location value : m_Locations)
            value.pack(Serializer);
         Serializer.endTag("", "Locations");
         XlSerializationSupport.packAttribute(Serializer, "UserCode", m_UserCode);
         Serializer.endTag("", "UploadLocations");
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

   /**
    * Returns the list itself, not a copy; make new entries as request.new Location(), because
    * Location is an inner class.
    */
   public ArrayList<Location> getLocations()
   {
      return m_Locations;
   }

   public void setUserCode(String value)
   {
      m_UserCode = value;
   }

   /**
    * Holds one position as three strings; as a non-static inner class it is bound to its enclosing
    * request and serialized along with it.
    */
   public class Location implements Serializable
   {
      private String                                    m_LocationLatitude    = null;
      private String                                    m_LocationLongitude   = null;
      private String                                    m_LocationTime        = null;

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "Location");
            XlSerializationSupport.packAttribute(Serializer, "LocationLatitude", m_LocationLatitude);
            XlSerializationSupport.packAttribute(Serializer, "LocationLongitude", m_LocationLongitude);
            XlSerializationSupport.packAttribute(Serializer, "LocationTime", m_LocationTime);
            Serializer.endTag("", "Location");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public void setLocationLatitude(Double value)
      {
         // Double.toString gives the text: 52.37 becomes "52.37" and 0.0001 becomes "1.0E-4"; a
         // null argument throws NullPointerException.
         m_LocationLatitude = value.toString();
      }

      public void setLocationLongitude(Double value)
      {
         m_LocationLongitude = value.toString();
      }

      public void setLocationTime(Date value)
      {
         // A new formatter is built on each call and uses the JVM default time zone; for example,
         // 09:05:03 plus 7 ms is written as 09:05:03:007 after the yyyy/MM/dd date part and a
         // space.
         SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
         m_LocationTime = format.format(value);
      }
   }
}
