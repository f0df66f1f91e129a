// Stand-in for Fabric (io.fabric.sdk.android), which is not served: with() has no kit to start (the
// Crashlytics stand-in needs no start) and the logger writes to android.util.Log. Nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final Fabric sInstance = new Fabric();

    private static final Logger sLogger = new Logger() {
        @Override
        public void i(String tag, String text) {
            Log.i(tag, text);
        }
    };

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return sInstance;
    }

    public static Logger getLogger() {
        return sLogger;
    }
}
