package com.norvitix.android.cn.animation;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Transformation;

/**
 * Expands a hidden view from 0 to its target height, or collapses a visible one to 0 and then
 * hides it (GONE). The target height is the layout height when fixed, else the measured height
 * that setHeightForWrapContent stores.
 */
public class ExpandCollapseAnimation extends HeightChangeAnimation {

    private final View mAnimatedView;
    private final boolean mExpanding;

    public ExpandCollapseAnimation(View view, int duration) {
        super(view, duration, view.getVisibility() == View.VISIBLE ? view.getHeight() : 0,
                view.getVisibility() == View.VISIBLE ? 0 : targetHeight(view));
        mAnimatedView = view;
        mExpanding = view.getVisibility() != View.VISIBLE;
        if (mExpanding) {
            // A hidden view is never drawn, so it is shown at height 0 for the animation to run.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    private static int targetHeight(View view) {
        int height = view.getLayoutParams().height;
        return height > 0 ? height : view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime >= 1.f && !mExpanding) {
            mAnimatedView.setVisibility(View.GONE);
        }
    }

    public static void setHeightForWrapContent(Activity activity, View view) {
        setHeightForWrapContent(activity, view, 0, 0);
    }

    /**
     * Measures the view's wrap-content height at the screen width less horizontalOffset, and sets
     * it as the view's layout height for the next animation. The height is not bounded, so
     * verticalOffset, the space above the view, does not shorten it.
     */
    public static void setHeightForWrapContent(Activity activity, View view, int horizontalOffset, int verticalOffset) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels - horizontalOffset, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.getLayoutParams().height = view.getMeasuredHeight();
    }
}
