/*
 * Runs the settings screen. On creation it reads the stored API token and login from the app's
 * private preferences, and shows the sign-out button and the login only when the token is
 * non-empty. The view handlers open the privacy, about and portal pages, and sign-out blanks the
 * token before starting the player screen.
 */
package pl.lanlalio.telewizjaonline;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences preferences;
    String login = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Button signOut = (Button) findViewById(R.id.signOut);
        // isLoged also fills this.login as a side effect, so it must run before the login text is
        // set below.
        if (isLoged()) {
            signOut.setVisibility(View.VISIBLE);
        } else {
            signOut.setVisibility(View.GONE);
            this.login = "";
        }
        ((TextView) findViewById(R.id.login)).setText(this.login);
    }

    public void back(View view) {
        onBackPressed();
    }

    public void privacy(View view) {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    public void about(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void portal(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tv-portal.example/")));
    }

    public void signOut(View view) {
        this.preferences = getSharedPreferences("pl.lanlalio.telewizjaonline", MODE_PRIVATE);
        this.prefsEditor = this.preferences.edit();
        // Stores an empty string rather than removing the key, which isLoged treats as signed out;
        // commit writes synchronously, so the token is cleared before the player starts.
        this.prefsEditor.putString("apiToken", "");
        this.prefsEditor.commit();
        startActivity(new Intent(this, PlayerActivity.class));
    }

    private boolean isLoged() {
        this.preferences = getSharedPreferences("pl.lanlalio.telewizjaonline", MODE_PRIVATE);
        String tkn = this.preferences.getString("apiToken", "");
        this.login = this.preferences.getString("login", "");
        // A missing key yields the empty default, so an absent, null or empty token all count as
        // signed out.
        return tkn != null && !tkn.equals("");
    }
}
