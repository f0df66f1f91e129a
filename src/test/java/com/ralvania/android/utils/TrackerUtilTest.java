/*
 * Checks the Google Analytics reporting along the path from the splash to the paper. After the
 * consent dialog, the default tracker's screen name must be the home feed's. A tap on the paper
 * thumbnail must log a Click to Pdf event under the analytics tag. The user type stored in the
 * default preferences must be Guest, and the next started activity must be
 * NewspaperActivityOnline.
 */
package com.ralvania.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;
import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.free_section.splash_screen.SplashActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TrackerUtilTest {

    @Test
    public void screensAndEventsGoToTheTrackerAndTheScreensGoOn() throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 30000);
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        host.runUntil(() -> host.current() instanceof FreeArticlesActivity, 30000);

        Tracker tracker = RalvaniaApp.getInstance().getDefaultTracker();
        // "&cd" is the tracker's screen name parameter, which holds the last screen set.
        assertEquals("/Feed/Home/", tracker.get("&cd"));

        // the paper's thumbnail, once its opening animation (1.2 s) is over
        for (int i = 0; i < 20; i++) {
            host.step();
        }
        Activity feed = host.current();
        feed.findViewById(R.id.news_paper_small_image_view).performClick();
        boolean eventSent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics")) {
            // Either action name is accepted and the label must be empty; the |= keeps the flag
            // true once any line matches.
            eventSent |= item.msg.matches("action = From (Thumbnail|Bottom Feed), label = , category = Click to Pdf");
        }
        assertTrue(eventSent);
        // not subscribed: the event went out for a Guest, and that is kept
        assertEquals(TrackerUtil.UserTypeEnum.Guest.getNumericType(),
                PreferenceManager.getDefaultSharedPreferences(app).getInt("user_type", 0));
        // peekNextStartedActivity inspects the queued intent without consuming it; Robolectric
        // does not start the activity itself.
        assertEquals(NewspaperActivityOnline.class.getName(),
                shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
    }
}
