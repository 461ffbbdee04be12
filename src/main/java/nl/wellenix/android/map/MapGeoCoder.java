/*
 * Looks up places through the server's GeocodingControl service. geocode sends an address and
 * geoResolve sends a latitude and longitude. Each builds its request on the given connection, sets
 * the fields and returns the reply's location list. On an XlException the error is logged under
 * the tag XL-MapGeoCoder.
 */
package nl.wellenix.android.map;

import android.util.Log;

import java.util.ArrayList;

import nl.wellenix.TravelAlert.GeocodingControl_GeocodeReply;
import nl.wellenix.TravelAlert.GeocodingControl_GeocodeRequest;
import nl.wellenix.TravelAlert.GeocodingControl_GeoresolveReply;
import nl.wellenix.TravelAlert.GeocodingControl_GeoresolveRequest;
import nl.wellenix.TravelAlert.TravelAlertConnection;
import nl.wellenix.XlSupport.Generic.XlException;

/**
 * Places for an address (Geocode) and for a position (Georesolve) from the server's GeocodingControl. Both block; a
 * failed request gives an empty list.
 */
public class MapGeoCoder {

    /**
     * Only XlException is caught; any other exception from send reaches the caller.
     */
    public static ArrayList<GeocodingControl_GeocodeReply.Location> geocode(TravelAlertConnection connection, String address) {
        GeocodingControl_GeocodeRequest request = new GeocodingControl_GeocodeRequest(connection);
        request.setLocationAddress(address);
        try {
            return request.send().getLocations();
        } catch (XlException e) {
            Log.w("XL-MapGeoCoder", e.toString());
            return new ArrayList<GeocodingControl_GeocodeReply.Location>();
        }
    }

    /**
     * On failure a new empty list is built, so the caller may change the list it gets back.
     */
    public static ArrayList<GeocodingControl_GeoresolveReply.Location> geoResolve(TravelAlertConnection connection, double latitude, double longitude) {
        GeocodingControl_GeoresolveRequest request = new GeocodingControl_GeoresolveRequest(connection);
        request.setLocationLatitude(latitude);
        request.setLocationLongitude(longitude);
        try {
            return request.send().getLocations();
        } catch (XlException e) {
            Log.w("XL-MapGeoCoder", e.toString());
            return new ArrayList<GeocodingControl_GeoresolveReply.Location>();
        }
    }
}
