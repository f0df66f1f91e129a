// Stand-in for GoogleAnalytics (play-services-analytics). The served versions do not fit: 16.0.1
// and 17.0.0 are shells whose implementation (play-services-analytics-impl) is not served, and 8.4.0
// needs Play services 8.4.0, which clashes with the 15.0.1 base and basement in the build. The
// analytics stand-ins build the hits and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    /**
     * The context is ignored here; the library builds its analytics service from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
