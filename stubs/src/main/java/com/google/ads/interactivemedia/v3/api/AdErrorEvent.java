// Stand-in for AdErrorEvent (interactivemedia): the served versions
// (3.22.0 and later) lack calls the app makes: createAdsLoader(Context, ImaSdkSettings) and
// AdsRequest.setAdDisplayContainer.
package com.google.ads.interactivemedia.v3.api;

/**
 * Lacks the library's getError().
 */
public interface AdErrorEvent {

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
