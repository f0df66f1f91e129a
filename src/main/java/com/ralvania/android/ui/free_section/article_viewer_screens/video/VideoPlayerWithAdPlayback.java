/*
 * Shares one IVideoPlayer between ads and content by tracking which of the two it currently holds.
 * init must run first. It builds the VideoAdPlayer and ContentProgressProvider handed to the SDK,
 * and hooks a player callback that routes events by mIsAdDisplayed. For an ad break,
 * pauseContentForAdPlayback saves the content position and stops the player. The SDK then loads
 * and plays ads through the VideoAdPlayer, and resumeContentAfterAdPlayback reloads the content
 * URL and seeks back.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens.video;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.ralvania.android.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays ads and content through one video player. The IMA SDK drives the ads through
 * getVideoAdPlayer; while an ad is shown, the player's events go to the SDK, otherwise the end of
 * the content goes to the OnContentCompleteListener.
 */
public class VideoPlayerWithAdPlayback {

    private static final String TAG = "VideoPlayerWithAdPlayback";

    /** Told when the content (not an ad) has played to its end. */
    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    private final IVideoPlayer mVideoPlayer;
    private final ViewGroup mAdUiContainer;
    /**
     * Holds the SDK callbacks added through addCallback. While an ad shows, each player event is
     * passed to every one of them.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>(1);

    /**
     * Decides where player events go: to the ad callbacks when true, to the content listener when
     * false.
     */
    private boolean mIsAdDisplayed;
    /**
     * True while the player holds the content rather than an ad.
     */
    private boolean mIsContentLoaded;
    private String mContentVideoUrl;
    /**
     * Content position in milliseconds, kept while an ad plays or the screen is paused.
     */
    private int mSavedContentPosition;
    private OnContentCompleteListener mOnContentCompleteListener;
    private VideoAdPlayer mVideoAdPlayer;
    private ContentProgressProvider mContentProgressProvider;

    public VideoPlayerWithAdPlayback(IVideoPlayer videoPlayer, ViewGroup adUiContainer) {
        mVideoPlayer = videoPlayer;
        mAdUiContainer = adUiContainer;
    }

    /**
     * @param startPosition where the content starts, in milliseconds
     */
    public void init(int startPosition) {
        mIsAdDisplayed = false;
        mSavedContentPosition = startPosition;

        // The ad player and progress provider are created in init, so their getters return null
        // until init has run.
        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                mIsAdDisplayed = true;
                mVideoPlayer.play();
            }

            @Override
            public void loadAd(String url) {
                mIsAdDisplayed = true;
                // The player now holds an ad, so savePosition must not overwrite the content
                // position with the ad's position.
                mIsContentLoaded = false;
                mVideoPlayer.setVideoPath(url);
            }

            @Override
            public void stopAd() {
                mVideoPlayer.stopPlayback();
            }

            @Override
            public void pauseAd() {
                mVideoPlayer.pause();
            }

            @Override
            public void resumeAd() {
                // Resuming an ad is the same as playing it: mark it as shown and call play.
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // Returns not-ready while content plays or before the player knows a duration, so
                // the SDK never reads content time as ad time.
                if (!mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
            }
        };

        mContentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // The mirror of the ad check: during an ad, or before a duration is known, content
                // progress reports not-ready. The SDK reads content progress to decide when cue
                // points are reached.
                if (mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
            }
        };

        // Each player event is checked against mIsAdDisplayed at the moment it fires, not when the
        // callback was added.
        mVideoPlayer.addPlayerCallback(new IVideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPlay();
                    }
                }
            }

            @Override
            public void onPause() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPause();
                    }
                }
            }

            @Override
            public void onResume() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onResume();
                    }
                }
            }

            @Override
            public void onCompleted() {
                // Only completion reaches the content side. Play, pause, resume and error during
                // content are not passed on.
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onEnded();
                    }
                } else if (mOnContentCompleteListener != null) {
                    mOnContentCompleteListener.onContentComplete();
                }
            }

            @Override
            public void onError() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onError();
                    }
                }
            }
        });
    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        mOnContentCompleteListener = listener;
    }

    public void setContentVideoPath(String contentVideoUrl) {
        mContentVideoUrl = contentVideoUrl;
    }

    /**
     * Keeps the content position and stops the player, so an ad can use it.
     */
    public void pauseContentForAdPlayback() {
        // The position is read before the stop, while the player still holds the content.
        savePosition();
        mVideoPlayer.stopPlayback();
    }

    /**
     * Loads the content again at the kept position and plays it. The player starts once it is
     * prepared.
     */
    public void resumeContentAfterAdPlayback() {
        if (mContentVideoUrl == null || mContentVideoUrl.isEmpty()) {
            L.w(TAG, "No content URL specified.");
            return;
        }
        // Order matters here. mIsAdDisplayed becomes false before the reload, so player events
        // route to content. mIsContentLoaded becomes true before restorePosition, which seeks only
        // when that flag is set.
        mIsAdDisplayed = false;
        mVideoPlayer.setVideoPath(mContentVideoUrl);
        mIsContentLoaded = true;
        restorePosition();
        mVideoPlayer.play();
    }

    /**
     * Only the content's position is kept; before the content is loaded (during a pre-roll) the
     * start position stays.
     */
    public void savePosition() {
        // Example: a pre-roll with start position 30000 leaves mSavedContentPosition at 30000,
        // because mIsContentLoaded is still false while the ad plays.
        if (mIsContentLoaded) {
            mSavedContentPosition = mVideoPlayer.getCurrentPosition();
        }
    }

    public void restorePosition() {
        if (mIsContentLoaded) {
            // Seeks to the kept position in milliseconds. Without loaded content, the seek is
            // skipped.
            mVideoPlayer.seekTo(mSavedContentPosition);
        }
    }

    public boolean getIsAdDisplayed() {
        return mIsAdDisplayed;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider;
    }
}
