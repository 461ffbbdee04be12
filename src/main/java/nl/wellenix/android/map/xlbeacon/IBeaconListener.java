package nl.wellenix.android.map.xlbeacon;

/**
 * Receives the reports of IBeaconProtocol: scan state (its SEARCH_ constants), each new beacon, and the beacons
 * that entered or left range since the previous scan.
 */
public interface IBeaconListener {

	void searchState(int state);

	void beaconFound(IBeacon beacon);

	void enterRegion(IBeacon beacon);

	void exitRegion(IBeacon beacon);
}
