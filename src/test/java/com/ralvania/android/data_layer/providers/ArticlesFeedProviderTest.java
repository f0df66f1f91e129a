/*
 * Checks the articles feed fetched through DataManager. Its links are rebuilt from the stub data,
 * it is cached for ten minutes, and a fetch that failed is made again once a screen registers for
 * the feed. articles asks for the feed, runs the AppHost until the listener answers and returns
 * the list. minutesPass ages the cache. Both tests first let the app's own start-up fetch finish.
 */
package com.ralvania.android.data_layer.providers;

import android.support.annotation.NonNull;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(AppTestRunner.class)
public class ArticlesFeedProviderTest {

    /**
     * Set by the listener and cleared at the start of each articles call, so a non-null value is
     * the answer to the latest request.
     */
    private List<Article> mReceived;

    private List<Article> articles(AppHost host) throws Exception {
        mReceived = null;
        DataManager.getArticlesFeedList(new DataManager.OnArticlesReceivedListener() {
            @Override
            public void onArticlesReceived(@NonNull List<Article> articlesList) {
                mReceived = articlesList;
            }

            @Override
            public void onError(String errorMessage) {
                fail(errorMessage);
            }
        });
        // Keeps the app running until the listener has stored a list, with 30000 ms as the limit.
        host.runUntil(() -> mReceived != null, 30000);
        return mReceived;
    }

    /**
     * The app reads the wall clock, which the test can't move: the time of the last fetch moves
     * back instead.
     */
    private static void minutesPass(int minutes) throws Exception {
        Field lastFetch = ArticlesFeedProvider.class.getDeclaredField("sLastTimeReceivedArticlesFromServer");
        lastFetch.setAccessible(true);
        // Taking 9 minutes off moves a fetch made at time t back to t minus 540000 ms, so the
        // provider sees nine minutes gone.
        lastFetch.setLong(null, lastFetch.getLong(null) - TimeUnit.MINUTES.toMillis(minutes));
    }

    @Test
    public void feedComesWithArticleLinksRebuiltAndIsKeptTenMinutes() throws Exception {
        AppHost host = new AppHost();
        // the feed the app fetches at its start comes
        long end = System.currentTimeMillis() + 1000;
        // Runs the app for about a second so the start-up fetch lands before the test asks,
        // instead of racing it.
        host.runUntil(() -> System.currentTimeMillis() > end, 10000);

        List<Article> feed = articles(host);
        assertEquals(3, feed.size());
        assertEquals("City council approves new park", feed.get(0).getTitle());
        assertEquals("https://www.newspaper.example/Iphone/Html/Daily/0,,L-Article-V7-1001-android,00.html", feed.get(0).getLink());
        assertEquals("https://www.newspaper.example/Iphone/Html/Daily/0,,L-Article-V7-1003-android,00.html", feed.get(2).getLink());

        minutesPass(9);
        // Nine minutes on, the same list object must come back, which shows that no new fetch
        // happened.
        assertSame(feed, articles(host));

        // One more minute makes ten in all, which the provider treats as expired, so a new list is
        // fetched.
        minutesPass(1);
        List<Article> fresh = articles(host);
        assertNotSame(feed, fresh);
        assertEquals(3, fresh.size());
    }

    @Test
    public void aFetchThatFailedIsMadeAgainForTheScreenThatWaits() throws Exception {
        AppHost host = new AppHost();
        long end = System.currentTimeMillis() + 1000;
        host.runUntil(() -> System.currentTimeMillis() > end, 10000);
        // as at a start without network: no feed yet, and its fetch fails
        Field feed = ArticlesFeedProvider.class.getDeclaredField("sArticlesFeed");
        feed.setAccessible(true);
        // With the cached feed cleared and its path cut off, the next request has to go to the
        // server and fail.
        feed.set(null, null);
        StubServer.cutOff("www.newspaper.example/newspaper/mrss/json/category/11627/");
        String[] error = new String[1];
        DataManager.getArticlesFeedList(new DataManager.OnArticlesReceivedListener() {
            @Override
            public void onArticlesReceived(@NonNull List<Article> articlesList) {
                fail();
            }

            @Override
            public void onError(String errorMessage) {
                error[0] = errorMessage;
            }
        });
        host.runUntil(() -> error[0] != null, 30000);

        // the network is back when Splash waits for the feed
        StubServer.reset();
        boolean[] ready = new boolean[1];
        // Registering for the ready callback must start a fetch by itself; with the server reset,
        // that fetch succeeds and fires the callback.
        DataManager.registerForArticlesReadyCallback(() -> ready[0] = true);
        host.runUntil(() -> ready[0], 30000);
    }
}
