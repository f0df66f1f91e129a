// Stand-in for AdEvent (interactivemedia): the served versions
// (3.22.0 and later) lack calls the app makes: createAdsLoader(Context, ImaSdkSettings) and
// AdsRequest.setAdDisplayContainer.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    /**
     * Only six of the library's event types.
     */
    enum AdEventType {
        ALL_ADS_COMPLETED, CLICKED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, LOADED, RESUMED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();
}
