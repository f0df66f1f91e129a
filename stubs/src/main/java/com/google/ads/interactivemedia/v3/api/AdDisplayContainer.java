// Stand-in for AdDisplayContainer (interactivemedia): the served versions
// (3.22.0 and later) lack calls the app makes: createAdsLoader(Context, ImaSdkSettings) and
// AdsRequest.setAdDisplayContainer.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {

    void setPlayer(VideoAdPlayer player);

    void setAdContainer(ViewGroup container);
}
