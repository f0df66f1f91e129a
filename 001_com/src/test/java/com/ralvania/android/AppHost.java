package com.ralvania.android;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralvania.android.data_layer.services.MainLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the app what Android does and Robolectric leaves to the test: the device has an id,
 * started services run, bound services bind to the one running instance, and an Activity that
 * the app starts is created and shown. Screens are printed as they open.
 */
public final class AppHost {

    public static final String DEVICE_ID = "robolectric-device-1";

    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final List<Activity> mScreens = new ArrayList<>();
    private int mStartId;

    public AppHost() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Intent loader = new Intent(app, MainLoader.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(loader,
                new ComponentName(app, MainLoader.class), service(MainLoader.class).get().onBind(loader));
    }

    /**
     * Creates, starts and resumes the Activity of the intent, as Android does when it is started.
     */
    public <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mScreens.add(controller.get());
        System.out.println("screen: " + activityClass.getSimpleName());
        return controller.get();
    }

    /**
     * The screens opened so far, the newest last.
     */
    public List<Activity> screens() {
        return mScreens;
    }

    public Activity current() {
        return mScreens.get(mScreens.size() - 1);
    }

    /**
     * Runs the app, as Android would, until the condition holds: the main looper and its clock,
     * the services that were started and the Activities that were started.
     */
    public void runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screens: " + mScreens);
            }
            step();
            Thread.sleep(20);
        }
    }

    /**
     * One turn: due main-thread work (the clock moves on 100 ms), started services, new screens.
     */
    @SuppressWarnings("unchecked")
    public void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("service outside the app: " + intent);
                continue;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            service(cls).withIntent(intent).startCommand(0, ++mStartId);
        }
        while ((intent = app.getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("activity outside the app: " + intent);
                continue;
            }
            open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        }
    }

    @SuppressWarnings("unchecked")
    private <S extends Service> ServiceController<S> service(Class<S> cls) {
        ServiceController<S> controller = (ServiceController<S>) mServices.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            mServices.put(cls, controller);
        }
        return controller;
    }
}
