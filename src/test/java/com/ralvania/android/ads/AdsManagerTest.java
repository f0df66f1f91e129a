/*
 * Checks that isInterstitialNeededForArticle alternates its answer across repeated calls with the
 * same argument, and returns false for zero.
 */
package com.ralvania.android.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The article viewer shows an interstitial on every second article.
 */
public class AdsManagerTest {

    @Test
    public void everySecondArticleGetsAnInterstitial() {
        // The answer depends on earlier calls, so the three calls below must alternate, whatever
        // the first one gives.
        boolean first = AdsManager.isInterstitialNeededForArticle(2);
        boolean second = AdsManager.isInterstitialNeededForArticle(2);
        assertNotEquals(first, second);
        assertNotEquals(second, AdsManager.isInterstitialNeededForArticle(2));
        assertFalse(AdsManager.isInterstitialNeededForArticle(0));
    }
}
