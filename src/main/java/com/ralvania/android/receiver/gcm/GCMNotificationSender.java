/*
 * Turns the serialized GCMMessage from a tapped notification into a fresh splash-screen task. Its
 * link, payload and extradata are copied across as plain string extras.
 */
package com.ralvania.android.receiver.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvania.android.ui.free_section.splash_screen.SplashActivity;
import com.ralvania.android.utils.L;

/**
 * Receives the tap on a push notification and opens the app from the splash screen with the
 * message's extras: "link", "title" (the shown text) and "articleId", which SplashActivity reads to
 * open the article or the paper.
 */
public class GCMNotificationSender extends BroadcastReceiver {

    private static final String TAG = GCMNotificationSender.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast throws ClassCastException if "message" holds some other Serializable type. A
        // missing extra gives null, which is handled just below.
        GCMMessage message = (GCMMessage) intent.getSerializableExtra("message");
        if (message == null) {
            L.e(TAG, "notification tap without a message");
            return;
        }
        L.d(TAG, "opening push link " + message.getLink());
        Intent splashIntent = new Intent(context, SplashActivity.class);
        // A receiver has no activity task of its own, so NEW_TASK is needed to start one.
        // CLEAR_TASK drops any screens already open, so the app restarts at the splash screen.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashIntent.putExtra("link", message.getLink());
        splashIntent.putExtra("title", message.getPayload());
        splashIntent.putExtra("articleId", message.getExtradata());
        context.startActivity(splashIntent);
    }
}
