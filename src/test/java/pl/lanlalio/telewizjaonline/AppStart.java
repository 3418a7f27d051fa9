/*
 * Walks the app from its launcher intent through every activity it starts, in order, and saves a
 * PNG of each screen. Each round builds the activity named by the current intent and idles the
 * main looper alongside real time so that background loads can finish. It completes the intro
 * video by hand when one is waiting, draws the window, and then takes the next started activity as
 * the following intent. The loop ends on the first screen that starts nothing.
 */
package pl.lanlalio.telewizjaonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part in starting the app: launches MainActivity from the launcher intent, ends the intro
 * video (no video device here), starts each activity the app asks for, lets the channel list arrive
 * and saves each screen reached to target/screens/. Run: mvn -q test -Dtest=AppStart -Dtvapp.api.url=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then the loop below never runs.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("pl.lanlalio.telewizjaonline");
        for (int screen = 1; intent != null; screen++) {
            // Loads the class named by the intent's component and runs it through setup, which
            // creates, starts and resumes it with that intent.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.listView);
            // Waits up to 100 rounds of 50 ms, about five seconds, for the channel list adapter; a
            // screen without a listView never meets the condition and so waits the full time.
            for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
                idle(50);
            }
            idle(1000); // logos
            VideoView intro = (VideoView) activity.findViewById(R.id.videoView);
            // Robolectric never plays a video to its end, so the completion listener is called
            // directly to move past the intro.
            if (intro != null && shadowOf(intro).getOnCompletionListener() != null) {
                shadowOf(intro).getOnCompletionListener().onCompletion(null);
            }
            save(activity, screen);
            // getNextStartedActivity consumes the intent, so each started activity is visited
            // once; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static void idle(long millis) throws InterruptedException {
        // The real sleep lets other threads, such as network answers, make progress, while idleFor
        // moves the looper's clock on by the same amount so that delayed messages come due.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name is the screen number and then the class, for example 2-PlayerActivity.png, so
        // the files sort in the order the screens were reached.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
