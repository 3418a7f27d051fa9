/*
 * Shows the privacy layout; the public back handler behaves like pressing the system back button.
 */
package pl.lanlalio.telewizjaonline;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyActivity extends AppCompatActivity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy);
    }

    public void back(View view) {
        onBackPressed();
    }
}
