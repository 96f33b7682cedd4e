/*
 * Signs the user in. The trimmed user name, the password as typed and the device UUID go to
 * ServerApi.Auth.login. When the answer has "error":"0", the sid and name are written to
 * logindetails, and HomeActivity replaces this screen. Any other answer, or one that cannot be
 * parsed, shows a message under the form, and the user can try again.
 */
package israel14.androidradio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import israel14.androidradio.R;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.MyContextWrapper;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User name and password against slogin.php; a granted session is saved in logindetails.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText editTextUser, editTextPassword;
    private TextView loginMessage;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language from SettingManager, lowercased, is applied to the base context before it
        // is attached, so the screen's strings come in that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, new SettingManager(newBase).getLanguage().toLowerCase()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editTextUser = findViewById(R.id.et_user);
        editTextPassword = findViewById(R.id.et_password);
        loginMessage = findViewById(R.id.tv_login_message);
        Button loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(v -> login());
    }

    private void login() {
        String user = editTextUser.getText().toString().trim();
        String deviceId = Constant.getDeviceUUID(this);
        // deviceId is passed in two argument positions, with "android_tv" between them.
        ServerApi.Auth.login(this, user, editTextPassword.getText().toString(), deviceId, "android_tv", deviceId, response -> {
            // Fallback text, kept when the answer is not JSON or has no "message".
            String message = getString(R.string.internet_connection_off_small_message);
            try {
                JSONObject obj = new JSONObject(response);
                // optString yields "" for a missing key, so an answer without "error" counts as a
                // failure.
                if (obj.optString("error").equals("0")) {
                    getSharedPreferences("logindetails", MODE_PRIVATE).edit()
                            .putString("sid", obj.getString("sid"))
                            .putString("name", obj.optString("name", user))
                            .apply();
                    startActivity(new Intent(this, HomeActivity.class));
                    // Finishing keeps the login screen out of the back stack, so Back from home
                    // does not return here.
                    finish();
                    return;
                }
                message = obj.optString("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loginMessage.setText(message);
            loginMessage.setVisibility(View.VISIBLE);
        });
    }
}
