/*
 * Builds one shared pair of ad managers, splash and article, and funnels their callbacks to a
 * single static AdEventListener. The two managers' failure events are told apart because the
 * splash manager reports through an anonymous adapter that calls onSplashAdFailed, while the
 * article manager reports straight to this object, which calls onArticleAdFailed. Close events
 * from both end in listener.onAdClosed, and every listener call is null-checked.
 */
package com.ralvania.android.ads.interstitial;

import android.util.Log;

/**
 * Eager singleton that owns both ad managers and relays their events to a single AdEventListener.
 */
public class SuperAdManager implements AppAdsManager.OnAdEvent {


    /**
     * Created at class load, so the constructor wires both managers before any getInstance call
     * has set the listener; events arriving while it is null are dropped.
     */
    private static final SuperAdManager ourInstance = new SuperAdManager();
    /**
     * Static and read afresh on every event, so swapping it through getInstance redirects events
     * from both managers at once.
     */
    private static AdEventListener listener;
    private SplashAdManager splashAdManager;
    private ArticleAdManager articleAdManager;

    /**
     * Each call replaces the static listener, so only the latest caller receives events.
     */
    public static SuperAdManager getInstance(AdEventListener listener) {
        SuperAdManager.listener = listener;
        return ourInstance;
    }

    private SuperAdManager() {
        splashAdManager = new SplashAdManager();
        // A separate adapter is needed because this class's own failure callback maps to article
        // failures; here the same callback becomes onSplashAdFailed, and every other event is
        // forwarded unchanged.
        splashAdManager.setOnAdListener(new AppAdsManager.OnAdEvent() {
            @Override
            public void onAdLoaded() {
                SuperAdManager.this.onAdLoaded();
            }

            @Override
            public void onInterstitialAdFailedToLoad(int errorCode) {
                if (listener != null)
                    listener.onSplashAdFailed();
            }

            @Override
            public void onAdClosed() {
                SuperAdManager.this.onAdClosed();
            }

            @Override
            public void onAdNotNeeded() {
                SuperAdManager.this.onAdNotNeeded();
            }

            @Override
            public void onAdOpened() {
                SuperAdManager.this.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                SuperAdManager.this.onAdLeftApplication();
            }

            @Override
            public void onAdStopped() {
                SuperAdManager.this.onAdStopped();
            }
        });
        // The article manager starts loading here, while the splash manager waits for
        // loadSplashAds.
        articleAdManager = new ArticleAdManager();
        // Registering this object makes its onInterstitialAdFailedToLoad the article failure path.
        articleAdManager.setOnAdListener(this);

    }

    public void loadSplashAds() {
        splashAdManager.initInterstitials();
    }

    public void startSplashCounter() {
        splashAdManager.startCounter();
    }

    @Override
    public void onAdLoaded() {
        Log.i("interstitial", "onAdLoaded : ");
    }

    @Override
    public void onInterstitialAdFailedToLoad(int errorCode) {
        // Failures from the article manager arrive here and are reported as article failures.
        if (listener != null)
            listener.onArticleAdFailed();
    }

    /**
     * Reached by both managers, so the listener cannot tell which ad was closed.
     */
    @Override
    public void onAdClosed() {
        if (listener != null)
            listener.onAdClosed();
    }


    @Override
    public void onAdNotNeeded() {
        Log.i("interstitial", "onAdNotNeeded : ");
    }


    public void showSplashInterstitial() {
        splashAdManager.showInterstitial();
    }

    public void showArticleInterstitial() {
        articleAdManager.showInterstitial();
    }

    /**
     * Opened, left-application and stopped events from either manager end here and are ignored.
     */
    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLeftApplication() {

    }


    @Override
    public void onAdStopped() {

    }


    /**
     * Implemented by the caller passed to getInstance; methods are called only when a listener is
     * set.
     */
    public interface AdEventListener {
        void onSplashAdFailed();

        void onArticleAdFailed();

        void onAdClosed();
    }
}
