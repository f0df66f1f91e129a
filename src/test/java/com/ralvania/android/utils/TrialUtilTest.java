/*
 * Checks when the newspaper trial dialog shows. The app is started twice with separate hosts:
 * first with no subscription time on the server, then after the stub gives the device a
 * subscription, followed by a reopen of the paper on the second host. Dialogs are counted by type
 * from Robolectric's list of shown dialogs.
 */
package com.ralvania.android.utils;

import android.app.Dialog;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.ui.custom_views.TrialDialog;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class TrialUtilTest {

    @Test
    public void theNewspaperTrialShowsOnceToAReaderWithTimeAndNoAccount() throws Exception {
        // a reader without time gets no trial
        AppHost host = new AppHost();
        MenuSteps.openPaper(host, MenuSteps.startApp(host));
        assertEquals(0, trials());

        // Gives this device time on the stub server; the new AppHost starts the app afresh, so
        // that start sees it.
        StubServer.giveSubscription(AppHost.DEVICE_ID, "2030-01-01T00:00:00");
        AppHost again = new AppHost();
        FreeArticlesActivity feed = MenuSteps.startApp(again);
        MenuSteps.openPaper(again, feed);
        assertEquals(1, trials());

        // Shown dialogs stay in the list across the test, so the list is cleared before the
        // reopen; otherwise the earlier trial would be counted again.
        ShadowDialog.reset();
        MenuSteps.reopenPaper(again, feed);
        assertEquals(0, trials());
    }

    private static int trials() {
        int trials = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TrialDialog) {
                trials++;
            }
        }
        return trials;
    }

    @After
    public void forgetTheServersSubscriptions() {
        // Resets the stub so the given subscription does not reach other tests.
        StubServer.reset();
    }
}
