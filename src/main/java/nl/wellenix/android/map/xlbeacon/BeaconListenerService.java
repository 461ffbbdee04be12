package nl.wellenix.android.map.xlbeacon;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import nl.wellenix.android.map.xlorganisation.Geofence;

/**
 * Scans for iBeacons with IBeaconProtocol while it has geofences to watch, and is the protocol's listener. Scans run
 * back to back: when one ends (after the protocol has reported its regions) the next starts, until the service is
 * destroyed.
 */
public class BeaconListenerService extends Service implements IBeaconListener {

	private static final String TAG = "XL-BEACON";

	private final IBinder binder = new MyBinder();
	private final ArrayList<Geofence> geofences = new ArrayList<Geofence>();
	private IBeaconProtocol protocol;
	private Handler handler;
	private final Runnable nextScan = new Runnable() {
		@Override
		public void run() {
			if (!geofences.isEmpty() && !protocol.isScanning())
				protocol.startScan();
		}
	};

	public class MyBinder extends Binder {
		public BeaconListenerService getService() {
			return BeaconListenerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		protocol = IBeaconProtocol.getInstance(this);
		if (!IBeaconProtocol.configureBluetoothAdapter(this))
			Log.i(TAG, "Bluetooth is off or missing");
		protocol.setListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		geofences.clear();
		handler.removeCallbacks(nextScan);
		protocol.stopScan();
		super.onDestroy();
	}

	/**
	 * Adds the geofences not watched yet (by code) and starts scanning when no scan runs.
	 */
	public void checkForBeaconCodesToLoad(ArrayList<Geofence> newGeofences) {
		for (Geofence geofence : newGeofences) {
			boolean known = false;
			for (Geofence watched : geofences)
				known |= watched.getGeofenceCode().equals(geofence.getGeofenceCode());
			if (!known)
				geofences.add(geofence);
		}
		nextScan.run();
	}

	@Override
	public void searchState(int state) {
		if (state != IBeaconProtocol.SEARCH_STARTED)
			handler.post(nextScan);
	}

	@Override
	public void beaconFound(IBeacon beacon) {
		Log.v(TAG, "Found " + beacon);
	}

	@Override
	public void enterRegion(IBeacon beacon) {
		Log.i(TAG, "Entered " + beacon + " watching " + geofences);
	}

	@Override
	public void exitRegion(IBeacon beacon) {
		Log.i(TAG, "Exited " + beacon + " watching " + geofences);
	}
}
