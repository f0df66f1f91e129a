/*
 * Stands in for Google Play services' ProviderInstaller (play-services-basement), a part of the
 * device: there are no Play services to update the security provider from, and the JVM's own TLS
 * provider is current, so the provider counts as installed. The served class is left out of the
 * build (pom.xml) so that this one is used.
 */
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }

    public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
        // No null or UI-thread checks, unlike the library; a null listener fails only when the
        // posted callback runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProviderInstalled();
            }
        });
    }
}
