// Stand-in for Crashlytics (com.crashlytics.android), which is not served: log lines and caught
// exceptions go to android.util.Log; no crash report is kept or sent.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static final Crashlytics sInstance = new Crashlytics();

    public static Crashlytics getInstance() {
        return sInstance;
    }

    /**
     * Logs to logcat here; Crashlytics' own log(msg) records the line without printing it.
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
