/*
 * Interstitial manager for the splash screen with a time limit. The constructor only sets the ad
 * unit. initInterstitials attaches the listener, starts a load and begins an 8000 ms countdown. If
 * the countdown ends first, isTimeOver is set and a close is reported, so the listener can move
 * on, and a later load no longer triggers a pending show. Showing or opening the ad cancels the
 * countdown.
 */
package com.ralvania.android.ads.interstitial;

import android.os.CountDownTimer;
import android.util.Log;

public class SplashAdManager extends AppAdsManager {
    public final String SPlASH_UNIT_ID = "/6870/ynet_mobile/ydt.transitial.android.1/ydt.transitial.android.1.central";
    /**
     * Time limit for the splash ad in milliseconds, used both as the total and as the tick
     * interval.
     */
    private static int ADS_LOAD_TIME = 8000;
    private CountDownTimer timer;
    private boolean isTimeOver = false;

    public SplashAdManager() {
        super();
    }

    @Override
    protected void setAdUnit() {
        interstitialAd.setAdUnitId(SPlASH_UNIT_ID);
    }

    @Override
    protected void initInterstitials() {
        Log.i("interstitial", "trying to load splash: ");

        interstitialAd.setAdListener(this);
        interstitialAd.loadAd(adRequest);
        startCounter();
    }

    /**
     * Replaces the base logic instead of calling it, adding the isTimeOver check so the ad is not
     * shown after a close has already been reported.
     */
    @Override
    public void onAdLoaded() {
        if (listener != null)
            listener.onAdLoaded();
        if (adTryToShowButNotLoadedYet && !isTimeOver)
            showInterstitial();
    }


    @Override
    public void showInterstitial() {
        // The base call shows the ad or marks it pending. The timer, created by startCounter from
        // initInterstitials, is cancelled only when the ad was actually shown.
        super.showInterstitial();
        if (interstitialAd.isLoaded()) {
            timer.cancel();
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.i("interstitial", "fail to load splash");
    }

    /**
     * start counter,
     * if passed ADS_LOAD_TIME milliseconds <br/>
     * it will set isTimeOver to true and report the ad as closed
     */
    public void startCounter() {
        timer = new CountDownTimer(ADS_LOAD_TIME, ADS_LOAD_TIME) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.i("interstitial", "6 seconds end in splash");

                isTimeOver = true;
                // The base onAdClosed forwards to the listener, which then receives a close even
                // though no ad appeared.
                onAdClosed();
            }
        };
        timer.start();
    }
}
