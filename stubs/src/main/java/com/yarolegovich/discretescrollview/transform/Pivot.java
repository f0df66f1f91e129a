// Stand-in for Pivot (com.yarolegovich:discrete-scrollview, not served; see DiscreteScrollView): the
// point of an item that a transformer scales around.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Each axis has only CENTER here. The library also offers LEFT and RIGHT for X, and TOP and BOTTOM
 * for Y.
 */
public class Pivot {

    public enum X {
        CENTER;

        void setOn(View view) {
            view.setPivotX(view.getWidth() * 0.5f);
        }
    }

    public enum Y {
        CENTER;

        void setOn(View view) {
            view.setPivotY(view.getHeight() * 0.5f);
        }
    }
}
