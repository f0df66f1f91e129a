// Stand-in for AdListener (play-services-ads). The served play-services-ads versions do not fit:
// 8.4.0 needs Play services 8.4.0 (no tasks API, and it clashes with the 15.0.1 base and basement in
// the build); 19.0.1 and 25.5.0 are AndroidX-based, and their androidx core resources clash with
// support 28.0.0 in aapt. The ad stand-ins show no ad and send nothing: every load fails, as on a
// phone without a connection.
package com.google.android.gms.ads;

/**
 * Lacks the library's onAdLeftApplication and onAdClicked.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
