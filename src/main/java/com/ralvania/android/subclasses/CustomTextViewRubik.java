/*
 * Swaps the TextView font for the Rubik regular asset in every constructor. It always uses the
 * regular file, whatever text style the layout sets.
 */
package com.ralvania.android.subclasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Rubik font.
 */
public class CustomTextViewRubik extends TextView {

    private static final String RUBIK_REGULAR = "fonts/Rubik-Regular.ttf";

    public CustomTextViewRubik(Context context) {
        super(context);
        init();
    }

    public CustomTextViewRubik(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextViewRubik(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }
        // A new Typeface is created from the asset file for each view instance.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), RUBIK_REGULAR));
    }
}
