/*
 * Keeps a process-wide count of opened articles; each call to isInterstitialNeededForArticle both
 * adds one to the count and, from the new count and the given frequency, decides whether an
 * interstitial is due.
 */
package com.ralvania.android.ads;

/**
 * Counts the articles opened in this process to space out article interstitials.
 */
public class AdsManager {

    private static int sArticlesCounter = 0;

    /**
     * Counts one more article and returns true on every frequency-th one: with 2, the 2nd, 4th,
     * 6th ... article. A frequency below 1 never shows one.
     */
    public static synchronized boolean isInterstitialNeededForArticle(int frequency) {
        sArticlesCounter++;
        return frequency > 0 && sArticlesCounter % frequency == 0;
    }
}
