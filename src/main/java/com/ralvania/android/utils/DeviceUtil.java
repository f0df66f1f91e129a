/*
 * Gathers small device queries used across the app: network state, charging, keyboard hiding, SDK
 * level, dp conversion, calling ability, free storage and a hashed device id. Each method is
 * static and keeps no state, reading system services or Build fields on every call.
 * getDeviceIdForAdRequest chains getSecureId into md5 and upper-cases the hex result.
 */
package com.ralvania.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvania.android.RalvaniaApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtil {

  private final static String TAG = DeviceUtil.class.getSimpleName();


  public static boolean isOnline() {
    ConnectivityManager cm =
        (ConnectivityManager) RalvaniaApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // Counts a connection that is still being set up as online, unlike isConnected below.
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  public static boolean isConnected(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnected();
  }

  public static boolean isPluggedIn(Context context) {
    // Registering a null receiver for the sticky battery broadcast returns its last intent without
    // subscribing to later updates.
    Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


    if (intent != null) {
      int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

      // Only AC and USB count; a missing extra gives -1, and any other plug type also returns
      // false.
      return plugged == BatteryManager.BATTERY_PLUGGED_AC
          || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    return false;
  }

  public static boolean isConnectedToWifi(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network means there is no connection, so the method returns false.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    return networkInfo != null
        && networkInfo.isConnected()
        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }

  public static void hideKeyboard(Activity activity) {
    if (activity != null) {
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      //Find the currently focused view, so we can grab the correct window token from it.
      View view = activity.getCurrentFocus();
      //If no view currently has focus, create a new one, just so we can grab a window token from it
      if (view == null) {
        view = new View(activity);
      }
      if (imm != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    }
  }

  public static boolean isBuildVersionEqualsOrGreaterThan(int versionCode) {
    return Build.VERSION.SDK_INT >= versionCode;
  }

  public static float dpToPx(int dp) {
    // Uses the app's display density; for example, 16 dp at density 2.0 gives 32.0 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        RalvaniaApp.getInstance().getResources().getDisplayMetrics());
  }

  public static String getSecureId(Context context) {
    String deviceId = Settings.Secure.getString(context.getContentResolver(),
        android.provider.Settings.Secure.ANDROID_ID);
    Log.i("check", "deviceId - " + deviceId);
    return deviceId;
  }

  public static String getDeviceModel() {
    String buildModel = android.os.Build.BRAND + " " + Build.MODEL;
    return buildModel.toLowerCase();
  }

  private static final int NO_SIM_CARD = 2;
  private static final int NO_CALLS_ABILITY = 1;
  public static final int CAN_DEVICE_MAKE_CALLS = 0;

  /**
   * The checks run in order. A device with no phone radio returns NO_CALLS_ABILITY (1) before the
   * line number is read. A null line number then returns NO_SIM_CARD (2); otherwise the result is
   * 0.
   */
  public static int canMakeCalls(Context context) {
    if (((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE)).getPhoneType()
        == TelephonyManager.PHONE_TYPE_NONE) {
      return NO_CALLS_ABILITY;
    }
    if (((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE)).getLine1Number()
        == null) {
      return NO_SIM_CARD;
    }
    return CAN_DEVICE_MAKE_CALLS;
  }

  public static long getAvailableMegaBytes() {
    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    //handle 18 upper/below issues
    long megaAvailable;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // Multiplies in long before dividing; for example, 4096-byte blocks times 262144 free blocks
      // is 1073741824 bytes, which divided by 1048576 gives 1024 MB.
      megaAvailable = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong() / (1024 * 1024);
    } else {
      // The cast to long comes before the multiply, so the product of the two ints can't overflow.
      megaAvailable = (long) statFs.getBlockSize() * statFs.getAvailableBlocks() / (1024 * 1024);
    }

    L.d(TAG, "megabytes available : " + megaAvailable);
    return megaAvailable;
  }

  /** Upper-cased MD5 hash of the secure device id, used for ad requests. **/
  public static String getDeviceIdForAdRequest(Context context) {
    // md5 yields 32 lowercase hex digits, and toUpperCase turns, for example, "0a" into "0A".
    return md5(DeviceUtil.getSecureId(context)).toUpperCase();
  }

  private static String md5(final String s) {

    try {
      // Create MD5 Hash
      MessageDigest digest = MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset.
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < messageDigest.length; i++) {
        // Masking with 0xFF turns a negative byte into 0 to 255. For example, byte -1 gives "ff",
        // and byte 10 gives "a", which the loop below pads to "0a".
        String h = Integer.toHexString(0xFF & messageDigest[i]);
        while (h.length() < 2) h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();

    } catch (NoSuchAlgorithmException e) {
    }
    // Returns an empty string when MD5 is unavailable.
    return "";
  }
}
