/*
 * Float animation evaluator whose curve depends on the start: from 0 it returns (fraction ×
 * range)³, otherwise start + 3 × fraction × range.
 */
package com.ralvania.android.utils;

import android.animation.TypeEvaluator;

public class FloatEvaluator implements TypeEvaluator<Float> {
    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {

        // E.g. 0→2 at fraction 0.5 gives (0.5 × 2)³ = 1, while 1→2 at 0.5 gives 1 + 0.5 × 3 × 1 =
        // 2.5.
        if (startValue == 0) {
            return startValue + (float) Math.pow( fraction * (endValue - startValue), 3);
        } else {
            return startValue + fraction * 3 * (endValue - startValue);
        }

    }
}
