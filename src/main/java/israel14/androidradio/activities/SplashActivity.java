/*
 * Routes at launch on the saved session: an empty or missing sid in logindetails opens
 * LoginActivity, any other sid opens HomeActivity, and this screen finishes so it leaves the back
 * stack.
 */
package israel14.androidradio.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: a saved session goes straight to the home screen, otherwise to the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sid = getSharedPreferences("logindetails", MODE_PRIVATE).getString("sid", "");
        startActivity(new Intent(this, sid.isEmpty() ? LoginActivity.class : HomeActivity.class));
        finish();
    }
}
