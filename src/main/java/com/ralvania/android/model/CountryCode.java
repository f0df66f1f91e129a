/*
 * Gson model of one country entry. The name and dial_code keys fill the two fields, and only
 * getters exist, so they cannot be changed afterwards.
 */
package com.ralvania.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the bundled country codes list (res/raw/country_codes): the country's name and its
 * dialling prefix.
 */
public class CountryCode {

    @SerializedName("name")
    private String mName;

    @SerializedName("dial_code")
    private String mDialCode;

    public String getName() {
        return mName;
    }

    public String getDialCode() {
        return mDialCode;
    }
}
