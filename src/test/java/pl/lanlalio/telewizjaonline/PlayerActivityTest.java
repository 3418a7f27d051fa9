/*
 * Exercises PlayerActivity in the default orientation against the in-process TV API, whose clock
 * is fixed at 20:30 so that guide progress comes out the same every run. It covers the guest and
 * logged-in channel lists, playback with and without DRM, and the package payment dialog. Further
 * tests cover an expired token, keeping the list across recreation, the guide panel and its
 * refresh, the save-transfer switch and an unreachable service. The static helpers start an
 * activity and wait for its list, read a TextView's text by id, and return the media item now
 * playing; PlayerActivityTvTest reuses start and text.
 */
package pl.lanlalio.telewizjaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;

import java.net.ServerSocket;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneOffset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerActivityTest extends ApiTest {

    /**
     * The list comes from the API on another thread, so the activity is only returned once its
     * adapter is set.
     */
    static PlayerActivity start() throws Exception {
        PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
        waitFor(() -> activity.listView.getAdapter() != null);
        return activity;
    }

    /**
     * Reads the text of the TextView with the given id under any view, such as a list row or a
     * dialog's window.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The local configuration holds the stream URI and the DRM settings of the item the player is
     * on.
     */
    static MediaItem.LocalConfiguration playing(PlayerActivity activity) {
        return activity.player.getCurrentMediaItem().localConfiguration;
    }

    @Test
    public void guestGetsFreeChannelsMuted() throws Exception {
        PlayerActivity activity = start();

        // Each row: name, programme, progress as wide as the programme's progress, logo; a disabled channel in grey
        ListView list = activity.listView;
        // A guest gets four rows, including ones that cannot be played.
        assertEquals(4, list.getAdapter().getCount());
        View info = list.getAdapter().getView(0, null, list);
        View film = list.getAdapter().getView(1, null, list);
        assertEquals("TVO Info", text(info, R.id.textView));
        assertEquals("Wieczór z kraju", text(info, R.id.nowPlaying));
        // Row 0 is enabled and drawn white; row 1 is disabled and drawn grey.
        assertEquals(Color.WHITE, ((TextView) info.findViewById(R.id.nowPlaying)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) film.findViewById(R.id.nowPlaying)).getCurrentTextColor());
        // The programme began at 18:00 and runs 180 min, so at 20:30 it is 150 min in: 150 * 100 /
        // 180 = 83 in integer division, and the bar is 83/100 of the screen width.
        assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels * 83 / 100, info.findViewById(R.id.progress).getLayoutParams().width);
        // Logos load asynchronously, so the test waits for the drawable.
        waitFor(() -> ((ImageView) info.findViewById(R.id.logo)).getDrawable() != null);

        // The first free channel plays muted, with the mute icon, login button and shadow
        assertTrue(playing(activity).uri.toString().endsWith("/live/1/index.m3u8"));
        // A guest starts muted at volume 0.
        assertEquals(0f, activity.player.getVolume(), 0f);
        View mute = activity.findViewById(R.id.mute);
        assertEquals(View.VISIBLE, mute.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerShadow).getVisibility());
        // Tapping mute restores full volume, hides the icon and shows the log-in prompt.
        mute.performClick();
        assertEquals("Zaloguj się", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, activity.player.getVolume(), 0f);
        assertEquals(View.GONE, mute.getVisibility());

        // A disabled channel asks a guest to log in
        ShadowToast.reset();
        list.performItemClick(null, 1, 0);
        assertEquals("Zaloguj się", ShadowToast.getTextOfLatestToast());
        // Clicking a disabled row leaves the stream unchanged.
        assertTrue(playing(activity).uri.toString().endsWith("/live/1/index.m3u8"));

        // The login and settings buttons
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) activity.findViewById(R.id.switchSaveTransfer).getParent()).getChildAt(1).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userGetsPlaylistAndPlaysChannels() throws Exception {
        logIn("jan", "tajne123");
        // Position 1 is the second row, so channel 2 starts.
        prefs.edit().putInt("lastPlayPosition", 1).commit();
        PlayerActivity activity = start();

        // The last played channel starts, with its DRM licence, not muted
        MediaItem.LocalConfiguration film = playing(activity);
        assertTrue(film.uri.toString().endsWith("/live/2/index.m3u8"));
        // Channel 2 carries a Widevine DRM configuration whose licence URI names the same channel
        // number.
        assertEquals(C.WIDEVINE_UUID, film.drmConfiguration.scheme);
        assertTrue(film.drmConfiguration.licenseUri.toString().endsWith("/drm/2"));
        assertTrue(activity.player.getPlayWhenReady());
        assertEquals(1f, activity.player.getVolume(), 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.mute).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.playerShadow).getVisibility());

        // Tapping a row plays it and saves the position
        activity.listView.performItemClick(null, 0, 0);
        assertTrue(playing(activity).uri.toString().endsWith("/live/1/index.m3u8"));
        // Row 0 plays without DRM, and selecting it saves 0 as the last position.
        assertNull(playing(activity).drmConfiguration);
        assertEquals(0, prefs.getInt("lastPlayPosition", -1));

        // A channel of a package not bought offers the payment page
        activity.listView.performItemClick(null, 2, 0);
        // Row 2 belongs to a package the user has not bought, so a dialog offers the package
        // instead of playing the channel.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Aby oglądać ten kanał, zakup pakiet Sport", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action is run through the main looper, so the looper is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, payment.getAction());
        assertEquals("https://www.tvapp.example/pakiety/sport", payment.getDataString());
        // Playback stays on the channel that was playing before the dialog.
        assertTrue(playing(activity).uri.toString().endsWith("/live/1/index.m3u8"));
    }

    @Test
    public void unknownTokenOpensLogin() throws Exception {
        prefs.edit().putString("apiToken", "wygasly").commit();
        PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);

        // The API's refusal arrives asynchronously; the app then opens login and writes "" over
        // the saved token.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getString("apiToken", null));
    }

    @Test
    public void listSurvivesRotationAndIsReloadedWhenOld() throws Exception {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        waitFor(() -> controller.get().listView.getAdapter() != null);

        // Recreated at once from the saved list, without asking the TV API
        server.stop(0);
        // With the server stopped, the recreated activity can only show the list it kept across
        // recreation.
        controller.recreate();
        assertEquals(4, controller.get().listView.getAdapter().getCount());

        // A list older than five minutes is loaded again
        server = api.start(server.getAddress().getPort());
        // Moving the clock on 31 minutes, to 21:01, makes the 21:00 programme current, so a reload
        // shows a different guide entry than before.
        api.clock = Clock.fixed(EVENING.plus(Duration.ofMinutes(31)), ZoneOffset.UTC);
        // Ages the last load by 301 seconds, one past five minutes, before recreating, so the list
        // counts as old and is fetched again.
        controller.get().lastListLoad -= 301;
        controller.recreate();
        ListView list = controller.get().listView;
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Fakty dnia", text(list.getAdapter().getView(0, null, list), R.id.nowPlaying));
    }

    @Test
    public void guideFillsTheMoreInfoPanel() throws Exception {
        logIn("jan", "tajne123");
        PlayerActivity activity = start();
        TextView nowPlaying = activity.findViewById(R.id.nowPlaying);
        // The guide arrives after the list, so the test waits for the now-playing line.
        waitFor(() -> nowPlaying.getText().toString().equals("Teraz: TVO Info 18:00 Wieczór z kraju"));

        ProgressBar progress = activity.findViewById(R.id.nowPlayingProgressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The same 150 of 180 minutes as in the list row gives 83.
        assertEquals(83, progress.getProgress());
        assertEquals("Gatunek: Reportaż", text(activity, R.id.category));
        assertEquals("Rok: 2024", text(activity, R.id.date));
        assertEquals("Czas trwania: 180 min", text(activity, R.id.duration));
        assertEquals("Ograniczenia wiekowe: 12", text(activity, R.id.rating));
        assertEquals("Reżyser: Piotr Lis", text(activity, R.id.director));
        // This entry has no actor, so the line is left empty, label included.
        assertEquals("", text(activity, R.id.actor));
        assertEquals("Opis: Reportaże z całej Polski.", text(activity, R.id.desc));

        // The arrow opens and closes the panel; back closes it first
        ImageView arrow = activity.findViewById(R.id.moreInfoBtn);
        View moreInfo = activity.findViewById(R.id.moreInfo);
        // Each click toggles the panel and swaps the arrow icon between up and down.
        arrow.performClick();
        assertEquals(View.VISIBLE, moreInfo.getVisibility());
        assertEquals(R.drawable.ic_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertEquals(View.GONE, moreInfo.getVisibility());
        assertEquals(R.drawable.ic_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        // The panel is opened again so that back can be shown closing it first.
        arrow.performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, moreInfo.getVisibility());

        // Fetched again every three minutes
        api.clock = Clock.fixed(EVENING.plus(Duration.ofMinutes(31)), ZoneOffset.UTC);
        // Idling three minutes of looper time fires the periodic guide fetch, whose answer for
        // 21:01 is then awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        waitFor(() -> nowPlaying.getText().toString().equals("Teraz: TVO Info 21:00 Fakty dnia"));

        // An error answer leaves the guide cleared
        activity.channelsList.get(0).put("epgName", "nieznany");
        activity.listView.performItemClick(null, 0, 0);
        waitFor(() -> text(activity, R.id.category).equals("Gatunek:"));
        // After the error only the channel name stays on the now-playing line, and the progress
        // bar and the arrow are hidden.
        assertEquals("Teraz: TVO Info", nowPlaying.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, arrow.getVisibility());
    }

    @Test
    public void saveTransferForcesLowestBitrate() throws Exception {
        PlayerActivity activity = start();
        SwitchCompat saveTransfer = activity.findViewById(R.id.switchSaveTransfer);
        // The switch starts off, so the lowest bitrate is not forced.
        assertFalse(activity.player.getTrackSelectionParameters().forceLowestBitrate);

        // Checking the switch applies the setting to the running player at once and saves it under
        // "saveTransferEnabled".
        saveTransfer.setChecked(true);
        assertTrue(activity.player.getTrackSelectionParameters().forceLowestBitrate);
        assertTrue(prefs.getBoolean("saveTransferEnabled", false));

        // A second activity reads the saved flag, starting with the switch checked and the setting
        // applied to its player.
        PlayerActivity next = start();
        assertTrue(((SwitchCompat) next.findViewById(R.id.switchSaveTransfer)).isChecked());
        assertTrue(next.player.getTrackSelectionParameters().forceLowestBitrate);
    }

    @Test
    public void closedServiceShowsConnectionError() throws Exception {
        // Binding and then closing a socket on port 0 yields a free port with nothing listening,
        // so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Overrides the address set in startApi; the next test's startApi sets it again.
        System.setProperty("tvapp.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        Robolectric.setupActivity(PlayerActivity.class);

        // The refused connection must show as a toast about the connection to the service.
        waitFor(() -> "Błąd połączenia z serwisem. Sprawdź połączenie z Internetem.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
