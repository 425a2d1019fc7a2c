/*
 * Abstract base for the banner tiles that IndexPageBanner finds by id and fills through
 * updateRestaurant. The constructors only pass their arguments through to RelativeLayout.
 */
package com.norvitix.android.cn.ui.index;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.model.index.SlidePage;

public abstract class IndexRestaurantBannerBase extends RelativeLayout{
    public IndexRestaurantBannerBase(Context context) {
        super(context);
    }

    public IndexRestaurantBannerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexRestaurantBannerBase(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * IndexPageBanner may call this several times on the same tile with different items.
     */
    public abstract void updateRestaurant(final SlidePage page, final SlideItem data);
}
