/*
 * Collects, for every page of today's paper, the .html links in that page's feed and stores them
 * in shared preferences with the paper's date. updatePdfPagesLinks works on a new thread and
 * fetches each feed in turn through GetPdfPageLinksCallable. If any page fails, the old links are
 * already cleared, nothing new is saved, and the whole update runs again 30 seconds later from the
 * main looper. getExpectedFilePath builds a page's path inside today's folder through FileHelper.
 */
package com.ralvania.android.data_layer.providers.pdf_pages_providers;

import android.os.Handler;
import android.os.Looper;

import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.data_layer.services.wrapper_classes.PdfPageLinks;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class TodayPdfPagesLinksProvider {
    static final String TAG = TodayPdfPagesLinksProvider.class.getSimpleName();

    public static void updatePdfPagesLinks(final PDFPages pdfPages) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Accepts only today's paper; otherwise the exception is thrown on this worker
                // thread, not to the caller.
                if (!pdfPages.isTodayNewsPaper()) {
                    throw new RuntimeException("pdf pages links not used with not today newspaper");
                }

                List<PdfPageLinks> pdfLinks = new ArrayList<>();
                // Clears old links before fetching, so none are stored while a fetch runs or after
                // it fails.
                SharedPrefsUtil.getInstance().cleanPdfPagesLinks(RalvaniaApp.getInstance());
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                Page[] pagesArray = pdfPages.getPagesArray();
                boolean success = true;
                // Fetches pages one after another. A failing page is skipped and marks the run as
                // failed; the remaining pages are still fetched, but their links are then not
                // saved.
                for (Page page : pagesArray) {
                    try {
                        Future<List<String>> getPdfPagesLinksFuture = executorService.submit(new GetPdfPageLinksCallable(page.getFeedUrl()));
                        List<String> pdfPageLinksList = getPdfPagesLinksFuture.get();
                        PdfPageLinks pdfPageLinks = new PdfPageLinks(pdfPageLinksList, page.getPageNum());
                        pdfLinks.add(pdfPageLinks);
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                        success = false;
                    }
                }
                L.d(TAG, "pdfLinks list info - size = " + pdfLinks.size() + " pagesArray size =" + pagesArray.length);
                L.d(TAG, "saving pdf pages links");

                if (success) {
                    // Saves the date before the list itself.
                    SharedPrefsUtil.getInstance().savePdfPagesLinksDate(pdfPages.getDate());
                    SharedPrefsUtil.getInstance().savePdfPagesLinks(pdfLinks);
                } else {
                    // The retry reuses the same PDFPages object and starts a fresh thread,
                    // repeating every 30 seconds until a run succeeds.
                    scheduleRetryUpdate(pdfPages);
                }

                executorService.shutdown();
            }

            private void scheduleRetryUpdate(final PDFPages pdfPages) {
                // Posting to the main looper delays the retry without keeping this worker thread
                // alive.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TodayPdfPagesLinksProvider.updatePdfPagesLinks(pdfPages);
                    }
                }, TimeUnit.SECONDS.toMillis(30));
            }
        });
        thread.start();
    }

    /**
     * Combines today's folder with the page and its page and section numbers.
     */
    private static String getExpectedFilePath(Page page) {
        String expectedFilePath = FileHelper.getInstance()
                .createPdfFilePath(FileHelper.getInstance()
                        .getTodayFolder()
                        .getAbsolutePath(), page, page.getPageNum(), page.getSectionNum());
        L.d(TAG, "expected file path = " + expectedFilePath);
        return expectedFilePath;
    }

    private static class GetPdfPageLinksCallable implements Callable<List<String>> {
        private String mFeedUrl;

        GetPdfPageLinksCallable(String feedUrl) {
            mFeedUrl = feedUrl;
        }

        @Override
        public List<String> call() throws Exception {
            // Blocking request for the page's feed; the body is read whole into one string.
            Call<ResponseBody> feedCall = RetrofitClient.getCallsInstance().getPageFeedUrl(mFeedUrl);
            Response<ResponseBody> pageLinksResponseBody = feedCall.execute();
            String feedHtmlBody = pageLinksResponseBody.body().string();
            return getPdfPageLinksList(feedHtmlBody);
        }

        /**
         * Scans for "<item" tags and takes the text between the first "<link>" after each one and
         * the next "</". The search starts at offset 1 and resumes just past each link found;
         * links without ".html" are dropped. For example,
         * "x<item><link>a.html</link></item><item><link>b.jpg</link>" yields only "a.html".
         */
        private static List<String> getPdfPageLinksList(String feedHtmlBody) {
            List<String> pageLinks = new ArrayList<>();
            String itemString = "<item";
            int itemIndex = 0;
            while (true) {
                itemIndex++;
                int itemBeginIndex = feedHtmlBody.indexOf(itemString, itemIndex);
                if (itemBeginIndex != -1) {
                    /*here we make assumption that link is the first tag in xml after item */
                    int linkBeginIndex = feedHtmlBody.indexOf("<link>", itemBeginIndex);
                    // An item with no later link ends the scan, keeping the links already
                    // collected.
                    if (linkBeginIndex == -1) {
                        break;
                    }
                    String pageLink = feedHtmlBody.substring(linkBeginIndex + "<link>".length(), feedHtmlBody.indexOf("</", linkBeginIndex));
                    if (pageLink.contains(".html")) {
                        pageLinks.add(pageLink);
                    }
                    itemIndex = linkBeginIndex;
                } else {
                    break;
                }
            }
            return pageLinks;
        }
    }
}
