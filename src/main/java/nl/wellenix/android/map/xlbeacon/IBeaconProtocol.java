/*
 * Runs a Bluetooth LE scan as a single shared instance, turning each matching advertisement into
 * an IBeacon and keeping the beacons seen in the current scan sorted by estimated distance,
 * nearest first. getInstance must run before configureBluetoothAdapter, because the static method
 * writes through the shared instance, and a listener must be set before scanning, since callbacks
 * call it without a null check. Each newly seen beacon restarts a timeout, so a scan ends
 * SCANNING_PERIOD ms after the last new beacon. The timeout then stops the scan, reports the
 * search state and tells the listener which beacons entered and which left compared with the
 * previous scan.
 */
package nl.wellenix.android.map.xlbeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class IBeaconProtocol {

	private IBeaconListener _listener;		

	public static final int SEARCH_STARTED = 1;
	public static final int SEARCH_END_SUCCESS = 3;
	public static final int SEARCH_END_EMPTY = 2;

	/**
	 * Offset of the 16-byte UUID in a normalized record; major sits at 25, minor at 27 and tx
	 * power at 29, so a usable record needs at least 30 bytes.
	 */
	public static final int ADV_PREFIX_LENGTH = 9;

	private static IBeaconProtocol _ibp;

	public static final String EASIBEACON_IDPREFIX = "easiBeacon_";

	private boolean _scanning;
	private Handler _timeoutHandler;

	private BluetoothAdapter _bluetoothAdapter;

	private byte[] _uuid = null;

	/**
	 * Timeout in milliseconds, read each time a timeout is posted, so a change applies to the next
	 * post.
	 */
	public static int SCANNING_PERIOD = 10000;

	private IBeacon _previousNearestIBeacon = null;

	/**
	 * Beacons of the current scan, sorted nearest first; the previous list holds the beacons that
	 * were present at the last notification.
	 */
	private ArrayList<IBeacon> _arrOrderedIBeacons = new ArrayList<IBeacon>();
	private ArrayList<IBeacon> _arrOrderedIBeacons_prev = new ArrayList<IBeacon>();

	public static final int ADV_UUID_LENGTH = 16;

	private IBeaconProtocol() {

	}

	/**
	 * The context argument is ignored; every call returns the same instance.
	 */
	public static IBeaconProtocol getInstance(Context context) {
		if (_ibp == null) {
			_ibp = new IBeaconProtocol();
		}
		return _ibp;
	}

	public IBeaconListener getListener() {
		return _listener;
	}

	public void setListener(IBeaconListener listener) {
		this._listener = listener;
	}
	
	public ArrayList<IBeacon> getIBeaconsByProximity(){
		return _arrOrderedIBeacons;
	}

	public void reset() {
		_previousNearestIBeacon = null;
	}

	public boolean isScanning() {
		return _scanning;
	}

	/**
	 * Keeps the adapter even when Bluetooth is switched off, so startScan can still go ahead after
	 * a false result.
	 */
	public static boolean configureBluetoothAdapter(Context context) {

		// Get a reference to the BluetoothAdapter through the BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		_ibp._bluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (_ibp._bluetoothAdapter == null) {
			return false;
		}
		return _ibp._bluetoothAdapter.isEnabled();

	}

	/**
	 * Returns the stored instance rather than the freshly parsed one, so its proximity can be
	 * updated in place.
	 */
	private IBeacon findIfExists(IBeacon item) {

		for (int i = 0; i < _arrOrderedIBeacons.size(); i++) {

			IBeacon exItem = _arrOrderedIBeacons.get(i);

			if (exItem.equals(item)) {
				return exItem;
			}
		}

		return null;
	}

	/**
	 * Tracks only the nearest beacon (index 0), sending an exit and then an enter when the nearest
	 * one changes, and an exit alone when the list empties.
	 */
	private void notifyListener_old() {
		IBeacon currentNearestIBeacon = null;
		if (_arrOrderedIBeacons.size() > 0) {
			currentNearestIBeacon = _arrOrderedIBeacons.get(0);
		}

		if (_previousNearestIBeacon == null && currentNearestIBeacon != null) {
			_listener.enterRegion(currentNearestIBeacon);
			_previousNearestIBeacon = currentNearestIBeacon;
		} else if (_previousNearestIBeacon != null
				&& currentNearestIBeacon != null
				&& _previousNearestIBeacon.equals(currentNearestIBeacon)) {
			// the same beacon no notification
			// make it clear it is a same item
			_previousNearestIBeacon = currentNearestIBeacon;
		} else if (_previousNearestIBeacon != null
				&& currentNearestIBeacon != null
				&& !_previousNearestIBeacon.equals(currentNearestIBeacon)) {
			// different item: exit the previous and enter the current
			_listener.exitRegion(_previousNearestIBeacon);
			_listener.enterRegion(currentNearestIBeacon);
			_previousNearestIBeacon = currentNearestIBeacon;
		} else if (_previousNearestIBeacon != null
				&& currentNearestIBeacon == null) {
			// previous exists, but the service stops receiving new beacon
			_listener.exitRegion(_previousNearestIBeacon);
			_previousNearestIBeacon = null;
		}

	}

	/**
	 * Set difference between this scan and the last. Example: previous {A,B}, current {B,C}: the
	 * current list shrinks to {C}, the previous to {A}, so C gets enter and A gets exit. The
	 * previous snapshot becomes {B,C}. The current list is trimmed in place, so afterwards
	 * getIBeaconsByProximity returns only the newly entered beacons.
	 */
	private void notifyListener() {

		ArrayList<IBeacon> list_present = new ArrayList<IBeacon>(_arrOrderedIBeacons);
		
		for (Iterator<IBeacon> iterator = _arrOrderedIBeacons.iterator(); iterator.hasNext();){
			IBeacon item = iterator.next();
			if (_arrOrderedIBeacons_prev.contains(item)){
				iterator.remove();
			}			
		}
		
		for (Iterator<IBeacon> iterator = _arrOrderedIBeacons_prev.iterator(); iterator.hasNext();){
			IBeacon item = iterator.next();
			if (list_present.contains(item)){
				iterator.remove();
			}			
		}
		for (IBeacon item : _arrOrderedIBeacons){
			_listener.enterRegion(item);
		}
		for (IBeacon item : _arrOrderedIBeacons_prev){
			_listener.exitRegion(item);
		}
		
		_arrOrderedIBeacons_prev = new ArrayList<IBeacon>(list_present);
		
	}

	public BluetoothDevice getDevice(String id) {
		return _bluetoothAdapter.getRemoteDevice(id);
	}

	public void setScanUUID(byte[] uuidBytes) {
		_uuid = uuidBytes;
	}

	private class IBeaconProximityComparator implements Comparator<IBeacon> {

		@Override
		public int compare(IBeacon o1, IBeacon o2) {

			// Ascending order puts the smallest distance first; a proximity of -1 (rssi 0) sorts
			// ahead of every real distance.
			return o1.getProximity() - o2.getProximity();
		}

	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			
			IBeacon item = parseAdvertisementData(scanRecord);
			
			if (item == null){
				return;
			}
			
			item.setMacAddress(device.getAddress());
			// contains and findIfExists both rely on IBeacon.equals to recognise a repeat sighting
			// of the same beacon.
			if (_arrOrderedIBeacons.contains(item)) {
				// if exists check if new proximity is less than the
				// stored item proximity

				int proximity = (int) calculateDistance(item.getPowerValue(),
						rssi);
				IBeacon existingItem = findIfExists(item);

				if (proximity < existingItem.getProximity()) {					
					existingItem.setProximity(proximity);
					Collections.sort(_arrOrderedIBeacons,
							new IBeaconProximityComparator());					
				}
			} else {
				item.setEasiBeacon(false);
				if (device.getName() != null) {
					item.setName(device.getName());
					// Version 1 devices count as connectable outright. Version 2 reads byte 31 of
					// the record and stops being treated as an easiBeacon when that byte is zero.
					if (device.getName().startsWith(EASIBEACON_IDPREFIX)) {
						item.setEasiBeacon(true);
						item.setVersionModel(device.getName().substring(EASIBEACON_IDPREFIX.length()));
						if(item.getVersion()==1){
							item.setConnectable(true);
						}else if(item.getVersion()==2){
							item.setConnectable(getConnectable(scanRecord));
							if(item.isConnectable()==false){
								item.setEasiBeacon(false);
							}
						}
					}
				}

				Log.v("XL-BEACON", device.getName() + " " + device.getAddress()
						+ " Power:" + item.getPowerValue() + " RSSI:" + rssi);

				int proximity = (int) calculateDistance(item.getPowerValue(),
						rssi);

				item.setProximity(proximity);

				// insert item in right order
				if (_arrOrderedIBeacons.contains(item) == false) {
					_arrOrderedIBeacons.add(item);

					Collections.sort(_arrOrderedIBeacons,
							new IBeaconProximityComparator());

					// Only a new beacon restarts the timeout; repeat sightings of known beacons do
					// not extend the scan.
					_listener.beaconFound(item);

					_timeoutHandler.removeCallbacks(timeoutTask);
					_timeoutHandler.postDelayed(timeoutTask, SCANNING_PERIOD);
				}
			}

		}
	};

	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			// timeout
			Log.w("XL-INFO","Protocol 1");
			// The search state is based on the list size before notifyListener trims the list.
			_scanning = false;
			_bluetoothAdapter.stopLeScan(mLeScanCallback);
			
			if (_arrOrderedIBeacons.size() == 0) {
				_listener.searchState(SEARCH_END_EMPTY);
			} else {
				_listener.searchState(SEARCH_END_SUCCESS);
			}

			IBeaconProtocol.this.notifyListener();

		}
	};

	public void scanIBeacons(boolean startScanning) {
		if (startScanning) {
			try{
				// The Handler binds to the calling thread's looper, so this must run on a looper
				// thread. Any failure is only printed. An earlier scan's timeout is dropped first.
				if (_timeoutHandler != null) _timeoutHandler.removeCallbacks(timeoutTask);
				_timeoutHandler = new Handler();
				_timeoutHandler.postDelayed(timeoutTask, SCANNING_PERIOD);

				_scanning = true;
				// Only the current list is cleared; the previous snapshot survives, so enter and
				// exit events compare against the last finished scan.
				_arrOrderedIBeacons.clear();
				_bluetoothAdapter.startLeScan(mLeScanCallback);
				_listener.searchState(SEARCH_STARTED);
			}catch(Exception ex){
				ex.printStackTrace();
			}

		} else {
			try{
				if (_timeoutHandler != null) _timeoutHandler.removeCallbacks(timeoutTask);
				_scanning = false;
				_bluetoothAdapter.stopLeScan(mLeScanCallback);
				// A manual stop always reports success, whatever was found, and does not call
				// notifyListener, so no enter or exit events are sent.
				_listener.searchState(SEARCH_END_SUCCESS);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
		
	}

	public void startScan() {
		// No-op until configureBluetoothAdapter has found an adapter.
		if (_bluetoothAdapter != null) {
			scanIBeacons(true);
		}
	}

	public void stopScan() {
		if (_bluetoothAdapter != null) {
			scanIBeacons(false);
		}
	}

	private IBeacon parseAdvertisementData(byte[] scanRecord) {
		if (scanRecord == null
				|| scanRecord.length < ADV_PREFIX_LENGTH + ADV_UUID_LENGTH + 5) {
			return null;
		}
		if((scanRecord[1] & 0xFF) == 0xFF
			&& (scanRecord[4] & 0xFF)== 0x02
			&& !((scanRecord[0] & 0xFF) == 0x02
			&&	(scanRecord[1] & 0xFF) == 0x01
			&&	(scanRecord[4] & 0xFF) == 0xFF
			&&	(scanRecord[7] & 0xFF) == 0x02)){
			// A record with no leading 02 01 06 header is shifted right by three bytes in place,
			// dropping its last three bytes. The header is then written in front, so the checks
			// below see one layout. The caller's array is changed, so getConnectable later reads
			// the shifted bytes.
			for(int i=scanRecord.length;i>3; i--){
				scanRecord[i-1]=scanRecord[i-4];
			}
			scanRecord[0]=0x02;
			scanRecord[1]=0x01;
			scanRecord[2]=0x06;
		}
		
		if ((scanRecord[0] & 0xFF) == 0x02 
				&& (scanRecord[1] & 0xFF) == 0x01 
				&& (scanRecord[4] & 0xFF) == 0xFF
				&& (scanRecord[7] & 0xFF) == 0x02 
		) {

			// Extract the raw uuid
			byte[] uuidBytes = Arrays.copyOfRange(scanRecord,
					ADV_PREFIX_LENGTH, ADV_PREFIX_LENGTH
							+ ADV_UUID_LENGTH);
			
			
			// With no UUID filter set, every record with the expected layout is accepted;
			// otherwise all 16 bytes must match.
			if (_uuid == null || Arrays.equals(_uuid,uuidBytes)) {

				IBeacon item = new IBeacon();

				item.setUuid(uuidBytes);

				int major = 0;
				// Big-endian 16-bit value; masking removes sign extension, so bytes 0x80,0x01 give
				// 32769 rather than a negative number.
				major = ((scanRecord[ADV_PREFIX_LENGTH + ADV_UUID_LENGTH]) << 8)
						& 0x0000FF00;
				major |= (scanRecord[ADV_PREFIX_LENGTH + ADV_UUID_LENGTH + 1]) & 0x000000FF;
				item.setMajor(major);

				int minor = 0;
				minor = ((scanRecord[ADV_PREFIX_LENGTH + ADV_UUID_LENGTH + 2]) << 8)
						& 0x0000FF00;
				minor |= (scanRecord[ADV_PREFIX_LENGTH + ADV_UUID_LENGTH + 3]) & 0x000000FF;
				item.setMinor(minor);

				// Left signed, so a stored 0xC5 reads as -59.
				int power = (scanRecord[ADV_PREFIX_LENGTH + ADV_UUID_LENGTH + 4]);

				item.setPowerValue(power);

				return item;
			}

		}

		return null;
	}
	private boolean getConnectable(byte[] scanRecord){
		boolean connectable = false;
		// Records of 31 bytes or fewer never count as connectable.
		if (scanRecord == null || scanRecord.length <= 31) {
			return connectable;
		}
		int data = (scanRecord[31] & 0xFF);
		
		if(data!=0){
			connectable = true;
		}

		return connectable;
	}
	

	/**
	 * Example with txPower -59: rssi -59 gives ratio 1.0 and distance 1.011, cast by the caller to
	 * 1; rssi -70 gives ratio 1.186 and about 3.47, cast to 3; rssi -50 gives ratio 0.847, and
	 * 0.847^10 is about 0.19, cast to 0.
	 */
	private double calculateDistance(int txPower, double rssi) {
		if (rssi == 0) {
			return -1.0; // if we cannot determine accuracy, return -1.
		}

		double ratio = rssi * 1.0 / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		} else {			
			double distance = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
			return distance;
		}
	}

}
