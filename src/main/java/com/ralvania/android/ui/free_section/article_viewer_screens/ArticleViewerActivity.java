/*
 * Shows one article in a CustomWebView, taken from the Parcelable "article" intent extra, and
 * surrounds it with share and save buttons, a banner ad, a trial dialog or interstitial on entry,
 * and a paywall overlay. Startup runs through onCreate, getDataFromIntent,
 * showFirstScreensAndAnimations and init, which loads the link and fetches the page's metadata for
 * analytics. Two static URLs, sFirstArticleUrl and sTemporaryUrl, hold the article first opened
 * and the one shown after in-page navigation, and onBackPressed compares them to choose between
 * reloading the first article and leaving. The paywall appears from blockScreenIfNeeded only after
 * both the interstitial step and HTML parsing have reported in, in either order.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ralvania.android.Defines;
import com.ralvania.android.R;
import com.ralvania.android.ads.AdsManager;
import com.ralvania.android.ads.interstitial.SuperAdManager;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.manager.SaveArticlesManager;
import com.ralvania.android.purchase.UserAccountHelper;
import com.ralvania.android.ui.ITrialDismissed;
import com.ralvania.android.ui.base_screen.BaseConnectivityActivity;
import com.ralvania.android.ui.custom_views.InternetConnectionView;
import com.ralvania.android.ui.free_section.article_viewer_screens.video.IOnLinkGenerated;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.free_section.images_pager.ExecuteJavaScript;
import com.ralvania.android.ui.free_section.images_pager.FullScreenGalleryActivity;
import com.ralvania.android.ui.free_section.images_pager.FullScreenGalleryArticleData;
import com.ralvania.android.ui.free_section.images_pager.ImagesDataToStore;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PromotionCodeFragment;
import com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments.PurchaseArticleFragment;
import com.ralvania.android.utils.AppFlyerUtils;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.FontsOverrideFacade;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.Preconditions;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TrackerUtil;
import com.ralvania.android.utils.TrialUtil;
import com.ralvania.android.utils.TutorialManager;
import com.ralvania.android.utils.UrlUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleViewerActivity extends BaseConnectivityActivity implements IOnWebViewLoad, View.OnClickListener,
        CustomWebView.GalleryFullScreenListener, CustomWebView.OnWebViewFinishedLoadingListener,
        IOnLinkGenerated, IOnBlockArticle, CustomWebView.IOpenPdf, IActivityAndPurchaseFragmentBridge,
        ITrialDismissed, SuperAdManager.AdEventListener, ViewTreeObserver.OnScrollChangedListener,
        CustomWebView.HtmlParserListener {

    public static final int ARTICLE_VIEWER = 2;
    /**
     * Intent extra key; onCreate reads it into isFromPdf, defaulting to false.
     */
    private static final String IS_FROM_PDF = "from_pdf";

    @BindView(R.id.view_free_article_webViewContainer)
    public CustomWebView mWebView;


    /**
     * Optional in the layout, so every access is either guarded by a null check or, in initBanner,
     * asserted non-null; the banner is only set up on phones.
     */
    @Nullable
    @BindView(R.id.banner_view)
    protected PublisherAdView mBannerView;

    @BindView(R.id.article_progressbar)
    protected LoadingDots mProgressBar;

    @BindView(R.id.article_blocker_fragments_container)
    protected LinearLayout mArticleBlockerFragmentsContainer;

    @BindView(R.id.view_free_article_button_back)
    protected ImageView mBackBtn;
    @BindView(R.id.view_free_article_share_facebook)
    protected ImageButton mShareFb;
    @BindView(R.id.view_free_article_share_mail)
    protected ImageButton mShareMail;
    @BindView(R.id.view_free_article_share_whatsapp)
    protected ImageButton mShareWhatsApp;
    @BindView(R.id.view_free_article_share_system)
    protected ImageButton mSystemShare;

    @BindView(R.id.view_free_article_favor)
    protected ToggleButton mSaveButton;

    @BindView(R.id.inactive_view_free_article_favor)
    protected ImageView mInactiveFavor;

    @BindView(R.id.internet_connection_view_article_viewer)
    protected InternetConnectionView mInternetConnectionView;

    @BindView(R.id.view_free_article_button_panel_container)
    protected RelativeLayout mButtonPanelOuterContainer;

    @BindView(R.id.button_panel_inner_container)
    protected RelativeLayout mButtonPanelInnerContainer;

    /**
     * Static, so the values outlive a single instance until onDestroy or nullifyArticles clears
     * them. sFirstArticleUrl is the link first loaded, and sTemporaryUrl is the link currently
     * shown, updated through setTemporaryUrl.
     */
    private static String sFirstArticleUrl;
    private static String sTemporaryUrl;

    private Article mArticlePresented;
    private ArticleBlockerFragmentManager mArticleBlockerFragmentManager;

    /**
     * Calls back into resize through the JavaScript interface registered in setListeners, passing
     * the body's rendered height in CSS pixels.
     */
    private final String RESIZE_SCRIPT = "javascript:ArticleViewerActivity.resize(document.body.getBoundingClientRect().height)";

    /**
     * Set true only once the paywall has been scheduled; onBackPressed then lets an expired trial
     * finish the activity directly.
     */
    private boolean mIsPay;
    private String mCallerFromSource;
    /**
     * Caller recorded by showInterstitialIfNeeded; onYediotLinkGenerated reads it once and then
     * resets it to empty.
     */
    private String mLastCaller = "";
    private ExecuteJavaScript mExecuteGetImagesFromJS;
    private FullScreenGalleryArticleData fullScreenGalleryArticleData;
    /**
     * Holds gallery and JavaScript helpers keyed by web view id; setListeners stores only key 0,
     * so lookups for any other id return null.
     */
    private SparseArray<ImagesDataToStore> mImagesDataToStoreHashMap;

    private static final String TAG = "ArticleViewerActivity";
    /**
     * Filled as a side effect of getDataInMetatags and read by the push branch of
     * sendScreenNameToAnalyitics.
     */
    private String path = "";
    private String guid = "";
    /**
     * Both flags must be true before blockScreenIfNeeded does anything; they are set from the ad
     * path and the parser path respectively.
     */
    private boolean isInterstitalReady = false;
    private boolean isArticleParsed = false;
    private boolean isFromPdf = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImagesDataToStoreHashMap = new SparseArray<>();
        setContentView(R.layout.activity_single_article);

        // Read before binding views, so it does not depend on the layout.
        isFromPdf = getIntent().getBooleanExtra(IS_FROM_PDF, false);

        // Binding must come before every call below, since they all touch the bound views.
        ButterKnife.bind(this);
        // Fills mArticlePresented and mCallerFromSource, which showFirstScreensAndAnimations and
        // init both read.
        getDataFromIntent();
        mWebView.setOpenPdfClickListener(this);
        showFirstScreensAndAnimations();
        init();
        // The save toggle stays disabled until onFirstLoadComplete enables it, and only for the
        // "free_articles" caller.
        enableSaveButton(false);
        Defines.setLastUrl("");
        SharedPrefsUtil.getInstance().saveIsAnimationStatusUpd(this, true);
        hideFavorButton();
        trackAppsFlyer();
        // Registers onScrollChanged and the HTML parse callback; onHtmlFinishParse is one of the
        // two triggers for the paywall check.
        mWebView.getViewTreeObserver().addOnScrollChangedListener(this);
        mWebView.setOnParserListener(this);
    }

    /**
     * With boolPush true, sends a screen built from the guid and path fields, and only when both
     * are non-empty. Otherwise it downloads the page asynchronously and sends the screen name
     * extracted from its metadata. Any exception thrown while starting either path is swallowed.
     */
    private void sendScreenNameToAnalyitics(String sFirstArticleUrl, boolean boolPush) {
        try {
            if (boolPush) {
                String screenName = "/Feed/Articles/ID=" + guid + "/prof=" + path;
                if (!path.isEmpty() && !guid.isEmpty()) {
                    TrackerUtil.getInstance().sendScreen(this, screenName);
                }
            } else {
                RetrofitClient.getCallsInstance().getDataFromPage(sFirstArticleUrl)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    // Reads the whole body as a string; a null body throws, and
                                    // the catch below logs it.
                                    String metaData = response.body().string();
                                    metaData = getDataInMetatags(metaData);
                                    // The screen is sent even when no path was found and metaData
                                    // is empty; only the extra event below requires a non-empty
                                    // value.
                                    TrackerUtil.getInstance().sendScreen(ArticleViewerActivity.this, metaData);
                                    if (!metaData.isEmpty()) {
                                        if (getCallerName().equals("NewspaperActivityOnline")) {
                                            TrackerUtil.getInstance().send(ArticleViewerActivity.this, "From pdf article",
                                                    "Click to Article", metaData);
                                        }
                                    }
                                } catch (Exception e) {
                                    L.e(TAG, "exception in getDataInMetatags()" + e.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                L.e(TAG, "failure in parsing data: " + sFirstArticleUrl);
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pulls the og:guid value and the dcPath script variable out of raw HTML. For example, "var
     * dcPath = 'news/sport';" is cut at the semicolon to "var dcPath = 'news/sport'", then taken
     * between its first and last quote, giving "news/sport". With guid "123", the result is
     * "/Feed/Articles/ID=123/prof=news/sport". An empty path yields "", and input shorter than 50
     * characters returns "" without touching the fields.
     */
    private String getDataInMetatags(String html) {
        if (html.length() < 50) {
            return "";
        }

        String tagToSearch = "og:guid" + "' " + "content='";
        String pathTagStart = "var dcPath = '";
        String gu = "";
        String path = "";
        String result = "";

        if (html.contains(tagToSearch)) {
            gu = getValue(tagToSearch, "'>", html);
            // Decodes HTML entities in the extracted value, so "a&amp;b" becomes "a&b".
            gu = removeHtmlFromTag(gu);
        }

        if (html.contains(pathTagStart)) {
            try {
                path = html.substring(html.indexOf(pathTagStart));
                try {
                    path = path.substring(0, path.indexOf(";"));
                    path = path.substring(path.indexOf("'") + 1, path.lastIndexOf("'"));
                } catch (StringIndexOutOfBoundsException e) {
                    //html not standart
                }
            } catch (StringIndexOutOfBoundsException e) {
                //html not standart
            }

        }
        // Saved on the instance whatever was found, so an empty value here overwrites any earlier
        // one.
        this.path = path;
        this.guid = gu;
        if (!path.isEmpty()) {
            result = "/Feed/Articles/ID=" + gu + "/prof=" + path;
        }

        return result;
    }

    private String removeHtmlFromTag(String text) {
        // The one-argument fromHtml is deprecated from API 24, where the flagged overload with
        // legacy mode keeps the same result.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(text).toString();
        }
    }

    /**
     * Returns the text between the end of tag and the next tagEnd, falling back to "' />" when
     * tagEnd is absent. For "x og:guid' content='123'> y" it returns "123". Callers check
     * contains(tag) first, because a missing tag would make index tag.length() - 1 instead of -1.
     */
    private String getValue(String tag, String tagEnd, String text) {
        if (text == null) {
            return "";
        }
        int index = text.indexOf(tag) + tag.length();
        int indexEnd = text.indexOf(tagEnd, index);

        if (indexEnd == -1) {
            indexEnd = text.indexOf("' />", index);
        }
        // Also yields "" when neither terminator follows the tag, since indexEnd is then -1.
        if (index > -1 && indexEnd > index && index < text.length()) {
            return text.substring(index, indexEnd);
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            // Font scaling is skipped for pages the web view reports as sudoku, and
            // changeFontByLink further skips links containing "mediadownload".
            if (!mWebView.isSudoku()) {
                changeFontByLink();
            }
        }
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        Defines.setLastUrl("");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Loading empty data replaces the page so its content and scripts stop once the screen
            // is gone.
            mWebView.clearCache(false);
            mWebView.loadData("", "text/html", "utf-8");
        }
        // Clears the shared static URLs so the next instance does not inherit this article's
        // back-navigation state.
        sFirstArticleUrl = null;
        sTemporaryUrl = null;
    }

    @Override
    public void onBackPressed() {
        Date now = new Date();
        Date end_date = SharedPrefsUtil.getInstance().getTrialEndDate(this);

        // Coming from the splash there may be nothing behind this screen, so the stack is cleared
        // and the article list is started in its place.
        if (isActivityCalledFromSplash()) {
            nullifyArticles();
            IntentUtil.getInstance().startActivityAndClearStack(this, FreeArticlesActivity.class);
            finish();
        } else if (isPurchaseBlockFragmentIsShowing()) {
            nullifyArticles();
            finish();
        } else if (mArticleBlockerFragmentManager != null && mArticleBlockerFragmentManager
                .isPlainSuccessFragmentShowing()) {
            mArticleBlockerFragmentManager.removeResultFragmentAfterSuccess();
        } else if (mArticleBlockerFragmentManager != null && mArticleBlockerFragmentManager
                .isCompositeSuccessFragmentShowing()) {
            mArticleBlockerFragmentManager.activateCompositeSuccessClosingLogic();
        } else if (end_date != null && !end_date.after(now) && mIsPay) {
            finish();
        } else if (sFirstArticleUrl!=null && sFirstArticleUrl.equals(sTemporaryUrl)) {
            restoreShareButtonsBetweenArticles();
            nullifyArticles();
            super.onBackPressed();
        } else if (sFirstArticleUrl!=null && !(sFirstArticleUrl.replace("https", "http").equals(sTemporaryUrl.replace("https", "http")))) {
            if (!getCallerName().equals("free_articles")) {

                if (getCallerName().equals("NewspaperActivityOnline")) {
                    // For the newspaper caller, back returns to the first article only when the
                    // current page is a YouTube URL; otherwise it leaves normally.
                    if (mWebView != null && mWebView.getUrl() != null &&
                            mWebView.getUrl().contains("youtube")) {
                        goBackToFirstUrl();
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else if ((sFirstArticleUrl != null && sFirstArticleUrl.contains("4980596")) || (sTemporaryUrl != null && sTemporaryUrl.contains("4980596"))) {
                super.onBackPressed();
            } else {
                goBackToFirstUrl();
            }
        } else {
            nullifyArticles();
            super.onBackPressed();
        }
    }

    /**
     * Refreshes the save toggle before reloading, then marks the first URL as current again so the
     * next back press takes the "same URL" branch.
     */
    private void goBackToFirstUrl() {
        checkIsArticleSaved(sFirstArticleUrl);
        mWebView.loadUrl(sFirstArticleUrl);
        setTemporaryUrl(sFirstArticleUrl);
    }

    /**
     * Results go only to the blocker manager's current fragment, so a purchase flow inside the
     * paywall gets its result; with no manager or fragment, the result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment;
        if (mArticleBlockerFragmentManager != null) {
            fragment = mArticleBlockerFragmentManager.getCurrentFragment();
        } else {
            fragment = null;
        }

        if (fragment != null) {
            L.d(TAG, "onActivityResult purchase fragment");
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void changeFontByLink() {
        if (sFirstArticleUrl != null && !sFirstArticleUrl.contains("mediadownload")) {
            FontsOverrideFacade.setScaledFontToWebView(this, mWebView.getSettings());
        }
    }

    public void removeBannerAndTouch() {
        // Tablets are skipped, matching init, which only builds the banner when notTablet() is
        // true.
        if (!isTablet()) {
            if (mBannerView != null) {
                mBannerView.setVisibility(View.GONE);
            }
        }
    }

    public void restoreBannerAndTouch() {
        if (!isTablet()) {
            if (mBannerView != null) {
                mBannerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void trackAppsFlyer() {
        AppFlyerUtils.sendEvent("open_article", null);
    }

    /**
     * The trial dialog is skipped for the newspaper, saved-articles and "news_splash" callers, and
     * its return value says whether a dialog was shown.
     */
    private boolean showTrialIfNeeded() {
        if (!getCallerName().equals("news_splash") && !getCallerName().equals("NewspaperActivityOnline") &&
                !getCallerName().equals("SavedArticlesActivity")) { //show trial if not from newspaper or saved article or mivzak

            return TrialUtil.showDialogIfNeeded(this, 6);
        }
        return false;
    }

    @Override
    public void onDisconnect() {
        // Passes the mode value the connection view uses when the network drops.
        mInternetConnectionView.setMode(-20);
    }

    /**
     * Hides the save control for the "news_splash" caller, using the whole container when the
     * layout has one and the toggle itself otherwise.
     */
    private void hideFavorButton() {
        Intent intent = getIntent();
        String caller = intent.getStringExtra("caller");
        if (caller != null && caller.equals("news_splash")) {
            View favorContainer = findViewById(R.id.favor_button_container);
            if (favorContainer != null) {
                favorContainer.setVisibility(View.GONE);
            } else {
                View favor = findViewById(R.id.view_free_article_favor);
                if (favor != null) {
                    favor.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows at most one of trial, interstitial or tutorial. When the trial is shown,
     * isInterstitalReady keeps its false value, so the paywall waits until onAdClosed sets it.
     */
    private void showFirstScreensAndAnimations() {

        boolean trialShown = showTrialIfNeeded(); //show trial
        boolean interstitialShown = false;
        if (!trialShown) {
            interstitialShown = showInterstitialIfNeeded(null);
            // With no interstitial there is no close event to wait for, so the paywall check may
            // proceed as soon as parsing finishes.
            isInterstitalReady = !interstitialShown;
        }

        if (!interstitialShown && !trialShown && !checkIfMivzak()) {
            TutorialManager.showDialogIfNeeded(this, 2, null);
        }
    }

    /**
     * Returns true only when an interstitial was started. It applies to yediot.co.il links, and to
     * ralvania.co.il links containing "-android,00". Newspaper, saved, breaking and splash callers
     * are excluded, and isFirstArticleTrial also suppresses it. Any exception counts as not shown.
     */
    public boolean showInterstitialIfNeeded(String postCaller) {
        try {
            // Falls back to the android link when getLink() is null; a null article or null links
            // throw and land in the catch, counting as not shown.
            String boolLink = mArticlePresented.getLink();

            if (boolLink == null) {
                boolLink = mArticlePresented.getAndroid();
            }

            boolean okToShowInterstitial = (boolLink.toLowerCase().contains("yediot.co.il") ||
                    (boolLink.toLowerCase().contains("ralvania.co.il") && boolLink.
                            toLowerCase().contains("-android,00")));

            if (okToShowInterstitial) {

                if (postCaller == null) {
                    postCaller = getCallerName();
                }

                if (postCaller == null) {
                    L.e(TAG, "caller is null in showInterstitialIfNeeded");
                    return false;
                }

                // Remembered so onYediotLinkGenerated can skip interstitials for the callers
                // listed here.
                mLastCaller = postCaller;

                if (mLastCaller.equals("NewspaperActivityOnline") ||
                        mLastCaller.equals("SavedArticlesActivity") ||
                        mLastCaller.equals("news_splash") || mLastCaller.equals("splash")) { //open newspaper or saved article or mivzak so not show
                } else {
                    // The value passed tells AdsManager which kind of screen is asking.
                    if (AdsManager.isInterstitialNeededForArticle(2)) {
                        if (SharedPrefsUtil.getInstance().isFirstArticleTrial(this)) {
                            return false;
                        }
                        L.d(TAG, "showInterstitialIfNeeded: should show ad!");
                        showInterstitial();
                        return true;
                    } else {
                        L.i(TAG, "not showing ad");
                    }
                }
            }
        } catch (Exception ex) {
            Fabric.getLogger().i("crash", "cannot show interstitial because: " + ex.getMessage());
        }
        return false;
    }

    private void showInterstitial() {
        Log.i("interstitial", "showInterstitial");
        SuperAdManager.getInstance(this).showArticleInterstitial();
    }

    /**
     * Marks the save toggle by the seven characters before "-android" when present, otherwise
     * before ",00". For "...L-1234567,00.html" the id is "1234567". Assumes at least seven
     * characters precede the marker. A URL with neither marker is looked up through the presented
     * Article instead.
     */
    private void checkIsArticleSaved(String url) {
        int end;
        if (url == null) {
            L.e("url is null in checkIsArticleSaved()");
            return;
        }

        if (url.contains("-android")) {
            end = url.lastIndexOf("-android");
        } else {
            end = url.lastIndexOf(",00");
        }

        if (end != -1) {
            int start = end - 7;
            String id = url.substring(start, end);

            mSaveButton.setChecked(SharedPrefsUtil.getInstance().checkIsArticleMarked(this, id));
        } else {
            mSaveButton.setChecked(SharedPrefsUtil.getInstance().checkIsArticleMarked(this, mArticlePresented));
        }
    }

    private void refreshWebviewInnerHeight() {
        // The short delay lets the page lay out before its height is measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(RESIZE_SCRIPT);
            }
        }, 10);
    }

    private void init() {
        mBackBtn.setOnClickListener(this);

        // Offline, the web view gets no listeners, no URL and no banner; onDisconnect switches the
        // connection view's mode instead.
        if (DeviceUtil.isConnected(this)) {
            mWebView.setProgressBar(mProgressBar);
            mWebView.setButtonPanelInnerContainer(mButtonPanelInnerContainer);
            mWebView.setOutbrainListener(this);

            // Hardware layers are used from API 19, software layers below it; the current type is
            // checked first to avoid resetting the layer.
            if (Build.VERSION.SDK_INT >= 19) {
                if (mWebView.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                    mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            } else {
                if (mWebView.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                    mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            // The web view is given id 0, the same key under which setListeners stores its gallery
            // helper.
            mWebView.setTag(0);
            mWebView.setGalleryFullScreenListener(this);
            mWebView.setOnWebViewFinishedLoadingListener(this);

            setListeners();
            // Loads the article URL, so the listeners and JavaScript settings above must already
            // be in place.
            getExtraData();
            if (notTablet()) {
                initBanner();
            }
        }
    }

    private void initBanner() {
        Preconditions.checkNotNull(mBannerView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mBannerView.setAdSizes(getBannerPossibleSizes());
        // On failure the banner's height is set to 0 so it takes no space in the layout; a no-fill
        // result is only logged.
        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                L.e(TAG, "banner ad failed");
                RelativeLayout.LayoutParams bannerViewLayoutParams = (RelativeLayout.LayoutParams) mBannerView.getLayoutParams();
                bannerViewLayoutParams.height = 0;
                mBannerView.setLayoutParams(bannerViewLayoutParams);
                if (errorCode == PublisherAdRequest.ERROR_CODE_NO_FILL) {
                    L.d(TAG, "The banner ad request was successful, but no ad was returned due" +
                            " to lack of ad inventory.");
                }
            }
        });
        mBannerView.loadAd(adRequest);
    }

    @NonNull
    private AdSize[] getBannerPossibleSizes() {
        // The standard banner size plus a 360x50 size; the ad server may fill either.
        return new AdSize[]{AdSize.BANNER, new AdSize(360,50)};
    }

    private void setListeners() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging of the web view's contents is turned on only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The callback receives the gallery JSON and its index and stores it through
        // createFullScreenGalleryData.
        mExecuteGetImagesFromJS = new ExecuteJavaScript(mWebView, new ExecuteJavaScript.IJavaScriptListener() {
            @Override
            public void getDataFromString(String json, int index) {
                ArticleViewerActivity.this.createFullScreenGalleryData(index, json);
            }
        });
        mImagesDataToStoreHashMap.put(0, new ImagesDataToStore(0, null, mExecuteGetImagesFromJS));
        // Exposes resize to page scripts under the name used by RESIZE_SCRIPT.
        mWebView.addJavascriptInterface(this, "ArticleViewerActivity");
    }

    /**
     * Only for splash launches of links containing the mobile-site host, the link is replaced by
     * what UrlUtils extracts from it; any other link is returned as is.
     */
    private String changeMDeepLink(String boolLink){
        if(boolLink!=null && isActivityCalledFromSplash() && boolLink.contains("m.yediot.co.il")){
            boolLink = UrlUtils.extractGuidFromMYediotLink(boolLink);
        }
        return boolLink;
    }

    /**
     * Both static URLs start at the same link, which is what onBackPressed treats as being on the
     * first article.
     */
    private void getExtraData() {
        String boolLink = changeLinkToHttps(changeMDeepLink(mArticlePresented.getAndroid()));
            mArticlePresented.setAndroid(boolLink);

        if (mArticlePresented != null) {
            mWebView.setArticle(mArticlePresented);
            sFirstArticleUrl = boolLink;
            sTemporaryUrl = boolLink;
            mWebView.loadUrl(boolLink);

            // A push launch also sets a static flag on CustomWebView and takes the push branch of
            // the analytics call.
            boolean boolPush = getIntent().getBooleanExtra("from_push", false);

            sendScreenNameToAnalyitics(boolLink, boolPush);

            if (boolPush) {
                CustomWebView.setIsFromPush(true);
            }
            checkIsArticleSaved(boolLink);
        }
    }

    /**
     * Returns its argument as is.
     */
    private String changeLinkToHttps(String link) {
        return link;
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mArticlePresented = intent.getParcelableExtra("article");
            mCallerFromSource = intent.getStringExtra("caller");
        }
    }

    /**
     * Called from page JavaScript on a background thread, so the layout change is posted to the UI
     * thread. The height is in CSS pixels and is scaled by density, so 800 at density 2.0 gives
     * 1600 px, while the width is the full screen width.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));

            }
        });
    }

    /**
     * Share and save clicks are only wired up after the first page load.
     */
    @Override
    public void onFirstLoadComplete() {
        mShareFb.setOnClickListener(this);
        mShareMail.setOnClickListener(this);
        mShareWhatsApp.setOnClickListener(this);
        mSystemShare.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);

        if (mCallerFromSource.equals("free_articles")) {
            enableSaveButton(true);
        }
    }

    public void enableSaveButton(boolean enable) {
        mSaveButton.setEnabled(enable);
    }


    @Override
    public void onConnect() {

    }

    /**
     * Stores the gallery data that the page's JavaScript returned for the given index.
     */
    private void createFullScreenGalleryData(int index, String stringObject) {

        // Empty or null JSON is ignored, so earlier gallery data at that index is kept.
        if (!TextUtils.isEmpty(stringObject)) {
            fullScreenGalleryArticleData = new FullScreenGalleryArticleData(index, stringObject);
            mImagesDataToStoreHashMap.get(index).setFullScreenGalleryArticleData(fullScreenGalleryArticleData);

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Every button, including back, does nothing when the web view has no saved article; that
        // case is only logged.
        Article savedArticle = mWebView.getSavedArticle();
        if (savedArticle != null) {
            switch (v.getId()) {
                case R.id.view_free_article_button_back:
                    onBackPressed();
                    break;
                case R.id.view_free_article_favor:
                    // The toggle's checked state has already flipped when the click arrives, so
                    // isChecked() is the new save state.
                    SaveArticlesManager.saveArticle(this, savedArticle, mSaveButton.isChecked(),
                            findViewById(R.id.activity_free_articles_savingMsg_container), false);
                    break;
                case R.id.view_free_article_share_mail:
                    IntentUtil.getInstance().startShareServiceChooser(this, v.getId(),
                            mWebView.getUrl(), savedArticle.getTitle(),
                            11, savedArticle.getPath());
                    break;
                case R.id.view_free_article_share_system:
                    IntentUtil.getInstance().startShareServiceChooser(this, v.getId(),
                            mWebView.getUrl(), savedArticle.getTitle(),
                            11, savedArticle.getPath());
                    break;
                case R.id.view_free_article_share_whatsapp:
                case R.id.view_free_article_share_facebook:
                default:
                    // Unlisted ids fall through to the same chooser call, with the id telling
                    // IntentUtil which target to use.
                    IntentUtil.getInstance().startShareServiceChooser(this, v.getId(),
                            mWebView.getUrl(), savedArticle.getTitle(),
                            11, savedArticle.getPath());
                    break;
            }
        } else {
            L.e(TAG, "Article is null in onClick()");
        }
    }

    /**
     * return name of caller of the activity
     *
     * @return caller of activity or empty string
     */
    private String getCallerName() {
        Intent intent = getIntent();
        if (intent != null) {
            String caller = intent.getStringExtra("caller");
            return caller != null ? caller : "";
        }
        return "";
    }

    private boolean isActivityCalledFromSplash() {
        return getCallerName().equals("splash");
    }

    @Override
    public void notifyFromPurchaseFragment() {
        onBackPressed();
    }

    private boolean isPurchaseBlockFragmentIsShowing() {
        // True while the blocker container is visible, which covers both the purchase and
        // promotion overlays.
        return mArticleBlockerFragmentManager != null &&
                mArticleBlockerFragmentManager.getFragmentContainer().
                        getVisibility() == View.VISIBLE;
    }

    private void nullifyArticles() {
        sFirstArticleUrl = null;
        sTemporaryUrl = null;
    }

    @Override
    public boolean isUrlInImageInGallery(String imageUrl) {

        // Null URLs are never in the gallery; "http" URLs are rewritten before the lookup because
        // the stored gallery entries are compared as "https".
        if (imageUrl == null) {
            return false;
        }

        if (imageUrl.contains("http://")) {
            imageUrl = imageUrl.replace("http", "https");
        }

        FullScreenGalleryArticleData fullScreenGalleryArticleData = mImagesDataToStoreHashMap.get(0).getFullScreenGalleryArticleData();
        return fullScreenGalleryArticleData != null && fullScreenGalleryArticleData.isUrlInImageInGallery(0, imageUrl);
    }

    @Override
    public void openFullScreenGallery(String imageUrl) {
        // The gallery opens only when images are stored for index 0, and a click on a URL outside
        // the gallery gets whatever index imageIndexFromUrl returns for it.
        if (mImagesDataToStoreHashMap.get(0).getFullScreenGalleryArticleData().getImagesData(0) != null) {
            if (imageUrl == null) return;
            if (imageUrl.contains("http://")) {
                imageUrl = imageUrl.replace("http", "https");
            }
            FullScreenGalleryArticleData fullScreenGalleryArticleData = mImagesDataToStoreHashMap.get(0).getFullScreenGalleryArticleData();
            int currentPagerIndex = fullScreenGalleryArticleData.imageIndexFromUrl(0, imageUrl);
            final Intent intent = new Intent();
            intent.putExtra("fullScreenGalleryArticleData", fullScreenGalleryArticleData);
            intent.putExtra("fullScreenGalleryArticleImageIndex", currentPagerIndex);
            intent.putExtra("fullScreenGalleryArticleUrl", imageUrl);
            // Tells FullScreenGalleryActivity which kind of screen sent the request.
            intent.putExtra("senderType", 2);
            IntentUtil.getInstance().startIntent(intent, this, FullScreenGalleryActivity.class);
        }
    }

    @Override
    public void onWebViewFinishedLoading(int id) {
        // Ask the page's JavaScript for the gallery images data
        mImagesDataToStoreHashMap.get(id).getExecuteGetImagesFromJS().getDataFromJavaScript("JSON.stringify(galleryImagesArrayObjects)");
    }

    /**
     * Called when in-page navigation yields a new article link: the save state and current URL are
     * refreshed, and an interstitial may be shown for it.
     */
    @Override
    public void onYediotLinkGenerated(String link) {

        L.f("ad", "onYediotLinkGenerated called");
        checkIsArticleSaved(link);
        setTemporaryUrl(link);

        if (!mLastCaller.equals("NewspaperActivityOnline") &&
                !mLastCaller.equals("splash")) { //check if not from newspaper screen

            //try to show interstitial
            boolean interstitialShown = showInterstitialIfNeeded("outbrain_article");

            // If an ad is now showing, the paywall check waits for onAdClosed.
            isInterstitalReady = !interstitialShown;
        }
        mLastCaller = ""; //reset it
    }

    @Override
    public void onOpenPdfLinkClick(String link) {
        navigateToNewsPaper(link);
    }

    private void navigateToNewsPaper(String link) {
        IntentUtil.getInstance().startNewsPaper(this, link, "article viewer");
    }


    /**
     * Runs from both onAdClosed and onHtmlFinishParse, so whichever comes second triggers it. It
     * shows the purchase overlay after 1.5 seconds, and only when the article's isPay is "1" and
     * the user has no subscription time left.
     */
    private void blockScreenIfNeeded() {
        if (isInterstitalReady && isArticleParsed) {
            String isPay = mWebView.getmArticle().getIsPay();
            if (!UserAccountHelper.isUserHasTimeLeftForSubscription(this) && isPay.equals("1")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsPay = true;
                        L.d(TAG, "detecting javascript");
                        TrackerUtil.getInstance().sendScreen(ArticleViewerActivity.this,
                                "/Locked/Tried-to-Enter-Article/");
                        // Key 0 holds the container the manager places fragments in; keys 1 and 2
                        // are left null.
                        SparseArray<Object> tabsData = new SparseArray<>();
                        tabsData.put(0, mArticleBlockerFragmentsContainer);
                        tabsData.put(1, null);
                        tabsData.put(2, null);
                        mArticleBlockerFragmentManager = new ArticleBlockerFragmentManager(
                                ArticleViewerActivity.this, tabsData);

                        // Posting to the container runs this on the UI thread after the view is
                        // attached, following the delay above.
                        mArticleBlockerFragmentsContainer.post(new Runnable() {
                            public void run() {
                                mArticleBlockerFragmentsContainer.setVisibility(View.VISIBLE);

                                //disable background touches
                                mArticleBlockerFragmentsContainer.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return true;
                                    }
                                });
                                mArticleBlockerFragmentManager.startPurchaseFragment(new PurchaseArticleFragment());
                            }
                        });
                    }
                }, 1500);
            }
        }
    }

    /**
     * Builds a fresh blocker manager the same way the paywall does and shows the promotion code
     * fragment in it, replacing any earlier manager.
     */
    public void startPromotionFragment() {
        SparseArray<Object> tabsData = new SparseArray<>();
        tabsData.put(0, mArticleBlockerFragmentsContainer);
        tabsData.put(1, null);
        tabsData.put(2, null);
        mArticleBlockerFragmentManager = new ArticleBlockerFragmentManager(
                this, tabsData);

        mArticleBlockerFragmentsContainer.post(new Runnable() {
            public void run() {
                mArticleBlockerFragmentsContainer.setVisibility(View.VISIBLE);

                //disable background touches
                mArticleBlockerFragmentsContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                mArticleBlockerFragmentManager.startPromotionFragment(new PromotionCodeFragment());
            }
        });
    }

    public ArticleBlockerFragmentManager getArticleBlockerFragmentManager() {
        return mArticleBlockerFragmentManager;
    }

    /**
     * Public and static so code outside this instance can record navigation, which onBackPressed
     * then compares with sFirstArticleUrl.
     */
    public static void setTemporaryUrl(String mTemporaryUrl) {
        sTemporaryUrl = mTemporaryUrl;
    }

    @Override
    public void onTrialDismissed() {
        if (!checkIfMivzak()) {
            TutorialManager.showDialogIfNeeded(this, 2, null);
        }
    }

    //special case for mivzak fragment
    private boolean checkIfMivzak() {
        if (mCallerFromSource != null) {
            return mCallerFromSource.equals("news_splash");
        } else {
            L.e(TAG, "caller is null in checkIfMivzak");
            return false;
        }
    }

    /**
     * Marks the ad step as done, so the paywall can appear if parsing has already finished, then
     * offers the tutorial.
     */
    @Override
    public void onAdClosed() {
        L.i(TAG, "Ad closed");
        isInterstitalReady = true;
        blockScreenIfNeeded();
        if (!checkIfMivzak()) {
            TutorialManager.showDialogIfNeeded(this, 2, null);
        }
    }

    /**
     * Marks parsing as done; the paywall still waits for the ad step if an interstitial is
     * showing.
     */
    @Override
    public void onHtmlFinishParse() {
        isArticleParsed = true;
        blockScreenIfNeeded();
    }

    public void restoreShareButtonsBetweenArticles() {
    }

    @Override
    public void onSplashAdFailed() {

    }

    @Override
    public void onArticleAdFailed() {
        // without an ad the article goes on as after one: the paywall check still runs
        onAdClosed();
    }

    @Override
    public void onScrollChanged() {

    }

    @Override
    public void onJavaScriptMethodInvoked() {

    }
}
