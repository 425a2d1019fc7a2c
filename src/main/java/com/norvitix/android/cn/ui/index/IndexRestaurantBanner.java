/*
 * A restaurant tile for the slider, made of a two-line name, a detail line and an image. XML
 * attributes from the CustomImage styleable can choose the image's no-image style.
 * updateRestaurant binds one SlideItem: it sets click navigation and the detail text, shows the
 * name chosen between two language fields, and starts the image load with retries.
 */
package com.norvitix.android.cn.ui.index;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.item.EllipsizedTextView;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.model.index.SlidePage;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

public class IndexRestaurantBanner extends IndexRestaurantBannerBase {

    private TextView detail;
    private EllipsizedTextView text;
    private CustomImageView image;

    public IndexRestaurantBanner(Context context) {
        super(context);
        init(null);
    }

    public IndexRestaurantBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IndexRestaurantBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Called from every constructor, with null when the view is created in code, so no styled
     * attributes are read.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.index_restaurent_banner, this);
        text = (EllipsizedTextView) findViewById(R.id.text);
        text.setMaxLines(2);
        detail = (TextView) findViewById(R.id.detail);
        image = (CustomImageView) findViewById(R.id.image);


        // Reads index 0 of the CustomImage styleable, where -1 means the attribute is absent. The
        // style is applied through post, so it runs later from the view's message queue. In edit
        // mode it is posted twice.
        if (attrs != null ) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CustomImage);
            int type = a.getInt(0, -1);
            if (type != -1) {
                final Constants.NoImageType noImgType = Constants.NoImageType.fromInteger(type);


                post(new Runnable() {

                    @Override
                    public void run() {
                        image.setNoImageStyle(noImgType);

                    }
                });
                if (this.isInEditMode()) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            image.setNoImageStyle(noImgType);

                        }
                    });
                }
                // The TypedArray is passed on before recycle below, which must stay after every
                // read of it.
                image.setupNoImageTextByXML(a);

            }

            a.recycle();
        }
    }

    @Override
    public void updateRestaurant(final SlidePage page, final SlideItem data) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageViewManager.navigatePageBySlideItem((Activity) getContext(), data);
            }
        });

        // An empty displacement clears the previous detail text.
        if (!StringUtil.isStringEmpty(data.itemDisplacement) && detail != null) {
            detail.setText(data.itemDisplacement);
        } else if (detail != null) {
            detail.setText("");
        }

        // LanguageUtil chooses between the two language names for display.
        text.setText(LanguageUtil.localizedContent(data.itemNameLang1, data.itemNameLang2));


        // Starts loading the photo into the image view, retrying up to the shared retry count.
        image.loadImageFromUrlWithRetry(data.itemPhoto, false, ImageCacheManager.IMAGE_RETRY_TIMES);

    }
}
