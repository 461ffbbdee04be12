package nl.wellenix.android.map;

import org.json.JSONObject;

/**
 * Receives the payloads of remote (push) notifications, on the main thread.
 */
public interface MapRemoteNotificationHandler {

    void onRemoteNotification(JSONObject notification);
}
