package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that records the drawable's displayed size after the image matrix scale.
 */
public class SizeAwareImageView extends AppCompatImageView {

    private static final int MATRIX_VALUES_SIZE = 9;

    private int mOriginalWidth;
    private int mOriginalHeight;

    /**
     * Size of the image after scaling, computed from the image matrix
     */
    private int mActualWidth;
    private int mActualHeight;

    /**
     * One array is reused on every measure pass instead of being allocated each time.
     */
    private float[] mValuesArray;

    public SizeAwareImageView(Context context) {
        super(context);
        mValuesArray = new float[MATRIX_VALUES_SIZE];
    }

    public SizeAwareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValuesArray = new float[MATRIX_VALUES_SIZE];
    }

    public SizeAwareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mValuesArray = new float[MATRIX_VALUES_SIZE];
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //Get matrix values
        getImageMatrix().getValues(mValuesArray);

        //Extract #0 and #4 of the values (both represent scale)
        float scaleX = mValuesArray[0];
        // Only scale is read, so any rotation or skew in the matrix is not reflected in the
        // result.
        float scaleY = mValuesArray[4];

        // get drawable (could also get bitmap from drawable here)
        final Drawable drawable = getDrawable();
        // Without a drawable the previous sizes are kept, so getActualWidth returns the last
        // value, or 0 if none was measured.
        if (drawable == null) {
            return;// don't do anything here if there is no drawable
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without an intrinsic
        // size, which makes the result negative. Example: width 400 at scale 0.5 gives
        // mActualWidth 200.
        int origW = drawable.getIntrinsicWidth();
        int origH = drawable.getIntrinsicHeight();
        // calculate the scaled dimensions
        mActualWidth = Math.round(origW * scaleX);
        mActualHeight = Math.round(origH * scaleY);
    }

    public void setOriginalWidth(int w) {
        mOriginalWidth = w;
    }

    public void setOriginalHeight(int h) {
        mOriginalHeight = h;
    }

    /**
     * Returns the scaled width computed in onMeasure.
     */
    public int getActualWidth() {
        return mActualWidth;
    }
}
