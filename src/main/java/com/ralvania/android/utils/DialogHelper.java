/*
 * Builds and shows the app's modal dialogs from inflated layouts. Most show methods inflate a
 * layout with no parent, wrap it in a cancelable AlertDialog from getDefaultAlertDialog, wire the
 * layout's button views, and call show. A button that runs a caller action gets a
 * MultiClickListener holding a dismiss listener and the caller's listener. A plain cancel button
 * gets a listener that only dismisses. showPushDialog builds its own non-cancelable dialog, and
 * both of its buttons run the same dismiss-then-callback listener.
 */
package com.ralvania.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvania.android.R;

public class DialogHelper {

    /**
     * Both buttons dismiss the dialog and run their own listener. Pressing back cancels the dialog
     * without calling either listener, because the dialog is cancelable.
     */
    public static void showReturnToLastPageDialog(Activity activity, View.OnClickListener returnListener,
                                                        View.OnClickListener cancelListener) {
        // The layout is inflated with a null parent because the dialog, not a view group, becomes
        // its container; the annotation silences the lint warning for that.
        @SuppressLint("InflateParams")
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.last_page_dialog, null);

        AlertDialog dialog = getDefaultAlertDialog(activity, dialogLayout);

        dialogLayout.findViewById(R.id.tv_cancel_btn).setOnClickListener(getMultiClickListener(dialog, cancelListener));
        dialogLayout.findViewById(R.id.tv_return_to_page).setOnClickListener(getMultiClickListener(dialog, returnListener));

        dialog.show();
    }

    public static void showDeleteAllPapersDialog(Activity activity, View.OnClickListener deleteListener) {
        @SuppressLint("InflateParams")
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.delete_all_saved_papers_dialog, null);

        AlertDialog dialog = getDefaultAlertDialog(activity, dialogLayout);

        // Only the delete button runs a caller action; cancel just dismisses.
        dialogLayout.findViewById(R.id.tv_delete_btn).setOnClickListener(getMultiClickListener(dialog, deleteListener));
        dialogLayout.findViewById(R.id.tv_cancel_btn).setOnClickListener(getDismissListener(dialog));

        dialog.show();
    }

    public static void showDeletePaperDialog(Activity activity, String paperName, View.OnClickListener deleteListener) {
        @SuppressLint("InflateParams")
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.delete_saved_paper_dialog, null);

        AlertDialog dialog = getDefaultAlertDialog(activity, dialogLayout);

        // append adds the paper name after whatever text the layout already sets on this view.
        TextView textView = dialogLayout.findViewById(R.id.tv_delete_paper_dialog);
        textView.append(paperName);

        dialogLayout.findViewById(R.id.tv_cancel_btn).setOnClickListener(getDismissListener(dialog));
        dialogLayout.findViewById(R.id.tv_delete_btn).setOnClickListener(getMultiClickListener(dialog, deleteListener));

        dialog.show();
    }

    /**
     * Combines two listeners on one view: one that dismisses dialog, and the caller's
     * clickListener, added in that order.
     */
    private static MultiClickListener getMultiClickListener(Dialog dialog, View.OnClickListener clickListener) {
        MultiClickListener multiClickListener = new MultiClickListener();
        multiClickListener.addOnClickListener(getDismissListener(dialog));
        multiClickListener.addOnClickListener(clickListener);

        return multiClickListener;
    }

    /**
     * Returns a new listener bound to this one dialog; each show method creates its own, so a
     * click never dismisses another dialog.
     */
    private static View.OnClickListener getDismissListener(Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Shared by every show method except showPushDialog: the passed layout is the whole content,
     * and back can dismiss the dialog.
     */
    private static AlertDialog getDefaultAlertDialog(Activity activity, View dialogLayout) {
        return new AlertDialog.Builder(activity).setView(dialogLayout).setCancelable(true).create();
    }

    /**
     * Shows an informational dialog whose single agree button only dismisses. title and message
     * are string resource ids, and a title of 0 hides the title view, e.g.
     * showFullArchiveDialog(a, 0, msgId) shows only the message.
     */
    public static void showFullArchiveDialog(final Activity activity, @StringRes int title, @StringRes int message) {
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.full_archive_dialog, null);

        final AlertDialog dialog = getDefaultAlertDialog(activity, dialogLayout);

        TextView tvTitle = dialogLayout.findViewById(R.id.tv_title_full_archive);
        TextView tvMessage = dialogLayout.findViewById(R.id.tv_message_full_archive);

        if (title == 0) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }

        tvMessage.setText(message);

        dialogLayout.findViewById(R.id.tv_agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void showWifiForDownloadDialog(Activity activity, View.OnClickListener checkWifiOnClickListener,
                                                 View.OnClickListener continueOnClickListener) {
        @SuppressLint("InflateParams")
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.wifi_for_downloads_dialog, null);
        AlertDialog dialog = getDefaultAlertDialog(activity, dialogLayout);
        dialogLayout.findViewById(R.id.tv_continue).setOnClickListener(getMultiClickListener(dialog, continueOnClickListener));
        dialogLayout.findViewById(R.id.tv_check_wifi).setOnClickListener(getMultiClickListener(dialog, checkWifiOnClickListener));

        dialog.show();
    }

    /**
     * Back cannot dismiss this dialog, so the user must press one of its two buttons. Both buttons
     * dismiss it and then pass the clicked view to splashOnClickListener, which can tell agree
     * from disagree by that view. context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public static void showPushDialog(final View.OnClickListener splashOnClickListener, Context context) {

        // Showing a dialog on a finishing Activity can fail with a window error, so nothing is
        // shown then.
        if (((Activity)context).isFinishing()) {
            return;
        }

        View dialogLayout = LayoutInflater.from(context).inflate(com.ralvania.android.R.layout.push_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(dialogLayout)
                .setCancelable(false)
                .create();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                splashOnClickListener.onClick(v);
            }
        };

        dialogLayout.findViewById(R.id.agree_btn).setOnClickListener(onClickListener);
        dialogLayout.findViewById(R.id.disagree_btn).setOnClickListener(onClickListener);

        dialog.show();
    }
}
