/*
 * Holds one page of a paper: feed URL, name, image, ShowImage flag, PDF URL and version come from
 * JSON, while page number, section data and local file paths are set afterwards by code. PDFPages
 * uses getPageNum for lookups and array slots, and uses isShowImage to decide whether a page needs
 * one file or two on disk.
 */
package com.ralvania.android.data_layer.server_model.pdf_pages_model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Page {
    @SerializedName("feedUrl")
    @Expose
    private String mFeedUrl;

    @SerializedName("name")
    @Expose
    private String mName;

    @SerializedName("image")
    @Expose
    private String mImage;

    /**
     * The field has no m prefix and maps the JSON key "ShowImage" exactly, including its capital
     * S.
     */
    @SerializedName("ShowImage")
    @Expose
    private boolean ShowImage;

    @SerializedName("pdfFile")
    @Expose
    private String mPdfFileUrl;

    @SerializedName("version")
    @Expose
    private int mVersion;

    /**
     * A zero-based position across the whole paper; isFirst treats 0 as the first page, and
     * PDFPages uses the value as an array index.
     */
    private int mPageNum;

    private int mSectionNum;

    private String mSectionName;

    /**
     * A local file path that is separate from mPdfFileUrl, which comes from the pdfFile key; it
     * stays null until set, and PDFPages.getPdfFilesPaths skips it while it is null.
     */
    private String mPdfFilePath;

    private String mImageFilePath;

    public Page() {
        // Starts as "" so getImageFilePath does not return null before a path is set; @NonNull
        // does not stop setImageFilePath from storing null.
        mImageFilePath = "";
    }

    public String getFeedUrl() {
        return mFeedUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getImageUrl() {
        // A missing image becomes "", so callers never receive null from this getter.
        return mImage == null ? "" : mImage;
    }

    public String getPdfFileUrl() {
        return mPdfFileUrl;
    }

    public void setPdfFileUrl(String pdfFileUrl) {
        this.mPdfFileUrl = pdfFileUrl;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public int getPageNum() {
        return mPageNum;
    }

    public void setPageNum(int pageNum) {
        this.mPageNum = pageNum;
    }

    public void setPdfFilePath(String pdfFilePath) {
        this.mPdfFilePath = pdfFilePath;
    }

    public String getPdfFilePath() {
        return mPdfFilePath;
    }

    public boolean isFirst() {
        return mPageNum == 0;
    }

    public void setImageFilePath(String imageFilePath) {
        this.mImageFilePath = imageFilePath;
    }

    @NonNull
    public String getImageFilePath() {
        return mImageFilePath;
    }

    public int getSectionNum() {
        return mSectionNum;
    }

    public void setSectionNum(int sectionNum) {
        this.mSectionNum = sectionNum;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public void setSectionName(String sectionName) {
        this.mSectionName = sectionName;
    }

    public boolean isShowImage() {
        return ShowImage;
    }

    public void setShowImage(boolean showImage) {
        ShowImage = showImage;
    }
}
