/*
 * Parses the reply of the Geocode operation from an XML pull parser into a list of Location
 * objects. The constructor unpacks at once, and any failure while reading surfaces as an
 * XlException with code UnpackingFailed. Each unpack loop reads events until the next END_TAG.
 * Every handler must therefore leave the parser on the end tag of the element it was given, so
 * that the enclosing loop stops at its own closing tag and not early.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to Geocode: the list of Locations found, each with its address and coordinates.
 */
public class GeocodingControl_GeocodeReply implements Serializable
{
   /**
    * Filled in document order. getLocations hands out this same list, so changes made by a caller
    * show here, and a later unpack clears them.
    */
   private ArrayList<Location>                       m_Locations   = new ArrayList<Location>();

   public GeocodingControl_GeocodeReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_Locations.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first makes a repeated unpack replace the earlier locations instead of
         // appending to them.
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               // Any other child element goes to cleanupNode. Text between tags falls through,
               // because only START_TAG events are acted on.
               if (name.equals("Locations"))
               {
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        // Every start tag inside Locations becomes a Location, whatever its name.
                        // Location is an inner class, so each one keeps a reference to this reply,
                        // which is also serialized with it.
                        Location value = new Location();
                        value.unpack(Parser);
                        m_Locations.add(value);
                     }
               }
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   public ArrayList<Location> getLocations()
   {
      return m_Locations;
   }

   /**
    * Keeps the three values as the received text. The getters check for absence and parse the text
    * on each call.
    */
   public class Location implements Serializable
   {
      private String                                    m_LocationAddress     = null;
      private String                                    m_LocationLatitude    = null;
      private String                                    m_LocationLongitude   = null;

      public void reset()
      {
         m_LocationAddress = null;
         m_LocationLatitude = null;
         m_LocationLongitude = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            reset();
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  // A repeated element overwrites the earlier value, so the last one wins.
                  if (name.equals("LocationAddress"))
                     m_LocationAddress = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("LocationLatitude"))
                     m_LocationLatitude = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("LocationLongitude"))
                     m_LocationLongitude = XlSerializationSupport.unpackAttribute(Parser);
                  else
                     XlSerializationSupport.cleanupNode(Parser);
               }
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
         }
      }

      public String getLocationAddress() throws XlException
      {
         // A missing element throws ElementIsNull, whose text names the element, for example
         // "ElementIsNull: LocationAddress".
         if (m_LocationAddress == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "LocationAddress");
         return m_LocationAddress;
      }

      public Double getLocationLatitude() throws XlException
      {
         if (m_LocationLatitude == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "LocationLatitude");
         // Parsed with Double's string constructor on every call: "52.37" gives 52.37, while
         // non-numeric text throws the unchecked NumberFormatException rather than XlException.
         return new Double(m_LocationLatitude);
      }

      public Double getLocationLongitude() throws XlException
      {
         if (m_LocationLongitude == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "LocationLongitude");
         return new Double(m_LocationLongitude);
      }
   }
}
