/*
 * An indeterminate progress bar that shows the progressbar_animation drawable and measures to a
 * fixed size taken from dimension resources. Every constructor calls init, so the drawable is set
 * however the view is created.
 */
package com.norvitix.android.cn.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.google.zxing.client.android.R;

public class ORProgressBar extends ProgressBar {

    @SuppressLint("NewApi")
	public ORProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public ORProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ORProgressBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setIndeterminate(true);
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_animation));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(getResources().getDimension(R.dimen.loading_progressbar_width));
        int height = Math.round(getResources().getDimension(R.dimen.loading_progressbar_height));
        setMeasuredDimension(width, height);
    }
}
