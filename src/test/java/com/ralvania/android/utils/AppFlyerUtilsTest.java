/*
 * Checks that AppsFlyer tracking follows the server's settings flag. Both tests pass the splash's
 * consent dialog, open the feed's first article, and then read the library's own shared
 * preferences file. With IsAppFlyer served as true, one launch is counted and the open_article
 * event is recorded. With the sample settings, neither key is written. The stub server is reset
 * after each test so the switched-on settings do not reach the other test.
 */
package com.ralvania.android.utils;

import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.free_section.splash_screen.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(AppTestRunner.class)
public class AppFlyerUtilsTest {

    @After
    public void forgetServed() {
        StubServer.reset();
    }

    /**
     * Starts the app and opens the feed's first article; returns AppsFlyer's own record.
     */
    private static SharedPreferences startAndOpenAnArticle(AppHost host) throws Exception {
        host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 30000);
        // The consent dialog must be agreed to before the feed opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        host.runUntil(() -> host.current() instanceof FreeArticlesActivity, 30000);
        host.current().findViewById(R.id.item_free_article).performClick();
        host.runUntil(() -> host.current() instanceof ArticleViewerActivity, 30000);
        // Mode 0 is MODE_PRIVATE; the file is the one AppsFlyer keeps its counters in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("appsflyer-data", 0);
    }

    @Test
    public void settingsSwitchItOn() throws Exception {
        StubServer.serve("api.newspaper.example/api/ver1/settingsParams/", "{\"IsAppFlyer\": true}");

        AppHost host = new AppHost();
        SharedPreferences appsFlyer = startAndOpenAnArticle(host);

        // The launch count can be read at once, but the event name has to be awaited.
        assertEquals(1, appsFlyer.getInt("appsFlyerCount", 0));
        // the library records the event on its own thread
        host.runUntil(() -> "open_article".equals(appsFlyer.getString("prev_event_name", null)), 10000);
    }

    @Test
    public void sampleSettingsLeaveItOff() throws Exception {
        AppHost host = new AppHost();
        SharedPreferences appsFlyer = startAndOpenAnArticle(host);
        // Twenty steps give background work a chance to write before the keys are checked for
        // absence; without them, the check could pass only because it ran too early.
        for (int i = 0; i < 20; i++) {
            host.step();
        }

        assertFalse(appsFlyer.contains("appsFlyerCount"));
        assertFalse(appsFlyer.contains("prev_event_name"));
    }
}
