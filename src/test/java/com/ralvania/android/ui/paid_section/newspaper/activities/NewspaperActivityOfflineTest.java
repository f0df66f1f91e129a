/*
 * Both tests start the app through Reader, open the paper from its thumbnail, cut the network with
 * the network helper and follow the banner's offline link. The helper swaps the
 * ConnectivityManager's active network info and broadcasts CONNECTIVITY_ACTION. One host step then
 * lets the screens' receivers update the banner. The @After hook brings the network back, so the
 * next test starts online.
 */
package com.ralvania.android.ui.paid_section.newspaper.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.free_section.splash_screen.SplashActivity;
import com.ralvania.android.ui.paid_section.newspaper.Reader;
import com.ralvania.android.utils.FileHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading offline: the connectivity banner of the paper's screen leads to the offline screen,
 * which shows today's stored paper to a subscriber and the saved papers to anyone else, and back.
 */
@RunWith(AppTestRunner.class)
public class NewspaperActivityOfflineTest {

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so a failure does not leave later tests
        // offline.
        network(true);
    }

    @Test
    public void aSubscriberGoesOfflineFromTheBannerAndReadsTodaysStoredPaper() throws Exception {
        AppHost host = Reader.startApp(true);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);

        network(false);
        // One step delivers the broadcast to the paper's screen so that its banner reflects the
        // lost network.
        host.step();
        View banner = paper.findViewById(R.id.internet_connection_view_newspaper);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // While offline, the banner offers only the offline link.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.tv_go_offline_mode).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.tv_go_online_mode).getVisibility());
        banner.findViewById(R.id.tv_go_offline_mode).performClick();
        host.runUntil(() -> host.current() instanceof NewspaperActivityOffline, 10000);
        NewspaperActivityOffline offline = (NewspaperActivityOffline) host.current();
        ViewPager pager = offline.findViewById(R.id.activity_newspaper_pdf_pager);
        // The wait is for item 2 specifically, because that is the item the offline pager opens
        // on.
        host.runUntil(() -> pager.getAdapter() != null && Reader.page(offline, 2) != null && Reader.page(offline, 2).PDFIsOpen(), 10000);

        // today's three stored pages, on page 1; no ticker, no side menu
        File today = FileHelper.getInstance().getTodayFolder();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The first entry's path is compared with a file in today's folder, so the pages come from
        // the stored download and not from the network.
        assertEquals(new File(today, "WKD_2_1_3_v1.pdf").getPath(), offline.mFileAddressList.get(0).getPdfFilePath());
        assertEquals(View.GONE, offline.findViewById(R.id.activity_newspaper_news_flash_rad).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) offline.findViewById(R.id.newspaper_drawer_layout_rad)).getDrawerLockMode(Gravity.START));
        // The prior papers panel stays closed for a subscriber.
        assertTrue(offline.findViewById(R.id.previous_papers_container).getHeight() <= 50);

        // the network comes back: the banner offers the online mode, which starts the app again
        network(true);
        host.step();
        View offlineBanner = offline.findViewById(R.id.internet_connection_view_newspaper);
        assertEquals(View.VISIBLE, offlineBanner.getVisibility());
        assertEquals(View.VISIBLE, offlineBanner.findViewById(R.id.tv_go_online_mode).getVisibility());
        offlineBanner.findViewById(R.id.tv_go_online_mode).performClick();
        // The online link first goes through Splash, which then moves on to the feed.
        host.runUntil(() -> host.current() instanceof SplashActivity, 10000);
        host.runUntil(() -> host.current() instanceof FreeArticlesActivity, 30000);
    }

    @Test
    public void withoutASubscriptionTheOfflineScreenOpensOnTheSavedPapers() throws Exception {
        // Without a subscription there is no today paper to show, so the offline screen opens on
        // the prior papers panel.
        AppHost host = Reader.startApp(false);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);

        network(false);
        host.step();
        paper.findViewById(R.id.internet_connection_view_newspaper).findViewById(R.id.tv_go_offline_mode).performClick();
        host.runUntil(() -> host.current() instanceof NewspaperActivityOffline, 10000);
        NewspaperActivityOffline offline = (NewspaperActivityOffline) host.current();
        // The wait is for the panel to be open, a height above 50, as in Reader.openPriorPapers.
        host.runUntil(() -> offline.findViewById(R.id.previous_papers_container).getHeight() > 50, 10000);

        assertEquals(View.VISIBLE, offline.findViewById(R.id.frame_saved_papers).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.frame_download_papers).getVisibility());
        // The saved papers tab is shown, the download tab is hidden, and the no-old-papers notice
        // is visible, because this test saved no papers; the pager stays hidden.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_no_old_papers).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.activity_newspaper_pdf_pager).getVisibility());
    }

    /**
     * The device's network goes or comes, and Android tells the registered receivers.
     */
    private static void network(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network stands for online and a disconnected wifi network, whose
        // available flag is false, stands for offline.
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Setting the shadow's network info tells no one by itself; the broadcast is what reaches
        // the registered receivers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
