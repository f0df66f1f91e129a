/*
 * Shows a three-page swipeable help guide with a dot indicator, plus an exit button and a button
 * that opens a support email. The pages come from HelpPagerEnum, whose order fixes which layout
 * appears at each pager position. HelpPagerAdapter inflates a page's layout when the ViewPager
 * asks for it and removes the page when it is dropped. onCreate binds views before it builds the
 * pager and the listeners, since both use the bound fields.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.help_screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.ui.base_screen.BaseActivity;
import com.ralvania.android.utils.IntentUtil;
import com.ralvania.android.utils.SharedPrefsUtil;

import me.relex.circleindicator.CircleIndicator;

public class HelpGuideActivity extends BaseActivity {

    // Layout widgets
    @BindView(R.id.help_exit_button)
    protected ImageView mExitButton;
    @BindView(R.id.help_call_yediot_text_button)
    protected TextView mCallButton;
    @BindView(R.id.zero_me)
    protected TextView mZeroMeTV;
    @BindView(R.id.help_pager)
    protected ViewPager mPager;
    @BindView(R.id.pager_indicator)
    protected CircleIndicator mIndicator;

    // Override methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_guide_screen);

        ButterKnife.bind(this);

        // Set content

        initPager();

        // Set click listeners
        setClickListeners();

        SharedPrefsUtil.getInstance().saveIsAnimationStatusUpd(this, true);

        mZeroMeTV.setVisibility(View.GONE);

    }

    private void initPager() {

        mPager.setAdapter(new HelpPagerAdapter(this));
        // values().length is 3, one past the last index; ViewPager clamps it to 2, so the guide
        // opens on READ, the last page.
        mPager.setCurrentItem(HelpPagerEnum.values().length);
        // The indicator is attached after the adapter is set, because it takes its dot count from
        // the pager's adapter.
        mIndicator.setViewPager(mPager);
    }

    private void setClickListeners() {

        mExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove this activity from stack
                onBackPressed();
            }
        });

        mCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three form values are passed as null, and the intent is started directly,
                // without the chooser that ContactActivity wraps around the same call.
                Intent intent = IntentUtil.getInstance().startSupportMailIntent(
                        HelpGuideActivity.this,
                        null,
                        null,
                        null);

                startActivity(intent);
            }
        });
    }

    /**
     * Declaration order is the page order: FEED at position 0 shows help_pager_screen_3, and READ
     * at position 2 shows help_pager_screen_1.
     */
    private enum HelpPagerEnum {

        FEED(R.layout.help_pager_screen_3),
        PDF(R.layout.help_pager_screen_2),
        READ(R.layout.help_pager_screen_1);

        private int mLayoutResId;

        HelpPagerEnum(int layoutResId) {
            mLayoutResId = layoutResId;
        }

        public int getLayoutResId() {
            return mLayoutResId;
        }
    }

    // Utility classes

    private class HelpPagerAdapter extends PagerAdapter {

        private Context mContext;

        HelpPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            // The position indexes the enum values directly, so it must stay below getCount, which
            // returns the same values().length.
            HelpPagerEnum guidePage = HelpPagerEnum.values()[position];
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with attachToRoot false and then added by hand, so the returned layout is
            // the same view that isViewFromObject compares and destroyItem removes.
            ViewGroup layout = (ViewGroup) inflater.inflate(guidePage.getLayoutResId(), collection, false);
            collection.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return HelpPagerEnum.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
