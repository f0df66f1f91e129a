/*
 * Feeds a horizontal row of section headlines, one drawn in a highlight colour, and reports taps
 * as section indices to an IMoveToSection listener. In endless mode the adapter claims
 * Integer.MAX_VALUE items and maps each adapter position back onto the list with a modulo, so the
 * same headlines repeat as the row scrolls; otherwise each headline appears once. setRedHeadline
 * stores the highlighted data index and rebinds every row so the colours follow it.
 */
package com.ralvania.android.ui.paid_section.newspaper.quick_nav;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvania.android.R;
import com.ralvania.android.ui.paid_section.newspaper.quick_nav.adapters.ThumbnailsAdapter;

import java.util.List;

class MusafimHeadlinesAdapter extends RecyclerView.Adapter<MusafimHeadlinesAdapter.MusafimViewHolder> {
    private final String TAG = ThumbnailsAdapter.class.getSimpleName();
    private Activity mActivity;
    private List<String> mDataList;
    private IQuickNavigation.IMoveToSection mSectionClickListener;
    /**
     * Index into mDataList, not an adapter position; it starts at 0, so the first headline is
     * highlighted until set.
     */
    private int mRedHeadlinePosition;
    private boolean mShouldBeEndless;

    MusafimHeadlinesAdapter(Activity activity, List<String> list, IQuickNavigation.IMoveToSection sectionClickListener,  boolean shouldBeEndless) {
        mActivity = activity;
        mDataList = list;
        mSectionClickListener = sectionClickListener;
        mShouldBeEndless = shouldBeEndless;
    }

    @Override
    public int getItemCount() {
        if (mShouldBeEndless) {
            return Integer.MAX_VALUE;
        } else {
            return mDataList.size();
        }
    }

    @Override
    public MusafimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusafimViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.musafim_headline, parent, false));
    }

    @Override
    public void onBindViewHolder(final MusafimViewHolder holder, int position) {
        // Maps any adapter position onto the list: with 5 headlines, position 12 binds headline 2.
        final int dataPosition = position % mDataList.size();
        String headline = mDataList.get(dataPosition);
        if (mRedHeadlinePosition == dataPosition) {
            holder.mTvMusafHeadline.setTextColor(ContextCompat.getColor(mActivity, R.color.yediot_red));
        } else {
            holder.mTvMusafHeadline.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        }
        holder.mTvMusafHeadline.setText(headline);
        // The holder's adapter position is read at tap time, so a recycled row reports the
        // headline it now shows, reduced by the same modulo.
        holder.mTvMusafHeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSectionClickListener.moveToSection(holder.getAdapterPosition() % mDataList.size());
            }
        });
    }

    /**
     * Rebinds everything, since in endless mode copies of the old and new highlighted headline can
     * be anywhere in the row.
     */
    void setRedHeadline(int position) {
        mRedHeadlinePosition = position;
        notifyDataSetChanged();
    }

    int getRedHeadlinePosition() {
        return mRedHeadlinePosition;
    }

    static class MusafimViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_headline_musafim)
        TextView mTvMusafHeadline;

        MusafimViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
