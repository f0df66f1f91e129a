/*
 * Checks that removing the app's task while a plain screen is open turns off the last-viewed-page
 * popup and clears the mark of having gone to the background from the newspaper. This applies
 * after today's paper was read and left. A subscription is first given to the host's device id and
 * applied through PurchaseHelper, so the user counts as a subscriber when the task goes.
 */
package com.ralvania.android.data_layer.services;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.model.paid_model.purchase.manager.PurchaseHelper;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;

@RunWith(AppTestRunner.class)
public class ClearFromRecentsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StubServer.reset();
    }

    @Test
    public void swipedAwayFromAnotherScreenNoPageIsOfferedAndTheNewspaperMarkIsCleared() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.open(Activity.class, new Intent());
        // An end date far ahead keeps the subscription valid for the whole test.
        StubServer.giveSubscription(AppHost.DEVICE_ID, "2099-01-01T00:00:00");
        final Date[] endDate = new Date[1];
        PurchaseHelper.updateDeviceIfNeeded(screen, date -> endDate[0] = date);
        // Waits until the update has reported its end date, so the subscription is in place before
        // the task is removed.
        host.runUntil(() -> endDate[0] != null, 30000);
        // today's paper was read before and left to the background
        SharedPrefsUtil.getInstance().saveWasInTodaysNewspaper(app, true);
        SharedPrefsUtil.getInstance().setDidGoToBackgroundFromNewspaper(app, true);

        // removeTask stands in for swiping the app away from recents.
        host.removeTask();

        assertFalse(SharedPrefsUtil.getInstance().shouldDisplayLastViewedPagePopup(app));
        assertFalse(SharedPrefsUtil.getInstance().didGoToBackgroundFromNewspaper(app));
    }
}
