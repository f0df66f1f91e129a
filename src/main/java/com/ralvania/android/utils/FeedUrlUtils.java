/*
 * Fetches a feed document synchronously through Retrofit and pulls out the page links it contains.
 * GetPdfPageLinksCallable.call makes the blocking request and then scans the body text. Because it
 * blocks the calling thread, it has to run off the Android main thread, for example on an
 * executor.
 */
package com.ralvania.android.utils;

import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FeedUrlUtils {

    public static boolean isAd(String link) {
        return false;
    }

    public interface FreeUrlInterface {
        void onPageLinksReady();
    }

    public static class GetPdfPageLinksCallable implements Callable<List<String>> {

        private String mFeedUrl;

        GetPdfPageLinksCallable(String feedUrl) {
            mFeedUrl = feedUrl;
        }

        @Override
        public List<String> call() throws Exception {
            // execute blocks until the response arrives. Any exception, including one from reading
            // the body, passes out of call to the caller.
            Response<ResponseBody> responseBody = RetrofitClient.getCallsInstance().getPageFeedUrl(mFeedUrl).execute();
            return getPdfPageLinksList(responseBody.body().string());
        }

        /**
         * Plain string scan, not an XML parse. For each "<item" it takes the text between the next
         * "<link>" and the following "</", and keeps it only if it contains ".html". E.g.
         * "<item><link>a/p1.html</link>" yields "a/p1.html". The scan stops at the first missing
         * "<item" or "<link>".
         */
        private static List<String> getPdfPageLinksList(String input) {

            List<String> list = new ArrayList<>();
            int s = 0;

            do {

                // Starting at s + 1 skips the match found on the previous pass; on the first pass
                // the search begins at index 1.
                s = input.indexOf("<item", s + 1);
                if (s == -1) {
                    break;
                }

                int z = input.indexOf("<link>", s);
                if (z == -1) {
                    break;
                }
                // the next item is searched for after this link
                s = z;
                String link = input.substring(z + 6, input.indexOf("</", z));

                if (link.contains(".html")) {
                    list.add(link);
                }

            } while (true);

            return list;
        }

    }
}
