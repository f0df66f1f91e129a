/*
 * Gson model of the outer two levels of the news-flash JSON; callers walk getRss().getChannel() to
 * reach the channel, and each step returns null when its key is missing.
 */
package com.ralvania.android.data_layer.server_model.news_flash_feed_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * News-flash feed: {"rss": {"channel": {...}}}.
 */
public class NewsFlashFeed {

    @SerializedName("rss")
    @Expose
    private Rss rss;

    public Rss getRss() {
        return rss;
    }

    /**
     * Static, so Gson can create it by reflection without an outer NewsFlashFeed instance.
     */
    public static class Rss {

        @SerializedName("channel")
        @Expose
        private Channel channel;

        public Channel getChannel() {
            return channel;
        }
    }
}
