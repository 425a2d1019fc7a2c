/*
 * Displays a promotional block with a title, a description and a background image inside a scroll
 * view. setRMSConent fills the text and starts the image load with retries. The image callback
 * registered in init draws the bitmap once it arrives. The view also listens to its own scroll
 * view to toggle a bottom shadow.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.ui.CustomImageView;

public class RestaurantListRMSView extends RelativeLayout implements ScrollViewListener {
    private RelativeLayout root;
    private CustomImageView bgView;
    private TextView titleLabel;
    private TextView contentLabel;
    private RestaurantRMSScrollView scrollview;
    private ImageView bottomShadow;
    private LinearLayout contentView;

    public RestaurantListRMSView(final Context context) {
        super(context);
        init();
    }

    public RestaurantListRMSView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RestaurantListRMSView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.restaurant_list_rms_layout, this);

        root = (RelativeLayout) findViewById(R.id.RMSLayoutRoot);
        bgView = (CustomImageView) findViewById(R.id.RMSLayoutBgImgView);
        titleLabel = (TextView) findViewById(R.id.RMSLayoutTitleLabel);
        contentLabel = (TextView) findViewById(R.id.RMSLayoutContentLabel);
        scrollview = (RestaurantRMSScrollView) findViewById(R.id.RMSLayoutScrollView);
        bottomShadow = (ImageView) findViewById(R.id.RMSLayoutShadowImgView);
        contentView = (LinearLayout) findViewById(R.id.RMSLayoutContentView);

        // Registering this view as the listener is what drives onScrollChanged below.
        scrollview.setScrollViewListener(this);

        bgView.setCallback(new CustomImageView.GetImageCallback() {

            // Failure and cancellation do nothing, so whatever bgView already shows stays.
            @Override
            public void getImageFailed(final String url) {
            }

            @Override
            public void getImageCancelled(final String url) {
            }

            // The width is scaled from the view's current height to keep the bitmap's aspect
            // ratio. A 200 px high view and a bitmap 800 wide and 400 high give 200 / 400 * 800 =
            // 400. If either value rounds to 0, as when the view has no height yet, the bitmap
            // isn't applied.
            @Override
            public void getImageSuccess(final Bitmap bitmap, final String url) {
                if (bitmap != null) {

                    final float deserHeight = getHeight();
                    final float deserWidth = deserHeight / bitmap.getHeight() * bitmap.getWidth();
                    if (Math.round(deserWidth) != 0 && Math.round(deserHeight) != 0) {
                        bgView.getRealImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                        bgView.getRealImageView().setImageBitmap(bitmap);
                    }
                }
            }
        });

    }

    /**
     * A null bgUrl skips the load, so the previous background stays.
     */
    public void setRMSConent(final String title, final String desc, final String bgUrl) {
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
        if (contentLabel != null) {
            contentLabel.setText(desc);
        }

        if (bgView != null && bgUrl != null) {
            bgView.loadImageFromUrlWithRetry(bgUrl, true, ImageCacheManager.IMAGE_RETRY_TIMES);
        }
    }

    /**
     * Called on each scroll by the scroll view registered in init. The end test is exact equality:
     * with content 1000 px high in a 400 px viewport, the shadow disappears only at scrollY 600
     * and shows again at any other offset.
     */
    @Override
    public void onScrollChanged(final ScrollView scrollView, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
        // Hide the bottom shadow once scrolled to the end of the content
        if (scrollY == contentView.getHeight() - scrollView.getHeight()) {
            bottomShadow.setVisibility(View.GONE);
        } else {
            bottomShadow.setVisibility(View.VISIBLE);
        }
    }

}
