/*
 * Checks the newspaper's sections grid, which the musafim button opens. The grid must hold one
 * frame per section, found by the tags "0" and "1", with no "2". The test waits until the grid is
 * taller than 50 pixels and each frame shows its image. A tap on the second frame must close the
 * grid and leave the pager visible on item 0.
 */
package com.ralvania.android.ui.paid_section.newspaper.sections;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralvania.android.AppHost;
import com.ralvania.android.AppTestRunner;
import com.ralvania.android.R;
import com.ralvania.android.ui.paid_section.newspaper.Reader;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The paper's sections grid: each section's first page; a tap turns to it and closes the grid.
 */
@RunWith(AppTestRunner.class)
public class SectionsViewTest {

    @Test
    public void theGridShowsEachSectionsFirstPageAndATapTurnsToIt() throws Exception {
        AppHost host = Reader.startApp(true);
        NewspaperActivityOnline paper = Reader.openFromThumbnail(host);
        ViewPager pager = paper.findViewById(R.id.activity_newspaper_pdf_pager);
        SectionsView sections = paper.findViewById(R.id.activity_newspaper_sections_rad);
        paper.findViewById(R.id.tv_musafim).performClick();
        // The tags are strings, so findViewWithTag is given "0" rather than the integer 0.
        View news = sections.findViewWithTag("0");
        View weekend = sections.findViewWithTag("1");
        assertNotNull(news);
        assertNotNull(weekend);
        assertNull(sections.findViewWithTag("2"));
        // each frame's first page image comes in place of its loading dots
        host.runUntil(() -> sections.getHeight() > 50 && shown(news) && shown(weekend), 10000);

        weekend.performClick();
        host.runUntil(() -> sections.getHeight() <= 50, 10000);
        // Item 0 is where the weekend section begins, the same page the quick navigation test
        // reaches from its last thumbnail.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    /**
     * A frame counts as shown only when all three hold at once: a drawable is set, the image is
     * visible and the loading dots are gone.
     */
    private static boolean shown(View frame) {
        return ((ImageView) frame.findViewById(R.id.item_section_image)).getDrawable() != null
                && frame.findViewById(R.id.item_section_image).getVisibility() == View.VISIBLE
                && frame.findViewById(R.id.section_dots).getVisibility() == View.GONE;
    }
}
