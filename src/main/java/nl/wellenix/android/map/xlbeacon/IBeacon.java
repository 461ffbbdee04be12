package nl.wellenix.android.map.xlbeacon;

import java.util.Arrays;

/**
 * One beacon seen in a scan. Beacons are equal when uuid, major and minor are equal, so repeated advertisements of
 * one beacon are one entry. The proximity is the estimated distance in whole metres.
 */
public class IBeacon {

	private byte[] uuid;
	private int major;
	private int minor;
	private int powerValue;
	private int proximity;
	private String macAddress;
	private String name;
	private boolean easiBeacon;
	private String versionModel;
	private boolean connectable;

	public void setUuid(byte[] uuid) {
		this.uuid = uuid;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	/** The measured power: the signal strength at one metre, in dBm. */
	public int getPowerValue() {
		return powerValue;
	}

	public void setPowerValue(int powerValue) {
		this.powerValue = powerValue;
	}

	public int getProximity() {
		return proximity;
	}

	public void setProximity(int proximity) {
		this.proximity = proximity;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEasiBeacon(boolean easiBeacon) {
		this.easiBeacon = easiBeacon;
	}

	public void setVersionModel(String versionModel) {
		this.versionModel = versionModel;
	}

	/**
	 * The version is the first number in the version model (the name after "easiBeacon_"), 0 when it has none.
	 */
	public int getVersion() {
		String digits = versionModel == null ? "" : versionModel.replaceFirst("^\\D*(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	public void setConnectable(boolean connectable) {
		this.connectable = connectable;
	}

	public boolean isConnectable() {
		return connectable;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof IBeacon))
			return false;
		IBeacon beacon = (IBeacon) other;
		return Arrays.equals(uuid, beacon.uuid) && major == beacon.major && minor == beacon.minor;
	}

	@Override
	public int hashCode() {
		return (Arrays.hashCode(uuid) * 31 + major) * 31 + minor;
	}

	@Override
	public String toString() {
		return (name == null ? "" : name + " ") + macAddress + " " + major + "/" + minor + " " + proximity + " m"
				+ (easiBeacon ? " easiBeacon v" + getVersion() + (connectable ? " connectable" : "") : "");
	}
}
