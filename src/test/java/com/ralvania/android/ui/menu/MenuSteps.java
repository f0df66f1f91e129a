/*
 * Drives the app in tests the way a reader would: each step opens or taps something through
 * AppHost, then calls host.runUntil with a condition and a limit in milliseconds, so the looper
 * and background work run until the screen is ready. openFeed and startApp return only once
 * MainLoader reports its service stopped, so later steps never overlap a download. openMenu and
 * tap find the DrawerLayout and Toolbar by walking the view tree with find, and text flattens a
 * view's text so that dialogs and help pages can be compared. The class keeps no state of its own;
 * everything it reads lives in AppHost and in Robolectric's ShadowDialog records.
 */
package com.ralvania.android.ui.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvania.android.AppHost;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.free_section.splash_screen.SplashActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.IntentUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What a reader does in the menu tests: reaches the feed and uses its side menu.
 */
public final class MenuSteps {

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private MenuSteps() {
    }

    /**
     * Opens the feed as the app's start does once Splash is done, and runs until its articles show
     * and the download that its binding to MainLoader starts has ended.
     */
    public static FreeArticlesActivity openFeed(AppHost host) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // These are the flags the launch from Splash carries; host.open returns the activity it
        // started. The settings test calls openFeed a second time and reads its menu from the
        // second result.
        FreeArticlesActivity feed = host.open(FreeArticlesActivity.class, new Intent(app, FreeArticlesActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        RecyclerView list = feed.findViewById(R.id.activity_free_articles_recyclerView);
        // An adapter on the list means the articles are bound. Also waiting for MainLoader to stop
        // keeps its download from ending in the middle of the caller's next step.
        host.runUntil(() -> list.getAdapter() != null && host.running(MainLoader.class).isServiceStopped(), 30000);
        return feed;
    }

    /**
     * Starts the app from the launcher, answers the first start's push question, and runs until the
     * feed shows and today's download has ended.
     */
    public static FreeArticlesActivity startApp(AppHost host) throws Exception {
        // ShadowDialog keeps its records across steps, so resetting here makes getLatestDialog
        // below see only a dialog from this start, and shownDialogs later lists only dialogs shown
        // since this start.
        ShadowDialog.reset();
        SplashActivity splash = host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Ends as soon as either a dialog appears (the push question) or Splash has handed over to
        // another screen, so a start without the question does not wait out the whole limit.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null || host.current() != splash, 60000);
        Dialog push = ShadowDialog.getLatestDialog();
        // On a start that asks nothing, push is null and the agree button is skipped; a dialog
        // that has already closed is not clicked either.
        if (push != null && push.isShowing()) {
            push.findViewById(R.id.agree_btn).performClick();
        }
        // This second wait covers the hand-over from Splash to the feed and the download that
        // follows it.
        host.runUntil(() -> host.current() instanceof FreeArticlesActivity && host.running(MainLoader.class).isServiceStopped(), 60000);
        return (FreeArticlesActivity) host.current();
    }

    /**
     * Taps the feed's newspaper thumbnail (it answers once its opening animation has ended) and runs
     * until today's paper shows.
     */
    public static NewspaperActivityOnline openPaper(AppHost host, FreeArticlesActivity feed) throws Exception {
        // The click is repeated on every poll while the feed is on top, because the thumbnail
        // ignores taps until its animation has ended; once the paper screen replaces the feed,
        // host.current() differs and the clicks stop.
        host.runUntil(() -> {
            if (host.current() == feed) {
                feed.findViewById(R.id.news_paper_small_image_view).performClick();
            }
            // Ready only when the paper screen is on top and its PDF pager has an adapter, that
            // is, its pages are bound.
            return host.current() instanceof NewspaperActivityOnline
                    && ((ViewPager) host.current().findViewById(R.id.activity_newspaper_pdf_pager)).getAdapter() != null;
        }, 30000);
        return (NewspaperActivityOnline) host.current();
    }

    /**
     * Opens today's paper again from the feed, as its thumbnail does, and runs until it shows.
     */
    public static NewspaperActivityOnline reopenPaper(AppHost host, FreeArticlesActivity feed) throws Exception {
        // Remembering the screen on top lets the wait tell a newly started paper from one already
        // showing; without it a paper already current would satisfy the condition at once.
        Activity before = host.current();
        // Calls the helper the thumbnail's route goes through, with null as its second argument
        // and "free_articles" as the source.
        IntentUtil.getInstance().startNewsPaper(feed, null, "free_articles");
        host.runUntil(() -> host.current() != before && host.current() instanceof NewspaperActivityOnline
                && ((ViewPager) host.current().findViewById(R.id.activity_newspaper_pdf_pager)).getAdapter() != null, 30000);
        return (NewspaperActivityOnline) host.current();
    }

    /**
     * The dialogs shown since the last start whose text is the text of the layout, or of the view.
     */
    public static List<Dialog> shownDialogs(String text) {
        // Keeps each dialog whose flattened content text equals the given text exactly, in the
        // order ShadowDialog listed them; a dialog with no content view is skipped, and no match
        // gives an empty list.
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = dialog.findViewById(android.R.id.content);
            if (content != null && text(content).equals(text)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /**
     * Taps the view a dialog shows, as a reader taps a tutorial away.
     */
    public static void tapDialog(Dialog dialog) {
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    /**
     * All the text a view shows, its children's in order.
     */
    public static String text(View view) {
        // A TextView answers with its own text and nothing below it is visited. For example a
        // layout holding TextViews "A" and "B" yields "AB" with no separator, so two layouts match
        // whenever their texts join the same way.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // A view that is neither TextView nor ViewGroup, such as an image, adds nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Opens the side menu with the toolbar's menu button, as a reader does.
     */
    public static void openMenu(AppHost host, Activity screen) throws Exception {
        // Both are searched from the decor view down and the first match wins, so the step assumes
        // one drawer and one toolbar per screen; the drawer is fetched before the click so the
        // wait below can poll it.
        DrawerLayout drawer = find(screen.getWindow().getDecorView(), DrawerLayout.class);
        Toolbar toolbar = find(screen.getWindow().getDecorView(), Toolbar.class);
        // The menu button is found by type, not by id: every direct ImageButton child of the
        // toolbar gets a click, and nested buttons are not searched.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Drawing the screen on each poll lets the drawer lay out and run its slide; isDrawerOpen
        // turns true once the drawer has fully opened.
        host.runUntil(() -> {
            host.draw(screen);
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 10000);
    }

    /**
     * Opens the side menu, taps the item and runs until the menu has closed and its action ran.
     */
    public static void tap(AppHost host, Activity screen, int itemId) throws Exception {
        // Items are tapped only with the drawer open; the drawer is looked up again because
        // openMenu does not return it.
        openMenu(host, screen);
        DrawerLayout drawer = find(screen.getWindow().getDecorView(), DrawerLayout.class);
        screen.findViewById(itemId).performClick();
        host.runUntil(() -> {
            host.draw(screen);
            // isDrawerVisible stays true while any part of the drawer is still on screen, so
            // waiting for false means the closing slide has ended.
            return !drawer.isDrawerVisible(GravityCompat.START);
        }, 10000);
        // One more step after the close gives an action the menu runs once the drawer shuts its
        // turn, so the caller's checks see its result.
        host.step();
    }

    /**
     * Depth-first and pre-order: the view itself is tested before its children and the first match
     * is returned; null when nothing in the tree has the type.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
