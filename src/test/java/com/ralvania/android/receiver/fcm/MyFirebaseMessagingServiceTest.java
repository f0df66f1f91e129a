/*
 * Delivers push intents straight to MyFirebaseMessagingService through Robolectric's service
 * controller. It checks the posted notification, its channel, where a tap leads, the switch-off
 * setting and how a new token is handled. push builds a RECEIVE intent shaped like a delivered
 * message, and its sound extra decides which channel is used. The tap test follows the
 * notification's PendingIntent to the splash screen and, after the consent dialog, to the article
 * viewer.
 */
package com.ralvania.android.receiver.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.splash_screen.SplashActivity;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * The decoded form of the link extra, which the splash screen must receive.
     */
    private static final String LINK = "https://www.newsapp.example/articles/0,7340,L-5000001,00.html";

    /**
     * A push message as the messaging service delivers it: the RECEIVE intent with the data as
     * extras (link and payload URL-encoded, as sent).
     */
    private static Intent push(String sound) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("collapse_key", "news")
                .putExtra("text", "1")
                .putExtra("payload", "Breaking+news")
                .putExtra("link", "https%3A%2F%2Fwww.newsapp.example%2Farticles%2F0%2C7340%2CL-5000001%2C00.html")
                .putExtra("extradata", "5000001")
                .putExtra("sound", sound);
    }

    private static void deliver(Intent intent) {
        // create then startCommand (flags 0, start id 1) runs the service's start with this
        // intent, as a real delivery would.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messageIsPostedAndItsTapOpensTheArticle() throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        deliver(push("default"));

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // The payload "Breaking+news" arrives as "Breaking news": the plus is decoded to a space.
        assertEquals("Breaking news", shadowOf(notification).getContentText());
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        // A message with the default sound goes to a high-importance channel that has a sound.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertNotNull(channel.getSound());

        // the tap: the notification's PendingIntent reaches GCMNotificationSender, which opens the splash
        notification.contentIntent.send();
        // Running the main looper lets the PendingIntent's broadcast be handled. The host step
        // then brings up the activity it started.
        shadowOf(Looper.getMainLooper()).idle();
        host.step();
        SplashActivity splash = (SplashActivity) host.current();
        // The splash gets the link decoded, the payload as title and extradata as articleId.
        assertEquals(LINK, splash.getIntent().getStringExtra("link"));
        assertEquals("Breaking news", splash.getIntent().getStringExtra("title"));
        assertEquals("5000001", splash.getIntent().getStringExtra("articleId"));

        // the first start asks for push consent; then the splash opens the message's article
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 30000);
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        host.runUntil(() -> host.current() instanceof ArticleViewerActivity, 30000);
        Article article = host.current().getIntent().getParcelableExtra("article");
        // The viewer's article has a link built around the same id, 5000001, in a different form
        // from the pushed link.
        assertEquals("https://www.newsapp.example/Iphone/Html/Newsapp/0,,L-Article-V7-5000001-android,00.html",
                article.getLink());
    }

    @Test
    public void messageWithoutSoundGoesToTheSilentChannelAndNothingIsPostedWhenSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // Sound "none" sends the message to the low-importance channel, which has no sound.
        deliver(push("none"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.no_sound_notification_channel_id), notification.getChannelId());
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertNull(channel.getSound());

        // the side menu's switch turned off
        SharedPrefsUtil.getInstance().saveNotificationSwitchState(app, false);
        deliver(push("default"));
        // Still one notification, the silent one from before: with the switch off, the second
        // message posts nothing.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void newTokenIsStoredAndRegistered() throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix keeps the token unique, so a token from an earlier test cannot
        // satisfy the checks.
        String token = "token-" + System.nanoTime();

        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));

        assertEquals(token, SharedPrefsUtil.getInstance().getToken(app));
        // First waits for the stub server to receive the token, then for the sent flag. The flag
        // is only stored once the server has answered.
        host.runUntil(() -> StubServer.getTokens().contains(token), 30000);
        host.runUntil(() -> SharedPrefsUtil.getInstance().getFcmTokenSendStatus(app), 30000);
    }
}
