/*
 * Gives every screen a TAG named after its concrete class, plus a tablet check based on the screen
 * size bucket.
 */
package com.ralvania.android.ui.base_screen;

import android.support.v7.app.AppCompatActivity;

import com.ralvania.android.utils.ScreenSizeUtil;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * getClass() returns the runtime subclass, so each screen logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Large and extra large screens (size bucket 300 and up) count as tablets.
     */
    protected boolean isTablet() {
        return ScreenSizeUtil.getScreenSize(this) >= 300;
    }

    protected boolean notTablet() {
        return !isTablet();
    }
}
