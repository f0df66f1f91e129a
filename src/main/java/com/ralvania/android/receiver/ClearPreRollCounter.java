/*
 * Broadcast receiver that clears every pre-roll counter kept by PreRollSharePrefUtils whenever it
 * receives a broadcast; it ignores the intent's action and extras.
 */
package com.ralvania.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvania.android.utils.PreRollSharePrefUtils;

public class ClearPreRollCounter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new PreRollSharePrefUtils(context).clear();
        Log.i("check", "onReceive");

    }
}
