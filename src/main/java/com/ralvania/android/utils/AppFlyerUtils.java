/*
 * Forwards analytics events to the AppsFlyer SDK only after setActive(true) has started tracking.
 * Before that, and after setActive(false), sendEvent drops every event.
 */
package com.ralvania.android.utils;

import com.appsflyer.AppsFlyerLib;
import com.ralvania.android.RalvaniaApp;

import java.util.Map;

public class AppFlyerUtils {

  private static boolean isActive = false;
  public static final String BLOCK_SCREEN = "block screen";
  public static final String PURCHASE = "Purchase";

  public static void sendEvent(String eventName, Map<String, Object> eventValues) {
    if (isActive) {
      AppsFlyerLib.getInstance().trackEvent(RalvaniaApp.getInstance(), eventName, eventValues);
    }
  }

  public static void setActive(boolean active) {
    AppFlyerUtils.isActive = active;
    if (AppFlyerUtils.isActive) {
      // Each call with true starts tracking again against the application instance.
      AppsFlyerLib.getInstance().startTracking
          (RalvaniaApp.getInstance(), "YOUR_APPSFLYER_DEV_KEY");
    }
  }
}
