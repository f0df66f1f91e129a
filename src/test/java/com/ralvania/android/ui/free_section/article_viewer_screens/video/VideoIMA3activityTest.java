/*
 * Follows a video link from the first article to VideoIMA3activity and checks that the video plays
 * after the pre-roll step. The viewer is set up with the shared feed and viewer helpers. The tap
 * goes through the WebViewClient, and the test waits until the player has the video's path and is
 * in START. It then checks that the stored pre-roll count rose by one and that the progress view
 * hides once the player's prepared listener runs.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens.video;

import android.view.View;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivityTest;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivityTest;
import com.ralvania.android.utils.PreRollSharePrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video link in an article opens the video screen, which asks for its pre-roll first; the ad
 * service fails (the IMA stand-in always does), so the video itself plays.
 */
@RunWith(AppTestRunner.class)
public class VideoIMA3activityTest {

    private static final String VIDEO = "https://media.akamaihd.example/clips/1001.mp4";

    @Test
    public void videoLinkPlaysTheVideoAfterThePreRollStep() throws Exception {
        AppHost host = FreeArticlesActivityTest.startOnFeed();
        ArticleViewerActivity viewer = ArticleViewerActivityTest.openFirstArticle(host);
        ArticleViewerActivityTest.pageFinished(host, viewer, ArticleViewerActivityTest.PAGE);
        // Read before the tap, so the check at the end compares with whatever count is already
        // stored rather than assuming zero.
        int preRolls = new PreRollSharePrefUtils(viewer).getNumberOfPreRolls();

        assertTrue(shadowOf(viewer.mWebView).getWebViewClient().shouldOverrideUrlLoading(viewer.mWebView, VIDEO));
        host.runUntil(() -> host.current() instanceof VideoIMA3activity, 30000);
        VideoIMA3activity video = (VideoIMA3activity) host.current();
        // "1001" is the guid read from the article's page, so pageFinished must run before the
        // link is tapped.
        assertEquals("1001", video.getIntent().getStringExtra(VideoIMA3activity.ARTICLE_GUID));
        VideoPlayerTracker player = video.findViewById(R.id.sampleVideoPlayer);
        host.runUntil(() -> VIDEO.equals(shadowOf(player).getVideoPath())
                && shadowOf(player).getCurrentVideoState() == ShadowVideoView.START, 30000);
        // For example, 4 before the tap must be 5 after it: one video opening adds exactly one
        // pre-roll.
        assertEquals(preRolls + 1, new PreRollSharePrefUtils(video).getNumberOfPreRolls());

        // the player reports the video prepared: the loading overlay goes
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_frame_progress).getVisibility());
        // The listener gets null for its MediaPlayer, so this passes only while the listener does
        // not use that argument.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, video.findViewById(R.id.video_frame_progress).getVisibility());
    }
}
