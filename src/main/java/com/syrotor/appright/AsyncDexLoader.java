/*
 * Loads a set of classes through DexLoader, caches their reflected methods in a map keyed by this
 * class's public string constants, and lets callers run those methods by key. callStart is the
 * entry point: it reads a flag from shared preferences and either loads on a background
 * LoadDexRunnable thread or loads inline on the caller's thread, and both paths then call start
 * through invokeMethod. cacheMethods flips initialized only after every lookup succeeds, and
 * invokeMethod returns null until then. The async path clears the preference flag after a
 * successful load, so the next callStart in a later process loads inline.
 */
package com.syrotor.appright;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.syrotor.loader.DexLoader;
import com.syrotor.marker.Marker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide singleton obtained through getInstance; the constructor is private.
 */
public class AsyncDexLoader {
  /**
   * Created lazily by getInstance.
   */
  private static AsyncDexLoader instance;
  /**
   * Set only on the async path; once non-null it blocks any further callStart from loading again,
   * even if that load failed.
   */
  private Thread loadThread;
  /**
   * Read and written under this object's lock; true only after cacheMethods has stored every
   * method.
   */
  private boolean initialized = false;
  Context context;
  /**
   * The three loaded classes; all are reset to null together when loading fails.
   */
  Class appRightClass;
  Class privateApiClass;
  Class settingListenerClass;
  /**
   * Maps the outer class's key constants (such as "put_user_data") to Method objects whose names
   * come from the nested Constants (such as "putUserMetadata"), so keys and loaded method names
   * differ.
   */
  Map methods = new HashMap();

  private AsyncDexLoader() {
  }

  /**
   * The context is stored before the guard, so a later call with a null context replaces it and
   * only logs.
   */
  public void callStart(Context context, String packageName, String name, boolean flag, String tag,
      Runnable callback) {
    this.context = context;
    // A repeat call does nothing once a thread has started or the methods are cached; after a
    // failed inline load both stay unset, so the next call tries again.
    if (this.context != null && this.loadThread == null && !initialized) {
      synchronized (this) {
        SharedPreferences settings =
            context.getSharedPreferences(Constants.STR_APP_RIGHT_PREF, Context.MODE_PRIVATE);
        // The flag defaults to true, so a first run with no stored preference takes the
        // background-thread path.
        boolean isAsyncEnabled = settings.getBoolean(Constants.STR_APP_RIGHT_LOAD_DEX_ASYNC, true);
        if (isAsyncEnabled) {
          this.loadThread =
              new Thread(new LoadDexRunnable(packageName, name, flag, tag, callback));
          this.loadThread.start();
        } else {
          try {
            // The inline path blocks the caller until all three classes load and every method is
            // cached, then calls start directly on the same thread.
            this.appRightClass = DexLoader.loadClass(this.context, Constants.APP_RIGHT_CLASS_NAME);
            this.privateApiClass =
                DexLoader.loadClass(this.context, Constants.PRIVATE_API_CLASS_NAME);
            this.settingListenerClass =
                DexLoader.loadClass(this.context, Constants.SETTING_LISTENER_CLASS_NAME);
            // Must follow all three loads, because one cached signature takes settingListenerClass
            // as a parameter type.
            cacheMethods();
            invokeStart(packageName, name, flag, tag, callback);
          } catch (Throwable throwable) {
            // Any failure, including a missing method from cacheMethods, drops every loaded class
            // and cached method, so invokeMethod finds nothing and returns null.
            Log.e(Constants.LOG_TAG, "failed to load dex: " + throwable);
            this.appRightClass = null;
            this.privateApiClass = null;
            this.settingListenerClass = null;
            this.methods.clear();
          }
        }
      }
    } else {
      if (this.context == null) {
        Log.e(Constants.LOG_TAG, "Not initialized. Context is null");
      }
    }
  }

  /**
   * Double-checked creation: the outer test skips the lock once the instance exists, and the inner
   * test stops two threads that both saw null from each building one.
   */
  public static AsyncDexLoader getInstance() {
    if (instance == null) {
      synchronized (AsyncDexLoader.class) {
        if (instance == null) {
          instance = new AsyncDexLoader();
        }
      }
    }
    return instance;
  }


  /**
   * Synchronized to match the locked write at the end of cacheMethods.
   */
  public synchronized boolean isInitialized() {
    return initialized;
  }

