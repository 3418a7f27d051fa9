/*
 * Runs PlayerActivity with the landscape qualifier and drives it with remote keys, touches and
 * back presses. Keys go straight to onKeyUp and touches to onTouchEvent, and after only moves the
 * main looper's clock, so delayed channel switches and OSD hiding can be stepped through.
 * Logged-in tests use the list for "jan", in which channels 1, 2 and 4 can be played and channel 3
 * is skipped. title reads the OSD's channel line and playing reads the stream path.
 */
package pl.lanlalio.telewizjaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.lanlalio.telewizjaonline.PlayerActivityTest.text;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The land qualifier gives the landscape resources, under which even a guest start behaves
 * differently from PlayerActivityTest.
 */
@Config(qualifiers = "land")
public class PlayerActivityTvTest extends ApiTest {
    /**
     * Set by startLoggedIn or by the test itself; every helper reads it.
     */
    PlayerActivity activity;

    void startLoggedIn() throws Exception {
        logIn("jan", "tajne123");
        activity = PlayerActivityTest.start();
    }

    void press(int keyCode) {
        // Only the key-up handler is called; no key-down event is sent.
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    void touch() {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (10, 10) with equal down and event times acts as a tap.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static void after(long millis) {
        // Unlike waitFor this does not sleep, so only main-looper work due within the time runs
        // and network answers are not awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    String title() {
        // Robolectric's ViewAnimator keeps its own displayed index: the text set last is in getNextView()
        TextSwitcher switcher = activity.findViewById(R.id.textSwitcherNowPlaying);
        return ((TextView) switcher.getNextView()).getText().toString();
    }

    String playing() {
        // Only the URI's path is returned, for example /live/2/index.m3u8.
        return activity.player.getCurrentMediaItem().localConfiguration.uri.getPath();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void guestIsSentToLogin() {
        PlayerActivity guest = Robolectric.setupActivity(PlayerActivity.class);
        // In landscape a guest gets no free list; the player sends them straight to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remoteSwitchesChannelsSkippingDisabledOnes() throws Exception {
        startLoggedIn();
        assertEquals("/live/1/index.m3u8", playing());
        assertEquals("1 TVO Info", title());

        // Up moves the OSD title to the next playable channel at once, but the stream only changes
        // after 1500 ms.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("2 TVO Film", title());
        assertEquals(View.VISIBLE, visibility(R.id.osd));
        assertEquals("/live/1/index.m3u8", playing());
        after(1500);
        assertEquals("/live/2/index.m3u8", playing());

        // From channel 2, CHANNEL_UP skips channel 3 and lands on 4.
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("4 TVO Muzyka", title());
        ViewGroup arrows = (ViewGroup) activity.findViewById(R.id.info).getParent();
        // The arrow after the info button steps up and wraps from 4 to 1; DPAD_DOWN then wraps
        // from 1 to 4, CHANNEL_DOWN skips 3 to reach 2, and the third child steps down to 1.
        arrows.getChildAt(1).performClick();
        assertEquals("1 TVO Info", title());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("4 TVO Muzyka", title());
        press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("2 TVO Film", title());
        arrows.getChildAt(2).performClick();
        assertEquals("1 TVO Info", title());
        // Only the last choice is played once the delay has passed.
        after(1500);
        assertEquals("/live/1/index.m3u8", playing());
    }

    @Test
    public void channelKeysWithNoChannelToSwitchToChangeNothing() throws Exception {
        // The list is empty after a connection error
        logIn("jan", "tajne123");
        // With the server stopped the list stays empty, so up and a digit find no channel, and
        // three minutes of idling run every delayed task without starting playback.
        server.stop(0);
        activity = Robolectric.setupActivity(PlayerActivity.class);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_1);
        after(180000);
        assertNull(activity.player.getCurrentMediaItem());

        // Every channel is disabled
        activity.channelsList.add(Map.of("number", "3", "name", "TVO Sport", "disable", "1"));
        press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        after(1500);
        assertNull(activity.player.getCurrentMediaItem());
    }

    @Test
    public void digitsChooseAChannelByNumber() throws Exception {
        startLoggedIn();

        // A digit shows the number and name at once; after the delay that channel plays.
        press(KeyEvent.KEYCODE_4);
        assertEquals("4 TVO Muzyka", title());
        after(1500);
        assertEquals("/live/4/index.m3u8", playing());

        // Channel 3 is not bought, channel 12 does not exist: nothing plays
        press(KeyEvent.KEYCODE_3);
        // A channel that cannot be played shows only its number, and after the delay the title
        // returns to the channel still playing.
        assertEquals("3 ", title());
        after(1500);
        assertEquals("4 TVO Muzyka", title());
        // Digits pressed in a row build one number, 1 then 2 giving 12, which no channel has.
        press(KeyEvent.KEYCODE_1);
        press(KeyEvent.KEYCODE_2);
        assertEquals("12 ", title());
        after(1500);
        assertEquals("/live/4/index.m3u8", playing());
        assertEquals("4 TVO Muzyka", title());
    }

    @Test
    public void osdAndInfoPanelFollowTouchKeysAndBack() throws Exception {
        startLoggedIn();
        after(3000);
        // By 3000 ms after start the OSD is hidden.
        assertEquals(View.GONE, visibility(R.id.osd));

        // A touch shows the OSD with the clock (H:mm or HH:mm) and the date and focuses the info
        // button; the OSD hides again within 3000 ms.
        touch();
        assertEquals(View.VISIBLE, visibility(R.id.osd));
        assertTrue(text(activity, R.id.clock).matches("\\d{1,2}:\\d\\d"));
        assertFalse(text(activity, R.id.clockDate).isEmpty());
        assertTrue(activity.findViewById(R.id.info).isFocused());
        after(3000);
        assertEquals(View.GONE, visibility(R.id.osd));

        // CENTER shows the OSD, its info button opens the panel, INFO and a touch close it
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, visibility(R.id.osd));
        activity.findViewById(R.id.info).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.infoView));
        // Opening the info panel from the OSD hides the OSD.
        assertEquals(View.GONE, visibility(R.id.osd));
        press(KeyEvent.KEYCODE_INFO);
        assertEquals(View.GONE, visibility(R.id.infoView));
        // openInfo is called directly with a null view to reopen the panel.
        activity.openInfo(null);
        touch();
        assertEquals(View.GONE, visibility(R.id.infoView));
        assertEquals(View.GONE, visibility(R.id.osd));

