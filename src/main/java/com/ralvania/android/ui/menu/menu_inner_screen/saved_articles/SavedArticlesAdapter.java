/*
 * Binds a list of Article objects to saved_article_cell rows, trimming titles and descriptions to
 * fit, reformatting dates and loading thumbnails with Glide. The host activity supplies the list
 * through setData and toggles mIsInActionMode. In action mode, rows show a remove icon and ignore
 * taps; otherwise a tap on a row goes to the activity as an ISavedArticleClickListener. Each bound
 * row carries its Article as a view tag, which onClick and the activity's swipe handler read back
 * to find the entry and remove it from both the list and the saved-article store in
 * SharedPrefsUtil.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.saved_articles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.articles_feed_model.Article;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

class SavedArticlesAdapter extends RecyclerView.Adapter<SavedArticlesAdapter.SavedArticleItem>
        implements View.OnClickListener
{
    private final String TAG = getClass().getSimpleName();
    private Activity mActivity;
    /**
     * Starts as an empty list so getItemCount works before setData; after that it is the caller's
     * list, changed in place by removals.
     */
    private List<Article> mData = new ArrayList<>();
    private boolean mIsInActionMode;
    /**
     * Scratch index written by findSelectedArticleIndex; -1 means no matching article. Every
     * lookup resets it first, because the search writes only on a match.
     */
    private int mSelectedArticle = -1;

    SavedArticlesAdapter(Activity activity)
    {
        mActivity = activity;
    }

    public void setData(List<Article> data)
    {
        // Keeps the given list object itself rather than a copy of it.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public SavedArticleItem onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = mActivity.getLayoutInflater().inflate(R.layout.saved_article_cell, parent, false);
        return new SavedArticleItem(itemView);
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    void setIsInActionMode(boolean isInActionMode)
    {
        mIsInActionMode = isInActionMode;
    }

    boolean isInActionMode()
    {
        return mIsInActionMode;
    }

    /*****************************************************************
     * OnClick
     *****************************************************************/
    @Override
    public void onClick(View v)
    {
        mSelectedArticle = -1;
        Article article = (Article) v.getTag();
        if (article == null)
        {
            return;
        }
        findSelectedArticleIndex(article);
        // -1 here means the tagged article is no longer in mData, so the tap is dropped.
        if (mSelectedArticle == -1)
        {
            return;
        }
        // The remove icon deletes the article. Any other tagged view, in practice the row root
        // outside action mode, is forwarded to the activity, which must implement
        // ISavedArticleClickListener for the cast to succeed.
        if (v.getId() == R.id.saved_article_remove_icon)
        {
            removeMarkedItem(mSelectedArticle, article);
        } else
        {
            ((ISavedArticleClickListener) mActivity).OnSavedArticleClicked(article);
        }
    }

    void removeMarkedItem(Article article)
    {
        // Used by the activity's swipe handler, which has only the Article; the index is resolved
        // before delegating.
        mSelectedArticle = -1;
        findSelectedArticleIndex(article);
        removeMarkedItem(mSelectedArticle, article);
    }

    private void findSelectedArticleIndex(Article article)
    {
        if (article == null) return;

        // The loop does not stop at the first hit, so with duplicates the last match wins: for [A,
        // B, A] and A, the index becomes 2.
        for (int i = 0; i < mData.size(); i++)
            if (mData.get(i).equals(article)) mSelectedArticle = i;
    }

    private void removeMarkedItem(int index, Article article)
    {
        // The article leaves the saved store first and then the list; notifyItemRemoved lets only
        // that row animate out instead of rebinding everything.
        SharedPrefsUtil.getInstance().removeArticleFromMarked(mActivity, article);

        mData.remove(index);

        notifyItemRemoved(index);

        // When the last article goes and the host is SavedArticlesActivity, action mode is ended
        // there, which also brings up the empty notice.
        if (getItemCount() == 0 && mActivity instanceof SavedArticlesActivity)
        {
            ((SavedArticlesActivity)mActivity).endActionMode();
        }
    }

    @Override
    public void onBindViewHolder(final SavedArticleItem articleItem, int position)
    {
        Article article = mData.get(position);
        String title = article.getTitle();

        // A null title returns before any view is set, so the recycled row keeps the values from
        // its previous binding.
        if (title == null)
        {
            L.e("SavedArticlesAdapter", "title is null");
            return;
        }

        // Long titles hide the description and are cut to fit the cell
        if (title.length() > 35)
        {
            // Titles over 35 characters drop the description; those over 75 are cut to their first
            // 75 characters plus "...", so a 90-character title shows as 78 characters.
            articleItem.mTVDescription.setVisibility(View.GONE);

            // Remove extra title symbols
            if (title.length() > 75)
                title = title.substring(0, 75) + "...";
        } else
        {
            articleItem.mTVDescription.setVisibility(View.VISIBLE);
        }

        articleItem.mTVTitle.setText(title);
        // Because of the visibility check, only titles of 35 characters or fewer get a
        // description.
        if (article.getDescription() != null
                && articleItem.mTVDescription.getVisibility() != View.GONE)
        {
            int maxCharacterCount = 60;

            if (title.length() > 35)
                maxCharacterCount = 45;

            // Descriptions shorter than the limit are shown whole; at or above it they are cut, so
            // with the limit 60 a 60-character description becomes its first 60 characters plus
            // "...", 63 in all.
            if (article.getDescription().length() < maxCharacterCount)
                articleItem.mTVDescription.setText(article.getDescription());
            else
            {
                String description = article.getDescription().substring(0, maxCharacterCount) + "...";
                articleItem.mTVDescription.setText(description);
            }
        } else
            articleItem.mTVDescription.setText("");

        // In action mode the root loses its click listener, so tapping a row no longer opens the
        // article and only the remove icon reacts.
        if (mIsInActionMode)
        {
            articleItem.mViewRemove.setVisibility(View.VISIBLE);
            articleItem.mRootView.setOnClickListener(null);
        } else
        {
            articleItem.mViewRemove.setVisibility(View.GONE);
            articleItem.mRootView.setOnClickListener(this);
        }

        // Prefers the article date and falls back to the publication date; either is reformatted
        // from year-month-day with dashes to day/month/year with slashes.
        if (article.getArticleDate() != null)
        {
            String articleDate = DateFormatUtil.getInstance()
                    .reformatDate(article.getArticleDate(), "yyyy-MM-dd",
                            "dd/MM/yyyy");
            articleItem.mTVDate.setText(articleDate);
        } else
        {
            String articleDate = DateFormatUtil.getInstance()
                    .reformatDate(article.getPubDate(), "yyyy-MM-dd",
                            "dd/MM/yyyy");
            articleItem.mTVDate.setText(articleDate);
        }

        // The second divider and the category are always hidden in this list.
        articleItem.ivCircleDivider2.setVisibility(View.GONE);
        articleItem.mTVCategory.setVisibility(View.GONE);

        // The first divider is shown only when there is an author to separate.
        if(TextUtils.isEmpty(article.getAuthor())) {
            articleItem.ivCircleDivider1.setVisibility(View.GONE);
        }else {
            articleItem.ivCircleDivider1.setVisibility(View.VISIBLE);
        }
        // Html.fromHtml turns any markup or entities in the author into plain text.
        articleItem.mTVAuthor.setText(Html.fromHtml(article.getAuthor()).toString());

        // These tags let onClick and the activity's swipe handler recover the Article from the
        // view.
        articleItem.mRootView.setTag(article);
        articleItem.mViewRemove.setTag(article);
        // The remove icon always has the listener but is visible only in action mode, so it can be
        // tapped only then.
        articleItem.mViewRemove.setOnClickListener(this);

        final String imgUrl = article.getImageUrl();

        // A recycled holder may still have a load pending for its previous article; clearing it
        // stops that bitmap from landing in this row.
        if (articleItem.mPhotoTarget != null)
        {
            Glide.clear(articleItem.mPhotoTarget);
            articleItem.mPhotoTarget = null;
        }

        if (imgUrl != null)
        {
            // Drops the old thumbnail so it is not shown while the new one loads.
            articleItem.mIVPhoto.setImageBitmap(null);

            // The target asks Glide for a 100 by 100 bitmap and is kept on the holder so the next
            // bind can cancel it.
            articleItem.mPhotoTarget = Glide.with(mActivity)
                    .load(imgUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(100, 100)
                    {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation)
                        {
                            // Swaps the dots placeholder for the loaded photo.
                            articleItem.mIVPhoto.setVisibility(View.VISIBLE);
                            articleItem.mFrameDots.setVisibility(View.GONE);
                            articleItem.mIVPhoto.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable)
                        {
                            // On failure only a log line is written, and the image view stays
                            // without a bitmap.
                            L.i("SavedArticlesAdapter Can't download saved article bitmap from url " + imgUrl);
                        }
                    });
        } else
        {
            // Without an image URL, the dots frame stands in for the photo.
            articleItem.mFrameDots.setVisibility(View.VISIBLE);
            articleItem.mIVPhoto.setVisibility(View.GONE);
            articleItem.mIVPhoto.setImageBitmap(null);
        }
    }

    /*****************************************************************
     * ViewHolder
     *****************************************************************/
    static class SavedArticleItem extends RecyclerView.ViewHolder
    {
        @BindView(R.id.saved_article_item_icon)
        ImageView mIVPhoto;

        @BindView(R.id.saved_article_item_title)
        TextView mTVTitle;

        @BindView(R.id.saved_article_item_article)
        TextView mTVDescription;

        @BindView(R.id.saved_article_item_date)
        TextView mTVDate;

        @BindView(R.id.saved_article_item_category)
        TextView mTVCategory;

        @BindView(R.id.saved_article_item_autor)
        TextView mTVAuthor;

        @BindView(R.id.saved_article_remove_icon)
        View mViewRemove;

        @BindView(R.id.iv_circle_divider_1)
        View ivCircleDivider1;

        @BindView(R.id.iv_circle_divider_2)
        View ivCircleDivider2;

        @BindView(R.id.saved_article_thumbnail_dots)
        View mFrameDots;

        /**
         * Pending Glide load for this holder, or null when there is none.
         */
        SimpleTarget<Bitmap> mPhotoTarget;

        View mRootView;

        SavedArticleItem(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The whole row view, used as the tap target and as the carrier of the Article tag.
            mRootView = itemView;
        }
    }
}
