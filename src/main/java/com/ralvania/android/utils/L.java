/*
 * Static logging front end: each level method passes the message through decodeUrl, then writes it
 * to Logcat when sLoggingEnabled is true or to the Crashlytics log otherwise. The one-argument
 * overloads log under the fixed TAG. In the Crashlytics branch every level except methodFlow is
 * recorded with ERROR priority, so the level is kept only in Logcat.
 */
package com.ralvania.android.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class L {

    private static final String TAG = "RalvaniaApp";

    public static void v(String message) {
        v(TAG, message);
    }

    public static void v(String tag, String message) {

        // Unlike the other levels, the tag is also prefixed to the text itself, so "A" under tag
        // "T" is logged as "TA".
        message = tag + message;

        message = decodeUrl(message);

        if (sLoggingEnabled) {

            Log.v(tag, message);

        } else {

            Crashlytics.log(Log.ERROR, tag, message);

        }
    }

    /**
     * A static boolean starts false, which sends every message to Crashlytics.
     */
    private static boolean sLoggingEnabled;

    public static void i(String tag, String message) {

        message = decodeUrl(message);

        if (sLoggingEnabled) {

            Log.i(tag, message);
        } else {

            Crashlytics.log(Log.ERROR, tag, message);
        }
    }

    public static void i(String message) {

        L.i(TAG, message);
    }

    public static void w(String tag, String message) {

        message = decodeUrl(message);

        if (sLoggingEnabled) {

            Log.w(tag, message);
        } else {

            Crashlytics.log(Log.ERROR, tag, message);
        }
    }

    public static void w(String message) {

        L.w(TAG, message);
    }

    public static void e(String message) {

        L.e(TAG, message);
    }

    public static void e(String tag, String message) {

        message = decodeUrl(message);

        if (sLoggingEnabled) {

            Log.e(tag, message);
        } else {

            Crashlytics.log(Log.ERROR, tag, message);
        }
    }

    public static void e(String tag, String message, Exception e) {

        message = decodeUrl(message);

        if (sLoggingEnabled) {

            Log.e(TAG, message);
        } else {

            Crashlytics.log(Log.ERROR, tag, message);
        }

    }

    public static void d(String tag, String message) {

        message = decodeUrl(message);

        if (sLoggingEnabled) {

            Log.d(tag, message);
        } else {

            Crashlytics.log(Log.ERROR, tag, message);
        }

    }

    public static void d(String message) {

        L.d(L.TAG, message);
    }

    public static void f(String message) {

        message = decodeUrl(message);

        if (sLoggingEnabled) {

            Log.e("FLOW", message);
        } else {

            Crashlytics.log(Log.ERROR, TAG, message);
        }
    }

    /**
     * Logcat puts every flow under the shared "FLOW" tag with the flow name prepended, while
     * Crashlytics uses the flow name as its tag.
     */
    public static void f(String flowName, String message) {

        message = decodeUrl(message);

        if (sLoggingEnabled) {

            Log.e("FLOW", flowName +" :"+ message);
        } else {

            Crashlytics.log(Log.ERROR, flowName, message);
        }
    }

    /**
     * Parameters skip decodeUrl, and Crashlytics gets DEBUG priority here.
     */
    public static void methodFlow(String methodName, String parameters) {


        if (sLoggingEnabled) {

            Log.d("**** Method Flow **** " + methodName, parameters);
        } else {

            Crashlytics.log(Log.DEBUG, methodName,parameters);
        }

    }


    /**
     * A message that is null, or that has at most 20 characters and no "http", comes back
     * untouched; for example "load ok" is skipped while any 21-character text is processed.
     * Processed text is percent-encoded as UTF-8 and decoded back, and an
     * UnsupportedEncodingException is printed and leaves the message as it was.
     */
    private static String decodeUrl(String message) {

        boolean isUrlMessage = message != null;
        isUrlMessage = isUrlMessage && (message.contains("http") || message.length() > 20);

        if (isUrlMessage) {

            try {

                String str = URLEncoder.encode(message, "UTF-8");
                message = URLDecoder.decode(str, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return message;
    }
}
