/*
 * Holds the current Shatap details for the process behind a lazily created singleton. The details
 * live in a static field, so every caller sees the last value set.
 */
package com.ralvania.android.utils;

import android.support.annotation.Nullable;

import com.ralvania.android.model.Shatap;

public class ShatapUtil {

    private static ShatapUtil sInstance = null;
    private static Shatap shatapDetails = null;

    public static ShatapUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ShatapUtil();
        }
        return sInstance;
    }

    public void setShatap(@Nullable Shatap shatapDetails) {
        ShatapUtil.shatapDetails = shatapDetails;
    }

    public Shatap getShatap() {
        return shatapDetails;
    }

    public boolean getIsShatapActive() {
        // A null value counts as inactive; otherwise the result comes from the details' own
        // getIsActive.
        return shatapDetails != null && shatapDetails.getIsActive();
    }
}
