/*
 * Declares callbacks for a tapped article (view id, guid, title, list position) and for a toggled
 * favourite with its new state.
 */
package com.ralvania.android.ui.free_section.free_articles_screen;

import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;

/*
    Interface for Communication FreeArticleAdapterView with FreeArticleActivity
 */
interface IOnFreeArticleButtonClicked {
    void onFreeArticleButtonClicked(int clickId, String articleId, String articleTitle, int i);
    void onFreeArticleSaved(Article articleClicked, boolean isSaved);
}
