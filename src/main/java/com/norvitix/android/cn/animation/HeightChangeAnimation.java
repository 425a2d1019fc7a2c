package com.norvitix.android.cn.animation;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightChangeAnimation extends Animation{


    private View mAnimatedView;
    private float mEndHeight;
    private float mStartHeight;


    public  HeightChangeAnimation ( View view , int duration , float oldHeight,
                                    float newHeight) {

        this.setDuration(duration);
        this.mAnimatedView = view;
        this.mStartHeight = oldHeight;
        this.mEndHeight = newHeight;
    }

        /**
         * Sets the animated view's height for the current step of the animation.
         *
         * @param interpolatedTime The indicator of how far along the animation has progressed.

         * @param t The Transformation object for this step.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (interpolatedTime < 1.f) {
                Log.d("HeightChangeAnimation", "Height = " + (int)(mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime));
                mAnimatedView.getLayoutParams().height = (int)(mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
            } else {
                Log.d("HeightChangeAnimation", "Height = " + (int)mEndHeight);
                mAnimatedView.getLayoutParams().height = (int)mEndHeight;
            }
            mAnimatedView.requestLayout();
        }


}
