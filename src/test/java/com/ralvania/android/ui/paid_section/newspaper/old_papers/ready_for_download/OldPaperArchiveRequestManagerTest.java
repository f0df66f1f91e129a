/*
 * Checks that archiving an old paper whose date is today reuses the files already stored for
 * today. The test makes the device a subscriber and lets MainLoader fill today's folder. It then
 * cuts off every server file for that date, so only a local copy can succeed.
 * OldPaperArchiveRequestManager runs with a Listener whose callbacks end the wait on any outcome.
 * The archive folder, the page paths and PdfPagesArchiveManager are checked afterwards.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.model.paid_model.purchase.manager.PurchaseHelper;
import com.ralvania.android.utils.FileHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Date;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class OldPaperArchiveRequestManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PDFPages mSucceeded;
    /**
     * Ends the wait in runUntil on any outcome; mSucceeded is set only on success, so the
     * assertions can tell success from the other outcomes.
     */
    private boolean mEnded;

    @After
    public void tearDown() {
        // Clears what this test set up on StubServer, including the cut-off files, so the next
        // test starts without it.
        StubServer.reset();
    }

    @Test
    public void todaysDateWithAllItsFilesIsCopiedFromTodaysFolder() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.open(Activity.class, new Intent());
        // Registers free space for external storage so the request is not stopped with
        // onNotEnoughMemory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
        // a subscriber's start downloads all of today's pages
        StubServer.giveSubscription(AppHost.DEVICE_ID, "2099-01-01T00:00:00");
        final Date[] endDate = new Date[1];
        // The callback's end date shows that the subscription has been applied; MainLoader starts
        // only after it, so it downloads as a subscriber.
        PurchaseHelper.updateDeviceIfNeeded(screen, date -> endDate[0] = date);
        host.runUntil(() -> endDate[0] != null, 30000);
        app.startService(new Intent(app, MainLoader.class));
        // Six files means three PDFs and three covers, and the loader must be idle before the
        // files are cut off.
        host.runUntil(() -> FileHelper.getInstance().getTodayFolder().list().length == 6
                && !host.running(MainLoader.class).isInDownloadProcess(), 30000);
        // the server's files can't be had: only a copy can archive the paper
        for (String page : new String[]{"COT_01", "COT_02", "WKD_01"}) {
            StubServer.cutOff("www.newspaper.example/newspaper/pdf/2026/12/15/" + page + ".pdf");
            StubServer.cutOff("www.newspaper.example/newspaper/pdf/2026/12/15/" + page + ".jpg");
        }

        // The request takes the slash form of the date, the folder uses underscores and the
        // archive lookup uses dashes, all for the same day.
        OldPaperArchiveRequestManager.getInstance().requestToArchive("2026/12/15").listener(new Listener()).start(screen);
        host.runUntil(() -> mEnded, 30000);

        File folder = new File(FileHelper.getInstance().getAppDataFolder(), "2026_12_15");
        assertEquals(6, folder.list().length);
        // getPage(2) is the last page; its image path must point into the archive folder, not into
        // today's folder.
        assertEquals(new File(folder, "WKD_2_1_v1.jpg").getPath(), mSucceeded.getPage(2).getImageFilePath());
        assertTrue(PdfPagesArchiveManager.getInstance().isDateContainedInArchive("2026-12-15"));
    }

    /**
     * Progress, start and stop-started callbacks are ignored; success, stop, error,
     * too-many-papers and not-enough-memory all end the wait.
     */
    private class Listener implements OldPaperArchiveRequestManager.RequestListener {
        @Override
        public void onNotEnoughMemory() {
            mEnded = true;
        }

        @Override
        public void onTooMuchOldPapers() {
            mEnded = true;
        }

        @Override
        public void onDownloadStoppingStarted() {
        }

        @Override
        public void onDownloadStarted() {
        }

        @Override
        public void onReportProgress(int downloadProgress) {
        }

        @Override
        public void onDownloadSucceeded(PDFPages pdfPages) {
            mSucceeded = pdfPages;
            mEnded = true;
        }

        @Override
        public void onDownloadStopped() {
            mEnded = true;
        }

        @Override
        public void onDownloadError() {
            mEnded = true;
        }
    }
}
