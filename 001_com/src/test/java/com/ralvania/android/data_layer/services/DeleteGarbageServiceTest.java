package com.ralvania.android.data_layer.services;

import android.app.Application;
import android.content.Intent;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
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
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class DeleteGarbageServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyTheArchivedDatesTodayAndTheUpdateLogAreKept() throws Exception {
        AppHost host = new AppHost();
        final PDFPages[] archived = new PDFPages[1];
        PdfPagesArchivingService.downloadAllFiles(app, "2026/12/14", new PdfPagesArchivingService.ArchivingRequestListener() {
            @Override
            public void onDownloadSucceeded(PDFPages pdfPages) {
                archived[0] = pdfPages;
            }
        });
        host.runUntil(() -> archived[0] != null, 30000);
        File data = FileHelper.getInstance().getAppDataFolder();
        FileHelper.getInstance().getTodayFolder();
        FileHelper.getInstance().saveToFileUPD();
        // left by a paper whose download stopped, and a stray file
        assertTrue(new File(data, "2026_12_13").mkdir());
        assertTrue(new File(data, "stray.tmp").createNewFile());

        app.startService(new Intent(app, DeleteGarbageService.class));
        host.runUntil(() -> !new File(data, "stray.tmp").exists() && !new File(data, "2026_12_13").exists(), 30000);

        List<String> kept = new ArrayList<>(Arrays.asList(data.list()));
        Collections.sort(kept);
        assertEquals(Arrays.asList("2026_12_14", "UPD.txt", "today"), kept);
        assertEquals(6, new File(data, "2026_12_14").list().length);
    }
}
