// Stand-in for FirebaseMessagingService (firebase-messaging): the served versions (20.0.1 and later)
// are AndroidX-based, and their androidx core resources clash with support 28.0.0 in aapt. As in the
// library, the service takes the intents that deliver push events: a new token (action
// com.google.firebase.messaging.NEW_TOKEN, extra "token") goes to onNewToken, a message (action
// com.google.android.c2dm.intent.RECEIVE, its extras) to onMessageReceived. It connects to nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                // Called on the main thread here; the library runs these callbacks on a background
                // thread.
                onNewToken(intent.getStringExtra("token"));
            } else if (ACTION_RECEIVE.equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
