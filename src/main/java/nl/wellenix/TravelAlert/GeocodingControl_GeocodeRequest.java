/*
 * Builds and sends the Geocode operation. setLocationAddress fills the one field. send creates an
 * XlRequest on the stored connection and passes this object, the service path and the operation
 * name to postServiceRequest. It then builds the reply from the parser that comes back, so
 * unpacking errors surface from send itself.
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
 * Request for Geocode: the locations that match an address text.
 */
public class GeocodingControl_GeocodeRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_LocationAddress   = null;
   /**
    * Transient, so a deserialized request has no connection, and send() throws
    * NoConnectionAvailable until send(Connection) supplies one.
    */
   private transient XlConnection                    m_Connection;

   public GeocodingControl_GeocodeRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public GeocodingControl_GeocodeReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      // A fresh XlRequest is created on every call; nothing from an earlier send is reused.
      XlRequest Req = m_Connection.createRequest();
      return new GeocodingControl_GeocodeReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/GeocodingControlMgr/ErpFx.Geocoding.Generic.GeocodingControl", "Geocode"));
   }

   public GeocodingControl_GeocodeReply send(XlConnection Connection) throws XlException
   {
      // The connection is stored, not used just once, so later send() calls go through it as well.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_LocationAddress = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Writes a Geocode element whose single child carries the address through packAttribute.
         Serializer.startTag("", "Geocode");
         XlSerializationSupport.packAttribute(Serializer, "LocationAddress", m_LocationAddress);
         Serializer.endTag("", "Geocode");
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }

   public void setLocationAddress(String value)
   {
      m_LocationAddress = value;
   }
}
