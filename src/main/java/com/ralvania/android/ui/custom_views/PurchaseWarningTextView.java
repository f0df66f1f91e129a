/*
 * A text view that shows the purchase warning string with its privacy and terms titles turned into
 * underlined clickable spans. Every constructor runs init, which builds the spans once. Each span
 * calls the PurchaseListener that is current at click time, so setListener may be called after
 * construction.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.ralvania.android.R;
import com.ralvania.android.subclasses.CustomTextViewRubik;

public class PurchaseWarningTextView extends CustomTextViewRubik {

    public interface PurchaseListener {
        void privacyLinkDidClick();

        void termsLinkDidClick();
    }

    /**
     * May stay null; clicks then do nothing beyond the span's own onClick.
     */
    private PurchaseListener listener;

    public PurchaseWarningTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PurchaseWarningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PurchaseWarningTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Make text clickable
     */
    private void init() {
        String purchaseWarning = getResources().getString(R.string.purchase_warning);
        String privacyLinkTitle = getResources().getString(R.string.privacy_hyperlink);
        String termsLinkTitle = getResources().getString(R.string.terms_hyperlink);

        SpannableString spannableString = new SpannableString(purchaseWarning);
        CustomSpannable privacySpannable = new CustomSpannable(privacyLinkTitle) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                if (listener != null) listener.privacyLinkDidClick();
            }
        };

        // Only the first occurrence of the title is linked; if the title is absent from the
        // warning, no span is set and that link is not clickable. Example: the title "Terms" in
        // "You accept Terms" starts at 11, so the span covers 11 to 16.
        int startIndexOfLink = purchaseWarning.indexOf(privacyLinkTitle);
        if (startIndexOfLink != -1) {
            spannableString.setSpan(privacySpannable, startIndexOfLink, startIndexOfLink + privacyLinkTitle.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        CustomSpannable termsSpannable = new CustomSpannable(termsLinkTitle) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                if (listener != null) listener.termsLinkDidClick();
            }
        };

        startIndexOfLink = purchaseWarning.indexOf(termsLinkTitle);
        if (startIndexOfLink != -1) {
            spannableString.setSpan(termsSpannable, startIndexOfLink, startIndexOfLink + termsLinkTitle.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        //Enable user clicking the text
        this.setMovementMethod(LinkMovementMethod.getInstance());

        this.setText(spannableString);
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setListener(PurchaseListener listener){
        this.listener = listener;
    }


    /**
     * Clickable span that keeps the link title it was made with, which getUrl returns.
     */
    class CustomSpannable extends ClickableSpan {
        String Url;

        public CustomSpannable(String url) {
            Url = url;
        }

        @Override
        public void onClick(View widget) {
            //Don't count on this to do anything
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            // super is not called, so the span only adds an underline and the text keeps the
            // view's normal color instead of the link color.
            ds.setUnderlineText(true);
        }

        public String getUrl() {
            return Url;
        }
    }
}
