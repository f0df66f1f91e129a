/*
 * Interstitial manager for article screens. It starts loading as soon as it is constructed and
 * reloads after every close, so a fresh ad is usually ready. On a show request it either shows the
 * loaded ad or starts another load. The counter tallies show requests, while the gate that decides
 * whether to show returns true.
 */
package com.ralvania.android.ads.interstitial;

import android.util.Log;

public class ArticleAdManager extends AppAdsManager {
    private int counter;

    public final String ARTICLE_UNIT_ID = "/6870/ynet_mobile/ydt.transitial.android.1/ydt.transitial.android.1.inner";

    public ArticleAdManager() {
        counter = 0;
        // The base constructor has already set the ad unit, so attaching the listener and loading
        // can run here.
        initInterstitials();
    }

    @Override
    protected void setAdUnit() {
        interstitialAd.setAdUnitId(ARTICLE_UNIT_ID);
    }


    @Override
    protected void initInterstitials() {
        interstitialAd.setAdListener(this);
        loadInterstitial();
    }

    @Override
    public void showInterstitial() {
        counter++;
        if (isToShowInterstitial()) {
            if (interstitialAd.isLoaded()) {
                super.showInterstitial();
            } else {
                // The base pending flag is not set on this path, so this load does not show the ad
                // automatically when it finishes.
                loadInterstitial();
            }
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.i("interstitial", "failed to load article");
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Log.i("interstitial", "load ad");
        // Reloading right after a close prepares the next show request.
        loadInterstitial();
    }

    private void loadInterstitial() {
        Log.i("interstitial", "trying to load article: ");
        interstitialAd.loadAd(adRequest);
    }

    private boolean isToShowInterstitial() {
        return true;
    }
}
