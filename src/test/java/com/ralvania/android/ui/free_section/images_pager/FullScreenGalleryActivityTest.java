/*
 * Robolectric tests of the full-screen gallery, built around the three-entry JSON in GALLERY. The
 * first test opens the first article from the feed and hands GALLERY to the viewer's bridge. It
 * then taps the second image's URL and checks the page number, caption and loaded image, and how
 * the arrows move between pages. The second test starts the gallery straight from an intent at
 * index 1, recreates it, and checks that the same page comes back with its image.
 */
package com.ralvania.android.ui.free_section.images_pager;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivityTest;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An article's image gallery: the page gives its images to the viewer's JavaScript bridge, and a
 * tap on one of them opens the full-screen gallery on it.
 */
@RunWith(AppTestRunner.class)
public class FullScreenGalleryActivityTest {

    private static final String IMAGES = "https://www.newspaper.example/images/articles/";
    /**
     * What the page's galleryImagesArrayObjects holds.
     */
    private static final String GALLERY = "[{\"url\":\"" + IMAGES + "1001.jpg\",\"imgNote\":\"The new park\"},"
            + "{\"url\":\"" + IMAGES + "1002.jpg\",\"imgNote\":\"The cup final\"},"
            + "{\"url\":\"" + IMAGES + "1003.jpg\",\"imgNote\":\"Festival lights\"}]";

    /**
     * Gets the fragment the adapter returns for the pager's current position and takes its view.
     * Because it is called again after each move, it always reflects the page the pager shows at
     * that moment.
     */
    private static View page(ViewPager pager) {
        return ((FullScreenGalleryFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * The view found under id must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void tapOnAGalleryImageOpensTheGalleryOnIt() throws Exception {
        AppHost host = FreeArticlesActivityTest.startOnFeed();
        ArticleViewerActivity viewer = ArticleViewerActivityTest.openFirstArticle(host);
        ArticleViewerActivityTest.pageFinished(host, viewer, ArticleViewerActivityTest.PAGE);
        // the viewer asked the page for its gallery; the page answers through the bridge
        assertTrue(shadowOf(viewer.mWebView).getLastLoadedUrl().startsWith("javascript:androidJavascriptCallingInterface.onData("));
        // Gets the object registered under the bridge name and calls its onData(String) by
        // reflection, as the page's script would. setAccessible lets the call go through even if
        // the bridge's class is not public.
        Object bridge = shadowOf(viewer.mWebView).getJavascriptInterface("androidJavascriptCallingInterface");
        Method onData = bridge.getClass().getMethod("onData", String.class);
        onData.setAccessible(true);
        onData.invoke(bridge, GALLERY);

        // A true result means the viewer handles the URL itself instead of loading it. 1002.jpg is
        // the second GALLERY entry, at index 1.
        assertTrue(shadowOf(viewer.mWebView).getWebViewClient().shouldOverrideUrlLoading(viewer.mWebView, IMAGES + "1002.jpg"));
        host.runUntil(() -> host.current() instanceof FullScreenGalleryActivity, 30000);
        FullScreenGalleryActivity gallery = (FullScreenGalleryActivity) host.current();
        ViewPager pager = gallery.findViewById(R.id.fullscreen_gallery_viewPager);
        // Page numbers count from one, so index 1 of three entries shows as "2 / 3".
        assertEquals("2 / 3", text(page(pager), R.id.fullscreen_gallery_page_number));
        assertEquals("The cup final", text(page(pager), R.id.fullscreen_gallery_caption));
        host.runUntil(() -> ((ImageView) page(pager).findViewById(R.id.fullscreen_gallery_imageView)).getDrawable() != null, 30000);

        // Here the right arrow goes back one image, from 2 / 3 to 1 / 3; host.step lets the change
        // settle before the texts are read.
        gallery.findViewById(R.id.gallery_right_arrow).performClick();
        host.step();
        assertEquals("1 / 3", text(page(pager), R.id.fullscreen_gallery_page_number));
        assertEquals("The new park", text(page(pager), R.id.fullscreen_gallery_caption));
        // Two left clicks move forward twice from 1 / 3, through 2 / 3, to the last image.
        gallery.findViewById(R.id.gallery_left_arrow).performClick();
        gallery.findViewById(R.id.gallery_left_arrow).performClick();
        host.step();
        assertEquals("3 / 3", text(page(pager), R.id.fullscreen_gallery_page_number));
        assertEquals("Festival lights", text(page(pager), R.id.fullscreen_gallery_caption));
    }

    @Test
    public void aPageShowsItsImageAndCaptionAgainAfterTheScreenIsRotated() throws Exception {
        AppHost host = new AppHost();
        // The intent carries the whole gallery and the index of the image to open, 1, so the
        // screen starts on the second entry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenGalleryActivity.class)
                .putExtra(FullScreenGalleryActivity.EXTRA_FULL_SCREEN_GALLERY_ARTICLE_DATA, new FullScreenGalleryArticleData(0, GALLERY))
                .putExtra(FullScreenGalleryActivity.EXTRA_FULL_SCREEN_GALLERY_ARTICLE_IMAGE_INDEX, 1);
        // setup takes the activity through create, start and resume, so the pager and its first
        // page exist before the recreate.
        ActivityController<FullScreenGalleryActivity> controller = Robolectric.buildActivity(FullScreenGalleryActivity.class, intent).setup();

        // the system makes the screen and its pages again, from their saved state
        controller.recreate();
        // recreate makes a new activity instance, so the pager is looked up again through
        // controller.get().
        ViewPager pager = controller.get().findViewById(R.id.fullscreen_gallery_viewPager);
        assertEquals("2 / 3", text(page(pager), R.id.fullscreen_gallery_page_number));
        assertEquals("The cup final", text(page(pager), R.id.fullscreen_gallery_caption));
        // Waits until the recreated page has loaded its image again, giving up after the 30000
        // limit.
        host.runUntil(() -> ((ImageView) page(pager).findViewById(R.id.fullscreen_gallery_imageView)).getDrawable() != null, 30000);
    }
}
