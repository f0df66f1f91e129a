/*
 * Extends LinearLayoutManager so smooth scrolls use one reusable LinearSmoothScroller with a fixed
 * time per inch. init builds the scroller, which asks this manager for the scroll direction.
 * smoothScrollToPosition retargets that scroller and starts it.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class FreeArticlesLinearLayoutManager extends LinearLayoutManager {

    private Context mContext;
    private LinearSmoothScroller mSmoothScroller;
    private static final float MILLISECONDS_PER_INCH = 25f;

    public FreeArticlesLinearLayoutManager(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mSmoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public PointF computeScrollVectorForPosition(int position) {
                return FreeArticlesLinearLayoutManager.this.computeScrollVectorForPosition(position);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel is 25 ms per inch divided by dpi. At 480 dpi this is
                // about 0.052 ms, so 1000 px takes about 52 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };

    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The super call starts its own scroller; startSmoothScroll below replaces it with
        // mSmoothScroller.
        super.smoothScrollToPosition(recyclerView, state, position);
        mSmoothScroller.setTargetPosition(position);
        startSmoothScroll(mSmoothScroller);
    }
}
