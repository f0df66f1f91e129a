// Stand-in for CampaignTrackingReceiver (play-services-analytics; see GoogleAnalytics for why): it
// takes the install referrer broadcast and sends nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTrackingReceiver", "install referrer not sent: " + intent.getStringExtra("referrer"));
    }
}
