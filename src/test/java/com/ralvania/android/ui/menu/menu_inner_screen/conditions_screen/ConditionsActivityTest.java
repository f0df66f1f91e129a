/*
 * Opens the terms screen and then the privacy screen from the feed's menu and checks, through
 * Robolectric's WebView shadow, that each screen's web view last loaded that screen's own address
 * constant. The second tap goes to the same feed while the terms screen is still on top.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.conditions_screen;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ConditionsActivityTest {

    @Test
    public void termsAndPrivacyPagesOpenFromTheMenu() throws Exception {
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.openFeed(host);

        MenuSteps.tap(host, feed, R.id.menu_item_condition);
        host.runUntil(() -> host.current() instanceof ConditionsActivity, 10000);
        assertEquals(ConditionsActivity.TERMS_URL, shadowOf(page(host)).getLastLoadedUrl());

        MenuSteps.tap(host, feed, R.id.menu_item_privacy);
        host.runUntil(() -> host.current() instanceof PrivacyActivity, 10000);
        assertEquals(PrivacyActivity.PRIVACY_URL, shadowOf(page(host)).getLastLoadedUrl());
    }

    private static WebView page(AppHost host) {
        // Assumes the layout root of each screen is the WebView itself; another root would fail
        // this cast.
        return (WebView) ((ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0);
    }
}
