/*
 * Callback the saved-articles adapter uses to hand a tapped Article to its host activity.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.saved_articles;

import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;

interface ISavedArticleClickListener
{
    void OnSavedArticleClicked(Article article);
}
