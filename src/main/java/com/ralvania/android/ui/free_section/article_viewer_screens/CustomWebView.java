/*
 * Hosts an article page in a WebView, decides which in-app links stay inside it, and fills an
 * Article with the page's meta data. CustomWebViewClient routes every navigation: it opens some
 * links externally, sends some to other screens or apps through intents, and loads the rest here.
 * When a page finishes, the same URL is fetched again over Retrofit, and getDataInMetatags scrapes
 * its og: tags into mArticle. That parse then drives the share panel, the banner, the save button
 * and a one-time analytics report. The report depends on the static push flags and on
 * isReportedToAnalytics, which both paths share.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.eyalbira.loadingdots.LoadingDots;
import com.ralvania.android.Defines;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.ui.free_section.article_viewer_screens.video.IOnLinkGenerated;
import com.ralvania.android.ui.free_section.article_viewer_screens.video.VideoIMA3activity;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.FontsOverrideFacade;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.TrackerUtil;
import com.ralvania.android.utils.UrlUtils;

import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A WebView that is also its own touch listener and receives dcPath values from the registered
 * JavaScriptInterface; its listener setters must be called before pages load for their branches to
 * take effect.
 */
public class CustomWebView extends WebView implements View.OnTouchListener, JavaScriptInterface.DcPathInterface {
    private final static String TAG = "CustomWebView";

    /**
     * Meta property name searched in the page head; when present, its nearby value decides the
     * share bar rather than the host check.
     */
    private final String MEDIA_DOWNLOAD_HIDE_SHARE_PARAM = "og:hide_share_bar";
    /**
     * JavaScript expression that builds a string starting with "<html>" from the head element, the
     * same prefix onConsoleMessage looks for.
     */
    private final String GET_HTML_FUNCTION = "'<html>'+document.getElementsByTagName('head')[0].innerHTML+'</html>'";
    private final String CONTENT_TAG = "' content='";
    private final String END_TAG = "'>";

    /**
     * Exposed to page scripts as "JSInterface"; getDataInMetatags also pushes the parsed pay flag
     * into it.
     */
    private JavaScriptInterface JSInterface;
    private JavaScriptInterface dcPathJavaInterface;
    private WebSettings mWebSettings;

    private LoadingDots mProgressBar;
    private RelativeLayout mButtonPanelInnerContainer;

    private OnWebViewFinishedLoadingListener mWebViewFinishedLoadingListener;
    private GalleryFullScreenListener mGalleryFullScreenListener;
    private IOpenPdf mOpenPdfClickListener;
    private IOnLinkGenerated mLinkGeneratedListener;
    private HtmlParserListener parserListener;
    /**
     * Paired with mQueryMetaDataTag: when the flag is set, the next "<html>" console dump is
     * parsed as the page at this URL, and then both are cleared.
     */
    private String mUrlForMetaTags;
    private ObjectAnimator mObjectAnimator;
    private Context mContext;
    /**
     * Last value reported through dcPath(); it is attached to video intents and starts empty until
     * the page reports one.
     */
    private String dcPath = "";
    private boolean mIsSudoku = false;
    private IOnWebViewLoad mWebViewLoadListener;
    //--------static members ----------
    private static boolean sIsFromPush;
    private static String sPushTitle = "";

    /**
     * Target of all meta-tag parsing; setArticle swaps in the caller's object, which is then
     * mutated in place by later parses.
     */
    private Article mArticle = new Article();
    /**
     * Set on every page start from the URL; while true, shouldShowShareOptions always hides the
     * share panel.
     */
    private boolean mPlayingYoutube = false;
    public String mTitle;
    private boolean mQueryMetaDataTag;
    /**
     * Y position of the last down or up event, the baseline for the move delta in onTouch.
     */
    private float mScrollY = 0;
    /**
     * Guards the analytics report so it is sent at most once per view, whether by the push report
     * or the screen report.
     */
    private boolean isReportedToAnalytics = false;


    public CustomWebView(Context context) {
        super(context);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Configures the view; in the layout editor nothing is set up. The context must be an
     * ArticleViewerActivity, because it is cast unconditionally to the load listener.
     */
    public void init(Context context) {
        if (!isInEditMode()) {
            mContext = context;
            // Prevent scrolling (over and of Content) outside of the content boundaries of the WebView
            setOverScrollMode(View.OVER_SCROLL_NEVER);
            mWebViewLoadListener = (ArticleViewerActivity) mContext;

            mWebSettings = getSettings();

            // turns on javascript
            mWebSettings.setJavaScriptEnabled(true);

            // handles page loading and link navigation for this webview
            setWebViewClient(new CustomWebViewClient());
            setWebChromeClient(new CustomWebChromeClient());

            // Removes itself on the first layout pass that reports a non-zero width; until then it
            // stays registered and runs on every layout, and it only logs.
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int webviewWidth = getWidth();
                            if (webviewWidth != 0) {
                                // Wait until we have a legit width before
                                // removing this listener
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                Log.i("yael", "webview width = " + webviewWidth);
                            }
                        }
                    });
            float scaleRatio = getContext().getResources().getDisplayMetrics().densityDpi;
            Log.i("check", "scale = " + scaleRatio);

