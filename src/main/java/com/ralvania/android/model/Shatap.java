/*
 * Gson model of one sponsor entry, read-only through getters and Serializable, so it can travel as
 * an Intent extra.
 */
package com.ralvania.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A sponsor (shatap) from the sponsor feed: whether it is active, its full-screen image, the link
 * the image opens, and its branch and name for analytics. Passed to ShatapActivity in an Intent.
 */
public class Shatap implements Serializable {

    /**
     * A fixed id keeps a serialized Shatap readable by the receiving side, instead of relying on
     * an id computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("isActive")
    private boolean mIsActive;

    @SerializedName("link")
    private String mLink;

    @SerializedName("image")
    private String mImage;

    @SerializedName("branchName")
    private String mBranchName;

    @SerializedName("name")
    private String mName;

    /**
     * False when the isActive key is missing.
     */
    public boolean getIsActive() {
        return mIsActive;
    }

    public String getLink() {
        return mLink;
    }

    public String getImage() {
        return mImage;
    }

    public String getBranchName() {
        return mBranchName;
    }

    public String getName() {
        return mName;
    }
}
