/*
 * Drives full launcher starts through AppStartTest.start and compares the stored subscription end
 * as whole days since the epoch, so small clock differences inside a run don't matter. The test
 * controls the time since the last answer by writing it straight into the preferences. Cases after
 * the first then depend only on that value, not on waiting.
 */
package com.ralvania.android.model.paid_model.purchase.manager;

import android.content.Context;
import android.content.Intent;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.ui.free_section.splash_screen.AppStartTest;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * The start-up entitlement refresh asks the subscription server again once three days have passed
 * since its last answer, and not before.
 */
@RunWith(AppTestRunner.class)
public class RestorePurchaseTest {

    @After
    public void forgetSubscription() {
        StubServer.reset();
    }

    private static String inDays(int days) {
        // Locale.US keeps the digits and separators in the form the server's pattern expects,
        // whatever the default locale.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)));
    }

    private static void startAgain() throws Exception {
        // Clears the dialog kept from an earlier start, so the next start's dialog is not confused
        // with an old one.
        ShadowDialog.reset();
        AppStartTest.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static long storedEndDay(Context context) {
        // toDays cuts off the rest of the day. For example, an end 30 days from now lands on today
        // + 30 as long as the end is read as the same instant that inDays formatted.
        return TimeUnit.MILLISECONDS.toDays(SharedPrefsUtil.getInstance().getSubscriptionEndDate(context));
    }

    @Test
    public void subscriptionIsAskedAgainOnlyAfterThreeDays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long today = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
        StubServer.giveSubscription(AppHost.DEVICE_ID, inDays(30));
        startAgain();
        assertEquals(today + 30, storedEndDay(app));

        // the server's date moves on. The app's clock is the real one, so the time since the last
        // answer is set where the app keeps it: a day ago, the start keeps the stored date
        StubServer.giveSubscription(AppHost.DEVICE_ID, inDays(60));
        // One day since the last answer is under three, so the start keeps today + 30 even though
        // the server now says 60 days.
        SharedPrefsUtil.getInstance().saveLastDateRequestDate(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        startAgain();
        assertEquals(today + 30, storedEndDay(app));

        // four days ago: the start asks again
        SharedPrefsUtil.getInstance().saveLastDateRequestDate(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));
        startAgain();
        assertEquals(today + 60, storedEndDay(app));
    }
}
