/*
 * Drives LoginActivity against the in-process TV API: the right password opens PlayerActivity with
 * the token, wrong passwords count down to a disabled button, and register opens a web page.
 */
package pl.lanlalio.telewizjaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ApiTest {

    @Test
    public void rightPasswordOpensPlayerWithToken() throws Exception {
        // A saved login is expected to prefill the login field when the activity starts.
        prefs.edit().putString("login", "jan").commit();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("jan", ((EditText) activity.findViewById(R.id.editTextLogin)).getText().toString());

        ((EditText) activity.findViewById(R.id.editTextPass)).setText("tajne123");
        activity.findViewById(R.id.btnLogin).performClick();
        // The login answer arrives on another thread, so the test waits for a started activity
        // instead of checking at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        String token = player.getStringExtra("apiToken");
        // Creating PlayerActivity from the login intent is what stores the token carried in its
        // extra, which the next line checks.
        Robolectric.buildActivity(PlayerActivity.class, player).create();
        assertEquals(token, prefs.getString("apiToken", ""));
        assertEquals("jan", prefs.getString("login", ""));
    }

    @Test
    public void fiveWrongPasswordsDisableTheButton() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.editTextLogin)).setText("jan");
        ((EditText) activity.findViewById(R.id.editTextPass)).setText("zle");
        Button button = activity.findViewById(R.id.btnLogin);

        // Five wrong attempts give toasts with 4, 3, 2, 1 and 0 tries left; each text differs from
        // the one before it, so waitFor cannot match a stale toast.
        for (int left = 4; left >= 0; left--) {
            assertTrue(button.isEnabled());
            button.performClick();
            String message = "Zły login lub hasło. Pozostało prób: " + left;
            waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the fifth failure the button stays disabled and no activity has been started.
        assertFalse(button.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerOpensSignUpPage() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // register is called directly with a null view instead of through a click.
        activity.register(null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.tvapp.example/register/", intent.getDataString());
    }
}
