/*
 * Holds one geofence's fixed code and type with its latest trigger. MapGeofenceManager compares
 * that trigger and its time with a new one to drop repeats within the cooldown.
 */
package nl.wellenix.android.map;

import nl.wellenix.TravelAlert.GeofenceTriggerType;
import nl.wellenix.TravelAlert.GeofenceType;

/**
 * A geofence the library knows, with its last trigger and when that came (System.currentTimeMillis()).
 */
public class MapGeofence {

    private final String geofenceCode;
    private final GeofenceType type;
    private GeofenceTriggerType lastTrigger;
    private long lastTriggerTime;

    public MapGeofence(String geofenceCode, GeofenceType type) {
        this.geofenceCode = geofenceCode;
        this.type = type;
    }

    public String getGeofenceCode() {
        return geofenceCode;
    }

    public GeofenceType getType() {
        return type;
    }

    public GeofenceTriggerType getLastTrigger() {
        return lastTrigger;
    }

    public long getLastTriggerTime() {
        return lastTriggerTime;
    }

    /**
     * Package private, so only library code records triggers. Until the first call the trigger is
     * null and the time is 0.
     */
    void setLastTrigger(GeofenceTriggerType trigger, long time) {
        lastTrigger = trigger;
        lastTriggerTime = time;
    }
}
