/*
 * Wraps the platform video view so that it tracks its own playback state and reports play, resume,
 * pause, completion and error events to registered PlayerCallback listeners. Every constructor
 * runs init, which installs the prepared, completion and error listeners on the superclass and
 * builds a MediaController anchored to this view. A pause requested before the video is prepared
 * is carried out inside onPrepared. isPlaying answers from the tracked state rather than from the
 * underlying player.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvania.android.utils.L;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerTracker extends VideoView implements IVideoPlayer{

    private static final String TAG = "VideoPlayerTracker";
    /**
     * Callbacks are notified in the order they were added; duplicates are not filtered, so a
     * callback added twice gets each event twice.
     */
    private final List<PlayerCallback> mVideoPlayerCallbacks = new ArrayList<>(1);
    // 0 = idle, 1 = paused, 2 = playing
    private int mPlaybackState;
    private MediaController mMediaController;
    /**
     * Set by setPauseRequest and cleared once onPrepared has acted on it.
     */
    private boolean mPauseRequest;
    private boolean mPrepared;

    private VideoIMA3activity.OnContentAndAdCompleteListener mProgressBarListener;
    public VideoPlayerTracker(Context context) {
        super(context);
        init();
    }

    public VideoPlayerTracker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerTracker(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPlaybackState = 0;
        // These go through super because this class overrides the public listener setters to
        // throw.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                if(mProgressBarListener!=null)
                    mProgressBarListener.showProgressBar(false);

                mPrepared = true;
                L.i(TAG,"setOnPreparedListener called : mPauseRequest : "+ mPauseRequest);
                if (mPauseRequest) {
                    // Starting and then pausing moves the state 0 to 2 to 1 and fires onPlay then
                    // onPause, so callbacks see the content as started and paused.
                    play();
                    pause();
                    mPauseRequest = false;
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                L.e(TAG, "onCompletion");
                mPrepared = true;
                // reset clears the player, so it must be pointed at this view's surface holder
                // again before reuse; the state returns to idle so the next start reports onPlay,
                // not onResume.
                mp.reset();
                mp.setDisplay(getHolder());
                mPlaybackState = 0;
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onCompleted();
                }
            }
        });

        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                L.e(TAG, "setOnErrorListener called , what = " + what +" extra " + extra);
                mPlaybackState = 0;
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onError();
                }
                // Returning true marks the error as handled, so VideoView does not report it
                // through its own default handling.
                return true;
            }
        });
        mMediaController = new MediaController(getContext());
        mMediaController.setAnchorView(this);
    }

    public void addMediaController() {
        setMediaController(mMediaController);
    }

    public void removeMediaController() {
        // Passing null detaches the controller from the view; the instance stays in
        // mMediaController for a later addMediaController.
        setMediaController(null);
    }

    public void setPauseRequest() {
        mPauseRequest = true;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void setProgressBarListener(VideoIMA3activity.OnContentAndAdCompleteListener progressBarListener) {
        this.mProgressBarListener = progressBarListener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        L.e(TAG, "VideoPlayerTracker ERROR");
        throw new UnsupportedOperationException();
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public void start() {
        super.start();
        // The callback depends on the state before this call: from idle it fires onPlay, from
        // paused onResume, and from playing nothing, so a repeated start sends no duplicate event.
        switch (mPlaybackState) {
            case 0:
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onPlay();
                }
                break;
            case 1:
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onResume();
                }
                break;
            default:
                break;
        }
        mPlaybackState = 2;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Resets to idle without notifying any callback.
        mPlaybackState = 0;
    }

    @Override
    public void pause() {
        super.pause();
        mPlaybackState = 1;
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onPause();
        }
    }

    public MediaController getMediaController() {
        return mMediaController;
    }

    @Override
    public boolean isPlaying() {
        // True from start until pause, stopPlayback, completion or error changes the tracked
        // state.
        return mPlaybackState == 2;
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        mVideoPlayerCallbacks.add(callback);
    }

}
