package com.ralvania.android.ui.free_section.article_viewer_screens.video;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.ralvania.android.R;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.PreRollSharePrefUtils;
import com.ralvania.android.utils.TextFormatUtil;

import java.net.URLEncoder;

/**
 * Handles loading content and ads from the IMA SDK.
 */
class VideoPlayerController implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener,
        AdEvent.AdEventListener, VideoPlayerWithAdPlayback.OnContentCompleteListener {

    // Counts how many pre-rolls were shown
    private PreRollSharePrefUtils preRollCounterUtils;
    private Context mContext;

    private final static String TAG = "VideoPlayerController";
    /**
     * Already percent-encoded: %3D is '=' and %26 is '&', so they can be appended to a tag as they
     * are.
     */
    private static final String DC_PATH_PREFIX = "&cust_params=dcPath%3D";
    private static final String DC_PATH_SUFFIX = "%26yncd%3D";
    /**
     * Base VAST tag. It ends with "description_url=" so the encoded description URL can be
     * appended directly.
     */
    private static final String PREROLL_POSTROLL_PATH =
            "https://pubads.g.doubleclick.net/gampad/live/ads?" +
                    "sz=640x480" +
                    "&iu=/NETWORK_CODE/AD_UNIT_PATH" +
                    "&impl=s&gdfp_req=1&env=vp&output=vast" +
                    "&unviewed_position_start=1" +
                    "&url=[referrer_url]" +
                    "&correlator=[timestamp]" +
                    "&description_url=";

    /**
     * preroll and postroll custom parameters key names
     */
    private static final String PREROLL = "preroll_";
    private static final String POSTROLL = "postroll_";
    private static final String PRE_ROLL_POSITION = "Preroll";

    // Container with references to video player and ad UI ViewGroup.
    private VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;

    // Factory class for creating SDK objects.
    private ImaSdkFactory mSdkFactory;

    // The AdsLoader instance exposes request method a requests ads.
    // AdsLoader will contact the ad servers and fire events when ads are ready to play,
    // when there's an ad error, and when the entire ad stream has been parsed.
    private AdsLoader mAdsLoader;

    /**
     * Once true, ad completion, a click or an error closes the screen through onComplete instead
     * of starting content.
     */
    private boolean mPostRollRequested;
    /**
     * Set on an ad click. The next RESUMED event uses it to continue after the user returns.
     */
    private boolean mResumedAfterAdClickedRequested;

    private VideoIMA3activity.OnContentAndAdCompleteListener mCompletedListener;

    private boolean mShowPreRoll;
    private boolean mShowPostRoll;
    private String mUrlDescription;
    private String mGuidArticle;
    private String mDcPath;

    // Pre-roll ad tag; it includes the description url of the article and custom parameters
    private String mPreRollAdTagUrl;

    // Post-roll ad tag.
    private String mPostRollAdTagUrl;

    // AdsManager exposes methods to control ad playback and listen to ad events.
    private AdsManager mAdsManager;

    private boolean mContentStart;
    private AdDisplayContainer mAdDisplayContainer;
    private VideoPlayerTracker mVideoTracker;
    private boolean USE_GOOGLE_ADS = true;

    VideoPlayerController(Context context, IVideoPlayer player, ViewGroup container,
            boolean showPreRoll, boolean showPostRoll, String guid,
            String descriptionUrl, String dcPath, int channelId, int startProgress,
            VideoIMA3activity.OnContentAndAdCompleteListener listener) {
        mVideoPlayerWithAdPlayback = new VideoPlayerWithAdPlayback(player, container);
        // Seeds the start position so content resumes where the saved state left it.
        mVideoPlayerWithAdPlayback.init(startProgress);
        mVideoPlayerWithAdPlayback.setOnContentCompleteListener(this);
        this.mContext = context;
        preRollCounterUtils = new PreRollSharePrefUtils(mContext);
        this.mUrlDescription = descriptionUrl;
        this.mGuidArticle = guid;
        this.mDcPath = dcPath;

        // Create the pre-roll tag
        try {
            // If the description is null or encoding fails, the exception is caught and the
            // pre-roll tag stays null.
            mPreRollAdTagUrl = PREROLL_POSTROLL_PATH + URLEncoder.encode(mUrlDescription, "UTF-8") +
                    getPrerollCustParam(PRE_ROLL_POSITION, false);
        }catch (Exception e){
            L.e("couldn't encode url: " + mUrlDescription);
        }
        L.d(TAG, "final preroll tag: " + mPreRollAdTagUrl);

        // post-roll uses the base tag without description url or custom parameters
        mPostRollAdTagUrl = PREROLL_POSTROLL_PATH;
        // Create an AdsLoader.
        mSdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings settings = mSdkFactory.createImaSdkSettings();
        // Ad UI text language for the IMA SDK.
        settings.setLanguage("he");
        mAdsLoader = mSdkFactory.createAdsLoader(context, settings);
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);
        mCompletedListener = listener;

        mShowPreRoll = showPreRoll;
        // Always false regardless of showPostRoll, so onContentComplete takes the branch that
        // closes the screen directly.
        mShowPostRoll = false;

        // the video player view also serves as the video tracker
        mVideoTracker = (VideoPlayerTracker)container.findViewById(R.id.sampleVideoPlayer);
    }

    /**
     * Method creates the custom parameter string, that will make part of our Ad call
     * @param videoPosition (preroll or postroll)
     * @param autoPlay whether the video plays automatically
     * @return URL-encoded "cust_params"
     */
    private String getPrerollCustParam(String videoPosition, boolean autoPlay) {
        // Getting the number of times that preroll was displayed.
        int numberOfPrerollViews = preRollCounterUtils.getNumberOfPreRolls();
        Log.i("check","counter is : "+ numberOfPrerollViews);

        // Build the parameters string.
        StringBuilder param = new StringBuilder();
        param.append("videoPosition=").append(videoPosition);
        param.append("&dcPath=").append(mDcPath);
        param.append("&Yncd=").append(mGuidArticle);
        param.append("&autoplay=").append(autoPlay ? "true" : "false");
        param.append("&videoPosition_autoplay=").append(videoPosition)
                .append("_").append(autoPlay ? "true" : "false");
        param.append("&View=").append(numberOfPrerollViews);
        param.append("&AppVersion=").append(getAppVersion());
        param.append("&player=").append("exoplayer");

        // Return the encoded custPArams.
        String encodedCall = TextFormatUtil.urlEncode(param.toString());
        // The encoded block is placed under the cust_params key of the tag.
        encodedCall = "&cust_params=" + encodedCall;
        return encodedCall;
    }

    /**
     * Method returns the app version that this app is currently running the user's phone.
     *
     * @return app version.
     */
    private int getAppVersion() {
        // Stays 0 if the package info cannot be read.
        int result = 0;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            result = packageInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Request video ads from the given VAST ad tag.
     * @param adTagUrl
     */
    private void requestAds(String adTagUrl) {
        L.i(TAG, "requestAds() called with: " + "adTagUrl = [" + adTagUrl + "]");
        // Create an AdDisplayContainer. Use the same instance of AdDisplayContainer for all
        // ads in the same view.
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());

        mAdDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(mAdDisplayContainer);
        // Lets the SDK read the content position while handling the request.
        request.setContentProgressProvider(mVideoPlayerWithAdPlayback.getContentProgressProvider());

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Hides the loading overlay as soon as an AdsManager is available.
        mCompletedListener.showProgressBar(false);
        L.i(TAG,
                     "onAdsManagerLoaded() called with: " + "adsManagerLoadedEvent = ["
                             + adsManagerLoadedEvent + "]");
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();

        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        // init() leads to the LOADED event, where start() begins playback.
        mAdsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        L.i(TAG, "onAdEvent() called with: " + "adEvent = [" + adEvent.getType() + "]");
        // These are the suggested event types to handle. For full list of all ad event
        // types, see the documentation for AdEvent.AdEventType.
        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.LOADED will be fired when ads are ready to be played.
                // AdsManager.start() begins ad playback. This method is ignored for VMAP or
                // ad rules playlists, as the SDK will automatically start executing the
                // playlist.
                L.i(TAG, "ad loaded");
                 mAdsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                // ad is played.
                mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                // and you should start playing your content.
                if (mPostRollRequested) {
                    mCompletedListener.onComplete();
                } else {
                    startVideoAfterPreRollDone();
                }
                break;
            case ALL_ADS_COMPLETED:
                // Releases the manager once all ads are done. resume() and pause() check for null
                // afterwards.
                destroyAdsManager();
                break;
            case CLICKED:
                L.i(TAG, "learn more from ad");
                mResumedAfterAdClickedRequested = true;
                if (mPostRollRequested) {
                    mCompletedListener.onComplete();
                }
                break;
            case RESUMED:
                if (mResumedAfterAdClickedRequested) {
                    if (mPostRollRequested) {
                        mCompletedListener.onComplete();
                    } else {
                        // Cleared so a later RESUMED event does not restart content a second time.
                        mResumedAfterAdClickedRequested = false;
                        destroyAdsManager();
                        startVideoAfterPreRollDone();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void destroyAdsManager() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // During a post-roll, an error closes the screen. During a pre-roll, it shows the overlay
        // and starts content, so a failed ad does not block the video.
        if (mPostRollRequested) {
            mCompletedListener.onComplete();
        } else {
            mCompletedListener.showProgressBar(true);
            startVideoAfterPreRollDone();
        }
    }

    private void setPreRoll(String preRollViewsStr, boolean autoplay) {
    }

    private void startVideoAfterPreRollDone() {
        // isContentStarted also requires the tracker to be prepared.
        mContentStart = true;
        // Resume the content after the ad
        mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
        if (mVideoTracker != null) {
            mVideoTracker.addMediaController();
            // When the tracker is not prepared yet, play() is not called here and the tracker
            // receives the listener instead.
            if (mVideoTracker.isPrepared()) {
                mCompletedListener.showProgressBar(false);
                mVideoTracker.play();
            }else {
                mVideoTracker.setProgressBarListener(mCompletedListener);
            }
        }
    }

    @Override
    public void onContentComplete() {
        L.i(TAG, "onContentComplete() called");
        // The video player calls this method when the content is completed. Use
        // the call to play post-roll ads
        mCompletedListener.onContentComplete();
        if (mShowPostRoll) {
            // Use the adsLoader instance to handle what to do with the completed content.
            // For post-roll ads, call adsLoader.contentComplete(). The SDK will play any
            // post-roll ads and then finish. If there is a callback, issue it here.
            if (mVideoTracker != null) {
                mVideoTracker.removeMediaController();
            }
            // mPostRollRequested is set before requestAds, so every later ad callback routes to
            // onComplete.
            mAdsLoader.contentComplete();
            mPostRollRequested = true;
            requestAds(mPostRollAdTagUrl);
        } else {
            mAdsLoader.contentComplete();
            mCompletedListener.onComplete();
        }
    }

    /**
     * Sets the content video to be played in the VideoPlayerController.
     *
     * @param streamUrl the URL of the content video.
     */
    void setContentVideo(String streamUrl) {
        L.i(TAG, "setContentVideo() called with: " + "videoPath = [" + streamUrl + "]");
        mVideoPlayerWithAdPlayback.setContentVideoPath(streamUrl);
    }

    public void play() {
        L.i(TAG, "play() called ");
        // request ads
        if (mShowPreRoll) {
            //Increase the preroll counter by 1
            preRollCounterUtils.increase();
            requestAds(mPreRollAdTagUrl);
        } else {
            // Content never starts directly from here. It starts only from an ad callback
            // (CONTENT_RESUME_REQUESTED, RESUMED after a click, or onAdError), which is why a
            // request is made even with the pre-roll off.
            requestAds("");
        }
    }

    void resume() {
        // The position is restored before any ad resumes.
        mVideoPlayerWithAdPlayback.restorePosition();

        // The AdsManager is resumed only while an ad is on screen.
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.resume();
        }
    }

    void pause() {
        // Carry out proper behavior when the user navigates
        // off the page, such as the following:
        // 1) Store the content progress
        // 2) Pause ad playback (without destroying the AdsManager).
        mVideoPlayerWithAdPlayback.savePosition();
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.pause();
        }
    }

    VideoPlayerTracker getVideoTracker() {
        return mVideoTracker;
    }

    boolean isContentStarted() {
        return mContentStart && mVideoTracker.isPrepared();
    }

}
