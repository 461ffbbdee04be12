package nl.wellenix.android.xlfinder.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import nl.wellenix.android.xlfinder.R;

/**
 * The login screen, started when the library requires a login.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The login screen, fragments.loginFragment, goes into R.id.container here once it compiles.
    }
}