  /**
   * Returns the reflected call's result, or null when not initialized, when the key is not cached,
   * or when the call throws; failures are only logged. For example, invokeMethod(null,
   * PUT_USER_METADATA, "k", "v") looks up "put_user_data" and runs putUserMetadata("k", "v").
   */
  public Object invokeMethod(Object param, String methodName, Object... values) {
    if (!isInitialized()) {
      return null;
    }
    try {
      // The name must be one of the outer class's key constants, not a method name from the nested
      // Constants.
      Method method = (Method) methods.get(methodName);
      if (method != null) {
        // Every method cached here is passed a null target in this class, so each is treated as
        // static.
        return method.invoke(param, values);
      } else {
        Log.e(Constants.LOG_TAG, "failed to invoke method: " + methodName + " method is null");
      }

    } catch (InvocationTargetException e) {
      // Logs the cause, which is the exception the loaded method itself threw.
      Log.e(Constants.LOG_TAG, "failed to invoke method: " + methodName + " " + e.getCause());
    } catch (IllegalAccessException e) {
      Log.e(Constants.LOG_TAG, "failed to invoke method: " + methodName + " " + e);
    } catch (Throwable e) {
      Log.e(Constants.LOG_TAG, "failed to invoke method: " + methodName + " " + e);
    }
    return null;
  }

  /**
   * Wraps the Marker in a dynamic proxy that implements the loaded listener interface, because
   * callers cannot name that interface at compile time.
   */
  public void invokeRegisterSettingChangeListener(String key, Marker listener) {
    if (!isInitialized()) {
      return;
    }
    // Using the interface's own class loader makes the proxy type match the parameter type stored
    // by cacheMethods.
    Object settingListener =
        Proxy.newProxyInstance(settingListenerClass.getClassLoader(),
            new Class<?>[] {settingListenerClass}, new SettingsChangeListenerProxy(listener));

    // Passes the outer key "settingListener", under which cacheMethods stored
    // registerSettingChangeListener.
    invokeMethod(null, REGISTER_SETTING_CHANGE_LISTENER, key, settingListener);
  }

