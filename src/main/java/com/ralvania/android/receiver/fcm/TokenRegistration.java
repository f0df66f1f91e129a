/*
 * Sends a push token to the push registration service on a background thread and records success
 * in SharedPrefsUtil. register starts the thread. The thread looks up the advertising id, builds
 * the Retrofit call and enqueues it. Only a server response marks the token as sent.
 */
package com.ralvania.android.receiver.fcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.utils.SharedPrefsUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenRegistration {

    private String token = "";

    public TokenRegistration(String token) {
        this.token = token;
    }


    public void register() {
        Log.d("wow", "register token == " + token);
        // An empty token is never sent, and no thread is started for it.
        if (token.isEmpty())
            return;

        try {
            Thread thr =
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // getAdvertisingIdInfo must not run on the main thread, so the whole
                            // registration runs on this worker thread.
                            sendRegistrationToServer(token);
                        }
                    };
            thr.start();
        } catch (Exception e) {
        }
    }

    private void sendRegistrationToServer(String token) {
        final Context context = RalvaniaApp.getInstance().getApplicationContext();

        String extramail = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // If the advertising id cannot be read, extramail stays empty and registration still
            // goes ahead.
            extramail = adInfo.getId() + "?issandbox=0";
        } catch (Exception e) {
        }

        Call<String> call = RetrofitClient.getCallsInstance("http://pushservices.example/WcfRestServiceIphoneIpadMessages/").registerToPushes(token, "YOUR_PUSH_APP_ID", extramail, "0");

        call.request().url().toString();

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // onResponse runs for any HTTP reply, including error statuses, so the token is
                // marked as sent whenever the server answers at all.
                SharedPrefsUtil.getInstance().saveToken(context, token);
                SharedPrefsUtil.getInstance().saveFcmTokenSendStatus(context, true);
            }

            // A network failure leaves the send status as it was, and no retry is scheduled here.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    private void showToast(final String text) {
        final Context context = RalvaniaApp.getInstance().getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
