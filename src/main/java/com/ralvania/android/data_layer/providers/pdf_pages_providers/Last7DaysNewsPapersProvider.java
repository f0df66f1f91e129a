/*
 * Keeps a process-wide cache of the newest seven newspaper dates, each mapped to its cover image
 * URL, with a JSON copy in shared preferences. prepareLast7NewsPapersDatesAndCoversForCache
 * restores the map at startup and refreshes it if needed. getLast7NewsPapersDatesAndCovers either
 * answers from the cache at once or starts one background fetch. The fetch runs
 * GetLast7NewsPapersDatesCallable on a worker thread, stores the result, clears the "should
 * update" flag and reports to the listener on the current activity's UI thread. The static map,
 * listener and in-progress flag are shared between the calling thread and the worker.
 */
package com.ralvania.android.data_layer.providers.pdf_pages_providers;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Section;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download.SortedDatesTreeMap;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class Last7DaysNewsPapersProvider {

    private static final String TAG = Last7DaysNewsPapersProvider.class.getSimpleName();
    /**
     * Last fetched or restored map; it counts as complete only when it holds exactly seven
     * entries.
     */
    private static SortedDatesTreeMap sLast7NewsPapersMap;
    /**
     * Holds only the most recent caller's listener, so when requests overlap only the last caller
     * is notified.
     */
    @Nullable
    private static PdfPagesProvider.OnLast7DaysMapReceivedListener sLast7DaysMapReceivedListener;
    /**
     * Set before a fetch starts and reset in the fetch thread's finally block, so requests made
     * during a fetch start no second one.
     */
    private static boolean sInProgress;

    /**
     * Blanks the stored JSON and empties the in-memory map; with size zero, the next request goes
     * to the server.
     */
    static void clearLast7NewsPapersDatesAndCovers() {
        SharedPreferenceWrapper
                .save("last 7", "");
        if (sLast7NewsPapersMap != null) {
            sLast7NewsPapersMap.clear();
        }
    }

    /**
     * Replies synchronously from the cache when it is complete and not flagged; otherwise starts a
     * fetch whose result reaches the listener later. A null listener forces a fetch, which lets
     * the startup warm-up refresh the cache with nobody waiting.
     */
    static void getLast7NewsPapersDatesAndCovers(@Nullable PdfPagesProvider.OnLast7DaysMapReceivedListener listener) {
        sLast7DaysMapReceivedListener = listener;
        if (isLast7DaysAndNewsPapersNeedsToBeUpdated() || listener == null) {
            if (sInProgress) {
                L.d(TAG, "sInProgress, returning.");
                if (listener != null) {
                    sLast7DaysMapReceivedListener = listener;
                }
                return;
            }
            sInProgress = true;
            getLast7NewsPapersDatesAndCoversFromServer();
        } else {
            // Runs on the caller's thread and passes the cached map object itself.
            listener.onDatesAndCoverLinksReceived(sLast7NewsPapersMap);
        }
    }

    private static void getLast7NewsPapersDatesAndCoversFromServer() {
        // The worker thread blocks on this executor's future, and the executor is shut down in
        // finally whatever the outcome.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Callable<SortedDatesTreeMap> getLast7NewsPapersDateCallable = new
                            GetLast7NewsPapersDatesCallable();
                    Future<SortedDatesTreeMap> getLast7NewsPapersDateTaskFuture = executor
                            .submit(getLast7NewsPapersDateCallable);
                    // A RuntimeException inside the callable, such as the one for an unparsable
                    // date, surfaces here as ExecutionException and ends in onError.
                    sLast7NewsPapersMap = getLast7NewsPapersDateTaskFuture.get();
                    saveLast7DaysMapToSharedPrefs(sLast7NewsPapersMap);
                    // Cleared even when the map has fewer than seven entries; the size check in
                    // isLast7DaysAndNewsPapersNeedsToBeUpdated still forces the next refetch.
                    SharedPreferenceWrapper.save("should update", false);
                    final Activity currentActivity = RalvaniaApp
                            .getInstance().getCurrentActivity();
                    // With no live activity, the listener is not called on success, although the
                    // map is already stored.
                    if (currentActivity != null && !currentActivity.isDestroyed()) {
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sLast7DaysMapReceivedListener != null) {
                                    // A partial result, for example six days found within the
                                    // attempt limit, is reported as an error rather than
                                    // delivered.
                                    if (sLast7NewsPapersMap != null && sLast7NewsPapersMap.size() == 7) {
                                        sLast7DaysMapReceivedListener.onDatesAndCoverLinksReceived(sLast7NewsPapersMap);
                                    } else {
                                        sLast7DaysMapReceivedListener.onError();
                                    }
                                }
                            }
                        });
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    // Unlike the success path, this runs on the worker thread.
                    if (sLast7DaysMapReceivedListener != null) {
                        sLast7DaysMapReceivedListener.onError();
                    }
                } finally {
                    sInProgress = false;
                    executor.shutdown();
                }
            }
        });
        thread.start();
    }

    private static void saveLast7DaysMapToSharedPrefs(SortedDatesTreeMap last7NewsPaperMap) {
        Type type = new TypeToken<SortedDatesTreeMap>() {
        }.getType();
        String datesToSave = new Gson().toJson(last7NewsPaperMap, type);
        SharedPreferenceWrapper
                .save("last 7", datesToSave);
    }

    /**
     * Needs an update when the map is missing, holds other than seven entries, or the "should
     * update" preference is set. For example, a six-entry map needs an update even if the flag is
     * false.
     */
    private static boolean isLast7DaysAndNewsPapersNeedsToBeUpdated() {
        boolean shouldUpdate = SharedPreferenceWrapper.getBoolean("should update");
        boolean needsUpdate = sLast7NewsPapersMap == null || sLast7NewsPapersMap.size() != 7 || shouldUpdate;

        L.d(TAG, "should update last 7 news papers? " + shouldUpdate +
                " sLast7NewsPapersMap == null? " + (sLast7NewsPapersMap == null) +
                " sLast7NewsPapersMap.size()? " +
                (sLast7NewsPapersMap != null ? sLast7NewsPapersMap.size() : "null") +
                " should update? " + needsUpdate);
        return needsUpdate;
    }

    /**
     * Restores the map from the "last 7" JSON and, if it is incomplete or flagged, refreshes it in
     * the background with no listener.
     */
    static void prepareLast7NewsPapersDatesAndCoversForCache() {
        L.methodFlow(TAG, "prepareLast7NewsPapersDatesAndCoversForCache");
        Type type = new TypeToken<SortedDatesTreeMap>() {
        }.getType();
        String datesString = SharedPreferenceWrapper.getString("last 7");
        sLast7NewsPapersMap = new Gson().fromJson(datesString, type);
        if (isLast7DaysAndNewsPapersNeedsToBeUpdated()) {
            getLast7NewsPapersDatesAndCovers(null);
        }
    }

    /**
     * Fetches today's paper first, then walks back one day at a time until seven dates have
     * covers.
     */
    private static class GetLast7NewsPapersDatesCallable implements
            Callable<SortedDatesTreeMap> {

        @Override
        public SortedDatesTreeMap call() {
            L.methodFlow(TAG, "GetLast7NewsPapersDates call");
            final SortedDatesTreeMap last7NewsPapers = new SortedDatesTreeMap();
            Date today;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            try {
                Future<PDFPages> todayNewsPapperPdfPages = executorService.submit(new
                        PdfPagesCallable());
                PDFPages pdfPages = todayNewsPapperPdfPages.get(Integer.MAX_VALUE,
                        TimeUnit.SECONDS);
                // The cover is the first page of the first section. Its key is the date
                // PdfPagesCallable copied from that section's name, the same kind of key used for
                // past days below.
                String url = pdfPages.getSections().get(0).getPages().get(0).getImageUrl();
                last7NewsPapers.put(pdfPages.getDate(), url);
                SimpleDateFormat formatterToAppDates =
                        new SimpleDateFormat("yyyy-MM-dd", new Locale("iw"));
                // Today's date string must be in yyyy-MM-dd form; a parse failure is rethrown
                // unchecked and reaches the outer future as ExecutionException.
                today = formatterToAppDates.parse(pdfPages.getDate());
            } catch (ParseException e) {
                throw new RuntimeException("couldnt parse today string date to " +
                        "Date object");
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
                // A null result leaves the shared map null, so the listener gets onError.
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            // Starts one day before today; the calendar moves back only after a successful fetch.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            int i = 0;
            // Stops at seven entries or after 25 attempts, failed ones included. A failed day is
            // not skipped: three failures on the same day use three attempts, and that day is
            // requested each time. If a fetched section name equals an existing key, put replaces
            // it and the size does not grow.
            while (last7NewsPapers.size() != 7 && i < 25) {
                L.d(TAG, "in loop data: iteration " + i + "  map size: " + last7NewsPapers.size());

                // Past dates are sent with slashes, unlike the dashed form parsed for today.
                String date = new SimpleDateFormat("yyyy/MM/dd", new Locale("iw"))
                        .format(calendar.getTime());
                Future<PDFPages> newsPagesPdfPagesFuture;
                try {
                    // Asks for the raw response, so the key becomes the first section's name as
                    // the server sends it.
                    newsPagesPdfPagesFuture = executorService.submit(new
                            PdfPagesCallable(date, true));
                    PDFPages pdfPages = newsPagesPdfPagesFuture.get(Integer.MAX_VALUE,
                            TimeUnit.SECONDS);
                    Section section = pdfPages.getSections().get(0);
                    String sectionDate = section.getName();
                    Page coverPage = section.getPages().get(0);
                    final String coverUrlToAdd = coverPage.getImageUrl();
                    final Activity activity = RalvaniaApp.getInstance().getCurrentActivity();
                    if (activity != null) {
                        // Preloads the cover bitmap into Glide on the UI thread, skipped once the
                        // activity is destroyed or finishing; the map entry is added either way.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isDestroyed() && !activity.isFinishing()) {
                                    Glide.with(activity)
                                            .load(coverUrlToAdd)
                                            .asBitmap()
                                            .preload();
                                }
                            }
                        });
                    }
                    last7NewsPapers.put(sectionDate, coverUrlToAdd);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    e.printStackTrace();
                }
                i++;
            }
            executorService.shutdown();
            return last7NewsPapers;
        }
    }

}
