/*
 * Fans one view click out to several listeners: each listener added through addOnClickListener is
 * called in the order it was added, and one added twice runs twice.
 */
package com.ralvania.android.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class MultiClickListener implements View.OnClickListener {

    private List<View.OnClickListener> mListeners = new ArrayList<>();

    void addOnClickListener(View.OnClickListener onClickListener){

        mListeners.add(onClickListener);
    }


    @Override
    public void onClick(View v) {

        for (View.OnClickListener l: mListeners) {
            l.onClick(v);

        }
    }
}
