/*
 * Records itself as the process-wide instance and, at process start, brings up crash reporting,
 * AppRight when isToUseGrifonet is set, the data cache, the repeating alarms and
 * ClearFromRecentsService. The activity lifecycle callbacks it registers for itself keep two
 * pieces of state up to date: the activity created or resumed last, and a count of started
 * activities that decides whether the app is in the background. Other code reaches both through
 * getInstance(). The analytics tracker is created lazily on the first request and then reused.
 */
package com.ralvania.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.services.ClearFromRecentsService;
import com.ralvania.android.data_layer.services.RepeatingAlarmsCreator;
import com.ralvania.android.utils.alarm_manager.AlarmManagerWrapper;
import com.syrotor.appright.AppRight;

import io.fabric.sdk.android.Fabric;

/**
 * The application: keeps the current activity and whether the app is in the background, and
 * starts the crash reporting, the data cache, the update alarms and the recents watcher.
 */
public class RalvaniaApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * When set, AppRight is started and AppRightUtils forwards its calls to it.
     */
    public static boolean isToUseGrifonet = true;

    private static final String ANALYTICS_TRACKING_ID = "YOUR_ANALYTICS_TRACKING_ID";

    /**
     * Set in onCreate, so getInstance returns null for any code that runs before the application
     * is created.
     */
    private static RalvaniaApp sInstance;

    private Activity mCurrentActivity;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it counts the started
     * activities: for example two started and one stopped leaves 1, which is not background.
     */
    private int mStartedActivities;
    private Tracker mTracker;

    public static RalvaniaApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the start-up calls below, so getInstance already returns this application
        // while they run.
        sInstance = this;
        // Registered before any activity exists, so the counter and the current activity begin
        // from their initial values and miss no lifecycle event.
        registerActivityLifecycleCallbacks(this);
        Fabric.with(this, new Crashlytics());
        if (isToUseGrifonet) {
            AppRight.start(this, getString(R.string.appright_account_id));
        }
        DataManager.initAppDataCache();
        new RepeatingAlarmsCreator(AlarmManagerWrapper.getInstance(this), this).run();
        startService(new Intent(this, ClearFromRecentsService.class));
    }

    /**
     * The activity created or resumed last, until it is destroyed.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * True while no activity of the app is started.
     */
    public boolean isInBackground() {
        return mStartedActivities == 0;
    }

    /**
     * Synchronized so that two threads asking at the same time still share one tracker, which is
     * built on the first call and returned on every later one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID);
        }
        return mTracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the current one. For example, A is created,
        // then B is created and resumed, then A is destroyed: mCurrentActivity stays B.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }
}
