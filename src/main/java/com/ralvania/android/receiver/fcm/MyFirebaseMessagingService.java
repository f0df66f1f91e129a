/*
 * Turns incoming Firebase data messages into system notifications and handles token refresh.
 * onMessageReceived drops everything while the user's notification switch is off. Otherwise
 * onNotificationReceived reads the data map, URL-decodes the payload and link, builds a GCMMessage
 * and passes it to sendNotification. Tapping the notification fires a broadcast to
 * GCMNotificationSender that carries the message. On Android O and later the notification goes
 * through a channel chosen by whether a sound is set.
 */
package com.ralvania.android.receiver.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvania.android.R;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.receiver.gcm.GCMMessage;
import com.ralvania.android.receiver.gcm.GCMNotificationSender;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        // The new token is stored locally before registration starts, so it is kept even if the
        // server call later fails.
        SharedPrefsUtil.getInstance().saveToken(getApplicationContext(), s);
        TokenRegistration tokenRegistration = new TokenRegistration(s);
        tokenRegistration.register();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        boolean pushSwitch = SharedPrefsUtil.getInstance().getCurrentNotificationSwitchState(this);
        L.i("FcmMessageService switch " + pushSwitch);
        if (!pushSwitch) {
            return;
        }

        Map<String, String> data = message.getData();
        // Only data-payload messages are handled; a message with an empty data map produces no
        // notification.
        if (data.size() > 0) {
            onNotificationReceived(data, message.getCollapseKey());
        }
    }

    private void onNotificationReceived(Map<String, String> data, String collapseKey) {

        // Logs each non-empty entry for debugging; the loop does not change what is shown.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                Log.i("push", entry.getKey() + "/" + entry.getValue());
            }
        }

        String text = data.get("text");
        String extradata = data.get("extradata");

        String payload = "";
        String link = "";
        try {
            String payload_raw = data.get("payload");
            L.d("GcmMessageService xx: " + payload_raw);
            // A message without a payload is dropped, because the payload becomes the
            // notification's visible text.
            if (payload_raw == null) {
                L.e("GcmMessageService payload is null!");
                return;
            }
            L.d("GcmMessageService xx: " + payload_raw);
            payload = URLDecoder.decode(payload_raw, "UTF-8");
            String link_raw = data.get("link");
            // A missing link makes decode throw, which is caught, so link stays empty. If the
            // payload line throws instead, both values stay empty and processing continues.
            link = URLDecoder.decode(link_raw, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sound = data.get("sound");
        String collapse_key = collapseKey;
        String chnl = data.get("chnl");
        String TimeStamp = data.get("TimeStamp");
        // Falls back to the current time in milliseconds, as a decimal string, when the sender
        // gives no TimeStamp.
        if (TimeStamp == null) {
            TimeStamp = "" + Calendar.getInstance().getTimeInMillis();
        }

        // Text is required even though the notification body shows the payload; empty text drops
        // the message, and this check runs only after decoding.
        if (text == null || text.isEmpty()) return;

        GCMMessage currentMessage = new GCMMessage();
        currentMessage.setPayload(payload);
        currentMessage.setExtradata(extradata);
        currentMessage.setLink(link);
        currentMessage.setSound(sound);
        currentMessage.setCollapse_key(collapse_key);
        currentMessage.setTimeStamp(TimeStamp);
        currentMessage.setText(text);

        sendNotification(currentMessage);
    }

    private void sendNotification(GCMMessage msg) {
        Uri soundUri = null;
        String sound = msg.getSound();
        // An empty value or "none" means silent. "default" and any other value both map to the
        // system default notification sound, so custom sound names are not played.
        switch (sound) {
            case "":
            case "none":
                soundUri = null;
                break;
            case "default":
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
            default:
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;
        }

        Intent buttonsLongIntent = new Intent(this, GCMNotificationSender.class);
        buttonsLongIntent.putExtra("message", msg);

        // The request code is a random value from 0 to 99, and FLAG_ONE_SHOT lets the pending
        // intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, (int) (Math.random() * 100),
                buttonsLongIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.drawable.push_icon);
        notificationBuilder.setContentTitle(RalvaniaApp.getInstance().getResources().getString(R.string.app_name))
                .setContentText(msg.getPayload())
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; on earlier versions the builder's own sound setting
        // applies.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = createNotificationChannel(soundUri);
            notificationBuilder.setChannelId(notificationChannel.getId());
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The id is the current millisecond time truncated to int, so each call normally posts a
        // separate notification instead of replacing an earlier one.
        notificationManager.notify((int) Calendar.getInstance().getTimeInMillis(), notificationBuilder.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel(Uri soundUri) {
        // With a sound, the channel is high importance under the default channel id. Without one,
        // it is low importance under the no-sound id. The same string serves as both channel id
        // and channel name.
        int notificationImportance = soundUri != null ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW;
        String channelId = getApplicationContext().getResources().getString(soundUri != null ? R.string.default_notification_channel_id : R.string.no_sound_notification_channel_id);
        NotificationChannel notificationChannel = new NotificationChannel(
                channelId,
                channelId,
                notificationImportance
        );

        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        notificationChannel.setSound(soundUri, attributes);

        return notificationChannel;
    }
}