            // Zooms System WebView WebContents so that all of the content fits into the view
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // must be false in order for webview width to behave correctly
            mWebSettings.setUseWideViewPort(false);

            mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // Remote debugging of page contents is turned on only for debuggable builds on KitKat
            // or later, where the API exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                CustomWebView.setWebContentsDebuggingEnabled(true);
            }

            // The view registers itself as the dcPath listener, so the script call made in
            // onPageFinished can report the value back through dcPath().
            JSInterface = new JavaScriptInterface(mContext);
            JSInterface.setOnDcPathListner(this);
            addJavascriptInterface(JSInterface, "JSInterface");
            // onTouch always returns false, so registering it only observes gestures and never
            // blocks the WebView's own scrolling.
            this.setOnTouchListener(this);
        }
    }

    /**
     * checks the head tag in the html for the video tag that contains the media download param
     * if an article has a media download param, we hide the share panel
     */
    private void checkHtmlForHideParamMediaDownload(String url, String html) {
        if (html == null) {

            L.d(TAG, "html is null");
            return;
        }
        // The param takes priority: when it appears anywhere in the head, the host of the URL is
        // ignored.
        if (html.contains(MEDIA_DOWNLOAD_HIDE_SHARE_PARAM)) {
            // The 35-character window starts at the param name itself, which is 17 characters
            // long, so any "1" in the following 18 characters hides the bar.
            int videoTag = html.indexOf(MEDIA_DOWNLOAD_HIDE_SHARE_PARAM);
            // look at a short window after the param name for its value
            String videoTagValue = html.substring(videoTag, videoTag + 35);
            // if the value of the param is 1, hide the share bar
            if (videoTagValue.contains("1")) {
                setSharePanelVisibility(mContext, GONE);
            }
            // if the value of the param is any but 1, show the share bar
            else {
                setSharePanelVisibility(mContext, VISIBLE);
            }
        }
        // check if it is the article is from our site or not.
        else {
            // Without the param, the panel shows only for hosts accepted by isRalvaniaSite.
            int visibleParam = isRalvaniaSite(url) ? VISIBLE : GONE;
            setSharePanelVisibility(mContext, visibleParam);
        }
    }

    /**
     * Returns the text between the first startTag and the next endTag, falling back to "' />" when
     * endTag is missing. For example, in "og:guid' content='42'>" the start tag is 18 characters
     * long, so start is 18, "'>" is found at 20, and the result is "42".
     */
    private String getValue(String startTag, String endTag, String html) {
        if (html == null) {
            return "";
        }
        //get our html content
        String htmlContent = html;

        //Parsing algorithm
        int start = htmlContent.indexOf(startTag) + startTag.length();
        // The search for the end starts at start, so an endTag that appears before the value is
        // not matched.
        int end = htmlContent.indexOf(endTag, start);
        if (end == -1) {
            end = htmlContent.indexOf("' />", start);
        }

        // Any range that is not positive yields an empty string rather than a substring, which is
        // why callers must test the result for emptiness.
        return start > -1 && end > start && start < htmlContent.length() ? htmlContent.substring(start, end) : "";
    }

    public boolean isSudoku() {
        return mIsSudoku;
    }

    //-----------------static methods ---------------//
    public static void setIsFromPush(boolean isFromPush) {
        sIsFromPush = isFromPush;
    }

    public static void setPushTitle(String pushTitle) {
        sPushTitle = pushTitle;
    }

    /**
     * if the site media download param is enabled, this method hides the share bar at bottom of screen
     *
     * @param visibility Use one of VISIBLE , GONE or INVISIBLE
     */
    private void setSharePanelVisibility(Context context, int visibility) {
        // The banner is updated first, and the button panel is then set to the same visibility;
        // both steps only act when the context is an ArticleViewerActivity.
        setBannerVisibility(context, visibility);
        if (context instanceof ArticleViewerActivity) {
            View buttonPanelContainer = ((ArticleViewerActivity) context).findViewById(R.id.view_free_article_button_panel_container);
            if (buttonPanelContainer != null) {
                buttonPanelContainer.setVisibility(visibility);
            } else {
                L.e(TAG, "Share button panel is null");
            }
        } else {
            L.e(TAG, "Not a correct context for share panel");
        }
    }

    private void setBannerVisibility(Context context, int visibility) {
        if (context instanceof ArticleViewerActivity) {
            View banner = ((ArticleViewerActivity) context).findViewById(R.id.banner_view);
            if (banner != null) {
                // VISIBLE restores both the banner and the share buttons; every other value,
                // including INVISIBLE, removes the banner.
                if (visibility == View.VISIBLE) {
                    ((ArticleViewerActivity) context).restoreBannerAndTouch();
                    ((ArticleViewerActivity) context).restoreShareButtonsBetweenArticles();
                } else {
                    ((ArticleViewerActivity) context).removeBannerAndTouch();
                }
            } else {
                L.e(TAG, "Banner is null");
            }
        } else {
            L.e(TAG, "Not a correct context for banner");
        }
    }

    /**
     * Called on each page start, before any HTML is parsed; the later parse in
     * checkHtmlForHideParamMediaDownload can override its choice.
     */
    public void shouldShowShareOptions(Context context, String url) {
        L.i(TAG, "shouldShowShareOptions " + url);
        if (url == null || mPlayingYoutube) {
            L.d("Url is null in shouldShowShareOptions()");
            setSharePanelVisibility(context, GONE);
        } else if (checkIfLinkGoesToOutsideWebview(url)) {
            L.d("taboola not supported," +
                    " Media download is taken cared of from js");
        } else {
            int visibleParam = isRalvaniaSite(url) ? VISIBLE : GONE;
            setSharePanelVisibility(context, visibleParam);
        }
    }

    /**
     * True for the hosts listed in the first group unless the URL contains "kaytana", for the
     * second listed host, and for any URL containing "mediadownload". Matching is a plain
     * substring test and is case-sensitive.
     */
    private boolean isRalvaniaSite(String url) {
        return ((url.contains("www.yediot.co.il") || url.contains("m.yediot.co.il") || url.contains("www.ynet.co.il/newsflash") || url.contains("https://qa.yediot.co.il/")) && !url.contains("kaytana"))
                || (url.contains("yediot.webflow.io"))
                || url.contains("mediadownload");
    }

    /**
     * The "mediadownload" match is shared with isRalvaniaSite, so such URLs both count as own-site
     * and skip font scaling and share-panel changes.
     */
    private boolean checkIfLinkGoesToOutsideWebview(String url) {
        return url.contains("mediadownload") || url.contains("http://trc.taboola.com/");
    }

    /**
     * Applies the scaled app font to the WebView settings only when asked and not on a sudoku
     * page; links that leave the WebView keep their default size.
     */
    private void setFontSize(WebView view, boolean set_scale_factor) {
        if (mArticle.getLink() != null && checkIfLinkGoesToOutsideWebview(mArticle.getLink())) {
            L.w("not scaling for media download or taboola.trc");
            return;
        }

        if (set_scale_factor && !mIsSudoku) {
            L.w(TAG, "using our font");
            FontsOverrideFacade.setScaledFontToWebView(mContext, view.getSettings());
        } else {
            L.w(TAG, "using default font");
        }
    }

    public Article getSavedArticle() {
        L.f(TAG, "calling getSavedArticle");
        L.f(TAG, "Article desc: " + mArticle.getDescription() + ", Article guid: " + mArticle.getGuid());
        return mArticle;
    }

    public void setProgressBar(LoadingDots progressBar) {
        mProgressBar = progressBar;
    }

    public void setButtonPanelInnerContainer(RelativeLayout buttonPanelInnerContainer) {
        mButtonPanelInnerContainer = buttonPanelInnerContainer;
    }

    //Custom WebViewClient subclass
    private class CustomWebViewClient extends WebViewClient {
        /**
         * Shows the loading dots, then recomputes the playback flag before shouldShowShareOptions
         * reads it, so this order must be kept.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            L.d(TAG, "CustomWebView onPageStarted: urL " + url);

            if (mProgressBar != null) {
                mProgressBar.setVisibility(VISIBLE);
            }
            mPlayingYoutube = url.contains("youtube");
            shouldShowShareOptions(mContext, url);
        }

        /**
         * Desktop article links are rewritten through UrlUtils before loading; every other link
         * loads unchanged.
         */
        private void loadUrl(WebView webView, String link) {
            if (UrlUtils.isRalvaniaDesktopLink(link)) {
                String trueUrl = UrlUtils.extractGuidFromMYediotLink(link);
                webView.loadUrl(trueUrl);
            } else {
                webView.loadUrl(link);
            }
        }

        /**
         * Every path returns true, so the WebView never navigates by itself and all loads go
         * through loadUrl here. Checks run in order and the first match returns, so a link
         * containing "google" never reaches the later branches.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.i("url", url);
            // The link is trimmed and stripped of trailing space before matching, so every later
            // check sees the cleaned form.
            String link = UrlUtils.removeLinkEndSpace(url.trim());
            L.d(TAG, "CustomWebView ViewTag: " + view.getTag());
            L.d(TAG, "CustomWebView shouldOverrideUrlLoading: link => " + link);

            // While offline, the tap is swallowed and nothing loads.
            if (!DeviceUtil.isConnected(mContext)) {
                return true;
            }
            if (link.contains("http://campaigns") || link.contains("google") || link.toLowerCase().contains("externalurl=true")) {
                openUrlInExternalBrowser(link);
                return true;
            } else {
                // Unwraps a redirect by taking everything after the marker: 8 characters for
                // "RealUrl=" and 19 for "rumble.me/?article=".
                if (link.toLowerCase().contains("realurl=")) {
                    link = link.substring(link.indexOf("RealUrl=") + 8, link.length());
                } else if (link.toLowerCase().contains("rumble.me/?article=")) {
                    link = link.substring(link.indexOf("rumble.me/?article=") + 19, link.length());
                }
                setFontSize(view, true);
                // Only the last-URL record is affected: a repeat of the same link still continues
                // through the branches below.
                if (isTheSameUrl(link)) {
                    L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 1 ) " + link);
                } else {
                    Defines.setLastUrl(link);
                }

                // Gallery images take priority over every intent branch below and open full screen
                // instead of loading.
                if (mGalleryFullScreenListener != null) {
                    if (mGalleryFullScreenListener.isUrlInImageInGallery(link)) {
                        mGalleryFullScreenListener.openFullScreenGallery(link);
                        L.d(TAG, "CustomWebView link from gallery => " + link);

                        L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 4 ) " + link);
                        return true;
                    }
                }

                // Phone links open the dialer with the number and are never loaded in the page.
                if (link.startsWith("tel:")) {
                    IntentUtil.getInstance().startIntent(mContext, Intent.ACTION_DIAL, Uri.parse(link));
                    L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 5 ) " + link);
                    return true;
                }

                // Matching video links open VideoIMA3activity with the article guid, og URL and
                // the current dcPath, and a Play event is sent before the activity starts.
                if (link.toLowerCase().contains("akamaihd")) {
                    Intent intent = new Intent(mContext, VideoIMA3activity.class);
                    intent.putExtra("videoUrl", link);
                    intent.putExtra("guid", mArticle.getGuid());
                    intent.putExtra("desc", mArticle.getOgUrl());
                    intent.putExtra("dcpath", dcPath);
                    if (mContext instanceof ArticleViewerActivity) {
                        intent.putExtra("channelId", 0);
                        intent.putExtra("VIDEO_ACTION_CAME_FROM_EXTRA", (byte) 0);
                    }
                    TrackerUtil.getInstance().send(mContext, "Play", "Video", link);
                    mContext.startActivity(intent);
                    L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 7 ) " + link);
                    return true;
                }

                if ((link.toLowerCase().contains("market.android.com") || link.toLowerCase().contains("play.google.com/store")) && link.contains("/details")) {
                    String section = link.substring(link.indexOf("/details"));
                    IntentUtil.getInstance().startIntent(mContext, Intent.ACTION_VIEW, Uri.parse("market:/" + section));
                    L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 8 ) " + link);
                    return true;
                }

                // Any link containing "@" is treated as mail, not just "mailto:"; the "kaytana"
                // exclusion lets those links fall through to the later branch that drops them.
                if (((link.toLowerCase().startsWith("mailto:")) || (link.toLowerCase().contains("@")))
                        && !link.toLowerCase().contains("kaytana")) {
                    try {
                        String body = "";
                        L.e("CustomWebView", "url share: " + link);
                        try {
                            // For example, "mailto:?subject=Hi&body=Text" gives "Hi" (from after
                            // "subject=", 8 characters, up to the first "&") and "Text" (after
                            // "body=", 5 characters), so the text becomes "Hi\nText". A malformed
                            // link leaves the body empty.
                            if (link.contains("subject") && link.contains("&") && link.contains("body") && link.length() > 15) {
                                String title = link.substring(link.indexOf("subject=") + 8, link.indexOf("&"));
                                String mailBody = link.substring(link.indexOf("body=") + 5, link.length());
                                body = title + "\n" + mailBody;
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            L.e("exception in parsing mail share: " + e.getMessage());
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, "");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                        mContext.startActivity(Intent.createChooser(intent, ""));
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 9 ) " + link);
                    return true;
                }

                // With a PDF listener, the link is handed off; without one, the flag is removed
                // and the link continues through the remaining checks.
                if (link.toLowerCase().contains("openpdf=true")) {
                    if (mOpenPdfClickListener != null) {
                        mOpenPdfClickListener.onOpenPdfLinkClick(link);
                        return true;
                    } else {
                        // Removes the flag case-insensitively, then removes every "?", so
                        // "a.pdf?openPdf=true" becomes "a.pdf".
                        link = link.replaceAll("(?i)" + Pattern.quote("openpdf=true"), "");
                        link = link.replaceAll("(?i)" + Pattern.quote("?"), "");
                    }
                }

                // Inside the article viewer, the unwrapped URL loads here and the listener set by
                // setOutbrainListener is told the original link, so that listener must be set
                // first. Elsewhere, the link opens a new article viewer, which assumes the context
                // is an Activity.
                if (link.toLowerCase().contains("webapp.rumble.me") || link.toLowerCase().contains("m.ralvania") || link.toLowerCase().contains("m.yediot")) {
                    String url2 = UrlUtils.extractGuidFromMYediotLink(link);
                    L.d(TAG, "shouldOverrideUrlLoading: trueUrl => " + url2);
                    if (mContext instanceof ArticleViewerActivity) {
                        loadUrl(view, url2);
                        mLinkGeneratedListener.onYediotLinkGenerated(link);
                    } else {
                        Article article = new Article(mTitle, url2, url2);
                        IntentUtil.getInstance().startArticleViewer((Activity) mContext, article, "outbrain_article", false);
                    }
                    L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 11 ) " + link);
                    return true;
                }

                // Share links tagged "kaytana" for this service, for the social network below and
                // for mail are swallowed without any action.
                if (link.toLowerCase().contains("whatsapp") && link.toLowerCase().contains("kaytana")) {
                    return true;
                }

                // Everything after "text=" (5 characters) becomes the shared text, which is sent
                // directly to the WhatsApp package.
                if (link.toLowerCase().contains("whatsapp://send?text")) {
                    try {
                        String body = "";
                        try {
                            body = link.substring(link.indexOf("text=") + 5, link.length());
                        } catch (StringIndexOutOfBoundsException e) {
                            L.e(TAG, e.getMessage());
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The intent is started only from the article viewer; from any other
                        // context the tap is consumed and nothing happens.
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                        if (mContext instanceof ArticleViewerActivity) {
                            ((Activity) mContext).startActivityForResult(intent, 22);
                        }
                    } catch (android.content.ActivityNotFoundException ex) {
                        L.e(TAG, ex.getMessage());
                    }
                    return true;
                }

                if (link.toLowerCase().contains("facebook") && link.toLowerCase().contains("kaytana")) {
                    return true;
                }

                if (link.toLowerCase().contains("mailto") && link.toLowerCase().contains("kaytana")) {
                    return true;
                }
                // Within this group, only the first host sends an outbound-link event; the others
                // notify the link listener for matching "-android,00" links when inside the
                // viewer.
                if (link.toLowerCase().contains("outbrain") || link.toLowerCase().contains("yediot.co.il/Iphone") || link.toLowerCase().contains("ralvania.ynet.co.il") || link.toLowerCase().contains("tinyurl") || link.toLowerCase().contains("bitly")) {
                    if (link.toLowerCase().contains("outbrain")) {
                        TrackerUtil.getInstance().send(mContext, "Link Text", "Outbound Link", link);
                    } else {
                        if (mContext instanceof ArticleViewerActivity) {
                            if (link.toLowerCase().contains("yedio") && link.toLowerCase().contains("-android,00")) {
                                mLinkGeneratedListener.onYediotLinkGenerated(link);
                            }
                        }
                    }

                    // tinyurl and bitly links open in a new article viewer
                    if (link.toLowerCase().contains("tinyurl") || link.toLowerCase().contains("bitly")) {
                        // Shortened links always open a new article viewer rather than loading in
                        // this view.
                        Article article = new Article(mTitle, link, link);
                        IntentUtil.getInstance().startArticleViewer((Activity) mContext, article, "outbrain_article", false);
                        L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 12 ) " + link);
                        return true;
                    }
                    // The remaining hosts of the group load in this same view.
                    loadUrl(view, link);
                    L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 14 ) " + link);
                    return true;
                } else if (link.toLowerCase().contains("com.soundcloud.android")) {
                    L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 15 ) " + link);
                    String trackId = link.substring(link.lastIndexOf(":") + 1, link.lastIndexOf("#"));
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("soundcloud://tracks:" + trackId));
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.soundcloud.android"));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    L.d("soundcloud", "trackId => " + trackId);
                } else {
                    // The default case: any link not matched above loads in this view.
                    L.d(TAG, "shouldOverrideUrlLoading: RETURN ( 16 ) " + link);
                    loadUrl(view, link);
                }
                return true;
            }
        }

        /**
         * The view's tag must be an Integer when a finish listener is set, because it is unboxed
         * as the child position.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mWebViewFinishedLoadingListener != null) {
                mWebViewFinishedLoadingListener.onWebViewFinishedLoading((Integer) view.getTag());
            }

            // Runs a script that passes the page's global dcPath to JSInterface;
            // evaluateJavascript exists only from KitKat, so older versions use a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript("JSInterface.setDcPath(dcPath );", null);
            } else {
                view.loadUrl("javascript:JSInterface.setDcPath(dcPath );");
            }

            // The page HTML is fetched separately rather than read from the view, so meta-tag
            // parsing completes asynchronously after this returns.
            ArticleViewerActivity.setTemporaryUrl(url);
            sendRequestToParseHtml(url);
        }

        /**
         * This override only exists from API 23, where the request-based error callback was added;
         * it only logs.
         */
        @Override
        @RequiresApi(api = 23)
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            super.onReceivedError(view, req, rerr);
            L.e("CustomWebView error " + rerr.getDescription());
            L.e(TAG, "e: " + rerr.getErrorCode());
        }
    }

    /**
     * Receives the dcPath value from the registered JavaScriptInterface and stores it for the
     * video intent.
     */
    @Override
    public void dcPath(String dcPath) {
        this.dcPath = dcPath;
    }

    public void setOnParserListener(HtmlParserListener parserListener) {
        this.parserListener = parserListener;
    }

    /**
     * Notified at the end of each successful getDataInMetatags run, after mArticle has been
     * filled.
     */
    public interface HtmlParserListener {
        void onHtmlFinishParse();
    }

    /**
     * Downloads the page again with Retrofit, then on success runs the share-panel check, the
     * meta-tag parse and the one-time screen report, in that order. Failures only log, which
     * leaves mArticle as it was.
     */
    private void sendRequestToParseHtml(final String url) {

        // Fetch the page html to parse its meta tags
        Call<ResponseBody> call = RetrofitClient.getCallsInstance().getDataFromPage(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String s = response.body().string();
                    checkHtmlForHideParamMediaDownload(url, s);
                    getDataInMetatags(s, url);
                    // getDataInMetatags runs first, so a push-originated article has already been
                    // reported and flagged, and this screen report is skipped.
                    if (!isReportedToAnalytics) {
                        if (mArticle.getGuid() != null && mArticle.getPath() != null) {
                            String trackerScreen = "/Feed/Articles/ID=" + mArticle.getGuid() + "/prof=" + mArticle.getPath();
                            if (!mArticle.getGuid().isEmpty() && !(mArticle.getPath().isEmpty())) {
                                TrackerUtil.getInstance().sendScreen(mContext, trackerScreen);
                            }
                        }
                        // The flag is set even when the guid or path was missing, so a later parse
                        // never retries the report.
                        isReportedToAnalytics = true;
                    }
                } catch (Exception e) {
                    L.e("CustomWebView", "exception in getDataInMetatags()" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                L.e(TAG, "failure in parsing data: " + url);
            }
        });
    }

    //------this method gets an html string and parses all important details for the article-----//
    private void getDataInMetatags(String html, String articleUrl) {
        // Scrapes og: meta tags and the script dcPath into mArticle, each field updated only when
        // its tag is present, then enables saving and notifies the parser listener. It can throw,
        // for example on a non-numeric pay value, so callers wrap it in a catch.
        L.i(TAG, "getDataInMetatags()");
        // Responses under 50 characters are ignored entirely, so neither the link nor the save
        // button changes.
        if (html.length() < 50) {
            return;
        }
        mArticle.setLink(articleUrl);
        mArticle.setAndroid(articleUrl);
        // Most tags are matched with single-quoted content and end at "'>" or "' />", so markup
        // with double quotes is not found, except for og:image below.
        if (html.contains("og:title" + CONTENT_TAG)) {
            String videoTagValue = getValue("og:title" + CONTENT_TAG, "' />", html);
            String newVideoTagValue = removeHtmlFromTag(videoTagValue);
            mArticle.setTitle(newVideoTagValue);
        }
        if (html.contains("og:heb-category" + CONTENT_TAG)) {
            String categoryTagValue = getValue("og:heb-category" + CONTENT_TAG, END_TAG, html);
            String newCategoryTagValue = removeHtmlFromTag(categoryTagValue);
            mArticle.setCategory(newCategoryTagValue);
        }
        // For example, "var dcPath = 'a/b';" is cut at the first ";", and the text between its
        // first and last quote, "a/b", becomes the article path.
        if (html.contains("var dcPath = '")) {
            try {
                String startTag = html.substring(html.indexOf("var dcPath = '"));
                String dcPathEntireTag = startTag.substring(0, startTag.indexOf(";"));
                String dcPathValue = dcPathEntireTag.substring(dcPathEntireTag.indexOf("'") + 1, dcPathEntireTag.lastIndexOf("'"));
                mArticle.setPath(dcPathValue);
            } catch (StringIndexOutOfBoundsException e) {
                L.e(TAG, "couldn't extract dc path for url: " + articleUrl);
            }

        }
        if (html.contains("og:description" + CONTENT_TAG)) {
            String descriptionTagValue = getValue("og:description" + CONTENT_TAG, "' />", html);
            String newDescriptionTagValue = removeHtmlFromTag(descriptionTagValue);
            mArticle.setDescription(newDescriptionTagValue);
        }
        if (html.contains("og:guid" + CONTENT_TAG)) {
            String guidTagValue = getValue("og:guid" + CONTENT_TAG, END_TAG, html);
            String newGuidTagValue = removeHtmlFromTag(guidTagValue);
            mArticle.setGuid(newGuidTagValue);
        }
        // The push report is placed after the guid and path are parsed, because it includes both
        // of them.
        if (!isReportedToAnalytics) {
            checkIfFromPush();
        }
        if (html.contains("og:author" + CONTENT_TAG)) {
            String authorTagValue = getValue("og:author" + CONTENT_TAG, END_TAG, html);
            String authorTagValueClean = removeHtmlFromTag(authorTagValue);
            mArticle.setAuthor(authorTagValueClean);
        }
        if (html.contains("og:pubDate" + CONTENT_TAG)) {
            String dateTagValue = getValue("og:pubDate" + CONTENT_TAG, END_TAG, html);
            String dateTagValueClean = removeHtmlFromTag(dateTagValue);
            mArticle.setArticleDate(dateTagValueClean);
        }
        if (html.contains("og:url" + CONTENT_TAG)) {
            String ogtagValue = getValue("og:url" + CONTENT_TAG, "' />", html);
            String ogurl = removeHtmlFromTag(ogtagValue);
            mArticle.setOgUrl(ogurl);
        }
        // The image tag alone is matched with double quotes and ends at "\"/>".
        if (html.contains("og:image" + "\" content=\"")) {
            String imageLinkValue = getValue("og:image" + "\" content=\"", "\"/>", html);
            String imageUrl = removeHtmlFromTag(imageLinkValue);
            mArticle.setImageUrl(imageUrl);
        }
        // The pay value is parsed as an integer for JSInterface; an empty value is skipped, but a
        // non-numeric value throws into the caller's catch.
        if (html.contains("og:is_pay" + CONTENT_TAG)) {
            L.d(TAG, "Pay tag present");
            String startTag = "og:is_pay";
            String isPayValue = getValue(startTag + CONTENT_TAG, "'" + "/>", html);
            if (!isPayValue.isEmpty()) {
                mArticle.setIsPay(isPayValue);
                JSInterface.setIsPay(Integer.valueOf(isPayValue));
            }
        }
        // Saving is enabled only after a parse, so the saved article carries the scraped fields.
        if (mContext instanceof ArticleViewerActivity) {
            ((ArticleViewerActivity) mContext).enableSaveButton(true);
        }
        if (parserListener != null) {
            parserListener.onHtmlFinishParse();
        }

    }

    /**
     * Decodes entities and drops markup from a tag value through Html.fromHtml, using the flags
     * overload from Android N.
     */
    private String removeHtmlFromTag(String dirtyString) {
        String cleanString;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // fromHtml(string, int)
            cleanString = Html.fromHtml(dirtyString, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            // deprecated version
            cleanString = Html.fromHtml(dirtyString).toString();
        }

        return cleanString;
    }

    /**
     * Sends the push-open event once, then clears the static push state so other views and later
     * articles do not report it again.
     */
    private void checkIfFromPush() {
        if (sIsFromPush) {
            L.d("CustomWebView", "Push from " + sPushTitle + " ---> /Articles/ID=" + mArticle.getGuid() + "/prof=" + mArticle.getPath());
            TrackerUtil.getInstance().send(mContext, "Open Article " + sPushTitle, "Push", "/Articles/ID=" + mArticle.getGuid() + "/prof=" + mArticle.getPath());
            isReportedToAnalytics = true;
            CustomWebView.setIsFromPush(false);
            CustomWebView.setPushTitle("");
        }
    }

    /**
     * The listener receives the view's Integer tag as the child position when a page finishes.
     */
    public void setOnWebViewFinishedLoadingListener(OnWebViewFinishedLoadingListener webViewFinishedLoadingListener) {
        mWebViewFinishedLoadingListener = webViewFinishedLoadingListener;
    }

    /**
     * The context must implement IOnLinkGenerated; the cast throws otherwise.
     */
    public void setOutbrainListener(Context context) {
        mLinkGeneratedListener = (IOnLinkGenerated) context;
    }

    //Interface to know when the webview finished loading
    public interface OnWebViewFinishedLoadingListener {
        /**
         * childPosition is the Integer tag of the view that finished.
         */
        void onWebViewFinishedLoading(int childPosition);
    }

    /**
     * Console output doubles as a channel for page HTML, and page progress drives the loading
     * indicator.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only messages starting with "<html>", the same prefix that GET_HTML_FUNCTION
            // produces, are parsed; all others are only consumed.
            String message = consoleMessage.message();
            if (message != null && message.startsWith("<html>")) {
                checkHtmlForHideParamMediaDownload(getUrl(), message);
                // The fields are reset only after a successful parse, so a failed dump is retried
                // on the next message.
                if (mQueryMetaDataTag) {
                    try {
                        getDataInMetatags(message, mUrlForMetaTags);
                        mQueryMetaDataTag = false;
                        mUrlForMetaTags = null;
                    } catch (Exception e) {
                        L.e("exception in getDataInMetatags() " + e.getMessage());
                    }
                }
            }
            // Returning true marks every console message as handled.
            return true;
        }

        /**
         * The view counts as loaded at 75% progress. This fires on every update at or above that,
         * so the load listener can be called several times per page.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            L.d(TAG, "onProgressChanged " + progress);
            super.onProgressChanged(view, progress);

            if (view != null) {
                view.getUrl();
            }
            // Assumes setButtonPanelInnerContainer was called whenever a progress bar is set.
            if (progress >= 75 && mProgressBar != null) {
                mProgressBar.setVisibility(GONE);
                mButtonPanelInnerContainer.setVisibility(VISIBLE);
                mWebViewLoadListener.onFirstLoadComplete();
            }
        }
    }

    /**
     * When set, links containing "openpdf=true" are handed here instead of loading.
     */
    interface IOpenPdf {
        void onOpenPdfLinkClick(String pdfLink);
    }

    /**
     * Asked first for every navigated link; a true answer opens the full-screen gallery and stops
     * all other handling.
     */
    interface GalleryFullScreenListener {
        boolean isUrlInImageInGallery(String link);

        void openFullScreenGallery(String link);
    }

    private boolean isTheSameUrl(String urlPartial) {
        String lastLower = Defines.getLastUrl().replace("https:", "http:");
        String currentLower = urlPartial.replace("https:", "http:");
        return currentLower.equals(lastLower);

    }

    /**
     * Sends the browser screen event after starting the intent; if no activity can handle the URL,
     * the exception propagates to the caller.
     */
    private void openUrlInExternalBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(intent);
        TrackerUtil.getInstance().sendScreen(getContext(), "/InAppBrowser/");
        L.d(TAG, "openUrlInExternalBrowser(): " + url);
    }

    public void setGalleryFullScreenListener(GalleryFullScreenListener galleryFullScreenListener) {
        mGalleryFullScreenListener = galleryFullScreenListener;
    }

    public void setOpenPdfClickListener(IOpenPdf openPdfClickListener) {
        mOpenPdfClickListener = openPdfClickListener;
    }

    /**
     * Stores the reference itself, so later meta-tag parses write into the caller's Article.
     */
    public void setArticle(Article article) {
        mArticle = article;
    }

    public Article getmArticle() {
        return mArticle;
    }

    /**
     * Tracks vertical finger movement to hide the loading dots on a pull gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down and up both reset the baseline, so each gesture measures its delta from its own
        // starting point.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mScrollY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            float y = event.getY();
            float dY = y - mScrollY;
            // A move 100 pixels or more below the baseline (for example, from 400 to 520, a delta
            // of 120) hides the loading dots; an upward move of the same size does nothing.
            if (dY < -100) {
                // going down
            } else if (dY > 100) {
                // going up
                if (mProgressBar != null) mProgressBar.setVisibility(GONE);
            }
            L.d(TAG, "mScrollY is: " + mScrollY + ", y is: " + y + ", delta is now: " + dY);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mScrollY = event.getY();
        }
        // false lets the WebView go on handling the event.
        return false;
    }


}
