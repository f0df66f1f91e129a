/*
 * Gson model of the free articles feed; Gson fills mArticles from the items array, and getArticles
 * returns that list as parsed.
 */
package com.ralvania.android.data_layer.server_model.articles_feed_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The free articles feed: the "items" array of articles. Stays null when the key is missing.
 */
public class ArticlesFeed {

    @SerializedName("items")
    @Expose
    private List<Article> mArticles;

    public List<Article> getArticles() {
        return mArticles;
    }
}
