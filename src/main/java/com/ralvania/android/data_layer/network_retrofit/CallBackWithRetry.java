/*
 * Retries a failed Retrofit request by enqueuing a fresh clone of the call with this same
 * callback, up to a set count (3 by default). After the last retry fails it calls
 * onFailureAfterRetrying; subclasses supply onResponse.
 */
package com.ralvania.android.data_layer.network_retrofit;

import com.ralvania.android.utils.L;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class CallBackWithRetry<T> implements Callback<T> {
    private static final int DEFAULT_RETRIES = 3;
    private static final String TAG = CallBackWithRetry.class.getSimpleName();
    private byte mSetRetries;
    private int mRetryCount = 0;

    protected CallBackWithRetry(byte retries) {
        mSetRetries = retries;
    }

    protected CallBackWithRetry() {
        this((byte) DEFAULT_RETRIES);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        L.d(TAG, "error message - " + t.getMessage());
        // Post-increment compares the old count and is never reset. With 3 retries, failures one
        // to three retry and the fourth gives up.
        if (mRetryCount++ < mSetRetries) {
            L.v(TAG, "Retrying... (" + mRetryCount + " out of " + mSetRetries + ")");
            retry(call);
        } else {
            onFailureAfterRetrying();
        }
    }

    public abstract void onFailureAfterRetrying();

    private void retry(Call<T> call) {
        call.clone().enqueue(this);
    }
}
