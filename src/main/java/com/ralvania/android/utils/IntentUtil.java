/*
 * Starts the app's screens and services, builds share and support-mail intents, and keeps
 * push-notification state, all through one lazily created instance. The public fields link,
 * articleId and isFromPush hold the push target and are written by setPushDetails. Sharing keeps
 * state between calls: startShareServiceChooser resets mCaptureIntent, mPackageName and mCategory
 * and sets mAction, then hands off to one share helper, which fills that same intent and may
 * report to TrackerUtil. Most start helpers build an explicit Intent, add flags and extras under
 * fixed keys such as "caller", "article" and "offline", and start it directly or through
 * startActivityOrServiceIntent. The offline-newspaper and splash restarts launch from
 * RalvaniaApp's current activity instead.
 */
package com.ralvania.android.utils;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;

import com.ralvania.android.R;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.free_section.splash_screen.SplashActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.contact_us.ContactActivity;
import com.ralvania.android.ui.menu.menu_inner_screen.help_screen.HelpGuideActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOffline;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;

import java.util.regex.Pattern;

public class IntentUtil {

    public static final String LOG_TAG = IntentUtil.class.getSimpleName();


    /**
     * Created on the first getInstance call and reused after that.
     */
    private static IntentUtil sInstance;
    /**
     * Tracker action for the share in progress: set by startShareServiceChooser from the calling
     * screen, then read by the share helpers.
     */
    private String mAction;
    private String mCategory;
    private String mPackageName;
    /**
     * Intent being built for the current share. Each startShareServiceChooser call replaces it
     * with a fresh Intent so extras from an earlier share don't carry over, and the email and
     * Facebook fallback paths replace it again.
     */
    private Intent mCaptureIntent;


    /**
     * Push-notification target, kept until setPushDetails or resetPushDetails changes it.
     */
    public String link;
    public String articleId;
    public boolean isFromPush;


    /**
     * Private, so instances come only from getInstance.
     */
    private IntentUtil() {
    }

