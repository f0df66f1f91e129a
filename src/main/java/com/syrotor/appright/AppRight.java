/*
 * Static facade for the crash and bug reporting API. Each call is forwarded by method name, with
 * its arguments, to the AsyncDexLoader singleton's invokeMethod with a null target. start checks
 * its arguments, keeps the application context and hands the settings to callStart; the shorter
 * start overloads only fill in defaults. addMarker(String) and reportBug(String) forward only once
 * the loader reports it is initialized, while the other calls forward unconditionally.
 */
package com.syrotor.appright;

import android.content.Context;
import android.util.Log;

public class AppRight {
    /**
     * Set by start from the caller's context, so the application context is kept, not an activity.
     */
    private static Context applicationContext;

    public static void addMarker(String msg) {
        // The inner invokeMethod runs first. Its result, a stack trace taken below
        // AppRight.addMarker, is passed as the extra argument so the marker carries the caller's
        // location. Nothing is forwarded before initialization.
        if(AsyncDexLoader.getInstance().isInitialized()){
            final AsyncDexLoader asyncDexLoader = AsyncDexLoader.getInstance();
            asyncDexLoader.invokeMethod(null, "addMarker", msg,
                    asyncDexLoader.invokeMethod(null, "getStackTraceBelowCurrent", AppRight.class, "addMarker"));
        }
    }

    public static void addMarker(String msg, String simpleClassName, String methodName, String fileName, int lineNumber) {
            AsyncDexLoader.getInstance().invokeMethod(null, "addMarkerWithInfo", msg, simpleClassName, methodName, fileName, lineNumber);
    }

    public static void clearUserClass() {
            AsyncDexLoader.getInstance().invokeMethod(null, "clear_user_class");
    }

    public static void clearUserMetadata() {
            AsyncDexLoader.getInstance().invokeMethod(null, "clear_user_data");
    }

    public static boolean isAppRightStarted() {
            // The result is unboxed, so invokeMethod must return a Boolean here; a null return
            // throws NullPointerException.
            return (boolean) AsyncDexLoader.getInstance().invokeMethod(null, "isAppRightStarted");
    }

    public static void putUserMetadata(String key, String value) {
            AsyncDexLoader.getInstance().invokeMethod(null, "put_user_data", key, value);
    }

    public static void removeUserMetadata(String key) {
            AsyncDexLoader.getInstance().invokeMethod(null, "remove_user_data", key);
    }

    public static void reportBug(String msg) {
        // Follows the same pattern as addMarker: the stack trace below reportBug is fetched first
        // and passed with the message, and the call is dropped until the loader is initialized.
        if(AsyncDexLoader.getInstance().isInitialized()){
            final AsyncDexLoader asyncDexLoader = AsyncDexLoader.getInstance();
            asyncDexLoader.invokeMethod(null, "reportBug", msg,
                    asyncDexLoader.invokeMethod(null, "getStackTraceBelowCurrent", AppRight.class, "reportBug"));
        }
    }

    public static void reportBug(String msg, String[] sourceParts) {
            AsyncDexLoader.getInstance().invokeMethod(null, "reportBugWithStack", msg, sourceParts);
    }

    public static void reportCrash(String t, String msg, String[] sourceParts, String level) {
            AsyncDexLoader.getInstance().invokeMethod(null, "reportCrashWithSource", t, msg, sourceParts, level);
    }

    public static void reportCrash(Throwable t) {
            AsyncDexLoader.getInstance().invokeMethod(null, "reportCrash", t);
    }

    public static void reportCrash(Throwable t, Thread th) {
            AsyncDexLoader.getInstance().invokeMethod(null, "reportCrashWithThread", t, th);
    }

    public static void reportException(String t, String msg, String[] sourceParts, String level) {
            AsyncDexLoader.getInstance().invokeMethod(null, "reportExceptionWS", t, msg, sourceParts, level);
    }

    public static void reportException(Throwable t) {
            AsyncDexLoader.getInstance().invokeMethod(null, "reportException", t);
    }

    public static void reportJSError(String msg) {
            AsyncDexLoader.getInstance().invokeMethod(null, "reportJSError", msg);
    }

    public static void sendNow() {
            AsyncDexLoader.getInstance().invokeMethod(null, "sendNow");
    }

    public static void setUserClass(String userClass) {
            AsyncDexLoader.getInstance().invokeMethod(null, "set_user_class", userClass);
    }

    /**
     * Defaults are the RELEASE phase, stack traces allowed, an empty secret key and no callback.
     */
    public static void start(Context context, String accountId) {
        start(context, accountId, LifeCyclePhase.RELEASE, true, "");
    }

    public static void start(Context context, String accountId, LifeCyclePhase lifecyclePhase) {
        start(context, accountId, lifecyclePhase, true, "");
    }

    public static void start(Context context, String accountId, LifeCyclePhase lifecyclePhase, boolean canSendStackTrace) {
        start(context, accountId, lifecyclePhase, canSendStackTrace, "");
    }

    public static void start(Context context, String accountId, LifeCyclePhase lifecyclePhase,
                             boolean canSendStackTrace, String secretKey) {
        start(context, accountId, lifecyclePhase, canSendStackTrace, secretKey, null);
    }

    public static void start(Context context, String accountId, LifeCyclePhase lifecyclePhase,
                             boolean canSendStackTrace, String secretKey, Runnable callback) {

        // Each required argument is checked in turn, and the first null one is logged and start
        // returns without starting anything. secretKey and callback are not checked.
        if (context == null) {
            Log.e("appright", "context parameter is null");
            return;
        }
        if (lifecyclePhase == null) {
            Log.e("appright", "lifecyclePhase parameter is null");
            return;
        }
        if (accountId == null) {
            Log.e("appright", "accountId parameter is null");
            return;
        }
        applicationContext = context.getApplicationContext();
        // The enum name is lower-cased, so LifeCyclePhase.DEVELOPMENT becomes development, and
        // that string is what callStart receives.
        String lifecyclePhaseValue = lifecyclePhase.name().toLowerCase();
        AsyncDexLoader.getInstance().callStart(applicationContext, accountId, lifecyclePhaseValue, canSendStackTrace, secretKey, callback);
    }

    public static void startTimer(String msg, int secs) {
            AsyncDexLoader.getInstance().invokeMethod(null, "startTimer", msg, secs);
    }

    /**
     * Zone and timer calls are forwarded by name like the others, with no initialization check.
     */
    public static void startZone(String zone) {
            AsyncDexLoader.getInstance().invokeMethod(null, "start_zone", zone);
    }

    public static void stopTimer(String msg) {
            AsyncDexLoader.getInstance().invokeMethod(null, "stopTimer", msg);
    }

    public static void stopZone() {
            AsyncDexLoader.getInstance().invokeMethod(null, "stop_zone");
    }
}
