/*
 * Adds two helpers to DiscreteScrollView: one fetches the view holder of the centred item, and one
 * toggles scrolling through the DiscreteScrollLayoutManager.
 */
package com.ralvania.android.ui.custom_views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.yarolegovich.discretescrollview.DiscreteScrollLayoutManager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class CustomDiscreteScrollView extends DiscreteScrollView {

    public CustomDiscreteScrollView(Context context) {
        super(context);
    }

    public CustomDiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Nullable
    public RecyclerView.ViewHolder getCurrentItemVH() {
        // Returns null when no holder is attached for the current item position.
        return getViewHolder(getCurrentItem());
    }

    public void disableScrolling(){
        // Requires the layout manager to be a DiscreteScrollLayoutManager; any other kind makes
        // this cast throw ClassCastException.
        DiscreteScrollLayoutManager layoutManagerInstance = (DiscreteScrollLayoutManager)getLayoutManager();
        layoutManagerInstance.disableScrolling();
    }

    public void enableScrolling(){
        DiscreteScrollLayoutManager layoutManagerInstance = (DiscreteScrollLayoutManager)this.getLayoutManager();
        layoutManagerInstance.enableScrolling();
    }
}
