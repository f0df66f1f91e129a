/*
 * Shows one-time full-screen tutorial dialogs and records in SharedPrefsUtil which tutorial types
 * have been shown, using the numbers initDialog maps to layouts: 0 feed, 1 newspaper, 2 article, 3
 * new features. showPapersTutorials chains the new-features screen into the newspaper screen.
 * showDialogIfNeeded shows a single type and reports completion through TutorialManagerListener.
 * Each type's flag is saved right after its dialog is requested, so a tutorial counts as shown
 * even if its dialog never appears. A separate stored flag lets the red dots animation run only on
 * the first check.
 */
package com.ralvania.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralvania.android.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TutorialManager {

    /**
     * Check Red Dots animation is shown and mark it as displayed
     *
     * @param context Application context
     * @return True in case of animation should be run
     */
    public static boolean showRedAnimationIfNeeded(Context context) {
        // The first call returns true and stores the flag; later calls return false while the
        // stored value stays set.
        boolean wasAnimationShown = SharedPrefsUtil.getInstance().wasRedAnimationDisplayed(context);
        if (!wasAnimationShown) {
            SharedPrefsUtil.getInstance().saveRedAnimationDisplayedStatus(context, true);
            return true;
        } else {
            return false;
        }
    }

    public static void showPapersTutorials(final Context context) {
        // Type 3 is the new-features screen. Once it has been seen, the method goes straight to
        // the newspaper tutorial if type 1 is still unset.
        if (!SharedPrefsUtil.getInstance().isTutorialTypeShowed(context, 3)) {
            final Dialog dialog = new Dialog(context, R.style.TutorialDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.tutorial_new_features, null);
            // Tapping and dismissing both try to show the newspaper tutorial. Each checks and then
            // saves type 1, so whichever runs first shows it and the other finds the flag set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!SharedPrefsUtil.getInstance()
                            .isTutorialTypeShowed(context, 1)) {
                        showNewspaperTutorial(context);
                        SharedPrefsUtil.getInstance()
                                .saveTutorialTypeShowed(context, 1);
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!SharedPrefsUtil.getInstance()
                            .isTutorialTypeShowed(context, 1)) {
                        showNewspaperTutorial(context);
                        SharedPrefsUtil.getInstance()
                                .saveTutorialTypeShowed(context, 1);
                    }
                    dialogInterface.dismiss();
                }
            });
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            // The dialog is shown only when it has a window, yet type 3 is saved either way.
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.show();
            }
            SharedPrefsUtil.getInstance().saveTutorialTypeShowed(context, 3);
        } else if (!SharedPrefsUtil.getInstance()
                .isTutorialTypeShowed(context, 1)) {
            showNewspaperTutorial(context);
            SharedPrefsUtil.getInstance()
                    .saveTutorialTypeShowed(context, 1);
        }
    }


    /**
     * Records nothing itself; every caller saves type 1 right after calling it.
     */
    private static void showNewspaperTutorial(Context context) {
        final Dialog dialog = new Dialog(context, R.style.TutorialDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.tutorial_newspaper, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();
        }
    }

    /**
     * Show Tutorial Dialog based on given screen Type and
     * callback to call when dialog hided
     *
     * @param context        Activity Context
     * @param tutorialScreen Type of tutorial Screen
     * @param listener       Callback to call when Tutorial hided
     */
    public static void showDialogIfNeeded(Context context, @TutorialScreenType int tutorialScreen,
                                          @Nullable final TutorialManagerListener listener) {
        // The flag is saved even when initDialog shows nothing, as happens for a finishing
        // Activity or an unmapped type.
        boolean showed = SharedPrefsUtil.getInstance().isTutorialTypeShowed(context, tutorialScreen);
        if (!showed) {
            initDialog(context, tutorialScreen, listener);
            SharedPrefsUtil.getInstance().saveTutorialTypeShowed(context, tutorialScreen);
        } else {
            // A tutorial already seen reports completion at once, so callers get the listener call
            // in both cases.
            if (listener != null) {
                listener.onTutorialFinished();
            }
        }
    }

    private static void initDialog(Context context, @TutorialScreenType int tutorialScreen,
                                   @Nullable final TutorialManagerListener listener) {
        // The context must be an Activity, or the cast throws ClassCastException. A finishing
        // Activity gets no dialog, and its listener is not called.
        if (!((Activity) context).isFinishing()) {
            final Dialog dialog = new Dialog(context, R.style.TutorialDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = null;
            switch (tutorialScreen) {
                case 0:
                    view = inflater.inflate(R.layout.tutorial_feed, null);
                    // Showing the feed tutorial also clears the article trial flag through
                    // TrialUtil.updatePrefs.
                    TrialUtil.updatePrefs(context, 6);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.tutorial_newspaper, null);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.tutorial_article, null);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.tutorial_new_features, null);
            }
            // Types outside 0 to 3 leave the view null, so no dialog is shown. Since it is never
            // dismissed, the listener is never called.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);

                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.show();
                }
            }
            // The listener runs on every dismissal, whether from tapping the view or otherwise.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (listener != null) {
                        listener.onTutorialFinished();
                    }
                }
            });
        }
    }

    /**
     * Interface definition for a callback to be invoked when some Tutorial hided
     */
    public interface TutorialManagerListener {
        void onTutorialFinished();
    }

    /**
     * Role: is a custom qualifier, define type of screen
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TutorialScreenType {

    }

}
