/*
 * Launch screen. On create it clears this app's notifications and asks Firebase Messaging for the
 * device token, storing it under "fb" in shared preferences and posting it to the server with
 * action setFirebaseToken. On start, a stored apiToken sends the user straight to PlayerActivity;
 * otherwise it plays the bundled intro video and opens PlayerActivity when playback completes. The
 * token request and the server post run asynchronously, independent of the video.
 */
package pl.lanlalio.telewizjaonline;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    String TAG = "MainActivity";

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // NotificationManager.cancelAll removes every notification this app has posted.
        clearAllNotyfication();
        getFirebaseToken();
    }

    private void clearAllNotyfication() {
        ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    private void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            public void onComplete(Task<String> task) {
                // A failed token request is dropped silently, so neither preferences nor the
                // server are updated.
                if (!task.isSuccessful()) {
                    return;
                }
                Log.i(MainActivity.this.TAG, "Token: " + task.getResult());
                String result = task.getResult();
                if (result != null) {
                    MainActivity.this.getSharedPreferences("pl.lanlalio.telewizjaonline", MODE_PRIVATE).edit().putString("fb", result).apply();
                    MainActivity.this.sendFirebaseTokenToServer(result);
                }
            }
        });
    }

    private void sendFirebaseTokenToServer(final String firebaseToken) {
        Load load = new Load();
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("action", "setFirebaseToken");
                put("firebaseToken", firebaseToken);
            }
        };
        load.listener = new Load.Listener() {
            public void onAuthError() {
            }

            public void onConnectionError() {
            }

            public void onConnectionTimeout() {
            }

            public void onTaskCompleted(String response) throws JSONException {
            }
        };
        load.listener = new Load.Listener() {
            public void onAuthError() {
            }

            public void onConnectionError() {
            }

            public void onConnectionTimeout() {
            }

            public void onTaskCompleted(String response) throws JSONException {
                // A body that is not a JSON object, such as the "null" text from a failed request,
                // makes the JSONObject constructor throw; Load catches and prints that exception.
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i(MainActivity.this.TAG, "setFirebaseToken: " + jsonObject.toString());
                }
            }
        };
        // The 2000 ms value replaces Load's 15 s connect timeout.
        load.setConnectionTimeout(2000);
        load.doLoad(params);
    }

    protected void onStart() {
        super.onStart();
        // Reading preferences in onStart means the apiToken check runs every time the activity
        // becomes visible, not just once.
        this.preferences = getSharedPreferences("pl.lanlalio.telewizjaonline", MODE_PRIVATE);
        this.prefsEditor = this.preferences.edit();
        if (!this.preferences.getString("apiToken", "").equals("")) {
            // Returning here skips the intro video.
            startActivity(new Intent(this, PlayerActivity.class));
            return;
        }
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // The video is addressed by its raw resource name through an android.resource URI.
        videoView.setVideoPath("android.resource://pl.lanlalio.telewizjaonline/raw/intro");
        videoView.start();
        // Playback completion, not a timer, triggers the move to PlayerActivity, and this activity
        // is not finished.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, PlayerActivity.class));
            }
        });
    }
}
