/*
 * Keeps the centred item of the last-seven-papers carousel visually distinct. While the user
 * drags, ScrollListener blends overlay colour and component alpha between the outgoing and
 * incoming holders in step with scroll progress. Once an item settles, OnItemChangedListener gives
 * it the full current-item look and enables only its page image. Both classes share the static
 * current-item overlay colour, which each constructor loads from the same colour resource, so
 * either listener can be created first.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers.ready_for_download;

import android.animation.ArgbEvaluator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.ralvania.android.R;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.utils.FloatEvaluator;

class Last7PapersListeners {

    /**
     * Both listeners read this value, and it stays at its default until one of the two
     * constructors runs.
     */
    private static int sCurrentOverlayColor;

    static class OnItemChangedListener implements DiscreteScrollView.OnItemChangedListener<Last7DaysAdapter.Last7DaysItemVH> {

        DiscreteScrollView mDiscreteScrollView;

        OnItemChangedListener(DiscreteScrollView mDiscreteScrollView){
            sCurrentOverlayColor = ContextCompat.getColor(RalvaniaApp.getInstance(), R.color.Last7PapersCurrentItemOverlay);
            this.mDiscreteScrollView = mDiscreteScrollView;
        }

        @Override
        public void onCurrentItemChanged(@Nullable Last7DaysAdapter.Last7DaysItemVH currentHolder, int adapterPosition) {
            // Nothing is styled when no current holder is supplied.
            if (currentHolder == null) return;

            currentHolder.setOverlayColor(sCurrentOverlayColor);
            currentHolder.setComponentsAlpha(1);

            // Only the centred page image is enabled, and the holders one position either side are
            // disabled below, so only the centred page reacts.
            currentHolder.mPageIV.setEnabled(true);

            Last7DaysAdapter.Last7DaysItemVH previousHolder = (Last7DaysAdapter.Last7DaysItemVH) mDiscreteScrollView.getViewHolder(adapterPosition - 1);
            // Returns the current ViewHolder on the position with the specified adapter position
            if (previousHolder != null) {
                previousHolder.mPageIV.setEnabled(false);
            }

            Last7DaysAdapter.Last7DaysItemVH nextHolder = (Last7DaysAdapter.Last7DaysItemVH) mDiscreteScrollView.getViewHolder(adapterPosition + 1);
            // Returns the current ViewHolder on the position with the specified adapter position
            if (nextHolder != null) {
                nextHolder.mPageIV.setEnabled(false);
            }
        }
    }

    static class ScrollListener implements com.yarolegovich.discretescrollview.DiscreteScrollView.ScrollListener<Last7DaysAdapter.Last7DaysItemVH> {
        private ArgbEvaluator mArgbEvaluator;
        private FloatEvaluator mFloatEvaluator;
        private int mOverlayColor;

        ScrollListener(){
            final RalvaniaApp ralvaniaApp = RalvaniaApp.getInstance();
            mArgbEvaluator = new ArgbEvaluator();
            mFloatEvaluator = new FloatEvaluator();
            mOverlayColor = ContextCompat.getColor(ralvaniaApp, R.color.Last7PapersItemOverlay);
            sCurrentOverlayColor = ContextCompat.getColor(ralvaniaApp, R.color.Last7PapersCurrentItemOverlay);
        }

        @Override
        public void onScroll(float position, @NonNull Last7DaysAdapter.Last7DaysItemVH currentHolder, @NonNull Last7DaysAdapter.Last7DaysItemVH newCurrent) {
            // The sign only gives the scroll direction, and the absolute value is the fraction of
            // the way to the new item. For example, 0.25 moves the old holder a quarter of the way
            // toward the plain overlay colour and sets its alpha to 0.75, while the new holder
            // gets alpha 0.25.
            position = Math.abs(position);
            currentHolder.setOverlayColor(interpolate(position, sCurrentOverlayColor, mOverlayColor));
            newCurrent.setOverlayColor(interpolate(position, mOverlayColor, sCurrentOverlayColor));

            currentHolder.setComponentsAlpha(interpolateAlpha(position, 1f, 0f));
            newCurrent.setComponentsAlpha(interpolateAlpha(position, 0f, 1f));
        }

        private float interpolateAlpha(float fraction, float from, float to) {
            return mFloatEvaluator.evaluate(fraction, from, to);
        }

        /**
         * ArgbEvaluator blends each colour channel separately and returns an Object, hence the
         * cast back to int.
         */
        private int interpolate(float fraction, int startValue, int endValue) {
            return (int) mArgbEvaluator.evaluate(fraction, startValue, endValue);
        }

    }
}
