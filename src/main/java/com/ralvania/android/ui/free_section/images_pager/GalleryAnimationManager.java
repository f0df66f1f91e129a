/*
 * Collects view property animations and plays them together as one batch. Callers add each
 * animator with addAnimationObject, then call startSimultaneouslyAnimation, which wraps the
 * collected list in a fresh AnimatorSet. When the set ends or is cancelled the list is emptied, so
 * the next batch starts clean, and an end listener set beforehand is notified when the set ends.
 */
package com.ralvania.android.ui.free_section.images_pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;

class GalleryAnimationManager {

    private ArrayList<ObjectAnimator> mAnimatingValuesItems = new ArrayList<>();
    private AnimatorSet mAnimatorSet;
    private GalleryAnimationManager.AnimationHandleEndListener mAnimationHandleEndListener;


    interface AnimationHandleEndListener{
        void onAnimationEnded();
    }

    /**
     * A new set is made for each start, so listeners and children of an earlier batch are not
     * reused.
     */
    private void setAnimatorSet(){

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatingValuesItems.clear();

                if (mAnimationHandleEndListener != null)
                    mAnimationHandleEndListener.onAnimationEnded();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimatingValuesItems.clear();
            }
        });
    }


    /**
     * valuesHolderPropertyName names a float property of the view and values are its keyframes;
     * duration and delay are in milliseconds, and the delay applies to this animator alone.
     */
    void addAnimationObject(View view, String valuesHolderPropertyName, int duration, int delay, float... values){
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat(valuesHolderPropertyName, values);
        ObjectAnimator animationObj = ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolder);
        animationObj.setDuration(duration);
        animationObj.setStartDelay(delay);
        mAnimatingValuesItems.add(animationObj);
    }

    void startSimultaneouslyAnimation(){

        setAnimatorSet();

        mAnimatorSet.playTogether(mAnimatingValuesItems.toArray(new ObjectAnimator[mAnimatingValuesItems.size()]));
        mAnimatorSet.start();
    }

    void setOnAnimationEndListener(GalleryAnimationManager.AnimationHandleEndListener listener){

        mAnimationHandleEndListener = listener;
    }
}
