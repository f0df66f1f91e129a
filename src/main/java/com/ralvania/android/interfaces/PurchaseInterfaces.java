/*
 * Groups two callback interfaces of the purchase flow: TaskCompleted signals completion with no
 * result, and OnTaskDone passes a success flag.
 */
package com.ralvania.android.interfaces;

/**
 * Callbacks of the purchase and subscription checks.
 */
public class PurchaseInterfaces {

    public interface TaskCompleted {
        void onTaskComplete();
    }

    /**
     * isOk is true when the subscription dates are up to date.
     */
    public interface OnTaskDone {
        void onFinished(boolean isOk);
    }
}
