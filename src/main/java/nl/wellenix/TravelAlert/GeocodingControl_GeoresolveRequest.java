/*
 * Builds and sends the Georesolve operation from a latitude and longitude held as text. The
 * setters convert their Double arguments when they are set, and pack writes both values in a fixed
 * order. send posts this object through a new XlRequest and unpacks the reply before returning.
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
 * Request for Georesolve: the locations (addresses) at a latitude and longitude.
 */
public class GeocodingControl_GeoresolveRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_LocationLatitude    = null;
   private String                                    m_LocationLongitude   = null;
   /**
    * Transient, so it is null after deserialization, and send() then throws NoConnectionAvailable
    * until send(Connection) is used.
    */
   private transient XlConnection                    m_Connection;

   public GeocodingControl_GeoresolveRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public GeocodingControl_GeoresolveReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new GeocodingControl_GeoresolveReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/GeocodingControlMgr/ErpFx.Geocoding.Generic.GeocodingControl", "Georesolve"));
   }

   public GeocodingControl_GeoresolveReply send(XlConnection Connection) throws XlException
   {
      // Kept for later calls: a following send() uses this connection too.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_LocationLatitude = null;
      m_LocationLongitude = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Writes a Georesolve element with latitude first and longitude second, each through
         // packAttribute.
         Serializer.startTag("", "Georesolve");
         XlSerializationSupport.packAttribute(Serializer, "LocationLatitude", m_LocationLatitude);
         XlSerializationSupport.packAttribute(Serializer, "LocationLongitude", m_LocationLongitude);
         Serializer.endTag("", "Georesolve");
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }

   public void setLocationLatitude(Double value)
   {
      // Double.toString decides the wire text: 52.37 gives "52.37", but 0.0001 gives "1.0E-4",
      // because magnitudes below 10^-3 switch to scientific notation. A null argument throws
      // NullPointerException.
      m_LocationLatitude = value.toString();
   }

   public void setLocationLongitude(Double value)
   {
      m_LocationLongitude = value.toString();
   }
}
