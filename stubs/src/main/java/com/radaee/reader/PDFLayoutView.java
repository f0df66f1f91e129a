// Stand-in for PDFLayoutView of the Radaee PDF reader SDK, which is not served (see
// com.radaee.pdf.Document). It draws each page of the open document as a blank white page of the
// page's size, fitted into the view and stacked one under the other, zooms by pinch (OnPDFZoomStart
// and OnPDFZoomEnd) and pans while zoomed. A tap on a link of the page goes to OnPDFAnnotTapped,
// any other tap to OnPDFBlankTapped, a double tap to OnPDFDoubleTapped.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PDFLayoutView extends View {

    /**
     * Only the tap, double-tap and zoom callbacks are ever called here; the SDK also reports page
     * changes, selections and opened links through the others.
     */
    public interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);

        void OnPDFPageChanged(int pageno);

        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot);

        void OnPDFBlankTapped();

        void OnPDFSelectEnd(String text);

        void OnPDFOpenURI(String uri);

        void OnPDFOpenJS(String js);

        void OnPDFOpenMovie(String path);

        void OnPDFOpenSound(int[] paras, String path);

        void OnPDFOpenAttachment(String path);

        void OnPDFOpen3D(String path);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        boolean OnPDFDoubleTapped(PDFLayoutView view, PDFLayout layout, float x, float y);
    }

    private static final float MAX_SCALE = 4f;

    private final Paint mPagePaint = new Paint();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private Document mDocument;
    private PDFLayout mLayout;
    private PDFLayoutListener mListener;
    /**
     * The zoom over the fitted pages (1 is fitted) and the pan, in view pixels.
     */
    private float mScale = 1f;
    private float mOffsetX;
    private float mOffsetY;

    public PDFLayoutView(Context context) {
        this(context, null);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPagePaint.setColor(Color.WHITE);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) {
                    mListener.OnPDFDoubleTapped(PDFLayoutView.this, mLayout, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moveBy(-distanceX, -distanceY);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.OnPDFZoomStart();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = scale / mScale;
                mScale = scale;
                // the point under the fingers stays where it is
                moveBy((detector.getFocusX() - mOffsetX) * (1f - factor), (detector.getFocusY() - mOffsetY) * (1f - factor));
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mListener != null) {
                    mListener.OnPDFZoomEnd();
                }
            }
        });
    }

    public void PDFOpen(Document document, PDFLayoutListener listener) {
        mDocument = document;
        mLayout = new PDFLayout(document);
        mListener = listener;
        setScaleToDefault();
    }

    public void PDFClose() {
        mDocument = null;
        mLayout = null;
        mListener = null;
        invalidate();
    }

    public boolean PDFIsOpen() {
        return mDocument != null;
    }

    public void setScaleToDefault() {
        mScale = 1f;
        mOffsetX = 0f;
        mOffsetY = 0f;
        invalidate();
    }

    public float getScale() {
        return mScale;
    }

    /**
     * The stand-in has no mode (selection, ink, ...) other than none, status 0.
     */
    public void setStatus(int status) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDocument == null) {
            return;
        }
        canvas.save();
        canvas.translate(mOffsetX, mOffsetY);
        canvas.scale(mScale, mScale);
        for (int i = 0; i < mDocument.GetPageCount(); i++) {
            canvas.drawRect(fittedPageRect(i), mPagePaint);
        }
        canvas.restore();
    }

    /**
     * View pixels per point at zoom 1: the largest page fits whole into the view.
     */
    private float fitScale() {
        float[] maxSize = mDocument.GetPagesMaxSize();
        if (maxSize[0] <= 0f || maxSize[1] <= 0f) {
            return 0f;
        }
        return Math.min(getWidth() / maxSize[0], getHeight() / maxSize[1]);
    }

    /**
     * The page at zoom 1, centred across; a document of one page is centred down the view too.
     */
    private RectF fittedPageRect(int pageno) {
        float fit = fitScale();
        float width = mDocument.GetPageWidth(pageno) * fit;
        float height = mDocument.GetPageHeight(pageno) * fit;
        float top = 0f;
        for (int i = 0; i < pageno; i++) {
            top += mDocument.GetPageHeight(i) * fit;
        }
        if (mDocument.GetPageCount() == 1) {
            top = (getHeight() - height) / 2f;
        }
        float left = (getWidth() - width) / 2f;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Pans, keeping the zoomed pages over the whole view where they are large enough.
     */
    private void moveBy(float dx, float dy) {
        float contentHeight = getHeight();
        if (mDocument != null && mDocument.GetPageCount() > 0) {
            contentHeight = Math.max(contentHeight, fittedPageRect(mDocument.GetPageCount() - 1).bottom);
        }
        mOffsetX = Math.max(Math.min(0f, getWidth() * (1f - mScale)), Math.min(0f, mOffsetX + dx));
        mOffsetY = Math.max(Math.min(0f, getHeight() - contentHeight * mScale), Math.min(0f, mOffsetY + dy));
        invalidate();
    }

    private void onTap(float x, float y) {
        if (mDocument == null || mListener == null) {
            return;
        }
        float contentX = (x - mOffsetX) / mScale;
        float contentY = (y - mOffsetY) / mScale;
        float fit = fitScale();
        for (int i = 0; i < mDocument.GetPageCount() && fit > 0f; i++) {
            RectF rect = fittedPageRect(i);
            if (rect.contains(contentX, contentY)) {
                float pageX = (contentX - rect.left) / fit;
                float pageY = mDocument.GetPageHeight(i) - (contentY - rect.top) / fit;
                Page.Annotation annotation = mDocument.GetPage(i).GetAnnotFromPoint(pageX, pageY);
                if (annotation != null) {
                    mListener.OnPDFAnnotTapped(new VPage(i), annotation);
                    return;
                }
                break;
            }
        }
        mListener.OnPDFBlankTapped();
    }
}
