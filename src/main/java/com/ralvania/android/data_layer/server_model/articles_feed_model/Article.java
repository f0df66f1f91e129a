/*
 * Holds one article record that Gson fills from JSON and that travels between Android components
 * as a Parcelable. Fields with @SerializedName map to feed keys, while the footer flag, category,
 * path, author, article date and og URL are filled only through setters or the parcel.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * because a Parcel has no field names and any mismatch shifts every later value.
 */
package com.ralvania.android.data_layer.server_model.articles_feed_model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralvania.android.utils.L;

public class Article implements Parcelable {

    private static final String TAG = Article.class.getSimpleName();

    @SerializedName("title")
    @Expose
    private String mTitle;

    @SerializedName("description")
    @Expose
    private String mDescription;

    @SerializedName("guid")
    @Expose
    private String mGuid;

    @SerializedName("is_video")
    @Expose
    private String mIsVideo;

    @SerializedName("red_title")
    @Expose
    private String mRedTitle;

    @SerializedName("is_pay")
    @Expose
    private String mIsPay;

    @SerializedName("media_path")
    @Expose
    private String mImageUrl;

    @SerializedName("media_type")
    @Expose
    private String mMediaType;

    @SerializedName("link")
    @Expose
    private String mLink;

    @SerializedName("android")
    @Expose
    private String mAndroid;

    @SerializedName("iphone")
    @Expose
    private String mIphone;

    @SerializedName("pubDate")
    @Expose
    private String pubDate;

    /**
     * Not mapped to any JSON key; it changes only through setIsFooter or the parcel, where it is
     * stored as a single byte.
     */
    private boolean mIsFooter = false;

    /**
     * These five fields carry no Gson annotations, so setters or the parcel fill them; mPath,
     * mAuthor and mOgUrl start as empty strings, while mCategory and mArticleDate start as null.
     */
    private String mCategory, mPath = "", mAuthor = "", mArticleDate, mOgUrl = "";

    public Article() {
    }

    /**
     * Sets only title, link and android and leaves every other field at its default; unlike
     * setLink, this constructor does not trim the link.
     */
    public Article(String title, String link, String android) {
        this.mTitle = title;
        this.mLink = link;
        this.mAndroid = android;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String mGuid) {
        this.mGuid = mGuid;
    }

    public String getIsVideo() {
        return mIsVideo;
    }

    public void setIsVideo(String mIsVideo) {
        this.mIsVideo = mIsVideo;
    }

    public String getRedTitle() {
        return mRedTitle;
    }

    public void setRedTitle(String mRedTitle) {
        this.mRedTitle = mRedTitle;
    }

    public String getIsPay() {
        return mIsPay;
    }

    public void setIsPay(String mIsPay) {
        this.mIsPay = mIsPay;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public void setMediaType(String mMediaType) {
        this.mMediaType = mMediaType;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(@Nullable String link) {
        // Trims surrounding whitespace and keeps null as null, so "  abc " is stored as "abc".
        this.mLink = link != null ? link.trim() : null;
    }

    public String getAndroid() {
        return mAndroid;
    }

    public void setAndroid(String mAndroid) {
        this.mAndroid = mAndroid;
    }

    public String getIphone() {
        return mIphone;
    }

    public void setIphone(String mIphone) {
        this.mIphone = mIphone;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * Rebuilds articles through the Parcel constructor; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    /**
     * Reads in exactly the order used by writeToParcel; a new field must be added at the same
     * position in both methods, or every later value is read into the wrong field.
     */
    public Article(Parcel in) {
        mTitle = in.readString();
        mDescription = in.readString();
        mGuid = in.readString();
        mIsVideo = in.readString();
        mRedTitle = in.readString();
        mIsPay = in.readString();
        mImageUrl = in.readString();
        mMediaType = in.readString();
        mLink = in.readString();
        mAndroid = in.readString();
        mIphone = in.readString();
        pubDate = in.readString();
        // A non-zero byte means true, which matches the 1 or 0 written for mIsFooter.
        mIsFooter = in.readByte() != 0;
        mCategory = in.readString();
        mPath = in.readString();
        mAuthor = in.readString();
        mArticleDate = in.readString();
        mOgUrl = in.readString();
    }

    public void setIsFooter(boolean isFooter) {
        this.mIsFooter = isFooter;
    }

    public boolean isFooter() {
        return this.mIsFooter;
    }

    public void setOgUrl(String ogUrl) {
        this.mOgUrl = ogUrl;
    }

    public String getOgUrl() {
        return mOgUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mTitle);
        parcel.writeString(mDescription);
        parcel.writeString(mGuid);
        parcel.writeString(mIsVideo);
        parcel.writeString(mRedTitle);
        parcel.writeString(mIsPay);
        parcel.writeString(mImageUrl);
        parcel.writeString(mMediaType);
        parcel.writeString(mLink);
        parcel.writeString(mAndroid);
        parcel.writeString(mIphone);
        parcel.writeString(pubDate);
        // The boolean is written as byte 1 or 0, and the Parcel constructor reads it back with a
        // non-zero check.
        parcel.writeByte((byte) (mIsFooter ? 1 : 0));
        parcel.writeString(mCategory);
        parcel.writeString(mPath);
        parcel.writeString(mAuthor);
        parcel.writeString(mArticleDate);
        parcel.writeString(mOgUrl);
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getmCategory() {
        return mCategory;
    }

    public void setPath(@Nullable String mPath) {
        // Uses the same trimming as setLink; passing null replaces the empty-string default, so
        // getPath can then return null.
        this.mPath = mPath != null ? mPath.trim() : null;
    }

    public void setAuthor(String mAuthor) {
        // Each call logs the new value through L.d before it is stored.
        L.d(TAG, "setting mAuthor - " + mAuthor);
        this.mAuthor = mAuthor;
    }

    public String getAuthor() {
        // Each read also logs the current value, so this getter has a logging side effect.
        L.d(TAG, "getting mAuthor - " + mAuthor);
        return mAuthor;
    }

    public void setArticleDate(String articleDate) {
        this.mArticleDate = articleDate;
    }

    public String getPath() {
        return mPath;
    }

    public String getArticleDate() {
        return mArticleDate;
    }
}
