// Stand-in for DiscreteScrollLayoutManager (com.yarolegovich:discrete-scrollview, not served; see
// DiscreteScrollView): a horizontal LinearLayoutManager whose scrolling can be switched off and
// which lays out the given number of items beyond the visible ones.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class DiscreteScrollLayoutManager extends LinearLayoutManager {

    private boolean mScrollingEnabled = true;
    private int mOffscreenItems;

    public DiscreteScrollLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public void disableScrolling() {
        mScrollingEnabled = false;
    }

    public void enableScrolling() {
        mScrollingEnabled = true;
    }

    void setOffscreenItems(int items) {
        mOffscreenItems = items;
        requestLayout();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollingEnabled && super.canScrollHorizontally();
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return getChildCount() == 0 ? 0 : mOffscreenItems * getChildAt(0).getWidth();
    }
}
