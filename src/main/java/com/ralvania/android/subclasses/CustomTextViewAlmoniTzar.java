/*
 * Replaces the TextView's typeface with a font loaded from the app's assets. It picks the bold or
 * regular file from the style that the constructor's attributes already set.
 */
package com.ralvania.android.subclasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvania.android.utils.Constants;

/**
 * A TextView in the Almoni Tzar font: the bold cut when the text style is bold, else the regular
 * one.
 */
public class CustomTextViewAlmoniTzar extends TextView {

    public CustomTextViewAlmoniTzar(Context context) {
        super(context);
        init();
    }

    public CustomTextViewAlmoniTzar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextViewAlmoniTzar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the font; subclasses may call it again after their own setup.
     */
    protected void init() {
        // The layout editor's preview cannot load asset fonts, so it keeps the default typeface.
        if (isInEditMode()) {
            return;
        }
        // This check runs after super() has applied textStyle from the attributes. With no
        // typeface set at all, the text counts as regular.
        boolean isBold = getTypeface() != null && getTypeface().isBold();
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                isBold ? Constants.FontPath.ALMONI_TZAR_BOLD : Constants.FontPath.ALMONI_TZAR_REGULAR));
    }
}
