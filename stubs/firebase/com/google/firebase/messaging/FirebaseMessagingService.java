// Stand-in for Firebase Cloud Messaging's service: a plain Service that receives nothing,
// as no push message can reach this machine without Google's servers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lacks Firebase's onMessageReceived and onNewToken callbacks.
 */
public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
