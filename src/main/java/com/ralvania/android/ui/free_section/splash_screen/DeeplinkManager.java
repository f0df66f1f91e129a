/*
 * Routes the data URI of a launch Intent to the right screen. Web links on the site host (or any
 * subdomain of it) open the online newspaper, the free article list, or an article viewer built
 * from the link itself. Any other URI is routed by its "type" and "uri" query parameters. The
 * boolean result says whether a screen was started, so the caller knows whether the link was
 * consumed.
 */
package com.ralvania.android.ui.free_section.splash_screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;
import com.ralvania.android.utils.UrlUtils;

import java.util.Locale;

class DeeplinkManager {

    private static final String TAG = "DeeplinkManager";

    private static final String SITE_HOST = "news-site.example";

    private static boolean isSiteHost(String host) {
        if (host == null) {
            return false;
        }
        String normalized = host.toLowerCase(Locale.ROOT);
        return normalized.equals(SITE_HOST) || normalized.endsWith("." + SITE_HOST);
    }

    /**
     * Returns true only after it has issued a start for some screen. It returns false when the
     * intent, its data or the activity is null, or when the URI is neither a site link nor has a
     * "type" parameter.
     */
    static boolean handleDeeplink(Intent intent, Activity activity) {
        if (intent != null && intent.getData() != null && activity != null) {
            Uri data = intent.getData();
            if (data != null) {
                String url = data.toString();
                // web link to the site (not the app scheme)
                if (!url.contains("newsApp://deeplink") && isSiteHost(data.getHost())) {
                    // The branches are tested in order and the first match wins. This fixed path
                    // opens the online newspaper, and for a user without a subscription it also
                    // saves the "deep nosub" flag.
                    if (url.contains("home/0,7340,L-13430,00.html")) {
                        IntentUtil.getInstance().startActivityAndClearStackDeepLink(activity, NewspaperActivityOnline.class);
                        if (!UserAccountHelper.isUserSubscribed()) {
                            SharedPreferenceWrapper.save("deep nosub", true);
                        }
                    }  else if (url.contains(activity.getString(R.string.deep_link_home))) {
                        IntentUtil.getInstance().startActivityAndClearStackDeepLink(activity, FreeArticlesActivity.class);
                    } else {
                        // Any other site link is treated as an article: the query parameters are
                        // stripped and the rest is used as the article's identifier. A
                        // desktop-style link is further reduced to a guid, which is passed to
                        // setAndroid.
                        String guid = UrlUtils.stripParamsFromDeepLink(url);
                        Article article = new Article(null, null, guid);
                        if (UrlUtils.isRalvaniaDesktopLink(guid)) {
                            guid = UrlUtils.extractGuidFromMYediotLink(guid);
                            article.setAndroid(guid);
                        }

                        IntentUtil.getInstance().startArticleViewerAndClearStack(activity, article, "splash");
                    }
                    return true;
                }
                // For non-site links only "type" picks the target. A missing "uri" still builds an
                // Article whose link is null.
                String type = data.getQueryParameter("type");
                String link = data.getQueryParameter("uri");
                if (type != null) {
                    // Matching ignores case, so "Article" and "EXTERNALURL" both open the viewer.
                    // Any unknown type falls through to the free article list, the same as "feed".
                    switch (type.toLowerCase()) {
                        case "article":
                        case "externalurl":
                            Article article = new Article(null, null, link);
                            if (UrlUtils.isRalvaniaDesktopLink(link)) {
                                String guid = UrlUtils.extractGuidFromMYediotLink(link);
                                article.setAndroid(guid);
                            }
                            IntentUtil.getInstance().startArticleViewerAndClearStack(activity, article, "splash");
                            break;
                        case "feed":
                        default:
                            L.d(TAG, "go to free aticles activity from deeplink");
                            Intent intentHomeActivity = new Intent(activity, FreeArticlesActivity.class);
                            // CLEAR_TASK together with NEW_TASK empties the existing task, so the
                            // article list becomes the only screen in it.
                            intentHomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intentHomeActivity);
                            break;
                    }
                    return true;
                } else {
                    L.e(TAG, "type is null");
                }
            }
            return false;
        }
        L.e(TAG, "null data");
        return false;
    }
}
