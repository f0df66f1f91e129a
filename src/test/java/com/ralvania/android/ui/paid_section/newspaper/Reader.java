/*
 * Shared steps for the newspaper tests. startApp resets the stub state, optionally gives the
 * device a subscription, opens Splash and runs until Splash has gone and downloadEnded holds.
 * openFromThumbnail and settle then bring up the paper's screen, and page, openPriorPapers, tap
 * and pinchOut act on it. Every step goes through the AppHost that startApp returns, so a test
 * calls startApp first.
 */
package com.ralvania.android.ui.paid_section.newspaper;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.reader.PDFLayoutView;
import com.ralvania.android.AppHost;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.services.MainLoader;
import com.ralvania.android.ui.free_section.splash_screen.SplashActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityAbstract;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.ui.paid_section.newspaper.adapters.PdfPagerAdapter;
import com.ralvania.android.utils.SharedPreferenceWrapper;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * What a reader does in the newspaper's tests: starts the app from the launcher (a subscriber with
 * the subscription that the stub API gives the device, stored by Splash's own refresh), taps the
 * feed's newspaper thumbnail, taps and pinches pages. Not a test.
 */
public final class Reader {

    /**
     * A subscription end date far ahead, in the stub API's format.
     */
    public static final String SUBSCRIBED_UNTIL = "2030-01-01T00:00:00";

    /**
     * Only static methods; no instances.
     */
    private Reader() {
    }

