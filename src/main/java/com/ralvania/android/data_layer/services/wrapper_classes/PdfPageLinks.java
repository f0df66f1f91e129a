/*
 * Pairs a page number with that page's article links; the annotations fix the JSON keys pageLinks
 * and pageNum under which it is written and read.
 */
package com.ralvania.android.data_layer.services.wrapper_classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The article links found in one page's feed, with that page's number. Stored as JSON.
 */
public class PdfPageLinks {

    @SerializedName("pageLinks")
    @Expose
    private List<String> mPageLinks;

    @SerializedName("pageNum")
    @Expose
    private int mPageNum;

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show through
     * getPageLinks.
     */
    public PdfPageLinks(List<String> pageLinks, int pageNum) {
        this.mPageLinks = pageLinks;
        this.mPageNum = pageNum;
    }

    public List<String> getPageLinks() {
        return mPageLinks;
    }

    public int getPageNum() {
        return mPageNum;
    }
}
