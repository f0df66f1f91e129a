/*
 * Creates Retrofit proxies of IRetrofitCalls that share one OkHttpClient and deliver callbacks on
 * the main thread through a Handler. The default-host service is built once and cached. Services
 * for other hosts are built fresh on each request. Both getters are synchronized, so the shared
 * client and the cached service are each created only once.
 */
package com.ralvania.android.data_layer.network_retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit service for IRetrofitCalls. Calls with a full URL go to that URL; relative
 * paths such as "api/ver1/..." resolve against the subscription API host, or against the base URL
 * given to getCallsInstance(String).
 */
public class RetrofitClient {

    /**
     * Host of the subscription API. It must end in '/', so that relative paths are appended to it.
     */
    private static final String BASE_URL = "https://api.newspaper.example/";

    /**
     * Created by the first create call and then reused by every service, so all of them share one
     * connection pool.
     */
    private static OkHttpClient sOkHttpClient;
    private static IRetrofitCalls sCallsInstance;

    /**
     * Callbacks are delivered on the main thread, as Retrofit does on Android.
     */
    private static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posts each callback to the main looper, so callers may touch views in onResponse and
            // onFailure.
            mHandler.post(command);
        }
    };

    /**
     * Built on the first call; the lock keeps two threads from each building a service.
     */
    public static synchronized IRetrofitCalls getCallsInstance() {
        if (sCallsInstance == null) {
            sCallsInstance = create(BASE_URL);
        }
        return sCallsInstance;
    }

    /**
     * A new service for another host, sharing the one HTTP client.
     */
    public static synchronized IRetrofitCalls getCallsInstance(String baseUrl) {
        // Not cached: every call builds a new Retrofit and a new proxy, though they reuse
        // sOkHttpClient.
        return create(baseUrl);
    }

    private static IRetrofitCalls create(String baseUrl) {
        // Reached only through the synchronized getters, so the check and assignment cannot
        // interleave between threads.
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        // Scalars first: Call<String> bodies are read as plain text, everything else as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(sOkHttpClient)
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Returns a dynamic proxy whose methods turn IRetrofitCalls' annotations into HTTP calls
        // against baseUrl.
        return retrofit.create(IRetrofitCalls.class);
    }
}
