/*
 * Callback that JavaScriptInterface fires when a paid article meets a user without subscription
 * time.
 */
package com.ralvania.android.ui.free_section.article_viewer_screens;

public interface IOnBlockArticle {
    void onJavaScriptMethodInvoked();
}
