package pl.lanlalio.telewizjaonline;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // The push token that MainActivity saved, "" when there is none
    public static String getToken_2(Context context) {
        return context.getSharedPreferences("pl.lanlalio.telewizjaonline", 0).getString("fb", "");
    }
}
