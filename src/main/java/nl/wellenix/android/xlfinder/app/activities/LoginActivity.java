package nl.wellenix.android.xlfinder.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import nl.wellenix.android.xlfinder.R;
import nl.wellenix.android.xlfinder.app.fragments.loginFragment;

/**
 * The login screen, started when the library requires a login.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new loginFragment()).commit();
        }
    }
}
