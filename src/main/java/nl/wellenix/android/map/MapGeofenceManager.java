package nl.wellenix.android.map;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

import nl.wellenix.TravelAlert.GeofenceTriggerType;
import nl.wellenix.TravelAlert.GeofenceType;
import nl.wellenix.android.map.xlbeacon.BeaconListenerService;
import nl.wellenix.android.map.xlorganisation.Geofence;

/**
 * Keeps the library's geofences (MapLibraryConfig.getGeofences) up to date with their triggers. The server has no
 * operation that lists geofences, so the known ones are those triggered on this device: a trigger of an unknown
 * code adds it as a MANUAL geofence. A repeat of a geofence's last trigger within the cooldown is ignored.
 */
public class MapGeofenceManager {

    private final Context context;
    private final ArrayList<Trigger> triggers = new ArrayList<Trigger>();

    private static class Trigger {
        final String code;
        final GeofenceTriggerType type;
        final long time = System.currentTimeMillis();

        Trigger(String code, GeofenceTriggerType type) {
            this.code = code;
            this.type = type;
        }
    }

    public MapGeofenceManager(Context context, MapConnectionManager connection, MapTraceManager traceManager) {
        this.context = context.getApplicationContext();
    }

    /**
     * With beacons, BeaconListenerService is handed the known geofences to watch.
     */
    public void obtainGeofences(boolean useBeacons) {
        if (!useBeacons)
            return;
        final ArrayList<Geofence> watched = new ArrayList<Geofence>();
        for (MapGeofence geofence : MapLibraryConfig.getGeofences().values())
            watched.add(new Geofence(geofence.getGeofenceCode(), geofence.getLastTrigger(), geofence.getType()));
        context.bindService(new Intent(context, BeaconListenerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((BeaconListenerService.MyBinder) service).getService().checkForBeaconCodesToLoad(watched);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
    }

    public synchronized void addTrigger(String geofenceCode, GeofenceTriggerType triggerType) {
        triggers.add(new Trigger(geofenceCode, triggerType));
    }

    /**
     * Applies the triggers added since the last check to the geofences.
     */
    public synchronized void checkTriggers() {
        long cooldown = MapLibraryConfig.getGeofenceTriggerCooldown() * 1000L;
        for (Trigger trigger : triggers) {
            MapGeofence geofence = MapLibraryConfig.getGeofences().get(trigger.code);
            if (geofence == null) {
                geofence = new MapGeofence(trigger.code, GeofenceType.MANUAL);
                MapLibraryConfig.getGeofences().put(trigger.code, geofence);
            } else if (trigger.type == geofence.getLastTrigger() && trigger.time - geofence.getLastTriggerTime() < cooldown) {
                continue;
            }
            geofence.setLastTrigger(trigger.type, trigger.time);
        }
        triggers.clear();
    }

    public boolean validGeofenceCode(String geofenceCode) {
        return MapLibraryConfig.getGeofences().containsKey(geofenceCode);
    }
}
