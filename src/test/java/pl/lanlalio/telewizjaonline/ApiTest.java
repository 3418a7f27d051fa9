package pl.lanlalio.telewizjaonline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tvapi.TvApiServer;

/** Runs each test against the TV API stand-in, started in-process at 20:30 Warsaw time. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {
    /**
     * 19:30 UTC is 20:30 in Warsaw in December (UTC+1). At that time the 18:00 programme of 180
     * min has run 150 min, which gives the 83% progress the tests expect.
     */
    static final Instant EVENING = Instant.parse("2026-12-11T19:30:00Z");

    /**
     * A fixed clock keeps guide times and progress identical on every run. Tests move time by
     * replacing api.clock.
     */
    TvApiServer api = new TvApiServer(Clock.fixed(EVENING, ZoneOffset.UTC));
    HttpServer server;
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("pl.lanlalio.telewizjaonline", 0);

    @Before
    public void startApi() throws Exception {
        // Port 0 lets the system pick a free port, and the URL below reads the real port back.
        server = api.start(0);
        // Must be set before any activity starts, because the app takes its API base URL from this
        // property.
        System.setProperty("tvapp.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    @After
    public void stopApi() {
        server.stop(0);
    }

    /** Logs in at the stand-in and saves the token as the app does. */
    String logIn(String login, String pass) throws Exception {
        String token = new JSONObject(api.answer(Map.of("action", "getToken", "login", login, "pass", pass), ""))
                .getJSONObject("js").getJSONObject("data").getString("token");
        // commit writes synchronously, so the activity started next already sees the token.
        prefs.edit().putString("apiToken", token).commit();
        return token;
    }

    /** Runs the main looper and its clock until the condition holds, while the app's requests are answered. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 20 ms, about 8 s, before the assertion fails. Sleeping gives the
        // server thread time to answer. Idling runs the main-looper callbacks and advances its
        // clock.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
