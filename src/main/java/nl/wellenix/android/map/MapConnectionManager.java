package nl.wellenix.android.map;

import android.content.Context;

import nl.wellenix.TravelAlert.TravelAlertConnection;

/**
 * The library's connection to its server. The server URL may carry a scheme and a path ("http://host:8088/x");
 * the connection takes the host[:port] part.
 */
public class MapConnectionManager {

    private final TravelAlertConnection connection;

    public MapConnectionManager(String applicationCode, String serverUrl, Context applicationContext) {
        String host = serverUrl == null ? "" : serverUrl.trim().replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "");
        int slash = host.indexOf('/');
        connection = new TravelAlertConnection(slash < 0 ? host : host.substring(0, slash));
    }

    public TravelAlertConnection getConnection() {
        return connection;
    }
}
