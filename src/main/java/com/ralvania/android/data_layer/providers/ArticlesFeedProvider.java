/*
 * Keeps one process-wide cached articles feed and decides whether a caller gets it from memory or
 * from a server fetch. A cache under ten minutes old is served directly; otherwise a download
 * rewrites article links, preloads images and stores the feed with its time. The download then
 * notifies the caller's listener and a single registered ready listener. A shared in-progress flag
 * lets registerForArticlesReadyCallback avoid starting a second download.
 */
package com.ralvania.android.data_layer.providers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.network_retrofit.CallBackWithRetry;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.data_layer.server_model.articles_feed_model.ArticlesFeed;
import com.ralvania.android.utils.L;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class ArticlesFeedProvider {

    private static final String TAG = ArticlesFeedProvider.class.getSimpleName();
    /**
     * This is zero until the first response arrives, so the first age check sees a huge age and
     * goes to the server.
     */
    private static long sLastTimeReceivedArticlesFromServer;
    private static ArticlesFeed sArticlesFeed;
    /**
     * Only one ready listener is held, and a later registration replaces an earlier one. It stays
     * set after being called, so every later successful download calls it again.
     */
    private static DataManager.OnArticlesReadyListener sOnArticlesReadyListener;
    private static boolean sOnDownloadProgress;

    public static void getArticlesFeedList(@NonNull final DataManager.OnArticlesReceivedListener onArticlesReceivedListener) {
        L.methodFlow(ArticlesFeedProvider.TAG, "getFreeArticles");

        final long currentTime = System.currentTimeMillis();
        final long lastTimeRecFromServer = ArticlesFeedProvider.sLastTimeReceivedArticlesFromServer;
        // toMinutes truncates: a feed fetched 9 min 59 s ago counts as 9 and is served from
        // memory, while one fetched 10 min ago goes to the server.
        final long mins = TimeUnit.MILLISECONDS.toMinutes(currentTime - lastTimeRecFromServer);
        try {
            final List<Article> articles = ArticlesFeedProvider.sArticlesFeed != null
                    ? ArticlesFeedProvider.sArticlesFeed.getArticles() : null;
            // serve the cached feed if it was fetched within the last 10 minutes
            if (ArticlesFeedProvider.sArticlesFeed != null && mins < 10 && articles.size() > 0) {
                L.d(ArticlesFeedProvider.TAG, "getting articles from memory");
                onArticlesReceivedListener.onArticlesReceived(articles);
            } else {
                L.d(ArticlesFeedProvider.TAG, "getting articles from server");
                getArticlesFeedFromServer(onArticlesReceivedListener);
            }
        } catch (Exception e) {
            Crashlytics.log("sArticlesFeed in FArticlesFeedProvider is null");
        }

    }

    private static void getArticlesFeedFromServer(@Nullable final DataManager.OnArticlesReceivedListener onArticlesReceivedListener) {
        L.methodFlow(ArticlesFeedProvider.TAG, "getArticlesFeedFromServer");

        // This is set before the request so registerForArticlesReadyCallback does not start a
        // second download. It is cleared when a response arrives or all retries fail.
        sOnDownloadProgress = true;
        final Call<ArticlesFeed> articlesFeed = RetrofitClient
                .getCallsInstance()
                .getArticlesFeed();

        articlesFeed.toString();

        // Ten retries means a request is tried at most eleven times before onFailureAfterRetrying.
        articlesFeed.enqueue(new CallBackWithRetry<ArticlesFeed>((byte) 10) {

            @Override
            public void onResponse(final Call<ArticlesFeed> call,
                                   final Response<ArticlesFeed> response) {
                // The time is stamped on every response. An error response leaves sArticlesFeed
                // null, which discards any earlier cached feed, so the next call fetches again.
                sLastTimeReceivedArticlesFromServer = System.currentTimeMillis();
                sArticlesFeed = response.body();
                if (sArticlesFeed != null) {
                    // Links are rewritten before any listener runs, so receivers see only the
                    // rebuilt addresses.
                    prepareArticlesResponseForSaving(sArticlesFeed);

                    if (onArticlesReceivedListener != null) {
                        onArticlesReceivedListener.onArticlesReceived(sArticlesFeed.getArticles());
                    }
                    if (sOnArticlesReadyListener != null) {
                        sOnArticlesReadyListener.onArticlesReady();
                    }
                    sOnDownloadProgress = false;
                } else {
                    sOnDownloadProgress = false;
                    if (onArticlesReceivedListener != null) {
                        String message = "";
                        try {
                            // For a non-success response, the server's error body text becomes the
                            // onError message. If reading it fails, the message stays empty.
                            message = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        onArticlesReceivedListener.onError(message);
                    }
                }
            }

            private void prepareArticlesResponseForSaving(final ArticlesFeed articlesFeed) {
                final List<Article> articles = articlesFeed.getArticles();
                for (Article article : articles) {
                    final String imageUrl = article.getImageUrl();
                    final String link = article.getLink();
                    // Only links containing "newspaper" and not "mediadownload" are rebuilt from
                    // the article guid into a fixed article-page address; all other links are
                    // kept.
                    if (link.contains("newspaper") && !link.contains("mediadownload")) {
                        final String rebuildLink = "https://www.newspaper.example/Iphone/Html/Daily/0,,L-Article-V7-" + article.getGuid() + "-android,00.html";
                        article.setLink(rebuildLink.trim());
                    }

                    if (!TextUtils.isEmpty(imageUrl)) {
                        // Images are preloaded at 200 by 200 through Glide so they are cached
                        // before display. Empty or null URLs are skipped.
                        Glide.with(RalvaniaApp.getInstance()).load(imageUrl).preload(200, 200);
                    }
                }
            }

            @Override
            public void onFailureAfterRetrying() {
                // The flag is cleared here too; otherwise registerForArticlesReadyCallback would
                // never start another download after a total failure.
                sOnDownloadProgress = false;
                if (onArticlesReceivedListener != null) {
                    onArticlesReceivedListener.onError("onFailureAfterRetrying");
                }
            }
        });
    }

    public static void prepareArticlesForCache() {
        // With a null listener, the result goes only to the cache and to any registered ready
        // listener.
        getArticlesFeedFromServer(null);
    }

    public static void registerForArticlesReadyCallback(@NonNull final DataManager.OnArticlesReadyListener onArticlesReadyListener) {
        // Any cached feed counts here, whatever its age; the ten-minute rule applies only in
        // getArticlesFeedList.
        if (sArticlesFeed != null) {
            onArticlesReadyListener.onArticlesReady();
        } else {
            ArticlesFeedProvider.sOnArticlesReadyListener = onArticlesReadyListener;
            // If a download is already running, the stored listener is called when that download
            // succeeds.
            if (!sOnDownloadProgress) {
                prepareArticlesForCache();
            }
        }
    }
}