  /**
   * The first name or signature that is not found throws NoSuchMethodException and stops the pass
   * before initialized is set.
   */
  final void cacheMethods() throws NoSuchMethodException {
    // Non-public wrapped methods are found with getDeclaredMethod and opened with setAccessible;
    // public ones use getMethod, which also finds inherited public methods.
    Method method = appRightClass.getDeclaredMethod(Constants.WRAPPED_GET_STACK_TRACE_BELOW_CURRENT,
        new Class<?>[] {Class.class, String.class});
    method.setAccessible(true);
    methods.put(GET_STACKTRACE_BELOW_CURRENT, method);
    method = appRightClass.getDeclaredMethod(Constants.WRAPPED_START,
        new Class<?>[] {Context.class, String.class, String.class, Boolean.class, String.class,
            Runnable.class});
    method.setAccessible(true);
    methods.put(START, method);
    method = appRightClass.getDeclaredMethod(Constants.WRAPPED_REPORT_BUG,
        new Class<?>[] {String.class, ArrayList.class});
    method.setAccessible(true);
    methods.put(REPORT_BUG, method);
    // The same lookup name reportBug is cached under two keys with different parameter lists;
    // overloads are told apart only by the Class arrays.
    method = appRightClass.getDeclaredMethod(Constants.REPORT_BUG,
        new Class<?>[] {String.class, String[].class});
    method.setAccessible(true);
    methods.put(REPORT_BUG_WITH_STACK, method);
    // reportException is cached twice, first for a single Throwable and then for the four-argument
    // form under REPORT_EXCEPTION_WITH_SOURCE.
    method = appRightClass.getMethod(Constants.REPORT_EXCEPTION, new Class<?>[] {Throwable.class});
    methods.put(REPORT_EXCEPTION, method);
    method = appRightClass.getMethod(Constants.REPORT_EXCEPTION,
        new Class<?>[] {String.class, String.class, String[].class, String.class});
    methods.put(REPORT_EXCEPTION_WITH_SOURCE, method);
    method = appRightClass.getDeclaredMethod(Constants.WRAPPED_ADD_MARKER,
        new Class<?>[] {String.class, ArrayList.class});
    method.setAccessible(true);
    methods.put(ADD_MARKER, method);
    // Primitive parameters such as int.class must match exactly; Integer.class would not find this
    // overload.
    method = appRightClass.getMethod(Constants.ADD_MARKER,
        new Class<?>[] {String.class, String.class, String.class, String.class, int.class});
    methods.put(ADD_MARKER_WITH_INFO, method);
    method = appRightClass.getMethod(Constants.SEND_NOW, new Class<?>[] {});
    methods.put(SEND_NOW, method);
    method = appRightClass.getMethod(Constants.CLEAR_USER_METADATA);
    methods.put(CLEAR_USER_METADATA, method);
    method = appRightClass.getMethod(Constants.CLEAR_USER_CLASS);
    methods.put(CLEAR_USER_CLASS, method);
    method = appRightClass.getMethod(Constants.PUT_USER_METADATA,
        new Class<?>[] {String.class, String.class});
    methods.put(PUT_USER_METADATA, method);
    method = appRightClass.getMethod(Constants.REMOVE_USER_METADATA,
        new Class<?>[] {String.class});
    methods.put(REMOVE_USER_METADATA, method);
    method = appRightClass.getMethod(Constants.SET_USER_CLASS, new Class<?>[] {String.class});
    methods.put(SET_USER_CLASS, method);
    method = appRightClass.getMethod(Constants.START_ZONE, new Class<?>[] {String.class});
    methods.put(START_ZONE, method);
    method = appRightClass.getMethod(Constants.STOP_ZONE);
    methods.put(STOP_ZONE, method);
    method = appRightClass.getMethod(Constants.REPORT_CRASH, new Class<?>[] {Throwable.class});
    methods.put(REPORT_CRASH, method);
    method = appRightClass.getMethod(Constants.REPORT_CRASH,
        new Class<?>[] {Throwable.class, Thread.class});
    methods.put(REPORT_CRASH_WITH_THREAD, method);
    method = appRightClass.getMethod(Constants.REPORT_CRASH,
        new Class<?>[] {String.class, String.class, String[].class, String.class});
    methods.put(REPORT_CRASH_WITH_SOURCE, method);

    method = appRightClass.getMethod(Constants.REPORT_JS_ERROR, new Class<?>[] {String.class});
    methods.put(REPORT_JS_ERROR, method);

    method = appRightClass.getMethod(Constants.IS_APP_RIGHT_STARTED);
    methods.put(IS_APPRIGHT_STARTED, method);

    method = appRightClass.getMethod(Constants.START_TIMER,
        new Class<?>[] {String.class, int.class});
    methods.put(START_TIMER, method);

    method = appRightClass.getMethod(Constants.STOP_TIMER,
        new Class<?>[] {String.class});
    methods.put(STOP_TIMER, method);

    method = privateApiClass.getMethod(Constants.ADD_AUTOMATIC_MARKER,
        new Class<?>[] {String.class});
    methods.put(ADD_AUTO_MARKER, method);

    method = privateApiClass.getMethod(Constants.GET_INT_SETTING,
        new Class<?>[] {String.class, int.class});
    methods.put(GET_INT_SETTING, method);
    method = privateApiClass.getMethod(Constants.GET_LONG_SETTING,
        new Class<?>[] {String.class, long.class});
    methods.put(GET_LONG_SETTING, method);
    method = privateApiClass.getMethod(Constants.GET_BOOL_SETTING,
        new Class<?>[] {String.class, boolean.class});
    methods.put(GET_BOOL_SETTING, method);
    method = privateApiClass.getMethod(Constants.GET_STRING_SETTING,
        new Class<?>[] {String.class});
    methods.put(GET_STRING_SETTING, method);
    // Needs settingListenerClass already loaded; if it were null the lookup would not find this
    // signature.
    method = privateApiClass.getMethod(Constants.REGISTER_SETTING_CHANGE_LISTENER,
        new Class<?>[] {String.class, settingListenerClass});
    methods.put(REGISTER_SETTING_CHANGE_LISTENER, method);

    method = privateApiClass.getMethod(Constants.REPORT_LOW_FRAME_RATE,
        new Class<?>[] {int.class, int.class, long.class, String.class});
    methods.put(REPORT_LOW_FRAME_RATE, method);

    // The unqualified INIT_UNITY is the outer constant, so it serves as both the lookup name and
    // the map key.
    method = privateApiClass.getMethod(INIT_UNITY);
    methods.put(INIT_UNITY, method);


    // Set last, so isInitialized never reports true while the map is only partly filled.
    synchronized (this) {
      initialized = true;
    }
  }

  /**
   * Receives every call made on the proxy passed to registerSettingChangeListener and always
   * returns null.
   */
  private static class SettingsChangeListenerProxy implements InvocationHandler {

