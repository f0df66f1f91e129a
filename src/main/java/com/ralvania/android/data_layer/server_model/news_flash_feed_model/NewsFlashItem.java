/*
 * Maps one news flash entry from JSON, with its ids and video flag as ints and its publication
 * date kept as the raw string. getPublicationTime parses that string with a fixed day/month/year
 * hour:minute pattern and formats it again as hour and minute only.
 */
package com.ralvania.android.data_layer.server_model.news_flash_feed_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralvania.android.utils.DateFormatUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsFlashItem {

    @SerializedName("categoryGuid")
    @Expose
    private int mCategoryGuid;

    @SerializedName("category")
    @Expose
    private String mCategory;

    @SerializedName("title")
    @Expose
    private String mTitle;

    @SerializedName("link")
    @Expose
    private String mLink;

    /**
     * Held as an int rather than a boolean, so it mirrors whatever number the JSON carries.
     */
    @SerializedName("isVideo")
    @Expose
    private int mIsVideo;

    @SerializedName("guid")
    @Expose
    private int mGuid;

    @SerializedName("link169")
    @Expose
    private String mLink169;

    @SerializedName("pubDate")
    @Expose
    private String mPubDate;

    @SerializedName("subTitle")
    @Expose
    private String mSubTitle;

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public int getCategoryGuid() {
        return mCategoryGuid;
    }

    public void setCategoryGuid(int categoryGuid) {
        this.mCategoryGuid = categoryGuid;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getPubDate() {
        return mPubDate;
    }

    public void setPubDate(String pubDate) {
        this.mPubDate = pubDate;
    }

    public int getGuid() {
        return mGuid;
    }

    public void setGuid(int guid) {
        this.mGuid = guid;
    }

    public int getIsVideo() {
        return mIsVideo;
    }

    public void setIsVideo(int isVideo) {
        this.mIsVideo = isVideo;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getLink169() {
        return mLink169;
    }

    public void setLink169(String link169) {
        this.mLink169 = link169;
    }

    /**
     * Returns "" when no date string is set; otherwise the result is only the time, so a string
     * that ends in 14:07 yields "14:07".
     */
    public String getPublicationTime() {
        if (mPubDate == null)
            return "";
        // The input must match "dd/MM/yyyy HH:mm" exactly; a new formatter is built on each call,
        // so no parsing state is shared between calls.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        Date date = null;
        // On a ParseException the stack trace is printed and date stays null, and that null is
        // still passed on to formatDate.
        try {
            date = format.parse(mPubDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The "HH:mm" pattern is applied right before formatting, so only hour and minute reach
        // the caller.
        return DateFormatUtil.getInstance().applyPattern("HH:mm").formatDate(date);
    }

}
