/*
 * Unit-tests the pure link functions of UrlUtils under the plain Robolectric runner, with no app
 * started. It covers guid extraction from three link shapes, the desktop host check, the share
 * URL, the app-style article link and the stripping of deep link query parameters.
 */
package com.ralvania.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The link rules that the article viewer and the deep links rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    /**
     * The guid is the number after L- in this desktop link.
     */
    private static final String DESKTOP = "https://www.newsapp.example/articles/0,7340,L-5123456,00.html";

    @Test
    public void guidIsTakenFromEachKindOfArticleLink() {
        assertEquals("5123456", UrlUtils.extractGuidFromLink(DESKTOP));
        assertEquals("7654321", UrlUtils.extractGuidFromLink(
                "https://www.newsapp.example/Iphone/Html/Newsapp/0,,L-Article-V7-7654321-android,00.html"));
        assertEquals("1234567", UrlUtils.extractGuidFromLink("https://www.newsapp.example/newsflash/1234567/"));
        // An unrecognised link and null both yield the empty string, not null.
        assertEquals("", UrlUtils.extractGuidFromLink("https://webapp.rumble.me/newsapp/x,00.html"));
        assertEquals("", UrlUtils.extractGuidFromLink(null));
    }

    @Test
    public void onlyDesktopHostArticleLinksGetTheShareUrl() {
        assertTrue(UrlUtils.isRalvaniaDesktopLink(DESKTOP));
        assertFalse(UrlUtils.isRalvaniaDesktopLink("https://other.example/articles/0,7340,L-5123456,00.html"));
        // The share URL is built from the guid alone, so the rest of the desktop path is dropped;
        // a non-desktop link comes back unchanged.
        assertEquals("https://m.newsapp.example/Articles/5123456", UrlUtils.generateShareUrl(DESKTOP));
        assertEquals("https://other.example/a", UrlUtils.generateShareUrl("https://other.example/a"));
        // This returns a full app-style article link built around the guid, not the guid itself.
        assertEquals("https://www.newsapp.example/Iphone/Html/Newsapp/0,,L-Article-V7-5123456-android,00.html",
                UrlUtils.extractGuidFromMYediotLink(DESKTOP));
    }

    @Test
    public void deepLinkParametersAreStripped() {
        // Everything from the question mark onward is removed.
        assertEquals("https://news-site.example/a", UrlUtils.stripParamsFromDeepLink("https://news-site.example/a?utm=1"));
    }
}
