package nl.wellenix.android.map;

/**
 * A measured position in degrees. Only the position is kept of what it is made with: nothing reads accuracy,
 * speed or bearing.
 */
public class XlGeoCoordinateM {

    private final double latitude;
    private final double longitude;

    public XlGeoCoordinateM(double latitude, double longitude, double accuracy, double speed, double bearing) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
