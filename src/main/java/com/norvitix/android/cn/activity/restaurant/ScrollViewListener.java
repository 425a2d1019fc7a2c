/*
 * Callback through which a scroll view reports offset changes to a listener.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.widget.ScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