    /**
     * Opens the dialer with the support number filled in; ACTION_DIAL does not place the call
     * itself. A missing dialer app or a denied permission is printed and ignored.
     */
    public void dialToSupport(Context context) {

        try {
            String uri = "tel:" + Uri.encode("*5555");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (SecurityException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on first use; later calls return the same object, so every caller
     * shares the push fields and the share state.
     */
    public static IntentUtil getInstance() {

        if (sInstance == null) {
            sInstance = new IntentUtil();
        }

        return sInstance;
    }

    /**
     * A non-empty link wins over articleId and leaves the stored articleId as it was. For example,
     * setPushDetails("a", "5") stores link "a" and sets isFromPush without touching articleId, and
     * an articleId-only call leaves link unchanged. All three fields are cleared only when both
     * arguments are null or empty.
     */
    public void setPushDetails(@Nullable String link, @Nullable String articleId) {


        if (link != null && !link.isEmpty()) {

            getInstance().link = link;
            getInstance().isFromPush = true;

        } else if (articleId != null && !articleId.isEmpty()) {

            getInstance().articleId = articleId;
            getInstance().isFromPush = true;

        } else {

            getInstance().isFromPush = false;
            getInstance().link = null;
            getInstance().articleId = null;
        }
    }

    /**
     * Clears all three push fields through the empty-input branch of setPushDetails.
     */
    public void resetPushDetails() {
        setPushDetails(null, null);
    }

    public void startActivityAndClearStackDeepLink(Context context, Class activityToStartClass) {

        Intent intent = new Intent(context, activityToStartClass);
        // setFlags replaces any earlier flags. CLEAR_TASK with NEW_TASK finishes the existing task
        // so the started screen is the only one, and the "caller" extra marks it as coming from
        // the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("caller", "splash");
        startActivityOrServiceIntent(intent, context);
    }

    private boolean hasContent(String text) {
        return text != null && !text.isEmpty();
    }


    /**
     * The articleId parameter holds the id of the tapped share view and selects the target. The
     * Facebook, WhatsApp and email buttons of the share dialog and of the article screen each map
     * to their helper, and any other id opens the general chooser. A null URL is logged and
     * nothing is shared; any other URL goes through UrlUtils.generateShareUrl first.
     */
    public void startShareServiceChooser(final Activity activity, final int articleId,
                                         String articleUrl, String articleTitle,
                                         int requestCode, String prof) {

        // Reset before the URL check, so every call starts from an empty intent with no package or
        // category left from an earlier share.
        mCaptureIntent = new Intent();
        mPackageName = null;
        mCategory = null;

        if (articleUrl == null) {

            L.e("Link is null in startShareServiceChooser()");
            return;
        }

        articleUrl = UrlUtils.generateShareUrl(articleUrl);

        mAction = null;

        // Whether the caller is the feed screen or any other screen decides the tracker action.
        if (activity instanceof FreeArticlesActivity) {

            mAction = "From Feed";
        } else {

            mAction = "From Article";
        }

        switch (articleId) {

            case R.id.share_dialog_share_facebook:
            case R.id.view_free_article_share_facebook:

                shareViaFacebook(articleUrl, false, activity, articleId, requestCode, prof);
                break;

            case R.id.share_dialog_share_whatsapp:
            case R.id.view_free_article_share_whatsapp:

                shareViaWhatsapp(articleTitle, articleUrl, activity, requestCode, prof);
                break;

            case R.id.share_dialog_share_mail:
            case R.id.view_free_article_share_mail:

                shareViaEmail(articleTitle, articleUrl, activity, requestCode, prof);
                break;

            default:

                shareWithAllApps(activity, articleTitle, articleId, articleUrl, requestCode, prof);
                break;
        }


    }

    /**
     * Uses a mailto URI with no address so only mail apps answer ACTION_SENDTO, and the user picks
     * one from a chooser. The body is the localized teaser line, a newline, then the share URL.
     * Tracking happens only with a non-empty prof.
     */
    private void shareViaEmail(String articleTitle, String articleUrl, Activity activity,
                               int requestCode, String prof) {

        Context context = activity;

        if (context == null) {

            L.e("Context is null in shareViaEmail()");
            return;
        }

        String mContentTxt = context.getString(R.string.read_interesting_story);

        mCaptureIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        mCaptureIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.interesting_story));
        mCaptureIntent.putExtra(Intent.EXTRA_TEXT, mContentTxt + "\n" + articleUrl);



        if (prof != null && !prof.isEmpty()) {


            TrackerUtil.getInstance().send(context, mAction, "Share_email", "/Articles/ID=" + 16842960 + "/prof=" + prof);
        }

        activity.startActivityForResult(Intent.createChooser(mCaptureIntent, context.getString(R.string.share_mail)), requestCode);
    }


    /**
     * Targets the Facebook app package with a plain-text SEND that holds only the URL. If starting
     * it throws, for example ActivityNotFoundException when that app isn't installed, the catch
     * opens the web sharer with the URL appended to its query. Both paths send the same tracker
     * event unless disableTracking is set or prof is null or empty.
     */
    private void shareViaFacebook(String articleUrl, boolean disableTracking, Activity activity, int articleId, int requestCode, String prof) {

        try {

            mPackageName = "com.facebook.katana";
            mCaptureIntent.setPackage(mPackageName);
            mCaptureIntent.setAction(Intent.ACTION_SEND);
            mCaptureIntent.setType("text/plain");
            mCaptureIntent.putExtra(Intent.EXTRA_TEXT, articleUrl);

            activity.startActivityForResult(mCaptureIntent, requestCode);

            if (!disableTracking && prof != null && !prof.isEmpty()) {

                TrackerUtil.getInstance().send(activity, mAction, "Share_facebook", "/Articles/ID=" + articleId + "/prof=" + prof);

            }

        } catch (Exception e) {

            // Facebook app is not available, fall back to the web sharer
            String url = "https://www.facebook.com/sharer/sharer.php?u=" + articleUrl;

            // A new ACTION_VIEW intent replaces the package-bound one, so any app that handles the
            // web link can open it.
            mCaptureIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            activity.startActivityForResult(mCaptureIntent, requestCode);

            if (!disableTracking && prof != null && !prof.isEmpty()) {

                TrackerUtil.getInstance().send(activity, mAction, "Share_facebook", "/Articles/ID=" + articleId + "/prof=" + prof);
            }


        }
    }

    /**
     * Sends the bare URL to the WhatsApp package and records the category in mCategory for the
     * tracker call. If the launch throws, the stack trace is printed and the tracker call is
     * skipped.
     */
    private void shareViaWhatsapp(String articleTitle, String articleUrl, Activity activity, int requestCode, String prof) {

        mPackageName = "com.whatsapp";
        mCaptureIntent.setType("text/plain");
        mCaptureIntent.putExtra(Intent.EXTRA_TEXT, articleUrl);
        mCaptureIntent.setAction(Intent.ACTION_SEND);

        mCategory = "Share_Whatsapp";
        mCaptureIntent.setPackage(mPackageName);

        try {

            activity.startActivityForResult(mCaptureIntent, requestCode);
            if (!prof.isEmpty()) {

                TrackerUtil.getInstance().send(activity, mAction, mCategory, "/Articles/ID=" + 16842960 + "/prof=" + prof);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers every app that accepts a plain-text SEND through a chooser, with the same subject and
     * teaser-plus-URL body as the email share.
     */
    private void shareWithAllApps(Activity activity, String articleTitle, int articleId,
                                  String articleUrl, int requestCode, String prof) {

        mCategory = "Share_other";

        Context context = activity;

        if (context == null) {

            L.e("Context is null in shareWithAllApps()");
            return;
        }

        mCaptureIntent.setAction(Intent.ACTION_SEND);

        String mContentTxt = context.getString(R.string.read_interesting_story);

        mCaptureIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.interesting_story));
        mCaptureIntent.putExtra(Intent.EXTRA_TEXT, mContentTxt + "\n" + articleUrl);
        mCaptureIntent.setType("text/plain");

        activity.startActivityForResult(Intent.createChooser(mCaptureIntent, context.getString(R.string.share_with)), requestCode);

        if (prof != null && !prof.isEmpty()) {

            TrackerUtil.getInstance().send(activity, mAction, mCategory, "/Articles/ID=" + articleId + "/prof=" + prof);
        }

    }

    public void startActivityAndClearStack(Context context, Class activityToStartClass) {

        Intent intent = new Intent(context, activityToStartClass);
        // NEW_TASK plus CLEAR_TOP: if the target is already in the task, the activities above it
        // are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityOrServiceIntent(intent, context);
    }

    /**
     * An Activity context starts the intent as an activity and a Service context starts it as a
     * service; any other Context, such as the application, starts nothing.
     */
    private void startActivityOrServiceIntent(Intent intent, Context context) {
        if (context instanceof Activity) {
            context.startActivity(intent);
        }
        if (context instanceof Service) {
            context.startService(intent);
        }
    }

    /**
     * Extras are added only when present: a null or empty caller and a null article are left out,
     * while from_pdf is always set.
     */
    public void startArticleViewer(Activity activity, Article article, String caller,
                                   boolean isFromPdf) {

        Intent intent = new Intent(activity, ArticleViewerActivity.class);
        if (caller != null && !caller.isEmpty()) {

            intent.putExtra("caller", caller);
        }
        if (article != null) {

            intent.putExtra("article", article);
        }

        intent.putExtra("from_pdf", isFromPdf);
        activity.startActivity(intent);

    }

    public void startArticleViewerFromPushAndClearStack(Context context, Article article,
                                                        String caller, boolean isFromPush) {

        Intent intent = new Intent(context, ArticleViewerActivity.class);
        // Only CLEAR_TOP is added, so an ArticleViewerActivity already in the task has the screens
        // above it cleared. from_push carries the flag passed in, not the stored isFromPush field.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (article != null) {

            intent.putExtra("article", article);
        }

        if (caller != null && !caller.isEmpty()) {

            intent.putExtra("caller", caller);
        }

        intent.putExtra("from_push", isFromPush);

        context.startActivity(intent);
    }

    public void startArticleViewerAndClearStack(Context context, Article article, String caller) {

        Intent intent = new Intent(context, ArticleViewerActivity.class);
        // Replaces the whole task with the viewer, unlike the push variant above, which keeps the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        if (article != null) {

            intent.putExtra("article", article);
        }

        if (caller != null && !caller.isEmpty()) {

            intent.putExtra("caller", caller);
        }

        context.startActivity(intent);

    }

