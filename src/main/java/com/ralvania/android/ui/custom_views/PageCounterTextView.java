/*
 * Shows the current page, the word_from string and the page count over the newspaper pager, and
 * hides itself 2000 ms after the last update. updatePageCounter sets the text and reschedules the
 * hide. setNewParamsAndViewLocation moves the label between two positions in a RelativeLayout
 * parent.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvania.android.R;
import com.ralvania.android.subclasses.CustomTextViewAlmoniTzar;

public class PageCounterTextView extends CustomTextViewAlmoniTzar {

    public PageCounterTextView(Context context) {
        super(context);
    }

    public PageCounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Runnable mPageCounterRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public void setNewParamsAndViewLocation(boolean afterQuickNavLocation) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        // 8 dp rounded to pixels; density 2.5 gives 20.5, which truncates to 20.
        int sideMargin = ((int) (getResources().getDisplayMetrics().density * 8 + 0.5f));
        layoutParams.leftMargin = sideMargin;
        if (afterQuickNavLocation) {
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.quick_nav_view);
            // Ten margins, e.g. 200 px at density 2.5.
            layoutParams.bottomMargin = sideMargin * 10;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.activity_newspaper_pdf_pager);
            layoutParams.bottomMargin = sideMargin;
        }
        setLayoutParams(layoutParams);
    }

    public void updatePageCounter(int currentPage, int pagesCount, Context context){
        /* Set Visibility and remove callback */
        if (getVisibility() == VISIBLE) {
            // Cancels the pending hide so the 2000 ms delay restarts from this update. Calls at 0
            // and 1500 ms hide the label at 3500 ms.
            removeCallbacks(mPageCounterRunnable);
        }else{
            setVisibility(View.VISIBLE);
        }
        /* Page Counter Text */
        String pageCounterText= currentPage + " " + context.getString(R.string.word_from)+ " " + pagesCount;
        setText(pageCounterText);
        postDelayed(mPageCounterRunnable, 2000);
    }
}
