// Stand-in for HitBuilders (play-services-analytics; see GoogleAnalytics for why): builds the hit
// parameters under the Measurement Protocol keys.
package com.google.android.gms.analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builders collect hit parameters under Measurement Protocol keys in a private map: each subclass
 * constructor puts its hit type under &t, setters add keys through set, setCampaignParamsFromUrl
 * maps the utm_ and gclid query pairs it knows, and build returns a copy of the map.
 */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> mParams = new HashMap<>();

        protected final T set(String key, String value) {
            mParams.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        /**
         * Takes the utm_ campaign parameters from the URL's query (or from the text itself when it
         * has no '?').
         */
        public T setCampaignParamsFromUrl(String url) {
            String query = url.substring(url.indexOf('?') + 1);
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals <= 0) {
                    continue;
                }
                String key = campaignKey(pair.substring(0, equals));
                if (key != null) {
                    try {
                        set(key, URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        // a value that cannot be decoded is left out
                    }
                }
            }
            return (T) this;
        }

        private static String campaignKey(String name) {
            switch (name) {
                case "utm_source":
                    return "&cs";
                case "utm_medium":
                    return "&cm";
                case "utm_campaign":
                    return "&cn";
                case "utm_term":
                    return "&ck";
                case "utm_content":
                    return "&cc";
                case "gclid":
                    return "&gclid";
                default:
                    return null;
            }
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
