/*
 * Shows one photo in a slide item, loaded from a URL with FIT_CENTER scaling. When the item is
 * built as enlargeable, tapping the photo opens RestaurantDetailSlidePhotoEnlargeActivity. The URL
 * it passes is the one last given to loadFromURL.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.ui.CustomImageView;

public class RestaurantDetailSlidePhotoItem extends RelativeLayout {

    private CustomImageView photo;
    private boolean isEnlargeable = false;
    private String stringUrl;

    public RestaurantDetailSlidePhotoItem(Context context) {
        super(context);
        init();
    }

    public RestaurantDetailSlidePhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RestaurantDetailSlidePhotoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RestaurantDetailSlidePhotoItem(Context context, boolean isEnlargetable) {
        super(context);
        // Must be set before init runs, because init reads the flag to decide whether to attach
        // the click listener. The other constructors leave it false.
        this.isEnlargeable = isEnlargetable;

        init();
    }

    /**
     * initialize the view
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.restaurant_detail_slide_photo_item, this);
        photo = (CustomImageView) findViewById(R.id.photo);
        if (photo != null) {
            photo.setGlobalScaleType(ImageView.ScaleType.FIT_CENTER);
            if (isEnlargeable) {
                photo.setClickable(true);
                photo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), RestaurantDetailSlidePhotoEnlargeActivity.class);
                        // The URL is read when the tap happens, not when the listener is attached.
                        // So a tap before any loadFromURL call sends null.
                        intent.putExtra("restaurant_detail_enlarge_photo_url",stringUrl);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    public void loadFromURL(String stringUrl) {
        // Stored even when the layout has no photo view, so the enlarge intent still gets it.
        this.stringUrl = stringUrl;
        if (photo != null) {
            photo.loadImageFromUrl(stringUrl);
        }
    }
}
