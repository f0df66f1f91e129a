/*
 * Extends the toolbar drawer toggle with a single pending action. runWhenIdle either runs the
 * action at once or stores it, and the drawer-closed callback runs the stored action and clears
 * it.
 */
package com.ralvania.android.ui.menu;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * A drawer toggle that holds an action until the drawer has closed, so a new screen does not start
 * while the drawer is still sliding.
 */
public class SmoothActionDrawerToggle extends ActionBarDrawerToggle {

    private final DrawerLayout mDrawerLayout;
    /**
     * At most one waiting action. It is set only while a drawer is visible and is cleared just
     * before it runs.
     */
    private Runnable mPendingAction;

    public SmoothActionDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                    int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Runs the action when the drawer has closed, or now if no drawer is showing. A later action
     * replaces one still waiting.
     */
    public void runWhenIdle(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // A drawer counts as visible while it slides too, so a call made during the closing
        // animation waits for the close callback.
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)
                || mDrawerLayout.isDrawerVisible(GravityCompat.END)) {
            mPendingAction = runnable;
        } else {
            runnable.run();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (mPendingAction != null) {
            Runnable action = mPendingAction;
            // Cleared before running, so an action that queues another does not have it wiped, and
            // no action runs twice.
            mPendingAction = null;
            action.run();
        }
    }
}
