/*
 * End-to-end checks of the newspaper screen, run through AppHost and the Reader helpers. Each test
 * starts the app with or without a subscription and reaches NewspaperActivityOnline from the feed
 * thumbnail, a push intent or a view intent. It then waits on host state with runUntil before
 * asserting on views, stored files and preferences. The pager lists pages in reverse: its highest
 * item is page 1 and item 0 is the last page, and mFileAddressList follows the same order. File
 * names are resolved against FileHelper's today folder, which MainLoader fills, so a test must let
 * the loader finish before reading it.
 */
package com.ralvania.android.ui.paid_section.newspaper.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.radaee.reader.PDFLayoutView;
import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.ui.custom_views.NewsFlashView;
import com.ralvania.android.ui.custom_views.PdfPager;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.article_viewer_screens.video.VideoIMA3activity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PurchaseNewspaperFragment;
import com.ralvania.android.ui.paid_section.newspaper.Reader;
import com.ralvania.android.ui.paid_section.newspaper.adapters.PdfPagerAdapter;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Today's paper as a reader reads it: the app started from the launcher, the paper opened from the
 * feed's thumbnail (or a push tap, or a link), its pages those that MainLoader stored.
 */
@RunWith(AppTestRunner.class)
public class NewspaperActivityOnlineTest {

    /**
     * Article links tied to the stored pages: tapping page 1's article link must open
     * ARTICLE_1001, and a push carrying ARTICLE_1002 must land on page 2.
     */
    private static final String ARTICLE_1001 = "https://www.newspaper.example/Iphone/Html/Daily/0,,L-Article-V7-1001-android,00.html";
    private static final String ARTICLE_1002 = "https://www.newspaper.example/Iphone/Html/Daily/0,,L-Article-V7-1002-android,00.html";

    @Test
    public void subscriberReadsTodaysPaperFromTheFeedThumbnail() throws Exception {
        // With true, the assertions below find all three pages stored; with false, as in the test
        // without a subscription, only page 1 is stored.
        AppHost host = Reader.startApp(true);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);
        PdfPager pager = paper.findViewById(R.id.activity_newspaper_pdf_pager);
        // The cast holds only while the pager's adapter is a PdfPagerAdapter; getPdfView further
        // down needs that type.
        PdfPagerAdapter adapter = (PdfPagerAdapter) pager.getAdapter();

        // the three pages MainLoader stored, last page first: the paper opens on page 1
        File today = FileHelper.getInstance().getTodayFolder();
        assertEquals(3, adapter.getCount());
        // The current item is the highest index, which shows page 1: with three pages, item 2
        // holds COT_0_0_1, item 1 holds COT_1_0_2 and item 0 holds WKD_2_1_3.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(new File(today, "COT_0_0_1_v1.pdf").getPath(), paper.mFileAddressList.get(2).getPdfFilePath());
        assertEquals(new File(today, "COT_1_0_2_v1.pdf").getPath(), paper.mFileAddressList.get(1).getPdfFilePath());
        assertEquals(new File(today, "WKD_2_1_3_v1.pdf").getPath(), paper.mFileAddressList.get(0).getPdfFilePath());

