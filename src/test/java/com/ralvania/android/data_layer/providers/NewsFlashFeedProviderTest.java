/*
 * Checks the news flash list fetched through DataManager: titles and links come from the stub
 * data, and the list is kept for ten minutes before a new fetch. items requests the list and runs
 * the AppHost until the listener answers. minutesPass ages the cache by moving the provider's
 * stored fetch time back.
 */
package com.ralvania.android.data_layer.providers;

import android.support.annotation.NonNull;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.server_model.news_flash_feed_model.NewsFlashItem;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(AppTestRunner.class)
public class NewsFlashFeedProviderTest {

    private List<NewsFlashItem> mReceived;

    private List<NewsFlashItem> items(AppHost host) throws Exception {
        // Cleared first, so the wait below ends only on this request's answer and not on an
        // earlier one.
        mReceived = null;
        DataManager.getNewsFlashItemList(new DataManager.OnNewsFlashItemListReceivedListener() {
            @Override
            public void onNewsFlashItemListReceived(@NonNull List<NewsFlashItem> newsFlashItemList) {
                mReceived = newsFlashItemList;
            }

            @Override
            public void onError() {
                fail();
            }
        });
        host.runUntil(() -> mReceived != null, 30000);
        return mReceived;
    }

    /**
     * The app reads the wall clock, which the test can't move: the time of the last fetch moves
     * back instead.
     */
    private static void minutesPass(int minutes) throws Exception {
        Field lastFetch = NewsFlashFeedProvider.class.getDeclaredField("sLastTimeReceivedNewsFlashFeedFromServer");
        lastFetch.setAccessible(true);
        // Nine minutes take 540000 ms off the stored time; one more minute brings it to 600000,
        // ten minutes in all.
        lastFetch.setLong(null, lastFetch.getLong(null) - TimeUnit.MINUTES.toMillis(minutes));
    }

    @Test
    public void itemsComeWithNewsFlashLinksAndAreKeptTenMinutes() throws Exception {
        AppHost host = new AppHost();

        List<NewsFlashItem> items = items(host);
        assertEquals(3, items.size());
        assertEquals("Traffic eased on the coastal road", items.get(0).getTitle());
        assertEquals("http://www.newsportal.example/newsflash/news/184/5012345/", items.get(0).getLink());
        assertEquals("http://www.newsportal.example/newsflash/news/184/5012347/", items.get(2).getLink());

        minutesPass(9);
        // At nine minutes the cached list itself comes back, so assertSame holds.
        assertSame(items, items(host));

        minutesPass(1);
        List<NewsFlashItem> fresh = items(host);
        // At ten minutes the cache has expired and a new list object is built, with the same three
        // items from the stub.
        assertNotSame(items, fresh);
        assertEquals(3, fresh.size());
    }
}
