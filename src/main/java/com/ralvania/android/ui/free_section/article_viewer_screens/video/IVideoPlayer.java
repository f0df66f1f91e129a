/*
 * Describes a video player surface: duration and position queries, seeking, loading a path, play,
 * pause and stop controls, and registration of callbacks for playback events.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens.video;

public interface IVideoPlayer {

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec);

    void setVideoPath(String videoPath);

    void play();

    void pause();

    /**
     * Stops playback.
     */
    void stopPlayback();

    void addPlayerCallback(PlayerCallback callback);

    /** Player callback interface for video playback events */
    interface PlayerCallback {
        public void onPlay();
        public void onPause();
        public void onResume();
        public void onCompleted();
        public void onError();
    }
}