        // page 1 zoomed, then the reader turns to page 2: the counter shows it, page 1 is back to fit
        PDFLayoutView firstPage = Reader.page(paper, 2);
        // Reader.page takes the pager item, not the printed page number, so item 2 is page 1; the
        // pinch must leave its scale above 1 so the later reset to exactly 1 can be seen.
        Reader.pinchOut(firstPage);
        assertTrue(firstPage.getScale() > 1f);
        // Turns to item 1, which is page 2, with smooth scrolling; host.step lets the page change
        // handling run before the counter and the scale are read.
        pager.setCurrentItem(1, true);
        host.step();
        TextView counter = paper.findViewById(R.id.activity_newspaper_page_count_viewer_rad);
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The counter numbers pages from the front, so the printed page is count minus item: 3 - 1
        // = 2, and item 2 would read 1 of 3.
        assertEquals("2 of 3", counter.getText().toString());
        // A delta of 0 requires the page the reader left to be back at exactly 1, not merely close
        // to it.
        assertEquals(1f, firstPage.getScale(), 0f);
        // The newly shown item's PDF must already be open when the turn completes.
        assertTrue(adapter.getPdfView(1).PDFIsOpen());
        // the counter goes after two seconds
        for (int i = 0; i < 25; i++) {
            host.step();
        }
        assertEquals(View.GONE, counter.getVisibility());
    }

    @Test
    public void theLastViewedPageIsOfferedAfterTheAppWasSwipedAway() throws Exception {
        AppHost host = Reader.startApp(true);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);
        PdfPager pager = paper.findViewById(R.id.activity_newspaper_pdf_pager);
        // Leaves the reader on item 0, the last page, so the remembered page differs from the page
        // the paper opens on.
        pager.setCurrentItem(0, true);
        host.step();
        // removeTask ends the task the way a swipe from recents does; startAgain then starts the
        // app on the same host, and the offer depends on the page saved before this point.
        host.removeTask();

        Reader.startAgain(host);
        NewspaperActivityOnline again = Reader.openFromThumbnail(host);
        PdfPager pagerAgain = again.findViewById(R.id.activity_newspaper_pdf_pager);
        // The reopened paper still starts on page 1 (item 2): the last page is only offered, not
        // restored.
        assertEquals(2, pagerAgain.getCurrentItem());
        // shownDialogWith finds a showing dialog by a view id it contains; the later wifi check
        // relies on it returning null when no such dialog is shown.
        Dialog offer = Reader.shownDialogWith(R.id.tv_return_to_page);
        assertNotNull(offer);
        // Accepting the offer must jump to item 0 and dismiss the dialog.
        offer.findViewById(R.id.tv_return_to_page).performClick();
        host.step();
        assertEquals(0, pagerAgain.getCurrentItem());
        assertFalse(offer.isShowing());
        // offered once
        assertFalse(SharedPrefsUtil.getInstance().shouldDisplayLastViewedPagePopup(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aPushLinkOpensThePaperOnThePageThatCarriesTheArticle() throws Exception {
        // A launcher intent that carries link and title extras, as a notification tap delivers it;
        // the link carries openpdf=true, and the test expects the paper rather than an article
        // screen to open.
        Intent push = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("link", ARTICLE_1002 + "?openpdf=true").putExtra("title", "Article 1002");
        AppHost host = Reader.startApp(true, push);
        host.runUntil(() -> host.current() instanceof NewspaperActivityOnline, 10000);
        NewspaperActivityOnline paper = (NewspaperActivityOnline) host.current();
        PdfPager pager = paper.findViewById(R.id.activity_newspaper_pdf_pager);
        // The adapter is attached after the screen appears, so the test polls for it before
        // reading any item.
        host.runUntil(() -> pager.getAdapter() != null, 10000);
        // the screen may have opened while MainLoader still wrote page 2
        host.runUntil(() -> paper.mFileAddressList.get(1) != null && paper.mFileAddressList.get(1).getPdfFilePath() != null, 30000);

        // page 2's feed names article 1002: page 2 is the pager's middle item
        assertEquals(1, pager.getCurrentItem());
        // Item 1 is page 2 in the reversed order; the push opened it because that page names
        // ARTICLE_1002.
        assertEquals(new File(FileHelper.getInstance().getTodayFolder(), "COT_1_0_2_v1.pdf").getPath(),
                paper.mFileAddressList.get(1).getPdfFilePath());
        // Back leads to the feed, not to Splash
        paper.onBackPressed();
        // Back from a paper opened by a push must reach FreeArticlesActivity, so the screen that
        // started it is not on the way back.
        host.runUntil(() -> host.current() instanceof FreeArticlesActivity, 10000);
    }

    @Test
    public void aReaderWithoutSubscriptionGetsPageOneAndThePurchaseOverlayUntilAPromotion() throws Exception {
        // false: no subscription, so MainLoader stores page 1 and its cover only.
        AppHost host = Reader.startApp(false);
        File today = FileHelper.getInstance().getTodayFolder();
        // MainLoader stored page 1 only
        assertEquals(Arrays.asList("COT_0_0_1_v1.pdf", "COT_0_0_v1.jpg"), sorted(today.list()));
        // With a single page the only item is 0, which is both the first and the last page.
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);
        PdfPager pager = paper.findViewById(R.id.activity_newspaper_pdf_pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(new File(today, "COT_0_0_1_v1.pdf").getPath(), paper.mFileAddressList.get(0).getPdfFilePath());
        View overlay = paper.findViewById(R.id.purchase_fragments_container);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay container holds the purchase flow, managed by
        // getArticleBlockerFragmentManager.
        assertTrue(paper.getArticleBlockerFragmentManager().getCurrentFragment() instanceof PurchaseNewspaperFragment);
        // the overlay keeps every touch from the paper under it
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent returning true means the overlay consumed the down event, so no
        // gesture reaches the pager beneath it.
        assertTrue(overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0)));

        // a promotion code from the overlay: the download starts again, now for the whole paper
        StubServer.addCampaign("PAPER7", 30);
        // Opens the promotion entry in the overlay; host.step lets the code field appear before
        // text is typed into it.
        paper.findViewById(R.id.btn_promotion_activation).performClick();
        host.step();
        ((EditText) paper.findViewById(R.id.et_promotion_code)).setText("PAPER7");
        paper.findViewById(R.id.tv_send_promotion).performClick();
        // Six files means three PDFs and three covers; waiting for isServiceStopped keeps the test
        // from reading the folder while the loader still writes to it.
        host.runUntil(() -> today.list().length == 6 && host.running(MainLoader.class).isServiceStopped(), 30000);
        host.step();
        // The last started service intent is the restart; the assertion requires FORCE_UPDATE to
        // be true, although page 1 is already stored.
        Intent restart = host.startedServices().get(host.startedServices().size() - 1);
        assertEquals(MainLoader.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(MainLoader.FORCE_UPDATE, false));
        assertEquals(Arrays.asList("COT_0_0_1_v1.pdf", "COT_0_0_v1.jpg", "COT_1_0_2_v1.pdf", "COT_1_0_v1.jpg",
                "WKD_2_1_3_v1.pdf", "WKD_2_1_v1.jpg"), sorted(today.list()));
        // The same pager picks up the new pages: three items, current item 2 (page 1), and item 0
        // now holds the last page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(new File(today, "WKD_2_1_3_v1.pdf").getPath(), paper.mFileAddressList.get(0).getPdfFilePath());
    }

    @Test
    public void aDeepLinkOpensThePaperAndClosingItsOverlayLeadsToTheFeed() throws Exception {
        // A view intent for a site link, started without a subscription; the paper is expected to
        // open with the purchase overlay over it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.news-site.example/home/0,7340,L-13430,00.html"));
        AppHost host = Reader.startApp(false, link);
        host.runUntil(() -> host.current() instanceof NewspaperActivityOnline, 10000);
        NewspaperActivityOnline paper = (NewspaperActivityOnline) host.current();
        // The close button belongs to the purchase fragment, which attaches after the screen does;
        // until then findViewById returns null.
        host.runUntil(() -> paper.findViewById(R.id.fragment_purchase_close_button) != null, 10000);
        assertEquals(View.VISIBLE, paper.findViewById(R.id.purchase_fragments_container).getVisibility());

        // Closing the overlay without buying leaves the paper and goes to the feed.
        paper.findViewById(R.id.fragment_purchase_close_button).performClick();
        host.runUntil(() -> host.current() instanceof FreeArticlesActivity, 10000);
    }

    @Test
    public void linksInAPageOpenTheArticleTheBrowserAndTheVideo() throws Exception {
        AppHost host = Reader.startApp(true);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);

        // page 1 carries three links, one over the other: an article, an outside link and a video
        Reader.tap(Reader.page(paper, 2), 0.5f, 0.2f);
        // The article tap opens ArticleViewerActivity with an Article parcel under article and
        // from_pdf set to true.
        host.runUntil(() -> host.current() instanceof ArticleViewerActivity, 10000);
        Article article = host.current().getIntent().getParcelableExtra("article");
        assertEquals(ARTICLE_1001, article.getLink());
        assertTrue(host.current().getIntent().getBooleanExtra("from_pdf", false));

        // The second tap, lower on the same page, hits the outside link: it becomes an ACTION_VIEW
        // intent recorded in host.outside() instead of a new screen.
        Reader.tap(Reader.page(paper, 2), 0.5f, 0.47f);
        host.runUntil(() -> !host.outside().isEmpty(), 10000);
        assertEquals(Intent.ACTION_VIEW, host.outside().get(0).getAction());
        assertEquals("https://www.newspaper.example/promo/?externalurl=true", host.outside().get(0).getDataString());

        // The lowest tap hits the video link, which opens VideoIMA3activity with the clip under
        // videoUrl.
        Reader.tap(Reader.page(paper, 2), 0.5f, 0.77f);
        host.runUntil(() -> host.current() instanceof VideoIMA3activity, 10000);
        assertEquals("https://video.akamaihd.net/newspaper/clip1001.mp4", host.current().getIntent().getStringExtra("videoUrl"));

        // while the quick navigation is open, a tap on a link only closes it
        int screens = host.screens().size();
        // The screen count is taken before quick navigation opens; the test treats a
        // quick_nav_view taller than 50 as open and 50 or less as closed.
        paper.findViewById(R.id.tv_quick_navigation).performClick();
        host.runUntil(() -> paper.findViewById(R.id.quick_nav_view).getHeight() > 50, 10000);
        // The same spot as the article link: with quick navigation open, the tap must only
        // collapse it.
        Reader.tap(Reader.page(paper, 2), 0.5f, 0.2f);
        host.runUntil(() -> paper.findViewById(R.id.quick_nav_view).getHeight() <= 50, 10000);
        // No new screen and still only the browser intent from earlier, so the tap opened nothing.
        assertEquals(screens, host.screens().size());
        assertEquals(1, host.outside().size());
    }

    @Test
    public void theSideMenuSwitchShowsTheNewsFlashTickerWhoseItemsScrollAndOpen() throws Exception {
        AppHost host = Reader.startApp(true);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);
        HorizontalScrollView ticker = paper.findViewById(R.id.activity_newspaper_news_flash_rad);
        // The ticker's items sit in the scroll view's single child, a LinearLayout, which is also
        // what the scroll offset moves.
        LinearLayout items = (LinearLayout) ticker.getChildAt(0);
        // The items come from a feed load, so the test waits for the row to fill before showing
        // the ticker.
        host.runUntil(() -> items.getChildCount() > 0, 10000);
        // off until the reader turns it on
        assertEquals(View.GONE, ticker.getVisibility());

        Switch tickerSwitch = paper.findViewById(R.id.menu_item_mivzakim_updatesSwitch);
        // Checking the side menu switch shows the strip and its title at scroll 0 and stores the
        // choice in SharedPrefsUtil.
        tickerSwitch.setChecked(true);
        assertEquals(View.VISIBLE, ticker.getVisibility());
        assertEquals(0, ticker.getScrollX());
        assertEquals(View.VISIBLE, paper.findViewById(R.id.activity_newspaper_news_flash_title_rad).getVisibility());
        assertTrue(SharedPrefsUtil.getInstance().getTickerShowStatus(paper));
        // the feed's three items, in its order, then copies of them that keep the strip going round
        NewsFlashView first = (NewsFlashView) items.getChildAt(0);
        // Each item reads time, a > sign and the headline, followed by two spaces that separate it
        // from the next item in the strip.
        assertEquals("14:07 > Traffic eased on the coastal road  ", first.getText().toString());
        assertEquals("13:40 > Rain expected tonight in the north  ", ((TextView) items.getChildAt(1)).getText().toString());
        assertEquals("12:15 > Museum extends opening hours  ", ((TextView) items.getChildAt(2)).getText().toString());
        // the strip moves by itself
        host.runUntil(() -> ticker.getScrollX() != 0, 5000);
        assertTrue(items.getChildCount() > 3);

        // Clicking item 1 opens the article whose link equals that NewsFlashView's own item link.
        items.getChildAt(1).performClick();
        host.runUntil(() -> host.current() instanceof ArticleViewerActivity, 10000);
        Article article = host.current().getIntent().getParcelableExtra("article");
        assertEquals(((NewsFlashView) items.getChildAt(1)).getNewsFlashItem().getLink(), article.getLink());

        // Turning the switch off hides the strip and clears the stored choice.
        tickerSwitch.setChecked(false);
        host.step();
        assertEquals(View.GONE, ticker.getVisibility());
        assertFalse(SharedPrefsUtil.getInstance().getTickerShowStatus(paper));
    }

    /**
     * Sorts the array in place and returns a fixed-size list view of it, so an equals check
     * against names in order checks the exact set of files; a null array, which File.list gives
     * for a missing folder, makes Arrays.sort throw.
     */
    private static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
