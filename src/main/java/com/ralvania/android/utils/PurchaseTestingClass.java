/*
 * Lazily created singleton that holds device, restore and subscribe timestamps set by callers and
 * shows them, along with the current renewable-purchase state and stored subscription end date, in
 * a non-cancelable alert dialog. The setters only store the references; showData reads them when
 * it runs, so values set later appear only in the next dialog.
 */
package com.ralvania.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvania.android.purchase.UserAccountHelper;

import java.util.Date;

public class PurchaseTestingClass {

    private Date mDeviceTime;
    private Date mRestoreTime;
    private Date mSubscribeTime;

    private static PurchaseTestingClass instance;

    public static PurchaseTestingClass getInstance() {
        // Creation is not synchronized, so this relies on being called from a single thread such
        // as the main thread.
        if (instance == null) instance = new PurchaseTestingClass();
        return instance;
    }

    public void setDeviceTime(Date mDeviceTime) {
        this.mDeviceTime = mDeviceTime;
    }

    public void setRestoreTime(Date mRestoreTime) {
        this.mRestoreTime = mRestoreTime;
    }

    public void setSubscribeTime(Date mSubscribeTime) {
        this.mSubscribeTime = mSubscribeTime;
    }

    public void showData(Context context) {

        // A date that was never set prints as "null" through string concatenation.
        String firstEndingString = "Device time : " + mDeviceTime;
        String secondEndingString = "Restore time : " + mRestoreTime;
        String thirdEndingString = "Subscribe time : " + mSubscribeTime;
        String IsHasSubscription = "Is renewable : " + UserAccountHelper.isUserHasRenewablePurchase(context);
        String fifthEndingString = "Subscription EndDate : " + SharedPrefsUtil.getInstance().getSubscriptionEndDateObj(context);

        String completeString = firstEndingString + "\n" + secondEndingString + "\n" + thirdEndingString + "\n" + IsHasSubscription + "\n" + fifthEndingString;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(completeString)
                .setCancelable(false)
                .setPositiveButton("Screenshot recommended", new DialogInterface.OnClickListener() {
                    // The click does nothing extra; the button still dismisses the dialog, which
                    // is the only way to close it since it is not cancelable.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Nothing
                    }
                });
        // Showing a dialog needs a context that can host a window, such as an Activity.
        builder.create().show();
    }
}
