/*
 * Runs the MainLoader service end to end against the stub server and checks what it leaves in
 * today's folder, in the preferences and on the screen that listens to it. Screen is opened
 * through AppHost, so it is the front activity MainLoader reports pages, the first image and the
 * end of the run to. runLoader starts the service and steps the host until Screen's stopService
 * callback sets stopped, which is how each test knows a run is over. StubServer settings are
 * shared between tests, so tearDown resets them after each one. Several tests call runLoader twice
 * to check what a second start does with the files and preferences the first one left.
 */
package com.ralvania.android.data_layer.services;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.services.interfaces.IDownloadFinished;
import com.ralvania.android.data_layer.services.interfaces.IServiceDelegate;
import com.ralvania.android.model.paid_model.purchase.manager.PurchaseHelper;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MainLoaderTest {

    /**
     * The screen in front while MainLoader works: records what MainLoader tells it.
     */
    public static class Screen extends Activity implements IDownloadFinished,
            MainLoader.OnFirstPageReadyListener, IServiceDelegate {
        /**
         * Page numbers in the order MainLoader reports them. Pages can arrive in any order, so a
         * test that expects several pages sorts this list before comparing it.
         */
        final List<Integer> pages = new ArrayList<>();
        /**
         * The PDFPages given to onDownloadFinished. It is set even when no page could be fetched,
         * so a non-null value does not mean anything was saved.
         */
        PDFPages finished;
        String firstImage;
        /**
         * Set by stopService and cleared by runLoader before each start, so a wait never ends on
         * the flag left by an earlier run.
         */
        boolean stopped;

        @Override
        public void onDownloadFinishedOnePage(String filePath, int pageNumber, int totalCount) {
            pages.add(pageNumber);
        }

        @Override
        public void onDownloadFinished(PDFPages pdfPages) {
            finished = pdfPages;
        }

        @Override
        public void onFirstPageReady(String firstImageFilePath) {
            firstImage = firstImageFilePath;
        }

        @Override
        public void stopService() {
            stopped = true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private Screen screen;

    @Before
    public void setUp() {
        host = new AppHost();
        screen = host.open(Screen.class, new Intent());
    }

    @After
    public void tearDown() {
        StubServer.reset();
    }

    private void runLoader() throws Exception {
        // Without this reset, a second runLoader in the same test would return at once on the
        // first run's flag and check nothing.
        screen.stopped = false;
        app.startService(new Intent(app, MainLoader.class));
        // Steps the host until the service calls stopService, failing after 30000 ms.
        host.runUntil(() -> screen.stopped, 30000);
    }

    private static List<String> today() {
        // File.list gives names in no fixed order, so they are sorted before being compared with
        // the expected lists.
        List<String> names = new ArrayList<>(Arrays.asList(FileHelper.getInstance().getTodayFolder().list()));
        Collections.sort(names);
        return names;
    }

    @Test
    public void nonSubscriberGetsTheFirstPageOnlyOnce() throws Exception {
        runLoader();

        // A non-subscriber gets only page 0, one PDF and one image, even though the record below
        // lists three pages.
        assertEquals(Arrays.asList("COT_0_0_1_v1.pdf", "COT_0_0_v1.jpg"), today());
        assertEquals("1", SharedPrefsUtil.getInstance().getPdfPagesVersion(app));
        assertEquals("2026-12-15", SharedPrefsUtil.getInstance().getCurrentPdfPagesDate(app));
        // The stored record still holds all three pages. Only their download is limited.
        assertEquals(3, SharedPreferenceWrapper.getTodayPdfPages().getPagesCount());
        assertEquals(Collections.singletonList(0), screen.pages);
        assertTrue(screen.firstImage.endsWith("/Ralvania/today/COT_0_0_v1.jpg"));
        assertEquals("2026-12-15", screen.finished.getDate());
        // The UPD.txt marker exists only after a run that fetched everything it was meant to
        // fetch. The failure test below checks that it is missing otherwise.
        assertTrue(new File(FileHelper.getInstance().getAppDataFolder(), "UPD.txt").exists());

        // nothing changed and no force: the next start downloads nothing
        runLoader();
        // Still a single entry: the second run reported no page, so nothing was downloaded again.
        assertEquals(Collections.singletonList(0), screen.pages);
    }

    @Test
    public void aStartWhileAnotherRunsIsRefused() throws Exception {
        // Starts a run without waiting, so the start made inside runLoader arrives while that run
        // is still going.
        app.startService(new Intent(app, MainLoader.class));
        runLoader();
        // time for a second run to end, had one been let in
        for (int i = 0; i < 50; i++) {
            // Extra steps after the first run ends, so any second run that had been let in would
            // have time to report its pages.
            host.step();
        }
        // One report of page 0 shows only one run downloaded anything.
        assertEquals(Collections.singletonList(0), screen.pages);
    }

    @Test
    public void subscriberGetsEveryPage() throws Exception {
        // The subscription is given to this device on the stub server, with an end date far in the
        // future.
        StubServer.giveSubscription(AppHost.DEVICE_ID, "2099-01-01T00:00:00");
        final Date[] endDate = new Date[1];
        // Asks the server for the device's end date and stores it. The loader reads the
        // subscription from the preferences, so the test waits for the callback before starting
        // it.
        PurchaseHelper.updateDeviceIfNeeded(screen, date -> endDate[0] = date);
        host.runUntil(() -> endDate[0] != null, 30000);

        runLoader();

        assertEquals(Arrays.asList("COT_0_0_1_v1.pdf", "COT_0_0_v1.jpg", "COT_1_0_2_v1.pdf",
                "COT_1_0_v1.jpg", "WKD_2_1_3_v1.pdf", "WKD_2_1_v1.jpg"), today());
        // Pages can finish in any order, so the list is sorted before the check.
        Collections.sort(screen.pages);
        assertEquals(Arrays.asList(0, 1, 2), screen.pages);
        assertEquals(3, screen.finished.getPdfFilesPaths().size());
    }

    @Test
    public void aPageThatCannotBeFetchedIsLeftOutAndFetchedOnTheNextStart() throws Exception {
        // Makes the first page's PDF unreachable, so the run cannot complete page 0.
        StubServer.cutOff("www.newspaper.example/newspaper/pdf/2026/12/15/COT_01.pdf");
        runLoader();

        // Nothing is kept in today's folder and no page is reported, yet onDownloadFinished still
        // fires. UPD.txt is also absent, which is what makes the next start try again.
        assertEquals(Collections.emptyList(), today());
        assertEquals(Collections.emptyList(), screen.pages);
        assertNotNull(screen.finished);
        assertFalse(new File(FileHelper.getInstance().getAppDataFolder(), "UPD.txt").exists());

        // With the server restored, the next start fetches the page it missed.
        StubServer.reset();
        runLoader();
        assertEquals(Arrays.asList("COT_0_0_1_v1.pdf", "COT_0_0_v1.jpg"), today());
        assertEquals(Collections.singletonList(0), screen.pages);
    }
}
