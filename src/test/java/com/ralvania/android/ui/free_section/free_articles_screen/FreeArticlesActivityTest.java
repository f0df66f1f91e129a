/*
 * Tests the article feed reached from a launcher start: row contents and images, the newspaper
 * thumbnail, saving and unsaving an article, and the share dialog's three choices. startOnFeed is
 * the entry point other test classes use to reach the feed. Saved articles are read back through
 * SharedPrefsUtil, and each share choice's intent is found in host.outside() in the order the
 * choices are tapped.
 */
package com.ralvania.android.ui.free_section.free_articles_screen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivityTest;
import com.ralvania.android.ui.free_section.splash_screen.AppStartTest;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The articles feed, reached from the app's start, on the sample feed (three articles).
 */
@RunWith(AppTestRunner.class)
public class FreeArticlesActivityTest {

    /**
     * The entries at index i are the expected title and ribbon of feed row i.
     */
    private static final String[] TITLES = {"City council approves new park", "Local team wins the cup", "Winter festival opens downtown"};
    private static final String[] RIBBONS = {"Politics", "Sport", "Culture"};

    /**
     * Returns once the list has at least one child, so row 0 has a view holder when callers use
     * it.
     */
    public static AppHost startOnFeed() throws Exception {
        AppHost host = AppStartTest.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        RecyclerView list = host.current().findViewById(R.id.activity_free_articles_recyclerView);
        host.runUntil(() -> list.getChildCount() > 0, 30000);
        return host;
    }

    static boolean hasPicture(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        // An intrinsic width above 0 shows that a loaded image is set; a ColorDrawable reports -1
        // and an empty view has null, so neither counts.
        return drawable != null && drawable.getIntrinsicWidth() > 0;
    }

    @Test
    public void feedListsTheArticlesAndTheThumbnailOpensTheNewspaper() throws Exception {
        AppHost host = startOnFeed();
        FreeArticlesActivity feed = (FreeArticlesActivity) host.current();
        RecyclerView list = feed.findViewById(R.id.activity_free_articles_recyclerView);

        // Three articles give a count of 4, so the adapter holds one item besides the article
        // rows.
        assertEquals(TITLES.length + 1, list.getAdapter().getItemCount());
        for (int i = 0; i < TITLES.length; i++) {
            // A final copy, because the lambda cannot capture the changing loop variable.
            final int position = i;
            // Scrolling first makes the row's view holder exist; the wait checks for a non-null
            // holder before it looks at the image.
            list.scrollToPosition(i);
            // each row's image comes from the stub server
            host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null
                    && hasPicture(list.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.item_free_article_image)), 30000);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(TITLES[i], ((TextView) row.findViewById(R.id.item_free_article_title)).getText().toString());
            assertEquals(RIBBONS[i], ((TextView) row.findViewById(R.id.reben_text)).getText().toString());
            // None of the sample articles shows the video ribbon.
            assertEquals(View.GONE, row.findViewById(R.id.video_reben).getVisibility());
        }

        ImageView thumbnail = feed.findViewById(R.id.news_paper_small_image_view);
        assertTrue(hasPicture(thumbnail));
        // the opening animation ends, then a tap opens the newspaper
        for (int i = 0; i < 50; i++) {
            // A fixed number of steps, since the test cannot observe when the animation ends.
            host.step();
        }
        thumbnail.performClick();
        host.runUntil(() -> host.current() instanceof NewspaperActivityOnline, 30000);
    }

    private static List<String> savedGuids() {
        List<String> guids = new ArrayList<>();
        // Saves are read back from SharedPrefsUtil, so a save must reach the stored list at once,
        // not just change the button.
        for (Article article : SharedPrefsUtil.getInstance().getMarkedArticles(RuntimeEnvironment.getApplication())) {
            guids.add(article.getGuid());
        }
        return guids;
    }

    @Test
    public void articleIsSavedFromTheFeedAndFromTheViewerAndUnsaved() throws Exception {
        AppHost host = startOnFeed();
        RecyclerView list = host.current().findViewById(R.id.activity_free_articles_recyclerView);
        View favor = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_free_article_favor);

        favor.performClick();
        assertEquals(Collections.singletonList("1001"), savedGuids());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.activity_free_articles_savingMsg_container).getVisibility());
        // The same button clicked again removes the article, so the list is back to empty.
        favor.performClick();
        assertEquals(Collections.emptyList(), savedGuids());

        ArticleViewerActivity viewer = ArticleViewerActivityTest.openFirstArticle(host);
        ArticleViewerActivityTest.pageFinished(host, viewer, ArticleViewerActivityTest.PAGE);
        // the page has loaded far enough for the buttons to work
        shadowOf(viewer.mWebView).getWebChromeClient().onProgressChanged(viewer.mWebView, 100);
        View save = viewer.findViewById(R.id.view_free_article_favor);
        save.performClick();
        assertEquals(Collections.singletonList("1001"), savedGuids());
        save.performClick();
        assertEquals(Collections.emptyList(), savedGuids());
    }

    @Test
    public void shareChoicesStartTheirIntentWithTheShareLink() throws Exception {
        AppHost host = startOnFeed();
        FreeArticlesActivity feed = (FreeArticlesActivity) host.current();
        RecyclerView list = feed.findViewById(R.id.activity_free_articles_recyclerView);
        View dialog = feed.findViewById(R.id.share_dialog_parent);
        int[] choices = {R.id.share_dialog_share_mail, R.id.share_dialog_share_whatsapp, R.id.share_dialog_share_facebook};
        for (int choice : choices) {
            // The count before each choice lets the wait tell that this choice has started a new
            // intent, so entries 0, 1 and 2 follow the order of choices.
            int started = host.outside().size();
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_free_article_share).performClick();
            assertEquals(View.VISIBLE, dialog.getVisibility());
            feed.findViewById(choice).performClick();
            host.runUntil(() -> host.outside().size() > started && dialog.getVisibility() == View.GONE, 30000);
        }
        String link = "https://m.dailypaper.example/Articles/1001";
        // The mail choice is wrapped in EXTRA_INTENT, like the mail link in the viewer.
        Intent mail = host.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Only the end is checked: the text ends with a newline and the link, whatever comes
        // before it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
        Intent whatsApp = host.outside().get(1);
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        // The second and third choices are sent straight to their app's package and carry the bare
        // link as their text.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(link, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        Intent facebook = host.outside().get(2);
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(link, facebook.getStringExtra(Intent.EXTRA_TEXT));
    }
}
