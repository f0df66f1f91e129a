/*
 * Feeds a RecyclerView with one newspaper page thumbnail for each entry of the page array. Each
 * image is loaded with Glide from the page's local file if it exists, otherwise from its URL, and
 * a dots placeholder is shown when neither is available. Tapping a loaded thumbnail animates it,
 * records it as the only selected position in a shared sparse array and reports a 1-based page
 * number to the listener. It then rebinds the previous and the new rows, so that only the selected
 * row shows its gradient frame. setSelection works only after the adapter is attached, and only
 * for rows that are currently laid out.
 */
package com.ralvania.android.ui.paid_section.newspaper.quick_nav.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.ralvania.android.R;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.ui.paid_section.newspaper.quick_nav.IQuickNavigation;
import com.ralvania.android.utils.L;

import java.io.File;

public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailsViewHolder>{

  private Activity mActivity;
  private IQuickNavigation.IOnThumbnailClicked mThumbnailClickListener;

  private Page[] mPagesArray;
  private RecyclerView mRecyclerView;
  /**
   * Holds at most one true entry, because every selection clears the array before adding to it. It
   * is read back in onBindViewHolder, since holders are recycled between positions.
   */
  private SparseBooleanArray mPositionSelectedSparseArray = new SparseBooleanArray();
  /**
   * Is -1 until the first selection; after that it is the row that must be rebound so its frame
   * goes away.
   */
  private int mLastClickedPosition = -1;

  public ThumbnailsAdapter( Activity activity, IQuickNavigation.IOnThumbnailClicked onThumbnailClicked,
    PDFPages pdfPages) {
    this.mActivity = activity;
    this.mThumbnailClickListener = onThumbnailClicked;
    // The array is read once here, and its length is the item count.
    this.mPagesArray = pdfPages.getPagesArray();
    setHasStableIds(true);
  }

  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    mRecyclerView = recyclerView;
  }

  @Override public int getItemCount() {
    return mPagesArray.length;
  }

  @Override
  public ThumbnailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mActivity).inflate(R.layout.thumbnail_paper,
      parent, false);
    return new ThumbnailsViewHolder(view);
  }

  @Override public void onBindViewHolder(ThumbnailsViewHolder holder, int position) {

    Page page = mPagesArray[position];

    // The frame is shown from the stored selection and not from the holder, so a recycled holder
    // does not carry an old frame.
    if (mPositionSelectedSparseArray.get(position, false)) {
      holder.mGradientsContainer.setVisibility(View.VISIBLE);
      holder.resizeGradients();
    }else{
      holder.mGradientsContainer.setVisibility(View.GONE);
    }

    SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {

      // Retry countdown. On the first failure (4) the load is retried from the file, if it exists.
      // On the next three failures (3, 2, 1) it is retried from the URL, and after that it stops.
      // If the file is missing at the first failure, no retry starts and no further callback
      // arrives.
      private int mImageLoadingRetryTimes = 4;

      @Override public void onResourceReady(Bitmap bitmap,
        GlideAnimation animation) {

        // The click listener is set only once an image is ready, so rows still showing dots cannot
        // be tapped.
        holder.mContainer.setOnClickListener(holder);

        holder.mDots.setVisibility(View.GONE);
        holder.mImageThumbnail.setVisibility(View.VISIBLE);

        holder.mImageThumbnail.setImageBitmap(bitmap);
      }

      @Override public void onLoadFailed(Exception e, Drawable drawable) {
        L.i("ThumbnailsAdapter Can't download bitmap from url/file ");

        if (mImageLoadingRetryTimes == 4) {
          File retryFile = new File(page.getImageFilePath());
          if (retryFile.exists()) {
            // Keying the cache on the file's modification time means a rewritten file is decoded
            // again rather than served from the old cached result.
            Glide.with(mActivity)
                    .load(retryFile)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .signature(new StringSignature(String.valueOf(retryFile.lastModified())))
                    .into(this);
          }
        } else {
          if (mImageLoadingRetryTimes > 0) {
            String retryUrl = page.getImageUrl();
            Glide.with(mActivity).load(retryUrl).asBitmap().into(this);
          }
        }
        mImageLoadingRetryTimes--;
      }
    };

    /* load bitmap first time*/
    String imageFilePath = page.getImageFilePath();
    File file = new File(imageFilePath);

    if (file.exists()) {
      Glide.with(mActivity).load(file).asBitmap().priority(Priority.IMMEDIATE).diskCacheStrategy(
          DiskCacheStrategy.RESULT).signature(new StringSignature(String.valueOf(file.lastModified())))
          .into(target);
    } else {

      String imageUrl = page.getImageUrl();

      // A null or empty URL with no local file leaves the row on the dots placeholder, with no
      // image and no load started.
      if (imageUrl != null && !(imageUrl.isEmpty())) {
        Glide.with(mActivity)
                .load(imageUrl)
                .asBitmap()
                .priority(Priority.IMMEDIATE)
                .into(target);
      } else {
        holder.mDots.setVisibility(View.VISIBLE);
        holder.mImageThumbnail.setVisibility(View.GONE);
        holder.mImageThumbnail.setImageBitmap(null);
      }
    }
  }

  public void setSelection(int adapterPosition){
     // Returns null when that position is not currently laid out; in that case nothing is selected
     // or stored.
     ThumbnailsViewHolder oldHolder = (ThumbnailsViewHolder) mRecyclerView.findViewHolderForAdapterPosition(adapterPosition);
     if(oldHolder != null){
       // A real position is passed, so the holder takes the branch that stores it and rebinds both
       // rows.
       oldHolder.setSelection(adapterPosition);
     }
  }

  class ThumbnailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    @BindView(R.id.iv_thumbnail_paper) ImageView mImageThumbnail;
    @BindView(R.id.thumbnail_dots) View mDots;
    @BindView(R.id.ll_thumbnail_container) View mContainer;

    @BindView(R.id.rl_gradients_selection) View mGradientsContainer;
    @BindView(R.id.v_top_gradient)View mTopGradient;
    @BindView(R.id.v_bottom_gradient)View mBottomGradient;
    @BindView(R.id.v_left_gradient_thumbnail)View mLeftGradient;
    @BindView(R.id.v_right_gradient_thumbnail)View mRightGradient;

    void animateClick(){
      Animation clickAnimation = AnimationUtils.loadAnimation(mActivity,
              R.anim.thumbnail_click_animation);
      mContainer.startAnimation(clickAnimation);
    }

    void setSelection(int position){
      if( mPositionSelectedSparseArray.size() > 0){
        mPositionSelectedSparseArray.clear();
      }

      // The value -1 comes from onClick, which uses the holder's own position and does the
      // rebinding itself.
      if(position == -1) {
        mPositionSelectedSparseArray.put(getAdapterPosition(), true);
        resizeGradients();
      }else{
        mPositionSelectedSparseArray.put(position, true);
        resizeGradients();
        // Rebinding the previous row hides its frame, because the array no longer marks it as
        // selected.
        if(mLastClickedPosition > -1)  notifyItemChanged(mLastClickedPosition);
        notifyItemChanged(getAdapterPosition());
        mLastClickedPosition = getAdapterPosition();
      }
    }

    void resizeGradients(){
      // Measured sizes are zero before the first layout pass.
      int heightGradientSelection = mImageThumbnail.getMeasuredHeight();
      int widthGradientSelection = mImageThumbnail.getMeasuredWidth();
      Drawable drawableImage = mImageThumbnail.getDrawable();
      if(drawableImage != null){
        int drawableImagePixelsWidth = drawableImage.getIntrinsicWidth();
        // scale of the full-size page width (600px) against the loaded image
        double finalWidth = (600.0 / drawableImagePixelsWidth);
        int actualImageWidth = (int)(Math.floor(widthGradientSelection / finalWidth));
        int marginSide = (widthGradientSelection - actualImageWidth)/2;

        boolean isThumbnailSmallSize = false;
        // Images at least 600 px wide are treated as filling the view, so the frame spans its full
        // width with zero side margins.
        if(drawableImagePixelsWidth < 600){
           isThumbnailSmallSize = true;
        }

        // The top and bottom bars are centred horizontally and take the view width, or the
        // narrower drawn width for small images.
        RelativeLayout.LayoutParams bottomLayout =
                (RelativeLayout.LayoutParams) mBottomGradient.getLayoutParams();
        bottomLayout.width = widthGradientSelection;
        if(isThumbnailSmallSize) bottomLayout.width = actualImageWidth;
        bottomLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBottomGradient.setLayoutParams(bottomLayout);

        RelativeLayout.LayoutParams topLayout =
                (RelativeLayout.LayoutParams) mTopGradient.getLayoutParams();
        topLayout.width = widthGradientSelection;
        if(isThumbnailSmallSize) topLayout.width = actualImageWidth;
        topLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTopGradient.setLayoutParams(topLayout);

        // The side bars span the full view height and are pushed inward by the side margin, so
        // they sit against the drawn image's edges.
        RelativeLayout.LayoutParams rightLayout =
                (RelativeLayout.LayoutParams) mRightGradient.getLayoutParams();
        rightLayout.height = heightGradientSelection;
        rightLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        if(isThumbnailSmallSize) rightLayout.rightMargin = marginSide  ;
        else rightLayout.rightMargin = 0;
        mRightGradient.setLayoutParams(rightLayout);

        RelativeLayout.LayoutParams leftLayout =
                (RelativeLayout.LayoutParams) mLeftGradient.getLayoutParams();
        leftLayout.height = heightGradientSelection;
        leftLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        if(isThumbnailSmallSize) leftLayout.leftMargin = marginSide;
        else leftLayout.leftMargin = 0;
        mLeftGradient.setLayoutParams(leftLayout);
      }
    }

    ThumbnailsViewHolder(View view){
      super(view);
      // Fills the annotated fields through the generated binding class, so all of them are set
      // before any bind call.
      ButterKnife.bind(this, view);
    }

    @Override  public void onClick(View view) {
      animateClick();
      setSelection(-1);
      // Adds one to the 0-based adapter position to report a 1-based page number.
      mThumbnailClickListener.thumbnailClicked(getAdapterPosition()+1);
      if(mLastClickedPosition > -1)  notifyItemChanged(mLastClickedPosition);
      notifyItemChanged(getAdapterPosition());
      mLastClickedPosition = getAdapterPosition();
    }
  }

  /**
   * Ids are the positions themselves, which matches the stable-id setting made in the constructor.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * Every position gets its own view type, so a holder is only reused for the same position and is
   * never shared across rows.
   */
  @Override public int getItemViewType(int position) {
    return position;
  }
}
