package com.ralvania.android.ui.free_section.splash_screen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.receiver.gcm.GCMNotificationSender;
import com.ralvania.android.utils.SharedPreferenceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links that open the app (site links and its own newsApp://deeplink links) and taps on push
 * notifications, each through Splash.
 */
@RunWith(AppTestRunner.class)
public class DeepLinksTest {

    private static final String PAGE = "https://www.newspaper.example/Iphone/Html/Daily/0,,L-Article-V7-1002-android,00.html";

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void appLinkOfTypeArticleOpensTheArticle() throws Exception {
        // start waits until Splash has moved on, so the current screen is the one the link opened.
        AppHost host = AppStartTest.start(view("newsApp://deeplink?type=article&uri=" + Uri.encode(PAGE)));

        assertTrue(host.current() instanceof ArticleViewerActivity);
        Article article = host.current().getIntent().getParcelableExtra("article");
        assertEquals(PAGE, article.getAndroid());
        // The viewer is told it was opened from Splash.
        assertEquals("splash", host.current().getIntent().getStringExtra("caller"));
    }

    @Test
    public void pushTapWithALinkOpensThatArticle() throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        new GCMNotificationSender().onReceive(app, AppStartTest.pushTap(PAGE, "1002"));
        host.step();
        // runSplash, not start, because the receiver has already opened Splash.
        AppStartTest.runSplash(host);

        assertTrue(host.current() instanceof ArticleViewerActivity);
        Intent opened = host.current().getIntent();
        assertEquals(PAGE, ((Article) opened.getParcelableExtra("article")).getAndroid());
        // The push extras give the viewer from_push; the default of false makes a missing extra
        // fail.
        assertTrue(opened.getBooleanExtra("from_push", false));
    }

    /**
     * Each routing branch of DeeplinkManager, as Splash calls it.
     */
    @Test
    public void linksAreRoutedByHostPathAndType() {
        // handleDeeplink only needs an Activity to start from, so no Splash lifecycle runs here.
        Activity splash = Robolectric.buildActivity(Activity.class).get();

        assertTrue(DeeplinkManager.handleDeeplink(view("https://news-site.example/home/0,7340,L-13430,00.html"), splash));
        assertEquals(NewspaperActivityOnline.class.getName(), next().getComponent().getClassName());
        // This home link sets the stored "deep nosub" flag as well as opening the newspaper.
        assertTrue(SharedPreferenceWrapper.getBoolean("deep nosub"));

        assertTrue(DeeplinkManager.handleDeeplink(view("https://www.news-site.example/home/"), splash));
        assertEquals(FreeArticlesActivity.class.getName(), next().getComponent().getClassName());

        assertTrue(DeeplinkManager.handleDeeplink(view("https://www.news-site.example/articles/0,7340,L-5000001,00.html?utm=push"), splash));
        Intent article = next();
        assertEquals(ArticleViewerActivity.class.getName(), article.getComponent().getClassName());
        // The article URL arrives without its query: "?utm=push" is removed.
        assertEquals("https://www.news-site.example/articles/0,7340,L-5000001,00.html",
                ((Article) article.getParcelableExtra("article")).getAndroid());

        assertTrue(DeeplinkManager.handleDeeplink(view("newsApp://deeplink?type=externalurl&uri=" + Uri.encode(PAGE)), splash));
        // The externalurl type also opens the article, with the page from its uri parameter.
        assertEquals(PAGE, ((Article) next().getParcelableExtra("article")).getAndroid());

        assertTrue(DeeplinkManager.handleDeeplink(view("newsApp://deeplink?type=feed"), splash));
        assertEquals(FreeArticlesActivity.class.getName(), next().getComponent().getClassName());

        // without a type, or a link to another host, Splash goes on as on a plain start
        assertFalse(DeeplinkManager.handleDeeplink(view("newsApp://deeplink?uri=x"), splash));
        assertFalse(DeeplinkManager.handleDeeplink(view("https://other.example/home/"), splash));
        assertNull(next());
    }

    private static Intent next() {
        // Each call removes and returns the oldest started intent, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
