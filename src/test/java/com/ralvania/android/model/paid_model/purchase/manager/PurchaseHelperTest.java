/*
 * Checks the start-up subscription refresh through MenuSteps.startApp with a stub subscription.
 * The first start must store the end date the server gives and stamp the time of the request. A
 * second start, with a changed server answer but time still left and a recent request, must keep
 * the stored date. @After clears the server's subscriptions.
 */
package com.ralvania.android.model.paid_model.purchase.manager;

import android.content.Context;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.model.paid_model.purchase.purchases.BaseResponse;
import com.ralvania.android.ui.menu.MenuSteps;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class PurchaseHelperTest {

    @Test
    public void theStartStoresTheEndDateTheApiAnswersAndAsksNoMoreWhileTimeIsLeft() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefsUtil prefs = SharedPrefsUtil.getInstance();

        StubServer.giveSubscription(AppHost.DEVICE_ID, "2030-01-01T00:00:00");
        MenuSteps.startApp(new AppHost());
        // The expected date comes from BaseResponse's own parser, so the test and the app agree on
        // time zone handling.
        Date subscribed = BaseResponse.getParsedEndDate("2030-01-01T00:00:00");
        assertEquals(subscribed, prefs.getSubscriptionEndDateObj(app));
        // The time of the last request must be within five minutes of now.
        assertEquals(System.currentTimeMillis(), prefs.getLastDateRequestDateInMilli(app), TimeUnit.MINUTES.toMillis(5));

        // with time left and a recent check, the next start keeps what it has
        StubServer.giveSubscription(AppHost.DEVICE_ID, "2031-01-01T00:00:00");
        MenuSteps.startApp(new AppHost());
        // Still the first date, although the server now answers with a later one.
        assertEquals(subscribed, prefs.getSubscriptionEndDateObj(app));
    }

    @After
    public void forgetTheServersSubscriptions() {
        StubServer.reset();
    }
}