    public void startIntent(Context context, Class activityToStartClass) {

        Intent intent = new Intent(context, activityToStartClass);
        startActivityOrServiceIntent(intent, context);
    }

    public void startIntent(Intent intent, Context context, Class activityToStartClass) {

        // setClass changes the caller's own intent, so its action, data and extras stay and it now
        // targets the given class.
        intent.setClass(context, activityToStartClass);
        startActivityOrServiceIntent(intent, context);
    }

    public void startIntent(Context context, String intentKey, Uri uri) {

        // Implicit intent built from an action string and a data URI, started directly on the
        // context without the Activity/Service check.
        Intent intent = new Intent(intentKey, uri);
        context.startActivity(intent);
    }

    /**
     * Looks up which newspaper page the link belongs to. A match opens the online newspaper at
     * that page. No match (-1) treats the link as a plain article: openpdf=true is removed, and
     * the URL loads in the current viewer's WebView when already inside ArticleViewerActivity, or
     * in a new viewer otherwise. A null link opens the newspaper with no requested page.
     */
    public void startNewsPaper(Activity activity, String link, String caller) {

        int requestedStartPageNumber = PDFUtil.getInstance().getPdfPageNumByUrl(activity, link);

        Intent intent = new Intent(activity, NewspaperActivityOnline.class);
        intent.putExtra("caller", caller);
        // SINGLE_TOP reuses the newspaper screen when it is already on top instead of opening
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (link != null) {

            L.i("IntentUtil.startNewsPaper() link = " + link + " requestedStartPageNumber = " + requestedStartPageNumber);

            if (requestedStartPageNumber != -1) { // -1 means doesn't exist in newspaper

                intent.putExtra("requested_start_page_number", requestedStartPageNumber);
                activity.startActivity(intent);

            } else {

                // Pattern.quote makes the text match literally and (?i) ignores case, so both
                // "openpdf=true" and "OpenPDF=TRUE" are removed. Only that text goes, so
                // "page?openpdf=true" becomes "page?".
                String nonPdfLink = link.replaceAll("(?i)" + Pattern.quote("openpdf=true"), "");

                if (activity instanceof ArticleViewerActivity) {

                    ((ArticleViewerActivity) activity).mWebView.loadUrl(nonPdfLink);
                } else {
                    Article article = new Article(null,nonPdfLink,nonPdfLink);

                    getInstance().startArticleViewer(activity, article, caller,false);
                }

            }


        } else {

            activity.startActivity(intent);
        }


    }


