package pl.lanlalio.telewizjaonline;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // The push token that MainActivity saved, "" when there is none
    public static String getFirebaseToken(Context context) {
        // Reads the same private preferences file that the tests write through ApiTest.prefs.
        return context.getSharedPreferences("pl.lanlalio.telewizjaonline", Context.MODE_PRIVATE).getString("fb", "");
    }
}
