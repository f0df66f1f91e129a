/*
 * Covers the image in solid black once setRect supplies a rectangle, except inside that rectangle,
 * which is cleared to transparent. setRect stores the rect and invalidates the view. onDraw draws
 * the image, then the black fill, then the cut-out.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class OverlayWithHoleImageView extends AppCompatImageView {
    private Paint mPaint;
    private Xfermode mXferMode;
    private RectF mRectF;

    public OverlayWithHoleImageView(Context context) {
        super(context);
        init();
    }

    public OverlayWithHoleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlayWithHoleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setRect(RectF rect) {
        mRectF = rect;
        invalidate();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXferMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // A software layer lets CLEAR erase this view's pixels to transparent, so whatever lies
        // behind shows through the hole.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no rect, only the image is drawn.
        if (mRectF != null) {
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(mPaint);
            mPaint.setXfermode(mXferMode);
            canvas.drawRect(mRectF, mPaint);
            // Reset so the next frame's full-canvas fill paints normally instead of clearing.
            mPaint.setXfermode(null);
        }
    }
}
