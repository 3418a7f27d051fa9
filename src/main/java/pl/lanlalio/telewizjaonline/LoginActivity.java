/*
 * Shows the login form, prefilled with the last successful login from shared preferences, and
 * posts a getToken request through Load with the entered credentials and the Firebase token. When
 * the server returns a usable token, the login name is saved and PlayerActivity starts with the
 * token as the apiToken extra. An empty or "null" token counts as a failed attempt, and once
 * badAttempts reaches zero the login button is disabled.
 */
package pl.lanlalio.telewizjaonline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Attempts left before the login button is disabled; the count lives only as long as this
     * activity instance.
     */
    private Integer badAttempts = 5;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        this.preferences = getSharedPreferences("pl.lanlalio.telewizjaonline", MODE_PRIVATE);
        this.prefsEditor = this.preferences.edit();
        String login = this.preferences.getString("login", "");
        if (!login.equals("")) {
            ((EditText) findViewById(R.id.editTextLogin)).setText(login);
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    public void login(View view) {
        final EditText loginField = (EditText) findViewById(R.id.editTextLogin);
        final EditText passField = (EditText) findViewById(R.id.editTextPass);
        final String firebaseToken = MyFirebaseMessagingService.getFirebaseToken(this);
        Load load = new Load();
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("action", "getToken");
                put("login", loginField.getText().toString());
                put("pass", passField.getText().toString());
                put("firebaseToken", firebaseToken);
            }
        };
        load.listener = new Load.Listener() {
            // Auth, connection and timeout failures get no reaction here; only onTaskCompleted
            // acts on the result.
            public void onAuthError() {
            }

            public void onConnectionError() {
            }

            public void onConnectionTimeout() {
            }

            public void onTaskCompleted(String response) throws JSONException {
                if (response != null && response != "null") {
                    // The token is read from js.data.token; a body missing any of those keys
                    // throws JSONException, which Load catches and prints.
                    String token = new JSONObject(response).getJSONObject("js").getJSONObject("data").getString("token");
                    // The literal text "null" is handled the same as an empty token.
                    if (token.equals("") || token.equals("null")) {
                        Log.i("LoginActivity ", "autorization error");
                        LoginActivity.this.authError();
                        return;
                    }
                    Log.i("LoginActivity ", "token received");
                    // Only the login name is stored, not the password or the token.
                    LoginActivity.this.getSharedPreferences("pl.lanlalio.telewizjaonline", MODE_PRIVATE).edit().putString("login", loginField.getText().toString()).apply();
                    Intent intent = new Intent(LoginActivity.this, PlayerActivity.class);
                    intent.putExtra("apiToken", token);
                    LoginActivity.this.startActivity(intent);
                }
            }
        };
        // The 2000 ms value replaces Load's 15 s connect timeout.
        load.setConnectionTimeout(2000);
        load.doLoad(params);
    }

    private void authError() {
        // Example: starting from 5, the fifth failure leaves 0 and disables btnLogin, with each
        // toast showing the remaining count.
        this.badAttempts = this.badAttempts - 1;
        Toast.makeText(this, "Zły login lub hasło. Pozostało prób: " + this.badAttempts.toString(), Toast.LENGTH_SHORT).show();
        if (this.badAttempts <= 0) {
            ((Button) findViewById(R.id.btnLogin)).setEnabled(false);
        }
    }

    public void register(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tvapp.example/register/")));
    }
}