    /**
     * Starts the app as the launcher does and runs it until the feed shows and today's download
     * has ended, answering the first start's push question.
     */
    public static AppHost startApp(boolean subscriber) throws Exception {
        // The launcher intent is ACTION_MAIN with CATEGORY_LAUNCHER.
        return startApp(subscriber, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Starts the app with the intent Splash gets (a launcher's, a push tap's, a link's) and runs it
     * until Splash has moved on and today's download has ended.
     */
    public static AppHost startApp(boolean subscriber, Intent intent) throws Exception {
        // The stub server and the shadow dialogs are reset first, so an earlier test's
        // subscription or push dialog is not taken for this start's.
        StubServer.reset();
        ShadowDialog.reset();
        if (subscriber) {
            // The subscription is given before Splash opens so that Splash's refresh stores it.
            StubServer.giveSubscription(AppHost.DEVICE_ID, SUBSCRIBED_UNTIL);
        }
        AppHost host = new AppHost();
        SplashActivity splash = host.open(SplashActivity.class, intent);
        // The first wait ends as soon as a dialog appears or Splash leaves, whichever comes first.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null || host.current() != splash, 60000);
        Dialog push = ShadowDialog.getLatestDialog();
        // On a start without the push question the dialog is null or already closed, so agree is
        // only tapped on a dialog that is still showing.
        if (push != null && push.isShowing()) {
            push.findViewById(R.id.agree_btn).performClick();
        }
        // The second wait needs both conditions, so the test never sees a feed whose download is
        // still running.
        host.runUntil(() -> host.current() != splash && downloadEnded(host), 60000);
        return host;
    }

    /**
     * Today's download has stored every file the reader may have and MainLoader has stopped.
     */
    private static boolean downloadEnded(AppHost host) {
        PDFPages today = SharedPreferenceWrapper.getTodayPdfPages();
        // There is no today PDFPages before the first download, so a null means the download has
        // not ended.
        return today != null && today.isAllFilesExistsInFolder() && host.running(MainLoader.class).isServiceStopped();
    }

    /**
     * The reader starts the app again from the launcher (the push question was answered before)
     * and runs it until the feed shows.
     */
    public static void startAgain(AppHost host) throws Exception {
        // No reset happens here, so the stub subscription and the answered push question carry
        // over from startApp.
        SplashActivity splash = host.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        host.runUntil(() -> host.current() != splash && downloadEnded(host), 60000);
    }

    /**
     * Taps the feed's newspaper thumbnail and runs until the paper's screen has settled.
     */
    public static NewspaperActivityOnline openFromThumbnail(AppHost host) throws Exception {
        // The current activity must be the feed, because the thumbnail is looked up there.
        host.current().findViewById(R.id.news_paper_small_image_view).performClick();
        host.runUntil(() -> host.current() instanceof NewspaperActivityOnline, 30000);
        NewspaperActivityOnline paper = (NewspaperActivityOnline) host.current();
        settle(host, paper);
        return paper;
    }

    /**
     * Runs the paper's screen until its pager is built, the news flash feed has come and the
     * page on show is open (each of them rebuilds the pager's pages).
     */
    public static void settle(AppHost host, NewspaperActivityAbstract paper) throws Exception {
        ViewPager pager = paper.findViewById(R.id.activity_newspaper_pdf_pager);
        // The ticker is the first child of the news flash view. Its children appear once the news
        // flash feed has arrived.
        ViewGroup ticker = (ViewGroup) ((ViewGroup) paper.findViewById(R.id.activity_newspaper_news_flash_rad)).getChildAt(0);
        host.runUntil(() -> pager.getAdapter() != null && ticker.getChildCount() > 0 && host.running(MainLoader.class).isServiceStopped(), 30000);
        // One step lets the pager rebuild its pages after the last of the three events before the
        // page on show is examined.
        host.step();
        // The wait also ends when there is no view for the item, or when that view is hidden,
        // because in either case no PDF will open there.
        host.runUntil(() -> page(paper, pager.getCurrentItem()) == null || page(paper, pager.getCurrentItem()).PDFIsOpen()
                || page(paper, pager.getCurrentItem()).getVisibility() != View.VISIBLE, 10000);
    }

    /**
     * The PDF view of the pager's item, as it is shown now.
     */
    public static PDFLayoutView page(NewspaperActivityAbstract paper, int item) {
        ViewPager pager = paper.findViewById(R.id.activity_newspaper_pdf_pager);
        // Reads the view that PdfPagerAdapter holds for the item, so it can be null for an item
        // that is not built.
        return ((PdfPagerAdapter) pager.getAdapter()).getPdfView(item);
    }

    /**
     * Taps the paper's "prior papers" button and runs until the panel is open and its last seven
     * days carousel is filled.
     */
    public static RecyclerView openPriorPapers(AppHost host, NewspaperActivityOnline paper) throws Exception {
        paper.findViewById(R.id.tv_prior_papers).performClick();
        RecyclerView carousel = paper.findViewById(R.id.discrete_scroll_view);
        // A height above 50 is taken as the panel being open; the offline test reads 50 or less as
        // closed.
        host.runUntil(() -> paper.findViewById(R.id.previous_papers_container).getHeight() > 50
                && carousel.getAdapter() != null && carousel.getChildCount() > 0, 30000);
        host.step();
        return carousel;
    }

    /**
     * The showing dialog that holds the view, or null.
     */
    public static Dialog shownDialogWith(int viewId) {
        // Returns the first showing dialog that holds the view. Dialogs that were shown and later
        // closed are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * A finger's tap at the point, given as fractions of the view's width and height.
     */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are fractions of the view's size. For example, tap(view, 0.5f, 0.2f) on
        // a 1000 by 2000 view presses at (500, 400) and lifts at the same point 50 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() * y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
    }

    /**
     * Two fingers that move apart across the middle of the view.
     */
    public static void pinchOut(View view) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1 stay the same through the gesture, so a gesture detector can follow
        // each finger.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        // The pointer index shifted into the action marks index 1 as the finger that goes down;
        // the fingers start 40 px apart.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, fingers(cx, cy, 20), 0, 0, 1f, 1f, 0, 0, 0, 0));
        // Five moves at 20 ms intervals widen the half-distance from 40 to 120 px, ending with the
        // fingers 240 px apart.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 + i * 20, MotionEvent.ACTION_MOVE,
                    2, ids, fingers(cx, cy, 20 + i * 20), 0, 0, 1f, 1f, 0, 0, 0, 0));
        }
        // The second finger lifts at 130 ms with the spread at its widest, and the first lifts at
        // 140 ms at its last spot, cx - 120.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, fingers(cx, cy, 120), 0, 0, 1f, 1f, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 140, MotionEvent.ACTION_UP, cx - 120, cy, 0));
    }

    /**
     * The two fingers sit level with the centre, half to its left and half to its right.
     */
    private static MotionEvent.PointerCoords[] fingers(float cx, float cy, float half) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - half;
        coords[0].y = cy;
        coords[1].x = cx + half;
        coords[1].y = cy;
        return coords;
    }
}
