/*
 * Checks SettingsActivity: the saved login is shown, and the sign-out button appears only when a
 * token is saved. Signing out blanks the token and returns to PlayerActivity. The three link
 * actions open the privacy and about screens inside the app and the portal page outside it.
 */
package pl.lanlalio.telewizjaonline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends ApiTest {

    @Test
    public void loggedInShowsLoginAndSignsOut() {
        // Both a token and a login are saved, as after a successful login.
        prefs.edit().putString("apiToken", "t0k3n").putString("login", "jan").commit();
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        assertEquals("jan", ((TextView) activity.findViewById(R.id.login)).getText().toString());
        View signOut = activity.findViewById(R.id.signOut);
        assertEquals(View.VISIBLE, signOut.getVisibility());

        signOut.performClick();
        // Sign-out writes "" rather than removing the key, since a removed key would return the
        // default null here.
        assertEquals("", prefs.getString("apiToken", null));
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestHasNoSignOut() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        assertEquals(View.GONE, activity.findViewById(R.id.signOut).getVisibility());
        // Without a saved login the field is empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void linksOpenPrivacyAboutAndPortal() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        // Each link method is called directly with a null view, and the intent it starts is used
        // to build the target activity.
        activity.privacy(null);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        PrivacyActivity privacyActivity = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        ArrayList<View> terms = new ArrayList<>();
        privacyActivity.getWindow().getDecorView().findViewsWithText(terms, "Regulamin serwisu", View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case;
        // exactly one view on the privacy screen must match.
        assertEquals(1, terms.size());

        activity.about(null);
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen shows the app's version line.
        assertEquals("Wersja 25.1", ((TextView) aboutActivity.findViewById(R.id.version)).getText().toString());

        activity.portal(null);
        Intent portal = shadowOf(activity).getNextStartedActivity();
        // The portal link leaves the app through an ACTION_VIEW intent for a browser.
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://www.tv-portal.example/", portal.getDataString());
    }
}
