// Stand-in for VideoProgressUpdate (interactivemedia): the served versions
// (3.22.0 and later) lack calls the app makes: createAdsLoader(Context, ImaSdkSettings) and
// AdsRequest.setAdDisplayContainer.
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Lacks the library's getCurrentTime and getDuration.
 */
public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long mCurrentTimeMs;
    private final long mDurationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        mCurrentTimeMs = currentTimeMs;
        mDurationMs = durationMs;
    }
}
