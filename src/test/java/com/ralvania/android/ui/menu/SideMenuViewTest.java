/*
 * Checks the side menu end to end. Each test builds a fresh AppHost, reaches the feed or the paper
 * through MenuSteps, taps menu items and waits for what each item yields: a screen, a fragment
 * over the feed, an outside intent or a stored setting. Tests that need a subscriber ask
 * StubServer for one before creating the host, so the app's first requests already see it, and
 * forgetTheServersRecords clears the stub after every test so no record leaks into the next. shown
 * reads the fragment placed in the feed's article blocker container.
 */
package com.ralvania.android.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.receiver.fcm.MyFirebaseMessagingService;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.ConditionsActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen.PrivacyActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.contact_us.ContactActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.help_screen.HelpGuideActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PromotionCodeFragment;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PurchaseDrawerFragment;
import com.ralvania.android.ui.menu.menu_inner_screen.saved_articles.SavedArticlesActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class SideMenuViewTest {

    @Test
    public void eachItemRunsItsActionOnTheFeed() throws Exception {
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.openFeed(host);
        // a reader without time sees the purchase and promotion items
        assertEquals(View.VISIBLE, feed.findViewById(R.id.menu_item_fullNewspaper).getVisibility());
        // With no subscription given to the stub, both purchase items show on the first feed.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.menu_item_promcode).getVisibility());

        // Each row pairs a menu item id with the activity class it must bring on top; from the
        // feed, saved papers starts NewspaperActivityOnline, unlike inside the paper in the next
        // test.
        Object[][] screens = {
                {R.id.menu_item_condition, ConditionsActivity.class},
                {R.id.menu_item_privacy, PrivacyActivity.class},
                {R.id.menu_item_contact, ContactActivity.class},
                {R.id.menu_item_help, HelpGuideActivity.class},
                {R.id.menu_item_saved_articles, SavedArticlesActivity.class},
                {R.id.menu_item_saved_papers, NewspaperActivityOnline.class}};
        for (Object[] item : screens) {
            // Every row taps the menu of the same feed object, even though the previous row left
            // another screen on top.
            MenuSteps.tap(host, feed, (Integer) item[0]);
            // Compares exact classes, so a subclass of the expected screen would not count.
            host.runUntil(() -> host.current().getClass() == item[1], 10000);
        }
        // After the loop the screen on top is the paper started from saved papers, and its intent
        // must carry the "side" extra as true; the default false makes a missing extra fail.
        assertTrue(host.current().getIntent().getBooleanExtra("side", false));

        // These items open fragments over the feed instead of screens; without time left, account
        // management shows the same purchase fragment as the full-newspaper item.
        Object[][] fragments = {
                {R.id.menu_item_fullNewspaper, PurchaseDrawerFragment.class},
                {R.id.menu_item_promcode, PromotionCodeFragment.class},
                {R.id.menu_item_account_manage, PurchaseDrawerFragment.class}};
        for (Object[] item : fragments) {
            MenuSteps.tap(host, feed, (Integer) item[0]);
            // The class is kept in an Object row, so it is cast back before isInstance.
            host.runUntil(() -> ((Class<?>) item[1]).isInstance(shown(feed)), 10000);
            // The container holding the fragment must be visible too, or the fragment would be
            // placed but not seen.
            assertEquals(View.VISIBLE, feed.findViewById(R.id.article_blocker_fragments_container).getVisibility());
        }

        // The menu's logo image opens a web page outside the app; host.outside() collects intents
        // that leave the app, so its last entry is that link.
        MenuSteps.openMenu(host, feed);
        feed.findViewById(R.id.yit_imageview).performClick();
        host.step();
        Intent link = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https", link.getData().getScheme());
    }

    @Test
    public void itemsRunTheirActionsOnThePaper() throws Exception {
        // The subscription is registered before the host exists, so the app's start already finds
        // this device subscribed.
        StubServer.giveSubscription(AppHost.DEVICE_ID, "2030-01-01T00:00:00");
        AppHost host = new AppHost();
        NewspaperActivityOnline paper = MenuSteps.openPaper(host, MenuSteps.startApp(host));

        // Tapped on the paper, help starts its screen just as it does from the feed.
        MenuSteps.tap(host, paper, R.id.menu_item_help);
        host.runUntil(() -> host.current() instanceof HelpGuideActivity, 10000);

        // inside the paper, saved papers open in place
        MenuSteps.tap(host, paper, R.id.menu_item_saved_papers);
        // Inside the paper, saved papers adds a fragment tagged "savedPapers" to the paper's own
        // manager instead of starting an activity; both checks are needed because a fragment can
        // be added before it is visible.
        host.runUntil(() -> paper.getSupportFragmentManager().findFragmentByTag("savedPapers") != null
                && paper.getSupportFragmentManager().findFragmentByTag("savedPapers").isVisible(), 10000);
        // No activity started for saved papers, so the help screen from the previous tap is still
        // on top.
        assertTrue(host.current() instanceof HelpGuideActivity);
    }

    @Test
    public void purchaseItemsHideForAReaderWithTimeLeft() throws Exception {
        StubServer.giveSubscription(AppHost.DEVICE_ID, "2030-01-01T00:00:00");
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.startApp(host);
        MenuSteps.openMenu(host, feed);

        // With time left the purchase and promotion items are gone, not just hidden, while account
        // management stays.
        assertEquals(View.GONE, feed.findViewById(R.id.menu_item_fullNewspaper).getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.menu_item_promcode).getVisibility());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.menu_item_account_manage).getVisibility());
    }

    @Test
    public void switchesAndSliderStoreTheirSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.openFeed(host);
        // the push service hands the app its token, which the app registers
        app.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .setClass(app, MyFirebaseMessagingService.class).putExtra("token", "menu-token"));
        // Counts this token's registrations on the stub server: exactly one once the service has
        // handed it over, which the later count of two builds on.
        host.runUntil(() -> Collections.frequency(StubServer.getTokens(), "menu-token") == 1, 10000);
        MenuSteps.openMenu(host, feed);
        SharedPrefsUtil prefs = SharedPrefsUtil.getInstance();

        Switch push = feed.findViewById(R.id.menu_item_warning_updatesSwitch);
        // Push starts on; each click stores the new state at once, so the preference is read
        // straight after every click without a step.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(prefs.getCurrentNotificationSwitchState(app));
        push.performClick();
        assertTrue(prefs.getCurrentNotificationSwitchState(app));
        // Turning push back on registers the same token again, taking the count from one to two.
        host.runUntil(() -> Collections.frequency(StubServer.getTokens(), "menu-token") == 2, 10000);

        Switch ticker = feed.findViewById(R.id.menu_item_mivzakim_updatesSwitch);
        // The ticker switch starts off, and one click stores it as on.
        assertFalse(ticker.isChecked());
        ticker.performClick();
        assertTrue(prefs.getTickerShowStatus(app));

        SeekBar fontSize = feed.findViewById(R.id.menu_item_fontSize_seekBar);
        // setProgress fires the bar's change listener, which stores the value as the font scale:
        // 40 set, 40 stored.
        fontSize.setProgress(40);
        assertEquals(40, prefs.getCurrentFontScale(app));

        // the next feed's menu shows what was stored
        FreeArticlesActivity again = MenuSteps.openFeed(host);
        // The second feed's menu reads the stored ticker state and font scale back into its views.
        assertTrue(((Switch) again.findViewById(R.id.menu_item_mivzakim_updatesSwitch)).isChecked());
        assertEquals(40, ((SeekBar) again.findViewById(R.id.menu_item_fontSize_seekBar)).getProgress());
    }

    @After
    public void forgetTheServersRecords() {
        // Clears the tokens, subscriptions and other records the stub server kept during the test.
        StubServer.reset();
    }

    /**
     * Casts to FreeArticlesActivity, so it suits only the feed; null while nothing sits in the
     * container.
     */
    static Fragment shown(Activity screen) {
        return ((FreeArticlesActivity) screen).getSupportFragmentManager().findFragmentById(R.id.article_blocker_fragments_container);
    }
}
