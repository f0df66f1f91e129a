/*
 * Reads screen facts from the context's resources, so the values follow that context's
 * configuration, including its current orientation.
 */
package com.ralvania.android.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size and density of the given context's display.
 */
public class ScreenSizeUtil {

    /**
     * The screen layout size bucket times 100: 100 small, 200 normal, 300 large, 400 xlarge, and 0
     * when undefined.
     */
    public static int getScreenSize(Context context) {
        // The mask keeps only the size bits, for example 2 for a normal screen, which this returns
        // as 200.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) * 100;
    }

    public static float getScreenDensity(Context context) {
        // Scale from dp to pixels, for example 2.0 on a 320 dpi screen.
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenHeightInPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
