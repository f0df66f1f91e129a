/*
 * Decides whether a guest should see a first-time trial dialog for the newspaper (type 5) or an
 * article (type 6), and shows it. showDialogIfNeeded runs checkDoesNeedTrial and then showDialog.
 * showDialog displays a TrialDialog, closes it after five seconds, notifies the context on
 * dismissal and clears the matching first-time flag through updatePrefs. Because that flag is
 * cleared when the dialog is shown, a later check for the same type returns false.
 */
package com.ralvania.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.ITrialDismissed;
import com.ralvania.android.ui.custom_views.TrialDialog;

public class TrialUtil {

    private static final String LOG_TAG = "TrialUtil";

    /**
     * Show needed tutorial
     *
     * @param context      Application context
     * @param tutorialType 5 - NEWSPAPER_FIRST_TRIAL,
     *                     6 - ARTICLE_FIRST_TRIAL
     * @return true - if dialog needed
     */
    public static boolean showDialogIfNeeded(Context context, int tutorialType) {
        boolean isTutorialNeed = checkDoesNeedTrial(context, tutorialType);
        L.i("TrialUtil need tutorial type " + tutorialType + " - " + isTutorialNeed);
        if (isTutorialNeed) {
            showDialog(context, tutorialType);
        }
        // Returns the decision, not whether the dialog actually appeared.
        return isTutorialNeed;
    }

    /**
     * Trial counts only for non-registered users (guests)
     *
     * @param context      Activity context
     * @param tutorialType 5 - NEWSPAPER_FIRST_TRIAL,
     *                     6 - ARTICLE_FIRST_TRIAL
     * @return true == show trial dialog
     */
    private static boolean checkDoesNeedTrial(Context context, int tutorialType) {

        // No trial dialog is shown when the subscription helper reports no time left.
        if (!UserAccountHelper.isUserHasTimeLeftForSubscription(context)) {
            return false;
        }

        // A stored sync mail or subscribed phone means the user is registered, so both must be
        // missing before the first-time flags are read. Unknown types give false.
        if (SharedPrefsUtil.getInstance().getSyncMail(context) == null
                && SharedPrefsUtil.getInstance().getSubscribedPhone(context) == null) {
            switch (tutorialType) {
                case 5:
                    {
                        L.d(LOG_TAG, "checkDoesNeedTrial NEWSPAPER_FIRST_TRIAL in TrialUtil");
                        return SharedPrefsUtil.getInstance().isFirstNewspaperRunTrial(context);
                    }
                case 6:
                    {
                        L.d(LOG_TAG, "checkDoesNeedTrial ARTICLE_FIRST_TRIAL in TrialUtil");
                        return SharedPrefsUtil.getInstance().isFirstArticleTrial(context);
                    }
                default:
                    return false;
            }
        }

        return false;
    }

    private static void showDialog(final Context context, int tutorialType) {
        L.i("TrialUtil show tutorial type " + tutorialType);
        // Other types show nothing, yet still reach updatePrefs, which ignores them.
        if (tutorialType == 5
                || tutorialType == 6) {
            final TrialDialog dialog = new TrialDialog(context, tutorialType);
            dialog.setCancelable(true);
            // After showing, a no-argument Handler bound to the calling thread's Looper schedules
            // the timed dismiss, so this must run on a thread that has a Looper, normally the main
            // thread.
            dialog.show();
            // Hide dialog after delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timed dismiss happens only for an Activity that is neither finishing nor
                    // destroyed. With any other context the dialog stays until the user closes it.
                    if (context instanceof Activity
                            && !((Activity) context).isFinishing()
                            && !((Activity) context).isDestroyed()) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }, 5000);

            // Fires for both the user's dismissal and the timed one, letting an ITrialDismissed
            // context react.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (context instanceof ITrialDismissed) {
                        ((ITrialDismissed) context).onTrialDismissed();
                    }
                    dialog.dismiss();
                }
            });
        }

        // The flag is cleared as soon as the dialog is shown, not when it is dismissed.
        updatePrefs(context, tutorialType);
    }

    /**
     * Update tutorial status in shared prefs
     *
     * @param context      Application context
     * @param tutorialType 5 - NEWSPAPER_FIRST_TRIAL,
     *                     6 - ARTICLE_FIRST_TRIAL
     */
    public static void updatePrefs(Context context, int tutorialType) {
        // Only types 5 and 6 have flags; any other value changes nothing.
        switch (tutorialType) {
            case 5:
                SharedPrefsUtil.getInstance().setFirstNewspaperRunTrial(context, false);
                break;
            case 6:
                SharedPrefsUtil.getInstance().setFirstArticleTrial(context, false);
                break;
        }
    }

}
