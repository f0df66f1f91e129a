/*
 * On each scroll it shifts the article image inside the first two visible rows against the row's
 * offset, giving a parallax effect. The image's starting Y is captured once, on first use, and
 * shared by every row.
 */
package com.ralvania.android.ui.free_section.free_articles_screen;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvania.android.R;

class ParallaxScrollListener extends RecyclerView.OnScrollListener {

    /**
     * -1 means the starting Y has not been captured yet.
     */
    private final float[] mBackStartY = {-1};

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        moveBackground(recyclerView.getLayoutManager().getChildAt(0));
        moveBackground(recyclerView.getLayoutManager().getChildAt(1));
    }

    private void moveBackground(View vh) {
        if (vh == null) {
            return;
        }
        View backImage = vh.findViewById(R.id.item_free_article_image);
        if (backImage == null) {
            return;
        }
        if (mBackStartY[0] == -1) {
            mBackStartY[0] = backImage.getY();
        }
        float backMoveFactor = -(float) 0.7;
        // E.g. image height 300, row Y -100, row height 400: 300 × -0.7 × -100 / 400 = 52.5, so
        // the image moves down 52.5 px.
        float backYPos = backImage.getHeight() * backMoveFactor * vh.getY() / vh.getHeight();
        if (vh.getY() == 0) {
            backYPos = 0;
        }
        backImage.setY(mBackStartY[0] + backYPos);
    }
}
