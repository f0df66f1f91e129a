/*
 * Cordova plugin that bridges JavaScript calls to a Wrapper class loaded from the AppRight dex.
 * initWrapper resolves wrappedExecute and wrappedOnMessage by reflection once per process, and
 * execute and onMessage do nothing while those lookups are missing. The start action is handled
 * here through AppRight.start. Every other action goes to wrappedExecute with a Runnable that
 * reports success on the Cordova callback.
 */
package com.syrotor.appright;

import android.content.Context;
import android.util.Log;

import com.syrotor.loader.DexLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class AppRightJavascriptAPI extends CordovaPlugin {

    private static Class wrapperClass;
    private static Method wrappedExecuteMethod;
    private static Method wrappedOnMessageMethod;

    /**
     * Synchronized so that only one thread loads the class. On any failure all three fields are
     * reset to null, so the next call tries the whole lookup again.
     */
    private static synchronized void initWrapper(Context context) {
        if (wrapperClass == null) {
            try {
                wrapperClass = DexLoader.loadClass(context.getApplicationContext(), "com.syrotor.appright.AppRightJavascriptAPI$Wrapper");
                wrappedExecuteMethod = wrapperClass.getDeclaredMethod("wrappedExecute", new Class[]{String.class, JSONArray.class, Runnable.class});
                wrappedExecuteMethod.setAccessible(true);
                wrappedOnMessageMethod = wrapperClass.getDeclaredMethod("wrappedOnMessage", new Class[]{String.class, Object.class});
                wrappedOnMessageMethod.setAccessible(true);
            } catch (Exception e) {
                Log.e("appright", "JavacriptAPI [init] - caught exception", e);
                wrapperClass = null;
                wrappedExecuteMethod = null;
                wrappedOnMessageMethod = null;
            }
        }
    }

    public boolean execute(String action, JSONArray args, final CallbackContext context) {
        String errorMessage = "JavacriptAPI [execute] - caught exception";
        initWrapper(this.cordova.getActivity().getApplicationContext());
        boolean retValue = false;
        try {
            if (wrappedExecuteMethod != null) {
                LifeCyclePhase lifecyclePhase;
                // Arguments for start are 0 account id, 1 phase, 2 stack trace flag and 3 secret
                // key. Missing entries come back from optString as empty strings, so ["acc",
                // "development", "TRUE"] gives DEVELOPMENT, true and an empty key.
                if (action.equals("start")) {
                    Context applicationContext = this.cordova.getActivity().getApplicationContext();
                    String accountId = args.optString(0);
                    boolean canSendStackTrace = Boolean.parseBoolean(args.optString(2));
                    if (args.optString(1).equals("release")) {
                        lifecyclePhase = LifeCyclePhase.RELEASE;
                    } else if (args.optString(1).equals("development")) {
                        lifecyclePhase = LifeCyclePhase.DEVELOPMENT;
                    } else {
                        // Any other phase text yields null, which AppRight.start logs and ignores,
                        // though execute still returns true below.
                        lifecyclePhase = null;
                    }
                    AppRight.start(applicationContext, accountId, lifecyclePhase, canSendStackTrace, args.optString(3));
                    return true;
                }
                // The Runnable lets the loaded code signal completion without seeing the
                // CallbackContext. A null or non-Boolean result ends in the generic catch and
                // returns false.
                retValue = ((Boolean) wrappedExecuteMethod.invoke(null, new Object[]{action, args, new Runnable() {
                    public void run() {
                        context.success();
                    }
                }})).booleanValue();
            }
            return retValue;
        } catch (InvocationTargetException e) {
            // Logs the exception thrown inside the invoked method, not the reflection wrapper
            // around it.
            Log.e("appright", "JavacriptAPI [execute] - Failed to invoke dex", e.getCause());
            return retValue;
        } catch (Exception e2) {
            Log.e("appright", errorMessage, e2);
            return retValue;
        }
    }

    public Object onMessage(String id, Object data) {
        String errorMessage = "JavacriptAPI [onMessage] - caught exception";
        boolean z = false;
        initWrapper(this.cordova.getActivity().getApplicationContext());
        try {
            // Reports true only when the wrapped method was resolved and returned without
            // throwing.
            if (wrappedOnMessageMethod != null) {
                wrappedOnMessageMethod.invoke(null, new Object[]{id, data});
                z = true;
            }
        } catch (InvocationTargetException e) {
            Log.e("appright", "JavacriptAPI [onMessage] - Failed to invoke dex", e.getCause());
        } catch (Exception e2) {
            Log.e("appright", errorMessage, e2);
        }
        return Boolean.valueOf(z);
    }
}
