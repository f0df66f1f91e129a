/*
 * Feeds a RecyclerView with article rows followed by one footer row, and turns taps on those rows
 * into calls on the owning FreeArticlesActivity. getItemCount adds one to the article count, and
 * getItemViewType sends every position past the last article to the footer type.
 * onCreateViewHolder inflates the matching layout and registers this adapter as the click
 * listener, while onBindViewHolder fills article rows and skips the footer. Each clickable article
 * view carries its list position as its tag, which onClick reads back to pick the article.
 * blockClicks and reallowClicks toggle a flag that makes onClick ignore every tap in between.
 */
package com.ralvania.android.ui.free_section.free_articles_screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralvania.android.R;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.utils.DeviceUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

/*
    Adapter for the free articles list in FreeArticlesActivity
 */
public class FreeArticlesAdapter extends RecyclerView.Adapter<FreeArticlesAdapter.FooterViewHolder> implements View.OnClickListener {

    private static final String TAG = FreeArticlesAdapter.class.getName();
    /**
     * View types returned by getItemViewType and tested in onCreateViewHolder to choose the
     * layout.
     */
    private static final int VIEW_TYPE_ARTICLE  = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    /**
     * Set as the tag of the footer's root view so onClick can recognise footer taps and ignore
     * them.
     */
    static final String FOOTER_TAG = "FOOTER";
    /**
     * Replaced by reference in setFreeArticles, and nothing there calls notify, so the caller must
     * refresh the list after setting it.
     */
    private List<Article> mArticles = new ArrayList<>();
    /**
     * Holds one placeholder Article; only whether it is non-empty is read, in getItemViewType.
     */
    private List<Article> mFooter = new ArrayList<>();
    private final Activity mActivity;

    /**
     * While true, onClick logs and returns without acting on any tap.
     */
    private boolean mBlockClickFlag;

    /**
     * onClick casts the activity to FreeArticlesActivity, so it must be one for clicks to work.
     */
    FreeArticlesAdapter(Activity activity) {
        mActivity = activity;
        addFooter();
    }

    void setFreeArticles(List<Article> articles) {
        mArticles = articles;
    }

    private void addFooter() {
        Article footer = new Article();
        footer.setIsFooter(true);
        mFooter.add(footer);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, e.g. 3 articles give 4 items, positions 0 to 2 being
        // articles and 3 the footer.
        return mArticles.size() + 1;
    }

