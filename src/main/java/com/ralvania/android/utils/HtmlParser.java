/*
 * Downloads an article page and fills an Article from its meta tags by plain string search. The
 * constructor starts the asynchronous request at once, and the result goes to whichever listener
 * is set when the response or failure arrives. setOnHtmlParserInterface therefore has to be called
 * right after construction. Retrofit on Android delivers callbacks on the main thread, so a
 * listener set in the same main-thread call is in place in time. The listener is called once per
 * request, on success and on failure, with an Article that may be empty.
 */
package com.ralvania.android.utils;

import android.os.Build;
import android.text.Html;

import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HtmlParser {

    private HtmlParserInterface listener;
    private Article mArticle;

    /**
     * CONTENT_TAG matches single-quoted tags such as <meta property='og:title' content='...'>;
     * END_TAG is the closing text used by most fields.
     */
    private final String CONTENT_TAG = "' content='";
    private final String END_TAG = "'>";

    public interface HtmlParserInterface {
        void articleDidParsed(Article article);
    }

    public HtmlParser(String url) {
        mArticle = new Article();
        sendRequestToParseHtml(url);
    }

    public void sendRequestToParseHtml(final String url) {

        Call<ResponseBody> call = RetrofitClient.getCallsInstance().getDataFromPage(url);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A missing body or a parse error is swallowed, so the listener still gets the
                // Article with whatever fields were set before the failure.
                try {
                    String metaTagsData = response.body().string();
                    getDataInMetatags(metaTagsData, url);
                } catch (Exception e) {

                }

                sendTheListener();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                sendTheListener();
            }
        });
    }

    private void sendTheListener() {
        if (listener != null) {
            listener.articleDidParsed(mArticle);
        }
    }

    private void getDataInMetatags(String htmlArticle, String url) {

        // Pages shorter than 50 characters leave the Article untouched, including its link.
        if (htmlArticle.length() < 50) {
            return;
        }

        String value;
        // link and android both get the requested url, whether or not any meta tags follow.
        mArticle.setLink(url);
        mArticle.setAndroid(url);

        if (htmlArticle.contains("og:title" + CONTENT_TAG)) {
            value = getValue("og:title" + CONTENT_TAG, "' />", htmlArticle);
            value = removeHtmlFromTag(value);
            mArticle.setTitle(value);
        }

        if (htmlArticle.contains("og:heb-category" + CONTENT_TAG)) {
            value = getValue("og:heb-category" + CONTENT_TAG, END_TAG, htmlArticle);
            value = removeHtmlFromTag(value);
            mArticle.setCategory(value);
        }

        // dcPath comes from inline script. The code takes the text from "var dcPath = '" to the
        // next ";" and keeps what lies between the first and last quote, e.g. "var dcPath =
        // 'news/world';" gives "news/world". A missing ";" makes substring throw, and the path is
        // then left unset.
        if (htmlArticle.contains("var dcPath = '")) {
            try {
                String tmp = htmlArticle.substring(htmlArticle.indexOf("var dcPath = '"));
                tmp = tmp.substring(0, tmp.indexOf(";"));
                tmp = tmp.substring(tmp.indexOf("'")+1, tmp.lastIndexOf("'"));
                mArticle.setPath(tmp);
            } catch (StringIndexOutOfBoundsException ex) {

            }
        }

        if (htmlArticle.contains("og:description" + CONTENT_TAG)) {
            value = getValue("og:description" + CONTENT_TAG, "' />", htmlArticle);
            value = removeHtmlFromTag(value);
            mArticle.setDescription(value);
        }

        if (htmlArticle.contains("og:guid" + CONTENT_TAG)) {
            value = getValue("og:guid" + CONTENT_TAG, END_TAG, htmlArticle);
            value = removeHtmlFromTag(value);
            mArticle.setGuid(value);
        }

        if (htmlArticle.contains("og:author" + CONTENT_TAG)) {
            value = getValue("og:author" + CONTENT_TAG, END_TAG, htmlArticle);
            value = removeHtmlFromTag(value);
            mArticle.setAuthor(value);
        }

        if (htmlArticle.contains("og:pubDate" + CONTENT_TAG)) {
            value = getValue("og:pubDate" + CONTENT_TAG, END_TAG, htmlArticle);
            value = removeHtmlFromTag(value);
            mArticle.setArticleDate(value);
        }

        if (htmlArticle.contains("og:url" + CONTENT_TAG)) {
            value = getValue("og:url" + CONTENT_TAG, "' />", htmlArticle);
            value = removeHtmlFromTag(value);
            mArticle.setOgUrl(value);
        }

        // og:image is matched in double-quoted form, unlike the single-quoted tags above.
        if (htmlArticle.contains("og:image\" content=\"")) {
            value = getValue("og:image\" content=\"", "\"/>", htmlArticle);
            value = removeHtmlFromTag(value);
            mArticle.setImageUrl(value);
        }

        if (htmlArticle.contains("og:is_pay" + CONTENT_TAG)) {
            value = getValue("og:is_pay" + CONTENT_TAG, "'/>", htmlArticle);
        }
    }

    /**
     * Decodes entities and strips tags. The mode argument exists only from API 24 (N), so older
     * versions use the one-argument call.
     */
    private String removeHtmlFromTag(String text) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(text).toString() ;
    }

    /**
     * Returns the text between the first label and the next endLabel after it. It falls back to "'
     * />" when endLabel is absent and returns "" when neither is found. E.g. label "og:guid'
     * content='" on "...og:guid' content='42'>" gives "42". Callers check contains first, so the
     * label is present.
     */
    private String getValue(String label, String endLabel, String input) {

        String value = "";

        if (input == null) {
            return value;
        }

        int openingStart = input.indexOf(label);
        int start = openingStart + label.length();
        int end = input.indexOf(endLabel, start);

        if (end == -1) {
            end = input.indexOf("' />", start);
        }

        if (start > -1 && end > start && start < input.length()) {
            value = input.substring(start, end);
        }

        return value;
    }

    public void setOnHtmlParserInterface(HtmlParserInterface listener) {
        this.listener = listener;
    }
}
