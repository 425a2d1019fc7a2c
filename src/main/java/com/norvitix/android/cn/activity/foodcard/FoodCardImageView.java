/*
 * Zoomable, scrollable panel for one enlarged food card image. Each constructor inflates a layout
 * into this view and sets the contained ImageViewTouch to 1x zoom and fit-to-screen display.
 * Images are loaded by URL through ImageUtil, and canScroll passes a direction query straight to
 * the inner view.
 */
package com.norvitix.android.cn.activity.foodcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.util.ImageUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * 点菜卡片点击后放大的页面的控件，带自适应的移动和缩放控制
 */
public class FoodCardImageView extends LinearLayout {

    private ImageViewTouch imageView;

    public FoodCardImageView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FoodCardImageView(Context context) {
        super(context);
        init();
    }

    public FoodCardImageView(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Inflating with this view as root attaches the layout as children, so findViewById finds
        // the image inside them.
        imageView = (ImageViewTouch) LayoutInflater.from(getContext()).inflate(R.layout.layout_image_view,  this).findViewById(R.id.foodcardImageView);
        imageView.setScrollEnabled(true);
        // Zoom is set to 1x over 300 ms before the fit-to-screen type is applied and the display
        // reset.
        imageView.zoomTo(1.0f, 300);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.resetDisplay();
    }

    /**
     * @param imageURL
     */
    public void loadImage(String imageURL) {
        ImageUtil.downloadAndUpdate(getContext(), imageView, imageURL);
    }

    /**
     * @param direction
     *            scrolling direction
     * @return true or false.
     */
    public boolean canScroll(int direction) {
        return imageView.canScroll(direction);
    }
}
