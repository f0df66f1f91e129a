/*
 * The two shorter constructors chain into the full one, so the snap helper is attached exactly
 * once per view.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that settles on one item (page) after each scroll or fling.
 */
public class SnappyRecyclerView extends RecyclerView {

    public SnappyRecyclerView(Context context) {
        this(context, null);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The helper becomes the view's fling and scroll listener, and it snaps the nearest item
        // to the center when scrolling stops.
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
