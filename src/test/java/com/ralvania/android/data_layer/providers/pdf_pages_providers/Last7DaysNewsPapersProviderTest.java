/*
 * Checks the map of the last seven papers' dates to their cover links. Dates come newest first
 * with covers built from the stub data. A full map is handed back without a new fetch. A date
 * whose config can't be fetched turns the whole request into an error rather than a map with a
 * gap. request asks DataManager and records either the map or the error in fields that the tests
 * poll. tearDown resets the stub server so a cut-off path doesn't carry into later tests.
 */
package com.ralvania.android.data_layer.providers.pdf_pages_providers;

import android.app.Activity;
import android.content.Intent;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download.SortedDatesTreeMap;
import com.ralvania.android.utils.SharedPreferenceWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class Last7DaysNewsPapersProviderTest {

    /**
     * The %s takes the two-digit day, for example "15" gives .../pdf/2026/12/15/COT_01.jpg.
     */
    private static final String COVER = "http://www.newspaper.example/newspaper/pdf/2026/12/%s/COT_01.jpg";

    private SortedDatesTreeMap mMap;
    private boolean mError;

    @After
    public void tearDown() {
        StubServer.reset();
    }

    private void request() {
        DataManager.getLast7NewsPapersDatesAndCovers(new PdfPagesProvider.OnLast7DaysMapReceivedListener() {
            @Override
            public void onDatesAndCoverLinksReceived(SortedDatesTreeMap last7NewsPapers) {
                mMap = last7NewsPapers;
            }

            @Override
            public void onError() {
                mError = true;
            }
        });
    }

    @Test
    public void coversOfTheLastSevenDatesNewestFirst() throws Exception {
        AppHost host = new AppHost();
        host.open(Activity.class, new Intent());
        request();
        host.runUntil(() -> mMap != null || mError, 30000);

        assertEquals(Arrays.asList("2026-12-15", "2026-12-14", "2026-12-13", "2026-12-12",
                "2026-12-11", "2026-12-10", "2026-12-09"), new ArrayList<>(mMap.keySet()));
        assertEquals(String.format(COVER, "15"), mMap.get("2026-12-15"));
        assertEquals(String.format(COVER, "14"), mMap.get("2026-12-14"));

        // a full map is handed back as it is
        SortedDatesTreeMap first = mMap;
        mMap = null;
        // The host is not run between the request and the check, so the map can only be set if the
        // provider answers at once from its full cache. assertSame then proves that it is the same
        // object.
        request();
        assertSame(first, mMap);
    }

    @Test
    public void aDateThatCannotBeFetchedIsNotSkipped() throws Exception {
        AppHost host = new AppHost();
        host.open(Activity.class, new Intent());
        // the covers the app's start fetched are cleared and fetched again
        host.runUntil(() -> !SharedPreferenceWrapper.getString("last 7").isEmpty(), 30000);
        Thread.sleep(500);
        host.step();
        // Cutting off the config path for 2026/12/12 makes one of the seven dates fail.
        StubServer.cutOff("www.newspaper.example/newspaper/mrss/config/6/2026/12/12/");
        DataManager.clearLast7NewsPapersDatesAndCovers();
        request();
        // The wait allows up to 60000 ms for whatever attempts the provider makes before it
        // reports.
        host.runUntil(() -> mMap != null || mError, 60000);

        // An error comes and no map: the failing date is not dropped to deliver the other six.
        assertTrue(mError);
        assertNull(mMap);
    }
}
