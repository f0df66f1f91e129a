/*
 * A ViewPager for PDF pages that can be switched off entirely and that, when the current page's
 * PDFLayoutView is zoomed in, leaves touches in the middle of the screen to that view.
 * onInterceptTouchEvent reads the current page's view from a PdfPagerAdapter and asks checkAndLock
 * to decide by horizontal position, using the half-size that initSizePoint caches.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.radaee.reader.PDFLayoutView;
import com.ralvania.android.ui.paid_section.newspaper.adapters.PdfPagerAdapter;
import com.ralvania.android.utils.L;

public class PdfPager extends ViewPager {

    /**
     * When true, both touch methods return false, so the pager neither intercepts nor scrolls.
     */
    private boolean mDisablePaging;

    /**
     * Half of the view's width and height, filled once on the first checkAndLock call and then
     * kept.
     */
    private Point mHalfSize;

    public void enablePaging() {
        mDisablePaging = false;
    }

    public void disablePaging() {
        mDisablePaging = true;
    }

    public PdfPager(Context context) {
        super(context);
    }

    public PdfPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // An IllegalArgumentException from the superclass handling is swallowed and the event
            // is reported as unhandled.
            return !mDisablePaging && super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    //Resets the viewer status of the current page
    public void setCurrentItemStatusNone() {
        int pageNum = getCurrentItem();
        // The cast requires a PdfPagerAdapter; a page whose view is not available is left alone.
        PDFLayoutView pdfLayoutView = ((PdfPagerAdapter) getAdapter()).getPdfView(pageNum);
        if (pdfLayoutView != null)
            pdfLayoutView.setStatus(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (mDisablePaging)
                return false;

            int pageNum = getCurrentItem();

            PDFLayoutView pdfLayoutView = null;
            if (getAdapter() instanceof PdfPagerAdapter) {
                pdfLayoutView = ((PdfPagerAdapter) getAdapter()).getPdfView(pageNum);
            }
            // Without a page view the scale counts as 1, so the edge check is skipped.
            float scale = pdfLayoutView != null ? pdfLayoutView.getScale() : 1;
            // Only a down event on a zoomed page is checked; returning false here skips the
            // superclass for this event, so the page view keeps it.
            if (scale > 1f &&
                    event.getAction() == MotionEvent.ACTION_DOWN &&
                    checkAndLock(event.getX())){
                return false;
            }

        } catch (NullPointerException ex) {
            //Ignored, falls through to the default handling
        }
        return super.onInterceptTouchEvent(event);
    }

    //True means the touch is away from the edges and paging is locked, False lets the pager switch pages.
    private boolean checkAndLock(float x) {
        float width = 0;
        initSizePoint();
        // Example with a width of 1080 (half 540): x = 200 is in the left half and 200/1080 is
        // about 18.5 percent, so this returns false and the pager may page; x = 500 gives about 46
        // percent, so it returns true.
        if (Math.abs(x) < mHalfSize.x){
            width = Math.abs(x);
            int diameter = mHalfSize.x * 2;
            float percent = 100 * width / diameter;
            if (percent <= 25) {
                return false;
            }
        }else {
            // The right half measures distance from the right edge: x = 900 gives 180/1080, about
            // 16.7 percent, so this returns false.
            width = 2 * mHalfSize.x - Math.abs(x);
            int diameter = 2 * mHalfSize.x;
            float percent = 100 * width / diameter;
            if (percent <= 25) {
                return false;
            }
        }
        return true;
    }

    private void initSizePoint() {
        if ( mHalfSize == null ){
            mHalfSize = new Point(this.getWidth()/2, this.getHeight()/2);
            L.i("PdfPager halfSize w " + mHalfSize.x + ", h " + mHalfSize.y);
        }
    }
}
