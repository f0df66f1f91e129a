/*
 * Holds the launch screen until four conditions are met: the push prompt has been answered,
 * MainLoader has downloaded the first newspaper page, DataManager reports that articles are ready,
 * and the splash interstitial has closed. Startup begins in the security-provider callback. Once
 * the provider is installed and the device is online, the subscription expiry is refreshed first;
 * only then is the loader service bound, the articles callback registered and the push prompt
 * shown. Each readiness callback sets its flag and calls showInterstitial, which shows the ad once
 * the first three flags hold. Closing the ad leads to goToNextActivity, which routes by deep link,
 * then by push extras, then to the default article list. Losing connectivity instead opens the
 * offline newspaper after a delay.
 */
package com.ralvania.android.ui.free_section.splash_screen;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ralvania.android.R;
import com.ralvania.android.ads.interstitial.SuperAdManager;
import com.ralvania.android.data_layer.DataManager;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.data_layer.services.DeleteGarbageService;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.interfaces.PurchaseInterfaces;
import com.ralvania.android.model.SettingsResponse;
import com.ralvania.android.model.paid_model.purchase.manager.PurchaseHelper;
import com.ralvania.android.model.paid_model.purchase.manager.RestorePurchase;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.receiver.fcm.TokenRegistration;
import com.ralvania.android.ui.base_screen.BaseConnectivityActivity;
import com.ralvania.android.ui.free_section.article_viewer_screens.CustomWebView;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.utils.AppFlyerUtils;
import com.ralvania.android.utils.AppRightUtils;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.DialogHelper;
import com.ralvania.android.utils.InstallReferrerUtil;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TrackerUtil;
import com.ralvania.android.utils.UrlUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for the provider install, the loader's first-page event and the ad
 * manager's events; these callbacks drive the whole startup sequence.
 */
