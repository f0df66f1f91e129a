/*
 * Speeds up smooth scrolling in a horizontal or vertical list. Each call to smoothScrollToPosition
 * builds a scroller that asks this layout manager for the direction to the target and sets the
 * scroll pace at 13 milliseconds per inch of travel.
 */
package com.ralvania.android.ui.paid_section.newspaper.quick_nav.adapters;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class SpeedyLayoutManager extends LinearLayoutManager {

  public SpeedyLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  /**
   * Milliseconds to scroll one inch. It is divided by the screen density to get a per-pixel time,
   * so the speed on screen stays the same across densities.
   */
  private static final float MILLISECONDS_PER_INCH = 13f;

  @Override public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
    int position) {
    LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        // Uses the layout manager's own orientation and reverse setting to give the direction
        // toward the target.
        return SpeedyLayoutManager.this.computeScrollVectorForPosition(targetPosition);
      }

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // For example, at 480 dpi this gives 13 / 480 ≈ 0.027 ms per pixel, so a 1000 px scroll
        // takes about 27 ms.
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
      }
    };
    linearSmoothScroller.setTargetPosition(position);
    // The scroller must have its target set before it is started.
    startSmoothScroll(linearSmoothScroller);
  }
}
