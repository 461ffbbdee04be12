package nl.wellenix.android.xlfinder.app.library;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the app's registration with Google Play services (the device's push registration),
 * which cannot be had here: it registers nothing and only logs. The push token comes from the
 * Firebase stand-in.
 */
public class GooglePlayServices {

    /** Called on a background thread; shows no UI. */
    public static void RegisterGMS(Activity activity) {
        Log.d("XL-INFO", "Google Play services registration is not available; nothing registered");
    }
}
