// Stand-in for LoadingDots (com.eyalbira.loadingdots), which is not served: a row of three grey dots
// that jump one after another between startAnimation() and stopAnimation().
package com.eyalbira.loadingdots;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public class LoadingDots extends LinearLayout {

    private static final int DOTS_COUNT = 3;
    private static final int JUMP_DURATION_MS = 400;

    private final View[] mDots = new View[DOTS_COUNT];
    private final float mJumpHeight;
    private ValueAnimator mAnimator;

    public LoadingDots(Context context) {
        this(context, null);
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs reach only LinearLayout: the library's own attributes, such as dot color, count, size
     * and jump height, are not read, so every instance shows three grey 8dp dots.
     */
    public LoadingDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(8 * density);
        int space = Math.round(4 * density);
        mJumpHeight = size;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(0, size, 0, 0);
        for (int i = 0; i < DOTS_COUNT; i++) {
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(Color.GRAY);
            View dot = new View(context);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(space, 0, space, 0);
            addView(dot, params);
            mDots[i] = dot;
        }
    }

    public void startAnimation() {
        if (mAnimator != null) {
            return;
        }
        // One pass of the animated value from 0 to DOTS_COUNT lifts dot i during [i, i + 1).
        mAnimator = ValueAnimator.ofFloat(0f, DOTS_COUNT);
        mAnimator.setDuration(DOTS_COUNT * JUMP_DURATION_MS);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                for (int i = 0; i < DOTS_COUNT; i++) {
                    float phase = value - i;
                    boolean jumping = phase >= 0f && phase < 1f;
                    mDots[i].setTranslationY(jumping ? (float) (-Math.sin(Math.PI * phase) * mJumpHeight) : 0f);
                }
            }
        });
        mAnimator.start();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        for (View dot : mDots) {
            dot.setTranslationY(0f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
