/*
 * An IntentService that checks, only on Wi-Fi and while charging, whether the server has newer PDF
 * pages, and re-runs itself through a repeating alarm it arms. It fetches the page list
 * asynchronously and compares the first section's version and name with the stored version and
 * date. If either changed, it cancels its alarm and starts MainLoader with force_update set.
 * Otherwise it re-arms the alarm to fire again in 15 minutes. Both alarm methods build the same
 * PendingIntent, from this service class and request code, so one replaces or cancels what the
 * other set.
 */
package com.ralvania.android.data_layer.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.alarm_manager.AlarmManagerWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUpdateCheckerOverNightService extends IntentService {

    /**
     * FileUpdateCheckerOverNightWorker uses the same code and the same target service, so both
     * classes act on one alarm.
     */
    private static final int NIGHT_REPEATING_ALARM_REQUEST_CODE = 987;
    private final String TAG = getClass().getSimpleName();

    public FileUpdateCheckerOverNightService() {
        super("FileUpdateCheckerOverNightService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.methodFlow(TAG, "onHandleIntent");
        boolean isConnected = DeviceUtil.isConnectedToWifi(this);
        boolean isPluggedIn = DeviceUtil.isPluggedIn(this);
        L.i(TAG, "isConnected to wifi = " + isConnected + " isPluggedIn = " + isPluggedIn);

        // Both Wi-Fi and charging are required; if either is missing, the run ends and any alarm
        // set earlier stays as it was.
        if (!isConnected || !isPluggedIn) {
            L.i(TAG, "canceling operation.");
        } else {
            RetrofitClient.getCallsInstance().getPdfPages().enqueue(new Callback<PDFPages>() {
                @Override
                public void onResponse(Call<PDFPages> call, Response<PDFPages> response) {
                    PDFPages pdfPages = response.body();
                    // A missing body or an empty section list counts as no data, and the alarm is
                    // left unchanged.
                    if (pdfPages == null || pdfPages.getSections() == null || pdfPages.getSections().isEmpty()) {
                        L.e(TAG, "no pdf pages in response.");
                        return;
                    }
                    if (isPdfsNeedsToBeUpdated(pdfPages)) {
                        L.d(TAG, "pdfs needs to be updated, canceling alarm and starting main loader with force update.");
                        // Cancelled before the forced load, so the check stops repeating once an
                        // update is found.
                        cancelRepeatingAlarm();
                        Intent intent = new Intent(FileUpdateCheckerOverNightService.this, MainLoader.class);
                        intent.putExtra("force_update", true);
                        startService(intent);
                    }
                    else{
                        L.d(TAG, "pdfs dont need to be updated, creating or updating current alarm.");
                        // Because of FLAG_UPDATE_CURRENT and the shared request code, this
                        // replaces any earlier alarm instead of adding a second one.
                        startAgainIn15Minutes();
                    }
                }

                @Override
                public void onFailure(Call<PDFPages> call, Throwable t) {
                    // A failed request neither reschedules nor cancels, so an existing repeating
                    // alarm keeps firing.
                    L.e(TAG, "onFailure when trying to get pdf pages.");
                }
            });
        }
    }

    /**
     * Only the first section is compared, and a change counts only when a stored value exists. For
     * example, stored version 3 and new version 4 gives true, while a null stored version and null
     * stored date give false, so nothing is forced before values are saved.
     */
    private boolean isPdfsNeedsToBeUpdated(PDFPages pdfPages) {
        String newPagesVersion = pdfPages.getSections().get(0).getVersion();
        String currentPagesVersion = SharedPrefsUtil.getInstance().getPdfPagesVersion(RalvaniaApp.getInstance());
        String newDate = pdfPages.getSections().get(0).getName();
        String currentDate = SharedPrefsUtil.getInstance().getCurrentPdfPagesDate(RalvaniaApp.getInstance());
        L.i("FileUpdateOverWifiService - current version " + currentPagesVersion + " new version = " + newPagesVersion);
        return (currentPagesVersion != null && !newPagesVersion.equals(currentPagesVersion)) || (currentDate != null && !newDate.equals(currentDate));
    }

    private void startAgainIn15Minutes() {
        Intent nightRepeatingAlarmIntent = new Intent(this, FileUpdateCheckerOverNightService.class);
        //Does not need a different requestCode if I want to update an existing alarm and stop the old one
        PendingIntent pendingIntent = PendingIntent.getService(this, NIGHT_REPEATING_ALARM_REQUEST_CODE, nightRepeatingAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // First run is 15 minutes from now, then every 15 minutes. RTC_WAKEUP wakes the
        // device.
        AlarmManagerWrapper.getInstance(this).setRepeatingAccordingToSdk(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    /**
     * Builds a PendingIntent equal to the one startAgainIn15Minutes registers, with the same class
     * and request code, which is what lets the wrapper cancel that alarm.
     */
    private void cancelRepeatingAlarm(){
        Intent newPageServiceIntent = new Intent(this, FileUpdateCheckerOverNightService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this,
                NIGHT_REPEATING_ALARM_REQUEST_CODE, newPageServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManagerWrapper alarmManagerWrapper = AlarmManagerWrapper.getInstance(this);
        alarmManagerWrapper.cancelRepeatingAlarm(pendingIntent);
    }
}
