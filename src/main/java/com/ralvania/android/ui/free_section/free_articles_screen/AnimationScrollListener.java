/*
 * Drives the first screen's scroll animations from a RecyclerView's scroll callbacks. Each
 * onScrolled reads the first two visible children and picks out the pages by tag: "0" for the
 * header, "1" for the stripe page, "FOOTER" for the footer. From their positions it fades the
 * stripe view, shrinks the news icon as the header leaves, and moves, resizes and rotates the icon
 * toward the footer's advertisement container. When scrolling stops, the first child's tag becomes
 * the current page and is passed to the listener. The one-time stripe animation needs
 * reduceStripeSizeToPrepareForAnimation to run first, because it records the height that
 * animateStripe later restores.
 */
package com.ralvania.android.ui.free_section.free_articles_screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.ralvania.android.R;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.ScreenSizeUtil;
import com.ralvania.android.utils.SharedPrefsUtil;
import com.ralvania.android.utils.TutorialManager;

/**
 * This class is responsible for the animations of images in first screen.
 * It is reacting to scroll listener in order to animate header picture during scroll.
 */
class AnimationScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Fraction of the icon's measured size removed when the header has fully scrolled away: at
     * alpha 0 the icon is 80% of its full width and height.
     */
    private final float DECREASE_SIZE_COEFFICIENT = 0.2f;

    /**
     * Footer rotation in degrees runs from START_ANGLE at alpha 0 to START_ANGLE +
     * ANGLE_DIFFERENCE at alpha 1.
     */
    private final int START_ANGLE = -2;
    private final int ANGLE_DIFFERENCE = 2; // from -2 to 0

    private View mAnimView;
    private View mNewsIcon;
    private Point mStartSize;
    private Point mEndSize;
    private PointF mStartLocation;
    private PointF mEndLocation;

    /**
     * True while the last footer pass used alpha 0, so repeated zero frames skip the layout work.
     * It starts true, so nothing moves until the footer first gives a non-zero alpha.
     */
    private boolean mScaleZero = true;

    private boolean mIsScrollingDownwards = true;

    private Context mContext;

    private PageChangeListener pageListener;
    private boolean mIsFirstScrollToSecondView = true;
    private boolean mIsFirstScrollToFooter = true;
    private Point mMaxNewsContainerSizes;
    private PointF mMinNewsContainerSizes;
    /**
     * True until the stripe's first-time animation has finished; while true, scroll-driven stripe
     * fading is skipped.
     */
    private boolean mIsFirstAnim;
    /**
     * -1 means the footer is the current page.
     */
    private int mPageNum = 0;
    private boolean mIsTitlePressed;

    /**
     * Height recorded before the stripe is collapsed; animateStripe grows the stripe back by
     * exactly this amount.
     */
    private int mOriginalStripeHeight;

    AnimationScrollListener(Context context, View animView, View newsIcon) {
        L.i("AnimationScrollListener ctr");
        mContext = context;
        mNewsIcon = newsIcon;
        mAnimView = animView;
        // The first-time animation is pending only if the shared preferences say it has not been
        // shown yet.
        mIsFirstAnim = !SharedPrefsUtil.getInstance().wasRedAnimationDisplayed(mContext);
    }

    /**
     * Collapses the stripe to zero height over 200 ms so that animateStripe can later grow it
     * back. It does nothing once the first-time animation is no longer pending.
     */
    void reduceStripeSizeToPrepareForAnimation() {
        if (!mIsFirstAnim) {
            return;
        }
        mOriginalStripeHeight = mAnimView.getHeight();
        ViewPropertyObjectAnimator.animate(mAnimView)
                .setDuration(200)
                .heightBy(-mOriginalStripeHeight)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Setting height 0 on the layout params keeps the collapsed size through
                        // later layouts, and alpha 1 makes the stripe visible again when it
                        // regrows.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAnimView.getLayoutParams();
                        layoutParams.height = 0;
                        mAnimView.setLayoutParams(layoutParams);
                        mAnimView.setAlpha(1f);
                    }
                })
                .get()
                .start();
    }

    /**
     * Returns true only when TutorialManager reports it showed the first-time animation, and
     * starts the stripe animation in that case.
     */
    private boolean checkFirstScrollForAnimation() {
        if (TutorialManager.showRedAnimationIfNeeded(mContext)) {
            animateStripe();
            return true;
        }
        return false;
    }

    /**
     * Height grows back over 600 ms after a 200 ms delay. The left padding swings to 150 and
     * reverses, with repeat count 3 giving four 399 ms legs from 500 ms on. Both run together.
     */
    private void animateStripe() {
        ObjectAnimator heightAnimator = ViewPropertyObjectAnimator.animate(mAnimView)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Clearing the flag only when the height animation ends keeps
                        // changeStripeOpacity blocked until the stripe is back to full height.
                        mIsFirstAnim = false;
                    }
                })
                .setStartDelay(200)
                .setDuration(600)
                .heightBy(mOriginalStripeHeight)
                .get();

        ObjectAnimator paddingAnimator = ViewPropertyObjectAnimator.animate(mAnimView)
                .setStartDelay(500)
                .setDuration(399)
                .leftPadding(150)
                .get();
        paddingAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        paddingAnimator.setRepeatCount(3);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(heightAnimator, paddingAnimator);
        animatorSet.start();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Only the idle state gets here; drag and settle frames are ignored.
        if (newState != RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_SETTLING) {
            try {
                // A missing child, a null tag (turned into "null") or a tag that is neither
                // numeric nor "FOOTER" throws here. The catch then skips the page update and the
                // listener call.
                String pageNumber = String.valueOf(recyclerView.getLayoutManager().getChildAt(0).getTag());
                setPageNumber(pageNumber);
                if (pageListener != null) {
                    pageListener.pageChanged(pageNumber);
                }
            } catch (Exception x) {
                Log.i("check", "crash");
            }
            // Reset on every stop, so a fade block set by setBlockFade lasts only until scrolling
            // ends.
            mIsTitlePressed = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        checkScrollDirection(dy);
        View firstCurrentView = recyclerView.getLayoutManager().getChildAt(0);
        View secondCurrentView = recyclerView.getLayoutManager().getChildAt(1);
        View firstPageViewHeader = findHeader(firstCurrentView);
        // Footer and stripe page may be either of the first two visible children, while the header
        // is looked for only in the first one.
        View footer = findCurrentViewOrTheNextOne(firstCurrentView, secondCurrentView, "FOOTER");

        View stripe = findCurrentViewOrTheNextOne(firstCurrentView, secondCurrentView, "1");
        changeStripeOpacity(stripe);


        changesBetweenFirstAndSecondPage(firstPageViewHeader);

        scalingFooterToBigOrSmall(footer);
    }

    private void setPageNumber(String pageNumber) {
        L.i("AnimationScrollListener page " + pageNumber);
        // Example: tag "FOOTER" gives -1, tag "3" gives 3.
        if ("FOOTER".equals(pageNumber)) {
            mPageNum = -1;
            return;
        }
        mPageNum = Integer.parseInt(pageNumber);
    }

    public int getPage() {
        return mPageNum;
    }

    /**
     * Alpha stays 0, making the stripe fully transparent, when the stripe page is not among the
     * first two children.
     */
    private void changeStripeOpacity(View headerView) {
        float alpha = 0;

        if (null != headerView) {

            // The first call here may start the first-time animation. Either way, opacity is left
            // alone until that animation has ended.
            if (checkFirstScrollForAnimation() || mIsFirstAnim) {
                return;
            }
            final int VIEW_TOP = headerView.getTop();
            final int VIEW_HEIGHT = headerView.getHeight();
            // A top of zero or below means the page is moving up past the top edge; a positive top
            // means it sits lower in the list.
            if (VIEW_TOP >= 0) {

                alpha = calculateDeltaForStripeWhenTransitioningTo(VIEW_HEIGHT, VIEW_TOP);
            } else {

                alpha = calculateDeltaForStripeWhenTransitioningFrom(VIEW_HEIGHT, VIEW_TOP);
            }
        }

        if (alpha != 0 && mIsScrollingDownwards) {
            if (alpha >= 1) {
                // Values above 1 are mirrored below it: alpha 1.25 becomes opacity 0.75.
                mAnimView.setAlpha(2 - alpha);
            } else {
                mAnimView.setAlpha(alpha);
            }
        } else if (alpha != 0) {
            // Only upward (or zero-dy) frames honor the fade block set by setBlockFade.
            if (mIsTitlePressed) {
                return;
            }
            if (alpha >= 1) {
                mAnimView.setAlpha(2 - alpha);
            } else {
                mAnimView.setAlpha(alpha);
            }
        } else {
            mAnimView.setAlpha(alpha);
        }
    }

    private void checkScrollDirection(int dy) {
        // dy of 0 counts as upward.
        if (dy > 0) {
            mIsScrollingDownwards = true;
        } else {
            mIsScrollingDownwards = false;
        }
    }

    /**
     * Example: 300x200 gives a maximum of 300x200 and shrink amounts of 60x40.
     */
    void setTransitionSizePoints(int maxWidth, int maxHeight) {
        mMaxNewsContainerSizes = new Point(maxWidth, maxHeight);
        mMinNewsContainerSizes = new PointF(maxWidth * DECREASE_SIZE_COEFFICIENT, maxHeight * DECREASE_SIZE_COEFFICIENT);
    }

    /**
     * This method is responsible for the transition between first page header and second page.
     * We change width and height of the news icon during scroll operation.
     *
     * @param headerView - header view of the first page, or null when it is not shown.
     */
    private void changesBetweenFirstAndSecondPage(View headerView) {
        float alpha = 0;

        if (null != headerView) {

            final int VIEW_TOP = headerView.getTop();
            final int VIEW_HEIGHT = headerView.getHeight();

            // A header whose top is above zero, or no header at all, leaves alpha 0, which gives
            // the smallest icon size.
            if (VIEW_TOP <= 0) {
                alpha = getOpacityCoefficient(VIEW_HEIGHT, VIEW_TOP);
            }
        }

        // A negative alpha comes only when the top is more than one height above the list.
        if (alpha < 0) {
            return;
        }

        // The full size is measured once, on the first call, so later calls shrink from that size
        // and not from an already shrunk one.
        if (mIsFirstScrollToSecondView) {
            setTransitionSizePoints(mNewsIcon.getMeasuredWidth(),
                    mNewsIcon.getMeasuredHeight());
            mIsFirstScrollToSecondView = false;
        }

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mNewsIcon.getLayoutParams();
        // Example: with max 300x200 and alpha 0.75, the icon becomes 300-60*0.25=285 by
        // 200-40*0.25=190.
        float deltaHeightChange = mMinNewsContainerSizes.y * (1 - alpha);
        float deltaWidthChange = mMinNewsContainerSizes.x * (1 - alpha);

        layoutParams.height = (int) (mMaxNewsContainerSizes.y - deltaHeightChange);
        layoutParams.width = (int) (mMaxNewsContainerSizes.x - deltaWidthChange);
        mNewsIcon.setLayoutParams(layoutParams);
    }

    private void scalingFooterToBigOrSmall(View footerView) {
        float alpha = 0;
        if (footerView != null) {

            final int VIEW_TOP = footerView.getTop();
            final int VIEW_HEIGHT = footerView.getHeight();
            if (VIEW_TOP >= 0) {

                // A footer whose top is below zero keeps alpha 0.
                alpha = getScaleCoefficient(VIEW_HEIGHT, VIEW_TOP);
            }

            View subscribeButtonContainer = footerView.findViewById(R.id.advertisement_container);
            if (subscribeButtonContainer == null) {
                return;
            }

            // Start and end points are captured once, on the first pass that finds the container,
            // and reused on every later frame. Any non-zero alpha reaches the math below only
            // after this capture.
            if (mIsFirstScrollToFooter) {
                mStartSize = new Point(mNewsIcon.getWidth(), mNewsIcon.getHeight());
                mStartLocation = new PointF(mNewsIcon.getX(), mNewsIcon.getY());
                mEndSize = new Point(subscribeButtonContainer.getWidth(), subscribeButtonContainer.getHeight());
                mEndLocation = new PointF(subscribeButtonContainer.getX(), subscribeButtonContainer.getY());
                mIsFirstScrollToFooter = false;
            }
        }

        // A second consecutive zero frame skips the update; the first zero frame still runs, to
        // put the icon back at its start.
        if (alpha == 0 && mScaleZero) {
            return;
        }

        int screenSize = ScreenSizeUtil.getScreenSize(mContext);

        float delta;

        if (screenSize >= 300) {
            Resources resources = mContext.getResources();
            final float scale = resources.getDisplayMetrics().density;
            // 100 dp converted to pixels with rounding, for example 200 px at density 2.0. This is
            // added to the horizontal travel only when ScreenSizeUtil reports 300 or more.
            int pixels = (int) (100 * scale + 0.5f);
            delta = ((mEndLocation.x - mStartLocation.x + pixels) * alpha);
        } else {
            delta = ((mEndLocation.x - mStartLocation.x) * alpha);
        }


        float deltaY = (mEndLocation.y - mStartLocation.y) * alpha;

        float newLocationX = mStartLocation.x + delta;
        float newLocationY = mStartLocation.y + deltaY;


        mNewsIcon.setX(newLocationX);
        mNewsIcon.setY(newLocationY);

        float widthDelta = (mEndSize.x - mStartSize.x) * alpha;
        float heightDelta = (mEndSize.y - mStartSize.y) * alpha;

        int newWidth = (int) (mStartSize.x + widthDelta);
        int newHeight = (int) (mStartSize.y + heightDelta);

        ViewGroup.LayoutParams layoutParams = mNewsIcon.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        mNewsIcon.setLayoutParams(layoutParams);

        // Example: alpha 0.5 gives -2 + 2*0.5 = -1 degrees.
        mNewsIcon.setRotation(START_ANGLE + ANGLE_DIFFERENCE * alpha);

        mScaleZero = false;
        if (alpha == 0) {
            mScaleZero = true;
        }

    }

    /**
     * Concatenating with "" turns a null tag into "null", so an untagged view never matches. The
     * first view is checked before the second.
     */
    private View findCurrentViewOrTheNextOne(View firstView, View secondView, String tagName) {

        if (null != firstView) {
            Object firstViewTagName = firstView.getTag();
            if (("" + firstViewTagName).equals(tagName)) {

                return firstView;
            }
        }

        if (null != secondView) {
            Object secondViewTagName = secondView.getTag();
            if (("" + secondViewTagName).equals(tagName)) {
                return secondView;
            }
        }
        return null;
    }

    private View findHeader(View firstView) {

        if (null != firstView) {
            Object firstViewTagName = firstView.getTag();
            if (("" + firstViewTagName).equals("0")) {
                return firstView;
            }
        }
        return null;
    }

    /**
     * Used when the top is below zero. Example: height 400, top -100 gives 300/400 = 0.75. Values
     * of 0.99 or more snap to 1.
     */
    private float calculateDeltaForStripeWhenTransitioningFrom(int height, int top) {
        float alpha = (1.0f * (top + height)) / height;

        if (alpha >= 0.99f) {
            alpha = 1f;
        }
        return alpha;
    }

    /**
     * Used when the top is zero or above, so the ratio is at least 1. Example: height 400, top 100
     * gives 1.25, which the caller mirrors to 0.75.
     */
    private float calculateDeltaForStripeWhenTransitioningTo(int height, int top) {
        float alpha = (1.0f * (top + height)) / height;

        if (alpha <= 0.99f) {
            alpha = 1f;
        }
        return alpha;
    }

    /**
     * Calculating the coefficient for the first page header transition during scroll operation
     */
    private float getOpacityCoefficient(int height, int top) {
        // Example: height 400, top -100 gives 0.75. Values of 0.99 or more snap to 1, and a top of
        // -400 gives 0.
        float alpha = (1.0f * (top + height)) / height;

        if (alpha >= 0.99f) {
            alpha = 1f;
        }
        return alpha;
    }

    /**
     * Calculating the scale coefficient for footer view during scroll operation
     */
    private float getScaleCoefficient(int height, int top) {
        // Rises as the footer moves up: height 400, top 300 gives 0.25, and top 0 gives 1. A top
        // greater than the height is clamped to 0.
        float alpha = (1.0f * (height - top)) / height;

        if (alpha < 0f) {
            alpha = 0f;
        }

        if (alpha >= 0.99f) {
            alpha = 1f;
        }
        return alpha;
    }

    /**
     * Blocks upward-scroll stripe fading until the next scroll stop clears it.
     */
    void setBlockFade() {
        mIsTitlePressed = true;
    }

    public void setOnPageChangedListener(PageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * Receives the first visible child's tag as text each time scrolling comes to rest, including
     * "FOOTER".
     */
    public interface PageChangeListener {
        void pageChanged(String pageNumber);
    }
}
