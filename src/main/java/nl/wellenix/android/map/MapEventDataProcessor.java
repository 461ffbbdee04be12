package nl.wellenix.android.map;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the payloads of remote (push) notifications into events for the remote notification handlers. A payload
 * that comes while no handler is registered waits for the next checkForUpdates. The static members act on the
 * processor created last.
 */
public class MapEventDataProcessor {

    private static MapEventDataProcessor current;
    private static final ArrayList<JSONObject> waiting = new ArrayList<JSONObject>();

    private final MapTraceManager traceManager;
    private MapUpdateManager updateManager;

    public MapEventDataProcessor(Context context, MapConnectionManager connection, MapUpdateManager updateManager,
            MapTraceManager traceManager, MapGeofenceManager geofenceManager, MapNarrowcastManager narrowcastManager,
            MapLibraryService service) {
        this.updateManager = updateManager;
        this.traceManager = traceManager;
        current = this;
    }

    public void setUpdateManager(MapUpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    /** Hands the waiting payloads to the handlers registered now. */
    public static synchronized void checkForUpdates() {
        if (current == null)
            return;
        for (JSONObject notification : new ArrayList<JSONObject>(waiting))
            if (current.updateManager.fireRemoteNotification(notification))
                waiting.remove(notification);
    }

    /** A payload that is no JSON object is traced and dropped. */
    public static synchronized void obtainEventData(String json) {
        if (current == null)
            return;
        try {
            JSONObject notification = new JSONObject(json);
            if (!current.updateManager.fireRemoteNotification(notification))
                waiting.add(notification);
        } catch (JSONException e) {
            current.traceManager.logException(e, "MapEventDataProcessor");
        }
    }
}
