package com.norvitix.android.cn.activity.foodcard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager of food card images. A zoomed image keeps a horizontal drag while it can still pan that
 * way; only at its edge does the drag turn the page.
 */
public class FoodCardViewPager extends ViewPager {

    public FoodCardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof FoodCardImageView) {
            return ((FoodCardImageView) v).canScroll(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
