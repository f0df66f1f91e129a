/*
 * Drives the saved papers list reached from the feed's side menu. Three papers are archived
 * through PdfPagesArchivingService, then the list is checked for newest-first order. One row is
 * deleted, one paper is watched, and all papers are deleted from the watched paper's own panel.
 * Each step is checked in the list's rows, in PdfPagesArchiveManager and in the app data folder.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.services.PdfPagesArchivingService;
import com.ralvania.android.ui.paid_section.newspaper.Reader;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The saved papers, reached from the feed's side menu: the archive's papers, newest first; watch
 * one, delete one, delete all.
 */
@RunWith(AppTestRunner.class)
public class SavedPapersFragmentTest {

    /**
     * Counts archive successes; the test waits for it to reach 3 before opening the list.
     */
    private int mArchived;

    @Test
    public void savedPapersFromTheSideMenuAreWatchedAndDeletedOneByOneAndAll() throws Exception {
        AppHost host = Reader.startApp(true);
        Activity feed = host.current();
        // three papers saved before (downloaded as the carousel does)
        for (String date : new String[]{"2026/12/12", "2026/12/14", "2026/12/13"}) {
            // The dates are archived out of order, so the list's newest-first sort is really
            // exercised.
            PdfPagesArchivingService.downloadAllFiles(feed, date, new PdfPagesArchivingService.ArchivingRequestListener() {
                @Override
                public void onDownloadSucceeded(PDFPages pdfPages) {
                    mArchived++;
                }
            });
        }
        host.runUntil(() -> mArchived == 3, 30000);

        feed.findViewById(R.id.menu_item_saved_papers).performClick();
        host.runUntil(() -> host.current() instanceof NewspaperActivityOnline, 10000);
        NewspaperActivityOnline paper = (NewspaperActivityOnline) host.current();
        ListView list = paper.findViewById(R.id.lv_old_papers);
        // Waits for more than two rows and for the panel to be taller than 50 before reading rows.
        host.runUntil(() -> list.getChildCount() > 2 && paper.findViewById(R.id.previous_papers_container).getHeight() > 50, 10000);
        assertEquals(View.VISIBLE, paper.findViewById(R.id.frame_saved_papers).getVisibility());
        assertEquals("14.12.2026", date(list, 0));
        assertEquals("13.12.2026", date(list, 1));
        assertEquals("12.12.2026", date(list, 2));
        assertEquals(3, list.getCount());

        // delete one
        list.getChildAt(2).findViewById(R.id.tv_old_papers_delete).performClick();
        // Row 2 is the oldest paper; deleting it asks for confirmation first.
        host.step();
        Dialog confirm = Reader.shownDialogWith(R.id.tv_delete_paper_dialog);
        confirm.findViewById(R.id.tv_delete_btn).performClick();
        // After confirming, the row count drops, and the date's archive entry and folder are both
        // removed.
        host.runUntil(() -> list.getChildCount() == 2, 10000);
        assertFalse(PdfPagesArchiveManager.getInstance().isDateContainedInArchive("2026-12-12"));
        assertFalse(new File(FileHelper.getInstance().getAppDataFolder(), "2026_12_12").exists());
        assertEquals("14.12.2026", date(list, 0));
        assertEquals("13.12.2026", date(list, 1));

        // watch one: the paper of that date opens in place of this screen
        list.getChildAt(1).findViewById(R.id.tv_old_papers_view).performClick();
        // Watching row 1 finishes this screen and opens that date in a new
        // NewspaperActivityOnline.
        host.runUntil(() -> host.current() != paper, 10000);
        assertTrue(paper.isFinishing());
        NewspaperActivityOnline old = (NewspaperActivityOnline) host.current();
        Reader.settle(host, old);
        assertEquals("2026-12-13", old.getCurrentPdfPages().getDate());
        // Item 1 is page 1 in the pager's reversed order.
        assertTrue(Reader.page(old, 1).PDFIsOpen());

        // delete all from there: the archive is emptied and today's paper comes back
        old.findViewById(R.id.tv_prior_papers).performClick();
        ListView oldList = old.findViewById(R.id.lv_old_papers);
        // The watched paper's own panel must open and list the two remaining papers.
        host.runUntil(() -> old.findViewById(R.id.previous_papers_container).getHeight() > 50 && oldList.getChildCount() > 1, 10000);
        assertEquals(View.VISIBLE, old.findViewById(R.id.frame_saved_papers).getVisibility());
        // Delete all asks once, then empties the archive and removes both remaining folders.
        old.findViewById(R.id.tv_delete_old_papers).performClick();
        host.step();
        Reader.shownDialogWith(R.id.tv_delete_btn).findViewById(R.id.tv_delete_btn).performClick();
        host.step();
        assertEquals(0, PdfPagesArchiveManager.getInstance().getSize());
        assertFalse(new File(FileHelper.getInstance().getAppDataFolder(), "2026_12_13").exists());
        assertFalse(new File(FileHelper.getInstance().getAppDataFolder(), "2026_12_14").exists());
        assertEquals(View.VISIBLE, old.findViewById(R.id.ll_no_old_papers).getVisibility());
        assertEquals(View.GONE, old.findViewById(R.id.ll_watch_old_papers).getVisibility());
        // With the archive empty, the screen falls back to today's paper, and the empty view shows
        // in place of the list.
        assertTrue(old.getCurrentPdfPages().isTodayNewsPaper());
    }

    /**
     * Rows are read by attached child index, which matches the adapter position only while the
     * list is not scrolled.
     */
    private static String date(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_oldpapers_date)).getText().toString();
    }
}
