/*
 * Gson model of the settings answer, from which the app reads a single flag through isAppFlyer.
 */
package com.ralvania.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * App settings from the subscription API. A missing field reads as false.
 */
public class SettingsResponse {

    /**
     * Whether AppsFlyer tracking is on.
     */
    @SerializedName("IsAppFlyer")
    private boolean mIsAppFlyer;

    public boolean isAppFlyer() {
        return mIsAppFlyer;
    }
}
