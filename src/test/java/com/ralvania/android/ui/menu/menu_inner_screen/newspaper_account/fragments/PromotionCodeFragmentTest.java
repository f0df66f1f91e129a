/*
 * Walks the promotion code flow from the feed menu. A code of the wrong length is refused in
 * place, an unknown code leads to PromotionCodeFailFragment, and a campaign code the stub server
 * holds, typed into the fail screen's field, opens PromotionCodeSuccessFragment, stores an end
 * date that many days ahead and hides the menu's promotion item. shown reuses
 * PurchaseDrawerFragmentTest's lookup of the fragment over the feed, and the stub is reset after
 * the test.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class PromotionCodeFragmentTest {

    @Test
    public void aCodeOfWrongLengthIsRefusedAnInvalidOneFailsAndARegisteredOneGivesItsDays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stub holds one campaign, GIFT30, worth 30 days.
        StubServer.addCampaign("GIFT30", 30);
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.openFeed(host);
        MenuSteps.tap(host, feed, R.id.menu_item_promcode);
        host.runUntil(() -> shown(feed) instanceof PromotionCodeFragment && shown(feed).getView() != null, 10000);
        View entry = shown(feed).getView();
        EditText code = entry.findViewById(R.id.et_promotion_code);

        // Five characters: refused by the entry's own length check, with the fragment left in
        // place.
        code.setText("GIFT3");
        entry.findViewById(R.id.tv_send_promotion).performClick();
        host.step();
        assertEquals(feed.getString(R.string.promotion_code_error), String.valueOf(code.getError()));
        assertTrue(shown(feed) instanceof PromotionCodeFragment);

        // Six characters pass the length check and reach the server, which does not know the code.
        code.setText("NOCODE");
        entry.findViewById(R.id.tv_send_promotion).performClick();
        host.runUntil(() -> shown(feed) instanceof PromotionCodeFailFragment && shown(feed).getView() != null, 10000);
        View fail = shown(feed).getView();
        // The fail screen's title must not be the double-use message, so an unknown code is told
        // apart from one already used.
        assertTrue(!feed.getString(R.string.promotion_double_error).equals(
                ((TextView) fail.findViewById(R.id.tv_promotion_error_title)).getText().toString()));
        // A failed code stores no end date.
        assertNull(SharedPrefsUtil.getInstance().getSubscriptionEndDateObj(app));

        // the registered code, from the fail screen's field
        ((EditText) fail.findViewById(R.id.et_try_again_promotion)).setText("GIFT30");
        fail.findViewById(R.id.tv_try_again_promotion).performClick();
        host.runUntil(() -> shown(feed) instanceof PromotionCodeSuccessFragment && shown(feed).getView() != null, 10000);
        // Built from resources: the first part, a space, 30, a space, the word for day, a dot,
        // then the second part with no space.
        assertEquals(feed.getString(R.string.promotion_success_timeline_1) + " 30 " + feed.getString(R.string.day) + "."
                        + feed.getString(R.string.promotion_success_timeline_2),
                ((TextView) shown(feed).getView().findViewById(R.id.tv_success_promotion_time_text)).getText().toString());
        long end = SharedPrefsUtil.getInstance().getSubscriptionEndDateObj(app).getTime();
        // The end must fall 30 days from now within one hour, leaving room for the time the test
        // itself takes.
        assertEquals(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30), end, TimeUnit.HOURS.toMillis(1));
        // Now that the reader has time left, the menu hides its promotion item.
        assertEquals(View.GONE, feed.findViewById(R.id.menu_item_promcode).getVisibility());
    }

    @After
    public void forgetTheServersCampaigns() {
        StubServer.reset();
    }

    static android.support.v4.app.Fragment shown(FreeArticlesActivity feed) {
        return PurchaseDrawerFragmentTest.shown(feed);
    }
}
