/*
 * Test helper that drives a Robolectric app by hand. The constructor gives the device an id and
 * wires MainLoader so that binding it reaches one running instance. step advances the main clock,
 * starts queued services on single controllers and opens queued screens, and runUntil repeats step
 * until a condition holds. The other methods act out device events, while the lists record opened
 * screens, outside intents and started services for the test to check.
 */
package com.ralvania.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.ralvania.android.data_layer.services.MainLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the app what Android does and Robolectric leaves to the test: the device has an id,
 * started services run, bound services bind to the one running instance, and an Activity that
 * the app starts is created and shown. Screens are printed as they open.
 */
public final class AppHost {

    public static final String DEVICE_ID = "robolectric-device-1";

    /**
     * One controller per service class, created on first use by service(), so starts, binds and
     * running() all reach the same instance.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final List<Activity> mScreens = new ArrayList<>();
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    /**
     * Activity intents that name no component, so they would go to another app.
     */
    private final List<Intent> mOutside = new ArrayList<>();
    private final List<Intent> mStarted = new ArrayList<>();
    /**
     * Compared by identity; it holds every service connection already seen, so step counts only
     * new ones.
     */
    private final Set<ServiceConnection> mBindings = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Start ids given to startCommand: 1 for the first started service, then 2, 3 and so on.
     */
    private int mStartId;

    public AppHost() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Intent loader = new Intent(app, MainLoader.class);
        // MainLoader is created here and its binder registered, so the app's bindService for this
        // intent connects to the instance that running() returns.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(loader,
                new ComponentName(app, MainLoader.class), service(MainLoader.class).get().onBind(loader));
        // Connections made before now are marked as seen, so step does not count them as new
        // binds.
        mBindings.addAll(shadowOf(app).getBoundServiceConnections());
    }

    /**
     * Creates, starts and resumes the Activity of the intent, as Android does when it is started.
     */
    public <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        // Activities that the new screen starts during setup stay queued until step's activity
        // loop next reads the queue.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mScreens.add(controller.get());
        mControllers.add(controller);
        System.out.println("screen: " + activityClass.getSimpleName());
        return controller.get();
    }

    /**
     * The screens opened so far, the newest last.
     */
    public List<Activity> screens() {
        return mScreens;
    }

    /**
     * The intents the app started for other apps (browser, dialer, mail, share targets), in order.
     */
    public List<Intent> outside() {
        return mOutside;
    }

    /**
     * The intents of the app's services started so far, in order.
     */
    public List<Intent> startedServices() {
        return mStarted;
    }

    public Activity current() {
        // Throws IndexOutOfBoundsException when no screen has been opened.
        return mScreens.get(mScreens.size() - 1);
    }

    /**
     * Runs the app, as Android would, until the condition holds: the main looper and its clock,
     * the services that were started and the Activities that were started.
     */
    public void runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The timeout is measured in real time, not app time, and each turn also sleeps 20 ms.
        // With 2000 ms, at most about 100 turns run, moving the main clock by up to about 10 s.
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before each step, so one that already holds returns without
        // running anything.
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
        // Robolectric lists each bindService among the started services; on Android a bind starts
        // nothing, so as many bind intents (MainLoader's, the store's) as there are new bindings
        // are passed over.
        int binds = 0;
        // Counts the connections not seen before; each one produced one bind intent that must not
        // be run as a start.
        for (ServiceConnection connection : app.getBoundServiceConnections()) {
            if (mBindings.add(connection)) {
                binds++;
            }
        }
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            // An intent is skipped if it has no component, or if it is MainLoader's with no
            // extras, since && binds tighter than ||. With two new bindings, the first two such
            // intents are dropped and later ones run as starts.
            if (binds > 0 && (intent.getComponent() == null || intent.getExtras() == null
                    && intent.getComponent().getClassName().equals(MainLoader.class.getName()))) {
                binds--;
                continue;
            }
            // Services of other packages cannot be run here, so they are only printed.
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("service outside the app: " + intent);
                continue;
            }
            mStarted.add(intent);
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Runs onStartCommand on the single controller for the class, creating the service
            // first if needed; an unknown class name throws out of step.
            service(cls).withIntent(intent).startCommand(0, ++mStartId);
        }
        // The queue is read again after each open, so Activities started during one screen's setup
        // open in this same turn.
        while ((intent = app.getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("activity outside the app: " + intent);
                mOutside.add(intent);
                continue;
            }
            open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        }
        // a screen that finished is destroyed, as Android does once it has left
        for (ActivityController<?> controller : mControllers) {
            // isDestroyed is true afterwards, so each screen is torn down once; its controller and
            // its entry in screens() remain.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * The time of the alarms set for the component (a service or receiver of the app) comes: each
     * sends its PendingIntent, as the alarm manager does.
     */
    public void fireAlarms(Class<?> component) {
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Alarms are matched by the class of the PendingIntent's component, whatever their due
            // time; alarms without a component are skipped.
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(component.getName())) {
                shadowOf(alarmManager).fireAlarm(alarm);
            }
        }
    }

    /**
     * The user swipes the app away from the recent tasks: its screens go to the background
     * (paused, stopped) and each running service is told that the task was removed.
     */
    public void removeTask() {
        for (ActivityController<?> controller : mControllers) {
            // Screens already finishing or destroyed are left as they are.
            if (!controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop();
            }
        }
        // Every service the helper has created, MainLoader included, gets this same launcher MAIN
        // intent as the removed task's root.
        Intent root = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ServiceController<? extends Service> controller : mServices.values()) {
            controller.get().onTaskRemoved(root);
        }
    }

    /**
     * The one running instance of the service, as a bound client gets it (created if none runs).
     */
    public <S extends Service> S running(Class<S> cls) {
        // Creating the service runs onCreate only; no start command is given.
        return service(cls).get();
    }

    /**
     * Gives the app the Play Store's billing service, as Android gives it to a device with the
     * store: binding its action binds the stand-in, which answers unpaid unless the test says
     * otherwise.
     */
    public void bindBilling() {
        Application app = RuntimeEnvironment.getApplication();
        // The mapping is read when the app binds, so this must be called before the app binds
        // billing.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new InAppBillingServiceStandIn(app));
    }

    /**
     * Draws the screen once, as Android draws each frame; views that move by scrolling while drawn
     * (a sliding drawer) move on only then.
     */
    public void draw(Activity screen) {
        screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    @SuppressWarnings("unchecked")
    private <S extends Service> ServiceController<S> service(Class<S> cls) {
        ServiceController<S> controller = (ServiceController<S>) mServices.get(cls);
        // create() runs onCreate once, when the class is first asked for.
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            mServices.put(cls, controller);
        }
        return controller;
    }
}
