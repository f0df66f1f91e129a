/*
 * Checks the order in which tutorials show for a reader with subscription time, and that each
 * shows once. The feed tutorial comes first. On the first paper visit the trial shows and no
 * tutorial does. On the second visit the new-features tutorial shows, and once it is tapped, the
 * paper's tutorial follows. After that, none show. Tutorial dialogs are told apart by the text of
 * their inflated layouts.
 */
package com.ralvania.android.utils;

import android.view.LayoutInflater;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class TutorialManagerTest {

    @Test
    public void theFeedAndPaperTutorialsShowOnceEach() throws Exception {
        StubServer.giveSubscription(AppHost.DEVICE_ID, "2030-01-01T00:00:00");
        AppHost host = new AppHost();
        FreeArticlesActivity feed = MenuSteps.startApp(host);
        host.runUntil(() -> MenuSteps.shownDialogs(tutorial(R.layout.tutorial_feed)).size() == 1, 10000);
        // The feed tutorial is tapped away before the paper is opened.
        MenuSteps.tapDialog(MenuSteps.shownDialogs(tutorial(R.layout.tutorial_feed)).get(0));

        // the first visit of the paper shows the trial instead of its tutorials
        MenuSteps.openPaper(host, feed);
        assertEquals(0, MenuSteps.shownDialogs(tutorial(R.layout.tutorial_new_features)).size());

        // the next shows the new features, and after them the paper's tutorial
        MenuSteps.reopenPaper(host, feed);
        assertEquals(1, MenuSteps.shownDialogs(tutorial(R.layout.tutorial_new_features)).size());
        // The paper's tutorial waits for the new-features one, so at this point it must not be
        // shown yet.
        assertEquals(0, MenuSteps.shownDialogs(tutorial(R.layout.tutorial_newspaper)).size());
        MenuSteps.tapDialog(MenuSteps.shownDialogs(tutorial(R.layout.tutorial_new_features)).get(0));
        host.step();
        assertEquals(1, MenuSteps.shownDialogs(tutorial(R.layout.tutorial_newspaper)).size());

        // later visits of the feed and the paper show none again
        ShadowDialog.reset();
        MenuSteps.openFeed(host);
        MenuSteps.reopenPaper(host, feed);
        // Thirty steps give any late dialog time to appear before its absence is asserted.
        for (int i = 0; i < 30; i++) {
            host.step();
        }
        for (int layout : new int[]{R.layout.tutorial_feed, R.layout.tutorial_new_features, R.layout.tutorial_newspaper}) {
            assertEquals(0, MenuSteps.shownDialogs(tutorial(layout)).size());
        }
    }

    /**
     * Inflates the layout without a parent and takes its text through MenuSteps.text; that text is
     * what shownDialogs is given to find the matching dialogs.
     */
    private static String tutorial(int layout) {
        return MenuSteps.text(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null));
    }

    @After
    public void forgetTheServersSubscriptions() {
        StubServer.reset();
    }
}