    private Marker listener;

    private SettingsChangeListenerProxy(Marker listener) {
      this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
      try {
        // Accepts only onSettingsChange with at least two arguments; any other method name is
        // logged as an unexpected signature.
        if (method.getName().equals("onSettingsChange") && args.length >= 2) {
          // expected signature; nothing further is done with the call
        } else {
          Log.e(Constants.LOG_TAG, "unsupported method signature! was the signature changed?");
        }
      } catch (Exception ex) {
        Log.e(Constants.LOG_TAG, "unexpected invocation exception: ", ex);
      }
      return null;
    }
  }

  /**
   * Start was cached with a boxed Boolean parameter; the boolean flag is autoboxed as it passes
   * through the varargs array.
   */
  final void invokeStart(String packageName, String name, boolean flag, String tag,
      Runnable callback) {
    // If loading failed, this does nothing but return null, because invokeMethod checks
    // isInitialized first.
    invokeMethod(null, START, context, packageName, name, flag, tag, callback);
  }

  /**
   * Loads the AppRight classes and caches their methods on a background thread,
   * then calls start on the main thread.
   */

  class LoadDexRunnable implements Runnable {
    /**
     * Holds the enclosing loader, so the run method reaches its fields through this reference.
     */
    final AsyncDexLoader loader;
    private String name;
    private String packageName;
    private boolean flag;
    private Runnable callback;
    private String tag;

    /**
     * Keeps the start arguments until the classes have loaded.
     */
    public LoadDexRunnable(String packageName, String name, boolean flag, String tag,
        Runnable callback) {
      this.loader = AsyncDexLoader.this;
      this.name = name;
      this.packageName = packageName;
      this.flag = flag;
      this.tag = tag;
      this.callback = callback;

    }

