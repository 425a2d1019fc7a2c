/*
 * Top-ranking restaurant banner for the index page. It inflates its own layout, applies the image
 * placeholder style from XML, and in updateRestaurant binds a slide item's name, photo and click
 * target. For slide pages of type "2" it also reveals a rank label and its spacer, choosing the
 * rank drawable from the item's position rather than from an XML attribute. The views found in
 * init are kept in fields and can be null if the layout lacks them, so updateRestaurant checks
 * them before use.
 */
package com.norvitix.android.cn.ui.index;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gt.snssharinglibrary.util.LogController;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.model.index.SlidePage;
import com.norvitix.android.cn.ui.CustomImageView;

public class IndexTopRestaurantBanner extends IndexRestaurantBannerBase {
    private TextView text;
    private CustomImageView image;
    private ImageView bannerTopLabelImageView;
    private View bannerTopLabelSpace;

    public IndexTopRestaurantBanner(Context context) {
        super(context);
        init(null);
    }

    public IndexTopRestaurantBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IndexTopRestaurantBanner(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_index_restaurant_banner_top, this);
        text = (TextView) findViewById(R.id.text);
        final int topNum = R.id.banner_top_label_space;
        bannerTopLabelSpace = findViewById(topNum);
        final View topLabelView = findViewById(R.id.banner_top_label);
        // The label is kept only if the layout supplies an ImageView; otherwise the field stays
        // null and no rank image is ever set.
        if (topLabelView instanceof ImageView) {
            bannerTopLabelImageView = (ImageView) topLabelView;
        }
        Log.d("IndexTopRestaurantBanner", "init - text:" + text.getText().toString());

        image = (CustomImageView) findViewById(R.id.image);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CustomImage);

            final int type = a.getInt(0,
                    -1);

            // -1 means attribute 0 is unset, so the image keeps its own placeholder style.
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
            image.setupNoImageTextByXML(a);
            a.recycle();
        }
    }

    @Override
    public void updateRestaurant(final SlidePage slidePage, final SlideItem data) {
        // The listener is set on each call, so a click navigates with the latest item; the view's
        // context must be an Activity for the cast.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageViewManager.navigatePageBySlideItem((Activity) getContext(), data);
            }
        });
        // Both slidePage and data are read here, outside the try below, so a null for either one
        // throws out of this method.
        LogController.log("Update Rest >>> " + data.itemName() + " " + slidePage.slideType);
        text.setText(data.itemName());
        Log.d("IndexTopRestaurantBanner", "text:" + text.getText().toString());
        image.loadImageFromUrlWithRetry(data.itemPhoto, false, ImageCacheManager.IMAGE_RETRY_TIMES);
        try {
            // Any exception in this block, such as a null slideType, is caught and printed; the
            // name and photo set above stay in place.
            if (slidePage.slideType.equals("2")) {
                if (bannerTopLabelSpace != null) {
                    bannerTopLabelSpace.setVisibility(View.VISIBLE);
                }
                if (bannerTopLabelImageView != null) {
                    // Positions are 1-based here: "1", "2" and "3" map to the three rank
                    // drawables. Anything unparsable, including null, becomes -1, and the label is
                    // then shown with whatever drawable it already has.
                    int position = -1;
                    try {
                        position = Integer.parseInt(data.itemPosition);
                    } catch (Exception ex) {
                        position = -1;
                    }

                    bannerTopLabelImageView.setVisibility(View.VISIBLE);
                    switch (position) {
                        case 1:
                            bannerTopLabelImageView.setImageResource(R.drawable.top_no_1_row);
                            break;
                        case 2:
                            bannerTopLabelImageView.setImageResource(R.drawable.top_no_2_row);
                            break;
                        case 3:
                            bannerTopLabelImageView.setImageResource(R.drawable.top_no_3_row);
                            break;
                        default:
                            break;
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