public class SplashActivity extends BaseConnectivityActivity
        implements ProviderInstaller.ProviderInstallListener,
        MainLoader.OnFirstPageReadyListener, SuperAdManager.AdEventListener {

  private final long MIN_SPLASH_WAIT_TIME_MILLIS = 2000;
  private final String TAG = "SplashActivity";
  /**
   * Request code given to the Play services error dialog. onActivityResult matches it and
   * schedules a recreate in onPostResume.
   */
  private final int ERROR_DIALOG_REQUEST_CODE = 1;

  @BindView(R.id.splash_progressbar)
  protected LoadingDots mProgressBar;
  @BindView(R.id.splash_slow_message)
  protected TextView mSlowMessage;
  private ServiceConnection mServiceConnection;
  private Intent mServiceIntent;
  /**
   * goToNextActivity requires mIsDialogAnswered, mIsFirstPageDownloaded, mIsArticlesReady and
   * isAdFinished to be true. It also requires that the activity is not destroyed and back has not
   * been pressed.
   */
  private boolean mIsArticlesReady;
  private boolean mIsFirstPageDownloaded;
  /**
   * Set in onActivityResult when the Play services dialog returns. onPostResume reads it and
   * clears it.
   */
  private boolean mRetryProviderInstall;
  private long mStartTime;
  private AlertDialog mStatusDialog;
  /**
   * Set after a back press so that a readiness callback arriving later cannot navigate away from
   * where the user went.
   */
  private boolean mOnBackPressed;

  /**
   * True when the provider finished installing while the device was offline; onConnect then
   * resumes initialization. onDisconnect clears it.
   */
  private boolean mWaitingForConnection;
  /**
   * True from onStop until the next onResume; read through getDidWentToBackground.
   */
  private boolean mDidWentToBackground;
  private SuperAdManager adManager;
  private boolean mIsDialogAnswered;
  private boolean isAdFinished = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    L.methodFlow(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    // When the launcher starts this activity on top of a task that already exists, it finishes at
    // once instead of running a second splash flow. The return skips every setup step below.
    if (!isTaskRoot()
            && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
            && getIntent().getAction() != null
            && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
      finish();
      return;
    }
    AppRightUtils.sendNow();
    setContentView(R.layout.activity_splash);
    mStartTime = System.currentTimeMillis();
    ButterKnife.bind(this);
    mDidWentToBackground = false;
    // This activity is the listener, and its onProviderInstalled starts the main initialization,
    // so nothing after it runs until the provider check reports back.
    ProviderInstaller.installIfNeededAsync(this, this);
    adManager = SuperAdManager.getInstance(this);
    // Splash ads are requested early so the interstitial can load while the content downloads.
    adManager.loadSplashAds();
    callSettings();
    checkTls();
    InstallReferrerUtil.checkInstallReferrer(this);
    // The cleanup service is started on every launch, independent of the readiness flags.
    deleteUnnecessaryPapers();
  }

    /**
     * Runs a second provider install, with its own listener, only above Lollipop. If the async
     * install fails it retries synchronously and prints any exception. It never touches the splash
     * flags, so it does not affect navigation.
     */
    private void checkTls() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {

                    }

                    @Override
                    public void onProviderInstallFailed(int i, Intent intent) {
                        try {
                            ProviderInstaller.installIfNeeded(SplashActivity.this);
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches remote settings asynchronously. AppFlyerUtils is activated only when a response body
     * exists and its isAppFlyer is true. A response with no body, or a network failure,
     * deactivates it.
     */
    private void callSettings() {
        Call<SettingsResponse> call = RetrofitClient.getCallsInstance().getSettingsParams();
        call.enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                SettingsResponse body = response.body();
                AppFlyerUtils.setActive(body != null && body.isAppFlyer());
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                AppFlyerUtils.setActive(false);
            }
        });
    }

    @Override
  protected void onStop() {
    L.methodFlow(TAG, "onStop");
    super.onStop();
    mDidWentToBackground = true;
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    L.methodFlow(TAG, "post resume");
    // After the Play services dialog returns, recreate restarts the activity so onCreate runs the
    // provider install again from the beginning. The flag is cleared in either case, so one dialog
    // result causes at most one recreate.
    if (mRetryProviderInstall) {
      L.methodFlow(TAG, "installIfNeededAsync");
      recreate();
    }
    mRetryProviderInstall = false;
  }

  @Override
  protected void onResume() {
    L.methodFlow(TAG, "onResume");
    super.onResume();
    mDidWentToBackground = false;
  }

  @Override
  protected void onDestroy() {
    L.methodFlow(TAG, "onDestroy");
    super.onDestroy();
    // The connection exists only once initialization has reached initConnectionAndBindToService;
    // before that it is null and there is nothing to unbind.
    if (mServiceConnection != null) {
      unbindService(mServiceConnection);
    }
  }

  @Override
  public void onProviderInstalled() {
    L.f(TAG, "provider is up to date... can proceed safely");
    // If offline here, initialization is deferred; onConnect picks it up through
    // mWaitingForConnection.
    if (DeviceUtil.isOnline()) {
      initActivity();
    } else {
      mWaitingForConnection = true;
    }
  }

  @Override
  public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
    L.e(TAG, "provider install failed");
    try {
      GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
      // A resolvable error shows the Play services dialog, whose result comes back through
      // onActivityResult. Cancelling that dialog finishes the splash. An error that cannot be
      // resolved finishes the splash at once.
      if (availability.isUserResolvableError(errorCode)) {
        L.e(TAG, "showing google update dialog");
        availability.getErrorDialog(this, errorCode,
            ERROR_DIALOG_REQUEST_CODE, new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                onProviderInstallerNotAvailable();
              }
            }).show();
      } else {
        L
            .e(TAG, "cannot show google update dialog - exiting. errorCode: " + errorCode);
        onProviderInstallerNotAvailable();
      }
    } catch (Exception e) {
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    L.methodFlow(TAG, "on activity result");
    if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
      L.methodFlow(TAG, "restart provider in post resume");
      mRetryProviderInstall = true;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

    @Override
    public void onBackPressed() {
        L.methodFlow(TAG, "mOnBackPressed");
        super.onBackPressed();
        mOnBackPressed = true;
    }

    private void onProviderInstallerNotAvailable() {
    L.e(TAG, "onProviderInstallerNotAvailable");
    finish();
  }

  private void deleteUnnecessaryPapers() {
    Intent deleteGarbageIntent = new Intent(this, DeleteGarbageService.class);
    startService(deleteGarbageIntent);
  }

  /**
   * Refreshes the subscription expiry before anything else, so later steps read current
   * subscription state. Then it binds the loader, registers for articles, calls ScreenSizeUtil,
   * shows the push prompt, and resets the stored animation status and app exit time.
   */
  private void initActivity() {
    L.methodFlow(TAG, "initActivity");
    makeSureExpirationDateUpToDate(new PurchaseInterfaces.TaskCompleted() {
      final Context mContext = SplashActivity.this;

        private boolean isActivityNotNull() {
            return mContext != null;
        }

      @Override
      public void onTaskComplete() {

          initConnectionAndBindToService();
          registerForArticlesReadyCallback();

          ScreenSizeUtil.getScreenSize(mContext);
          if (isActivityNotNull()) {
              askPushPermission();
              SharedPrefsUtil.getInstance().saveIsAnimationStatusUpd(mContext,false);
              SharedPrefsUtil.getInstance().setToZeroAppExitTime(mContext);
          }
      }
    });
  }

  /**
   * The callback runs exactly once on every path. When a date arrives, it runs after the
   * subscription end-date update finishes, whether or not that update succeeded. When the device
   * check returns null, it runs immediately.
   */
  private void makeSureExpirationDateUpToDate(
      final PurchaseInterfaces.TaskCompleted taskCompleted) {
    L.methodFlow(TAG, "makeSureExpirationDateUpToDate");
    PurchaseHelper.updateDeviceIfNeeded(this, new PurchaseHelper.DateCallback() {
      @Override
      public void onTimeReceived(Date date) {
        if (date != null) {
          PurchaseHelper.updateUserTimeStatusInSharedPref(SplashActivity.this, date);
          L.f(TAG, "expiration date from -updateDeviceIfNeeded- is " + date);
          RestorePurchase
              .updateSubscriptionEndDateIfNeeded(SplashActivity.this, new PurchaseInterfaces.OnTaskDone() {
                @Override
                public void onFinished(boolean isOk) {
                  taskCompleted.onTaskComplete();
                }
              });
        } else {
          L.f("server call to test device id failed");
          taskCompleted.onTaskComplete();
        }
      }
    });
  }

  @Override
  public void onConnect() {
    L.methodFlow(TAG, "onConnect");
    // Starts initialization only if the provider check finished while offline; otherwise a
    // reconnect does nothing here.
    if (mWaitingForConnection) {
      initActivity();
    }
  }

  @Override
  public void onDisconnect() {
    L.methodFlow(TAG, "onDisconnect");
    // Clearing the flag means a reconnect after this point no longer starts online initialization;
    // the delayed offline launch below still runs.
    mWaitingForConnection = false;
    mSlowMessage.setText(R.string.going_to_offline_mode_message);
    mSlowMessage.setTextColor(ContextCompat.getColor(this, R.color.offline_splash_text));
    mSlowMessage.setVisibility(View.VISIBLE);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        Intent intent = getIntent();
        if (intent != null) {
          Bundle extras = intent.getExtras();
          if (extras != null) {
            String link = extras.getString("link");
            // Matching ignores case. A push link such as "...?OpenPdf=true" is passed to the
            // offline newspaper so that page opens; otherwise the newspaper opens without a link.
            if (link != null && link.toLowerCase().contains("openpdf=true")) {
              IntentUtil.getInstance().startNewsPaperOfflineMode(link);
              return;
            }
          }
        }

        IntentUtil.getInstance().startNewsPaperOfflineMode();
      }
    }, 6000);

  }


    /**
     * Every readiness callback calls this. If the ad has already closed, it tries to navigate
     * directly. Otherwise it shows the interstitial once the dialog, first page and articles are
     * all ready, and navigation then waits for onAdClosed.
     */
    private void showInterstitial() {
        if(isAdFinished)
        {
            goToNextActivity();
        }else if (isReadyToShowInterstitial()) {

            L.methodFlow(TAG,"showInterstitial");
            adManager.showSplashInterstitial();
        }
    }

    public boolean getDidWentToBackground() {
        L.methodFlow(TAG, "getDidWentToBackground");
        return mDidWentToBackground;
    }

    private void showTestDownloadProgressDialog() {
  }

  /**
   * BIND_AUTO_CREATE creates MainLoader if needed. If the bound service reports that it is
   * stopped, it is also started so the download actually runs. The 8-second slow-message timer
   * starts when the connection is made.
   */
  private void initConnectionAndBindToService() {
    L.methodFlow(TAG, "initConnectionAndBindToService");
    mServiceIntent = new Intent(this, MainLoader.class);
    mServiceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder iBinder) {
        L.methodFlow(TAG + " anonymous ServiceConnection", "onServiceConnected");
        boolean isServiceStopped = ((MainLoader.MainLoaderBinder) iBinder).getService()
            .isServiceStopped();
        if (isServiceStopped) {
          L.i("Splash Starting service");
          startService(mServiceIntent);
        }
        startCounterForSlowMessages();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        L.methodFlow(TAG + " anonymous ServiceConnection", "onServiceDisconnected");
      }
    };
    bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
  }

  private void registerForArticlesReadyCallback() {
    L.methodFlow(TAG, "registerForArticlesReadyCallback");
    // The articles-ready callback is the only place mIsArticlesReady becomes true.
    DataManager.registerForArticlesReadyCallback(new DataManager.OnArticlesReadyListener() {
      @Override
      public void onArticlesReady() {
        mIsArticlesReady = true;
          showInterstitial();
      }
    });
  }

  /**
   * After 8 seconds, if the first page has still not arrived, shows the slow-loading text and
   * reports a non-fatal exception to Crashlytics. The text is left visible if the page arrives
   * later.
   */
  private void startCounterForSlowMessages() {
    L.methodFlow(TAG, "startCounterForSlowMessages");
    long SHOW_SLOW_MESSAGE_TIME = TimeUnit.SECONDS.toMillis(8);
    Handler slowMessageHandler = new Handler();
    slowMessageHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!mIsFirstPageDownloaded) {
          L.f(TAG + " show slow message");
          mSlowMessage.setVisibility(View.VISIBLE);
          Crashlytics.logException(new Exception("Splash show slow message! "));
        }
      }
    }, SHOW_SLOW_MESSAGE_TIME);
  }

  @Override
  public void onFirstPageReady(String firstImgFilePath) {
    L.d(TAG, "onFirstPageReady, firstImgFilePath = " + firstImgFilePath);
      Log.i("check","onFirstPageReady");
    mIsFirstPageDownloaded = true;
      showInterstitial();
  }

    private void goToNextActivity() {

        Log.i("lifecycle","goToNextActivity: " + "DialogAnswered: "+(  mIsDialogAnswered ? "true" : "false") +" ,  FirstPageDownloaded = " + (  mIsFirstPageDownloaded ?  "true" : "false") + ",  ArticlesReady = " + (  mIsArticlesReady ?  "true" : "false")+ " , AdFinished: " + (  !isAdFinished ?  "false" : "true"));

        // If any condition fails, it returns without doing anything and waits for the next
        // callback. Routing priority is: a data URI goes to DeeplinkManager, any extras are
        // treated as a push payload, and otherwise the free article list opens.
        if (mIsDialogAnswered && mIsFirstPageDownloaded && mIsArticlesReady && isAdFinished && !isDestroyed() && !mOnBackPressed ) {
            Bundle extras = getIntent().getExtras();
            Intent intent = getIntent();
            if (intent.getData() != null) {
                // A deep link that was handled returns here and skips the finish() call below.
                if (DeeplinkManager.handleDeeplink(this.getIntent(), this)) {
                    return;
                }
            } else if (extras != null) {

            //case of  came from push Notification
            String link = extras.getString("link");
            String title = extras.getString("title");
            String articleId = extras.getString("articleId");
            // The push link and article id are stored before routing, whichever target is then
            // chosen.
            IntentUtil.getInstance().setPushDetails(link,articleId);
            boolean didGo = extras.getBoolean("did go", false);
            // Computed once and used twice: to clear the last-viewed-page popup flag, and to block
            // resuming the last viewed page.
            boolean updatedInBackground = didNewspaperUpdateInBackground();
            checkIfShouldDisplayLastViewedPagePopup(extras, updatedInBackground);
            if (title == null){
                title = "";
            }
            // An empty or missing link falls through to the "did go" check. Otherwise:
            // "externalurl=true" opens the browser through ACTION_VIEW, "openpdf=true" opens the
            // newspaper at that link, and anything else opens the article viewer. All checks
            // ignore case.
            if (link != null && link.length() > 0) {
              // external links open in the browser
              if (link.toLowerCase().contains("externalurl=true")) {
                Intent web = new Intent(Intent.ACTION_VIEW);
                web.setData(Uri.parse(link));
                startActivity(web);
              } else if (link.toLowerCase().contains("openpdf=true")) {
                navigateToNewsPaper(link);
              } else {
                CustomWebView.setPushTitle(title);
                // A desktop-style link is replaced by its guid, which becomes both the link and
                // the identifier of the Article.
                if(UrlUtils.isRalvaniaDesktopLink(link)){
                  String guid = UrlUtils.extractGuidFromMYediotLink(link);
                    link = guid;
                }
                  Article param = new Article(title,link,link);
                IntentUtil.getInstance().startArticleViewerFromPushAndClearStack(this, param, "splash",true);
              }
            }
            // if the did Go Key is true then it means that we need the go to the newspaperWith the last viewed page,
            // unless the newspaper was updated in the background
            else if (didGo && (!updatedInBackground)) {
              navigateToNewspaperWithLastViewedPage();
                //go to free Articles activity
            } else {
              IntentUtil.getInstance().startActivityAndClearStack(this,FreeArticlesActivity.class);
            }

          } else  {
              // no deep link and no push extras
              L.i(TAG, "Normal case of going to free article activity from splash");
              IntentUtil.getInstance().startActivityAndClearStack(this,FreeArticlesActivity.class);
          }
            finish();
        }
  }

  /**
   * Returns true when any of the four stored values is missing, or when the last-seen version or
   * date differs from the current one. For example, a last-seen version "12" against a current
   * "13" gives true, so the last viewed page is not resumed.
   */
  private boolean didNewspaperUpdateInBackground() {
    String lastPdfVersionSeen = SharedPrefsUtil.getInstance().getLastPdfVersionSeen(this);
    String lastPdfDateSeen = SharedPrefsUtil.getInstance().getLastPdfDateSeen(this);
    String pdfPagesVersion = SharedPrefsUtil.getInstance().getPdfPagesVersion(this);
    String currentPdfPagesDate = SharedPrefsUtil.getInstance().getCurrentPdfPagesDate(this);

      return lastPdfVersionSeen == null || lastPdfDateSeen == null || pdfPagesVersion == null
              || currentPdfPagesDate == null || !lastPdfVersionSeen.equals(pdfPagesVersion)
              || !lastPdfDateSeen.equals(currentPdfPagesDate);

  }

  /**
   * The argument is the result of didNewspaperUpdateInBackground. When it is true, the stored
   * popup flag is forced to false. Otherwise the flag is set to true only if the extras carry
   * "should" and the user is subscribed; it is never set to false on that branch, so an earlier
   * true is kept.
   */
  private void checkIfShouldDisplayLastViewedPagePopup(Bundle extras, boolean newspaperCorrupted) {
    // newspaper changed in the background: clear the stored popup flag
    if (newspaperCorrupted){
      SharedPrefsUtil.getInstance().saveShouldDisplayLastViewedPagePopup(this, false);
      return;
    }

    boolean shouldDisplay = extras.getBoolean("should", false);
    boolean isUserSubscribed = UserAccountHelper.isUserSubscribed();
    if (shouldDisplay && isUserSubscribed) {
      SharedPrefsUtil.getInstance().saveShouldDisplayLastViewedPagePopup(this, true);
    }
  }

  private void navigateToNewsPaper(String link) {
    L.methodFlow(TAG, "navigateToNewsPaper");
    TrackerUtil.getInstance().sendScreen(this, "From Push Notification/Click to Pdf");
    showNewsPaperOrPurchaseScreenIfNeeded(link, "splash", false);
  }

  private void navigateToNewspaperWithLastViewedPage() {
    L.methodFlow(TAG, "navigateToNewspaperWithLastViewedPage");
    showNewsPaperOrPurchaseScreenIfNeeded(null, "splash_back", true);
  }

  /**
   * sourcePage carries the push link. The last-viewed-page path ignores it, which is why
   * navigateToNewspaperWithLastViewedPage passes null.
   */
  public void showNewsPaperOrPurchaseScreenIfNeeded(String sourcePage, String activitySource,
      boolean shouldGoToLastViewedPage){
      if (shouldGoToLastViewedPage){
          IntentUtil.getInstance().startNewsPaperWithLastViewedPage(this, activitySource);
      } else {
          IntentUtil.getInstance().startNewsPaper(this, sourcePage, activitySource);
      }
  }

    /**
     * Saves the prompt as asked before the dialog appears. Either button marks the prompt answered
     * and re-checks readiness. Only the agree button stores notifications as on and registers for
     * pushes. When the prompt was already asked, the condition is satisfied immediately.
     */
    private synchronized void askPushPermission() {
        L.methodFlow(TAG,"askPushPermission");
        if (!SharedPrefsUtil.getInstance().isAskForPushPermissions(this)) {
            SharedPrefsUtil.getInstance().pushPermissionDidAsk(this);
            DialogHelper.showPushDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsDialogAnswered = true;
                    boolean isClickedOnOk = v.getId() == R.id.agree_btn;
                    SharedPrefsUtil.getInstance().saveNotificationSwitchState(SplashActivity.this, isClickedOnOk);
                    if (isClickedOnOk) {
                        registerForPushes();
                    }
                    showInterstitial();
                }
            }, this);
        }
        else {
            mIsDialogAnswered = true;
            showInterstitial();
        }
    }

  private void registerForPushes() {
    // The token is fetched and registered only while the stored send status is false, and only on
    // success; a failed token request is not retried here.
    if (!SharedPrefsUtil.getInstance().getFcmTokenSendStatus(this)) {
      FirebaseInstanceId.getInstance().getInstanceId()
          .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
              String refreshedToken = instanceIdResult.getToken();
              TokenRegistration tokenRegistration = new TokenRegistration(refreshedToken);
              tokenRegistration.register();
            }
          });
    }
  }

  @Override
  public void onAdClosed() {
    // The ad flag is set first so that goToNextActivity, which also checks it, can proceed.
    isAdFinished = true;
    if (isReadyToShowInterstitial()) {
      goToNextActivity();
    }
  }

  @Override
  public void onSplashAdFailed() {
    if (isReadyToShowInterstitial()) {
      goToNextActivity();
    }
  }

  @Override
  public void onArticleAdFailed() {
    // Not used
  }

  /**
   * Leaves out isAdFinished and mOnBackPressed. This decides when the ad may be shown, and
   * goToNextActivity adds those two checks before navigating.
   */
  private boolean isReadyToShowInterstitial() {
    return mIsDialogAnswered && mIsFirstPageDownloaded && mIsArticlesReady && !isDestroyed();
  }
}