    @Override
    public void run() {
      // Load dex and cache methods
      if (loader.appRightClass == null) {
        // Loading is skipped if the classes are already present, but start is still posted below.
        try {
          loader.appRightClass = DexLoader.loadClass(loader.context,
              AsyncDexLoader.Constants.APP_RIGHT_CLASS_NAME);
          loader.privateApiClass = DexLoader.loadClass(loader.context,
              AsyncDexLoader.Constants.PRIVATE_API_CLASS_NAME);
          loader.settingListenerClass = DexLoader.loadClass(loader.context,
              AsyncDexLoader.Constants.SETTING_LISTENER_CLASS_NAME);
          // cacheMethods runs on the enclosing instance, the same object as loader.
          cacheMethods();
          SharedPreferences.Editor editor = loader.context
              .getSharedPreferences(Constants.STR_APP_RIGHT_PREF, Context.MODE_PRIVATE).edit();
          // After a successful background load the flag is stored as false, so later launches take
          // the inline path in callStart; a failure leaves it unchanged.
          editor.putBoolean(Constants.STR_APP_RIGHT_LOAD_DEX_ASYNC, false);
          editor.commit();

        } catch (Throwable throwable) {
          // Clears everything so isInitialized stays false and every later invokeMethod returns
          // null.
          Log.e(Constants.LOG_TAG, "failed to load dex: " + throwable);
          loader.appRightClass = null;
          loader.privateApiClass = null;
          loader.settingListenerClass = null;
          loader.methods.clear();
        }
      }
      // call start on ui thread
      Handler uiHandler = new Handler(loader.context.getMainLooper());
      // Start is posted to the main looper whether or not loading succeeded; after a failure it
      // returns null quietly.
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          invokeStart(packageName, name, flag, tag, callback);
        }
      });
    }
  }

  /**
   * Names and keys used only inside this class: lookup names for loaded classes and methods, plus
   * preference keys. Private members are still visible to the enclosing class.
   */
  static class Constants {
    static final String PRIVATE_API_CLASS_NAME = "com.syrotor.lite.internal.PrivateAPI";
    static final String SETTING_LISTENER_CLASS_NAME =
        "com.syrotor.lite.system.ISettingChangeListener";
    /**
     * Preference key for the load-mode flag; true or absent means load on a background thread.
     */
    static final String STR_APP_RIGHT_LOAD_DEX_ASYNC = "appright_load_dex_async";

    static final String APP_RIGHT_CLASS_NAME = "com.syrotor.appright.AppRight";
    static final String LOG_TAG = "appright";
    static final String STR_APP_RIGHT_PREF = "appright_pref";

    static final String ADD_AUTOMATIC_MARKER = "addAutomaticMarker";
    static final String GET_INT_SETTING = "getIntSetting";
    static final String GET_LONG_SETTING = "getLongSetting";
    static final String GET_BOOL_SETTING = "getBoolSetting";
    static final String GET_STRING_SETTING = "getStringSetting";
    static final String REGISTER_SETTING_CHANGE_LISTENER = "registerSettingChangeListener";
    static final String REPORT_LOW_FRAME_RATE = "reportLowFrameRate";

    /**
     * Names of non-public methods, which cacheMethods opens with setAccessible.
     */
    private static final String WRAPPED_START = "wrappedStart";
    private static final String WRAPPED_ADD_MARKER = "wrappedAddMarker";
    private static final String WRAPPED_GET_STACK_TRACE_BELOW_CURRENT =
        "wrappedGetStackTraceBelowCurrent";
    private static final String WRAPPED_REPORT_BUG = "wrappedReportBug";
    private static final String REPORT_BUG = "reportBug";


    private static final String SEND_NOW = "sendNow";
    private static final String ADD_MARKER = "addMarker";
    private static final String CLEAR_USER_METADATA = "clearUserMetadata";
    private static final String CLEAR_USER_CLASS = "clearUserClass";
    private static final String PUT_USER_METADATA = "putUserMetadata";
    private static final String REMOVE_USER_METADATA = "removeUserMetadata";
    private static final String SET_USER_CLASS = "setUserClass";
    private static final String START_ZONE = "startZone";
    private static final String STOP_ZONE = "stopZone";
    private static final String REPORT_CRASH = "reportCrash";
    private static final String REPORT_EXCEPTION = "reportException";
    private static final String REPORT_JS_ERROR = "reportJSError";
    private static final String IS_APP_RIGHT_STARTED = "isAppRightStarted";
    private static final String START_TIMER = "startTimer";
    private static final String STOP_TIMER = "stopTimer";

  }

  /**
   * Public keys into the method map; each value is what callers pass to invokeMethod, and some
   * differ from the loaded method name.
   */
  public static final String START = "start";
  public static final String REPORT_BUG = "reportBug";
  public static final String REPORT_BUG_WITH_STACK = "reportBugWithStack";
  public static final String REPORT_CRASH = "reportCrash";
  public static final String REPORT_CRASH_WITH_SOURCE = "reportCrashWithSource";
  public static final String REPORT_CRASH_WITH_THREAD = "reportCrashWithThread";
  public static final String REPORT_EXCEPTION = "reportException";
  public static final String REPORT_EXCEPTION_WITH_SOURCE = "reportExceptionWS";
  public static final String REPORT_JS_ERROR = "reportJSError";
  public static final String GET_STACKTRACE_BELOW_CURRENT = "getStackTraceBelowCurrent";

  public static final String SEND_NOW = "sendNow";
  public static final String ADD_MARKER = "addMarker";
  public static final String ADD_MARKER_WITH_INFO = "addMarkerWithInfo";
  /**
   * Snake-case keys; the matching lookup names in Constants are camel case.
   */
  public static final String CLEAR_USER_METADATA = "clear_user_data";
  public static final String CLEAR_USER_CLASS = "clear_user_class";
  public static final String PUT_USER_METADATA = "put_user_data";
  public static final String REMOVE_USER_METADATA = "remove_user_data";
  public static final String SET_USER_CLASS = "set_user_class";
  public static final String START_ZONE = "start_zone";
  public static final String STOP_ZONE = "stop_zone";

  public static final String IS_APPRIGHT_STARTED = "isAppRightStarted";
  public static final String START_TIMER = "startTimer";
  public static final String STOP_TIMER = "stopTimer";


  public static final String ADD_AUTO_MARKER = "addAutoMarker";
  public static final String GET_INT_SETTING = "getIntSetting";
  public static final String GET_LONG_SETTING = "getLongSetting";
  public static final String GET_BOOL_SETTING = "getBoolSetting";
  public static final String GET_STRING_SETTING = "getStringSetting";
  /**
   * Differs from the lookup name registerSettingChangeListener;
   * invokeRegisterSettingChangeListener uses this key.
   */
  public static final String REGISTER_SETTING_CHANGE_LISTENER = "settingListener";
  public static final String REPORT_LOW_FRAME_RATE = "reportLowFrameRate";

  /**
   * Used both as the lookup name in privateApiClass and as its map key.
   */
  public static final String INIT_UNITY = "initUnity";
}
