/*
 * Maps one channel object from JSON: a list of NewsFlashItem entries under "item" plus two title
 * strings. itemList stays null when the JSON has no "item" key, so callers of getItemList must
 * handle null.
 */
package com.ralvania.android.data_layer.server_model.news_flash_feed_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Channel {

    @SerializedName("item")
    @Expose
    private List<NewsFlashItem> itemList = null;

    @SerializedName("eng_subcategory_title")
    @Expose
    private String engSubcategoryTitle;

    @SerializedName("eng_category_title")
    @Expose
    private String engCategoryTitle;

    public String getEngSubcategoryTitle() {
        return engSubcategoryTitle;
    }

    public void setEngSubcategoryTitle(String engSubcategoryTitle) {
        this.engSubcategoryTitle = engSubcategoryTitle;
    }

    public String getEngCategoryTitle() {
        return engCategoryTitle;
    }

    public void setEngCategoryTitle(String engCategoryTitle) {
        this.engCategoryTitle = engCategoryTitle;
    }

    public List<NewsFlashItem> getItemList() {
        return itemList;
    }

    /**
     * Replaces the whole list reference that getItemList returns; the items are not copied.
     */
    public void setItem(List<NewsFlashItem> itemList) {
        this.itemList = itemList;
    }
}
