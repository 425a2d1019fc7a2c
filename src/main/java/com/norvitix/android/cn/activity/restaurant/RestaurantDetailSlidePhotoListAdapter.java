/*
 * Passes the activity and the photo views unchanged to IndexPageBannerViewPageAdapter, which casts
 * each list element to View.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.app.Activity;

import com.norvitix.android.cn.adapter.IndexPageBannerViewPageAdapter;

import java.util.List;

/**
 * Pager over the restaurant gallery's photo pages (RestaurantDetailSlidePhotoItem views).
 */
public class RestaurantDetailSlidePhotoListAdapter extends IndexPageBannerViewPageAdapter {

    public RestaurantDetailSlidePhotoListAdapter(Activity activity, List<Object> photoItems) {
        super(activity, photoItems);
    }
}
