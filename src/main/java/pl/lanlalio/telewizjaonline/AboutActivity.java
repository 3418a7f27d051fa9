/*
 * Shows the about screen, filling the version label with "Wersja " plus the build's version name,
 * and closes it through the usual back handling.
 */
package pl.lanlalio.telewizjaonline;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.version)).setText("Wersja " + BuildConfig.VERSION_NAME);
    }

    /**
     * Public with one View parameter, matching the signature a layout's onClick attribute needs.
     */
    public void back(View view) {
        onBackPressed();
    }
}
