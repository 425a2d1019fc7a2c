/*
 * Adapts a ScrollViewListener to the OnScrollListener that ObservableScrollView accepts.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.util.AttributeSet;

import com.norvitix.android.cn.item.ObservableScrollView;
import com.norvitix.android.cn.item.OnScrollListener;

/**
 * The RMS panel's scroll view: an ObservableScrollView whose scroll changes go to a
 * ScrollViewListener.
 */
public class RestaurantRMSScrollView extends ObservableScrollView {

    public RestaurantRMSScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(final ScrollViewListener scrollViewListener) {
        // A null listener is passed on as null rather than wrapped, so the wrapper never calls a
        // null listener.
        setOnScrollListener(scrollViewListener == null ? null : new OnScrollListener() {
            @Override
            public void onScrollChanged(ObservableScrollView source, int l, int t, int oldl, int oldt) {
                // Arguments go through unchanged, with source being this view.
                scrollViewListener.onScrollChanged(source, l, t, oldl, oldt);
            }
        });
    }
}
