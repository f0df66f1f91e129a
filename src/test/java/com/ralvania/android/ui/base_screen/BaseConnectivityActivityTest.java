/*
 * Checks the subscription-ending warning: each test puts an end time on StubServer, starts the
 * app, opens the paper, then reopens it. warnings() counts only AlertDialogs whose message is one
 * of the two warning texts, so other dialogs shown on the way don't affect the counts.
 * ShadowDialog.reset between the visits and StubServer.reset after each test keep one visit's or
 * one test's state out of the next.
 */
package com.ralvania.android.ui.base_screen;

import android.app.AlertDialog;
import android.app.Dialog;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BaseConnectivityActivityTest {

    static final String THREE_DAYS = "Your subscription ends within three days.";
    static final String ONE_DAY = "Your subscription ends within one day.";

    @Test
    public void aSubscriptionEndingWithinThreeDaysIsWarnedOfOnce() throws Exception {
        // Two days is inside the three-day window but not inside one day, so the three-day text is
        // expected.
        assertWarningsOnTwoVisits(TimeUnit.DAYS.toMillis(2), THREE_DAYS);
    }

    @Test
    public void aSubscriptionEndingWithinOneDayIsWarnedOfOnce() throws Exception {
        // Twenty hours is inside both windows; the test expects only the one-day text, so the
        // closer limit must win.
        assertWarningsOnTwoVisits(TimeUnit.HOURS.toMillis(20), ONE_DAY);
    }

    /**
     * A subscriber whose subscription ends after timeLeft opens the paper twice: the first visit
     * warns with the message, the second not again.
     */
    private static void assertWarningsOnTwoVisits(long timeLeft, String message) throws Exception {
        StubServer.giveSubscription(AppHost.DEVICE_ID,
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + timeLeft)));
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.startApp(host);
        MenuSteps.openPaper(host, feed);
        List<String> warnings = warnings();
        assertEquals(1, warnings.size());
        assertEquals(message, warnings.get(0));

        // Without the reset, getShownDialogs would still hold the first visit's warning and the
        // second count would be 1.
        ShadowDialog.reset();
        MenuSteps.reopenPaper(host, feed);
        assertEquals(0, warnings().size());
    }

    private static List<String> warnings() {
        List<String> warnings = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                // String.valueOf turns a null message into the text "null", so the equals checks
                // never throw.
                String message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
                if (message.equals(THREE_DAYS) || message.equals(ONE_DAY)) {
                    warnings.add(message);
                }
            }
        }
        return warnings;
    }

    @After
    public void forgetTheServersSubscriptions() {
        // Runs after every test, failing ones too, so a given subscription never reaches the next
        // test.
        StubServer.reset();
    }
}
