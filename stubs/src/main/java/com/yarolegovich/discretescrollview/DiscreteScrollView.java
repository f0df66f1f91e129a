// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview), which is not served: a
// horizontal carousel on RecyclerView that snaps one item to the centre, tells its listeners which
// item is current and how far a swipe has moved, and lets a transformer shape the items by their
// distance from the centre.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface ScrollListener<T extends ViewHolder> {
        void onScroll(float scrollPosition, @NonNull T currentHolder, @NonNull T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<ScrollListener> mScrollListeners = new ArrayList<>();
    private final List<OnItemChangedListener> mOnItemChangedListeners = new ArrayList<>();
    private DiscreteScrollLayoutManager mLayoutManager;
    private DiscreteScrollItemTransformer mItemTransformer;
    private int mCurrentItem = NO_POSITION;
    /**
     * Set while the current item still has to be moved to the centre after a layout; the listeners
     * hear of the item once it is there.
     */
    private boolean mCentering;
    private boolean mCenterRequested;

    public DiscreteScrollView(Context context) {
        super(context);
        init(context);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mLayoutManager = new DiscreteScrollLayoutManager(context);
        // The library's setLayoutManager throws so that only its own manager is used; this one is
        // not overridden, so keep this manager in place.
        setLayoutManager(mLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformer();
                notifyScroll();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && !mCentering) {
                    View nearest = findCenterView();
                    int position = nearest == null ? NO_POSITION : getChildAdapterPosition(nearest);
                    if (position != NO_POSITION && position != mCurrentItem) {
                        mCurrentItem = position;
                        notifyCurrentItemChanged();
                    }
                }
            }
        });
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    @Nullable
    public ViewHolder getViewHolder(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    @Override
    public void scrollToPosition(int position) {
        mCurrentItem = position;
        mCentering = true;
        mCenterRequested = false;
        super.scrollToPosition(position);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        mItemTransformer = transformer;
        applyItemTransformer();
    }

    public void setOffscreenItems(int items) {
        mLayoutManager.setOffscreenItems(items);
    }

    public void addScrollListener(@NonNull ScrollListener<?> scrollListener) {
        mScrollListeners.add(scrollListener);
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> onItemChangedListener) {
        mOnItemChangedListeners.add(onItemChangedListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mCurrentItem == NO_POSITION && getAdapter() != null && getAdapter().getItemCount() > 0) {
            mCurrentItem = 0;
            mCentering = true;
            mCenterRequested = false;
        }
        if (mCentering) {
            final View current = mLayoutManager.findViewByPosition(mCurrentItem);
            if (current != null) {
                final int offset = (getWidth() - current.getWidth()) / 2;
                if (current.getLeft() != offset && !mCenterRequested) {
                    // Asked once only: an item at an end of a finite list cannot reach the centre.
                    mCenterRequested = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mLayoutManager.scrollToPositionWithOffset(mCurrentItem, offset);
                        }
                    });
                } else {
                    mCentering = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCurrentItemChanged();
                        }
                    });
                }
            }
        }
        applyItemTransformer();
    }

    private View findCenterView() {
        int center = getWidth() / 2;
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * -1 to 1: how far the child is from the centre, in child widths.
     */
    private float distanceFromCenter(View child) {
        if (child.getWidth() == 0) {
            return 0f;
        }
        float distance = ((child.getLeft() + child.getRight()) / 2f - getWidth() / 2f) / child.getWidth();
        return Math.max(-1f, Math.min(1f, distance));
    }

    private void applyItemTransformer() {
        if (mItemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mItemTransformer.transformItem(child, distanceFromCenter(child));
        }
    }

    private void notifyScroll() {
        if (mScrollListeners.isEmpty() || mCentering || mCurrentItem == NO_POSITION) {
            return;
        }
        View current = mLayoutManager.findViewByPosition(mCurrentItem);
        if (current == null) {
            return;
        }
        // Positive while the current item moves left, that is towards the next item.
        float position = -distanceFromCenter(current);
        if (position == 0f) {
            return;
        }
        ViewHolder currentHolder = findViewHolderForAdapterPosition(mCurrentItem);
        ViewHolder newCurrent = findViewHolderForAdapterPosition(mCurrentItem + (position > 0 ? 1 : -1));
        if (currentHolder == null || newCurrent == null) {
            return;
        }
        for (ScrollListener listener : mScrollListeners) {
            listener.onScroll(position, currentHolder, newCurrent);
        }
    }

    private void notifyCurrentItemChanged() {
        ViewHolder holder = findViewHolderForAdapterPosition(mCurrentItem);
        for (OnItemChangedListener listener : mOnItemChangedListeners) {
            listener.onCurrentItemChanged(holder, mCurrentItem);
        }
    }
}
