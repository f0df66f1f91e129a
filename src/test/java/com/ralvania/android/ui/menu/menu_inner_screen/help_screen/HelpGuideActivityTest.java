/*
 * Checks the help guide reached from the feed menu: its pager holds three pages laid out right to
 * left and starts on the highest position, its indicator has one dot per page with the current one
 * the most opaque, and its mail button starts a support mail. Pages are compared by their
 * flattened text against freshly inflated layouts, and swipes are made of touch events drawn
 * across the pager by hand.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.help_screen;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.menu.MenuSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HelpGuideActivityTest {

    @Test
    public void theThreePagesGoRightToLeftWithTheIndicator() throws Exception {
        AppHost host = new AppHost();
        HelpGuideActivity help = openHelp(host);
        ViewPager pager = help.findViewById(R.id.help_pager);
        ViewGroup indicator = help.findViewById(R.id.pager_indicator);
        // One indicator dot for each of the three pages.
        assertEquals(3, indicator.getChildCount());

        int[] pages = {R.layout.help_pager_screen_1, R.layout.help_pager_screen_2, R.layout.help_pager_screen_3};
        for (int i = 0; i < pages.length; i++) {
            if (i > 0) {
                swipeRight(host, help, pager);
            }
            // The first layout sits at position 2 and each swipe right moves one position down, so
            // layout i shows at 2 - i: 2, then 1, then 0.
            int position = 2 - i;
            assertEquals(position, pager.getCurrentItem());
            // Inflating the page's own layout with no parent gives the expected text, compared
            // with the page that now fills the pager.
            assertEquals(MenuSteps.text(LayoutInflater.from(help).inflate(pages[i], null)), MenuSteps.text(pageAt(pager)));
            for (int dot = 0; dot < 3; dot++) {
                if (dot != position) {
                    // The dot at the current position must be more opaque than each of the other
                    // two.
                    assertTrue(indicator.getChildAt(position).getAlpha() > indicator.getChildAt(dot).getAlpha());
                }
            }
        }
    }

    @Test
    public void itsMailButtonStartsTheSupportMail() throws Exception {
        AppHost host = new AppHost();
        HelpGuideActivity help = openHelp(host);

        help.findViewById(R.id.help_call_yediot_text_button).performClick();
        host.step();

        // Unlike the contact screen, this mail starts directly, not inside a chooser, and its body
        // must carry the device id.
        assertEquals(1, host.outside().size());
        Intent mail = host.outside().get(0);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{help.getString(R.string.support_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(AppHost.DEVICE_ID));
    }

    private static HelpGuideActivity openHelp(AppHost host) throws Exception {
        FreeArticlesActivity feed = MenuSteps.openFeed(host);
        MenuSteps.tap(host, feed, R.id.menu_item_help);
        host.runUntil(() -> host.current() instanceof HelpGuideActivity, 10000);
        host.outside().clear();
        return (HelpGuideActivity) host.current();
    }

    /**
     * A finger drawn from the left to the right of the pager, which brings in the page on the left.
     */
    private static void swipeRight(AppHost host, HelpGuideActivity help, ViewPager pager) throws Exception {
        // Dragging left to right brings in the page on the left, which in this right-to-left pager
        // has the next lower position.
        int target = pager.getCurrentItem() - 1;
        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down at 10% of the width, eight moves 10% apart and 10 ms apart, then up at 90% at 90
        // ms; on a pager 1000 px wide the finger goes from 100 to 900 px.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.1f, y, 0));
        for (int step = 1; step <= 8; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() * (0.1f + step * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, pager.getWidth() * 0.9f, y, 0));
        // Drawing on each poll lets the pager's settling scroll advance; it ends when the target
        // is current and a page lines up with the scroll offset.
        host.runUntil(() -> {
            host.draw(help);
            return pager.getCurrentItem() == target && pageAt(pager) != null;
        }, 10000);
    }

    /**
     * The page that fills the pager, or null while the pager is between pages.
     */
    private static View pageAt(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page fills the pager when its left edge equals the scroll offset; during the
            // settling scroll no child matches, so null comes back.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
