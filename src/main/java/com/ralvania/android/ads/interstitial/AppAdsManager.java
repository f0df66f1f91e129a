/*
 * Base for interstitial ad managers. The constructor builds one shared ad request, creates the
 * interstitial on the application instance, and then calls the overridable setAdUnit hook so each
 * subclass can set its own unit id. As the ad's listener, it forwards load, failure and close
 * events to an optional OnAdEvent listener. showInterstitial either shows a loaded ad or records a
 * pending request, which onAdLoaded fulfils later.
 */
package com.ralvania.android.ads.interstitial;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ralvania.android.RalvaniaApp;

public class AppAdsManager extends AdListener {
    protected PublisherAdRequest adRequest;
    protected OnAdEvent listener;
    /**
     * Set when a show is requested before the ad has loaded, and cleared only once the ad is
     * actually shown.
     */
    protected boolean adTryToShowButNotLoadedYet = false;
    protected PublisherInterstitialAd interstitialAd;

    /**
     * interstitialAd must exist before setAdUnit runs, because subclass overrides call setAdUnitId
     * on it. initInterstitials is not called here, so each subclass decides when to attach the
     * listener and load.
     */
    protected AppAdsManager() {
        initAdRequest();
        interstitialAd = new PublisherInterstitialAd(RalvaniaApp.getInstance());
        setAdUnit();
    }


    private void initAdRequest() {
        adRequest = new PublisherAdRequest.Builder().build();
    }


    protected void initInterstitials() {

    }

    protected void setAdUnit() {

    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (listener != null)
            listener.onAdLoaded();

        // A show requested earlier is fulfilled now that the ad is ready.
        if (adTryToShowButNotLoadedYet)
            showInterstitial();
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        if (listener != null)
            listener.onInterstitialAdFailedToLoad(i);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (listener != null)
            listener.onAdClosed();
    }


    /**
     * shows the interstitial if it is loaded
     * <br/>
     * otherwise marks it to be shown as soon as loading finishes
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            Log.i("interstitial", "interstitial loaded");
            interstitialAd.show();
            adTryToShowButNotLoadedYet = false;
        } else {
            Log.i("interstitial", "interstitial not loaded");
            adTryToShowButNotLoadedYet = true;
        }
    }

    public void setOnAdListener(OnAdEvent listener) {
        this.listener = listener;
    }

    /**
     * Of these callbacks, this class itself calls only onAdLoaded, onInterstitialAdFailedToLoad
     * and onAdClosed.
     */
    public interface OnAdEvent {
        void onAdLoaded();

        void onInterstitialAdFailedToLoad(int errorCode);

        void onAdNotNeeded();

        void onAdClosed();

        void onAdOpened();

        void onAdLeftApplication();

        void onAdStopped();
    }

}
