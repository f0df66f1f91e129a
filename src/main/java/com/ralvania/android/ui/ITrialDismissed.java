/*
 * A single-method callback that lets a caller continue once the trial dialog is gone.
 */
package com.ralvania.android.ui;

/**
 * Told when a trial dialog shown by TrialUtil is dismissed.
 */
public interface ITrialDismissed {

    void onTrialDismissed();
}
