package nl.wellenix.android.xlfinder.app.library;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * The app's check that Google Play services is available on the device.
 */
public class GooglePlayServices {

    /** Called on a background thread; shows no UI, logs the outcome. */
    public static void RegisterGMS(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            Log.d("XL-INFO", "Google Play services is available");
        } else {
            Log.d("XL-INFO", "Google Play services is not available: " + availability.getErrorString(resultCode));
        }
    }
}
