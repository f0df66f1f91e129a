/*
 * Drives the feed's purchase drawer end to end under Robolectric. Each test seeds the billing
 * service's SKUs or purchases and the stub API, opens the feed through MenuSteps, taps drawer
 * controls, and then runs the host until the expected fragment appears in the feed's article
 * blocker container. The static helpers openPurchaseDrawer, resultScreen, storeScreenReturns and
 * shown all read that one container, so they only work once the feed is open.
 * PurchaseNewspaperFragmentTest reuses the SKU ids. The @After hook clears the stub server and the
 * owned purchases, so no test inherits another test's subscription.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.model.paid_model.purchase.purchases.BaseResponse;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PurchaseDrawerFragmentTest {

    /**
     * Product ids that the drawer's month and year buttons ask the billing service for. They are
     * package-private so the paper's overlay test seeds the same ids.
     */
    static final String MONTH = "yed_month201802_renewal_subscription";
    static final String YEAR = "yed_yearly201802_renewal_subscription";
    /**
     * End date that the stub API gives out. The assertions parse it with
     * BaseResponse.getParsedEndDate and compare that result with the date the app stored, instead
     * of using a hand-built date.
     */
    static final String SUBSCRIBED_UNTIL = "2030-01-01T00:00:00";

    @Test
    public void pricesLoadAndAnUnpaidPurchaseEndsOnTheFailurePath() throws Exception {
        AppHost host = new AppHost();
        // Billing is bound and the SKUs are seeded before the feed opens, because
        // openPurchaseDrawer waits for a non-empty month price and would run out its 10000 limit
        // without one.
        host.bindBilling();
        InAppBillingServiceStandIn.addSkuDetails(MONTH, "\u20aa29.90");
        InAppBillingServiceStandIn.addSkuDetails(YEAR, "\u20aa299.90");
        FreeArticlesActivity feed = MenuSteps.openFeed(host);
        View drawer = openPurchaseDrawer(host, feed);
        Button month = drawer.findViewById(R.id.purchase_drawer_fragment_month_subscription_button);
        Button year = drawer.findViewById(R.id.purchase_drawer_fragment_year_subscription_button);
        assertEquals(feed.getString(R.string.purchase_month_subscription_description) + "\n29.90 \u20aa", month.getText().toString());
        assertEquals(feed.getString(R.string.purchase_year_subscription_description) + "\n299.90 \u20aa", year.getText().toString());

        month.performClick();
        // This runs a fixed ten steps instead of runUntil, because the expected outcome is that
        // nothing happens and so there is no condition to wait on.
        for (int i = 0; i < 10; i++) {
            host.step();
        }
        // the store cancels the unpaid purchase: no purchase screen, no time, the drawer stays
        assertNull(shadowOf(feed).getLastIntentSenderRequest());
        // No subscription time was granted, the drawer is still the shown fragment, and the menu's
        // full newspaper item is still offered.
        assertFalse(UserAccountHelper.isUserHasTimeLeftForSubscription(feed));
        assertTrue(shown(feed) instanceof PurchaseDrawerFragment);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.menu_item_fullNewspaper).getVisibility());
    }

    @Test
    public void aPaidPurchaseGrantsTimeShowsTheResultAndIsRegistered() throws Exception {
        // The application context is used for the SharedPrefsUtil reads made after the result
        // screen.
        Context app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        host.bindBilling();
        InAppBillingServiceStandIn.addSkuDetails(MONTH, "\u20aa29.90");
        // the store takes the payment, and the server knows the purchase
        InAppBillingServiceStandIn.approvePurchase("{\"packageName\":\"com.ralvania.android\",\"productId\":\"" + MONTH
                + "\",\"purchaseToken\":\"menu-purchase-token\",\"autoRenewing\":true}", "menu-signature");
        // The stub API confirms a subscription for this device, so the app's check after the
        // purchase finds time left.
        StubServer.giveSubscription(AppHost.DEVICE_ID, SUBSCRIBED_UNTIL);
        FreeArticlesActivity feed = MenuSteps.openFeed(host);
        View drawer = openPurchaseDrawer(host, feed);

        drawer.findViewById(R.id.purchase_drawer_fragment_month_subscription_button).performClick();
        // Hands the store screen's extras back as a RESULT_OK result, which is how the app learns
        // that the purchase succeeded.
        storeScreenReturns(host, feed);
        View result = resultScreen(host, feed);
        assertEquals(feed.getString(R.string.shop_successfull), ((TextView) result.findViewById(R.id.account_upd)).getText().toString());
        assertTrue(UserAccountHelper.isUserHasTimeLeftForSubscription(feed));
        // Once the user is subscribed, the menu's full newspaper entry is hidden.
        assertEquals(View.GONE, feed.findViewById(R.id.menu_item_fullNewspaper).getVisibility());
        // The last service the host started is MainLoader, and its force_update extra is true, so
        // the purchase started a fresh download.
        Intent download = host.startedServices().get(host.startedServices().size() - 1);
        assertEquals(MainLoader.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra("force_update", false));

        // the reader adds a mail, which registers the purchase with the API
        ((EditText) result.findViewById(R.id.sync_email_edit_text)).setText("buyer@example.com");
        result.findViewById(R.id.sync_email_enter_button).performClick();
        // Waits until the mail is stored. By then registration has finished, so the end date
        // matches the stub API's and the stored purchase token is empty.
        host.runUntil(() -> "buyer@example.com".equals(SharedPrefsUtil.getInstance().getSyncMail(app)), 10000);
        assertEquals(BaseResponse.getParsedEndDate(SUBSCRIBED_UNTIL), SharedPrefsUtil.getInstance().getSubscriptionEndDateObj(app));
        assertEquals("", SharedPrefsUtil.getInstance().getPurchaseToken(app));
        // the download that the purchase restarted ends before the next test
        host.runUntil(() -> host.running(MainLoader.class).isServiceStopped(), 30000);
    }

    @Test
    public void restoreFindsNothingOwnedThenRestoresTheOwnedSubscription() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        host.bindBilling();
        InAppBillingServiceStandIn.addSkuDetails(MONTH, "\u20aa29.90");
        FreeArticlesActivity feed = MenuSteps.openFeed(host);

        // The first restore runs with no owned purchases in the billing service.
        openPurchaseDrawer(host, feed).findViewById(R.id.purchase_drawer_fragment_restore_subscription_container).performClick();
        View noAccount = resultScreen(host, feed);
        // The no-account result screen shows the support mail row and hides the phone row.
        assertEquals(View.VISIBLE, noAccount.findViewById(R.id.layout_contact_us_support_mail).getVisibility());
        assertEquals(View.GONE, noAccount.findViewById(R.id.layout_contact_us_support_phone).getVisibility());
        assertFalse(UserAccountHelper.isUserHasTimeLeftForSubscription(feed));

        // the store account owns a subscription, which the server knows
        InAppBillingServiceStandIn.addOwnedPurchase("subs", "{\"packageName\":\"com.ralvania.android\",\"productId\":\"" + YEAR
                + "\",\"purchaseToken\":\"owned-token\",\"autoRenewing\":true}", "owned-signature");
        // The stub API must know the device before the second restore, or the owned purchase would
        // restore no time.
        StubServer.giveSubscription(AppHost.DEVICE_ID, SUBSCRIBED_UNTIL);
        // The drawer is opened again because the first result screen replaced it in the container.
        openPurchaseDrawer(host, feed).findViewById(R.id.purchase_drawer_fragment_restore_subscription_container).performClick();
        View restored = resultScreen(host, feed);
        // The account_upd view only exists in the success layout of the result screen, so finding
        // it tells the two outcomes apart.
        assertTrue(restored.findViewById(R.id.account_upd) != null);
        assertEquals(BaseResponse.getParsedEndDate(SUBSCRIBED_UNTIL), SharedPrefsUtil.getInstance().getSubscriptionEndDateObj(app));
        assertEquals(View.GONE, feed.findViewById(R.id.menu_item_fullNewspaper).getVisibility());
        // the download that the restore restarted ends before the next test
        host.runUntil(() -> host.running(MainLoader.class).isServiceStopped(), 30000);
    }

    @Test
    public void theDrawersMailFieldActivatesASubscriberAndRefusesOthers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The subscriber's mail is registered with the stub API before the app starts. This test
        // binds no billing and seeds no SKUs.
        StubServer.addSubscriberMail("subscriber@example.com", SUBSCRIBED_UNTIL);
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.openFeed(host);
        // The drawer is reached through the account manage item, and the wait is for its view, not
        // its prices, because no SKUs exist here and openPurchaseDrawer would time out.
        MenuSteps.tap(host, feed, R.id.menu_item_account_manage);
        host.runUntil(() -> shown(feed) instanceof PurchaseDrawerFragment && shown(feed).getView() != null, 10000);
        View drawer = shown(feed).getView();
        EditText mail = drawer.findViewById(R.id.purchase_drawer_fragment_email_activation_edit_text);

        // A mail without an at sign is refused in the drawer itself: one step is enough to set
        // invalid_mail on the field, and the drawer stays shown.
        mail.setText("subscriber-at-example.com");
        drawer.findViewById(R.id.purchase_drawer_fragment_email_activation_submit_button).performClick();
        host.step();
        assertEquals(feed.getString(R.string.invalid_mail), String.valueOf(mail.getError()));
        assertTrue(shown(feed) instanceof PurchaseDrawerFragment);

        // a mail the API does not know gets the mail error screen
        mail.setText("stranger@example.com");
        drawer.findViewById(R.id.purchase_drawer_fragment_email_activation_submit_button).performClick();
        // An unknown mail leads to a result screen that has its own mail field and enter button.
        View error = resultScreen(host, feed);
        EditText retry = error.findViewById(R.id.result_fragment_mail_error_mail);
        // No sync mail is stored for a mail the API refused.
        assertNull(SharedPrefsUtil.getInstance().getSyncMail(app));

        // the subscriber's mail, from the error screen's field
        retry.setText("subscriber@example.com");
        error.findViewById(R.id.result_fragment_account_digital_enter).performClick();
        // Both the error screen and the success screen may be ResultFragments, so resultScreen
        // would return the error screen at once. This waits for a different view instead.
        host.runUntil(() -> shown(feed).getView() != error && shown(feed).getView() != null, 10000);
        assertTrue(shown(feed).getView().findViewById(R.id.account_upd) != null);
        assertEquals("subscriber@example.com", SharedPrefsUtil.getInstance().getSyncMail(app));
        assertEquals(BaseResponse.getParsedEndDate(SUBSCRIBED_UNTIL), SharedPrefsUtil.getInstance().getSubscriptionEndDateObj(app));
        assertEquals(View.GONE, feed.findViewById(R.id.menu_item_fullNewspaper).getVisibility());
        // the download that the activation restarted ends before the next test
        host.runUntil(() -> host.running(MainLoader.class).isServiceStopped(), 30000);
    }

    @After
    public void forgetPurchases() {
        // The stub server's subscriptions and mails, and the owned purchases, persist across tests
        // unless they are cleared here.
        StubServer.reset();
        InAppBillingServiceStandIn.clearOwnedPurchases();
    }

    /**
     * Taps the menu's full newspaper item and runs until the drawer's prices have loaded.
     */
    static View openPurchaseDrawer(AppHost host, FreeArticlesActivity feed) throws Exception {
        MenuSteps.tap(host, feed, R.id.menu_item_fullNewspaper);
        // The fragment type alone appears before the billing service has answered. The month
        // price's length is the signal that prices have loaded, so callers must seed MONTH first.
        host.runUntil(() -> shown(feed) instanceof PurchaseDrawerFragment
                && ((PurchaseDrawerFragment) shown(feed)).getMonthPrice().length() > 0, 10000);
        return shown(feed).getView();
    }

    /**
     * Runs until the feed shows a result screen, and returns it.
     */
    static View resultScreen(AppHost host, FreeArticlesActivity feed) throws Exception {
        // A fragment can be shown before its view is created, so the wait also requires a non-null
        // view.
        host.runUntil(() -> shown(feed) instanceof ResultFragment && shown(feed).getView() != null, 10000);
        return shown(feed).getView();
    }

    /**
     * The store's purchase screen, which the app opened, closes and returns what the store put in it.
     */
    static void storeScreenReturns(AppHost host, Activity screen) throws Exception {
        // Waits until the app has started the store screen through an IntentSender, which the
        // Robolectric shadow records instead of launching.
        host.runUntil(() -> shadowOf(screen).getLastIntentSenderRequest() != null, 10000);
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        // The PendingIntent's saved intent holds the extras that the billing service put in, such
        // as the purchase data and signature.
        Intent store = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // The recorded request code is echoed back so the app matches this result to its own
        // request.
        shadowOf(screen).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtras(store.getExtras()));
    }

    /**
     * The fragment that the feed shows over its articles.
     */
    static Fragment shown(FreeArticlesActivity feed) {
        // The drawer, the result screens and the other overlays all replace one another in this
        // container, so it holds at most the one fragment on show.
        return feed.getSupportFragmentManager().findFragmentById(R.id.article_blocker_fragments_container);
    }
}
