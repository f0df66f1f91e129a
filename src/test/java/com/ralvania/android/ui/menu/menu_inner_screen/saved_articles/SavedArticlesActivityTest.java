/*
 * Saves the feed's first three articles with their save buttons, then opens the saved articles
 * screen from the menu. It checks that a row tap opens the article viewer, and that edit mode's
 * remove icon and a swipe each take a row out of both the list and the stored marked articles. The
 * row and swipeAway helpers read view holders by adapter position, so the row must be bound on
 * screen when they are called.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.saved_articles;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class SavedArticlesActivityTest {

    @Test
    public void theListOpensAnArticleAndEditModeRemovesByIconAndBySwipe() throws Exception {
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.openFeed(host);
        // the reader saves the feed's three articles with their save buttons
        RecyclerView feedList = feed.findViewById(R.id.activity_free_articles_recyclerView);
        for (int position = 0; position < 3; position++) {
            // A RecyclerView only binds rows near the visible area, so each position is scrolled
            // to and waited for before its save button is found.
            feedList.scrollToPosition(position);
            // This is a final copy of the loop index for the lambda, which can only capture
            // effectively final locals.
            int shown = position;
            host.runUntil(() -> feedList.findViewHolderForAdapterPosition(shown) != null, 10000);
            feedList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_free_article_favor).performClick();
        }
        // The stored order is kept for later: the first row's title is compared with saved.get(0),
        // and the survivor is compared with saved.get(1).
        List<Article> saved = SharedPrefsUtil.getInstance().getMarkedArticles(feed);
        assertEquals(3, saved.size());

        MenuSteps.tap(host, feed, R.id.menu_item_saved_articles);
        host.runUntil(() -> host.current() instanceof SavedArticlesActivity, 10000);
        SavedArticlesActivity savedScreen = (SavedArticlesActivity) host.current();
        RecyclerView list = savedScreen.findViewById(R.id.saved_articles_container);
        // The wait is for all three rows to be laid out as children, not only for the adapter's
        // count.
        host.runUntil(() -> list.getChildCount() == 3, 10000);
        assertEquals(View.GONE, savedScreen.findViewById(R.id.empty_list_notice_container).getVisibility());
        assertEquals(saved.get(0).getTitle(), ((TextView) row(list, 0).findViewById(R.id.saved_article_item_title)).getText().toString());

        // a tap opens the article
        row(list, 0).performClick();
        host.runUntil(() -> host.current() instanceof ArticleViewerActivity, 10000);

        // edit mode: the remove icon takes the first row away
        savedScreen.findViewById(R.id.saved_articles_edit).performClick();
        // One step is enough for edit mode to show the remove icons.
        host.step();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.saved_article_remove_icon).getVisibility());
        row(list, 0).findViewById(R.id.saved_article_remove_icon).performClick();
        // Waiting until the list is no longer animating means row(list, 1) below finds the rows in
        // their settled positions.
        host.runUntil(() -> list.getAdapter().getItemCount() == 2 && !list.isAnimating(), 10000);
        assertEquals(2, SharedPrefsUtil.getInstance().getMarkedArticles(savedScreen).size());

        // a swipe takes the last row away
        swipeAway(host, savedScreen, list, row(list, 1));
        host.runUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        List<Article> left = SharedPrefsUtil.getInstance().getMarkedArticles(savedScreen);
        assertEquals(1, left.size());
        assertEquals(saved.get(1).getTitle(), left.get(0).getTitle());
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A finger drawn across the row from its left edge to its right edge.
     */
    private static void swipeAway(AppHost host, SavedArticlesActivity screen, RecyclerView list, View row) throws Exception {
        // The swipe runs along the row's vertical middle, so every event lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        float width = list.getWidth();
        long down = SystemClock.uptimeMillis();
        // For a 1000 px wide list, the finger goes down at x 50, moves nine times at 10 ms
        // intervals from 150 to 950, and lifts at 950 after 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.05f, y, 0));
        for (int step = 1; step <= 9; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    width * (0.05f + step * 0.1f), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, width * 0.95f, y, 0));
        // The screen is drawn on every check, so each frame of the swipe-out animation runs before
        // the list is asked whether it is still animating.
        host.runUntil(() -> {
            host.draw(screen);
            return !list.isAnimating();
        }, 10000);
    }
}
