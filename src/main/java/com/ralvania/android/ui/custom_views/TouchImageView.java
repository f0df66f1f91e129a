/*
 * Keeps its own Matrix. Until the first pinch, the image is shown with FIT_CENTER. The first zoom
 * copies the fitted matrix and switches to the MATRIX scale type. After that, pinches scale about
 * the fingers' focus point and one-finger moves translate the image. Every change is clamped so
 * the image leaves no needless gaps at its edges. A new bitmap, a size change, or zooming back to
 * 1 all return the view to FIT_CENTER.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ralvania.android.utils.Constants;

/**
 * An ImageView that fits its image and lets the user pinch to zoom in (up to three times) and drag
 * the zoomed image. A tap still reaches the click listener. While zoomed, it tells a parent pager
 * that it can scroll horizontally, so the pager does not take the drag.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;

    private final Matrix mMatrix = new Matrix();
    private final PointF mLastTouch = new PointF();
    /**
     * The gesture phase: DRAG after a finger goes down, ZOOM once a pinch begins, NONE otherwise.
     * Only DRAG moves the image.
     */
    private byte mState = Constants.TouchImageState.NONE;
    /**
     * The zoom relative to the fitted image; 1 is not zoomed.
     */
    private float mZoom = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mState = Constants.TouchImageState.ZOOM;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        resetZoom();
        super.setImageBitmap(bm);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event first, so a pinch or a confirmed tap is noticed before
        // the drag handling below.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                // Every new touch starts as a drag. The scale detector switches it to ZOOM if a
                // second finger starts a pinch.
                mState = Constants.TouchImageState.DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags at zoom 1 are ignored, which leaves horizontal swipes to a parent pager.
                if (mState == Constants.TouchImageState.DRAG && mZoom > 1f) {
                    mMatrix.postTranslate(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
                    keepImageOnScreen();
                    setImageMatrix(mMatrix);
                }
                // The last touch is updated even when not dragging, so the first move after a
                // pinch does not jump by the whole distance since the last down.
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends the gesture. The remaining finger does not
                // drag until a new touch starts.
                mState = Constants.TouchImageState.NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mState = Constants.TouchImageState.NONE;
                break;
        }
        // Consuming every event keeps the whole gesture stream coming to this view. Clicks arrive
        // through the tap detector instead.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF imageRect = getImageRect();
        if (mZoom <= 1f || imageRect == null) {
            return false;
        }
        // A negative direction asks whether content lies to the left.
        return direction < 0 ? imageRect.left < 0 : imageRect.right > getWidth();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Zooming starts from the fitted image.
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The product is clamped to the range 1 to 3. For example, at zoom 2 a factor of 2 gives
        // 3, not 4, and the matrix is then scaled by 3/2.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        if (newZoom == 1f) {
            resetZoom();
            return;
        }
        // Scaling by the ratio of the new zoom to the old one keeps mZoom equal to the total scale
        // applied since the fit.
        mMatrix.postScale(newZoom / mZoom, newZoom / mZoom, focusX, focusY);
        mZoom = newZoom;
        keepImageOnScreen();
        setImageMatrix(mMatrix);
    }

    /**
     * An image larger than the view keeps its edges outside the view; a smaller one is centered.
     */
    private void keepImageOnScreen() {
        RectF rect = getImageRect();
        if (rect == null) {
            return;
        }
        // Example on a view 1000 px wide: a 600 px image with left at 100 moves by 400/2 - 100 =
        // 100, which centers it. A 2000 px image with left at 50 moves by -50, so its left edge
        // meets the view's.
        float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                : rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
        float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                : rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
        mMatrix.postTranslate(dx, dy);
    }

    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // The drawable's intrinsic bounds, mapped through mMatrix, give where the image is drawn.
        // This matches the screen only once the scale type is MATRIX, which is why callers check
        // mZoom first.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    private void resetZoom() {
        mZoom = 1f;
        // Clearing the matrix and returning to FIT_CENTER makes the next pinch copy the fitted
        // matrix again, instead of building on an old transform.
        mMatrix.reset();
        mState = Constants.TouchImageState.NONE;
        setScaleType(ScaleType.FIT_CENTER);
    }
}
