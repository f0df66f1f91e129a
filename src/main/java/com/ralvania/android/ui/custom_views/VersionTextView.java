/*
 * Fills itself once, at construction, with the versionName from the package manager. It falls back
 * to empty text if the package lookup fails.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the app's version name.
 */
public class VersionTextView extends TextView {

    public VersionTextView(Context context) {
        super(context);
        init();
    }

    public VersionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VersionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        try {
            // The view looks up its own package, so the lookup is expected to succeed. Flags of 0
            // ask for basic package info only.
            setText(getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            setText("");
        }
    }
}
