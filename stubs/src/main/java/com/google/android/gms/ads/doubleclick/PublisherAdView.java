// Stand-in for PublisherAdView (play-services-ads; see com.google.android.gms.ads.AdListener for
// why): an empty banner view whose load fails with a network error, reported to its AdListener on
// the main thread as the library does.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private AdListener mAdListener;
    private AdSize[] mAdSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublisherAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public final void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * No check that sizes are set; the library's loadAd throws IllegalStateException without an ad
     * size and unit ID.
     */
    public final void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }
}
