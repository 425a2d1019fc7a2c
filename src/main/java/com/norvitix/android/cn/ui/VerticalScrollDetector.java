/*
 * Reports a scroll as handled only when its vertical distance is at least its horizontal distance,
 * logging both distances on each call.
 */
package com.norvitix.android.cn.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class VerticalScrollDetector extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d("VerticalScrollDetector" ,   String.format ( "Horizontal Scroll: %f, Vertical Scroll: %f" ,  distanceX, distanceY ));
        if (distanceY != 0) {
            int direction = distanceX > 0 ? 1 : distanceX == 0 ? 0 : -1;
        }
        // Ties, including two zero distances, count as vertical.
        return Math.abs(distanceY) >= Math.abs(distanceX);
    }
}
