/*
 * Checks the Wi-Fi update alarm. When the device's paper version equals the server's, firing it
 * starts no forced MainLoader run. When the stored version is older, it starts exactly one, which
 * brings the version to the server's and leaves today's folder with its two files. The static
 * helpers are shared with the overnight check's test: they set up a device on Wi-Fi and charging,
 * download today's paper, count loader starts from a given index and run the app for a fixed time.
 */
package com.ralvania.android.data_layer.services;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FileUpdateOverWifiServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device is on Wi-Fi and charging.
     */
    static void onWifiAndCharging(Application app) {
        // Robolectric's shadow reports a connected Wi-Fi network as the active one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A sticky battery broadcast with the AC plug extra lets code that reads the last battery
        // state see the device as charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
    }

    /**
     * Today's paper is downloaded, as the app's start does.
     */
    static void downloadToday(Application app, AppHost host) throws Exception {
        app.startService(new Intent(app, MainLoader.class));
        // Both must hold: two files in today's folder, and a loader that is no longer in its
        // download process.
        host.runUntil(() -> FileHelper.getInstance().getTodayFolder().list().length == 2
                && !host.running(MainLoader.class).isInDownloadProcess(), 30000);
    }

    /**
     * The MainLoader starts among the services started from the given index on.
     */
    static int loaderStarts(AppHost host, int from, boolean forced) {
        int count = 0;
        // Only intents from index from onward count, so starts from earlier steps, such as the
        // first download, are left out. A start counts only if its FORCE_UPDATE extra, taken as
        // false when absent, equals forced.
        for (Intent intent : host.startedServices().subList(from, host.startedServices().size())) {
            if (intent.getComponent().getClassName().equals(MainLoader.class.getName())
                    && intent.getBooleanExtra(MainLoader.FORCE_UPDATE, false) == forced) {
                count++;
            }
        }
        return count;
    }

    static void runFor(AppHost host, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The limit is 5000 ms above the wait, so the elapsed time ends the run rather than the
        // limit.
        host.runUntil(() -> System.currentTimeMillis() > end, millis + 5000);
    }

    @Test
    public void theAlarmStartsAForcedDownloadOnlyWhenTheVersionChanged() throws Exception {
        AppHost host = new AppHost();
        onWifiAndCharging(app);
        downloadToday(app, host);

        int unchanged = host.startedServices().size();
        host.fireAlarms(FileUpdateOverWifiService.class);
        // With nothing to wait for, the app runs for two seconds to give any download start time
        // to appear.
        runFor(host, 2000);
        assertEquals(0, loaderStarts(host, unchanged, true));

        // the paper on the device is of an older version than the server's
        SharedPrefsUtil.getInstance().savePdfPagesVersion(app, "0");
        // Storing version "0", older than the server's "1", is what the next firing must detect.
        int changed = host.startedServices().size();
        host.fireAlarms(FileUpdateOverWifiService.class);
        // Exactly one forced start is expected, so a second start of the loader would leave the
        // count at 2 and never end this wait.
        host.runUntil(() -> loaderStarts(host, changed, true) == 1, 30000);
        host.runUntil(() -> "1".equals(SharedPrefsUtil.getInstance().getPdfPagesVersion(app))
                && !host.running(MainLoader.class).isInDownloadProcess(), 30000);
        assertEquals(2, FileHelper.getInstance().getTodayFolder().list().length);
    }
}
