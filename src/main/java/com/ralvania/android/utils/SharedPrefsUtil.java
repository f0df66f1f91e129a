/*
 * Persists app state in the app's default SharedPreferences through a lazily created singleton,
 * with a getter and setter per key for purchase and subscription flags, saved articles,
 * notification and push settings, trial and subscription end dates, newspaper viewing state,
 * tokens, PDF page data and UI flags. Every accessor goes through getDefaultPrefs, which caches
 * the first SharedPreferences it obtains. Lists are stored as JSON strings through one shared Gson
 * instance. Marked articles are also held in a field that getMarkedArticles refreshes and
 * saveMarkedArticles replaces, so adding an article depends on a check that loads that field
 * first. Date getters treat -1 as unset and also return null while the CHECKS flag is true.
 */
package com.ralvania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.data_layer.services.wrapper_classes.PdfPageLinks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SharedPrefsUtil {

    private static final String TAG = "SharedPrefsUtil";


    /**
     * Created on the first getInstance call and then reused, since nothing in this class resets
     * it.
     */
    private static SharedPrefsUtil sInstance = null;

    /**
     * Filled on the first getDefaultPrefs call; the Context passed to any later call is not
     * consulted.
     */
    private SharedPreferences mSharedPrefs = null;
    /**
     * Holds the last marked-articles list read or written. Every getMarkedArticles call replaces
     * it with a freshly parsed list, so a list obtained earlier is no longer the one held here.
     */
    private List<Article> savedArticles = null;
    private Gson mGson = null;



    private SharedPrefsUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static SharedPrefsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPrefsUtil();
        }
        return sInstance;
    }

    private Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    /**
     * Looks up the default preferences only once and then returns the cached object. The default
     * preferences file belongs to the whole app, so the Context only matters on the first call.
     */
    private SharedPreferences getDefaultPrefs(Context context) {
        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mSharedPrefs;
    }

    public void setRenewableSubscription(Context context , boolean isRenewable){

        L.methodFlow(TAG,"saving renewable to sherd pref is " + isRenewable);
        // Read back by isRenewableSubscription, which returns false until this has been called.
        getDefaultPrefs(context).edit().putBoolean("IS_RENEWABLE_PURCHASE" , isRenewable ).apply();
    }

    public boolean isRenewableSubscription(Context context){
       return getDefaultPrefs(context).getBoolean("IS_RENEWABLE_PURCHASE",false);
    }

    public void setPurchasedRenewableSubscriptionOnce(Context context,boolean isPurchasedRenewable) {

        getDefaultPrefs(context).edit().putBoolean("IS_USER_PURCHASED_RENEWABLE_SUBSCRIPTION_ONCE", isPurchasedRenewable).apply();

    }

    public boolean isPurchasedRenewableSubscriptionOnce(Context context) {

        return getDefaultPrefs(context).getBoolean("IS_USER_PURCHASED_RENEWABLE_SUBSCRIPTION_ONCE", false);

    }

    public void savePurchaseToken(Context context,String purchaseToken) {
        // Logs only whether the token is empty or set, never the token itself.
        L.w("savePurchaseToken with token is " + (purchaseToken == null || purchaseToken.isEmpty() ? "empty" : "set"));
        getDefaultPrefs(context).edit().putString("purchaseToken", purchaseToken).apply();
    }

    public String getPurchaseToken(Context context) {
        L.w("savePurchaseToken with token is " + (getDefaultPrefs(context).getString("purchaseToken","").isEmpty() ? "empty" : "set"));
        // An absent token reads as the empty string, not null, and isTimeValidToUpdate relies on
        // this when it calls isEmpty on the result.
        return getDefaultPrefs(context).getString("purchaseToken", "");
    }

    /********************************************************
     *******
     ******* Saving Marked articles logic
     *******
     *********************************************************/

    /**
     * @param context
     * @param newArticle - the article to add at the top of the marked articles
     */
    public void addFreeArticleToSavedArticles(Context context, Article newArticle) {
        // This check calls getMarkedArticles, which loads the savedArticles field that the next
        // lines add to. Without it the field could still be null or hold an older list.
        if( checkIsArticleMarked(context,newArticle)){
            // if we already have it in marked , no need to marks
            return;
        }

        List<Article> articleList = savedArticles;

        // Index 0 puts the new article at the head of the list, and then the whole list is
        // rewritten as JSON.
        articleList.add(0, newArticle);

        getInstance().saveMarkedArticles(context, articleList);
    }


    /**
     * @param context
     * @param articleGuid check if article GUID is in articles list that marked
     * @return boolean if this article inside marked articles
     */
    public boolean checkIsArticleMarked(Context context, String articleGuid) {
        // Matches by GUID only, with no title fallback.
        List<Article> myList = getMarkedArticles(context);

        Iterator<Article> iter = myList.iterator();

        while (iter.hasNext()) {
            Article article = iter.next();

            // Entries without a GUID are dropped from the loaded list while scanning. Nothing is
            // written back here, so the stored JSON keeps them, but the savedArticles field shows
            // the removal until the next load.
            if(article.getGuid() == null){
                iter.remove();
                continue;
            }

            if (article.getGuid().equals(articleGuid)) {
                return true;
            }
        }

        return false;
    }


    /**
     * @param context
     * @param article check if article inside marked articles
     * @return boolean if this article inside marked articles
     */
    public boolean checkIsArticleMarked(Context context, Article article) {
        // Compares by GUID when the given article has one and by title otherwise. In the GUID
        // branch, a saved entry with a null GUID never matches.
        List<Article> myList = getMarkedArticles(context);

        String articleGuid = article.getGuid();
        String articleTitle = article.getTitle();

        Iterator<Article> iter = myList.iterator();


        if (articleGuid != null) {

                while (iter.hasNext()) {
                        Article savedArticle = iter.next();
                        String savedArticleGuid = savedArticle.getGuid();
                        if (savedArticleGuid != null) {
                            if (savedArticleGuid.equals(articleGuid)) {
                                return true;
                            }
                        }
                }

            }
        else {
                // Title fallback: a match needs both titles to be non-null and equal, so an
                // article with neither a GUID nor a title is never reported as marked.
                while (iter.hasNext()) {
                        Article savedArticle = iter.next();
                        if (savedArticle != null) {
                            String savedArticleTitle = savedArticle.getTitle();
                            if (savedArticleTitle != null && articleTitle != null)
                            if (savedArticleTitle.equals(articleTitle)) {
                                return true;
                            }
                        }
                    }
            }

        return false;
    }

    /**
     * Removes at most the first matching entry, matched by GUID if the given article has one and
     * by title otherwise. The whole list is then saved again, even when nothing matched.
     */
    public void removeArticleFromMarked(Context context, Article markedArticle) {
        if( markedArticle == null ){
            L.e(TAG,"the article is null");
            return;
        }

        List<Article> myList = getMarkedArticles(context);

        String articleGuid = markedArticle.getGuid();
        String articleTitle = markedArticle.getTitle();

        Iterator<Article> iter = myList.iterator();

        if (articleGuid != null) { while (iter.hasNext()) {
            Article savedArticle = iter.next();
            String savedArticleGuid = savedArticle.getGuid();
            if ( savedArticleGuid != null){ if (savedArticleGuid.equals(articleGuid)) {
                iter.remove();
                break;
            } }
        }
        } else {

            // Saved entries with a null title are skipped. If the given article's title is null,
            // title.equals returns false for every entry, so nothing is removed.
            while (iter.hasNext()) {

                Article savedArticle = iter.next();
                String title = savedArticle.getTitle();
                if (title != null && title.equals(articleTitle)) {
                    iter.remove();
                    break;
                }
            }
        }

        saveMarkedArticles(context, myList);
    }

    public List<Article> getMarkedArticles(Context context) {

        // An absent key gives a null string, and Gson turns that into null. The method then falls
        // back to a new empty list, so callers always receive a non-null list they can add to.
        String stringResult = getDefaultPrefs(context).getString("SAVED_ARTICLES", null);
        savedArticles = getGson().fromJson(stringResult, new TypeToken<List<Article>>() {
        }.getType());
        if (savedArticles == null) {
            savedArticles = new ArrayList<>();
        }

        return savedArticles;
    }

    /**
     * The cached field is updated before the write, so later uses of savedArticles match what was
     * just stored. apply writes to disk asynchronously, but reads from these preferences see the
     * new JSON at once.
     */
    private void saveMarkedArticles(Context context, List<Article> savedArticles) {
        this.savedArticles = savedArticles;

        L.i("SharedPrefs Result to save: " +  getGson().toJson(savedArticles));

        getDefaultPrefs(context).edit().putString("SAVED_ARTICLES", getGson().toJson(savedArticles)).apply();
    }

    /********************************************************
     *******
     ******* Saving Notification Switch indication logic
     *******
     *********************************************************/

    public void saveNotificationSwitchState(Context context, boolean state) {
        getDefaultPrefs(context).edit().putBoolean("NOTIFICATION_STATE", state).apply();
    }

    public boolean getCurrentNotificationSwitchState(Context context) {
        // Defaults to true, so notifications count as switched on until a state is saved.
        return getDefaultPrefs(context).getBoolean("NOTIFICATION_STATE", true);
    }

    public boolean isAskForPushPermissions(Context context) {
        // Reads false until pushPermissionDidAsk runs. That method only ever stores true, so once
        // set the flag stays set.
        return getDefaultPrefs(context).getBoolean("IS_PUSH_CHECKED", false);
    }

    public void pushPermissionDidAsk(Context context) {
        getDefaultPrefs(context).edit().putBoolean("IS_PUSH_CHECKED", true).apply();
    }

    public Date getTrialEndDate(Context context) {
        Date dateResult = new Date();
        // -1 marks that no trial end was saved.
        long dateLong = getDefaultPrefs(context).getLong("TRIAL_END_DATE", -1);

        L.i("SharedPrefsUtil trial millis: " + String.valueOf(dateLong));

        // Returns null both when nothing is stored and when the CHECKS flag is true, even if a
        // date exists.
        if (dateLong == -1 || getChecksCancel(context) ) {
            L.w("trial", "getTrialEndDate is nul");
            return null;
        } else {
            dateResult.setTime(dateLong);
        }
        L.i("SharedPrefsUtil trial date: " + dateResult.toString());

        return dateResult;
    }

    public void saveTrialEndDate(Context context, Date date) {
        boolean isTimeValid = true;

        // Returns early when getTrialEndDate gives null, because nothing is stored or CHECKS is
        // set. So this method only extends an existing trial end and never writes the first one.
        if (getTrialEndDate(context) == null) {
            return;
        }
        if (date == null) {
            return;
        }

        // Equal or earlier dates are rejected so the stored end only moves later. For example,
        // with 1000 stored, a new value of 1000 is ignored and 1500 is saved.
        if (date.getTime() <= getTrialEndDate(context).getTime()) {
            isTimeValid = false;
        }

        if (isTimeValid) {
            L.f("SharedPrefsUtil trial date : " + date.toString());
            getDefaultPrefs(context).edit().putLong("TRIAL_END_DATE", date.getTime()).apply();
        } else {
            L.f("SharedPrefsUtil trial date DID NOT modified , we have longer already: " + date.toString());
        }
    }


    public void setIsMadeActivationOnDevice(Context context, boolean isMadeActivation) {
        getDefaultPrefs(context).edit().putBoolean("ACTIVATION_MADE_ON_DEVICE_KEY", isMadeActivation).apply();
    }


    public long getSubscriptionEndDate(Context context) {
        // Raw millis; -1 means no subscription end was saved. Unlike getSubscriptionEndDateObj,
        // this ignores the CHECKS flag.
        return getDefaultPrefs(context).getLong("SUBSCRIPTION_END_DATE", -1);
    }

    public Date getSubscriptionEndDateObj(Context context) {
        Date dateRes = null;
        long result = getSubscriptionEndDate(context);
        // Uses the same null rules as getTrialEndDate: unset (-1) or CHECKS set.
        if( result == -1 || getChecksCancel(context) ){
            return null;
        }else {
            dateRes = new Date();
            dateRes.setTime( result );
        }
        return dateRes;
    }

    public void saveSubscriptionEndDate(Context context, Date date) {
        // Writes only when isTimeValidToUpdate approves the new date.
        if( isTimeValidToUpdate(context,date)){
            L.f("SharedPrefsUtil Subscription date modified: " + date.toString());
            getDefaultPrefs(context).edit().putLong("SUBSCRIPTION_END_DATE", date.getTime()).apply();

        }else {
            L.f("SharedPrefsUtil Subscription date DID NOT modified , we have longer already: " + date.toString());
        }
    }

    /**
     * Accepts a non-null date that is later than the stored end, or any non-null date while a
     * purchase token is stored, which lets a token holder move the end earlier. Example: with 2000
     * stored and no token, 1500 is rejected and 2500 accepted; with a token, both are accepted.
     * With nothing stored the end reads -1, so any positive date passes.
     */
    private boolean isTimeValidToUpdate( Context context,Date newDate){
        boolean isValid = false,
                shouldUpd = false,
                hasToken = false;

        hasToken = !getInstance().getPurchaseToken(context).isEmpty();

        L.f("do we need to update time? " + hasToken);

        if( newDate != null ) {
            long currentEndTime = getSubscriptionEndDate(context);

            shouldUpd = newDate.getTime() > currentEndTime;

            if( shouldUpd || hasToken){
                isValid = true;
            }
        }

        return isValid;
    }


    /********************************************************
     *******
     ******* Saved last viewed page logic
     *******
     *********************************************************/

    public void saveLastViewedPageNumber(Context context, int pageNumber) {
        L.i("SharedPrefsUtil saving lastViewedPage " + pageNumber);
        getDefaultPrefs(context).edit().putInt("LAST_VIEWED_PAGE_NUMBER", pageNumber).apply();
        // Each page save also stamps the newspaper exit time, so getNewspaperExitTime reflects the
        // moment of the last page save.
        saveNewspaperExitTime(context);
    }

    public boolean getWasInTodaysNewspaper(Context context) {
        return getDefaultPrefs(context).getBoolean("WAS_IN_TODAYS_NEWSPAPER", false);
    }

    public void saveWasInTodaysNewspaper(Context context, boolean value) {
        getDefaultPrefs(context).edit().putBoolean("WAS_IN_TODAYS_NEWSPAPER", value).apply();
    }

    private void saveNewspaperExitTime(Context context) {
        long timeNow = System.currentTimeMillis();
        getDefaultPrefs(context).edit().putLong("NEWSPAPER_EXIT_TIME", timeNow).apply();
    }

    public long getNewspaperExitTime(Context context) {
        // 0 when no page has ever been saved.
        return getDefaultPrefs(context).getLong("NEWSPAPER_EXIT_TIME", 0);
    }

    public int getLastViewedPageNumber(Context context) {
        // Defaults to page 1 when nothing was saved.
        return getDefaultPrefs(context).getInt("LAST_VIEWED_PAGE_NUMBER", 1);
    }

    public void saveServerTypeSwitchStatus(Context context, boolean switchOn) {
        getDefaultPrefs(context).edit().putBoolean("IS_QA_SERVER", switchOn).apply();
    }

    public boolean getFcmTokenSendStatus(Context context) {
        // Depends on getToken returning an empty string rather than null when no token is stored.
        String token = getToken(context);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // if we have no token , we havent set it to the server , no way
        if (token.isEmpty()) {
            // With no stored token the result is false, whatever the saved sent flag says.
            return false;
        } else {
            return getDefaultPrefs(context).getBoolean("IS_FCM_TOKEN_SENT_TO_SERVER", false);
        }
    }

    public void saveFcmTokenSendStatus(Context context, boolean tokenStatus) {
        L.i("SharedPrefsUtil token got " + tokenStatus);
        // commit writes synchronously and returns once the value is on disk, unlike the apply
        // calls used elsewhere in this class.
        getDefaultPrefs(context).edit().putBoolean("IS_FCM_TOKEN_SENT_TO_SERVER", tokenStatus).commit();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }


    public String getToken(Context context) {
        // Returns an empty string, not null, when unset; getFcmTokenSendStatus tests this with
        // isEmpty.
        String spValue = getDefaultPrefs(context).getString("TOKEN", "");
        return spValue;
    }

    public void saveToken(Context context, String token) {
        // Also written with a synchronous commit.
        getDefaultPrefs(context).edit().putString("TOKEN", token).commit();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    public void saveTickerShowStatus(Context context , boolean newStatus  ){
        getDefaultPrefs(context).edit().putBoolean("TICKER_SHOW_STATUS", newStatus).apply();
    }

    public boolean getTickerShowStatus(Context context  ){
        // Defaults to false until a status is saved.
        return getDefaultPrefs(context).getBoolean("TICKER_SHOW_STATUS",false);
    }


    public int getCurrentFontScale(Context context){
        // Defaults to a scale of 1 when none was saved.
        return getDefaultPrefs(context).getInt("FONT_SCALE_FACTOR",1);
    }

    public void saveCurrentFontScale(Context context , int fontScale ){
        getDefaultPrefs(context).edit().putInt("FONT_SCALE_FACTOR", fontScale).apply();
    }


    public boolean isFirstNewspaperRunTrial(Context context) {
        // Defaults to true, so the first newspaper trial counts as pending until it is set to
        // false.
        return getDefaultPrefs(context).getBoolean("NEWSPAPER_FIRST_TRIAL", true);
    }

    public void setFirstNewspaperRunTrial(Context context,boolean isFirst) {
        getDefaultPrefs(context).edit().putBoolean("NEWSPAPER_FIRST_TRIAL", isFirst).apply();
    }

    public void setFirstArticleTrial(Context context,boolean isFirst) {
        getDefaultPrefs(context).edit().putBoolean("ARTICLE_FIRST_TRIAL", isFirst).apply();
    }

    public boolean isFirstArticleTrial(Context context) {
        // Defaults to true until setFirstArticleTrial stores false.
        return getDefaultPrefs(context).getBoolean("ARTICLE_FIRST_TRIAL", true);
    }


    public void  saveLastDateRequestDate(Context context, long lastReqId) {
                // getLastDateRequestDate reads the stored long back as epoch milliseconds.
                getDefaultPrefs(context).edit().putLong("LAST_REQUEST_ID", lastReqId).apply();
    }

   public Calendar getLastDateRequestDate(Context context) {
       long longDate = getDefaultPrefs(context).getLong("LAST_REQUEST_ID",-1);
       // -1 marks no saved value and yields null. Otherwise the result is a Calendar in the
       // default time zone, set to the stored millis.
       if(longDate == -1)  {
           return null;
       }else {
           Calendar calendar = Calendar.getInstance();
           calendar.setTimeInMillis(longDate);
           return calendar;
       }
    }

    public long getLastDateRequestDateInMilli(Context context) {
        // Same key and -1 default as getLastDateRequestDate, returned as raw millis.
        return  getDefaultPrefs(context).getLong("LAST_REQUEST_ID",-1);
    }

    /********************************************************
     *******
     ******* Subscribed Phone Number logic
     *******
     *********************************************************/

    public void saveSubscribedPhone(Context context, String phone) {
        getDefaultPrefs(context).edit().putString("SUBSCRIBED_PHONE", phone).apply();
    }


    public String getSubscribedPhone(Context context) {
        // null when no phone was saved.
        return getDefaultPrefs(context).getString("SUBSCRIBED_PHONE", null);
    }


    /********************************************************
     *******
     ******* App Exit Time logic
     *******
     *********************************************************/


    public long getAppExitTime(Context context) {
        // -1 when nothing was saved or after setToZeroAppExitTime.
        return getDefaultPrefs(context).getLong("EXIT_TIME", -1);
    }


    public void setToZeroAppExitTime(Context context) {
        // Stores -1, the same value getAppExitTime returns when nothing was ever saved, so after a
        // reset the two cases read alike.
        saveAppExitTime(context, -1);
    }


    public void saveCurrentAppExitTime(Context context) {
        long timeNow = System.currentTimeMillis();
        saveAppExitTime(context, timeNow);
    }

    private void saveAppExitTime(Context context, long timeInMillis) {
        getDefaultPrefs(context).edit().putLong("EXIT_TIME", timeInMillis).apply();
    }

    /********************************************************
     ******* Sync cloud mail
     *******
     *********************************************************/

    public void saveSyncMail(Context context, String mail) {
        getDefaultPrefs(context).edit().putString("SYNC_MAIL", mail).apply();
    }


    public String getSyncMail(Context context) {
        // null when unset. getRumbleSyncMail reads a separate key and does not fall back to this
        // one.
        return getDefaultPrefs(context).getString("SYNC_MAIL", null);
    }

    public String getRumbleSyncMail(Context context){
        return getDefaultPrefs(context).getString("userEmail", null);
    }


    public void setUserType(Context context, TrackerUtil.UserTypeEnum type) {
        // Stores the numeric form returned by getNumericType, not the enum name.
        getDefaultPrefs(context).edit().putInt("user_type" , type.getNumericType()).apply();
    }

    public void savePdfPagesLinksDate(String date) {
        // Uses the application instance instead of a caller's Context. Because getDefaultPrefs
        // caches, this only matters when it is the first preference access.
        SharedPreferences sharedPreferences = getDefaultPrefs(RalvaniaApp.getInstance());
        sharedPreferences.edit().putString("PDFPAGES_LINKS_DATE", date).apply();
    }

    @NonNull
    public String getPdfPagesLinksDate() {
        SharedPreferences sharedPreferences = getDefaultPrefs(RalvaniaApp.getInstance());
        // Returns an empty string when no date was saved, which keeps the NonNull contract.
        return sharedPreferences.getString("PDFPAGES_LINKS_DATE", "");
    }

    public synchronized void cleanPdfPagesLinks(Context result){
        // Writes an empty JSON array rather than removing the key, so getPdfPagesLinks then parses
        // it to an empty list.
        getDefaultPrefs(result).edit().putString("SAVED_PDF_PAGE_ARTICLES", "[]").apply();
    }

    public void savePdfPagesLinks(@NonNull List<PdfPageLinks> pdfPageLinks) {
        Preconditions.checkNotNull(pdfPageLinks);
        SharedPreferences sharedPreferences = getDefaultPrefs(RalvaniaApp.getInstance());
        // Stored as a JSON array under the same key that cleanPdfPagesLinks resets.
        sharedPreferences.edit().putString("SAVED_PDF_PAGE_ARTICLES", getGson().toJson(pdfPageLinks)).apply();
    }

    public List<PdfPageLinks> getPdfPagesLinks(Context result) {
        // When the key is absent the method returns a new empty list; otherwise it returns
        // whatever Gson parses.
        String stringResult = getDefaultPrefs(result).getString("SAVED_PDF_PAGE_ARTICLES", null);
        List<PdfPageLinks> resultSet = new ArrayList<>();
        if (stringResult != null) {
            resultSet = getGson().fromJson(stringResult, new TypeToken<List<PdfPageLinks>>() {
            }.getType());
        }
        return resultSet;
    }

    public void savePdfPagesDate(Context context, String pdfPagesDate) {
        L.i("SharedPrefsUtil pdfPages date " + pdfPagesDate);
        getDefaultPrefs(context).edit().putString("PDF_DATE", pdfPagesDate).apply();
    }


    @Nullable
    public String getCurrentPdfPagesDate(Context context) {
        // null when no PDF date was saved.
        return getDefaultPrefs(context).getString("PDF_DATE", null);
    }

    public void savePdfPagesVersion(Context context, String version) {
        L.i("SharedPrefsUtil pdfPages version " + version);
        getDefaultPrefs(context).edit().putString("PDF_VERSION",version).apply();
    }

    public String getPdfPagesVersion(Context context) {
        // null when no PDF version was saved.
        return getDefaultPrefs(context).getString("PDF_VERSION",null);
    }


    public boolean getChecksCancel(Context context){
        // When true, getTrialEndDate and getSubscriptionEndDateObj return null even if dates are
        // stored.
        return getDefaultPrefs(context).getBoolean("CHECKS",false);
    }

    public void saveIsUserDataUpdated(Context context, boolean isNeedToUpdate) {
        getDefaultPrefs(context).edit().putBoolean("IS_DATA_UPDATED", isNeedToUpdate).apply();
    }

    public boolean getIsUserDataUpdated(Context context ) {
        // Defaults to false.
        return getDefaultPrefs(context).getBoolean("IS_DATA_UPDATED",false);
    }


    public void saveOneDayWarningShow(Context context, boolean isWarningShow) {
        getDefaultPrefs(context).edit().putBoolean("ONE_DAY_WARNING", isWarningShow).apply();
    }

    public boolean getOneDayWarningShow(Context context) {
        // Defaults to false until a value is saved.
        return getDefaultPrefs(context).getBoolean("ONE_DAY_WARNING", false);
    }


    public void saveThreeDayWarningShow(Context context, boolean isWarningShow) {
        getDefaultPrefs(context).edit().putBoolean("THREE_DAY_WARNING", isWarningShow).apply();
    }

    public boolean getThreeDayWarningShow(Context context) {
        // Defaults to false until a value is saved.
        return getDefaultPrefs(context).getBoolean("THREE_DAY_WARNING", false);
    }

    public void saveIsAnimationStatusUpd(Context context, boolean isNeedToUpdateAnimationStatuses) {
        L.i("SharedPrefs - saveIsAnimationStatusUpd() - setting ARTICLES_ANIMATION_TRIGGER to  " + isNeedToUpdateAnimationStatuses);
        getDefaultPrefs(context).edit().putBoolean("ARTICLES_ANIMATION_TRIGGER", isNeedToUpdateAnimationStatuses).apply();
    }

    void saveTutorialTypeShowed(Context context, int tutorialTypeShowed) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        // Each tutorial type gets its own boolean key, named by its decimal value. For example,
        // type 3 uses key "3". This method only ever stores true.
        editor.putBoolean(String.valueOf(tutorialTypeShowed),true);
        editor.apply();
    }

    public boolean isTutorialTypeShowed(Context context, int tutorialTypeShowed) {
        // false for any type that saveTutorialTypeShowed has not stored.
        return getDefaultPrefs(context).getBoolean(String.valueOf(tutorialTypeShowed),false);
    }

    public boolean wasRedAnimationDisplayed(Context context) {
        // Defaults to false until saveRedAnimationDisplayedStatus runs.
        return getDefaultPrefs(context).getBoolean("red",false);
    }

    void saveRedAnimationDisplayedStatus(Context context, boolean wasAnimationDisplayed) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean("red",wasAnimationDisplayed);
        editor.apply();
    }

    public boolean didGoToBackgroundFromNewspaper(Context context) {
        // Defaults to false.
        boolean result = getDefaultPrefs(context).getBoolean("DID_GO_TO_BACKGROUND_FROM_NEWSPAPER", false);
        L.i("didGoToBackgroundFromNewspaper() - returns  " + result);
        return result;
    }

    public void setDidGoToBackgroundFromNewspaper(Context context, boolean didGoToBackground) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean("DID_GO_TO_BACKGROUND_FROM_NEWSPAPER", didGoToBackground);
        editor.apply();
    }

    public boolean didPressBackInNewspaper(Context context) {
        // Defaults to false.
        boolean result = getDefaultPrefs(context).getBoolean("DID_PRESS_BACK_IN_NEWSPAPER", false);
        L.i("didPressBackInNewspaper() - returns  " + result);
        return result;
    }

    public void saveDidPressBackInNewspaper(Context context, boolean didPressBack) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean("DID_PRESS_BACK_IN_NEWSPAPER", didPressBack);
        editor.apply();
    }

    public void saveShouldDisplayLastViewedPagePopup(Context context, boolean shouldDisplayLastViewedPagePopup) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean("SHOULD_DISPLAY_LAST_VIEWED_PAGE_POPUP", shouldDisplayLastViewedPagePopup);
        editor.apply();
    }

    public boolean shouldDisplayLastViewedPagePopup(Context context) {
        // Defaults to false, so the popup stays hidden until enabled.
        boolean result = getDefaultPrefs(context).getBoolean("SHOULD_DISPLAY_LAST_VIEWED_PAGE_POPUP", false);
        L.i("shouldDisplayLastViewedPagePopup() - returns  " + result);
        return result;
    }

    public String getLastPdfVersionSeen(Context context) {
        // null until a version is saved.
        return getDefaultPrefs(context).getString("LAST_PDF_VERSION_SEEN", null);
    }

    public void saveLastPdfVersionSeen(Context context, String lastPdfVersionSeen) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putString("LAST_PDF_VERSION_SEEN", lastPdfVersionSeen);
        editor.apply();
    }

    public String getLastPdfDateSeen(Context context) {
        // null until a date is saved.
        return getDefaultPrefs(context).getString("LAST_PDF_DATE_SEEN", null);
    }

    public void saveLastPdfDateSeen(Context context, String lastPdfDateSeen) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putString("LAST_PDF_DATE_SEEN", lastPdfDateSeen);
        editor.apply();
    }

    public void saveLastViewedPaperDate(Context context, String date) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        // Stored under the key "last", which getLastViewedPaperDate reads back; it returns null
        // when unset.
        editor.putString("last", date);
        editor.apply();
    }

    public String getLastViewedPaperDate(Context context) {
        return getDefaultPrefs(context).getString("last",null);
    }

    public void saveNewsPaperBlock(Context context) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        // Only ever sets the flag to true; isNewsPaperBlocked reads false until this is called.
        editor.putBoolean("firstTimeBlocking",true);
        editor.apply();
    }

    public boolean isNewsPaperBlocked(Context context) {
        return getDefaultPrefs(context).getBoolean("firstTimeBlocking",false);
    }
}
