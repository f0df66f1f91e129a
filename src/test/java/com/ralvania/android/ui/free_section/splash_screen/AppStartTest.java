/*
 * Runs the app's start through SplashActivity with the stub server up. start and runSplash are the
 * shared way other tests get past Splash: they step the host until Splash hands off, and they
 * agree to the push consent dialog if it shows. launcher and pushTap build the two usual intents
 * that start the app. The tests check a normal start, whose second run asks no consent, and an
 * offline start, which must open the offline newspaper only once.
 */
package com.ralvania.android.ui.free_section.splash_screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.receiver.gcm.GCMMessage;
import com.ralvania.android.receiver.gcm.GCMNotificationSender;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOffline;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as Android runs it: the launcher Activity with the stub server up. The first
 * test is the README's start command; it prints each screen that opens.
 */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * The broadcast that a tap on a push notification sends (MyFirebaseMessagingService builds it).
     */
    public static Intent pushTap(String link, String articleId) {
        // The articleId may be empty, as in the offline test; the link is the article the tap
        // should open.
        GCMMessage message = new GCMMessage();
        message.setLink(link);
        message.setPayload("Push title");
        message.setExtradata(articleId);
        return new Intent(RuntimeEnvironment.getApplication(), GCMNotificationSender.class).putExtra("message", message);
    }

    /**
     * Opens Splash with the intent and runs the app until Splash has moved on, answering the first
     * start's push consent dialog with "agree" as a person would.
     */
    public static AppHost start(Intent intent) throws Exception {
        AppHost host = new AppHost();
        // For callers that open Splash themselves, such as a push tap from the receiver, runSplash
        // is called on its own.
        host.open(SplashActivity.class, intent);
        runSplash(host);
        return host;
    }

    /**
     * Runs the Splash on screen until it has moved on, answering the push consent dialog.
     */
    public static void runSplash(AppHost host) throws Exception {
        // Kept so the waits can tell when the current screen is no longer this Splash.
        Activity splash = host.current();
        // Ends on either event: a first start shows the consent dialog, and a later start goes
        // straight on.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null || host.current() != splash, 60000);
        // getLatestDialog can return a dialog that has already closed, so only a showing one is
        // clicked.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        }
        host.runUntil(() -> host.current() != splash, 60000);
    }

    @Test
    public void startShowsTheFeed() throws Exception {
        AppHost host = start(launcher());
        Context app = RuntimeEnvironment.getApplication();

        assertTrue(host.current() instanceof FreeArticlesActivity);
        // Splash finishes itself after it hands off, and it stays first in host.screens().
        assertTrue(host.screens().get(0).isFinishing());
        // today's download has written the first page
        assertNotNull(FileHelper.getInstance().getTodayFirstPageJPGAddress());
        assertTrue(new File(FileHelper.getInstance().getTodayFirstPageJPGAddress()).length() > 0);
        // the consent was asked and kept
        assertTrue(SharedPrefsUtil.getInstance().isAskForPushPermissions(app));
        assertTrue(SharedPrefsUtil.getInstance().getCurrentNotificationSwitchState(app));

        // the next start asks no more and opens the feed again
        ShadowDialog.reset();
        AppHost again = new AppHost();
        SplashActivity splash = again.open(SplashActivity.class, launcher());
        again.runUntil(() -> again.current() instanceof FreeArticlesActivity, 60000);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineStartOpensTheOfflineNewspaperOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active Wi-Fi network that is disconnected, so the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        AppHost host = new AppHost();
        // a push tap, which brings extras
        new GCMNotificationSender().onReceive(app, pushTap("https://www.newspaper.example/articles/0,7340,L-1002,00.html", ""));
        // One step brings up the Splash that the receiver started.
        host.step();
        SplashActivity splash = (SplashActivity) host.current();
        // The connectivity broadcast makes Splash act on the disconnected state set above.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.step();

        TextView message = splash.findViewById(R.id.splash_slow_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.going_to_offline_mode_message), message.getText().toString());
        host.runUntil(() -> host.current() instanceof NewspaperActivityOffline, 30000);
        // Extra steps give the app time to open a second offline screen if it were going to; the
        // count below must still be 1.
        for (int i = 0; i < 100; i++) {
            host.step();
        }
        int offline = 0;
        for (Activity screen : host.screens()) {
            if (screen instanceof NewspaperActivityOffline) {
                offline++;
            }
        }
        assertEquals(1, offline);
    }
}
