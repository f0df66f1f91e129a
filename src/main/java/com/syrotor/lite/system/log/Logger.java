/*
 * Formats each line as the level in brackets followed by the message, under a tag such as
 * appright.EventLog, and hands it to android.util.Log.
 */
package com.syrotor.lite.system.log;

import android.util.Log;

/**
 * Writes the SDK's log lines to the platform log, prefixed with their level. Basic lines go out as
 * info, Functionality as debug and Debug as verbose; warnings always as warnings.
 */
public class Logger {

    private static final String PREFIX = "appright.";

    public void log(String tag, LogLevel level, String msg) {
        Log.println(priority(level), PREFIX + tag, "[" + level + "] " + msg);
    }

    public void log(String tag, LogLevel level, String msg, Throwable t) {
        // The stack trace is appended after a line break, at the same priority as the message.
        Log.println(priority(level), PREFIX + tag, "[" + level + "] " + msg + '\n' + Log.getStackTraceString(t));
    }

    public void logWarn(String tag, LogLevel level, String msg) {
        Log.w(PREFIX + tag, "[" + level + "] " + msg);
    }

    private static int priority(LogLevel level) {
        // Debug falls to the default branch; a null level makes the switch throw
        // NullPointerException.
        switch (level) {
            case Basic:
                return Log.INFO;
            case Functionality:
                return Log.DEBUG;
            default:
                return Log.VERBOSE;
        }
    }
}