        // Back closes the OSD, then the info panel, then leaves the app running
        touch();
        // Back hides the OSD first, then the info panel, and a third press does not finish the
        // activity.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.osd));
        activity.openInfo(null);
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.infoView));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void guideFillsOsdAndInfoPanel() throws Exception {
        startLoggedIn();
        // The guide arrives asynchronously, so the test waits for the programme line.
        waitFor(() -> text(activity, R.id.nowPlaying).equals("18:00 Wieczór z kraju"));

        // Both description lines begin with a space; the first joins genre, year, duration and
        // rating, the second holds the programme description.
        assertEquals(" Reportaż 2024 180 min 12", text(activity, R.id.nowPlayingDescription));
        assertEquals(" Reportaże z całej Polski.", text(activity, R.id.nowPlayingDescription2));
        assertEquals(83, ((ProgressBar) activity.findViewById(R.id.nowPlayingProgressBar)).getProgress());
        // At 20:30 the 180-minute programme from 18:00 is 150 min in, shown both as 83 and as "150
        // min / 180 min".
        assertEquals("150 min / 180 min", text(activity, R.id.nowPlayingProgressBarDuration));
        waitFor(() -> ((ImageView) activity.findViewById(R.id.channelLogo)).getDrawable() != null);

        assertEquals("Wieczór z kraju", text(activity, R.id.infoTitle));
        assertEquals(" Reportaż", text(activity, R.id.category));
        assertEquals(" Piotr Lis", text(activity, R.id.director));
        assertEquals(" Reportaże z całej Polski.", text(activity, R.id.description));
        // Rows with data are visible; the actor row is hidden because this entry has no actor.
        assertEquals(View.VISIBLE, visibility(R.id.categoryRow));
        assertEquals(View.VISIBLE, visibility(R.id.ratingRow));
        assertEquals(View.GONE, visibility(R.id.actorRow));

        activity.openInfo(null);
        assertEquals(View.VISIBLE, visibility(R.id.infoView));
        ViewGroup info = activity.findViewById(R.id.infoView);
        // The info panel's last child closes it.
        info.getChildAt(info.getChildCount() - 1).performClick();
        assertEquals(View.GONE, visibility(R.id.infoView));
    }
}
