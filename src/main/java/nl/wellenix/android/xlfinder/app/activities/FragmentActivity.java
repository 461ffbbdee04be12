/*
 * Sets up a host screen: it uses the layout's toolbar when one exists and hides the colorbar below
 * KitKat. It then reads the "Fragment" intent extra. Only the value "AppTour" places a
 * TourFragment in the container, with "OnBoarding" set to true.
 */
package nl.wellenix.android.xlfinder.app.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.fragments.TourFragment;

public class FragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.colorbar).setVisibility(View.GONE);
        }

        // Starts as an empty string so the equals check below runs even when no extras were
        // passed.
        String kind = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("Fragment")) {
            // The cast expects a String; any other type under this key throws ClassCastException.
            kind = (String) (extras.get("Fragment"));
        }

        if (kind.equals("AppTour")) {
            TourFragment fragment = new TourFragment();
            Bundle args = new Bundle();
            args.putBoolean("OnBoarding", true);
            fragment.setArguments(args);
            // replace swaps out whatever is already in the container for the tour.
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
