/*
 * Checks that the purchase-retry broadcast, carrying a purchase token, starts
 * PurchaseUpdateRetryService, and that the stub server's answer decides the stored subscription.
 * retry counts the services already started, sends the broadcast, then waits until a start of
 * PurchaseUpdateRetryService shows up among the starts after that count. This way a start from an
 * earlier call cannot end the wait. The test first retries with no subscription on the server,
 * then with one, and tearDown resets the server.
 */
package com.ralvania.android.data_layer.services;

import android.app.Application;
import android.content.Intent;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.receiver.PurchaseUpdateRetryReceiver;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(AppTestRunner.class)
public class PurchaseUpdateRetryServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StubServer.reset();
    }

    private void retry(AppHost host) throws Exception {
        host.step();
        int started = host.startedServices().size();
        app.sendBroadcast(new Intent(PurchaseUpdateRetryReceiver.INTENT_ACTION)
                .putExtra(PurchaseUpdateRetryService.PURCHASE_TOKEN, "purchase-token-1"));
        host.runUntil(() -> {
            // Only the starts made after the broadcast are scanned. The list is read again on each
            // poll because it grows while the host steps.
            for (Intent intent : host.startedServices().subList(started, host.startedServices().size())) {
                if (intent.getComponent().getClassName().equals(PurchaseUpdateRetryService.class.getName())) {
                    return true;
                }
            }
            return false;
        }, 30000);
    }

    @Test
    public void theRetryBroadcastSendsThePurchaseAndKeepsTheServersAnswer() throws Exception {
        AppHost host = new AppHost();

        // the server knows no purchase of this device
        retry(host);
        // With no subscription there is nothing to wait for, so the host runs for two seconds of
        // wall-clock time, with a cap of 10000 ms, before the test checks that nothing changed.
        long end = System.currentTimeMillis() + 2000;
        host.runUntil(() -> System.currentTimeMillis() > end, 10000);
        assertFalse(UserAccountHelper.isUserSubscribed());

        StubServer.giveSubscription(AppHost.DEVICE_ID, "2099-01-01T00:00:00");
        retry(host);
        // Waits until the server's answer marks the user as subscribed. Then only the day of the
        // stored end date is compared, so the time of day does not matter.
        host.runUntil(UserAccountHelper::isUserSubscribed, 30000);
        assertEquals("2099-01-01", new SimpleDateFormat("yyyy-MM-dd")
                .format(SharedPrefsUtil.getInstance().getSubscriptionEndDateObj(app)));
    }
}
