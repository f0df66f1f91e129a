/*
 * Drives the newspaper reader's quick navigation panel end to end. The app is started through
 * Reader, the paper is opened from the feed's thumbnail, and the panel is toggled by its button.
 * The test waits until the panel is taller than 50 pixels and both recycler views have laid out
 * their rows. It then taps thumbnails and headlines and checks the pager position, the title line
 * and the headline colours. The helpers look rows up by adapter position, so they work only for
 * rows that are bound at that moment.
 */
package com.ralvania.android.ui.paid_section.newspaper.quick_nav;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.paid_section.newspaper.Reader;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/**
 * The paper's quick navigation: a strip of the pages' thumbnails and one of the sections'
 * headlines; a tap on a thumbnail turns to its page, a tap on a headline picks its section.
 */
@RunWith(AppTestRunner.class)
public class QuickNavigationViewTest {

    @Test
    public void thumbnailsTurnToTheirPageAndHeadlinesPickTheirSection() throws Exception {
        AppHost host = Reader.startApp(true);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);
        ViewPager pager = paper.findViewById(R.id.activity_newspaper_pdf_pager);
        TextView title = paper.findViewById(R.id.tv_title_newspaper);
        paper.findViewById(R.id.tv_quick_navigation).performClick();
        QuickNavigationView quickNav = paper.findViewById(R.id.quick_nav_view);
        RecyclerView thumbnails = paper.findViewById(R.id.rv_thumbnails_quick_nav);
        RecyclerView headlines = paper.findViewById(R.id.rv_musafim_headlines_quick_nav);
        // Waiting on both child counts, not just the panel's height, is needed because
        // findViewHolderForAdapterPosition returns null for rows that are not yet bound, and the
        // helpers would then throw.
        host.runUntil(() -> quickNav.getHeight() > 50 && thumbnails.getChildCount() == 3 && headlines.getChildCount() == 2, 10000);

        // one thumbnail a page, in page order; one headline a section (the dated one is the news)
        assertEquals(3, thumbnails.getAdapter().getItemCount());
        assertEquals("חדשות", headline(headlines, 0).getText().toString());
        assertEquals("Weekend", headline(headlines, 1).getText().toString());

        // Thumbnail 2 lands on pager item 0 and thumbnail 1 on item 1, so the pager runs opposite
        // to the strip's order; the title names the section of the page turned to.
        thumbnail(thumbnails, 2).performClick();
        host.step();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Weekend \u00b7 15.12.26", title.getText().toString());
        thumbnail(thumbnails, 1).performClick();
        host.step();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(paper.getString(R.string.news) + " \u00b7 15.12.26", title.getText().toString());

        // The picked headline turns red and the other stays white; picking the first one
        // afterwards moves the red back to it.
        headline(headlines, 1).performClick();
        host.step();
        int red = ContextCompat.getColor(paper, R.color.yediot_red);
        assertEquals(red, headline(headlines, 1).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(paper, R.color.white), headline(headlines, 0).getCurrentTextColor());
        headline(headlines, 0).performClick();
        host.step();
        assertEquals(red, headline(headlines, 0).getCurrentTextColor());

        // the button closes it again, and the pages can be turned
        paper.findViewById(R.id.tv_quick_navigation).performClick();
        // Closing the panel must leave the pager on the page it was last turned to, here item 1.
        host.runUntil(() -> quickNav.getHeight() <= 50, 10000);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Throws a NullPointerException if the row at that position has no bound view holder.
     */
    private static View thumbnail(RecyclerView thumbnails, int position) {
        return thumbnails.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView headline(RecyclerView headlines, int position) {
        return headlines.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_headline_musafim);
    }
}
