/*
 * Builds all of its content in the constructor: a padded, centered text view whose message depends
 * on the type. Any type other than 5 shows the article text.
 */
package com.ralvania.android.ui.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralvania.android.R;

/**
 * Tells a guest that the trial is open to them: type 5 for the newspaper, 6 for an article. A tap
 * closes it.
 */
public class TrialDialog extends Dialog {

    public TrialDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView message = new TextView(context);
        // This converts 24 dp to pixels; on a screen with density 2, the padding is 48 px.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setGravity(Gravity.CENTER);
        // The size is in scaled pixels, so it follows the user's font-size setting.
        message.setTextSize(18);
        message.setText(type == 5 ? R.string.trial_newspaper_message : R.string.trial_article_message);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(message);
    }
}
