package com.ralvania.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

public class UrlUtils {
    private static final String TAG = "UrlUtils";

    /**
     * Standard article links shorter than this give an empty guid.
     */
    private static final int ARTICLE_LINK_MIN_LENGTH = 57;

    private static final String NEWSFLASH_STR = "newsflash";
    private static final String YEDIOT_STR = "newsapp";
    private static final String KAYTANA_STR = "kaytana";
    private static final String RAMBLE_STR = "webapp.rumble.me";
    private static final String OUTBRAIN_STR = "outbrain";
    private static final String MEDIADOWNLOAD_NO_GUID = "mediadownload.newsapp";


    /**
     * Extract article guid from url (articleLink)
     *
     * @param link - url string
     * @return Extracted article guid or empty string
     */
    public static String extractGuidFromLink(String link) {
        // A null link, or one that is neither a news-site nor a newsflash link, gives "".
        if (checkIfLinkNotNull(link)) {
            if (isYediotLink(link) || isNewsflashLink(link)) {
                String guid = "";
                try {
                    // case: hybrid url
                    if (link.contains("-android")) {
                        // Takes the 7 characters before the last "-android". For example,
                        // "...L-1234567-android,00.html" gives "1234567".
                        guid = link.substring(link.lastIndexOf("-android") - 7, link.lastIndexOf("-android"));
                    // case: url is from a newsflash
                    } else if (link.contains(NEWSFLASH_STR)) {
                        // Relies on a trailing "/" after a 7-character id. For example,
                        // "x/1234567/" gives substring(2, 9), which is "1234567".
                        guid = link.substring(link.length() - 8, link.lastIndexOf("/"));
                    // case: standard article url
                    } else if (link.length() >= ARTICLE_LINK_MIN_LENGTH) {
                        // Without ",00", lastIndexOf returns -1, so the start becomes -8 and the
                        // call throws.
                        guid = link.substring(link.lastIndexOf(",00") - 7, link.lastIndexOf(",00"));
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    L.e(TAG, "exception in url: " + link + ", msg: " + e.getMessage());
                }
                return guid;
            }
        }
        return "";
    }

    /**
     * Extract article guid from mobile site url (articleLink)
     *
     * @param articleLink - url string
     * @return Article URL in webview format
     */
    public static String extractGuidFromMYediotLink(String articleLink) {
        // A null link throws NullPointerException here, and it is not caught. If extraction fails,
        // the URL is still built, with an empty guid.
        String guid = "";
        try {
            if (articleLink.contains("-android,00")) {
                guid = UrlUtils.extractGuidFromLink(articleLink);
            } else if (articleLink.contains(",00")) {
                guid = articleLink.substring(
                        articleLink.lastIndexOf(",00") - 7,
                        articleLink.lastIndexOf(",00"));
            } else {
                // If "Articles/" is absent, indexOf gives -1. The start is then 8, so the text
                // from index 8 onward is returned.
                guid = articleLink.substring(
                        articleLink.indexOf("Articles/") + 9,
                        articleLink.length());
            }
        } catch (StringIndexOutOfBoundsException e) {
            L.e("index out of bounds in url: " + articleLink);
            e.printStackTrace();
        }
        return "https://www.newsapp.example/Iphone/Html/Newsapp/0,,L-Article-V7-" + guid + "-android,00.html";
    }

    /**
     * Extract article guid from mobile site url (articleLink)
     *
     * @param articleLink - url string
     * @return Extracted article guid
     */
    public static String extractIdFromMYediotLink(String articleLink) {
        // Same extraction as above, but returns the id itself. A failure gives "".
        String articleId = "";
        try {
            if (articleLink.contains("-android,00")) {
                articleId = UrlUtils.extractGuidFromLink(articleLink);
            } else if (articleLink.contains(",00")) {
                articleId = articleLink.substring(
                        articleLink.lastIndexOf(",00") - 7,
                        articleLink.lastIndexOf(",00"));
            } else {
                articleId = articleLink.substring(
                        articleLink.indexOf("Articles/") + 9,
                        articleLink.length());
            }
        } catch (StringIndexOutOfBoundsException e) {
            L.e("index out of bounds in url: " + articleLink);
            e.printStackTrace();
        }
        return articleId;
    }

    /**
     * Checks whether the link belongs to the news site and is none of the
     * excluded link types (rumble, outbrain, kaytana, media download,
     * taboola redirect or site subdomain)
     *
     * @param link Link for checking
     * @return true for a news site link that is not excluded
     */
    private static boolean isYediotLink(String link) {
        return (!isRambleLink(link) && !isOutbrainLink(link)) &&
                !link.contains(KAYTANA_STR) &&
                !isMediaDownloadNoGuidLink(link) &&
                link.contains(YEDIOT_STR) &&
                !isTrcTaboolaLink(link) &&
                !isSiteYedLink(link);
    }

    /**
     * A null link gives "". Only links containing the www or qa hosts are parsed, and all others
     * give "".
     */
    public static String getGuid(String articleLink) {
        String guid = "";
        if (articleLink == null) return guid;
        L.d("getGuid: articleLink => " + articleLink);
        if (articleLink.contains("//www.newsapp.example")
                || articleLink.contains("//qa.newsapp")) {
            // Only a "-android" marker selects this branch. Other links are parsed by their ",00".
            if (articleLink.contains("-android")) {
                guid = articleLink.substring(articleLink.lastIndexOf("-android") - 7, articleLink.lastIndexOf("-android"));
            } else {
                guid = articleLink.substring(articleLink.lastIndexOf(",00") - 7, articleLink.lastIndexOf(",00"));
            }
        }
        return guid;
    }

    /**
     * Generates share link from desktop site article link
     *
     * @param link - article link
     * @return shareUrl - super share url
     */
    public static String generateShareUrl(String link) {
        String shareUrl;
        // Links that are not desktop article links are returned unchanged.
        if (isRalvaniaDesktopLink(link)) {
            String articleId = extractIdFromMYediotLink(link);
            shareUrl = "https://m.newsapp.example/Articles/" + articleId;
        } else {
            shareUrl = link;
        }
        return shareUrl;
    }

    /**
     * Checks if an external link is from the site subdomain
     *
     * @param link - url
     * @return true in case of it is a link from the site subdomain
     */
    private static boolean isSiteYedLink(String link) {
        return link.contains("site.newsapp");
    }

    private static boolean isTrcTaboolaLink(String link) {
        return link.contains("http://trc.taboola.com/");
    }

    private static boolean isMediaDownloadNoGuidLink(String link) {
        return link.contains(MEDIADOWNLOAD_NO_GUID);
    }

    private static boolean isNewsflashLink(String link) {
        return link.contains(NEWSFLASH_STR);
    }


    private static boolean isRambleLink(String link) {
        return link.contains(RAMBLE_STR);
    }

    private static boolean isOutbrainLink(String link) {
        return link.contains(OUTBRAIN_STR);
    }

    public static String removeLinkEndSpace(String link) {
        String resultDecode = link;
        if (link.contains("%20")) {
            try {
                resultDecode = URLDecoder.decode(link, "UTF-8");
                resultDecode = link.endsWith("/") ? resultDecode.substring(0, resultDecode.length() - 1) : resultDecode;
                resultDecode = resultDecode.trim();
                resultDecode = link.endsWith("/") ? resultDecode + "/" : resultDecode;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return resultDecode;
    }

    public static String stripParamsFromDeepLink(String deepLink) {
        int indexOfQuestionMark = deepLink.contains("?") ? deepLink.indexOf("?") : -1;
        if (indexOfQuestionMark != -1) {
            deepLink = deepLink.substring(0, indexOfQuestionMark);
        }
        return deepLink;
    }

    /**
     * Checks if an external link is from the desktop site and ends with "00.html".
     * Each desktop article link ends with "L-<guid>,00.html"
     *
     * @param link - url
     * @return true for desktop site article link
     */
    public static boolean isRalvaniaDesktopLink(String link) {
        // The host must equal the desktop host exactly. A link that does not parse as a URL skips
        // this check and is judged only by its suffix.
        try {
            if (!new URL("https://www.newsapp.example/").getHost().equals(new URL(link).getHost())) {
                return false;
            }
        } catch (Exception e) {
            //fine, link is not a URL
        }
        if (!link.endsWith("00.html")) {
            return false;
        }
        return true;
    }

    /**
     * Checks is link not null
     *
     * @param link - url string
     * @return - Is link not null
     */
    private static boolean checkIfLinkNotNull(String link) {
        return link != null;
    }

}
