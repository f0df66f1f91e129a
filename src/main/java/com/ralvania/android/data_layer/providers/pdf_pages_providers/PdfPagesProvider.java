/*
 * Public entry point for page data. It hands out PdfPagesCallable instances, where a null date
 * means today's paper, and forwards the seven-day cover cache calls to
 * Last7DaysNewsPapersProvider.
 */
package com.ralvania.android.data_layer.providers.pdf_pages_providers;

import android.support.annotation.Nullable;

import com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download.SortedDatesTreeMap;

public class PdfPagesProvider {

    public static PdfPagesCallable getPdfPagesCallable(@Nullable String date) {
        if (date != null) {
            return new PdfPagesCallable(date);
        } else {
            return new PdfPagesCallable();
        }
    }


    public static void prepareLast7NewsPapersDatesAndCoversForCache() {
        Last7DaysNewsPapersProvider.prepareLast7NewsPapersDatesAndCoversForCache();
    }

    public static void getLast7NewsPapersDatesAndCovers(OnLast7DaysMapReceivedListener listener) {
        Last7DaysNewsPapersProvider.getLast7NewsPapersDatesAndCovers(listener);
    }

    public static void clearLast7NewsPapersDatesAndCovers() {
        Last7DaysNewsPapersProvider.clearLast7NewsPapersDatesAndCovers();
    }

    /**
     * A cached map arrives on the caller's thread and a fetched one on the UI thread; some errors
     * arrive on a background thread.
     */
    public interface OnLast7DaysMapReceivedListener {
        void onDatesAndCoverLinksReceived(SortedDatesTreeMap last7NewsPapers);

        void onError();
    }


}
