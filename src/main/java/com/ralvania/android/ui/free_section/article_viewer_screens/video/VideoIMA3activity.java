/*
 * Shows a video with IMA ads. onCreate copies the intent extras into static fields and creates a
 * completion listener. The nested VideoFragment reads these statics in onActivityCreated to build
 * a VideoPlayerController, then sets the content URL and starts it. The fragment's onCreateView
 * publishes the player view through sIVideoPlayer, which the activity uses to save the playback
 * position; onDestroy clears most of the shared statics.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens.video;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvania.android.R;
import com.ralvania.android.utils.L;

public class VideoIMA3activity extends Activity {


    public static final String ARTICLE_GUID = "guid";
    public static final String DESCRIPTION_URL = "desc";
    public static final String DC_PATH = "dcpath";
    public static final String IS_VOD_VIDEO_EXTRA = "IS_VOD_VIDEO_EXTRA";
    public static final String VIDEO_ACTION_CAME_FROM_EXTRA = "VIDEO_ACTION_CAME_FROM_EXTRA";
    public static final String EXTRA_SHOW_AD = "EXTRA_SHOW_AD";
    public boolean mIsVodVideo;
    private final static String TAG = "VideoIMA3activity";
    public static final String CURRENT_PROGRESS_EXTRA = "current_progress";

    /**
     * These statics are how onCreate hands the intent data and the listener to the nested
     * fragment; they are written in onCreate and most are nulled in onDestroy.
     */
    private static String sContentUrl = "";
    private static OnContentAndAdCompleteListener sCompletedListener;
    private static IVideoPlayer sIVideoPlayer;

    private static boolean sShowPreRoll = true;
    private static boolean sShowPostRoll = true;
    public static final String VIDEO_URL_EXTRA = "videoUrl";
    public static final String CHANNEL_ID_EXTRA = "channelId";
    /**
     * Start position given to the controller: 0 on a fresh launch, otherwise the value
     * getCurrentPosition returned when state was saved.
     */
    private static int sCurrentProgress;
    private static String sGuid = "";
    private static String sDescUrl = "";
    private static String sDcPath = "";
    private static int sChannelId;

    private LinearLayout mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Restores the position saved by onSaveInstanceState. On a fresh launch playback starts
        // from the beginning.
        if(savedInstanceState != null){
            sCurrentProgress = savedInstanceState.getInt(CURRENT_PROGRESS_EXTRA);
        } else {
            sCurrentProgress = 0;
        }
        // get guid, description url and link url from intent
        sGuid = this.getIntent().getStringExtra(ARTICLE_GUID);
        L.d(TAG, "guid received is: " + sGuid);

        sDescUrl = this.getIntent().getStringExtra(DESCRIPTION_URL);
        L.d(TAG, "description received is: " + sDescUrl);

        sDcPath = this.getIntent().getStringExtra(DC_PATH);
        L.d(TAG, "path received is: " + sDcPath);

        sContentUrl = this.getIntent().getStringExtra(VIDEO_URL_EXTRA);
        sChannelId = this.getIntent().getIntExtra(CHANNEL_ID_EXTRA, 2);
        L.d(TAG, "video url requested : " + sContentUrl);

        // Without a content URL there is nothing to play, so the activity closes before the
        // progress bar and listener are set up.
        if (sContentUrl == null) {
            finish();
            return;
        }

        this.mIsVodVideo = getIntent().getBooleanExtra(IS_VOD_VIDEO_EXTRA, true);
        mProgressBar = (LinearLayout) findViewById(R.id.video_frame_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        // One extra drives both ad flags and defaults to true, so ads are requested unless the
        // caller passes false.
        sShowPreRoll = getIntent().getBooleanExtra(EXTRA_SHOW_AD, true);
        sShowPostRoll = sShowPreRoll;


        // The controller calls onComplete when content ends without a post-roll, or after a
        // post-roll resumes content, is clicked or fails; finishing here closes the video screen.
        sCompletedListener = new OnContentAndAdCompleteListener() {
            @Override
            public void showProgressBar(boolean trigger) {
                if (trigger) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onComplete() {
                L.d(TAG,"complete received");
                finish();
            }

            @Override
            public void onContentComplete() {

            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // sIVideoPlayer is null until the fragment's view exists; then no position is stored, and
        // onCreate's getInt yields 0.
        if(sIVideoPlayer != null){
            outState.putInt(CURRENT_PROGRESS_EXTRA, sIVideoPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if(sIVideoPlayer != null){
            outState.putInt(CURRENT_PROGRESS_EXTRA, sIVideoPlayer.getCurrentPosition());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these stops the statics from keeping this activity's views and anonymous
        // listener reachable; sShowPreRoll, sCurrentProgress and sChannelId keep their values.
        sIVideoPlayer = null;
        sCompletedListener = null;
        sContentUrl = null;
        sGuid = null;
        sDescUrl = null;
        sDcPath = null;
    }

    /**
     * Plays the video inside the activity; it depends on the activity's statics being filled
     * before onActivityCreated runs.
     */
    public static class VideoFragment extends Fragment {


        private ViewGroup sAdUIContainer;
        private VideoPlayerController mVideoPlayerController;

        /**
         * Whether content was playing at the last onPause, so onResume can restart it or keep it
         * paused.
         */
        private boolean mIsPlayedBeforePaused = false;
        /**
         * Sets up the video controller and starts playback once the fragment's activity is created.
         * @param savedInstanceState : previously saved state.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Create the controller, which also creates the AdsLoader.
            mVideoPlayerController = new VideoPlayerController(getActivity(), sIVideoPlayer,
                    sAdUIContainer, sShowPreRoll, sShowPostRoll, sGuid, sDescUrl, sDcPath,
                    sChannelId, sCurrentProgress, sCompletedListener);
            // hide the media controller for non-VOD videos
            if (!((VideoIMA3activity)getActivity()).mIsVodVideo) {
                // The cast assumes the host is VideoIMA3activity; the tracker is the player view
                // itself, found by the same id.
                mVideoPlayerController.getVideoTracker().getMediaController().setVisibility(View.GONE);
            }

            // The path must be set first: play() only requests ads, and the content starts later
            // in startVideoAfterPreRollDone, once the ads resume content or fail.
            mVideoPlayerController.setContentVideo(sContentUrl);
            mVideoPlayerController.play();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_video, container, false);
            // The retained instance keeps mVideoPlayerController and mIsPlayedBeforePaused across
            // configuration changes, while the view, and with it sIVideoPlayer, is recreated.
            setRetainInstance(true);
            sIVideoPlayer  = (IVideoPlayer) root.findViewById(R.id.sampleVideoPlayer);
            sAdUIContainer = (ViewGroup) root.findViewById(R.id.videoPlayerWithAdPlayback);

            return root;
        }

        @Override
        public void onResume() {
            super.onResume();
            try {
                if (mVideoPlayerController != null) {
                    mVideoPlayerController.resume();
                    // isContentStarted needs both the post-ad start flag and a prepared tracker;
                    // before that, resuming the ads is all that happens.
                    if (mVideoPlayerController.isContentStarted()) {
                        if (mIsPlayedBeforePaused) {
                            sIVideoPlayer.play();
                        } else {
                            mVideoPlayerController.getVideoTracker().setPauseRequest();
                        }
                    }
                }
            }catch (NullPointerException e){
                // Ignored: the player or its tracker may already be released here.
            }
        }

        @Override
        public void onPause() {
            if (mVideoPlayerController != null ) {
                // Read before controller.pause() so the flag reflects the state the user left.
                mIsPlayedBeforePaused = mVideoPlayerController.getVideoTracker().isPlaying();
                mVideoPlayerController.pause();
            }
            super.onPause();
        }
    }

     /**
      * Callbacks from the controller back to the activity, for overlay visibility and end of
      * playback.
      */
     interface OnContentAndAdCompleteListener{
        void onContentComplete();
        void onComplete();
        void showProgressBar(boolean trigger);
    }

}
