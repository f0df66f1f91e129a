/*
 * Extends a styled text view to carry the NewsFlashItem it shows; getLink reads the link straight
 * from that item, and EndlessScroller passes the item on to its clones.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;

import com.ralvania.android.data_layer.server_model.news_flash_feed_model.NewsFlashItem;
import com.ralvania.android.subclasses.CustomTextViewAlmoniTzar;

public class NewsFlashView extends CustomTextViewAlmoniTzar{

    private final NewsFlashItem mNewsFlashItem;

    public NewsFlashView(Context context, NewsFlashItem newsFlashItem){
        super(context);
        this.mNewsFlashItem = newsFlashItem;

        init();
    }

    public String getLink(){
        return mNewsFlashItem.getLink();
    }

    public NewsFlashItem getNewsFlashItem() {
        return mNewsFlashItem;
    }
}
