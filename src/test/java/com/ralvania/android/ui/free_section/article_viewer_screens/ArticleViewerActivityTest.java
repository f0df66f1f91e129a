/*
 * Tests the article viewer opened from the feed or from a deep link. openFirstArticle and
 * pageFinished are shared with the video, gallery and feed tests: the first taps row 0 and waits
 * for the viewer, the second plays the WebView's page-finished call and waits until the og: fetch
 * has enabled the save button. Links are handed to the viewer's WebViewClient directly, and their
 * effects are read from host.outside() (intents to other apps), host.screens() or the WebView's
 * last loaded URL. Every wait is host.runUntil with a limit of 30000, and the test fails if the
 * condition is still false at that limit.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivityTest;
import com.ralvania.android.ui.free_section.splash_screen.AppStartTest;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PurchaseArticleFragment;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article viewer. Robolectric's WebView loads no page, so the tests give the viewer's
 * WebViewClient the calls a WebView makes: the page finished, a link tapped.
 */
@RunWith(AppTestRunner.class)
public class ArticleViewerActivityTest {

    /**
     * Public because the video, gallery and feed tests pass it to pageFinished as the first
     * article's page.
     */
    public static final String PAGE = "https://www.newspaper.example/Iphone/Html/Daily/0,,L-Article-V7-1001-android,00.html";
    static final String PAID_PAGE = "https://www.newspaper.example/Iphone/Html/Daily/0,,L-Article-V7-1004-android,00.html";

    /**
     * The feed's first article opened with a tap on its row.
     */
    public static ArticleViewerActivity openFirstArticle(AppHost host) throws Exception {
        RecyclerView list = host.current().findViewById(R.id.activity_free_articles_recyclerView);
        // Needs row 0 to be laid out already; startOnFeed waits for that, otherwise
        // findViewHolderForAdapterPosition returns null here.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.runUntil(() -> host.current() instanceof ArticleViewerActivity, 30000);
        return (ArticleViewerActivity) host.current();
    }

    /**
     * What the WebView reports when the page has loaded; the viewer then fetches the page for its
     * og: data.
     */
    public static void pageFinished(AppHost host, ArticleViewerActivity viewer, String url) throws Exception {
        CustomWebView web = viewer.mWebView;
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Only after this returns are the fields of getSavedArticle filled in, so callers read the
        // article after it.
        host.runUntil(() -> viewer.findViewById(R.id.view_free_article_favor).isEnabled(), 30000);
    }

    @Test
    public void articleFromTheFeedReadsItsPageAndTheMenuFontSize() throws Exception {
        AppHost host = FreeArticlesActivityTest.startOnFeed();
        ((SeekBar) host.current().findViewById(R.id.menu_item_fontSize_seekBar)).setProgress(30);
        ArticleViewerActivity viewer = openFirstArticle(host);
        CustomWebView web = viewer.mWebView;

        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(130, web.getSettings().getTextZoom());
        pageFinished(host, viewer, PAGE);
        // Read after pageFinished because title, guid, path, author and og URL come from the
        // fetched page, not from the feed.
        Article read = web.getSavedArticle();
        assertEquals("City council approves new park", read.getTitle());
        assertEquals("1001", read.getGuid());
        assertEquals("News/Politics", read.getPath());
        assertEquals("Staff writer", read.getAuthor());
        assertEquals("https://www.newspaper.example/articles/0,7340,L-1001,00.html", read.getOgUrl());
        // a free article gets no purchase overlay
        for (int i = 0; i < 30; i++) {
            // A fixed number of steps, because the check is that nothing changes; there is no
            // state to wait for.
            host.step();
        }
        assertEquals(View.GONE, viewer.findViewById(R.id.article_blocker_fragments_container).getVisibility());
    }

    @Test
    public void bannerFoldsAwayWhenItsAdFails() throws Exception {
        AppHost host = FreeArticlesActivityTest.startOnFeed();
        ArticleViewerActivity viewer = openFirstArticle(host);
        View banner = viewer.findViewById(R.id.banner_view);
        // runUntil is the whole check: the test fails if the banner's height never reaches 0
        // within the limit.
        host.runUntil(() -> banner.getLayoutParams().height == 0, 30000);
    }

    @Test
    public void linksGoToTheBrowserDialerMailAnotherArticleOrTheNewspaper() throws Exception {
        AppHost host = FreeArticlesActivityTest.startOnFeed();
        ArticleViewerActivity viewer = openFirstArticle(host);
        CustomWebView web = viewer.mWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The same list is read after each link, so its last entry is the intent that link has
        // just started.
        List<Intent> outside = host.outside();

        // true means the viewer handles the link itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/offer?externalUrl=true"));
        host.step();
        Intent browser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://shop.example/offer?externalUrl=true"), browser.getData());

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:035551234"));
        host.step();
        Intent dial = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:035551234"), dial.getData());

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:desk@newspaper.example?subject=Tip&body=Look"));
        host.step();
        // The mail intent is wrapped in EXTRA_INTENT, as a chooser carries it; subject "Tip" and
        // body "Look" are joined as "Tip\nLook".
        Intent mail = outside.get(outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Tip\nLook", mail.getStringExtra(Intent.EXTRA_TEXT));

        // another article of the site opens in the same viewer
        int screens = host.screens().size();
        // The id 5123456 from the site link is put into the app's page URL pattern and loaded into
        // this WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.ralvania.example/Articles/5123456"));
        host.step();
        assertEquals("https://www.newsapp.example/Iphone/Html/Newsapp/0,,L-Article-V7-5123456-android,00.html",
                shadowOf(web).getLastLoadedUrl());
        // The screen count is unchanged, so no new viewer Activity was opened.
        assertEquals(screens, host.screens().size());

        // an openpdf link to an article of today's paper opens the paper at its page
        assertTrue(client.shouldOverrideUrlLoading(web, PAGE + "?openpdf=true"));
        host.runUntil(() -> host.current() instanceof NewspaperActivityOnline, 30000);
        // The default of -1 makes a missing extra fail; the article is expected at page 0.
        assertEquals(0, host.current().getIntent().getIntExtra("requested_start_page_number", -1));
    }

    @Test
    public void paidArticleGetsThePurchaseOverlayWithoutTimeLeft() throws Exception {
        // Encoding keeps the page URL's slashes, commas and colon inside the single uri parameter
        // of the deep link.
        AppHost host = AppStartTest.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("newsApp://deeplink?type=article&uri=" + Uri.encode(PAID_PAGE))));
        ArticleViewerActivity viewer = (ArticleViewerActivity) host.current();

        pageFinished(host, viewer, PAID_PAGE);
        View overlay = viewer.findViewById(R.id.article_blocker_fragments_container);
        host.runUntil(() -> overlay.getVisibility() == View.VISIBLE, 30000);
        // One more step after the overlay shows, so the fragment transaction has run before the
        // lookup by tag.
        host.step();
        assertTrue(viewer.getSupportFragmentManager().findFragmentByTag("purchaseFragment") instanceof PurchaseArticleFragment);
    }
}
