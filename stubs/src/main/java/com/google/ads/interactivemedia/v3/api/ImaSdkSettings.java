// Stand-in for ImaSdkSettings (interactivemedia): the served versions
// (3.22.0 and later) lack calls the app makes: createAdsLoader(Context, ImaSdkSettings) and
// AdsRequest.setAdDisplayContainer.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    private String mLanguage;

    /**
     * Stored only; the library has getLanguage.
     */
    public void setLanguage(String language) {
        mLanguage = language;
    }
}
