package nl.wellenix.android.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts MapLibraryService after a boot, an app update, or (registered by the service) on the minute tick, the same
 * way its restart alarm does: a running service only re-arms the alarm, a stopped one starts with its stored
 * configuration.
 */
public class MapServiceBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent restart = new Intent(context, MapLibraryService.class);
        restart.putExtra("ALARM_RESTART_SERVICE_DIED", true);
        context.startService(restart);
    }
}
