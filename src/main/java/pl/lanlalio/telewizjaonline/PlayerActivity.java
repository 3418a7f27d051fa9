/*
 * Plays live TV channels from a server playlist in an ExoPlayer, with a portrait layout (channel
 * list, EPG detail panel, muted preview for anonymous users) and a landscape layout (full-screen
 * video with an OSD driven by touch and remote keys). onStart reads preferences, builds the
 * player, loads or reuses the channel list through Load, and plays the remembered channel; play()
 * then requests EPG data for that channel. Channel changes from the D-pad or digit keys are
 * debounced through delayed MessageHandler messages, which also auto-hide the OSD and refresh the
 * EPG every three minutes. The shared state is channelsList plus lastPlayPosition, an index into
 * it that is persisted after every play. Lifecycle callbacks release the player and clear all
 * pending messages.
 */
package pl.lanlalio.telewizjaonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Log tag for this activity; a few log calls use the same text as a literal instead.
     */
    String TAG = "PlayerActivity";

    /**
     * Created in initPlayer and set to null by releasePlayer, so code running between a release
     * and the next initPlayer sees null; tryPlayLast and onResume check for that.
     */
    ExoPlayer player;

    /**
     * Loading spinner, looked up again on every show and hide call rather than cached once.
     */
    ProgressBar loading;

    // Message handler constants
    private static final int MSG_CONNECTION_TIMEOUT = 1;
    /**
     * Message codes dispatched by MessageHandler.handleMessage; clearMessageHandler removes each
     * code by name, so a new code must be added there too or it will survive onPause and onStop.
     */
    private static final int MSG_HIDE_OSD = 3;
    private static final int MSG_PLAY_CHANNEL = 4;
    private static final int MSG_SELECT_CHANNEL = 5;
    private static final int MSG_TIK = 6;

    // Set the delay to hide OSD
    private static final int HIDE_OSD_TIMEOUT = 3000; // 3s

    // Delay to play selected channel
    private static final int PLAY_CHANNEL_TIMEOUT = 1500; // 1.5s

    /**
     * How long digit entry waits after the last digit before MSG_SELECT_CHANNEL jumps to the typed
     * number; each new digit restarts the wait.
     */
    private static final int SELECT_CHANNEL_TIMEOUT = 1500; // 1.5s

    /**
     * Period of the MSG_TIK loop that refreshes the EPG; the progress-bar timer runs at a third of
     * it, 60000 ms.
     */
    private static final int TIK_INTERVAL = 180000; // 3 min

    /**
     * Read from SharedPreferences in getPreferences on every onStart; null or empty means not
     * logged in (see isLogged). Cleared when the server answers with an unauthorized request.
     */
    private String apiToken; // User authorization token

    /**
     * Both are opened in getPreferences, and also in onCreate when a token arrives; prefsEditor is
     * used later by the list, switch and play code, so those paths must run after onStart has set
     * it.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;

    // Instantiate the handler
    private Handler mHandler = new MessageHandler(this);

    Context mContext = this;

    private SwitchCompat saveTransferSwitch;
    /**
     * Mirrors the saveTransferEnabled preference; when true, track selection forces the lowest
     * bitrate. The switch widget is only looked up in the portrait layout.
     */
    private boolean saveTransferEnabled = false;

    /**
     * Channel list view; its adapter is rebuilt from channelsList on each onStart.
     */
    ListView listView;

    /**
     * Landscape OSD line showing the channel number and name; it is only assigned in initOsd,
     * which onCreate calls in landscape.
     */
    TextSwitcher textSwitcherNowPlaying;

    TextView textView;

    /**
     * Digits typed so far on the remote, held as a number; -1 means no entry is in progress.
     * MSG_SELECT_CHANNEL resets it to -1.
     */
    Integer selectedChannelNumber = -1;

    /**
     * Index into channelsList, not a channel number; persisted by saveLastPlayPosition and wrapped
     * or clamped by switchChannel and tryPlayLast.
     */
    Integer lastPlayPosition; // Last played channel

    /**
     * One map per channel from the playlist's js.data array; keys read here are number, name,
     * hlsUrl, drmLicenseUrl, disable, msg, paymentUrl, epgName and logoUrl. Carried across
     * recreation through onSaveInstanceState.
     */
    ArrayList<Map<String, String>> channelsList = new ArrayList<>();

    /**
     * Epoch seconds of the last successful playlist parse; 0 forces a reload, as showMsg does
     * before opening a payment page. Example: loaded at 1000, an onStart at 1301 gives 301 > 300,
     * so the list is fetched again.
     */
    long lastListLoad = 0; // Last channels list get time

    /**
     * Recreated on each onStart and cancelled in onPause and onStop.
     */
    TimerTask progressBarTimerTask;

    /**
     * Set true only when the portrait EPG reply supplies a progress value, and false by clearEpg;
     * it gates the per-minute progress increment.
     */
    boolean nowPlayingProgressBarEnable = false;

    /**
     * Restores the cached list before anything else so onStart can reuse it, and stores any token
     * passed by the launching intent in preferences, where onStart reads it back, since onCreate
     * always runs first. The OSD text switcher is only set up in landscape.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Log.i(TAG, "onCreate");

        if (savedInstanceState!=null) {
            // Unchecked cast; the bundle holds exactly what onSaveInstanceState put under this
            // key.
            channelsList = (ArrayList<Map<String, String>>) savedInstanceState.getSerializable("channelsList");
            // The cast unboxes a Long, so the key must be present whenever the bundle is non-null;
            // onSaveInstanceState always writes it.
            lastListLoad = (long) savedInstanceState.getSerializable("lastListLoad");
        }

        apiToken = getIntent().getStringExtra("apiToken");

        // Save apiToken
        if (apiToken != null && !apiToken.equals("")) {

            Log.i(TAG, "onCreate apiToken received");

            // Save API token
            preferences = getSharedPreferences("pl.lanlalio.telewizjaonline", MODE_PRIVATE);
            prefsEditor = preferences.edit();
            prefsEditor.putString("apiToken", apiToken);
            // commit writes synchronously, so the token is stored before getPreferences in onStart
            // reads it.
            prefsEditor.commit();
        }

        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!isPortrait()) {
            initOsd();
        }
    }

    /**
     * Starts a java.util.Timer that fires at once and then every 60000 ms; each tick adds 1 to the
     * portrait now-playing progress bar while the EPG has enabled it. A new Timer is made on each
     * call and only the task is kept, so stopping relies on cancelling progressBarTimerTask.
     */
    private void initTimerForProgressBar () {

        progressBarTimerTask = new TimerTask() {
            public void run() {
                if (nowPlayingProgressBarEnable) {
                    if (isPortrait()) {
                        ProgressBar progressBar = (ProgressBar) findViewById(R.id.nowPlayingProgressBar);
                        progressBar.incrementProgressBy(1);
                    }
                }
                Log.i("PlayerActivity", "Tick");
            }
        };

        Timer timer = new Timer();
        long delay = 0;
        // Example: 180000 / 3 = 60000 ms, one progress step per minute.
        long intervalPeriod = TIK_INTERVAL / 3; // TIK_INTERVAL = 180000ms -> Update interval = 60000ms / 60s

        timer.schedule(progressBarTimerTask, delay, intervalPeriod);

    }



    // TOUCH EVENTS ##############################################################################//
    // #########################################################################################//

    // Catch touch events
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In landscape a tap first dismisses the info panel; otherwise it shows the OSD and
        // restarts its 3 s auto-hide. Portrait taps are passed straight to the default handling.
        if (!isPortrait()) {
            if (infoIsVisible()) {
                hideInfo();
            } else {
                showOsd();
                hideOsdDelayed();
            }
        }
        return super.onTouchEvent(event);
    }



    // BACK EVENT ################################################################################//
    // #########################################################################################//

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first: in portrait the expanded EPG panel, in landscape
        // the OSD and then the info panel. With nothing open the task moves to the background
        // instead of finishing, so the activity and its fields stay alive.
        Log.i("PlayerActivity", "Back pressed");
        View moreInfo = findViewById(R.id.moreInfo);

        if (isPortrait()) {
            if (moreInfo.getVisibility() == View.VISIBLE) {
                hideMoreInfo();
            } else {
                moveTaskToBack(true);
            }
        } else {
            if (osdIsVisible()) {
                hideOsd();
            } else if (infoIsVisible()) {
                hideInfo();
            } else {
                moveTaskToBack(true);
            }
        }


    }



    // #########################################################################################//
    // VOID ONSTART ##############################################################################//
    // #########################################################################################//

    @Override
    protected void onStart() {
        // Runs on every return to the foreground: reloads preferences, sets the window mode,
        // starts the progress timer and EPG loop, builds a new player, then plays from the cached
        // list or a freshly loaded one. Landscape requires a login and returns early to
        // LoginActivity, before any timer or player is created.
        super.onStart();

        getPreferences();

        // Viewing mode
        if (isPortrait()) {
            // Portrait only sets layout flags and hides no bars; landscape below adds
            // HIDE_NAVIGATION and FULLSCREEN so the video fills the screen.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            // If not logged, show login form
            if (!isLogged()) {
                login();
                return;
            }
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }


        initTimerForProgressBar();

        initTik();



        listView = (ListView)findViewById(R.id.listView);

        textView = (TextView)findViewById(R.id.textView);

        initPlayer();

        long now = System.currentTimeMillis() / 1000;

        // Example: after showMsg zeroes lastListLoad, now minus 0 is far above 300, so the list is
        // fetched again even though it is not empty.
        if (channelsList.size() == 0 || ((now - lastListLoad) > 300) ) {
            // Load the channels when the list is empty or older than 5 min

            Load load = new Load();

            final Map<String, String> param;

            // Logged users get their full playlist by sending the token; others get the base
            // playlist without one.
            if (isLogged()) {
                param = new HashMap<String, String>() {
                    {
                        put("action", "getPlaylist");
                        put("token", apiToken);
                    }
                };
            } else {
                param = new HashMap<String, String>() {
                    {
                        put("action", "getBasePlaylist");
                    }
                };
            }

            load.listener = new Load.Listener() {
                @Override
                public void onTaskCompleted(String response) throws JSONException {
                    // The text check runs before any JSON parsing; a match drops the stored token
                    // both in memory and in preferences and opens the login screen.
                    if (response!=null && response.contains("Unauthorized request")) {
                        prefsEditor.putString("apiToken", "");
                        prefsEditor.commit();
                        apiToken = null;

                        login();

                    } else {
                        // Expected shape is an object js holding an array data; a missing key
                        // makes getJSONObject or getJSONArray throw the JSONException this
                        // listener declares.
                        JSONObject channels = new JSONObject(response);
                        JSONObject js = channels.getJSONObject("js");
                        JSONArray data = js.getJSONArray("data");

                        channelsList = Load.JSONArrayConvertToArrayList(data);

                        final CustomAdapter adapter = new CustomAdapter(getApplicationContext(), channelsList);
                        listView.setAdapter(adapter);

                        // Set the list last load time (in sec)
                        lastListLoad = System.currentTimeMillis() / 1000;

                        // Plays the remembered index only after the new list is in place, so the
                        // index refers to the fresh list.
                        tryPlayLast();
                    }


                }

                @Override
                public void onConnectionTimeout() {
                    // Posted through mHandler rather than shown here, so the toast is raised from
                    // the handler's looper.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CONNECTION_TIMEOUT));
                }

                @Override
                public void onConnectionError() {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CONNECTION_TIMEOUT));
                }

                @Override
                public void onAuthError() {

                }
            };

            // 2000 ms connection timeout; on expiry onConnectionTimeout above raises the
            // connection toast.
            load.setConnectionTimeout(2000);
            load.doLoad(param);
        } else {
            // If channels are loaded
            // Get last load channels from variable
            final CustomAdapter adapter = new CustomAdapter(getApplicationContext(), channelsList);
            listView.setAdapter(adapter);

            tryPlayLast();
        }

        // Click channel on list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped channel is blocked only when disable is exactly "1"; the payment dialog
                // needs both msg and paymentUrl, otherwise the tap does nothing.
                if (channelsList.get(position).get("disable") != null && channelsList.get(position).get("disable").equals("1")) {
                    if (channelsList.get(position).get("msg") != null && channelsList.get(position).get("paymentUrl") != null) {
                        showMsg(channelsList.get(position).get("msg"), channelsList.get(position).get("paymentUrl"));
                    }
                } else {

                    // The index is set before play, which reads the name and EPG key through
                    // lastPlayPosition and then saves it.
                    lastPlayPosition = position;
                    play(channelsList.get(lastPlayPosition).get("hlsUrl"), channelsList.get(lastPlayPosition).get("drmLicenseUrl"));
                    hideMoreInfo();
                }
            }
        });

        if (isPortrait()) {
            // Hide login button for logged user
            if (isLogged()) {
                Button btnLogin = findViewById(R.id.btnLogin);
                btnLogin.setVisibility(View.GONE);

                ImageView mute = (ImageView) findViewById(R.id.mute);
                mute.setVisibility(View.GONE);

                RelativeLayout playerShadow = (RelativeLayout) findViewById(R.id.playerShadow);
                playerShadow.setVisibility(View.GONE);
            } else {
                Button btnLogin = findViewById(R.id.btnLogin);
                btnLogin.setVisibility(View.VISIBLE);

                ImageView mute = (ImageView) findViewById(R.id.mute);
                mute.setVisibility(View.VISIBLE);

                RelativeLayout playerShadow = (RelativeLayout) findViewById(R.id.playerShadow);
                playerShadow.setVisibility(View.VISIBLE);
            }


            // Set switch state - saveTransferEnabled
            saveTransferSwitch = (SwitchCompat)findViewById(R.id.switchSaveTransfer);
            // Set before the listener is attached, so restoring the saved state does not re-save
            // it or rebuild track parameters.
            saveTransferSwitch.setChecked(saveTransferEnabled);

            // Switch stream quality
            saveTransferSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Persists the choice and applies it to the running player at once; initPlayer
                    // rebuilds the same parameters for the next player.
                    saveTransferEnabled = isChecked;
                    prefsEditor.putBoolean("saveTransferEnabled", isChecked);
                    prefsEditor.commit();

                    TrackSelectionParameters newTrackSelectionParameters =
                            player.getTrackSelectionParameters().buildUpon()
                                    .setForceLowestBitrate(saveTransferEnabled)
                                    .setPreferredAudioLanguage("pl")
                                    .build();
                    player.setTrackSelectionParameters(newTrackSelectionParameters);
                }
            });
        }
    }


    // PUSH KEYS ################################################################################//
    // #########################################################################################//


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Handles remote keys on release: digits build a channel number, D-pad and channel keys
        // step through the list, centre and info toggle the overlays. Returning true consumes the
        // key; any other key goes to the default handling.
        Log.i(TAG, "onKeyUp() keyCode:" + keyCode);
        switch (keyCode) {

            // 0-9 keys
            case KeyEvent.KEYCODE_0:
                selectChannel(0);
                return true;

            case KeyEvent.KEYCODE_1:
                selectChannel(1);
                return true;

            case KeyEvent.KEYCODE_2:
                selectChannel(2);
                return true;

            case KeyEvent.KEYCODE_3:
                selectChannel(3);
                return true;

            case KeyEvent.KEYCODE_4:
                selectChannel(4);
                return true;

            case KeyEvent.KEYCODE_5:
                selectChannel(5);
                return true;

            case KeyEvent.KEYCODE_6:
                selectChannel(6);
                return true;

            case KeyEvent.KEYCODE_7:
                selectChannel(7);
                return true;

            case KeyEvent.KEYCODE_8:
                selectChannel(8);
                return true;

            case KeyEvent.KEYCODE_9:
                selectChannel(9);
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
                switchChannel(1);
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                switchChannel(-1);
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_INFO:
                // Centre or info closes the info panel if open, else shows the OSD; a second press
                // while the OSD is already up does nothing here.
                if (infoIsVisible()) {
                    hideInfo();
                } else {
                    if (!osdIsVisible()) {
                        showOsd();
                    }
                }

                return true;

            case KeyEvent.KEYCODE_CHANNEL_UP:
                switchChannel(1);
                return true;


            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                switchChannel(-1);
                return true;



            default:
                return super.onKeyUp(keyCode, event);
        }

    }




    /**
     * Loads the three persisted settings into fields and opens the editor used for later writes. A
     * stored lastPlayPosition of -1 and a missing one both become index 0; an index that is too
     * large is clamped later by tryPlayLast.
     */
    private void getPreferences () {
        // Last play channel
        preferences = getSharedPreferences("pl.lanlalio.telewizjaonline", MODE_PRIVATE);
        prefsEditor = preferences.edit();
        lastPlayPosition = preferences.getInt("lastPlayPosition", -1);
        if (lastPlayPosition == -1) {
            lastPlayPosition = 0;
        }

        // Get apiToken
        apiToken = preferences.getString("apiToken", "");

        // Quality Of Transmission
        saveTransferEnabled = preferences.getBoolean("saveTransferEnabled", false);
    }


    /**
     * Takes a View so it can serve as a layout click handler; steps to the next channel like D-pad
     * up.
     */
    public void switchChannelUp(View view) {
        switchChannel(1);
    }

    /**
     * Click-handler form of D-pad down.
     */
    public void switchChannelDown(View view) {
        switchChannel(-1);
    }


    // CHANNEL SWITCH ###########################################################################//
    // #########################################################################################//

    /**
     * @param dir  1 - next channel, -1 - prev channel
     */
    private void switchChannel(int dir) {

        // No channel to switch to: the list is empty or every channel is disabled
        int enabledChannels = 0;
        // Any non-null disable value counts as disabled here, unlike the click handler, which
        // checks for "1"; without this count the recursive skip below would never end on a list
        // with no enabled channel.
        for (Map<String, String> channel : channelsList) {
            if (channel.get("disable") == null) {
                enabledChannels++;
            }
        }
        if (enabledChannels == 0) {
            return;
        }

        // Wraps around both ends. Example with 5 channels: index 4 plus 1 becomes 0, and index 0
        // minus 1 becomes 4.
        lastPlayPosition += dir;
        if ( lastPlayPosition >= channelsList.size() ) {
            lastPlayPosition = 0;
        } else if (lastPlayPosition < 0) {
            lastPlayPosition = channelsList.size() - 1;
        }

        // If channel is disable as login required
        if (channelsList.get(lastPlayPosition).get("disable") != null) {
            // Recurses in the same direction to skip a disabled channel; it ends because at least
            // one channel was counted as enabled and each call moves one step.
            switchChannel(dir);
            return;
        }

        showOsd();

        // showOsd has just queued an auto-hide; removing it keeps the OSD up until play() runs and
        // shows it again with a fresh 3 s timer.
        mHandler.removeMessages(MSG_HIDE_OSD);

        // The slide direction is chosen before setText so the switcher animates the new title in
        // the direction of travel.
        if (dir > 0) {
            setCurrentPlayingAnimationFromTopToBottom();
        } else {
            setCurrentPlayingAnimationFromBottomToTop();
        }

        // Remove previous delayed channel change
        mHandler.removeMessages(MSG_PLAY_CHANNEL);
        // Debounce: each step cancels the pending play and waits 1500 ms again, so repeated
        // presses only start the stream of the channel they stop on, while the title below updates
        // at once.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PLAY_CHANNEL), PLAY_CHANNEL_TIMEOUT);

        String channelNum = channelsList.get(lastPlayPosition).get("number");
        String channelName = channelsList.get(lastPlayPosition).get("name");

        textSwitcherNowPlaying.setText(channelNum + " " + channelName);
    }







    // SELECT CHANNEL ##########################################################################//
    // ########################################################################################//

    private void selectChannel(int channelNumberPart) {
        // Appends one digit to the typed channel number, shows the number with the matching
        // channel's name, and restarts the 1500 ms wait after which MSG_SELECT_CHANNEL jumps to
        // it.
        showOsd();

        String channelNum;
        // The number is kept as an int, so a leading zero vanishes: typing 0 then 5 gives "0",
        // then "05", parsed as 5.
        if (selectedChannelNumber != -1) {
            channelNum = Integer.toString(selectedChannelNumber);
        } else {
            channelNum = "";
        }

        // Add new character to channel number remember

        if (channelNum.length() < 3) {
            // Max channel number is 999 (3 digits)
            channelNum += Integer.toString(channelNumberPart);
        } else {
            // A fourth digit starts a new number. Example: 1, 2, 5 give 125; pressing 7 next gives
            // 7, not 1257.
            channelNum = Integer.toString(channelNumberPart);
        }

        selectedChannelNumber = Integer.parseInt(channelNum);

        int idx = findChannelIdxByNumber(selectedChannelNumber);

        String channelName = "";

        // Unknown or disabled numbers show the digits with an empty name.
        if (idx != -1) {
            if (channelsList.get(idx).get("disable") == null) {
                channelName = channelsList.get(idx).get("name");
            }
        }

        textSwitcherNowPlaying.setText(channelNum + " " + channelName);

        // Call timer to play channel
        // Remove previous delayed channel change
        mHandler.removeMessages(MSG_SELECT_CHANNEL);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SELECT_CHANNEL), SELECT_CHANNEL_TIMEOUT);
    }

    /**
     * Linear search returning the first list index whose number field parses to channelNumber, or
     * -1. Integer.parseInt throws NumberFormatException on a missing or non-numeric number in any
     * entry reached before a match.
     */
    private int findChannelIdxByNumber(int channelNumber) {
        int idx;

        for(idx = 0; idx < channelsList.size(); idx++) {

            int number = Integer.parseInt(channelsList.get(idx).get("number"));

            if (number == channelNumber) {
                Log.i(TAG, "findChannelIdxByNumber() idx: " + idx);
                return idx;
            }
        }
        return -1;
    }








    // INFO ######################################################################################//
    // #########################################################################################//

    private void hideInfo() {
        View infoView = findViewById(R.id.infoView);
        infoView.setVisibility(View.GONE);
    }

    /**
     * The OSD and the info panel are kept mutually exclusive: opening info hides the OSD, and
     * showOsd hides info.
     */
    private void showInfo() {
        if (osdIsVisible()) {
            hideOsd();
        }

        View infoView = findViewById(R.id.infoView);
        Animation animation = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.fade_in);
        infoView.startAnimation(animation);
        infoView.setVisibility(View.VISIBLE);
    }

    /**
     * The panel's visibility is its only state; no field tracks whether it is open.
     */
    private boolean infoIsVisible() {
        View infoView = findViewById(R.id.infoView);
        if (infoView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }








    // OSD #######################################################################################//
    // #########################################################################################//

    private void initOsd() {
        // Must run before anything calls setText on textSwitcherNowPlaying; the factory builds the
        // two TextViews the switcher alternates between, white 40 sp text with a black shadow of
        // radius 10 offset by 5,5.
        textSwitcherNowPlaying = (TextSwitcher)findViewById(R.id.textSwitcherNowPlaying);

        textSwitcherNowPlaying.setFactory(new ViewSwitcher.ViewFactory(){

            public View makeView() {
                // Create TextView
                TextView textView = new TextView(getApplicationContext());

                textView.setTextColor(Color.parseColor("#FFFFFF"));
                textView.setTextSize(40);

                textView.setShadowLayer(10, 5, 5, Color.parseColor("#000000"));

                return textView;
            }
        });

        // Sets a default animation so the very first title change already animates.
        setCurrentPlayingAnimationFromTopToBottom();
    }


    /**
     * The OSD exists for landscape only; in portrait this returns without touching any view.
     */
    private void showOsd() {

        // If portrait return
        if (isPortrait()) {
            return;
        }

        if (infoIsVisible()) {
            hideInfo();
        }

        // Every show restarts the 3 s auto-hide.
        hideOsdDelayed();

        View osd = findViewById(R.id.osd);
        osd.setVisibility(View.VISIBLE);

        ImageButton infoBtn = (ImageButton)findViewById(R.id.info);
        // Focus moves to the info button so D-pad navigation starts from it.
        infoBtn.requestFocus();

        setClock();
    }

    /**
     * Writes the current time as H:mm, for example 9:05, and the date with a short weekday and
     * month in the device locale; refreshed only when the OSD is shown, not while it stays up.
     */
    private void setClock() {
        TextView clock = (TextView)findViewById(R.id.clock);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone (TimeZone.getTimeZone("Europe/Warsaw"));
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm");
        clock.setText(simpleDateFormat.format(calendar.getTime()));

        TextView date = (TextView)findViewById(R.id.clockDate);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEE d MMM.");
        date.setText(simpleDateFormat2.format(calendar.getTime()));
    }

    private void hideOsd() {
        if (isPortrait()) {
            return;
        }
        View osd = findViewById(R.id.osd);
        osd.setVisibility(View.GONE);
    }

    private boolean osdIsVisible() {
        View osd = findViewById(R.id.osd);
        if (osd.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Shows the playing channel's number and name; reads lastPlayPosition directly, so the list
     * must be non-empty and the index valid.
     */
    private void setTitle() {
        String channelNum = channelsList.get(lastPlayPosition).get("number");
        String channelName = channelsList.get(lastPlayPosition).get("name");

        textSwitcherNowPlaying.setText(channelNum + " " + channelName);
    }

    /**
     * Cancels any queued hide before queuing a new one, so the OSD hides 3 s after the latest
     * call.
     */
    private void hideOsdDelayed() {
        if (isPortrait()) {
            return;
        }
        mHandler.removeMessages(MSG_HIDE_OSD);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE_OSD), HIDE_OSD_TIMEOUT);
    }

    /**
     * Used when stepping down (dir < 0): the new title enters with slide_in_from_top and the old
     * one leaves with slide_out_to_bottom.
     */
    private void setCurrentPlayingAnimationFromBottomToTop() {

        Context context = getApplicationContext();

        Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
        Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);

        textSwitcherNowPlaying.setInAnimation(inAnimation);
        textSwitcherNowPlaying.setOutAnimation(outAnimation);
    }

    /**
     * Used when stepping up and as initOsd's default: the new title enters with
     * slide_in_from_bottom and the old one leaves with slide_out_to_top.
     */
    private void setCurrentPlayingAnimationFromTopToBottom() {

        Context context = getApplicationContext();

        Animation inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top);

        textSwitcherNowPlaying.setInAnimation(inAnimation);
        textSwitcherNowPlaying.setOutAnimation(outAnimation);
    }










    // SHOW MSG ##################################################################################//
    // #########################################################################################//

    private void showMsg (String msg, final String paymentUrl) {
        // For a logged user, offers the package named by msg and opens paymentUrl in a browser on
        // confirm; anonymous users only get a short prompt to log in.
        if (isLogged()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Aktywuj pakiet")
                    .setMessage("Aby oglądać ten kanał, zakup " + msg)
                    .setPositiveButton("Dalej", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Zeroing the load time makes the next onStart reload the playlist, so
                            // the channel list reflects the purchase on return.
                            lastListLoad = 0;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
                            startActivity(browserIntent);
                        }
                    })
                    .setNegativeButton("Anuluj", null)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } else {
            Toast.makeText(this, "Zaloguj się", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Login state is derived only from the token field, with no server check.
     */
    private boolean isLogged() {
        if (apiToken == null ||  apiToken.equals("")) {
            return false;
        }
        return true;
    }


    // PLAYER ####################################################################################//
    // #########################################################################################//

    private void initPlayer () {
        // Builds a new ExoPlayer on each call; the 80000 ms live target offset makes live streams
        // play about 80 s behind the live edge.
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(this)
                        .setLiveTargetOffsetMs(80000)
                )
                .build();

        // Same track rules as the quality switch: lowest bitrate when saving transfer, Polish
        // audio preferred.
        TrackSelectionParameters newTrackSelectionParameters =
                player.getTrackSelectionParameters().buildUpon()
                        .setForceLowestBitrate(saveTransferEnabled)
                        .setPreferredAudioLanguage("pl")
                        .build();
        player.setTrackSelectionParameters(newTrackSelectionParameters);


        // Show the loading indicator whenever playback stops, hide it while playing
        player.addListener(new Player.Listener() {

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Log.i(TAG, "onIsPlayingChanged");
                // isPlaying is also false while buffering, so the spinner covers buffering as well
                // as pauses and stops.
                if (isPlaying) {
                    hideProgressBar();
                } else {
                    showProgressBar();
                }
            }
        });
    }

    /**
     * Plays the remembered index if a player exists and the list is non-empty. An index past the
     * end, for example 12 saved from a longer list now holding 10 entries, is reset to 0.
     */
    private void tryPlayLast () {
        if (player != null && channelsList.size() != 0) {
            if (lastPlayPosition >= channelsList.size()) {
                lastPlayPosition = 0;
            }
            play(channelsList.get(lastPlayPosition).get("hlsUrl"), channelsList.get(lastPlayPosition).get("drmLicenseUrl"));
        }
    }

    /**
     * Nulling the field after release lets onResume and tryPlayLast know a new player is needed.
     */
    private void releasePlayer() {

        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * onStart always builds a player, so this only acts when onPause released it and the activity
     * resumed without passing through onStart.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Up to API 23 the player is released in onPause, which may come without onStop
        if (Util.SDK_INT <= 23 && player == null) {
            initPlayer();
            tryPlayLast();
        }
    }

    @Override
    public void onPause() {
        // Stops the progress timer and drops all pending handler messages so no debounced play,
        // OSD hide or EPG tick fires while paused; on API 23 and below the player is released as
        // well.
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }

        if (progressBarTimerTask!=null) {
            progressBarTimerTask.cancel();
        }

        clearMessageHandler();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Above API 23 the player is kept through onPause and released only here, when the
        // activity stops.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }

        if (progressBarTimerTask!=null) {
            progressBarTimerTask.cancel();
        }

        clearMessageHandler();
    }

    /**
     * Removes each message code the handler knows; the MSG_TIK loop stays stopped until initTik
     * runs in the next onStart.
     */
    private void clearMessageHandler () {
        mHandler.removeMessages(MSG_CONNECTION_TIMEOUT);
        mHandler.removeMessages(MSG_HIDE_OSD);
        mHandler.removeMessages(MSG_PLAY_CHANNEL);
        mHandler.removeMessages(MSG_SELECT_CHANNEL);
        mHandler.removeMessages(MSG_TIK);
    }

    /**
     * Queues one MSG_TIK after 180000 ms; the handler calls updateEpg and then this method again,
     * forming a 3-minute loop. Removing first keeps a single tick pending even when onStart runs
     * repeatedly.
     */
    private void initTik () {
        Log.i(TAG, "initTik()");
        mHandler.removeMessages(MSG_TIK);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIK), TIK_INTERVAL);
    }

    /**
     * Starts the stream for the channel at lastPlayPosition; the URL arguments must belong to that
     * index, because the title, EPG and saved position all read lastPlayPosition. In landscape the
     * OSD and title are shown first.
     */
    private void play(String hlsURL, String drmLicenseUrl) {
        Log.i(TAG, "play() hlsURL: " + hlsURL);

        if (!isPortrait()) {
            showOsd();
            setTitle();
        }



        player.setPlayWhenReady(false);

        PlayerView playerView = (PlayerView) findViewById(R.id.video_view);
        // The view is rebound on each play because initPlayer may have built a new player the view
        // does not yet hold.
        playerView.setPlayer(player);

        // Build the media item.
        MediaItem mediaItem;

        // Without a license URL the stream is played as is; with one, Widevine DRM fetches keys
        // from that URL. Both cap live catch-up speed at 1.02, at most 2% faster than real time,
        // to reach the 80 s target offset.
        if (drmLicenseUrl == null) {
            mediaItem = new MediaItem.Builder().setUri(hlsURL)
                    .setLiveConfiguration(
                            new MediaItem.LiveConfiguration.Builder()
                                    .setMaxPlaybackSpeed(1.02f)
                                    .build())
                    .build();
        } else {
            mediaItem = new MediaItem.Builder().setUri(hlsURL)
                    .setDrmConfiguration(
                        new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                            .setLicenseUri(drmLicenseUrl)
                        .build())
                    .setLiveConfiguration(
                            new MediaItem.LiveConfiguration.Builder()
                            .setMaxPlaybackSpeed(1.02f)
                            .build())
                    .build();
        }

        // Set the media item to be played.
        player.setMediaItem(mediaItem);

        // Prepare the player.
        player.prepare();

        // Start the playback.
        player.setPlayWhenReady(true);


        // Anonymous viewing starts muted; in portrait the mute icon lets the user lift it through
        // clickMute.
        if (!isLogged()) {
            player.setVolume(0);
            if (isPortrait()) {
                ImageView mute = (ImageView) findViewById(R.id.mute);
                mute.setVisibility(View.VISIBLE);
            }
        }

        // Shown until the listener from initPlayer sees isPlaying become true.
        showProgressBar();

        // Both orientations request the EPG the same way when the channel has an epgName; portrait
        // first resets the now-playing caption, which the EPG reply then appends to.
        if (isPortrait()) {
            TextView nowPlaying = (TextView)findViewById(R.id.nowPlaying);
            nowPlaying.setText("Teraz: " + channelsList.get(lastPlayPosition).get("name"));

            if (channelsList.get(lastPlayPosition).get("epgName") != null) {
                getEpg(channelsList.get(lastPlayPosition).get("epgName"));
            }
        } else {
            if (channelsList.get(lastPlayPosition).get("epgName") != null) {
                getEpg(channelsList.get(lastPlayPosition).get("epgName"));
            }
        }

        saveLastPlayPosition();
    }


    /**
     * Synchronous commit, so the index is stored before the activity can be paused.
     */
    private void saveLastPlayPosition() {
        prefsEditor.putInt("lastPlayPosition", lastPlayPosition);
        prefsEditor.commit();
    }

    /**
     * Resets the EPG views before a reply is rendered, so getEpg can append values after bare
     * captions. findViewById returns null when the current layout lacks a view, and that null is
     * taken as a layout without EPG views, returning early.
     */
    private void clearEpg () {

        if (isPortrait()) {
            ImageView moreInfoBtn = (ImageView) findViewById(R.id.moreInfoBtn);
            if (moreInfoBtn == null) {
                return;
            }
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.nowPlayingProgressBar);
            TextView category = (TextView) findViewById(R.id.category);
            TextView date = (TextView) findViewById(R.id.date);
            TextView duration = (TextView) findViewById(R.id.duration);
            TextView rating = (TextView) findViewById(R.id.rating);
            TextView director = (TextView) findViewById(R.id.director);
            TextView actor = (TextView) findViewById(R.id.actor);
            TextView desc = (TextView) findViewById(R.id.desc);

            // Clear view
            ((TextView) findViewById(R.id.nowPlaying)).setText("Teraz: " + channelsList.get(lastPlayPosition).get("name"));
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            // Stops the per-minute timer from advancing a bar that no longer has EPG data.
            nowPlayingProgressBarEnable = false;
            moreInfoBtn.setVisibility(View.GONE);
            // Captions are restored as plain labels; the portrait EPG reply appends each value
            // after its caption, or blanks the caption when the value is empty.
            category.setText("Gatunek:");
            date.setText("Rok:");
            duration.setText("Czas trwania:");
            rating.setText("Ograniczenia wiekowe:");
            director.setText("Reżyser:");
            actor.setText("Obsada:");
            desc.setText("Opis:");
        } else {
            // Landscape clears texts and progress but leaves row visibility to the next reply.
            TextView nowPlaying = (TextView) findViewById(R.id.nowPlaying);
            TextView nowPlayingDescription = (TextView) findViewById(R.id.nowPlayingDescription);
            if (nowPlayingDescription == null) {
                return;
            }
            TextView nowPlayingDescription2 = (TextView) findViewById(R.id.nowPlayingDescription2);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.nowPlayingProgressBar);

            // Clear view
            nowPlaying.setText("");
            nowPlayingDescription.setText("");
            nowPlayingDescription2.setText("");
            progressBar.setProgress(0);
        }

    }

    /**
     * Called on each MSG_TIK; does nothing with an empty list or a channel without an epgName.
     */
    private void updateEpg () {
        // Get EPG
        if (channelsList.size() != 0 && channelsList.get(lastPlayPosition).get("epgName") != null) {
            getEpg(channelsList.get(lastPlayPosition).get("epgName"));
        }
    }

    /**
     * Requests the EPG for one channel and renders it into the portrait or landscape views.
     * Timeouts and connection errors are ignored, leaving the views as they were.
     */
    private void getEpg (final String channel) {

        Load load = new Load();

        Map<String, String> param = new HashMap<String, String>() {
            {
                put("action", "getEpgForChannel");
                put("token", apiToken);
                put("channel", channel);
            }
        };

        load.listener = new Load.Listener() {
            @Override
            public void onTaskCompleted(String response) throws JSONException {

                // Cleared before the reply is checked, so even a failed reply removes the previous
                // channel's EPG.
                clearEpg();

                // The literal text "null", and any reply containing "error" anywhere in it, are
                // treated as failure.
                if (response == null || "null".equals(response) || response.contains("error")) {
                    Log.i(TAG, "Epg connection error");
                    return;
                }

                if (isPortrait()) {


                    // Fields come from js.data; getString throws JSONException for a missing key,
                    // and for a JSON null it returns the text "null", which is why progress is
                    // compared with "null" rather than with an empty string.
                    JSONObject resp = new JSONObject(response);

                    ImageView moreInfoBtn = (ImageView) findViewById(R.id.moreInfoBtn);
                    TextView nowPlaying = (TextView) findViewById(R.id.nowPlaying);
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.nowPlayingProgressBar);
                    TextView category = (TextView) findViewById(R.id.category);
                    TextView date = (TextView) findViewById(R.id.date);
                    TextView duration = (TextView) findViewById(R.id.duration);
                    TextView rating = (TextView) findViewById(R.id.rating);
                    TextView director = (TextView) findViewById(R.id.director);
                    TextView actor = (TextView) findViewById(R.id.actor);
                    TextView desc = (TextView) findViewById(R.id.desc);

                    // Layout without the EPG panel: nothing to fill.
                    if (moreInfoBtn == null) {
                        return;
                    }

                    moreInfoBtn.setVisibility(View.VISIBLE);

                    // Now playing
                    if (resp.getJSONObject("js").getJSONObject("data").getString("nowPlaying") != null && !resp.getJSONObject("js").getJSONObject("data").getString("nowPlaying").equals("")) {
                        // Appended after the "Teraz: " caption with the channel name that clearEpg
                        // set.
                        nowPlaying.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("nowPlaying"));

                    }

                    // Progress
                    if (resp.getJSONObject("js").getJSONObject("data").getString("progress") != null && !resp.getJSONObject("js").getJSONObject("data").getString("progress").equals("null")) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Integer.parseInt throws on a non-integer progress. Enabling the flag
                        // lets the timer add 1 per minute between the 3-minute EPG refreshes.
                        progressBar.setProgress(Integer.parseInt(resp.getJSONObject("js").getJSONObject("data").getString("progress")));
                        nowPlayingProgressBarEnable = true;
                    }

                    // Category
                    if (resp.getJSONObject("js").getJSONObject("data").getString("category") != null && !resp.getJSONObject("js").getJSONObject("data").getString("category").equals("")) {
                        // Each value is appended after its caption; an empty value blanks the
                        // caption instead of leaving a bare label.
                        category.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("category"));
                    } else {
                        category.setText("");
                    }

                    // Date
                    if (resp.getJSONObject("js").getJSONObject("data").getString("date") != null && !resp.getJSONObject("js").getJSONObject("data").getString("date").equals("")) {
                        date.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("date"));
                    } else {
                        date.setText("");
                    }

                    // Duration
                    if (resp.getJSONObject("js").getJSONObject("data").getString("duration") != null && !resp.getJSONObject("js").getJSONObject("data").getString("duration").equals("")) {
                        duration.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("duration"));
                    } else {
                        duration.setText("");
                    }

                    // Rating
                    if (resp.getJSONObject("js").getJSONObject("data").getString("rating") != null && !resp.getJSONObject("js").getJSONObject("data").getString("rating").equals("")) {
                        rating.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("rating"));
                    } else {
                        rating.setText("");
                    }

                    // Director
                    if (resp.getJSONObject("js").getJSONObject("data").getString("director") != null && !resp.getJSONObject("js").getJSONObject("data").getString("director").equals("")) {
                        director.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("director"));
                    } else {
                        director.setText("");
                    }

                    // Actor
                    if (resp.getJSONObject("js").getJSONObject("data").getString("actor") != null && !resp.getJSONObject("js").getJSONObject("data").getString("actor").equals("")) {
                        actor.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("actor"));
                    } else {
                        actor.setText("");
                    }

                    // Desc
                    if (resp.getJSONObject("js").getJSONObject("data").getString("desc") != null && !resp.getJSONObject("js").getJSONObject("data").getString("desc").equals("")) {
                        desc.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("desc"));
                    } else {
                        desc.setText("");
                    }
                } else {
                    // Landscape fills a compact OSD block plus the info panel; the OSD block is
                    // only filled when the reply has a non-empty nowPlaying.
                    JSONObject resp = new JSONObject(response);

                    TextView nowPlaying = (TextView) findViewById(R.id.nowPlaying);
                    TextView nowPlayingDescription = (TextView) findViewById(R.id.nowPlayingDescription);
                    TextView nowPlayingDescription2 = (TextView) findViewById(R.id.nowPlayingDescription2);
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.nowPlayingProgressBar);

                    TextView infoTitle = (TextView) findViewById(R.id.infoTitle);

                    TableRow categoryRow = (TableRow) findViewById(R.id.categoryRow);
                    TextView category = (TextView) findViewById(R.id.category);

                    TableRow dateRow = (TableRow) findViewById(R.id.dateRow);
                    TextView date = (TextView) findViewById(R.id.date);

                    TableRow durationRow = (TableRow) findViewById(R.id.durationRow);
                    TextView duration = (TextView) findViewById(R.id.duration);

                    TableRow ratingRow = (TableRow) findViewById(R.id.ratingRow);
                    TextView rating = (TextView) findViewById(R.id.rating);

                    TableRow directorRow = (TableRow) findViewById(R.id.directorRow);
                    TextView director = (TextView) findViewById(R.id.director);

                    TableRow actorRow = (TableRow) findViewById(R.id.actorRow);
                    TextView actor = (TextView) findViewById(R.id.actor);

                    TextView description = (TextView) findViewById(R.id.description);

                    TextView nowPlayingProgressBarDuration = (TextView) findViewById(R.id.nowPlayingProgressBarDuration);

                    // A layout without the OSD description views has nothing to fill.
                    if (nowPlayingDescription == null) {
                        return;
                    }

                    if (resp.getJSONObject("js").getJSONObject("data").getString("nowPlaying") != null && !resp.getJSONObject("js").getJSONObject("data").getString("nowPlaying").equals("")) {
                        nowPlaying.setText(resp.getJSONObject("js").getJSONObject("data").getString("nowPlaying"));

                        if (resp.getJSONObject("js").getJSONObject("data").getString("category") != null && !resp.getJSONObject("js").getJSONObject("data").getString("category").equals("")) {
                            // category, date, duration and rating are appended in that order to
                            // one line, each preceded by a space; desc goes to the second line.
                            nowPlayingDescription.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("category"));
                        }
                        if (resp.getJSONObject("js").getJSONObject("data").getString("date") != null && !resp.getJSONObject("js").getJSONObject("data").getString("date").equals("")) {
                            nowPlayingDescription.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("date"));
                        }
                        if (resp.getJSONObject("js").getJSONObject("data").getString("duration") != null && !resp.getJSONObject("js").getJSONObject("data").getString("duration").equals("")) {
                            nowPlayingDescription.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("duration"));
                        }
                        if (resp.getJSONObject("js").getJSONObject("data").getString("rating") != null && !resp.getJSONObject("js").getJSONObject("data").getString("rating").equals("")) {
                            nowPlayingDescription.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("rating"));
                        }
                        if (resp.getJSONObject("js").getJSONObject("data").getString("desc") != null && !resp.getJSONObject("js").getJSONObject("data").getString("desc").equals("")) {
                            nowPlayingDescription2.append(" " + resp.getJSONObject("js").getJSONObject("data").getString("desc"));
                        }
                        if (resp.getJSONObject("js").getJSONObject("data").getString("progress") != null && !resp.getJSONObject("js").getJSONObject("data").getString("progress").equals("null")) {
                            progressBar.setProgress(Integer.parseInt(resp.getJSONObject("js").getJSONObject("data").getString("progress")));
                        }
                        // This check compares with "null" rather than empty. Example:
                        // nowPlayingTime A and duration B show "A / B"; without nowPlayingTime
                        // only B is shown.
                        if (resp.getJSONObject("js").getJSONObject("data").getString("duration") != null && !resp.getJSONObject("js").getJSONObject("data").getString("duration").equals("null")) {
                            String durationStr = resp.getJSONObject("js").getJSONObject("data").getString("duration");
                            if (resp.getJSONObject("js").getJSONObject("data").getString("nowPlayingTime") != null && !resp.getJSONObject("js").getJSONObject("data").getString("nowPlayingTime").equals("null")) {
                                String nowPlayingTimeStr = resp.getJSONObject("js").getJSONObject("data").getString("nowPlayingTime");
                                nowPlayingProgressBarDuration.setText(nowPlayingTimeStr + " / " + durationStr);
                            } else {
                                nowPlayingProgressBarDuration.setText(durationStr);
                            }
                        } else {
                            nowPlayingProgressBarDuration.setText("");
                        }

                        ImageView channelLogo = (ImageView) findViewById(R.id.channelLogo);
                        String logoUrl = channelsList.get(lastPlayPosition).get("logoUrl");

                        // Picasso loads the channel logo asynchronously into the OSD image;
                        // logoUrl comes from the playlist entry, not from the EPG reply.
                        Picasso.with(getApplicationContext())
                                .load(logoUrl)
                                .into(channelLogo);
                    }

                    // Info panel title, blanked when missing.
                    if (resp.getJSONObject("js").getJSONObject("data").getString("title") != null && !resp.getJSONObject("js").getJSONObject("data").getString("title").equals("")) {
                        infoTitle.setText(resp.getJSONObject("js").getJSONObject("data").getString("title"));
                    } else {
                        infoTitle.setText("");
                    }


                    // Each info row is shown with its value or hidden entirely when the value is
                    // empty, unlike portrait, which keeps or blanks captions.
                    if (resp.getJSONObject("js").getJSONObject("data").getString("category") != null && !resp.getJSONObject("js").getJSONObject("data").getString("category").equals("")) {
                        category.setText(" " + resp.getJSONObject("js").getJSONObject("data").getString("category"));
                        categoryRow.setVisibility(View.VISIBLE);
                    } else {
                        categoryRow.setVisibility(View.GONE);
                        category.setText("");
                    }
                    if (resp.getJSONObject("js").getJSONObject("data").getString("date") != null && !resp.getJSONObject("js").getJSONObject("data").getString("date").equals("")) {
                        date.setText(" " + resp.getJSONObject("js").getJSONObject("data").getString("date"));
                        dateRow.setVisibility(View.VISIBLE);
                    } else {
                        dateRow.setVisibility(View.GONE);
                        date.setText("");
                    }
                    if (resp.getJSONObject("js").getJSONObject("data").getString("duration") != null && !resp.getJSONObject("js").getJSONObject("data").getString("duration").equals("")) {
                        duration.setText(" " + resp.getJSONObject("js").getJSONObject("data").getString("duration"));
                        durationRow.setVisibility(View.VISIBLE);
                    } else {
                        durationRow.setVisibility(View.GONE);
                        duration.setText("");
                    }
                    if (resp.getJSONObject("js").getJSONObject("data").getString("rating") != null && !resp.getJSONObject("js").getJSONObject("data").getString("rating").equals("")) {
                        rating.setText(" " + resp.getJSONObject("js").getJSONObject("data").getString("rating"));
                        ratingRow.setVisibility(View.VISIBLE);
                    } else {
                        ratingRow.setVisibility(View.GONE);
                        rating.setText("");
                    }
                    if (resp.getJSONObject("js").getJSONObject("data").getString("director") != null && !resp.getJSONObject("js").getJSONObject("data").getString("director").equals("")) {
                        director.setText(" " + resp.getJSONObject("js").getJSONObject("data").getString("director"));
                        directorRow.setVisibility(View.VISIBLE);
                    } else {
                        director.setText("");
                        directorRow.setVisibility(View.GONE);
                    }
                    if (resp.getJSONObject("js").getJSONObject("data").getString("actor") != null && !resp.getJSONObject("js").getJSONObject("data").getString("actor").equals("")) {
                        actor.setText(" " + resp.getJSONObject("js").getJSONObject("data").getString("actor"));
                        actorRow.setVisibility(View.VISIBLE);
                    } else {
                        actor.setText("");
                        actorRow.setVisibility(View.GONE);
                    }
                    if (resp.getJSONObject("js").getJSONObject("data").getString("desc") != null && !resp.getJSONObject("js").getJSONObject("data").getString("desc").equals("")) {
                        description.setText(" " + resp.getJSONObject("js").getJSONObject("data").getString("desc"));
                    } else {
                        description.setText("");
                    }
                }

            }

            // EPG failures are silent, unlike playlist failures, which raise a toast.
            @Override
            public void onConnectionTimeout() {

            }

            @Override
            public void onConnectionError() {

            }

            @Override
            public void onAuthError() {

            }
        };

        load.setConnectionTimeout(2000);
        load.doLoad(param);
    }

    /**
     * @return true if in portrait mode
     */
    private Boolean isPortrait () {
        // Reads the current configuration on each call; any orientation other than portrait,
        // including undefined, counts as landscape.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        } else {
            return false;
        }
    }

    private void showProgressBar () {
        loading = (ProgressBar)findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        loading = (ProgressBar)findViewById(R.id.loading);
        // INVISIBLE rather than GONE keeps the spinner's space in the layout.
        loading.setVisibility(View.INVISIBLE);
    }

    /**
     * Click handler for the portrait mute icon: shows the login prompt, restores full volume and
     * hides the icon.
     */
    public void clickMute(View view) {
        Toast.makeText(this, "Zaloguj się", Toast.LENGTH_SHORT).show();
        player.setVolume(1);
        view.setVisibility(View.GONE);
    }

    /**
     * Toggles the portrait EPG detail panel; the arrow icon points up while the panel is open.
     */
    public void showMoreInfo (View view) {

        View moreInfo = findViewById(R.id.moreInfo);
        ImageView moreInfoBtn = (ImageView)findViewById(R.id.moreInfoBtn);

        if (moreInfo.getVisibility() == View.VISIBLE) {
            hideMoreInfo();
        } else {
            moreInfo.setVisibility(View.VISIBLE);
            moreInfoBtn.setImageResource(R.drawable.ic_arrow_up);
        }

    }

    /**
     * Also called after a list tap and by Back, so it assumes the moreInfo and moreInfoBtn views
     * exist in the current layout.
     */
    private void hideMoreInfo() {
        View moreInfo = findViewById(R.id.moreInfo);
        ImageView moreInfoBtn = (ImageView)findViewById(R.id.moreInfoBtn);

        moreInfo.setVisibility(View.GONE);
        moreInfoBtn.setImageResource(R.drawable.ic_arrow_down);
    }


    // LOGIN #####################################################################################//
    // #########################################################################################//

    public void login(View view) {
        // View-taking form for layout click handlers; delegates to login().
        login();
    }

    /**
     * Starts LoginActivity on top without finishing this activity, so when it returns to the
     * foreground onStart runs again and rereads preferences.
     */
    private void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }




    // SETTINGS ##################################################################################//
    // #########################################################################################//

    public void openSettings(View view) {
        // Layout click handler that opens SettingsActivity.
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Layout click handlers for opening and closing the info panel.
     */
    public void openInfo(View view) {
        showInfo();
    }

    public void closeInfo(View view) {
        hideInfo();
    }



    // HANDLER CALLBACKS #########################################################################//
    // #########################################################################################//

    public void callConnectionTimeout () {
        // Shown for both playlist timeouts and connection errors, which arrive through
        // MSG_CONNECTION_TIMEOUT.
        Toast toast = Toast.makeText(this, "Błąd połączenia z serwisem. Sprawdź połączenie z Internetem.", Toast.LENGTH_LONG);
        toast.show();
    }


    // #########################################################################################//
    // SAVE INSTANS STATE ########################################################################//
    // #########################################################################################//

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saves the list and its load time so a recreated activity, for example after rotation,
        // reuses a list younger than 300 s instead of fetching again. lastPlayPosition is not
        // saved here because it lives in preferences.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putSerializable("channelsList", channelsList);

        savedInstanceState.putSerializable("lastListLoad", lastListLoad);
    }



    // #########################################################################################//
    // MESSAGE HANDLER ###########################################################################//
    // #########################################################################################//

    private class MessageHandler extends Handler {
        /**
         * Weak reference to the activity, used only for the connection toast; the other cases call
         * the enclosing activity's members directly.
         */
        private final WeakReference<PlayerActivity> context;

        MessageHandler(PlayerActivity context) {
            this.context = new WeakReference<PlayerActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that created the handler, which is the thread
            // constructing the activity.
            switch (msg.what) {
                case MSG_CONNECTION_TIMEOUT:
                    context.get().callConnectionTimeout();
                    break;

                case MSG_HIDE_OSD:
                    hideOsd();
                    break;

                case MSG_PLAY_CHANNEL:
                    // Debounced step from switchChannel: plays the index it settled on, or only
                    // hides the OSD if that channel is disabled.
                    if (channelsList.get(lastPlayPosition).get("disable") == null) {
                        play(channelsList.get(lastPlayPosition).get("hlsUrl"), channelsList.get(lastPlayPosition).get("drmLicenseUrl"));
                    } else {
                        hideOsd();
                    }
                    break;

                case MSG_SELECT_CHANNEL:
                    // Digit entry timed out: jump to the typed number if it names an enabled
                    // channel, otherwise restore the current title over the typed digits. Either
                    // way the digit accumulator is reset.
                    int idx = findChannelIdxByNumber(selectedChannelNumber);

                    if (idx != -1 && channelsList.get(idx).get("disable") == null) {
                        lastPlayPosition = idx;
                        tryPlayLast();
                    } else if (channelsList.size() != 0) {
                        setTitle();
                    }

                    selectedChannelNumber = -1;
                    break;

                case MSG_TIK:
                    // Refreshes the EPG, then queues the next tick, so the loop continues until
                    // clearMessageHandler removes it.
                    updateEpg();
                    initTik();
                    break;
            }
        }
    }



}
