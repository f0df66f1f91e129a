package com.ralvania.android.ui.free_section.article_viewer_screens.video;

/**
 * Callback that receives a generated video link as a string.
 */
public interface IOnLinkGenerated {

    /**
     * Called when a link for the video is generated
     *
     * @param uri , the video uri.
     */
    void onYediotLinkGenerated(String uri);
}
