/*
 * Turns the stored font preference into a WebView text zoom.
 */
package com.ralvania.android.utils;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Applies the font scale chosen in the side menu to web pages.
 */
public class FontsOverrideFacade {

    /**
     * The side menu's font seek bar stores a percentage added to the normal text size: 0 keeps
     * 100%, 50 gives 150%.
     */
    public static void setScaledFontToWebView(Context context, WebSettings webSettings) {
        int fontScale = SharedPrefsUtil.getInstance().getCurrentFontScale(context);
        // The zoom is a percentage with 100 as normal size, so a stored -20 would give 80%.
        webSettings.setTextZoom(100 + fontScale);
    }
}
