/*
 * An IntentService that, only on Wi-Fi and while charging, fetches the PDF page list and compares
 * the first section's version with the stored one. When they differ, it starts MainLoader with
 * force_update set and stops itself. Unlike the night checker, it ignores the date and arms no
 * alarm, so each run is a single check.
 */
package com.ralvania.android.data_layer.services;

import android.app.IntentService;
import android.content.Intent;

import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUpdateOverWifiService extends IntentService {

    private final String TAG = getClass().getSimpleName();

    public FileUpdateOverWifiService(){
        super("FileUpdateOverWifiService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        L.i(TAG, "start!");
        boolean isConnected = DeviceUtil.isConnectedToWifi(this);
        boolean isPluggedIn = DeviceUtil.isPluggedIn(this);
        L.i(TAG, "isConnected to wifi = " + isConnected + " isPluggedIn = " + isPluggedIn);

        // If either condition is missing, no request is made.
        if (!isConnected || !isPluggedIn){
            L.d(TAG, "canceling operation");
        }
        else{
            RetrofitClient.getCallsInstance().getPdfPages().enqueue(new Callback<PDFPages>() {
                @Override
                public void onResponse(Call<PDFPages> call, Response<PDFPages> response) {
                    if (response == null)
                        return;
                    PDFPages pdfPages = response.body();

                    if (pdfPages != null){
                        String newPagesVersion = pdfPages.getSections().get(0).getVersion();
                        String currentPagesVersion = SharedPrefsUtil.getInstance().getPdfPagesVersion(RalvaniaApp.getInstance());
                        L.i(TAG, "current version: "  + currentPagesVersion + " new version = " + newPagesVersion);
                        // Both versions must be present and differ. A null stored version or a
                        // missing new version means no reload, while stored 7 and new 8 triggers
                        // one.
                        if ((currentPagesVersion != null && newPagesVersion != null) && (!newPagesVersion.equals(currentPagesVersion))){
                            downloadAllPages();
                        }
                    }
                    else
                        L.e(TAG, "PdfPages is null");
                }

                @Override
                public void onFailure(Call<PDFPages> call, Throwable t) {
                    L.e(TAG, "onFailure when trying to get pdf pages.");
                }
            });
        }
    }

    /**
     * Reached from the network callback, after onHandleIntent has returned; it starts MainLoader
     * with force_update true and then calls stopSelf.
     */
    private void downloadAllPages() {
        L.i("FileUpdateOverWifiService - downloading all pages again");
        Intent intent = new Intent(this, MainLoader.class);
        intent.putExtra("force_update", true);
        startService(intent);
        this.stopSelf();
    }
}
