/*
 * Reads the Play install referrer once per Activity's preferences and forwards it to Google
 * Analytics campaign tracking. checkInstallReferrer returns at once when the flag is set;
 * otherwise it builds a client and connects on a single background thread. On a setup result of 0,
 * the referrer string is posted to the main thread and fed to CampaignTrackingReceiver in a
 * mimicked install broadcast, and the flag is stored. Any other result leaves the flag unset, so
 * the next call tries again.
 */
package com.ralvania.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class InstallReferrerUtil {

    /**
     * Stored in getPreferences, which is private to the Activity class, so calling from a
     * different Activity checks a separate flag.
     */
    private static final String prefKey = "checkedInstallReferrer";

    /**
     * A single thread runs the connection requests one after another.
     */
    private static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    public static void checkInstallReferrer(final Activity activity) {
        if (activity.getPreferences(0).getBoolean(prefKey, false)) {
            return;
        }
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(activity).build();
        backgroundExecutor.execute(new Runnable() {
            public void run() {
                getInstallReferrerFromClient(referrerClient, activity);
            }
        });
    }

    static void getInstallReferrerFromClient(final InstallReferrerClient referrerClient, final Activity activity) {

        referrerClient.startConnection(new InstallReferrerStateListener() {

            public void onInstallReferrerSetupFinished(int responseCode) {

                // Only code 0 reads the referrer and sets the flag; 1, 2 and any other code do
                // nothing, so a later check retries.
                switch (responseCode) {
                    case 0:
                        ReferrerDetails response;
                        try {
                            // A RemoteException returns before the flag is written, so the next
                            // check tries again.
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            return;
                        }

                        String referrerUrl = response.getInstallReferrer();
                        InstallReferrerUtil.trackInstallReferrer(referrerUrl, activity);
                        // The flag is written only after the referrer has been handed to
                        // trackInstallReferrer.
                        activity.getPreferences(0).edit().putBoolean(prefKey, true).commit();
                        referrerClient.endConnection();
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                }
            }

            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    private static void trackInstallReferrer(final String referrerUrl, final Activity activity) {
        // Posts to the main looper, the thread where a broadcast receiver's onReceive normally
        // runs.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            public void run() {
                CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
                // The intent mimics the install-referrer broadcast and carries the referrer under
                // the "referrer" extra.
                Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                intent.putExtra("referrer", referrerUrl);
                receiver.onReceive(activity.getApplicationContext(), intent);
            }
        });
    }
}
