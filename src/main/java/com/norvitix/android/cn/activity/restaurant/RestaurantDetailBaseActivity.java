/*
 * Base screen for a restaurant's detail page, with a header, photo gallery, article, basic info
 * grid, coupon list, section list and a button that opens the overview screen. onCreate inflates
 * the layout, runs initView and then init, and fills the header from a RestaurantListItem passed
 * as the "restaurant_detail" parcelable. onResume asks the subclass to fetch details for that
 * item's poiId each time the screen resumes. Subclasses provide the fetch, the map action and the
 * language-specific names, districts, addresses, phone and photo, and fill the page through
 * setGallery, setArticle and setCouponList. Phone action popups return through onActivityResult to
 * PhoneManager.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.PhoneManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class RestaurantDetailBaseActivity extends AndroidProjectFrameworkActivity {
    protected final String TAG = "RestaurantDetailBaseActivity";

    protected String poiId;

    protected String phoneNum;

    /**
     * Not read anywhere in this class.
     */
    protected ORAPITaskCallback callback = null;

    protected View restanurantDetailContentView;

    private CustomImageView restaurantHeaderIcon;

    private TextView restaurantHeaderTitle;

    protected RestaurantDetailGallery photos;

    protected RelativeLayout view_restaurantArticle;
    protected TextView restaurantArticleTitle;
    protected TextView restaurantArticleBody;

    protected RestaurantDetailGridCellWithHeader grid_restaurantBasicInfo;

    protected LinearLayout view_couponList;
    protected LinearLayout view_sectionList;

    protected TextView btn_viewRestaurantDetail;
    protected View.OnClickListener map_onClickListener;
    protected View.OnClickListener phone_onClickListenerBuff;
    protected View.OnClickListener phone_onClickListenerHot;

    protected boolean isFirstLoad = true;

    /**
     * Set only from the launch extras in onCreate. While it is null, onResume fetches nothing and
     * the overview button does nothing.
     */
    protected RestaurantListItem detail;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // initView must come before initDetail, because initDetail writes to the header views that
        // initView looks up.
        super.onCreate(savedInstanceState, 2130903192, null);

        this.initView();
        this.init();

        final Bundle b = this.getIntent().getExtras();
        if (null != b) {
            final Object obj = b.getParcelable("restaurant_detail");
            // Any other type, or a missing extra, falls through to initDetail(null), which leaves
            // the header empty.
            if (obj instanceof RestaurantListItem) {
                Log.d(this.TAG, "get it");

                this.detail = (RestaurantListItem) obj;

                this.initDetail(this.detail);
                return;
            }
        }
        this.initDetail(null);
    }

    /**
     * Runs on every resume, not only the first, so details are fetched again each time the screen
     * returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (null != this.detail) {
            this.getDetail(this.detail.poiId);
        }

    }

    /**
     * Request codes 1029, 1031 and 1030 map to dialling, adding to contacts and copying the
     * number. Each passes true only when the popup result extra equals 1, and an absent extra
     * counts as 0. Other codes go to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1029) {
            PhoneManager.dialNumber(this, 1 == data.getIntExtra("AlertPopupActivityBtnPressResult", 0));
        } else if (requestCode == 1031) {
            PhoneManager.addToContact(this, 1 == data.getIntExtra("AlertPopupActivityBtnPressResult", 0));
        } else if (requestCode == 1030) {
            PhoneManager.copyPhoneNum(this, 1 == data.getIntExtra("AlertPopupActivityBtnPressResult", 0));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void languageChanged() {
    }

    /**
     * Only creates the map and phone listeners; nothing in this class attaches them to a view.
     * Both phone listeners ignore taps while phoneNum is empty, and they differ only in the label
     * they pass, "buffet" or "Hotpot".
     */
    protected void init() {
        this.map_onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                RestaurantDetailBaseActivity.this.openMapView();
            }
        };

        this.phone_onClickListenerBuff = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (!StringUtil.isStringEmpty(RestaurantDetailBaseActivity.this.phoneNum)) {
                    PhoneManager.onPhoneNumClicked(RestaurantDetailBaseActivity.this, RestaurantDetailBaseActivity.this.phoneNum, "buffet", RestaurantDetailBaseActivity.this.poiId);
                }
            }
        };

        this.phone_onClickListenerHot = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (!StringUtil.isStringEmpty(RestaurantDetailBaseActivity.this.phoneNum)) {
                    PhoneManager.onPhoneNumClicked(RestaurantDetailBaseActivity.this, RestaurantDetailBaseActivity.this.phoneNum, "Hotpot", RestaurantDetailBaseActivity.this.poiId);

                }
            }
        };

    }

    /**
     * Looks up every view of the detail layout. The overview button builds a bundle with detail as
     * a one-item "restaurantList", plus values from the subclass getters, so those getters must
     * work once detail is set.
     */
    protected void initView() {
        this.restanurantDetailContentView = this.findViewById(2131493599);

        this.restaurantHeaderTitle = (TextView) this.findViewById(2131493609);
        this.restaurantHeaderIcon = (CustomImageView) this.findViewById(2131493608);
        this.photos = (RestaurantDetailGallery) this.findViewById(2131493600);

        this.view_restaurantArticle = (RelativeLayout) this.findViewById(2131493601);
        this.restaurantArticleTitle = (TextView) this.findViewById(2131493603);
        this.restaurantArticleBody = (TextView) this.findViewById(2131493602);
        this.grid_restaurantBasicInfo = (RestaurantDetailGridCellWithHeader) this.findViewById(2131493604);
        this.view_couponList = (LinearLayout) this.findViewById(2131493605);
        this.view_sectionList = (LinearLayout) this.findViewById(2131493606);

        this.btn_viewRestaurantDetail = (TextView) this.findViewById(2131493454);
        this.btn_viewRestaurantDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                if (null == RestaurantDetailBaseActivity.this.detail) {
                    return;
                }

                final Intent intent = new Intent(RestaurantDetailBaseActivity.this,
                        OverviewViewActivity.class);
                final Bundle b = new Bundle();
                b.putString("poiId", RestaurantDetailBaseActivity.this.detail.poiId);
                b.putString("title", RestaurantDetailBaseActivity.this.detail.name());
                b.putBoolean("isFromList", false);

                final ArrayList<RestaurantListItem> list = new ArrayList<RestaurantListItem>();
                list.add(RestaurantDetailBaseActivity.this.detail);
                b.putParcelableArrayList("restaurantList", list);
                b.putString("doorPhotoSquare", RestaurantDetailBaseActivity.this.getDoorPhotoLarge());
                b.putString("title_lang1", RestaurantDetailBaseActivity.this.getNameLang1());
                b.putString("title_lang2", RestaurantDetailBaseActivity.this.getNameLang2());
                b.putString("district_lang1", RestaurantDetailBaseActivity.this.getDistrictLang1());
                b.putString("district_lang2", RestaurantDetailBaseActivity.this.getDistrictLang2());
                b.putString("address_lang1", RestaurantDetailBaseActivity.this.getAddressLang1());
                b.putString("address_lang2", RestaurantDetailBaseActivity.this.getAddressLang2());
                b.putString("phoneNumber", RestaurantDetailBaseActivity.this.getPhone());

                intent.putExtras(b);
                RestaurantDetailBaseActivity.this.startActivity(intent);

            }
        });
    }

    /**
     * Only the header title and icon are filled from the list item; the rest of the page waits for
     * the subclass fetch.
     */
    protected void initDetail(final RestaurantListItem detail) {
        if (null == detail) {
            return;
        }

        this.setHeader(detail.name());
        this.restaurantHeaderIcon.loadImageFromUrl(detail.doorPhotoSquare);
    }

    protected abstract void getDetail(String poiId);

    private void setHeader(final String headerText) {

        this.restaurantHeaderTitle.setText(headerText);
    }

    protected abstract String getDoorPhotoLarge();

    protected abstract String getNameLang1();

    protected abstract String getNameLang2();

    protected abstract String getDistrictLang1();

    protected abstract String getDistrictLang2();

    protected abstract String getAddressLang1();

    protected abstract String getAddressLang2();

    protected abstract String getPhone();

    protected abstract void openMapView();

    /**
     * Only non-empty large photo URLs are kept. For example, three photos with one empty URL give
     * a gallery of two. With zero photos the method returns without touching the gallery.
     * parkingPhoto is not used here.
     */
    protected void setGallery(final List<PhotoDetail> photoDetails, final String parkingPhoto) {

        final int count = photoDetails.size();

        if (0 == count) {
            return;
        }

        final ArrayList<String> urls = new ArrayList<String>();

        for (final PhotoDetail photoDetail : photoDetails) {
            if (!StringUtil.isStringEmpty(photoDetail.photoUrlLarge)) {
                urls.add(photoDetail.photoUrlLarge);
            }
        }

        this.photos.reloadGallery(this, urls);
        this.photos.setVisibility(View.VISIBLE);

    }

    /**
     * Article only decides whether the block is shown; the displayed text comes from title and
     * body. The block is never hidden again here.
     */
    protected void setArticle(final String Article, final String title, final String body) {

        if (!StringUtil.isStringEmpty(Article)) {
            this.restaurantArticleTitle.setText(title);
            this.restaurantArticleBody.setText(body);
            this.view_restaurantArticle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null list adds nothing. Each entry goes through addCouponItem, which filters out unusable
     * coupons.
     */
    protected void setCouponList(final List<CouponDetail> couponDetails) {

        if (null == couponDetails) {
            return;
        }

        for (final CouponDetail couponDetail : couponDetails) {
            addCouponItem(couponDetail);
        }
    }

    /**
     * Null coupons and coupons with an empty description are skipped. Rows are appended to
     * view_couponList without clearing it first.
     */
    protected void addCouponItem(final CouponDetail cur) {

        if (null == cur) {
            return;
        }
        if (StringUtil.isStringEmpty(cur.couponDesc())) {
            return;
        }

        final DetailCouponListCell item = new DetailCouponListCell(this);
        item.setCouponItem(cur);
        this.view_couponList.addView(item);
    }

}
