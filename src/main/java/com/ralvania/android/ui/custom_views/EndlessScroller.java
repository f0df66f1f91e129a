/*
 * Moves a row of NewsFlashView items continuously inside a HorizontalScrollView whose first child
 * is a LinearLayout. A background thread posts rScroll to the UI thread every 30 ms. Each tick
 * scrolls by mScrollingSpeed pixels and jumps back to mStartPosition once the scroll passes
 * mFirstAddedXCord, so the loop appears seamless. On the first tick after layout, addEndViews
 * appends clones of the leading items until they cover the visible width, and records the
 * direction and the wrap points. runThread starts the loop and finishThread stops it; a later
 * runThread builds a fresh thread.
 */
package com.ralvania.android.ui.custom_views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralvania.android.R;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;

public class EndlessScroller {

    private static final String END_TAG = "EndlessScroller";
    private final Activity mActivity;

    private HorizontalScrollView mScroll;
    private LinearLayout mContainerLayout;
    private Thread mThread;
    private boolean mIsTreadRunning;

    /**
     * Pixels moved per tick. setSpeed picks its size and setupSmoothSpeed its sign: positive for
     * LTR, negative otherwise.
     */
    private int mScrollingSpeed = 4;

    /**
     * Count of clones appended. Together with mOriginalWidth it tells rScroll whether addEndViews
     * still has to run.
     */
    private int mAdditionalViewsCount;
    /**
     * Width of the last item cloned, plus both side margins. Stays zero until addEndViews has
     * cloned something.
     */
    private int mOriginalWidth;
    /**
     * Container width measured before any clone is added, so it covers the real items only.
     */
    private int mTotalWidth;
    private boolean mIsDirectionLTR = true;
    /**
     * Scroll X at which rScroll wraps back to mStartPosition.
     */
    private float mFirstAddedXCord;
    /**
     * Scroll X the loop restarts from. It stays 0 in LTR and is set by computeFirstAddedViewCord
     * in RTL.
     */
    private int mStartPosition;
    private int mSideMargin;
    /**
     * Loop condition of mThreadRunnable; finishThread clears it.
     */
    private boolean mIsActive;

