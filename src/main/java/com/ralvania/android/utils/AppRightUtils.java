package com.ralvania.android.utils;

import com.syrotor.appright.AppRight;
import com.ralvania.android.RalvaniaApp;

/**
 * Both calls do nothing unless RalvaniaApp.isToUseGrifonet is set; the flag is read on every call.
 */
public class AppRightUtils {

    public static void reportBug(String comment) {
        if (RalvaniaApp.isToUseGrifonet) {
            AppRight.reportBug(comment);
        }
    }

    public static void sendNow() {
        if (RalvaniaApp.isToUseGrifonet) {
            AppRight.sendNow();
        }
    }
}
