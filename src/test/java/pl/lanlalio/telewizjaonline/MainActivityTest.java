/*
 * Checks how MainActivity starts. It clears shown notifications and saves and registers the push
 * token. It then either plays the intro before opening PlayerActivity or, with a saved API token,
 * opens the player at once. A failing push token request is checked as well.
 */
package pl.lanlalio.telewizjaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.VideoView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends ApiTest {

    @Test
    public void firstStartPlaysIntroThenOpensPlayer() throws Exception {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // A notification posted before start must be gone once the activity is set up.
        notifications.notify(1, new Notification());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(0, shadowOf(notifications).size());

        // The push token is saved and registered at the TV API
        waitFor(() -> !api.firebaseTokens.isEmpty());
        // The token the API recorded must equal the one saved under "fb".
        assertEquals(prefs.getString("fb", ""), api.firebaseTokens.get(0));

        ShadowVideoView intro = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals("android.resource://pl.lanlalio.telewizjaonline/raw/intro", intro.getVideoPath());
        // While the intro plays nothing has been started; only its completion moves on.
        assertNull(shadowOf(activity).getNextStartedActivity());

        intro.getOnCompletionListener().onCompletion(null);
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInStartOpensPlayerAtOnce() {
        prefs.edit().putString("apiToken", "t0k3n").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With a saved token the intro is never given a path.
        assertNull(shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void failedPushTokenIsNotSaved() {
        // Replaces FirebaseMessaging's static instance through reflection with one whose getToken
        // returns an already failed task.
        ReflectionHelpers.setStaticField(FirebaseMessaging.class, "instance", new FirebaseMessaging() {
            public Task<String> getToken() {
                return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
            }
        });
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);

            // A failed token leaves "fb" at its empty default, and the intro still plays.
            assertEquals("", prefs.getString("fb", ""));
            assertEquals("android.resource://pl.lanlalio.telewizjaonline/raw/intro", shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());
        } finally {
            // Clearing the field in finally keeps the replacement from reaching later tests.
            ReflectionHelpers.setStaticField(FirebaseMessaging.class, "instance", null);
        }
    }
}
