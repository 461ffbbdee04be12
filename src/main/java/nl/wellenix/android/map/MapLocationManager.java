package nl.wellenix.android.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import nl.wellenix.TravelAlert.ApplicationControl_UploadLocationsRequest;
import nl.wellenix.TravelAlert.TraceType;
import nl.wellenix.android.map.enums.MapLibraryState;
import nl.wellenix.XlSupport.Messaging.XlConnection;

/**
 * The device's position for the library. Monitoring asks Android for location updates of the network and GPS
 * providers at the update interval (milliseconds) and keeps the latest position; it needs a location permission.
 * The static members act on the manager created last, so they keep working while the service has none.
 * Each position that arrives is also kept in the private file "MapLocations" (the last MAX_LOCATIONS, each
 * {time in milliseconds, latitude, longitude}) until ApplicationControl UploadLocations has handed them to the server.
 */
public class MapLocationManager {

    private static final int DEFAULT_LOCATION_UPDATE_INTERVAL = 300000;
    private static final float MINIMUM_DISTANCE = 100;
    private static final String LOCATION_FILE = "MapLocations";
    private static final int MAX_LOCATIONS = 500;

    private static MapLocationManager current;
    private static boolean monitoring;

    private final Context context;
    private final MapConnectionManager connection;
    private final MapTraceManager traceManager;
    private MapUpdateManager updateManager;
    private int locationUpdateInterval = DEFAULT_LOCATION_UPDATE_INTERVAL;
    private Location lastLocation;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            keepLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };

    public MapLocationManager(Context context, MapConnectionManager connection, MapUpdateManager updateManager,
            MapTraceManager traceManager, MapGeofenceManager geofenceManager) {
        this.context = context.getApplicationContext();
        this.connection = connection;
        this.updateManager = updateManager;
        this.traceManager = traceManager;
        current = this;
    }

    /**
     * Persists a changed profile and starts the location updates where a location permission is granted.
     */
    public static synchronized void startMonitoringSignificantLocationChanges() {
        Context context = MapLibraryConfig.getContext();
        if (MapLibraryConfig.profileIsDirty && context != null)
            MapLibraryConfig.persistState(context);
        monitoring = true;
        if (current != null)
            current.requestUpdates();
    }

    public static synchronized void stopMonitoringSignificantLocationChanges() {
        monitoring = false;
        if (current != null)
            current.locationManager().removeUpdates(current.listener);
    }

    /** Traces whether the app went to the background or came back. */
    public static void setInBackground(Context context, boolean isInBackground, XlConnection connection) {
        if (current != null)
            current.traceManager.logTrace("AppState", "MapLocationManager", isInBackground ? "background" : "foreground", TraceType.INFORMATION);
    }

    public void setUpdateManager(MapUpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    /**
     * The latest position from the updates, else the last one Android knows; null when there is none or no
     * permission.
     */
    public Location getCurrentLocation() {
        if (lastLocation != null || !permitted())
            return lastLocation;
        Location best = null;
        for (String provider : locationManager().getProviders(true)) {
            Location location = locationManager().getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    /**
     * Sends the kept positions in the background for the user logged on now, and takes them from the file once the
     * server has them (positions that arrived since stay); they stay for a later upload when it fails.
     */
    public void uploadLocations() {
        final ArrayList<double[]> locations = readLocations();
        if (locations.isEmpty())
            return;
        final ApplicationControl_UploadLocationsRequest request = new ApplicationControl_UploadLocationsRequest(connection.getConnection());
        request.setApplicationCode(MapLibraryConfig.getApplicationCode());
        request.setDeviceCode(MapLibraryConfig.getDeviceCode());
        request.setUserCode(MapLibraryState.Account.equals(MapLibraryConfig.getState())
                ? MapLibraryConfig.getUserAccountCode() : MapLibraryConfig.getUserAnonymousCode());
        for (double[] location : locations) {
            ApplicationControl_UploadLocationsRequest.Location item = request.new Location();
            item.setLocationTime(new Date((long) location[0]));
            item.setLocationLatitude(location[1]);
            item.setLocationLongitude(location[2]);
            request.getLocations().add(item);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request.send();
                } catch (Exception e) {
                    Log.w("XL-Location", "Locations not uploaded: " + e.getMessage());
                    return;
                }
                synchronized (MapLocationManager.this) {
                    ArrayList<double[]> kept = readLocations();
                    for (double[] location : locations)
                        if (!kept.isEmpty() && Arrays.equals(kept.get(0), location))
                            kept.remove(0);
                    XlHelper.writeToFile(LOCATION_FILE, kept, context);
                }
            }
        }).start();
    }

    /** The library's log files are its traces. */
    public void uploadLogFiles() {
        traceManager.uploadTraces(false);
    }

    public synchronized void setLocationUpdateInterval(int interval) {
        locationUpdateInterval = interval;
        if (monitoring)
            requestUpdates();
    }

    public int getLocationUpdateInterval() {
        return locationUpdateInterval;
    }

    public void resetLocationUpdateInterval() {
        setLocationUpdateInterval(DEFAULT_LOCATION_UPDATE_INTERVAL);
    }

    private synchronized void keepLocation(Location location) {
        ArrayList<double[]> locations = readLocations();
        locations.add(new double[] { location.getTime(), location.getLatitude(), location.getLongitude() });
        while (locations.size() > MAX_LOCATIONS)
            locations.remove(0);
        XlHelper.writeToFile(LOCATION_FILE, locations, context);
    }

    @SuppressWarnings("unchecked")
    private synchronized ArrayList<double[]> readLocations() {
        Object stored = XlHelper.readFromFile(LOCATION_FILE, context);
        return stored instanceof ArrayList ? (ArrayList<double[]>) stored : new ArrayList<double[]>();
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean permitted() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestUpdates() {
        if (!permitted())
            return;
        LocationManager locationManager = locationManager();
        locationManager.removeUpdates(listener);
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER })
            if (locationManager.getAllProviders().contains(provider))
                locationManager.requestLocationUpdates(provider, locationUpdateInterval, MINIMUM_DISTANCE, listener, Looper.getMainLooper());
    }
}
