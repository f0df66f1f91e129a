/*
 * Static accessors over one app-wide preferences file named after the package, looked up through
 * the RalvaniaApp instance on every call. Each typed save writes asynchronously with apply(), and
 * each getter returns a fixed default for a missing key: empty string, false, 0.0 or 0. The
 * PDF-page helpers keep a PDFPages object as JSON under a single key.
 */
package com.ralvania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;

/**
 * A wrapper class around android shared preference. Never use {@link android.content.SharedPreferences}
 * in all over the app, use it only rarely and get the instance of it through {@link #getSharedPreferences()}.
 */
public class SharedPreferenceWrapper {

    public static void save(@SharedPreferenceKey String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static void save(@SharedPreferenceKey String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static void save(@SharedPreferenceKey String key, double value) {
        // SharedPreferences has no double type, so the exact IEEE 754 bits go in as a long, for
        // example 1.5 is stored as 0x3FF8000000000000; getDouble reverses this.
        long raw = Double.doubleToRawLongBits(value);
        getSharedPreferences().edit().putLong(key, raw).apply();
    }

    public static void save(@SharedPreferenceKey String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public static String getString(@SharedPreferenceKey String key) {
        return getSharedPreferences().getString(key, "");
    }

    public static boolean getBoolean(@SharedPreferenceKey String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    public static double getDouble(@SharedPreferenceKey String key) {
        // A missing key gives raw 0, which decodes to 0.0; a key written with the long overload
        // would be reinterpreted as bits, not converted.
        long raw = getSharedPreferences().getLong(key, 0L);
        return Double.longBitsToDouble(raw);
    }

    public static long getLong(@SharedPreferenceKey String key) {
        return getSharedPreferences().getLong(key, 0L);
    }

    /**
     * Get the instance of shared preference
     */
    private static SharedPreferences getSharedPreferences() {
        // RalvaniaApp must already be initialized; the lookup runs on each call, and the framework
        // returns the same cached instance for the same file name.
        SharedPreferences defaultPref = RalvaniaApp.getInstance().getSharedPreferences(
                RalvaniaApp.getInstance().getPackageName(),
                Context.MODE_PRIVATE);
        return defaultPref;
    }


    /**
     * Marks a parameter as a shared preference key.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface SharedPreferenceKey {
    }

    public static void saveTodayPdfPages(PDFPages pages) {
        // The key contains a space, and getTodayPdfPages must read the same literal.
        save("today pdf", new Gson().toJson(pages));

    }

    public static PDFPages getTodayPdfPages() {
        String pdfStr = getString("today pdf");
        // The anonymous TypeToken subclass captures the type; for a non-generic class this is
        // equivalent to PDFPages.class.
        Type type = new TypeToken<PDFPages>() {}.getType();
        // When nothing was saved the string is empty, and Gson returns null for empty input, so
        // callers must handle a null result.
        return new Gson().fromJson(pdfStr, type);
    }

}
