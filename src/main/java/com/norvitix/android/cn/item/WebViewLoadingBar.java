package com.norvitix.android.cn.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Thin horizontal bar for a web page's load progress (0-100). It shows while the page loads and
 * hides once the progress reaches 100.
 */
public class WebViewLoadingBar extends ProgressBar {

    public WebViewLoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setVisibility(progress >= 100 ? GONE : VISIBLE);
    }
}
