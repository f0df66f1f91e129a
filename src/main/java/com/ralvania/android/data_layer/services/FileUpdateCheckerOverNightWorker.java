/*
 * A WorkManager Worker that runs the night-time check of FileUpdateCheckerOverNightService. Only
 * on Wi-Fi and while charging does it fetch the PDF page list and compare the first section's
 * version and name with the stored ones. It then either cancels the repeating alarm or re-arms it
 * for 15 minutes. Unlike the service, it starts no MainLoader when an update is found. It returns
 * FAILURE when Wi-Fi or charging is missing. Otherwise it returns SUCCESS once the request is
 * queued, and the response is handled later in the callback.
 */
package com.ralvania.android.data_layer.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;

import androidx.work.Worker;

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

public class FileUpdateCheckerOverNightWorker extends Worker {

    /**
     * Equals the service's code, and the alarm intents below target
     * FileUpdateCheckerOverNightService, so this worker arms and cancels the same alarm the
     * service uses.
     */
    private static final int NIGHT_REPEATING_ALARM_REQUEST_CODE = 987;
    private final String TAG = getClass().getSimpleName();

    @NonNull
    @Override
    public Result doWork() {
        L.methodFlow(TAG, "onHandleIntent");
        boolean isConnected = DeviceUtil.isConnectedToWifi(getApplicationContext());
        boolean isPluggedIn = DeviceUtil.isPluggedIn(getApplicationContext());
        L.i(TAG, "isConnected to wifi = " + isConnected + " isPluggedIn = " + isPluggedIn);

        if (!isConnected || !isPluggedIn) {
            L.i(TAG, "canceling operation.");
            // FAILURE is reported without touching the alarm.
            return Result.FAILURE;
        } else {
            RetrofitClient.getCallsInstance().getPdfPages().enqueue(new Callback<PDFPages>() {
                @Override
                public void onResponse(Call<PDFPages> call, Response<PDFPages> response) {
                    PDFPages pdfPages = response.body();
                    // A null body ends the callback and leaves the alarm unchanged.
                    if (pdfPages == null) {
                        L.e(TAG, "empty response when trying to get pdf pages.");
                        return;
                    }
                    if (isPdfsNeedsToBeUpdated(pdfPages)) {
                        L.d(TAG, "pdfs needs to be updated, canceling alarm and starting main loader with force update.");
                        // Only the alarm is cancelled on this path; no load is started here.
                        cancelRepeatingAlarm();
                    }
                    else{
                        L.d(TAG, "pdfs dont need to be updated, creating or updating current alarm.");
                        startAgainIn15Minutes();
                    }
                }

                @Override
                public void onFailure(Call<PDFPages> call, Throwable t) {
                    L.e(TAG, "onFailure when trying to get pdf pages.");
                }
            });

            // Returned right after enqueue, so WorkManager records success whatever the request's
            // later outcome.
            return Result.SUCCESS;
        }
    }

    /**
     * A change counts only when a stored value exists and differs. For example, stored version 3
     * and new version 4 gives true, while nothing stored for either gives false.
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
        // The alarm starts FileUpdateCheckerOverNightService, not this worker, so later runs go
        // through the service.
        Intent nightRepeatingAlarmIntent = new Intent(getApplicationContext(), FileUpdateCheckerOverNightService.class);
        //Does not need a different requestCode if I want to update an existing alarm and stop the old one
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), NIGHT_REPEATING_ALARM_REQUEST_CODE, nightRepeatingAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires 15 minutes from now, then every 15 minutes, waking the device.
        AlarmManagerWrapper.getInstance(getApplicationContext()).setRepeatingAccordingToSdk(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    private void cancelRepeatingAlarm(){
        // The cancel only hits the alarm if the intent and request code match those in
        // startAgainIn15Minutes.
        Intent newPageServiceIntent = new Intent(getApplicationContext(), FileUpdateCheckerOverNightService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                NIGHT_REPEATING_ALARM_REQUEST_CODE, newPageServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManagerWrapper alarmManagerWrapper = AlarmManagerWrapper.getInstance(getApplicationContext());
        alarmManagerWrapper.cancelRepeatingAlarm(pendingIntent);
    }
}
