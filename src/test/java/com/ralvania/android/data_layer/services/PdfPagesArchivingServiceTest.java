/*
 * Checks PdfPagesArchivingService.downloadAllFiles, which fetches every page of one date into that
 * date's own folder and records the date in PdfPagesArchiveManager. The Request listener collects
 * progress reports and the outcome, and download waits until either success or error has been
 * reported. The request date has slashes, the folder name has underscores and the archive key has
 * dashes. The second test fills the archive to check its limit of ten dates.
 */
package com.ralvania.android.data_layer.services;

import android.app.Application;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class PdfPagesArchivingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records what the service reports for one request.
     */
    private static class Request extends PdfPagesArchivingService.ArchivingRequestListener {
        /**
         * One "count/total" entry per progress report. The list is synchronized because reports
         * may be written on a thread other than the waiting one.
         */
        final List<String> progress = Collections.synchronizedList(new ArrayList<String>());
        /**
         * The result on success. It stays null on error, so a test that reads it after an error
         * fails there.
         */
        volatile PDFPages succeeded;
        /**
         * Set by both success and error, so the wait in download ends either way. It is volatile
         * so the waiting thread sees a write made on another thread.
         */
        volatile boolean ended;

        @Override
        public void onReportProgress(int downloadCount, int pdfPagesNumber) {
            progress.add(downloadCount + "/" + pdfPagesNumber);
        }

        @Override
        public void onDownloadSucceeded(PDFPages pdfPages) {
            succeeded = pdfPages;
            ended = true;
        }

        @Override
        public void onError() {
            ended = true;
        }
    }

    private Request download(AppHost host, String date) throws Exception {
        Request request = new Request();
        PdfPagesArchivingService.downloadAllFiles(app, date, request);
        // Steps the host until the request ends, failing after 30000 ms.
        host.runUntil(() -> request.ended, 30000);
        return request;
    }

    @Test
    public void aDateIsDownloadedIntoItsFolderAndArchived() throws Exception {
        AppHost host = new AppHost();
        // a stop with nothing to stop leaves the next download alone
        PdfPagesArchivingService.stopDownloadingFiles(app);
        host.step();
        Request request = download(host, "2026/12/14");

        File folder = new File(FileHelper.getInstance().getAppDataFolder(), "2026_12_14");
        List<String> files = new ArrayList<>(Arrays.asList(folder.list()));
        Collections.sort(files);
        assertEquals(Arrays.asList("COT_0_0_1_v1.pdf", "COT_0_0_v1.jpg", "COT_1_0_2_v1.pdf",
                "COT_1_0_v1.jpg", "WKD_2_1_3_v1.pdf", "WKD_2_1_v1.jpg"), files);
        assertEquals("2026-12-14", request.succeeded.getDate());
        // Three pages give three progress reports, and one of them reports all three done.
        assertEquals(3, request.progress.size());
        assertTrue(request.progress.contains("3/3"));
        assertTrue(PdfPagesArchiveManager.getInstance().isDateContainedInArchive("2026-12-14"));
        // the archive is kept in the preferences
        PdfPagesArchiveManager.getInstance().init();
        assertEquals(new File(folder, "COT_0_0_v1.jpg").getPath(),
                PdfPagesArchiveManager.getInstance().getPdfPagesByDate("2026-12-14").getPage(0).getImageFilePath());
    }

    @Test
    public void theArchiveHoldsTenPapersAtMost() throws Exception {
        AppHost host = new AppHost();
        // Ten consecutive days, which fills the archive to its limit.
        for (int day = 5; day <= 14; day++) {
            download(host, String.format("2026/12/%02d", day));
        }
        assertEquals(10, PdfPagesArchiveManager.getInstance().getSize());

        // An eleventh date is not taken in: the count stays at ten and the new date is absent.
        download(host, "2026/12/15");
        assertEquals(10, PdfPagesArchiveManager.getInstance().getSize());
        assertFalse(PdfPagesArchiveManager.getInstance().isDateContainedInArchive("2026-12-15"));
    }
}
