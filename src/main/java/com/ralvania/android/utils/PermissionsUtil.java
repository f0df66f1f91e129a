/*
 * Static helpers for Android runtime permissions: one check for external-storage write access and
 * two requests that prompt the user. Both requests use RANDOM_REQ_CODE, so their results reach the
 * activity's permission-result callback with that same code.
 */
package com.ralvania.android.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionsUtil {

    public static final String PERMISSION_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final int RANDOM_REQ_CODE = 200;
    public static final int RANDOM_REQ_PERMISSION_FROM_SETTINGS = 300;
    public static final int PERMISSION_LOCATION_CODE = 11;

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean allowedExternalStorage(Context context) {
        // When DeviceUtil reports a version below M, the check short-circuits to true without
        // querying the context; from M on it asks whether the storage permission is currently
        // granted.
        return !DeviceUtil.isBuildVersionEqualsOrGreaterThan(Build.VERSION_CODES.M)
                || context.checkSelfPermission(PERMISSION_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPhoneState(Activity activity) {
        // Calls the M-level Activity method directly, so callers must check the version first; the
        // result arrives with code 200.
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, RANDOM_REQ_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestLoacationPermissions(Activity activity) {

        // Uses code 200, the same as requestPhoneState, so a result callback must look at the
        // returned permission names to tell the two requests apart.
        activity.requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                RANDOM_REQ_CODE);
    }
}
