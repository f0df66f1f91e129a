/*
 * Gson model of one edition section: three fields read from the JSON, plus two fields that the app
 * fills in later through setters. getPages returns the parsed list, which is null when the key is
 * missing.
 */
package com.ralvania.android.data_layer.server_model.pdf_pages_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of an edition from the JSON: its name (the edition date, "yyyy-MM-dd", as read by
 * the providers), the edition version and its pages. Section name and number are set by the app.
 */
public class Section {

    @SerializedName("name")
    @Expose
    private String mName;

    @SerializedName("version")
    @Expose
    private String mVersion;

    @SerializedName("pages")
    @Expose
    private List<Page> mPages;

    /**
     * Null until setSectionName is called.
     */
    private String mSectionName;

    /**
     * Zero until setSectionNum is called.
     */
    private int mSectionNum;

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    public List<Page> getPages() {
        return mPages;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public void setSectionName(String sectionName) {
        this.mSectionName = sectionName;
    }

    public int getSectionNum() {
        return mSectionNum;
    }

    public void setSectionNum(int sectionNum) {
        this.mSectionNum = sectionNum;
    }
}
