/*
 * Checks the clean-up run at the app's start. Inside the app data folder only the archived paper,
 * today's folder and the update log survive, while an old paper folder and a stray file are
 * deleted. The test archives the 2026/12/14 paper, writes the UPD file, plants the garbage, then
 * starts the app as a launcher would through AppStartTest.start. It waits on the new host until
 * both planted items are gone.
 */
package com.ralvania.android.data_layer.services;

import android.app.Application;
import android.content.Intent;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.ui.free_section.splash_screen.AppStartTest;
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
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class DeleteGarbageServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppsStartRemovesOldPapersAndKeepsTheArchivedOnesTodayAndTheUpdateLog() throws Exception {
        AppHost host = new AppHost();
        final PDFPages[] archived = new PDFPages[1];
        PdfPagesArchivingService.downloadAllFiles(app, "2026/12/14", new PdfPagesArchivingService.ArchivingRequestListener() {
            @Override
            public void onDownloadSucceeded(PDFPages pdfPages) {
                archived[0] = pdfPages;
            }
        });
        // The archive must be complete before the app starts, so its folder is among what the
        // clean-up sees.
        host.runUntil(() -> archived[0] != null, 30000);
        File data = FileHelper.getInstance().getAppDataFolder();
        FileHelper.getInstance().saveToFileUPD();
        // an old paper that is no longer in the archive, with its pages, and a stray file
        File oldPaper = new File(data, "2026_11_20");
        assertTrue(oldPaper.mkdir());
        assertTrue(new File(oldPaper, "COT_0_0_1_v1.pdf").createNewFile());
        assertTrue(new File(oldPaper, "COT_0_0_v1.jpg").createNewFile());
        assertTrue(new File(data, "stray.tmp").createNewFile());

        AppHost started = AppStartTest.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        started.runUntil(() -> !new File(data, "stray.tmp").exists() && !oldPaper.exists(), 30000);

        List<String> kept = new ArrayList<>(Arrays.asList(data.list()));
        Collections.sort(kept);
        // The list is sorted so the check doesn't depend on the order File.list returns.
        assertEquals(Arrays.asList("2026_12_14", "UPD.txt", "today"), kept);
        // All six of the archived paper's files are kept.
        assertEquals(6, new File(data, "2026_12_14").list().length);
        assertTrue(new File(FileHelper.getInstance().getTodayFolder(), "COT_0_0_1_v1.pdf").exists());
    }
}
