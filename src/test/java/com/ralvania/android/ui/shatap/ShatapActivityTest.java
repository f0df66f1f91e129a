/*
 * Follows a sponsor campaign from its feed answer to its screen and back out. Before each test the
 * stub server gets the sample sponsor data switched to active and is told to hold that answer, so
 * the test decides when it arrives. The test closes the feed tutorial, releases the answer, and
 * waits for ShatapActivity. It then checks the image, the custom-tab link and that the reader
 * counts as subscribed. Finally it fakes a dropped connection and checks that the subscription and
 * the full-newspaper menu item come back.
 */
package com.ralvania.android.ui.shatap;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.model.Shatap;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ShatapActivityTest {

    /**
     * The sponsor feed answers, when released, with an active campaign: the sample data's sponsor
     * made active.
     */
    @Before
    public void serveAnActiveSponsor() throws Exception {
        String sample = new String(Files.readAllBytes(Paths.get("stubs/data/shares.example/shataps/getshatap/index.json")),
                StandardCharsets.UTF_8);
        // The replace matches only this exact text, with one space after the colon; if the sample
        // file is laid out differently, the sponsor stays inactive and the wait for ShatapActivity
        // times out.
        StubServer.serve("shares.example/shataps/getshatap", sample.replace("\"isActive\": false", "\"isActive\": true"));
        // A held answer stays pending until StubServer.release is called in the test body.
        StubServer.hold("shares.example/shataps/getshatap");
    }

    @Test
    public void anActiveSponsorOpensItsScreenAndCountsAsSubscribedUntilOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the network is up, as Android's sticky connectivity broadcast tells every new receiver
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.startApp(host);

        // the sponsor's answer comes after the reader has closed the feed's tutorial; then its
        // screen opens
        String tutorial = MenuSteps.text(LayoutInflater.from(app).inflate(R.layout.tutorial_feed, null));
        host.runUntil(() -> MenuSteps.shownDialogs(tutorial).size() == 1, 10000);
        MenuSteps.tapDialog(MenuSteps.shownDialogs(tutorial).get(0));
        host.step();
        // This is checked before the release, so the sponsor screen can only come from the
        // released answer.
        assertTrue(host.current() instanceof FreeArticlesActivity);
        StubServer.release();
        host.runUntil(() -> host.current() instanceof ShatapActivity, 10000);
        ShatapActivity sponsor = (ShatapActivity) host.current();
        // The screen receives its campaign as a Serializable extra under SHATAP_DETAILS.
        Shatap shown = (Shatap) sponsor.getIntent().getSerializableExtra(ShatapActivity.SHATAP_DETAILS);
        assertEquals("https://shares.example/images/sponsor.jpg", shown.getImage());
        ImageView image = sponsor.findViewById(R.id.shatapViewImage);
        host.runUntil(() -> image.getDrawable() != null, 10000);

        // while it is active the reader counts as subscribed
        assertTrue(UserAccountHelper.isUserSubscribed());
        assertEquals(View.GONE, feed.findViewById(R.id.menu_item_fullNewspaper).getVisibility());

        // a tap opens its link in a custom tab
        image.performClick();
        host.step();
        // host.outside collects intents that leave the app; the custom tab's intent is the last
        // one in the list.
        Intent tab = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://shares.example/campaign/", tab.getDataString());
        // The session extra is what marks this view intent as a custom tab rather than a plain
        // browser view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // going offline clears it
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the shadow's active network changes here; the broadcast that follows tells the app
        // to read it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.step();
        assertFalse(UserAccountHelper.isUserSubscribed());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.menu_item_fullNewspaper).getVisibility());
    }

    @After
    public void serveTheSampleDataAgain() {
        // The reset drops the held and edited answer so it does not reach other tests.
        StubServer.reset();
    }
}
