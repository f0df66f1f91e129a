package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.ralvania.android.R;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.PermissionsUtil;

/**
 * Class to handle business logic of pressing contact support button.
 */
public class SupportContactManager {

    /**
     * To contact support you need to send them an email using the device mail application.
     */
    public static void contactSupportByMail(Activity activity) {
        activity.startActivity(IntentUtil.getInstance().startSupportMailIntent(
                activity, null, null, null));
    }

    /**
     * Contact support by phone call.
     * If permission is missing, ask for it, otherwise open dial.
     */
    public static void askPermissionIfNeededThenCall(Activity activity) {

        // If we are working below marshmallow, just open the calls app.
        if (Build.VERSION.SDK_INT >= 23) {

            // On API 23+ this permission must be granted at runtime before dialing.
            boolean havePermission = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

            if (havePermission) {
                // Zero means the device can make calls. Any other value shows a toast instead of
                // dialing.
                if (DeviceUtil.canMakeCalls(activity) == 0) {
                    IntentUtil.getInstance().dialToSupport(activity);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_calls_device), Toast.LENGTH_LONG).show();
                }
            } else {
                // Request permission to call support
                askPermission(activity);
            }
        } else {
            // Below API 23 there is no runtime permission check. A failure to dial is shown as a
            // toast.
            try {
                // Make the call
                IntentUtil.getInstance().dialToSupport(activity);
            } catch (Exception e) {
                Toast.makeText(activity, activity.getString(R.string.no_calls_device), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Ask for the phone state permission
     */
    @TargetApi(23)
    private static void askPermission(Activity activity) {
        // Called only from the API 23+ branch, which matches the TargetApi annotation.
        PermissionsUtil.requestPhoneState(activity);
    }
}
