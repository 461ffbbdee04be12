package nl.wellenix.android.map.xlorganisation;

import java.io.Serializable;

import nl.wellenix.TravelAlert.GeofenceTriggerType;
import nl.wellenix.TravelAlert.GeofenceType;

/**
 * A geofence of the organisation: its code, how it was triggered and its kind.
 */
public class Geofence implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String geofenceCode;
	private final GeofenceTriggerType triggerType;
	private final GeofenceType type;

	public Geofence(String geofenceCode, GeofenceTriggerType triggerType, GeofenceType type) {
		this.geofenceCode = geofenceCode;
		this.triggerType = triggerType;
		this.type = type;
	}

	public String getGeofenceCode() {
		return geofenceCode;
	}

	@Override
	public String toString() {
		return geofenceCode + " " + type + " " + triggerType;
	}
}
