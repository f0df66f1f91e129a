// Stand-in for Page of the Radaee PDF reader SDK, which is not served (see Document): a page's size
// and its links, in points from the page's lower left corner.
package com.radaee.pdf;

import java.util.List;

public class Page {

    public static class Annotation {

        private final float mLeft;
        private final float mBottom;
        private final float mRight;
        private final float mTop;
        private final String mUri;

        Annotation(float left, float bottom, float right, float top, String uri) {
            mLeft = left;
            mBottom = bottom;
            mRight = right;
            mTop = top;
            mUri = uri;
        }

        public String GetURI() {
            return mUri;
        }
    }

    final float mWidth;
    final float mHeight;
    private final List<Annotation> mAnnotations;

    Page(float width, float height, List<Annotation> annotations) {
        mWidth = width;
        mHeight = height;
        mAnnotations = annotations;
    }

    /**
     * The link at the point (in points, y upwards from the bottom), or null.
     */
    public Annotation GetAnnotFromPoint(float x, float y) {
        // Only URI links are held (see Document.Open), so a point on any other annotation gives
        // null, where the SDK returns that annotation.
        for (Annotation annotation : mAnnotations) {
            if (x >= annotation.mLeft && x <= annotation.mRight && y >= annotation.mBottom && y <= annotation.mTop) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * The page holds no native resources here.
     */
    public void Close() {
    }
}
