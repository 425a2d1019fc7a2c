package com.norvitix.android.cn.activity.foodcard;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One zoomable FoodCardImageView page per image URL of the food card item shown.
 */
public class FoodCardAdapter extends PagerAdapter {

    private final Activity activity;
    private ArrayList<String> imageURLs;

    public FoodCardAdapter(Activity activity, ArrayList<String> imageURLs) {
        this.activity = activity;
        this.imageURLs = imageURLs;
    }

    /**
     * Replaces the image URLs with those of another item.
     */
    public void setImages(ArrayList<String> imageURLs) {
        this.imageURLs = imageURLs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageURLs == null ? 0 : imageURLs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FoodCardImageView page = new FoodCardImageView(activity);
        page.loadImage(imageURLs.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt when the item changes.
        return POSITION_NONE;
    }
}
