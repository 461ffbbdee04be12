package nl.wellenix.android.xlfinder.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.fragments.DbqTokcelMenuFragment;
import nl.wellenix.android.xlfinder.app.xlfolderdocumentobjectcontrol.xlfolderdocumentobjectviews.XlFolderDocumentObjectsFragment;

/**
 * The app's main screen: a Toolbar as the action bar above R.id.container, into which every screen
 * is placed on the back stack. Up and back pop the back stack.
 */
public class MainActivity extends AppCompatActivity {

    private Toolbar _toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);

        // The home content: the dashboard, under every screen on the back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DbqTokcelMenuFragment())
                    .commit();
        }
        // Back on the dashboard, the title of the last screen gives way to the app's.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                getSupportActionBar().setTitle(R.string.app_name);
            }
        });
    }

    public Toolbar getToolbar() {
        return _toolbar;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // A list of folder document objects leaves its level of the drill-down.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof XlFolderDocumentObjectsFragment) {
            ((XlFolderDocumentObjectsFragment) fragment).onBackPressed();
        }
        super.onBackPressed();
    }
}
