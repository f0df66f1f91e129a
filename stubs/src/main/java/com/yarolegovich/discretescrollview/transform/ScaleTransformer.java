// Stand-in for ScaleTransformer (com.yarolegovich:discrete-scrollview, not served; see
// DiscreteScrollView): the centred item at full size, its neighbours down to the minimum scale.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private Pivot.X mPivotX = Pivot.X.CENTER;
    private Pivot.Y mPivotY = Pivot.Y.CENTER;
    private float mMinScale = 0.8f;

    @Override
    public void transformItem(View item, float position) {
        mPivotX.setOn(item);
        mPivotY.setOn(item);
        // Full size is fixed at 1 here, while the library's Builder also has setMaxScale. For
        // example, a minimum of 0.8 at position 0.5 gives 0.9.
        float scale = mMinScale + (1f - mMinScale) * (1f - Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {

        private final ScaleTransformer mTransformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            mTransformer.mMinScale = scale;
            return this;
        }

        public Builder setPivotX(Pivot.X pivot) {
            mTransformer.mPivotX = pivot;
            return this;
        }

        public Builder setPivotY(Pivot.Y pivot) {
            mTransformer.mPivotY = pivot;
            return this;
        }

        public ScaleTransformer build() {
            return mTransformer;
        }
    }
}