    /**
     * The "go to" extra set to true asks the online newspaper for the page last viewed; no page
     * number is passed.
     */
    public void startNewsPaperWithLastViewedPage(Context context, String caller) {

        Intent intent = new Intent(context, NewspaperActivityOnline.class);
        intent.putExtra("go to", true);
        intent.putExtra("caller", caller);

        context.startActivity(intent);
    }

    /**
     * offlineMode picks the offline or the online newspaper screen, and both get the same date,
     * caller, nav and offline extras.
     */
    public void startNewspaperForDate(Context context, String caller, String date,
                                      boolean activateDatePicker, boolean offlineMode) {

        Class classToStart;

        if (offlineMode) {

            classToStart = NewspaperActivityOffline.class;
        } else {

            classToStart = NewspaperActivityOnline.class;
        }

        Intent intent = new Intent(context, classToStart);

        intent.putExtra("date", date);
        intent.putExtra("caller", caller);
        intent.putExtra("nav", activateDatePicker);
        intent.putExtra("offline", offlineMode);

        context.startActivity(intent);
    }

    public void startService(Context context, Class serviceToStartClass) {

        Intent intent = new Intent(context, serviceToStartClass);
        context.startService(intent);
    }

    /**
     * Builds the support mail but does not start it; the caller launches the returned intent. The
     * body starts with sender details: name and phone give "\nFrom: name  (phone) \n", phone alone
     * gives "phone\n", and name alone gives "\nFrom: name ". A description is added only from
     * ContactActivity, and HelpGuideActivity gets an empty content label at the end for the user
     * to type after.
     */
    public Intent startSupportMailIntent(Context context, String userName, String phoneNumber,
                                         String description) {

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.support_mail)});

        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_yediot));


        StringBuilder sb = new StringBuilder();

        boolean hasUserName = hasContent(userName);

        if (hasUserName) {

            sb.append("\n").append("From: ").append(userName).append(" ");
        }


        if (hasContent(phoneNumber)) {

            if (!hasUserName) {

                sb.append(phoneNumber).append("\n");
            } else {

                sb.append(" (").append(phoneNumber).append(") \n");
            }

        }

        if (context instanceof ContactActivity && description != null && !description.isEmpty()) {

            sb.append("\n\n").append(" תוכן ההודעה: ").append(description).append("\n\n");
        }

        sb.append("דגם המכשיר שברשותי: ");
        // Device details follow: manufacturer in upper case with the model, the Android release
        // with its API level, and the id from DeviceUtil.getSecureId.
        sb.append("\n").append(Build.MANUFACTURER.toUpperCase()).append(" ").append(Build.MODEL);
        sb.append("\n").append("גרסת מערכת ההפעלה שברשותי: ");
        sb.append("\n").append(Build.VERSION.RELEASE).append(" (API: ").append(Build.VERSION.SDK_INT).append(")");
        sb.append("\n").append(" מזהה מכשיר: ");
        sb.append("\n").append(DeviceUtil.getSecureId(context));

        PackageInfo pinfo;
        try {

            // Flag 0 asks for no extra package data; only versionCode and versionName are read. If
            // the lookup fails, the version line is left out and the rest of the body is still
            // returned.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionNumber = pinfo.versionCode;
            String versionName = pinfo.versionName;

            sb.append("\n").append("גרסת אפליקציית מבזק שברשותי: ").append(versionNumber).append(" (").append(versionName).append(")");
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }

        sb.append("\n\n").append("לידיעתכם, המידע לעיל, אודות המכשיר והגרסאות שברשותכם עשוי לסייע לנו רבות במתן פתרון ומענה מהיר לתקלות טכניות. אם אינכם מעוניינים לשתף מידע זה, אנא מחקו אותו טרם שליחת ההודעה.");

        if (context instanceof HelpGuideActivity) {

            sb.append("\n\n").append(" תוכן ההודעה: ");
        }

        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        return intent;
    }

    /**
     * Needs a current activity from RalvaniaApp, which serves both as the intent's context and as
     * the caller of startActivity. The task is cleared so the offline newspaper becomes the only
     * screen.
     */
    public void startNewsPaperOfflineMode() {

        Activity activity = RalvaniaApp.getInstance().getCurrentActivity();
        Intent intent = new Intent(activity, NewspaperActivityOffline.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("offline", true);

        activity.startActivity(intent);
    }

    /**
     * Same task-clearing launch as the no-argument overload, plus the page that matches link. When
     * no stored page matches, -1 is passed as the requested page.
     */
    public void startNewsPaperOfflineMode(String link) {

        int pageNumber = PDFUtil.getInstance().getPdfPageNumByUrl(RalvaniaApp.getInstance(), link);

        Activity activity = RalvaniaApp.getInstance().getCurrentActivity();
        Intent intent = new Intent(activity, NewspaperActivityOffline.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("offline", true);
        intent.putExtra("requested_start_page_number", pageNumber);

        activity.startActivity(intent);
    }

    /**
     * Replaces the whole task with the splash screen, started from RalvaniaApp's current activity.
     */
    public void restartFromSplash() {

        Activity activity = RalvaniaApp.getInstance().getCurrentActivity();
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }
}
