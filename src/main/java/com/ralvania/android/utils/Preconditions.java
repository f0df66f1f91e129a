/*
 * Small static guards that throw at once when an argument or the calling thread breaks a rule.
 */
package com.ralvania.android.utils;

import android.os.Looper;

/**
 * Argument and thread checks that fail fast.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the reference, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Throws IllegalStateException when called on the main thread, for work that blocks.
     */
    public static void checkNotOnMainThread() {
        // Threads without a looper get null from myLooper and so pass; only the main thread is
        // rejected.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This method must not be called on the main thread");
        }
    }
}
