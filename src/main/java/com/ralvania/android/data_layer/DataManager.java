/*
 * Static entry point to the app's data. initAppDataCache loads the saved newspaper archive from
 * preferences and, when the device is online, prefetches articles and the last seven newspapers'
 * dates and covers. The other methods hand requests straight to the article, news-flash and
 * PDF-pages providers. Results come back asynchronously through the nested listener interfaces,
 * except the PDF pages, which are returned as a PdfPagesCallable for the caller to run.
 */
package com.ralvania.android.data_layer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvania.android.data_layer.providers.ArticlesFeedProvider;
import com.ralvania.android.data_layer.providers.NewsFlashFeedProvider;
import com.ralvania.android.data_layer.providers.pdf_pages_providers.PdfPagesCallable;
import com.ralvania.android.data_layer.providers.pdf_pages_providers.PdfPagesProvider;
import com.ralvania.android.data_layer.providers.pdf_pages_providers.TodayPdfPagesLinksProvider;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.data_layer.server_model.news_flash_feed_model.NewsFlashItem;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.L;

import java.util.List;

public final class DataManager {

    private static final String TAG = "DataManager";


    /**
     * The archive is initialised regardless of connectivity, so saved papers stay available
     * offline, while the network prefetch runs only when DeviceUtil.isOnline reports a connection.
     */
    public static void initAppDataCache() {
        L.methodFlow(TAG, "initAppDataCache");
        PdfPagesArchiveManager.getInstance().init();
        if (DeviceUtil.isOnline()) {
            ArticlesFeedProvider.prepareArticlesForCache();
            PdfPagesProvider.prepareLast7NewsPapersDatesAndCoversForCache();
        }
    }

    public static void clearLast7NewsPapersDatesAndCovers() {
        PdfPagesProvider.clearLast7NewsPapersDatesAndCovers();
    }


    /**
     * The observer is required and receives either the item list or onError.
     */
    public static void getNewsFlashItemList(@NonNull OnNewsFlashItemListReceivedListener observer) {
        NewsFlashFeedProvider.getNewsFlashItemList(observer);
    }


    public static void getArticlesFeedList(@NonNull OnArticlesReceivedListener listener) {
        ArticlesFeedProvider.getArticlesFeedList(listener);
    }

    public static void registerForArticlesReadyCallback(OnArticlesReadyListener listener) {
        ArticlesFeedProvider.registerForArticlesReadyCallback(listener);
    }


    public static void getLast7NewsPapersDatesAndCovers(PdfPagesProvider.OnLast7DaysMapReceivedListener listener) {
        PdfPagesProvider.getLast7NewsPapersDatesAndCovers(listener);
    }


    /**
     * Overload that passes a null date to the date-taking version.
     */
    public static PdfPagesCallable getPdfPagesCallable() {
        return getPdfPagesCallable(null);
    }

    public static PdfPagesCallable getPdfPagesCallable(@Nullable String date) {
        return PdfPagesProvider.getPdfPagesCallable(date);
    }

    public static void updatePdfPagesLinks(PDFPages pdfPages) {
        TodayPdfPagesLinksProvider.updatePdfPagesLinks(pdfPages);
    }

    public interface OnNewsFlashItemListReceivedListener {
        void onNewsFlashItemListReceived(@NonNull List<NewsFlashItem> newsFlashItemList);

        void onError();
    }

    /**
     * Unlike the news-flash listener, the error callback here carries a message string.
     */
    public interface OnArticlesReceivedListener {

        void onArticlesReceived(@NonNull List<Article> articlesList);

        void onError(String errorMessage);

    }

    public interface OnPdfPageLinksReceivedListener {
        void onPdfPageLinksReceived(@NonNull List<String> linksList);

        void onError();
    }

    /**
     * Carries no data, only a signal, from ArticlesFeedProvider.
     */
    public interface OnArticlesReadyListener {
        void onArticlesReady();
    }

}
