/*
 * Restaurant banner view for the index page that inflates its own layout and uses XML attributes
 * to set the image placeholder style and a rank drawable for its top label. The rank index read in
 * init is kept in viewIndex, so onAttachedToWindow can later resize the second-ranked banner to a
 * share of screen height. updateRestaurant binds a SlidePage and SlideItem. It sets the click
 * target, shows either the top label or the distance depending on the page type, and fills in the
 * name and photo. The label and its spacer start hidden, and only updateRestaurant reveals them.
 */
package com.norvitix.android.cn.ui.index;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.model.index.SlidePage;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;

public class IndexRestaurantBannerWithDist extends IndexRestaurantBannerBase {
    private TextView text;
    private TextView distance;
    private CustomImageView image;
    private ImageView topLabel;
    private View topLabelSpace;
    /**
     * Rank index from CustomImage attribute 1; it stays -1 when the view is built in code or the
     * attribute is absent.
     */
    private int viewIndex = -1;

    public IndexRestaurantBannerWithDist(Context context) {
        super(context);
        init(null);
    }

    public IndexRestaurantBannerWithDist(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IndexRestaurantBannerWithDist(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * All three constructors call this; attrs is null only from the code-only constructor, which
     * skips every XML-driven step.
     */
    private void init(AttributeSet attrs) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_index_restaurant_banner_dist, this);
        text = (TextView) findViewById(R.id.text);
        distance = (TextView) findViewById(R.id.distance);
        image = (CustomImageView) findViewById(R.id.image);
        topLabel = (ImageView) findViewById(R.id.banner_top_label);
        topLabelSpace = findViewById(R.id.banner_top_label_space);
        topLabel.setVisibility(View.GONE);
        topLabelSpace.setVisibility(GONE);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CustomImage);
            // Attribute 0 holds the placeholder style as an integer; -1 means unset and leaves the
            // image's own default.
            final int type = a.getInt(0,
                    -1);
            if (type != -1) {
                final Constants.NoImageType noImgType = Constants.NoImageType.fromInteger(type);
                post(new Runnable() {
                    public void run() {
                        image.setNoImageStyle(noImgType);
                    }
                });
                if (isInEditMode()) {
                    post(new Runnable() {
                        public void run() {
                            image.setNoImageStyle(noImgType);
                        }
                    });
                }
            }
            int index = a.getInt(1, -1);
            viewIndex = index;
            // Indices 0, 1 and 2 select the first, second and third rank drawable; any other value
            // keeps the layout's drawable. For example, index 1 sets top_no_2_row.
            switch (index) {
                case 0:
                    topLabel.setImageResource(R.drawable.top_no_1_row);
                    break;
                case 1:
                    topLabel.setImageResource(R.drawable.top_no_2_row);
                    break;
                case 2:
                    topLabel.setImageResource(R.drawable.top_no_3_row);
                    break;
            }

            image.setupNoImageTextByXML(a);
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //24%
        if (viewIndex == 1) {
            // The cast only works for a RelativeLayout parent's params; under any other parent the
            // height stays as laid out.
            if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {

                RelativeLayout.LayoutParams reLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                // For example, a device height of 1920 gives round(460.8) = 461 pixels.
                int targetHeight = Math.round(DeviceUtil.getDeviceHeight(getContext()) * 0.24F);
                // Comparing first avoids calling setLayoutParams, and the layout pass it requests,
                // on every reattach.
                if (reLayoutParams.height != targetHeight) {
                    reLayoutParams.height = targetHeight;
                    setLayoutParams(reLayoutParams);
                }
            }
        }
    }

    @Override
    public void updateRestaurant(final SlidePage slidePage, final SlideItem data) {
        LogController.log("updateRestaurant 1 >>>>> " + slidePage);
        LogController.log("updateRestaurant 2 >>>>> " + data);
        // The listener is replaced on each call, so a click always navigates with the latest data;
        // the cast requires the view's context to be an Activity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageViewManager.navigatePageBySlideItem((Activity) getContext(), data);
            }
        });

        // page type "2" shows the top label, any other type shows the distance
        String pageType = "";
        // A null slidePage leaves pageType empty, so neither the label nor the distance is touched
        // and both keep their current visibility.
        if (slidePage != null) {
            pageType = slidePage.slideType;
        }
        if (!StringUtil.isStringEmpty(pageType)) {
            if (pageType.equals("2")) {
                if (topLabel != null && topLabelSpace != null) {
                    topLabel.setVisibility(View.VISIBLE);
                    topLabelSpace.setVisibility(View.VISIBLE);

                }
            } else {
                if (distance != null) {
                    // An empty displacement hides the distance view, so no value from a previously
                    // bound item stays visible.
                    if (!StringUtil.isStringEmpty(data.itemDisplacement)) {
                        distance.setText(data.itemDisplacement);
                        distance.setVisibility(View.VISIBLE);
                    } else {
                        distance.setVisibility(View.GONE);
                    }
                }
            }
        }
        // data is read without a null check, so callers must pass a non-null item; both name
        // variants go to LanguageUtil, which picks the one shown.
        text.setText(LanguageUtil.localizedContent(data.itemNameLang1, data.itemNameLang2));
        image.loadImageFromUrlWithRetry(data.itemPhoto, false, ImageCacheManager.IMAGE_RETRY_TIMES);
    }
}
