// Stand-in for AdsLoader (interactivemedia): the served versions
// (3.22.0 and later) lack calls the app makes: createAdsLoader(Context, ImaSdkSettings) and
// AdsRequest.setAdDisplayContainer.
package com.google.ads.interactivemedia.v3.api;

/**
 * No remove calls; the library's loader can remove listeners.
 */
public interface AdsLoader {

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdsLoadedListener(AdsLoadedListener listener);

    void requestAds(AdsRequest request);

    void contentComplete();
}
