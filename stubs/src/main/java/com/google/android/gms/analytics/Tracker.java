// Stand-in for Tracker (play-services-analytics; see GoogleAnalytics for why): it keeps its
// parameters, a random client id among them, and drops every hit it is given: nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tracker {

    private final Map<String, String> mParams = new HashMap<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
        mParams.put("&cid", UUID.randomUUID().toString());
    }

    /**
     * Ignored; the library then adds the advertising id to sent hits.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public String get(String key) {
        return mParams.get(key);
    }

    public void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
    }
}
