/*
 * Shows the promotion success screen with the number of free days granted and tells the host
 * activity that the promotion succeeded. The day count comes from the days argument that the code
 * and fail fragments set. getDays turns that count into a phrase, which onCreateView places
 * between two string resources. onResume calls the success hook on NewspaperActivityOnline or
 * FreeArticlesActivity. The close button removes the fragment and hides the blocker container on
 * newspaper and article hosts.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.ui.free_section.article_viewer_screens.ArticleViewerActivity;
import com.ralvania.android.ui.free_section.free_articles_screen.FreeArticlesActivity;
import com.ralvania.android.ui.paid_section.newspaper.activities.NewspaperActivityOnline;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.TrackerUtil;

public class PromotionCodeSuccessFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = PromotionCodeSuccessFragment.class.getName();

    @BindView(R.id.iv_promotion_close_btn)
    View mCloseBtn;
    @BindView(R.id.tv_success_promotion_time_text)
    TextView mTvSuccessTime;

    /**
     * Bundle.getInt returns 0 when the key is absent, and getDays then renders it through its
     * final branch.
     */
    private int mFreeDays =0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_promotion_success, container, false);
        ButterKnife.bind(this, rootView);
        mFreeDays = getArguments().getInt("days");

        L.d(TAG,"number of days from promotion fragment: "+mFreeDays);
        mCloseBtn.setOnClickListener(this);
        // With 21 days the text is promotion_success_timeline_1 + " 21 " + the day string + "." +
        // promotion_success_timeline_2, since getDays adds the leading space.
        mTvSuccessTime.setText(getString(R.string.promotion_success_timeline_1)
                + getDays() +"."+ getString(R.string.promotion_success_timeline_2));

        setHeader(rootView);

        TrackerUtil.sendPromotionSuccessScreen(getActivity());

        return rootView;
    }

    @Override
    public void onResume() {
        // This runs on every resume, not only the first, so the host hook can be called more than
        // once for one promotion; hosts other than these two get no call.
        super.onResume();

        if(activityIsNewspaper())
            ((NewspaperActivityOnline)getActivity()).onPromotionSuccess();
        else if(activityIsFeed())
            ((FreeArticlesActivity)getActivity()).promotionSuccess();
    }

    /**
     * The header is styled as on the fail screen: any exception, such as a missing id or a view of
     * another type, is caught and only logged.
     */
    private  void setHeader(View view){
        try {
            TextView textView = (TextView)view.findViewById(R.id.tv_promotion_header);
            textView.setTextColor(ContextCompat.getColor(getActivity(), android
                    .R.color.holo_red_dark));
            textView.setTypeface(null, Typeface.BOLD);
            ImageView closeBtn = (ImageView)view.findViewById(R.id.iv_promotion_close_btn);
            closeBtn.setColorFilter(ContextCompat.getColor(getActivity(), android
                    .R.color.transparent));
        }catch (Exception e){
            L.e(TAG, "check id's haven't changed for the header layout");
        }
    }

    private boolean activityIsFeed(){
        return (getActivity() instanceof FreeArticlesActivity);
    }

    private boolean activityIsNewspaper(){
        return (getActivity() instanceof NewspaperActivityOnline);
    }

    private boolean activityIsArticle(){
        return (getActivity() instanceof ArticleViewerActivity);
    }

    /**
     * Picks the wording by count: 1 and 2 have their own strings, 3 to 10 use the days string, 11
     * to 364 use the day string and 365 uses the year string. Every other value, including 0,
     * negatives and counts above 365, falls back to the number plus the day string, so for example
     * 7 gives "7 " + days.
     */
    private String getDays(){
        String days ="";

            if (mFreeDays == 1)
                days = getString(R.string.one_day);
            else if (mFreeDays == 2)
                days = getString(R.string.two_days);
            else if (mFreeDays > 2 && mFreeDays < 11)
                days = mFreeDays + " " + getString(R.string.days);
            else if (mFreeDays > 10 && mFreeDays < 365)
                days = mFreeDays + " " + getString(R.string.day);
            else if(mFreeDays == 365)
                days = getString(R.string.year);
            else
                days = mFreeDays +" "+ getString(R.string.day);

        // The leading space separates the phrase from promotion_success_timeline_1 in
        // onCreateView.
        days = " " + days;
        return days;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_promotion_close_btn){

            getActivity().getSupportFragmentManager().beginTransaction().remove(this)
                    .commitAllowingStateLoss();
            // Newspaper hosts also get showScreensOnTop(false), article hosts only hide the
            // container, and any other host only loses the fragment.
            if(activityIsNewspaper()){
                ((NewspaperActivityOnline)getActivity()).getArticleBlockerFragmentManager()
                        .getFragmentContainer().setVisibility(View.GONE);
                ((NewspaperActivityOnline)getActivity()).showScreensOnTop(false);
            }else if(activityIsArticle()){
                ((ArticleViewerActivity)getActivity()).getArticleBlockerFragmentManager()
                        .getFragmentContainer().setVisibility(View.GONE);
            }
            DeviceUtil.hideKeyboard(getActivity());
        }
    }
}