    @Override
    public void onBindViewHolder(FooterViewHolder holder, int position) {
        // The footer layout has no data to bind.
        if (holder.mIsFooter) {
            return;
        }

        FreeArticleViewHolder mainArticleHolder = (FreeArticleViewHolder) holder;
        Article modelArticle = mArticles.get(position);
        // Tags store the position so onClick can map a tapped view back to its article.
        mainArticleHolder.mRootView.setTag(position);
        mainArticleHolder.mShareBtn.setTag(position);
        mainArticleHolder.mFavorBtn.setTag(position);

        mainArticleHolder.mTextViewTitle.setText(modelArticle.getTitle());
        // Favourite state comes from shared preferences, not from the Article, so it reflects what
        // was saved earlier.
        mainArticleHolder.mFavorBtn.setChecked(SharedPrefsUtil.getInstance().checkIsArticleMarked(RalvaniaApp.getInstance().getApplicationContext(), modelArticle));
        mainArticleHolder.mRibbonText.setText(modelArticle.getRedTitle());
        // equals is called on getIsVideo, so a null value would throw here; only the exact string
        // "1" shows the video ribbon.
        if (modelArticle.getIsVideo().equals(String.valueOf(1))) {
            mainArticleHolder.mVideoRibbon.setVisibility(View.VISIBLE);
        } else {
            mainArticleHolder.mVideoRibbon.setVisibility(View.GONE);
        }

        "1".equals(modelArticle.getIsPay());

        String backgroundImageUrl = modelArticle.getImageUrl();
        if (backgroundImageUrl != null) {
            // Clearing first keeps a recycled row from showing the previous article's image while
            // the new one loads.
            mainArticleHolder.mArticleImageView.setImageBitmap(null);
            Glide.with(mActivity).load(backgroundImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            L.e("Can't download free article bitmap from url " + backgroundImageUrl);
                            // Returning false leaves Glide's default failure handling in place
                            // after the error is logged.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable into the image
                            // view itself.
                            return false;
                        }
                    })
                    .into(mainArticleHolder.mArticleImageView);
            // The slice height is adjusted only for rows that have an image URL.
            checkForNavBar(mainArticleHolder);
        } else {
            mainArticleHolder.mArticleImageView.setImageBitmap(null);
        }
    }

    private void checkForNavBar(FreeArticleViewHolder mainArticleHolder) {
        boolean hasBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        String deviceModel = DeviceUtil.getDeviceModel();
        L.d("FreeArticlesAdapter device: " + deviceModel);

        // && binds tighter than ||, so this is true when both hardware back and home keys exist,
        // or for the named model regardless of keys.
        if (hasBack && hasHome || deviceModel.equals("google nexus 6p")) {
            L.d("FreeArticlesAdapter checkForNavBar: No NavBar ");
            float densityDpi = mActivity.getResources().getDisplayMetrics().densityDpi;
            // Height in pixels is one eighth of the density, e.g. 480 dpi gives 60.
            int addedHight = (int)(densityDpi/8);
            ViewGroup.LayoutParams params = mainArticleHolder.mSliceHeightController.getLayoutParams();
            params.height = addedHight;
        } else {
            L.d("FreeArticlesAdapter checkForNavBar: Has NavBar ");
        }
    }

    @Override
    public FooterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_free_article_footer, viewGroup, false);
            view.setTag(FOOTER_TAG);
            FooterViewHolder viewHolder = new FooterViewHolder(view);
            // Footer taps still reach onClick, which returns early on FOOTER_TAG.
            viewHolder.rootView.setOnClickListener(this);
            return viewHolder;
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_free_article, viewGroup, false);
        FreeArticleViewHolder viewHolder = new FreeArticleViewHolder(view);
        viewHolder.mRootView.setOnClickListener(this);
        viewHolder.mShareBtn.setOnClickListener(this);
        viewHolder.mFavorBtn.setOnClickListener(this);
        // The arrow animation is set and started once, when the holder is created, not on each
        // bind.
        viewHolder.mRedArrow.setBackgroundResource(R.drawable.red_arow_animation);
        Drawable arrowAnimationView = viewHolder.mRedArrow.getBackground();
        if(arrowAnimationView instanceof AnimationDrawable) {
            ((AnimationDrawable)viewHolder.mRedArrow.getBackground()).start();
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the article count are articles; every later position is the footer while
        // mFooter has its entry, which the constructor adds and nothing here removes.
        if (mArticles.size() > 0 && position < mArticles.size()) {
            return VIEW_TYPE_ARTICLE;
        } else if (mFooter.size() > 0 ) {
            return VIEW_TYPE_FOOTER;
        }
        throw new IllegalStateException("No such item!!");
    }

    @Override
    public void onClick(View v) {
        if (mBlockClickFlag) {
            L.e(TAG, "clicks currently not allowed");
            return;
        }

        // The footer row is not an article, so no article is opened for it.
        if (FOOTER_TAG.equals(v.getTag())) {
            return;
        }

        int viewId = v.getId();
        // Defaults to the first article for views that carry no position tag.
        int i = 0;

        // Only the row root and share button are read for a position tag here; the favourite
        // button is handled next.
        if (viewId == R.id.item_free_article || viewId == R.id.item_free_article_share) {
            i = (int) v.getTag();
        }

        // By the time onClick runs the toggle has already changed state, so isChecked is the new
        // value; returning skips opening the article.
        if (viewId == R.id.item_free_article_favor) {
            ((FreeArticlesActivity) mActivity).onFreeArticleSaved(mArticles.get((int) v.getTag()), ((CompoundButton) v).isChecked());
            return;
        }

        // Guards the get(i) calls below when no articles are set.
        if (mArticles.isEmpty()) {
            return;
        }

        String articleId = mArticles.get(i).getGuid();
        String articleTitle = mArticles.get(i).getTitle();
        String androidUrl = mArticles.get(i).getAndroid();

        // The PDF flag is matched case-insensitively, while the external URL flag below must match
        // in lower case exactly.
        if (androidUrl.toLowerCase().contains("openpdf=true")) {
            ((FreeArticlesActivity) mActivity).onFeedPDFArticleClicked(androidUrl);
        } else if (androidUrl.contains("externalurl=true")) {
                // External links are handed to whatever app handles ACTION_VIEW for that URI.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(androidUrl)));
        } else {
            ((FreeArticlesActivity) mActivity).onFreeArticleButtonClicked(viewId, articleId, articleTitle, i);
        }
    }

    public void blockClicks() {
        L.d(TAG, "blocking clicks...");
        mBlockClickFlag = true;
    }

    public void reallowClicks() {
        L.d(TAG, "re allowing clicks...");
        mBlockClickFlag = false;
    }

    /**
     * Extends the footer holder so the adapter can use a single holder type; onBindViewHolder
     * casts to this class when mIsFooter is false.
     */
    static class FreeArticleViewHolder extends FooterViewHolder {

        @BindView(R.id.item_free_article_title)
        TextView mTextViewTitle;

        @BindView(R.id.item_free_article_image)
        ImageView mArticleImageView;

        @BindView(R.id.item_free_article_favor)
        ToggleButton mFavorBtn;

        @BindView(R.id.item_free_article_share)
        ImageButton mShareBtn;

        @BindView(R.id.red_reben)
        ImageView mRedRibbon;

        @BindView(R.id.reben_text)
        TextView mRibbonText;

        @BindView(R.id.video_reben)
        ImageView mVideoRibbon;

        @BindView(R.id.slice_height_controller)
        RelativeLayout mSliceHeightController;

        @BindView(R.id.dataContainer)
        View mSliceContainer;

        @BindView(R.id.dropdownImage)
        View mRedArrow;

        View mRootView;

        FreeArticleViewHolder(View rootView) {
            super(rootView);
            // Fills the @BindView fields above through the generated binding class.
            ButterKnife.bind(this, rootView);
            mRootView = rootView;
            // Overrides the base class default so onBindViewHolder binds this row as an article.
            mIsFooter = false;
            setFonts(rootView);
        }

        private void setFonts(View rootView) {
            // The font is loaded from assets each time an article holder is created.
            Typeface customFont = Typeface.createFromAsset(rootView.getContext().getAssets(), "fonts/almoni-tzar-aaa-regular.otf");
            mRibbonText.setTypeface(customFont);
            mTextViewTitle.setTypeface(customFont);
        }
    }

    /**
     * Base holder used as-is for the footer row; mIsFooter tells onBindViewHolder which kind a
     * holder is.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        boolean mIsFooter = true;
        private View rootView;

        FooterViewHolder(View rootView) {
            super(rootView);
            ButterKnife.bind(this, rootView);
            this.rootView = rootView;
        }
    }
}
