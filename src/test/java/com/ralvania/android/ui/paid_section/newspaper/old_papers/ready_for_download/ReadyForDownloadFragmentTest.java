/*
 * Exercises the prior papers panel of NewspaperActivityOnline: a carousel of the last seven days
 * whose holders offer download, stop and watch, plus tabs for saved papers and downloads. Free
 * space is faked through ShadowStatFs before each check, and StubServer serves page files and can
 * hold them. Archive state is read back from PdfPagesArchiveManager and the app data folder.
 * Carousel downloads go through OldPaperArchiveRequestManager, while the full-archive case fills
 * the archive directly through PdfPagesArchivingService.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.services.PdfPagesArchivingService;
import com.ralvania.android.ui.custom_views.TouchImageView;
import com.ralvania.android.ui.paid_section.newspaper.Reader;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.ui.custom_views.CustomDiscreteScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The last seven days in the paper's "prior papers" panel: a subscriber downloads an old paper from
 * the carousel and reads it; a download's checks (wifi, free space, a full archive) and its stop.
 */
@RunWith(AppTestRunner.class)
public class ReadyForDownloadFragmentTest {

    /**
     * Counts successful archive downloads started directly by the test, which waits for it to
     * reach ten.
     */
    private int mArchived;

    @After
    public void tearDown() {
        StubServer.reset();
    }

    @Test
    public void aSubscriberDownloadsAnOldPaperFromTheCarouselAndWatchesIt() throws Exception {
        // Set before the app starts, so every space check in this test sees 400 MB.
        freeMegaBytes(400);
        AppHost host = Reader.startApp(true);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);
        RecyclerView carousel = Reader.openPriorPapers(host, paper);

        // today's cover in the middle, the day before on one side, the seventh day back on the other
        assertEquals("2026-12-15", current(carousel).getItemNewsPaperDate());
        // The holder's text label uses a dotted form with a two-digit year, unlike the dash form
        // returned by getItemNewsPaperDate.
        assertEquals("שלישי 15.12.26", current(carousel).mItemDateTV.getText().toString());
        // item returns null for a date whose holder is not laid out, so both ends of the week must
        // be among the carousel's children.
        assertNotNull(item(carousel, "2026-12-14"));
        assertNotNull(item(carousel, "2026-12-09"));

        // the first download asks about wifi (the device is on mobile data)
        Last7DaysAdapter.Last7DaysItemVH day = item(carousel, "2026-12-13");
        // The buttons show only once the holder's state is known, so the test waits before reading
        // the download button.
        host.runUntil(() -> day.mButtonsContainerFL.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, day.mDownloadTV.getVisibility());
        day.mDownloadTV.performClick();
        host.step();
        // Continuing past the wifi question starts the download; when it finishes, the watch
        // button replaces the download button.
        Reader.shownDialogWith(R.id.tv_continue).findViewById(R.id.tv_continue).performClick();
        host.runUntil(() -> day.mWatchArchivedNewspaperTV.getVisibility() == View.VISIBLE, 30000);
        assertEquals(View.GONE, day.mDownloadTV.getVisibility());
        File folder = new File(FileHelper.getInstance().getAppDataFolder(), "2026_12_13");
        // Two covers but only one PDF: that paper's second page is an image only, which the image
        // page check further down relies on.
        assertEquals(Arrays.asList("COT_0_0_1_v1.pdf", "COT_0_0_v1.jpg", "COT_1_0_v1.jpg"), sorted(folder));
        assertTrue(PdfPagesArchiveManager.getInstance().isDateContainedInArchive("2026-12-13"));
        // the saved papers tab lists it
        paper.findViewById(R.id.tv_saved_papers).performClick();
        ListView saved = paper.findViewById(R.id.lv_old_papers);
        host.runUntil(() -> saved.getChildCount() == 1, 10000);
        assertEquals("13.12.2026", ((TextView) saved.getChildAt(0).findViewById(R.id.tv_oldpapers_date)).getText().toString());
        // Back to the downloads tab, so the carousel holder is visible again for the watch click.
        paper.findViewById(R.id.tv_ready_for_download).performClick();
        host.step();

