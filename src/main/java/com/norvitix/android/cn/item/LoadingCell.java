package com.norvitix.android.cn.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norvitix.android.cn.R;

/**
 * The "loading more" row at the end of a paged list: a progress indicator on the layout's
 * background view. Subclasses restyle it in init().
 */
public class LoadingCell extends LinearLayout {

    public LoadingCell(Context context) {
        super(context);
        init();
    }

    public LoadingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_cell, this);
    }
}
