/*
 * Sends a save or remove request to SharedPrefsUtil and, after a save, shows a message view for
 * two seconds before hiding it again. The feed and the article viewer both call the single static
 * saveArticle, and nothing is kept between calls.
 */
package com.ralvania.android.manager;

import android.app.Activity;
import android.view.View;

import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

/**
 * Saves an article to the saved articles list, or removes it, for the feed and the article viewer.
 */
public class SaveArticlesManager {

    private static final String TAG = SaveArticlesManager.class.getSimpleName();

    /**
     * How long the saved message stays on screen.
     */
    private static final long MESSAGE_MILLIS = 2000;

    /**
     * save true marks the article and shows the saved message that messageContainer holds; false
     * removes it from the list. fromFeed tells which screen asked, for the log.
     */
    public static void saveArticle(Activity activity, Article article, boolean save,
                                   View messageContainer, boolean fromFeed) {
        L.d(TAG, "saveArticle save=" + save + " fromFeed=" + fromFeed);
        // Only a save shows the message; a removal changes the list and shows nothing.
        if (save) {
            SharedPrefsUtil.getInstance().addFreeArticleToSavedArticles(activity, article);
            showMessage(messageContainer);
        } else {
            SharedPrefsUtil.getInstance().removeArticleFromMarked(activity, article);
        }
    }

    private static void showMessage(final View messageContainer) {
        // A null container is allowed: the article is still saved, and no message is shown.
        if (messageContainer == null) {
            return;
        }
        messageContainer.setVisibility(View.VISIBLE);
        // postDelayed runs the hide on the view's thread after MESSAGE_MILLIS, so the view stays
        // visible for 2000 ms and is then set to GONE.
        messageContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageContainer.setVisibility(View.GONE);
            }
        }, MESSAGE_MILLIS);
    }
}