    public EndlessScroller(Activity activity, int scrollViewId){
        mSideMargin = (int) activity.getResources().getDimension(R.dimen.news_flash_text_view_side_margin);

        mActivity = activity;
        /* Set speed according to screen size and density */
        setSpeed(activity);
        try {
            /* Instantiate scroll view */
            mScroll = (HorizontalScrollView) activity.findViewById(scrollViewId);
            // A one-element array lets the anonymous listener keep the down X between events.
            final float[] downX = new float[1];

            /* Disable touch on HorizontalScrollView */
            mScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // ACTION_DOWN returns false so the tap reaches the item's click listener. MOVE
                    // and every other action, UP included, return true and are consumed, so the
                    // user cannot drag the row.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: {
                            if (downX[0] - event.getX() > 3)
                                break;
                            break;
                        }
                        case MotionEvent.ACTION_DOWN: {
                            // save X coordinate
                            downX[0] = event.getX();
                            return false; // to allow the event to be passed to the onClick listener
                        }
                        case MotionEvent.ACTION_MOVE: {
                            return true;
                        }
                    }
                    return true;
                }
            });
            // Requires the scroll view's first child to be the LinearLayout holding the items. Any
            // exception here or above is only printed, leaving later fields unset.
            mContainerLayout = (LinearLayout) mScroll.getChildAt(0);
            initThread();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addEndViews(){
        // Before layout the width is 0. Returning early keeps mOriginalWidth and
        // mAdditionalViewsCount at 0, so rScroll calls this again on the next tick.
        if (mScroll.getWidth() == 0) {
            return;
        }

        int numberOfViews = mContainerLayout.getChildCount();
        mTotalWidth = mContainerLayout.getWidth();
        int windowWidth = mScroll.getWidth();
        // Items are cloned in order until their summed widths exceed the window. For example, a
        // 400 px window and items of 180 px each (margins included) clone three items, totalling
        // 540 px.
        int currentWidth = 0;

        /* Clone views until the added ones fill the screen width */
        for (int i = 0; i < numberOfViews && currentWidth <= windowWidth; i++) {
            /* Get NewsFlashView */
            NewsFlashView newsFlashView = (NewsFlashView) mContainerLayout.getChildAt(i);
            // Only index 0 changes the direction and the speed sign; other indexes just log.
            setupScrollData(i, newsFlashView);

            /* Width of the view including side margins */
            mOriginalWidth = newsFlashView.getWidth() + (mSideMargin * 2);
            /* Add End View again if ScrollView is already inflated and draw */
            if (mScroll.getWidth() != 0) {
                createEndView(newsFlashView);
                currentWidth += mOriginalWidth;
            }
        }

        // currentWidth now holds the summed width of all clones.
        computeFirstAddedViewCord(currentWidth);

        // In LTR mStartPosition is 0, so this only resets to the start.
        mScroll.scrollTo(mStartPosition, 0);
    }

    private void setupScrollData(int i, NewsFlashView newsFlashView) {
        float startPoint = newsFlashView.getX();
        // The first item alone decides the direction. If its X is at least one side margin from
        // the left edge, the direction is treated as RTL.
        if (i == 0) {
            if (startPoint >= mSideMargin) {
                mIsDirectionLTR = false;
            } else {
                mIsDirectionLTR = true;
            }
            /* Set smooth scrolling speed */
            setupSmoothSpeed();
        }
        L.i("ENDLESS_SCROLL direction LTR " + mIsDirectionLTR + ", speed " + mScrollingSpeed);
    }

    private void createEndView(NewsFlashView newsFlashView){
        // The clone shares the original's NewsFlashItem, so getLink gives the same link for both.
        NewsFlashView cloneNewsFlashView = new NewsFlashView(mActivity, newsFlashView.getNewsFlashItem());
        copy(cloneNewsFlashView, newsFlashView);
        // The tag is END_TAG, an underscore, then the original's tag; tag 5 gives
        // EndlessScroller_5.
        cloneNewsFlashView.setTag(END_TAG + "_" + newsFlashView.getTag());
        addView(cloneNewsFlashView);
        mAdditionalViewsCount++;
        L.i("ENDLESS_SCROLL " + "New view placed. Start " + cloneNewsFlashView.getX() + ", width " + cloneNewsFlashView.getWidth()  + ", num " + mAdditionalViewsCount);
    }

    /**
     * Copies appearance of one view to another.
     */
    private void copy(NewsFlashView lBtn, NewsFlashView firstBtn) {
        lBtn.setLayoutParams(firstBtn.getLayoutParams());
        // Text size is always 15, whatever the source view uses.
        lBtn.setTextSize(15);
        lBtn.setText(firstBtn.getText());
        lBtn.setTextColor(firstBtn.getCurrentTextColor());
        lBtn.setTypeface(firstBtn.getTypeface());
        lBtn.setBackgroundColor(firstBtn.getDrawingCacheBackgroundColor());
        // Precondition: the Activity must implement View.OnClickListener, or this cast throws
        // ClassCastException.
        lBtn.setOnClickListener((View.OnClickListener)mActivity);
    }

    private void setupSmoothSpeed() {
        // Makes the sign match the direction: speed 4 in RTL becomes -4, and speed -4 in LTR
        // becomes 4.
        if ((mScrollingSpeed < 0 && mIsDirectionLTR) ||
                (mScrollingSpeed > 0 && !mIsDirectionLTR)){
            mScrollingSpeed *= (-1);
        }
    }

    private void computeFirstAddedViewCord(int currentWidth){
        if (mIsDirectionLTR){
            // In LTR the wrap point is the end of the real items, where the first clone begins.
            mFirstAddedXCord = mTotalWidth;
        }else{
            // RTL example: margin 10, clones 540, window 400 and real width 1000 give a wrap point
            // of 150 and a start of 20 + 1000 + 540 = 1560.
            mFirstAddedXCord = (mSideMargin + currentWidth) - mScroll.getWidth();
            mStartPosition = (mSideMargin * 2) + mTotalWidth + currentWidth;
        }
        L.d("ENDLESS_SCROLL " + "mTotalWidth " + mTotalWidth);
        L.d("ENDLESS_SCROLL " + "mFirstAdded " + mFirstAddedXCord);
        L.i("ENDLESS_SCROLL " + "mStartPosition = " + mStartPosition);
    }

    /* Add View To Container Layout */
    public void addView(NewsFlashView lBtn) {
        // Ignored if the container was not found during construction.
        if (mContainerLayout != null) {
            mContainerLayout.addView(lBtn);
        }
    }

    /* Initiate Thread */
    private void initThread() {
        // Does nothing while a thread exists; finishThread nulls mThread so a new one can be
        // built.
        if (mThread == null) {
            mThread = new Thread(mThreadRunnable);
        }
    }

    /* Thread Runnable */
    private Runnable mThreadRunnable = new Runnable() {
        public void run() {
            /* While isActive & It's not interrupted scroll*/
            while (mIsActive) {
                // An interrupt seen here, or one thrown out of sleep, ends the loop.
                if (!Thread.currentThread().isInterrupted()) {
                    try {
                        /* Scroll */
                        mActivity.runOnUiThread(rScroll);
                        /* Sleep speed */
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        L.e(END_TAG, "Thread Interrupted: " + e.getMessage());
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    };

    /* Runnable to scroll view, posted every 30 milliseconds */
    private Runnable rScroll = new Runnable() {
        public void run() {
            // Skips ticks while the row is hidden or missing; the thread keeps looping.
            if (mScroll == null || mScroll.getVisibility() != View.VISIBLE){
                return;
            }
            /* Smooth Scroll View */
            mScroll.smoothScrollBy(mScrollingSpeed, 0);

            int currentScrollX = mScroll.getScrollX();
            /* Scroll To Original Position */
            if (mIsDirectionLTR){
                // LTR wraps once scrolled to or past the first clone. Reaching 0 also restarts
                // from mStartPosition.
                if (mFirstAddedXCord <= currentScrollX || currentScrollX == 0){
                    mScroll.scrollTo(mStartPosition, 0);
                }
            }else{
                // RTL moves toward smaller X, so it wraps once at or below the wrap point.
                if (mFirstAddedXCord >= currentScrollX || currentScrollX == 0){
                    mScroll.scrollTo(mStartPosition, 0);
                }
            }
            /* Add End view here when view is re-drawn */
            if(mOriginalWidth == 0 && mAdditionalViewsCount == 0) {
                // Runs once layout gives a width. After cloning, mAdditionalViewsCount is
                // non-zero, so this is not repeated.
                addEndViews();
            }
        }
    };

    /* Runs the Thread */
    public void runThread() {
        // Prevents a second start while the loop is marked as running.
        if (mIsTreadRunning) {
            return;
        }
        if (mThread == null) {
            initThread();
        }
        L.i("ENDLESS_SCROLL " + "thread state " + mThread.getState());
        mIsActive = true;
        // Thread.start is only legal on a thread in the NEW state.
        if (mThread.getState() == Thread.State.NEW) {
            mThread.start();
            mIsTreadRunning = true;
        }
    }

    /* Ends the Thread */
    public void finishThread() {
        // Clearing mIsActive ends the loop at its next check; the interrupt wakes it from sleep
        // sooner.
        mIsTreadRunning = false;
        mIsActive = false;
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
    }

    /* Set Speed Depending On Screen Size And Density */
    private void setSpeed(Activity activity) {
        // A ScreenSizeUtil value of 300 gives 4 and 400 gives 2; any other value keeps the default
        // 4. A density below 2 then overrides all of these with 1.
        float density = activity.getResources().getDisplayMetrics().density;
        int screenSize = ScreenSizeUtil.getScreenSize(activity);
        switch (screenSize) {
            case 300:
                mScrollingSpeed = 4;
                break;
            case 400:
                mScrollingSpeed = 2;
                break;
        }
        if (density < 2) {
            mScrollingSpeed = 1;
        }
    }
}
