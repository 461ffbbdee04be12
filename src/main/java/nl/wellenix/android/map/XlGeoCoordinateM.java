package nl.wellenix.android.map;

/**
 * A measured position: degrees, accuracy in metres, speed in metres per second and bearing in degrees.
 */
public class XlGeoCoordinateM {

    private final double latitude;
    private final double longitude;
    private final double accuracy;
    private final double speed;
    private final double bearing;

    public XlGeoCoordinateM(double latitude, double longitude, double accuracy, double speed, double bearing) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.bearing = bearing;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public double getBearing() {
        return bearing;
    }
}
