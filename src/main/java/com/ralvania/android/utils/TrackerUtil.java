/*
 * Builds Google Analytics hits on the application's default tracker. send makes event hits and
 * sendScreen makes screen-view hits, and the static helpers pass fixed action, category, label or
 * screen-path strings to them through one lazily created instance. Each event first recomputes the
 * user type from the stored subscription end date, writing Guest back to SharedPrefsUtil once that
 * date has passed, then attaches campaign data and custom dimensions. Screen hits read the
 * push-notification details held by IntentUtil and call resetPushDetails after reading them, so
 * which screen carries the push dimensions depends on the order in which screens are sent.
 */
package com.ralvania.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralvania.android.RalvaniaApp;

/**
 * Sends Google Analytics event and screen hits through the app's default tracker. Every caller's
 * context must have a RalvaniaApp as its application context, or the cast fails.
 */
public class TrackerUtil {

    private static TrackerUtil sInstance = null;

    private TrackerUtil() {
    }

    public static TrackerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TrackerUtil();
        }
        return sInstance;
    }

    /**
     * Formats the current date as a two-digit day, a two-digit month and a four-digit year, joined
     * by underscores.
     */
    public static String getFormattedCurrentDate() {
        DateFormatUtil dateFormatUtil = DateFormatUtil.getInstance().applyPattern("dd_MM_yyyy");
        return dateFormatUtil.formatCurrentDate();
    }

    public void send(Context context, String action, String category, String label) {
        // The user counts as Registered unless the current time is past the subscription end date
        // kept in prefs. Only the Guest result is written back; Registered never is.
        UserTypeEnum userType = UserTypeEnum.Registered;
        if (System.currentTimeMillis() > SharedPrefsUtil.getInstance().getSubscriptionEndDate(context)) {
            userType = UserTypeEnum.Guest;
            SharedPrefsUtil.getInstance().setUserType(context, userType);
        }
        // Campaign data comes only from an Activity's launching intent extra. Any other context,
        // or a missing extra, leaves an empty string for setCampaignParamsFromUrl.
        String campaignUrl = "";
        if (context instanceof Activity) {
            campaignUrl = ((Activity) context).getIntent().getStringExtra("campaignData");
            if (campaignUrl == null) {
                campaignUrl = "";
            }
        }
        // The enum's number is mapped back to its name: Registered gives 2, which becomes the text
        // Registered for dimension 1.
        String stringUserType = getUserStringType(userType.getNumericType());

        Tracker tracker = ((RalvaniaApp) context.getApplicationContext()).getDefaultTracker();

        tracker.enableAdvertisingIdCollection(true);

        Log.i("analytics", "action = " + action + ", label = " + label + ", category = " + category);
        // The second setCategory call replaces the first, so the hit carries the caller's category
        // rather than Action. Dimension 1 always holds the user type text.
        HitBuilders.EventBuilder eventBuilder =
                new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction(action)
                        .setLabel(label)
                        .setCategory(category)
                        .setCampaignParamsFromUrl(campaignUrl)
                        .setCustomDimension(1, stringUserType);

        // Assign shatap details
        if (ShatapUtil.getInstance().getIsShatapActive()) {
            // Dimension 2 takes the tracker's client id field, and dimensions 3 and 4 take the
            // branch name and name of ShatapUtil's current shatap. None of the three are set when
            // no shatap is active.
            eventBuilder = eventBuilder.setCustomDimension(2, tracker.get("&cid"))
                    .setCustomDimension(3, ShatapUtil.getInstance().getShatap().getBranchName())
                    .setCustomDimension(4, ShatapUtil.getInstance().getShatap().getName());
        }

        tracker.send(eventBuilder.build());
    }

    /**
     * Each screen helper sends a fixed screen path through sendScreen, which drops only an empty
     * path.
     */
    public static void sendPromotionFailureScreen(Context context) {
        TrackerUtil.getInstance().sendScreen(context, "/Campaign-Code/Activation-Failed");
    }

    public static void sendPromotionSuccessScreen(Context context) {
        TrackerUtil.getInstance().sendScreen(context, "/Campaign-Code/Activation-Success");
    }

    public static void sendPromotionScreen(Context context) {
        TrackerUtil.getInstance().sendScreen(context, "/Campaign-Code/");
    }

    public static void sendSavedPdfScreen(Context context) {
        TrackerUtil.getInstance().sendScreen(context, "/Saved-PDF's/");
    }

    public static void sendDownloadPdfScreen(Context context) {
        TrackerUtil.getInstance().sendScreen(context, "/Available-PDF's/");
    }

    /**
     * Event helpers pass action, category and label in that order. The label is empty unless a
     * paper type is given, in which case it reads Paper=<paperType>.
     */
    public static void sendOnlineAlertClosedEvent(Context context) {
        TrackerUtil.getInstance().send(context, "Online Alert Closed", "Online Alert", "");
    }

    public static void sendOfflineAlertClosedEvent(Context context) {
        TrackerUtil.getInstance().send(context, "Offline Alert Closed", "Offline Alert", "");
    }

    public static void sendOnlineModeClickedEvent(Context context) {
        TrackerUtil.getInstance().send(context, "Online Mode Clicked", "Online Alert", "");
    }

    public static void sendOfflineModeClickedEvent(Context context) {
        TrackerUtil.getInstance().send(context, "Offline Mode Clicked", "Offline Alert", "");
    }

    public static void sendOnlineAlertShowedEvent(Context context) {
        TrackerUtil.getInstance().send(context, "Online Alert Showed", "Online Alert", "");
    }

    public static void sendOfflineAlertShowedEvent(Context context) {
        TrackerUtil.getInstance().send(context, "Offline Alert Showed", "Offline Alert", "");
    }

    public static void sendReadDownloadedPaperEvent(Context context, String paperType) {
        TrackerUtil.getInstance().send(context, "Read PDF", "Available PDF's", "Paper=" + paperType);
    }

    public static void sendDeleteSavedPaperEvent(Context context, String paperType) {
        TrackerUtil.getInstance().send(context, "Delete PDF", "Saved PDF's", "Paper=" + paperType);
    }

    public static void sendReadSavedPaperEvent(Context context, String paperType) {
        TrackerUtil.getInstance().send(context, "Read PDF", "Saved PDF's", "Paper=" + paperType);
    }

    public static void sendDeleteAllPapersEvent(Context context) {
        TrackerUtil.getInstance().send(context, "Delete All PDF's", "Saved PDF's", "");
    }

    public static void sendOpenedQuickNavigationEvent(Context context) {
        TrackerUtil.getInstance().send(context, "Opened", "Fast Navigation", "");
    }


    public static void sendDownloadCompleteEvent(Context context, String paperType) {
        TrackerUtil.getInstance().send(context, "Download Complete", "Available PDF's", "Paper=" + paperType);
    }

    /**
     * Numeric values 1 and 2 are the cases that getUserStringType and getStringDescription switch
     * on.
     */
    public enum UserTypeEnum {
        Guest(1),
        Registered(2);

        private int type;

        UserTypeEnum(int type) {
            this.type = type;
        }

        public int getNumericType() {
            return type;
        }

        /**
         * Uses its argument, not the constant it is called on, so Guest.getStringDescription(2)
         * returns Registered. Numbers other than 1 or 2 give an empty string.
         */
        public String getStringDescription(int type) {
            String name = "";
            switch (type) {
                case 1:
                    return Guest.name();
                case 2:
                    return Registered.name();
            }
            return name;
        }
    }

    /**
     * Nothing is sent for an empty path. setScreenName sets the name on the shared tracker, where
     * it also stays for hits sent later through that tracker.
     */
    public void sendScreen(Context context, String screen) {
        if (!screen.isEmpty()) {
            Log.i("analytics", "screen = " + screen);
            Tracker tracker = ((RalvaniaApp) context.getApplicationContext()).getDefaultTracker();
            tracker.setScreenName(screen);

            HitBuilders.ScreenViewBuilder hitBuilder = new HitBuilders.ScreenViewBuilder();
            // Push hits get dimension 5. A non-empty link takes priority over an article id for
            // dimensions 6 and 7, and when both are empty only dimension 5 is set.
            if (IntentUtil.getInstance().isFromPush) {
                hitBuilder.setCustomDimension(5, "push notification");
                if (IntentUtil.getInstance().link != null && !IntentUtil.getInstance().link.isEmpty()) {
                    hitBuilder.setCustomDimension(6, "external link");
                    hitBuilder.setCustomDimension(7, IntentUtil.getInstance().link);
                } else if (IntentUtil.getInstance().articleId != null && !IntentUtil.getInstance().articleId.isEmpty()) {
                    hitBuilder.setCustomDimension(6, "article");
                    hitBuilder.setCustomDimension(7, IntentUtil.getInstance().articleId);
                }
                // Called whenever the push flag was set, after the values are copied into the
                // builder and before the hit is sent.
                IntentUtil.getInstance().resetPushDetails();
            }
            tracker.send(hitBuilder.build());
        }
    }

    /**
     * Maps 1 to Guest and 2 to Registered; any other number yields an empty string.
     */
    private String getUserStringType(int type) {
        switch (type) {
            case 1:
                return UserTypeEnum.Guest.name();
            case 2:
                return UserTypeEnum.Registered.name();
        }
        return "";
    }
}