        // "watch" opens that date in place of today's paper; its second page is an image page
        day.mWatchArchivedNewspaperTV.performClick();
        // Watching finishes this screen and starts a new NewspaperActivityOnline for the archived
        // date.
        host.runUntil(() -> host.current() != paper, 10000);
        assertTrue(paper.isFinishing());
        NewspaperActivityOnline old = (NewspaperActivityOnline) host.current();
        Reader.settle(host, old);
        assertEquals("2026-12-13", old.getCurrentPdfPages().getDate());
        ViewPager pager = old.findViewById(R.id.activity_newspaper_pdf_pager);
        // Two pages, reversed as in the other tests: item 1 is page 1, a PDF, and item 0 is the
        // image page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Reader.page(old, 1).PDFIsOpen());
        pager.setCurrentItem(0);
        host.step();
        // The image page hides its PDF view and shows a TouchImageView, reached through the PDF
        // view's parent.
        View imagePage = (View) Reader.page(old, 0).getParent();
        TouchImageView image = imagePage.findViewById(R.id.image_layout);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, Reader.page(old, 0).getVisibility());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void aDownloadNeedsFreeSpaceAndRoomInTheArchiveAndCanBeStopped() throws Exception {
        // Here the space check comes after the wifi question, so the space message appears only
        // after continue is tapped.
        freeMegaBytes(200);
        AppHost host = Reader.startApp(true);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);
        RecyclerView carousel = Reader.openPriorPapers(host, paper);

        // under 250 MB free: nothing is downloaded
        item(carousel, "2026-12-14").mDownloadTV.performClick();
        host.step();
        Reader.shownDialogWith(R.id.tv_continue).findViewById(R.id.tv_continue).performClick();
        host.step();
        // The full-archive dialog's message view carries the text for lack of free space.
        Dialog full = Reader.shownDialogWith(R.id.tv_message_full_archive);
        assertEquals(paper.getString(R.string.view_not_enough_space_message),
                ((TextView) full.findViewById(R.id.tv_message_full_archive)).getText().toString());
        full.findViewById(R.id.tv_agree_btn).performClick();
        host.step();
        // Agreeing closes the dialog; neither a folder nor an archive entry may remain for that
        // date.
        assertFalse(new File(FileHelper.getInstance().getAppDataFolder(), "2026_12_14").exists());
        assertFalse(PdfPagesArchiveManager.getInstance().isDateContainedInArchive("2026-12-14"));

        // with room, on a slow line, the reader stops the download: nothing of it is kept
        freeMegaBytes(400);
        StubServer.hold("www.newspaper.example/newspaper/pdf/2026/12/14/COT_01.pdf");
        Last7DaysAdapter.Last7DaysItemVH day = item(carousel, "2026-12-12");
        day.mDownloadTV.performClick();
        // The stop button replaces the download button while the request runs.
        host.runUntil(() -> day.mStopDownloadTV.getVisibility() == View.VISIBLE, 10000);
        // the wifi question was asked once only
        assertNull(Reader.shownDialogWith(R.id.tv_continue));
        // Stops the request, then releases the held server file so the cancelled request can
        // finish.
        day.mStopDownloadTV.performClick();
        StubServer.release();
        // Waits for both the download button and isDownloading, since the view may change before
        // the manager is done.
        host.runUntil(() -> day.mDownloadTV.getVisibility() == View.VISIBLE && !OldPaperArchiveRequestManager.getInstance().isDownloading(), 30000);
        assertEquals(View.GONE, day.mStopDownloadTV.getVisibility());
        // sorted gives an empty list whether the folder was emptied or never created.
        assertEquals(0, sorted(new File(FileHelper.getInstance().getAppDataFolder(), "2026_12_12")).size());
        assertFalse(PdfPagesArchiveManager.getInstance().isDateContainedInArchive("2026-12-12"));

        // ten saved papers fill the archive
        for (int date = 5; date <= 14; date++) {
            // %02d pads the day to two digits, so 5 becomes 05 in the slash form the service
            // takes; days 5 through 14 make ten calls.
            PdfPagesArchivingService.downloadAllFiles(paper, String.format("2026/12/%02d", date), new PdfPagesArchivingService.ArchivingRequestListener() {
                @Override
                public void onDownloadSucceeded(PDFPages pdfPages) {
                    mArchived++;
                }
            });
        }
        // Waits for all ten success callbacks, then checks that the archive holds exactly ten
        // papers.
        host.runUntil(() -> mArchived == 10, 60000);
        assertEquals(10, PdfPagesArchiveManager.getInstance().getSize());
        // With the archive full, the download stops at the full-archive message; no wifi question
        // comes, because it was already answered in this test.
        item(carousel, "2026-12-15").mDownloadTV.performClick();
        host.step();
        full = Reader.shownDialogWith(R.id.tv_message_full_archive);
        assertEquals(paper.getString(R.string.old_papers_full_archive_message),
                ((TextView) full.findViewById(R.id.tv_message_full_archive)).getText().toString());
        assertFalse(new File(FileHelper.getInstance().getAppDataFolder(), "2026_12_15").exists());
        assertEquals(10, PdfPagesArchiveManager.getInstance().getSize());
    }

    @Test
    public void aReaderWithoutSubscriptionGetsTheSavedPapersAndNoDownloads() throws Exception {
        AppHost host = Reader.startApp(false);
        // The side menu's saved papers item opens the paper screen with the panel on the saved
        // papers tab.
        host.current().findViewById(R.id.menu_item_saved_papers).performClick();
        host.runUntil(() -> host.current() instanceof NewspaperActivityOnline, 10000);
        NewspaperActivityOnline paper = (NewspaperActivityOnline) host.current();
        // The test treats the panel as open once it is taller than 50.
        host.runUntil(() -> paper.findViewById(R.id.previous_papers_container).getHeight() > 50, 10000);
        assertEquals(View.VISIBLE, paper.findViewById(R.id.frame_saved_papers).getVisibility());
        // No purchase overlay covers the saved papers for a reader without a subscription.
        assertEquals(View.GONE, paper.findViewById(R.id.purchase_fragments_container).getVisibility());

        // the downloads tab does not open for them
        paper.findViewById(R.id.tv_ready_for_download).performClick();
        host.step();
        // The downloads tab click leaves the saved papers tab showing and the downloads frame
        // hidden.
        assertEquals(View.VISIBLE, paper.findViewById(R.id.frame_saved_papers).getVisibility());
        assertEquals(View.GONE, paper.findViewById(R.id.frame_download_papers).getVisibility());
    }

    /**
     * The device's free space, as the storage reports it.
     */
    private static void freeMegaBytes(int megaBytes) {
        // Converts megabytes to blocks: 400 MB is 419430400 bytes divided by BLOCK_SIZE. The
        // product is int arithmetic, so megaBytes must stay below 2048.
        int blocks = megaBytes * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        // Registers the total as four times the free count, with the free and available block
        // counts both equal to it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 4, blocks, blocks);
    }

    /**
     * Scans only the RecyclerView's attached children, so it returns null for a date whose holder
     * is not laid out.
     */
    private static Last7DaysAdapter.Last7DaysItemVH item(RecyclerView carousel, String date) {
        for (int i = 0; i < carousel.getChildCount(); i++) {
            Last7DaysAdapter.Last7DaysItemVH holder = (Last7DaysAdapter.Last7DaysItemVH) carousel.getChildViewHolder(carousel.getChildAt(i));
            if (date.equals(holder.getItemNewsPaperDate())) {
                return holder;
            }
        }
        return null;
    }

    private static Last7DaysAdapter.Last7DaysItemVH current(RecyclerView carousel) {
        // The cast requires the carousel to be a CustomDiscreteScrollView, whose getCurrentItemVH
        // gives the centred holder.
        return (Last7DaysAdapter.Last7DaysItemVH) ((CustomDiscreteScrollView) carousel).getCurrentItemVH();
    }

    private static List<String> sorted(File folder) {
        String[] names = folder.list();
        // File.list returns null for a missing folder; mapping that to an empty array lets a
        // folder that was never created count as empty.
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
