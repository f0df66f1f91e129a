/*
 * Holds a single process-wide value, the last link opened by the article web view, which any
 * screen can replace or read through the two static accessors without holding an instance.
 */
package com.ralvania.android;

/**
 * Process-wide values shared between screens.
 */
public class Defines {

    /**
     * The last link the article web view opened; "" when none.
     */
    private static String sLastUrl = "";

    public static String getLastUrl() {
        return sLastUrl;
    }

    /**
     * A null link is stored as "".
     */
    public static void setLastUrl(String lastUrl) {
        sLastUrl = lastUrl == null ? "" : lastUrl;
    }
}
