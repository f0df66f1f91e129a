/*
 * Exposes the JavaScript API object produced by the static getJavaScriptAPI of the same-named
 * class in the AppRight dex. That class is resolved once through DexLoader, and the method is
 * called by reflection.
 */
package com.syrotor.appright;

import android.content.Context;
import android.util.Log;

import com.syrotor.loader.DexLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppRightWebAPI {

    private Context context;

    private static Class wrapperClass;
    public static Method sWebApiGetInstance;

    /**
     * On failure wrapperClass is reset so that the next call retries the load.
     */
    private static synchronized void initWrapper(Context context) {
        if (wrapperClass == null) {
            try {
                wrapperClass = DexLoader.loadClass(context.getApplicationContext(), "com.syrotor.appright.AppRightWebAPI");
                sWebApiGetInstance = wrapperClass.getDeclaredMethod("getJavaScriptAPI");
                sWebApiGetInstance.setAccessible(true);
            } catch (Exception e) {
                Log.e("appright", "JavacriptAPI [init] - caught exception", e);
                wrapperClass = null;
            }
        }
    }

    public AppRightWebAPI(Context context) {
        this.context = context;
    }

    public Object getJavaScriptAPI() {
        initWrapper(this.context);

        // Null means the lookup failed. Callers get null in that case and also when the invoked
        // method throws.
        if (sWebApiGetInstance == null) {
            return null;
        }

        try {
            // The null receiver means the resolved method must be static.
            return sWebApiGetInstance.invoke(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }
}
