package com.norvitix.android.cn.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns a screen's content like a card about the vertical centre line of the display: out turns it
 * edge-on (90 degrees) and then calls the listener, in turns it back to face the user.
 */
public final class ActivitySwitcher {

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    private static final int DURATION = 300;
    private static final float ROTATION = 90;

    public static void animationOut(View container, WindowManager windowManager, final AnimationFinishedListener listener) {
        setPivot(container, windowManager);
        container.animate().rotationY(-ROTATION).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }
        });
    }

    public static void animationIn(View container, WindowManager windowManager) {
        setPivot(container, windowManager);
        container.setRotationY(ROTATION);
        container.animate().rotationY(0).setDuration(DURATION).setListener(null);
    }

    private static void setPivot(View container, WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        container.setPivotX(metrics.widthPixels / 2f);
        container.setPivotY(metrics.heightPixels / 2f);
    }
}
