// Stand-in for ImaSdkFactory (interactivemedia): the served versions
// (3.22.0 and later) lack calls the app makes: createAdsLoader(Context, ImaSdkSettings) and
// AdsRequest.setAdDisplayContainer.
// No ad is fetched: every ads request fails, reported to the loader's AdErrorListeners on the main
// thread as the SDK does on a phone without a connection.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class ImaSdkFactory {

    private static final ImaSdkFactory sInstance = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return sInstance;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        // Context and settings are ignored, so no setting changes what the loader does.
        return new OfflineAdsLoader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        // Setters drop their arguments; the library's container keeps and returns them.
        return new AdDisplayContainer() {
            @Override
            public void setPlayer(VideoAdPlayer player) {
            }

            @Override
            public void setAdContainer(ViewGroup container) {
            }
        };
    }

    public AdsRequest createAdsRequest() {
        // Each setter drops its argument, so the request holds no tag URL, container or progress
        // provider.
        return new AdsRequest() {
            @Override
            public void setAdTagUrl(String adTagUrl) {
            }

            @Override
            public void setAdDisplayContainer(AdDisplayContainer container) {
            }

            @Override
            public void setContentProgressProvider(ContentProgressProvider provider) {
            }
        };
    }

    private static class OfflineAdsLoader implements AdsLoader {

        private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            mErrorListeners.add(listener);
        }

        @Override
        public void addAdsLoadedListener(AdsLoadedListener listener) {
        }

        @Override
        public void requestAds(AdsRequest request) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AdErrorEvent event = new AdErrorEvent() {
                    };
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(mErrorListeners)) {
                        listener.onAdError(event);
                    }
                }
            });
        }

        @Override
        public void contentComplete() {
        }
    }
}
