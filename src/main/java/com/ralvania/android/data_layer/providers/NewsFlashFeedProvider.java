/*
 * Caches the news-flash feed in a static field and serves it for ten minutes before fetching again
 * with the default three retries. In a fresh response, portal links are rewritten to a news-flash
 * address built from the item id, and the item list then goes to the caller's listener. Any
 * missing piece sends onError instead. No in-progress flag is kept, so overlapping calls each
 * start their own request.
 */
package com.ralvania.android.data_layer.providers;

import android.support.annotation.NonNull;

import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.network_retrofit.CallBackWithRetry;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.news_flash_feed_model.NewsFlashFeed;
import com.ralvania.android.data_layer.server_model.news_flash_feed_model.NewsFlashItem;
import com.ralvania.android.utils.L;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class NewsFlashFeedProvider {

    private static final String TAG = NewsFlashFeedProvider.class.getSimpleName();
    private static NewsFlashFeed sNewsFlashFeed;
    private static long sLastTimeReceivedNewsFlashFeedFromServer;

    public static void getNewsFlashItemList(@NonNull final DataManager.OnNewsFlashItemListReceivedListener onNewsFlashItemListReceivedListener) {
        L.methodFlow(NewsFlashFeedProvider.TAG, "getFreeArticles");

        final long currentTime = System.currentTimeMillis();
        final long lastTimeRecFromServer = sLastTimeReceivedNewsFlashFeedFromServer;
        // Minutes are truncated, so a response from 9 min 59 s ago still counts as 9 and is served
        // from memory.
        final long mins = TimeUnit.MILLISECONDS.toMinutes(currentTime - lastTimeRecFromServer);

        // serve the cached feed if it was fetched within the last 10 minutes
        if (sNewsFlashFeed != null && mins < 10) {
            onNewsFlashItemListReceivedListener.onNewsFlashItemListReceived(sNewsFlashFeed.getRss().getChannel().getItemList());
        } else {
            getNewsFlashItemListFromServer(onNewsFlashItemListReceivedListener);
        }
    }

    private static void getNewsFlashItemListFromServer(final DataManager.OnNewsFlashItemListReceivedListener onNewsFlashItemListReceivedListener) {
        final Call<NewsFlashFeed> newsFlashItemListCall = RetrofitClient.getCallsInstance().getNewsFlashFeed();

        newsFlashItemListCall.enqueue(new CallBackWithRetry<NewsFlashFeed>() {

            private static final String Y_NET_LINK = "http://www.newsportal.example/newsflash/news/184/";

            @Override
            public void onResponse(final Call<NewsFlashFeed> call, final Response<NewsFlashFeed> response) {
                try {
                    // The timestamp is set before the body is checked. A null body or missing
                    // rss/channel throws below, the cached feed is cleared and the listener
                    // gets onError.
                    sLastTimeReceivedNewsFlashFeedFromServer = System.currentTimeMillis();

                    sNewsFlashFeed = response.body();
                    final List<NewsFlashItem> newsFlashItems = sNewsFlashFeed.getRss().getChannel().getItemList();
                    for (NewsFlashItem newsFlashItem : newsFlashItems) {
                        // A null link in any item also throws NullPointerException in this loop
                        // and ends in onError.
                        final String link = newsFlashItem.getLink();
                        if (link.contains("newsportal")) {
                            newsFlashItem.setLink(editYnetLink(link));
                        }
                    }
                    onNewsFlashItemListReceivedListener.onNewsFlashItemListReceived(sNewsFlashFeed.getRss().getChannel().getItemList());
                } catch (NullPointerException e) {
                    // Clearing the feed makes the next call fetch again even though the timestamp
                    // was just refreshed, because the cache check needs a non-null feed.
                    sNewsFlashFeed = null;
                    onNewsFlashItemListReceivedListener.onError();
                }
            }

            // the item id sits between the last '-' and the last ',' of the link
            private String editYnetLink(String link) {
                // When no ',' follows the last '-', including when neither character appears, the
                // link is returned unchanged.
                if (link.lastIndexOf(",") <= link.lastIndexOf("-")) {
                    return link;
                }
                // For a link ending in "-4321,00.html", the id is "4321" and the result is the
                // fixed prefix plus "4321/".
                final String id = link.substring(link.lastIndexOf("-") + 1, link.lastIndexOf(","));
                return Y_NET_LINK + id + "/";
            }

            @Override
            public void onFailureAfterRetrying() {
                // The previous feed and its timestamp are left alone, so the next call finds them
                // stale or absent and fetches again.
                onNewsFlashItemListReceivedListener.onError();
            }
        });
    }
}
