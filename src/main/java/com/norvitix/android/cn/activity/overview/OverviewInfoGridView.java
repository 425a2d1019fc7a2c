/*
 * Builds a restaurant overview's information panel as stacked sections inside one inflated layout:
 * an optional topic card, basic rows (address, directions, phones, table-map promotion,
 * categories, price, rating), special rows (notices, promotions, coupons, brand links, menu,
 * listings, nearby button), other rows (tags, photos, hours, seats, payment, conditions) and a
 * sponsor row. restaurantDetailUpdated stores the detail and builds every section once, guarded by
 * isFirstLoad; releaseData empties the sections and re-arms that flag. restaurantDetailPrefill can
 * fill only the basic rows earlier, and those rows are cleared again when the full detail arrives.
 * Reservation runs reserveOnTableMap, then getSSOToken, then the async callback
 * onPostExecuteCallback and SSOTokenGot, and finally navigateToTableMapWebView, sharing one static
 * SSOToken across all instances.
 */
package com.norvitix.android.cn.activity.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.detailinfo.RMSDetail;
import com.norvitix.android.cn.activity.detailinfo.RMSDetailInfoActivity;
import com.norvitix.android.cn.activity.jobopening.JobOpeningActivity;
import com.norvitix.android.cn.activity.map.RestaurantDetailOnMapActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListNoUpdateActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantDetailItemCell;
import com.norvitix.android.cn.activity.restaurant.RestaurantDetailItemCellListView;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PhoneManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.PromotionObject;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.poi_detail.ConditionItem;
import com.norvitix.android.cn.model.poi_detail.ListingItem;
import com.norvitix.android.cn.model.poi_detail.NoticeDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.ui.DisablePressTextViewButton;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PhoneNumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ORAPITaskCallback so the SSO transit token task can report back to this view through
 * onPostExecuteCallback or onResultFail.
 */
public class OverviewInfoGridView extends OverviewRelativeBaseView implements ORAPITaskCallback {
    /**
     * Set to false after the first full build so that later detail updates only replace the detail
     * field and do not append a second copy of every row; releaseData sets it back to true.
     */
    private boolean isFirstLoad = true;
    private LinearLayout rmsTopicView;
    private LinearLayout basicInfoView;
    private LinearLayout specialInfoView;
    private LinearLayout otherInfoView;
    private LinearLayout nearbyView;
    private DisablePressTextViewButton btn_viewNearbyRestaurants;
    /**
     * Tracks whether otherInfoView already holds a row, so addOtherInfoItem puts a divider between
     * rows but never before the first one; initOtherInfo resets it before adding rows.
     */
    private boolean containsItem = false;
    /**
     * Replaced by each non-null restaurantDetailUpdated call and nulled by destory; click handlers
     * read this field when the click happens, not the value it had when the row was built.
     */
    public RestaurantDetail detail;
    private RMSDetail rmsDetail;
    /**
     * Both photo-strip listeners are handed to the latest-photos row only at the moment that row
     * is created, so they must be set through setLatestPhotosViewListeners before the first build,
     * or the row receives nulls.
     */
    private RestaurantDetailItemCellListView.OnViewMoreButtonClickListener latestPhotosViewMoreBtnListener;
    private RestaurantDetailItemCellListView.OnViewControlListener latestPhotosViewControlListener;
    /**
     * Static, so a token fetched by one panel is reused by every instance until clearSSOToken
     * empties it.
     */
    private static String SSOToken;
    /**
     * Kept so releaseData can cancel an in-flight token request.
     */
    private ORAPITask mGetSSOTransitTokenTask;
    /**
     * The address row; openMapView reads its description text as the full address passed to the
     * map screen.
     */
    OverviewBasicInfoListCell mapCell;

    public OverviewInfoGridView(Context context) {
        super(context);
        init(null);
    }

    public OverviewInfoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public OverviewInfoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * All constructors end here, so the section containers and the nearby button are looked up
     * once from the inflated layout; the rest of the class uses these fields directly.
     */
    protected void init(AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.listcell_overview_information_grid_view, this);
        rmsTopicView = (LinearLayout) findViewById(R.id.linearLayout_rmsTopicList);
        basicInfoView = (LinearLayout) findViewById(R.id.linearLayout_basicInformation);
        specialInfoView = (LinearLayout) findViewById(R.id.linearLayout_specialOfferInformation);
        otherInfoView = (LinearLayout) findViewById(R.id.linearLayout_otherInformation);
        nearbyView = (LinearLayout) findViewById(R.id.linearLayout_nearbyBar);
        btn_viewNearbyRestaurants = (DisablePressTextViewButton) findViewById(R.id.btn_viewNearbyRestaurants);
        btn_viewNearbyRestaurants.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewNeayByRestaurants();
            }
        });
        // The nearby button stays clickable at all times; viewNeayByRestaurants itself returns
        // early when there is no detail or no coordinates.
        btn_viewNearbyRestaurants.setClickable(true);
    }

    /**
     * Writes the topic detail both into the current restaurant detail and into the local field, so
     * detail must already be set by restaurantDetailUpdated before this is called.
     */
    public void setRMSDetail(RMSDetail detail) {
        this.detail.rMSDetail = detail;
        this.rmsDetail = detail;
    }

    @Override
    protected void restaurantDetailUpdated(RestaurantDetail _detail) {
        if (_detail == null)
            return;
        detail = _detail;
        if (!isFirstLoad)
            return;

        // Removes any rows left by restaurantDetailPrefill so the address and phone rows are not
        // duplicated; the special and other sections are emptied only by releaseData.
        if (basicInfoView != null) {
            basicInfoView.removeAllViews();
        }

        if (rmsTopicView != null) {
            rmsTopicView.removeAllViews();
        }
        // Call order fixes the order in which sections are filled; initOtherInfo must precede
        // initSponsorInfo because it resets the divider flag and styles the title bar that the
        // sponsor row sits under.
        initRMSTopicInfo();
        initBasicInfo(detail);
        initSpecialInfo();
        initOtherInfo();
        initSponsorInfo();

        isFirstLoad = false;

    }

    /**
     * Builds one address string according to Constants.REGION and then adds one row each for
     * address, directions, every phone, table-map promotion, categories, price and rating,
     * skipping any row whose text is empty. For a region value with no matching branch, content
     * stays "" and no address row is added.
     */
    private void initBasicInfo(RestaurantDetail detail) {
        String content = "";
        // The hk branch joins district and address with no separator. When the language preference
        // is "2" and a second-language address exists, a line "address2, district2" is put in
        // front, followed by a CRLF line break and the first-language text.
        if (Constants.REGION.equals("hk")) {
            String langId = SettingManager.getStringFromPreference("CurrentLanguage");
            content = String.format("%s%s", detail.districtLang1, detail.addressLang1);
            if (langId.equals("2")) {
                if (!StringUtil.isStringNullOrNoLength(detail.addressLang2)) {
                    content = String.format("%s, %s\r\n%s", detail.addressLang2, detail.districtLang2, content);
                }
            }
        } else if (Constants.REGION.equals("sg")) {
            // Example for sg: district "D1", address "12 A Rd" and postal code "123456" give "D1,
            // 12 A Rd, S(123456)"; each missing part is skipped together with its separator.
            if (!StringUtil.isStringNullOrNoLength(detail.districtLang1)) {
                content = detail.districtLang1 + ", ";
            }

            if (!StringUtil.isStringNullOrNoLength(detail.addressLang1)) {
                content = content + detail.addressLang1 + ", ";
            }

            if (!StringUtil.isStringNullOrNoLength(detail.postalCode)) {
                content = content + "S(" + detail.postalCode + ")";
            }
        } else if (Constants.REGION.equals("th")) {
            // Example for th: address "12 A Rd", district "D1" and postal code "10100" give "12 A
            // Rd, D1(10100)"; the postal code is attached with no space.
            if (!StringUtil.isStringNullOrNoLength(detail.addressLang1)) {
                content = detail.addressLang1;
            }
            if (!StringUtil.isStringNullOrNoLength(detail.districtLang1)) {
                content = content + ", " + detail.districtLang1;
            }
            if (!StringUtil.isStringNullOrNoLength(detail.postalCode)) {
                content = content + "(" + detail.postalCode + ")";
            }
        } else if (Constants.REGION.equals("id")) {
            if (!StringUtil.isStringNullOrNoLength(detail.addressLang1)) {
                content = detail.addressLang1;
            }
            if (!StringUtil.isStringNullOrNoLength(detail.districtLang1)) {
                content = content + ", " + detail.districtLang1;
            }
        } else if (Constants.REGION.equals("tw")) {
            if (!StringUtil.isStringNullOrNoLength(detail.addressLang1)) {
                content = detail.addressLang1;
            }
        } else if (Constants.REGION.equals("ph")) {
            if (!StringUtil.isStringNullOrNoLength(detail.addressLang1)) {
                content = detail.addressLang1;
            }
            if (!StringUtil.isStringNullOrNoLength(detail.districtLang1)) {
                content = content + ", " + detail.districtLang1;
            }
            if (!StringUtil.isStringNullOrNoLength(detail.postalCode)) {
                content = content + "(" + detail.postalCode + ")";
            }
        }

        else if (Constants.REGION.equals("my") || Constants.REGION.equals("in")) {
            if (!StringUtil.isStringNullOrNoLength(detail.addressLang1)) {
                content = detail.addressLang1;
            }
            if (!StringUtil.isStringNullOrNoLength(detail.districtLang1)) {
                content = content + ", " + detail.districtLang1;
            }
            if (!StringUtil.isStringNullOrNoLength(detail.postalCode)) {
                content = content + "(" + detail.postalCode + ")";
            }
        } else if (Constants.REGION.equals("cn")) {

            // cn takes addressLang1 as is, and puts the second-language address on the line above
            // it when that address is present.
            content = detail.addressLang1;

            if (!StringUtil.isStringNullOrNoLength(detail.addressLang2)) {
                content = String.format("%s\r\n%s", detail.addressLang2, content);
            }

        }

        // Only the exact string "1" marks a virtual place; such a place shows the online-shop
        // label in place of its address.
        boolean isVirtualPoi = false;
        if (detail.isVirtual != null && detail.isVirtual.equals("1")) {
            isVirtualPoi = true;
        }
        // The address row is tappable only when the place is not virtual and has a location; a
        // latitude and longitude of exactly 0 and 0 count as no location, the same test that
        // initNearbyBtn and viewNeayByRestaurants use.
        if (StringUtil.isStringEmpty(content) == false) {
            mapCell = addBasicInfoItem(
                    R.drawable.icon_information_pointer,
                    isVirtualPoi ? getResources().getString(
                            R.string.app_table_info_online_shop_text) : content,
                    null);
            if (isVirtualPoi) {
                mapCell.setClickable(false);
            }
            else if (detail.mapLatitude == 0f && detail.mapLongitude == 0f) {
                mapCell.setClickable(false);
            }

            else {
                mapCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMapView(v);
                    }
                }, true);

                mapCell.enableClickEvent();
            }
        }

        content = detail.direction();
        if (StringUtil.isStringEmpty(content) == false) {
            addBasicInfoItem(
                    R.drawable.icon_information_queue, content, null);
        }

        // Every non-empty phone gets its own row with call-on-tap enabled; what is dialed depends
        // on the region and on the kind of number.
        if (detail.phoneArray != null) {
            for (String phone : detail.phoneArray) {
                content = phone;
                String regionId = detail.DistrictRegionId;
                if (!StringUtil.isStringEmpty(content)) {
                    // In cn, a number that is neither mobile nor a service number, and whose
                    // district has a region id, is shown with its area code. It is dialed as area
                    // code plus the part before the extension separator.
                    if ("cn".equals(Constants.REGION)) {
                        boolean isMobile = PhoneNumberUtil.isMobileNO(content);
                        boolean isServer = PhoneNumberUtil.isSeviceNum(content);
                        if (isMobile == false && isServer == false
                                && !StringUtil.isStringEmpty(regionId)) {
                            String areaCode = SettingManager
                                    .getAreaCodeFromDb(regionId);
                            // Example: area code "010" and phone "12345678-9" display as "(010) "
                            // followed by the full phone string, and dial "01012345678".
                            String displayText = String.format("(%s) %s",
                                    areaCode,
                                    PhoneManager.getFullPhoneString(content));
                            OverviewBasicInfoListCell cell = addBasicInfoItem(
                                    R.drawable.icon_information_phone,
                                    displayText, null);
                            // dial only the part before the extension
                            String phoneNo = content;
                            // Separators are tried in the order "-", "转", "轉", and the first kind
                            // found wins; only the text before its first occurrence is kept.
                            if (phoneNo.contains("-")) {
                                int endIdx = phoneNo.indexOf("-");
                                phoneNo = phoneNo.substring(0, endIdx);
                            } else if (phoneNo.contains("转")) {
                                int endIdx = phoneNo.indexOf("转");
                                phoneNo = phoneNo.substring(0, endIdx);
                            } else if (phoneNo.contains("轉")) {
                                int endIdx = phoneNo.indexOf("轉");
                                phoneNo = phoneNo.substring(0, endIdx);
                            }
                            phoneNo = String.format("%s%s", areaCode,
                                    phoneNo.trim());
                            // Hands the cell the trimmed dial string before call handling is
                            // switched on for it.
                            cell.setDescriptionContent(phoneNo);

                            cell.setPhoneCallOnClickListener(true);
                        } else {
                            // Mobile numbers, service numbers and numbers with no region id in cn
                            // get the same extension stripping but no area code prefix.
                            OverviewBasicInfoListCell cell = addBasicInfoItem(
                                    R.drawable.icon_information_phone,
                                    PhoneManager.getFullPhoneString(content),
                                    null);
                            String phoneNo = content;
                            if (phoneNo.contains("-")) {
                                int endIdx = phoneNo.indexOf("-");
                                phoneNo = phoneNo.substring(0, endIdx);
                            } else if (phoneNo.contains("转")) {
                                int endIdx = phoneNo.indexOf("转");
                                phoneNo = phoneNo.substring(0, endIdx);
                            } else if (phoneNo.contains("轉")) {
                                int endIdx = phoneNo.indexOf("轉");
                                phoneNo = phoneNo.substring(0, endIdx);
                            }
                            cell.setDescriptionContent(phoneNo.trim());
                            cell.setPhoneCallOnClickListener(true);
                        }
                    }
                    else {
                        // Outside cn the number is passed on without extension stripping.
                        addBasicInfoItem(R.drawable.icon_information_phone,
                                PhoneManager.getFullPhoneString(content), null)
                                .setPhoneCallOnClickListener(true);
                    }
                }
            }
        }

        // The reserve listener is stored in a field and is also passed to the row, which shows the
        // reserve button text alongside the promotion text.
        content = detail.tableMapPromotion();
        if (!StringUtil.isStringEmpty(content)) {
            reserve_onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reserveOnTableMap();
                }
            };
            addTableMapBasicInfoItem(
                    getResources().getString(R.string.app_reserve_btn_text),
                    R.drawable.icon_information_promo, content,
                    reserve_onClickListener);
        }

        content = detail.categoryList();
        if (StringUtil.isStringEmpty(content) == false) {
            addBasicInfoItem(R.drawable.icon_information_category, content,
                    null);
        }

        content = detail.priceRange();
        if (StringUtil.isStringEmpty(content) == false) {
            addBasicInfoItem(R.drawable.icon_information_price, content, null);
        }

        // The rating row needs at least 5 reviews and a non-zero score; values that do not parse
        // count as 0. Example: reviewCount "12" and scoreOverall "3.5" format 3.5 into the
        // app_ReviewText pattern, while reviewCount "4" shows nothing.
        if (NumberUtil.tryParseInt(detail.reviewCount, 0) >= 5) {
            String contentFormat = String.format("%s", getResources()
                    .getString(R.string.app_ReviewText));
            float rating = NumberUtil.tryParseFloat(detail.scoreOverall, 0f);

            if (rating != 0f) {
                content = String.format(contentFormat, rating);
                if (StringUtil.isStringEmpty(content) == false) {
                    addBasicInfoItem(R.drawable.icon_information_rating,
                            content, null);
                }
            }
        }
    }

    /**
     * Content is set twice: first without a place id, then, once detail exists, with detail.poiId
     * and the topic theme. Rows built during a prefill before detail is set therefore carry no id
     * and no theme. Rows without a listener lose their background and are not clickable. Every row
     * is followed by a divider, and the cell is returned so callers can attach phone or map
     * behaviour.
     */
    private OverviewBasicInfoListCell addBasicInfoItem(int iconResId,
            String description, View.OnClickListener listener) {

        OverviewBasicInfoListCell cell = new OverviewBasicInfoListCell(
                getContext());
        cell.setContent(iconResId, description, null);
        if (listener != null) {
            cell.setOnClickListener(listener, true);
            cell.enableClickEvent();
        }
        else {
            cell.setBackgroundResource(0);
            cell.setClickable(false);
        }

        if (detail != null) {
            if (detail.rMSDetail != null) {
                cell.setTheme(detail.rMSDetail.getPoiThemeID());
            }
            cell.setContent(iconResId, description, detail.poiId);
        }

        basicInfoView.addView(cell);
        basicInfoView.addView(getDivider(R.drawable.or_ui_ns_listing_cell_divider_overview_listcell_temp));
        return cell;
    }

    /**
     * Same pattern as addBasicInfoItem but adds to the special section and reads detail.poiId
     * straight away, so detail must be non-null here.
     */
    private OverviewBasicInfoListCell addSpecialInfoItem(int iconResId,
            String description, View.OnClickListener listener) {

        OverviewBasicInfoListCell cell = new OverviewBasicInfoListCell(
                getContext());
        cell.setContent(iconResId, description, detail.poiId);

        if (listener != null) {
            cell.setOnClickListener(listener, true);
            cell.enableClickEvent();
        }
        else {
            cell.setBackgroundResource(0);
            cell.setClickable(false);
        }

        if (detail != null && detail.rMSDetail != null) {
            cell.setTheme(detail.rMSDetail.getPoiThemeID());
        }

        specialInfoView.addView(cell);
        specialInfoView.addView(getDivider(R.drawable.or_ui_ns_listing_cell_divider_overview_listcell_temp));

        return cell;
    }

    /**
     * Unlike the other helpers, this one leaves the background and clickability alone when there
     * is no listener; the first argument is the button caption.
     */
    private void addTableMapBasicInfoItem(String content, int iconResId,
            String description, View.OnClickListener listener) {
        OverviewBasicInfoListCell cell = new OverviewBasicInfoListCell(
                getContext());
        cell.setContent(content, iconResId, description);
        if (listener != null) {
            cell.setOnClickListener(listener, true);
            cell.enableClickEvent();
        }

        if (detail != null && detail.rMSDetail != null) {
            cell.setTheme(detail.rMSDetail.getPoiThemeID());
        }

        basicInfoView.addView(cell);
        basicInfoView.addView(getDivider(R.drawable.or_ui_ns_listing_cell_divider_overview_listcell_temp));
    }

    /**
     * Each call creates a new ImageView, because a view can have only one parent and dividers are
     * added once per row.
     */
    private ImageView getDivider(int bgDrawableID) {
        ImageView dvdr = new ImageView(getContext());
        // FIT_XY stretches the divider image across the row.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dvdr.setLayoutParams(para);
        dvdr.setImageResource(bgDrawableID);
        dvdr.setScaleType(ImageView.ScaleType.FIT_XY);
        return dvdr;
    }

    /**
     * Fixes the top-to-bottom order of the special section: notices, promotions, coupons, brand
     * links, menu, listings, then nearby button visibility.
     */
    private void initSpecialInfo() {

        initNoticeBoard();
        initPromotions();
        initCoupons();
        initRMS();
        initMenu();
        initDetails();
        initNearbyBtn();
    }

    /**
     * The topic card appears only when title, body and photo URL are all non-empty; tapping it
     * opens RMSDetailInfoActivity with the topic detail, restaurant name and id as extras.
     */
    private void initRMSTopicInfo() {
        if (detail.rMSDetail != null) {

            OverviewRMSListitem rmsListitem = new OverviewRMSListitem(
                    getContext());
            if (StringUtil.isStringNullOrNoLength(detail.rMSDetail
                    .getOtherTopicTitle1()) == false
                    && StringUtil.isStringNullOrNoLength(detail.rMSDetail
                            .getOtherTopicBody1()) == false
                    && StringUtil.isStringNullOrNoLength(detail.rMSDetail
                            .getPhotoURL()) == false) {
                rmsListitem.setRMSListitemTitle(detail.rMSDetail
                        .getOtherTopicTitle1());
                rmsListitem.setRMSListitemDesc(detail.rMSDetail
                        .getOtherTopicBody1());
                rmsListitem.setRMSListitemImage(detail.rMSDetail.getPhotoURL());
                rmsListitem.setRootBackgroundByThemeID(detail.rMSDetail
                        .getPoiThemeID());
                rmsListitem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(),
                                RMSDetailInfoActivity.class);
                        intent.putExtra("RMS_DETAIL", detail.rMSDetail);
                        intent.putExtra("RESTAURANT_NAME", detail.name());
                        intent.putExtra("RESTAURANT_ID", detail.poiId);
                        getContext().startActivity(intent);
                    }
                });
                rmsTopicView.addView(rmsListitem);
            }
        }
    }

    /**
     * Keeps only notices whose language equals the value LanguageUtil.localizedContent picks
     * between "1" and "2"; a cell is added only when setNoticeBoardItem accepts the item.
     */
    private void initNoticeBoard() {
        if (detail.noticeArray == null || detail.noticeArray.size() == 0)
            return;

        for (NoticeDetail item : detail.noticeArray) {
            if (!item.noticeLanguage.equals(LanguageUtil.localizedContent("1",
                    "2")))
                continue;

            OverviewSpecialInfoNoticeBoardListCell cell = new OverviewSpecialInfoNoticeBoardListCell(
                    getContext());
            if (cell.setNoticeBoardItem(item, detail.poiId)) {
                specialInfoView.addView(cell);
            }
        }
    }

    /**
     * Sorting happens in place, so detail.promotionArray itself is reordered; cells whose
     * setPromotionItem returns false are dropped.
     */
    private void initPromotions() {
        if (detail.promotionArray != null
                && detail.promotionArray.size() != 0)
            reorderPromotions(detail.promotionArray);
        if (detail.promotionArray == null)
            return;
        for (PromotionObject item : detail.promotionArray) {
            OverviewSpecialInfoPromotionListCell cell = new OverviewSpecialInfoPromotionListCell(
                    getContext());
            if (cell.setPromotionItem(item)) {
                specialInfoView.addView(cell);
            }
        }
    }

    // Display order: promotion "3", then "5", then "2"; all others first
    private void reorderPromotions(List<PromotionObject> promotionArray) {
        // Ids other than "2", "3" and "5" rank 0, and "3", "5", "2" rank 100, 200, 300.
        // Collections.sort is stable, so equal ranks keep their input order. Example: ids [2, 7,
        // 3, 5] become [7, 3, 5, 2].
        Collections.sort(promotionArray, new Comparator<PromotionObject>() {
            @Override
            public int compare(PromotionObject s1, PromotionObject s2) {
                Integer s1Order = 0;
                Integer s2Order = 0;

                if (s1.promotionId.equals("2")) {
                    s1Order = 300;
                }
                else if (s1.promotionId.equals("3")) {
                    s1Order = 100;
                }
                else if (s1.promotionId.equals("5")) {
                    s1Order = 200;
                }

                if (s2.promotionId.equals("2")) {
                    s2Order = 300;
                }
                else if (s2.promotionId.equals("3")) {
                    s2Order = 100;
                }
                else if (s2.promotionId.equals("5")) {
                    s2Order = 200;
                }
                return s1Order.compareTo(s2Order);
            }
        });
    }

    /**
     * Every coupon gets a cell; no filtering happens here.
     */
    private void initCoupons() {
        if (detail.couponArray == null || detail.couponArray.size() == 0)
            return;

        for (CouponDetail item : detail.couponArray) {
            OverviewSpecialInfoCouponListCell cell = new OverviewSpecialInfoCouponListCell(
                    getContext());
            cell.setCouponItem(item, detail.poiId);
            specialInfoView.addView(cell);
        }
    }

    private void initRMS() {
        if (detail.rMSDetail != null) {
            if (StringUtil.isStringNullOrNoLength(detail.rMSDetail
                    .getWebsiteUrl()) == false) {
                addSpecialInfoItem(
                        R.drawable.icon_brand_website,
                        getResources().getString(
                                R.string.app_restaurant_website_btn_text),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (detail.rMSDetail.getWebsiteUrl().contains(
                                        "#opensafari=1")) {
                                    String url = detail.rMSDetail
                                            .getWebsiteUrl();
                                    if (!url.startsWith("http://")
                                            && !url.startsWith("https://")) {
                                        url = "http://" + url;
                                    }
                                    Intent browserIntent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(url));
                                    ((Activity) getContext())
                                            .startActivity(Intent
                                                    .createChooser(
                                                            browserIntent,
                                                            "Chose browser"));
                                    return;
                                }

                                Intent intent = new Intent(getContext(),
                                        ORWebViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("title", detail.name());
                                bundle.putString("url",
                                        detail.rMSDetail.getWebsiteUrl());
                                intent.putExtras(bundle);
                                ((Activity) getContext()).startActivity(intent);
                            }
                        }).setShowIndicator(true);
            }

            if (StringUtil.isStringNullOrNoLength(detail.rMSDetail
                    .getFacebookFanPageUrl()) == false) {
                addSpecialInfoItem(
                        R.drawable.icon_brand_facebook,
                        getResources().getString(
                                R.string.app_restaurant_facebook_btn_text),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (detail.rMSDetail.getFacebookFanPageUrl()
                                        .contains("#opensafari=1")) {
                                    String url = detail.rMSDetail
                                            .getFacebookFanPageUrl();
                                    if (!url.startsWith("http://")
                                            && !url.startsWith("https://")) {
                                        url = "http://" + url;
                                    }
                                    Intent browserIntent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(url));
                                    ((Activity) getContext())
                                            .startActivity(Intent
                                                    .createChooser(
                                                            browserIntent,
                                                            "Chose browser"));
                                    return;
                                }

                                Intent intent = new Intent(getContext(),
                                        ORWebViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("title", detail.name());
                                bundle.putString("url",
                                        detail.rMSDetail
                                                .getFacebookFanPageUrl());
                                intent.putExtras(bundle);
                                ((Activity) getContext()).startActivity(intent);
                            }
                        }).setShowIndicator(true);
            }

            if (StringUtil.isStringNullOrNoLength(detail.rMSDetail
                    .getAndroidAppUrl()) == false) {
                addSpecialInfoItem(
                        R.drawable.icon_brand_app,
                        getResources().getString(
                                R.string.app_restaurant_app_btn_text),
                        new View.OnClickListener() {

                            // The app URL is sent as an ACTION_VIEW intent exactly as stored, with
                            // no scheme added.
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(detail.rMSDetail
                                        .getAndroidAppUrl()));
                                ((Activity) getContext()).startActivity(intent);
                            }
                        }).setShowIndicator(true);
            }

            // The jobs row is hidden when the language preference is "2", and also when the job
            // list is null or empty.
            if (detail.rMSDetail.getJobItems() != null
                    && !SettingManager.getStringFromPreference(
                            "CurrentLanguage").equals("2")) {
                if (detail.rMSDetail.getJobItems().size() > 0) {
                    addSpecialInfoItem(
                            R.drawable.icon_brand_jobs,
                            getResources().getString(
                                    R.string.app_restaurant_jobs_btn_text),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(),
                                            JobOpeningActivity.class);
                                    intent.putExtra("RESTAURANT_NAME",
                                            detail.name());
                                    intent.putExtra("RESTAURANT_ID",
                                            detail.poiId);
                                    intent.putExtra("JOB_ITEMS",
                                            detail.rMSDetail.getJobItems());
                                    intent.putExtra("POITHEMEID",
                                            detail.rMSDetail.getPoiThemeID());
                                    intent.putExtra("RESTAURANT_LOGO",
                                            detail.rMSDetail.getCorpLogoUrl());
                                    getContext().startActivity(intent);
                                }
                            }).setShowIndicator(true);
                }
            }

        }
    }

    /**
     * Adds one menu cell only when the topic detail has at least one food card.
     */
    private void initMenu() {
        if (detail.rMSDetail != null
                && detail.rMSDetail.getFoodcards() != null) {
            if (detail.rMSDetail.getFoodcards().size() > 0) {
                OverviewViewMenuDetailListCell cell = new OverviewViewMenuDetailListCell(
                        getContext());
                cell.setMeunItem(null, detail);

                specialInfoView.addView(cell);
            }
        }
    }

    /**
     * Listings are skipped entirely when the language preference is "2".
     */
    private void initDetails() {
        if (SettingManager.getStringFromPreference(
                "CurrentLanguage").equals("2")) {
            return;
        }

        if (detail.listingArray == null || detail.listingArray.size() == 0)
            return;

        for (ListingItem item : detail.listingArray) {
            OverviewSpecialInfoDetailListCell cell = new OverviewSpecialInfoDetailListCell(
                    getContext());
            cell.setDetailItem(item, detail);
            specialInfoView.addView(cell);
        }
    }

    /**
     * Needs a non-empty first-language sponsor name. Adding the row also makes the other section
     * visible, even when no other rows were added.
     */
    private void initSponsorInfo() {
        String name = detail.recNameLang1;
        if (StringUtil.isStringNullOrNoLength(name))
            return;

        OverviewSpecialInfoOtherChoicesListCell cell = new OverviewSpecialInfoOtherChoicesListCell(
                getContext());
        cell.setSponsorItem(detail.recPoiId, detail.recDoorPhotoSquare,
                detail.recName(), detail.recDistrict(),
                detail.recPriceRange(), detail.recCategoryList());
        otherInfoView.addView(cell);
        otherInfoView.setVisibility(VISIBLE);
    }

    /**
     * Styles the other section's title bar and the nearby bar from the topic theme: ids 201 to 204
     * pick their own drawables, any other id falls back to the 201 drawables, and no topic detail
     * gives the default drawables and subtitle text style. It then adds the rows in a fixed order,
     * and addOtherInfoItem drops those with empty text.
     */
    private void initOtherInfo() {
        TextView titleView = (TextView) otherInfoView
                .findViewById(R.id.textView_otherInformationTitle);
        if (detail.rMSDetail != null) {
            switch (detail.rMSDetail.getPoiThemeID()) {
            case 201: {
                titleView
                        .setBackgroundResource(R.drawable.detailinfo_rms_bar_h201);
                nearbyView
                        .setBackgroundResource(R.drawable.button_nearbybar_h201);
                titleView.setTextAppearance(getContext(),
                        R.style.DlgTxt_PrimaryBtn);
                break;
            }
            case 202: {
                titleView
                        .setBackgroundResource(R.drawable.detailinfo_rms_bar_h202);
                nearbyView
                        .setBackgroundResource(R.drawable.button_nearbybar_h202);
                titleView.setTextAppearance(getContext(),
                        R.style.DlgTxt_PrimaryBtn);
                break;
            }
            case 203: {
                titleView
                        .setBackgroundResource(R.drawable.detailinfo_rms_bar_h203);
                nearbyView
                        .setBackgroundResource(R.drawable.button_nearbybar_h203);
                titleView.setTextAppearance(getContext(),
                        R.style.DlgTxt_PrimaryBtn);
                break;
            }
            case 204: {
                titleView
                        .setBackgroundResource(R.drawable.detailinfo_rms_bar_h204);
                nearbyView
                        .setBackgroundResource(R.drawable.button_nearbybar_h204);
                titleView.setTextAppearance(getContext(),
                        R.style.DlgTxt_PrimaryBtn);
                break;
            }
            default: {
                titleView
                        .setBackgroundResource(R.drawable.detailinfo_rms_bar_h201);
                nearbyView
                        .setBackgroundResource(R.drawable.button_nearbybar_h201);
                titleView.setTextAppearance(getContext(),
                        R.style.DlgTxt_PrimaryBtn);
                break;
            }
            }
        }
        else {
            nearbyView
                    .setBackgroundResource(R.drawable.button_nearbybar_default);
            titleView
                    .setBackgroundResource(R.drawable.detailinfo_general_bar_default);
            titleView.setTextAppearance(getContext(),
                    R.style.DefaultBlackSubTitleText);
        }

        // Reset so the first row added below gets no leading divider.
        containsItem = false;
        addOtherInfoItem(R.string.app_restaurant_tags_text,
                detail.tagsList, null);
        addOtherInfoItem(R.string.app_most_used_tags_text,
                detail.popularTagsList, null);
        // The button caption stands in as the description; addOtherInfoItem recognises this exact
        // string and builds the thumbnail strip in place of a text row.
        addOtherInfoItem(
                R.string.app_restaurant_latest_photo_text,
                getResources().getString(
                        R.string.app_restaurant_latest_photo_btn_text),
                null);
        addOtherInfoItem(R.string.app_restaurant_payment_promotion_text,
                detail.info(), null);
        addOtherInfoItem(R.string.app_restaurant_business_hour_text,
                detail.hourInfo(), null);
        addOtherInfoItem(R.string.app_restaurant_business_memo_text,
                detail.otherHourInfo(), null);
        // A seat count of exactly "0" is hidden.
        if (!detail.seatCount.equals("0")) {
            addOtherInfoItem(R.string.app_restaurant_number_seats_text,
                    detail.seatCount, null);
        }
        addOtherInfoItem(R.string.app_restaurant_credit_cards_text,
                detail.paymentList(), null);

        // Each condition adds one row after the fixed rows, titled by its own name.
        for (ConditionItem item : detail.conditionArray) {
            addOtherInfoItem(item.conditionName(), item.conditionDesc(), null);
        }
    }

    /**
     * Only the 0,0 coordinate pair hides the button; releaseData also hides it.
     */
    private void initNearbyBtn() {
        if (detail.mapLatitude == 0 && detail.mapLongitude == 0) {
            btn_viewNearbyRestaurants.setVisibility(GONE);
        }
        else {
            btn_viewNearbyRestaurants.setVisibility(VISIBLE);
        }
    }

    public void addOtherInfoItem(int rcTitle, String description,
            View.OnClickListener listener) {
        addOtherInfoItem(getResources().getString(rcTitle), description,
                listener);
    }

    /**
     * Empty descriptions add nothing. The photo caption with no thumbnails is rejected before the
     * divider step, so no stray divider is left. Each row after the first gets a divider before
     * it, and every added row makes the section visible. All calls in this class pass a null
     * listener.
     */
    public void addOtherInfoItem(String title, String description,
            View.OnClickListener listener) {
        if (StringUtil.isStringEmpty(description))
            return;
        if (description.equals(getResources().getString(
                R.string.app_restaurant_latest_photo_btn_text))
                && !(detail.thumbnailArray != null && detail.thumbnailArray
                        .size() > 0))
            return;

        if (containsItem) {
            otherInfoView
                    .addView(getDivider(R.drawable.or_ui_ns_listing_cell_divider_01_listcell_temp));
        }
        else {
            containsItem = true;
        }

        RestaurantDetailItemCell item = null;
        if (description.equals(getResources().getString(
                R.string.app_restaurant_latest_photo_btn_text))) {
            if (!(detail.thumbnailArray != null && detail.thumbnailArray
                    .size() > 0)) {
                return;
            }

            // The photo strip gets the thumbnail list and the listeners stored by
            // setLatestPhotosViewListeners at this moment; setting those listeners later does not
            // reach an existing strip.
            RestaurantDetailItemCellListView itemHlv = new RestaurantDetailItemCellListView(
                    getContext());
            itemHlv.setContent(title, description);
            itemHlv.setDetailThumbnails(detail.thumbnailArray);
            if (detail != null && detail.rMSDetail != null) {
                itemHlv.setTheme(detail.rMSDetail.getPoiThemeID());
            }
            otherInfoView.addView(itemHlv);
            otherInfoView.setVisibility(VISIBLE);

            itemHlv.setLatestPhotosViewListeners(latestPhotosViewMoreBtnListener,
                    latestPhotosViewControlListener);

        }
        else {
            item = new RestaurantDetailItemCell(getContext());
            item.setContent(title, description);
            if (detail != null && detail.rMSDetail != null) {
                item.setTheme(detail.rMSDetail.getPoiThemeID());
            }
            otherInfoView.addView(item);
            otherInfoView.setVisibility(VISIBLE);
        }

        if (listener != null) {
            item.setOnClickListener(listener);
        }
    }

    /**
     * Logs a map event, then opens RestaurantDetailOnMapActivity. The bundle is filled only when
     * the host is an OverviewViewActivity, so from any other host the map screen starts with no
     * extras. Coordinates go in as doubles here, while viewNeayByRestaurants sends floats under
     * the same keys.
     */
    private void openMapView(View v) {
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("Page", detail.poiId);
        GAManager.getInstance().trackEvent((Activity) getContext(),
                "SR2 related", "or.poi.map", detailDict);

        Activity hostActivity = (Activity) getContext();
        Intent intent = new Intent(getContext(),
                RestaurantDetailOnMapActivity.class);
        Bundle bundle = new Bundle();
        if (hostActivity instanceof OverviewViewActivity) {
            OverviewViewActivity activity = (OverviewViewActivity) hostActivity;
            bundle.putDouble("lat", detail.mapLatitude);
            bundle.putDouble("long", detail.mapLongitude);
            bundle.putFloat("zoom", detail.mapZoom);
            Log.d("OverviewInfoGridView",
                    String.format(
                            "Entering RestaurantDetailOnMapActivity: lat=%f long=%f",
                            detail.mapLatitude,
                            detail.mapLongitude));

            bundle.putString("name", detail.name());
            String headerTitle = activity.getHeaderTitle();
            bundle.putString("full_name", detail != null ? detail.tempName()
                    : StringUtil.isStringEmpty(headerTitle) ? "" : headerTitle);
            // Uses the text shown in the address row, so the map receives the same
            // region-formatted address the user sees.
            bundle.putString("full_address", mapCell.getDesc());
            bundle.putString("poi_id", activity.getPoiId());
            bundle.putString("restaurant_title", activity.getRestaurantTitle());
            bundle.putString("share_info", activity.getShareInfo());
            bundle.putParcelable("share_detail",
                    activity.getShareDetail());
            bundle.putString("restaurant_popular_tag_list",
                    activity.getRestaurantPopularTagList());
        }

        intent.putExtras(bundle);
        hostActivity.startActivity(intent);
    }

    /**
     * Logs a nearby event and opens NearbyListNoUpdateActivity with the coordinates as floats; it
     * does nothing when detail is missing or both coordinates are 0.
     */
    private void viewNeayByRestaurants() {
        if (null == detail) {
            return;
        }

        if (0f == detail.mapLatitude && 0f == detail.mapLongitude) {
            return;
        }
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("POIID", detail.poiId);
        GAManager.getInstance().trackEvent(getContext(),
                "SR2 related", "or.poi.nearby", detailDict);

        Intent intent = new Intent(getContext(),
                NearbyListNoUpdateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("lat", detail.mapLatitude);
        bundle.putFloat("long", detail.mapLongitude);
        Log.d("OverviewInfoGridView",
                String.format(
                        "Entering NearbyListNoUpdateActivity: lat=%f long=%f",
                        detail.mapLatitude,
                        detail.mapLongitude));
        intent.putExtras(bundle);
        Activity cur = (Activity) getContext();
        cur.startActivity(intent);
    }

    public void setPoiId(String poiId) {

    }

    /**
     * Assigned in initBasicInfo only when the table-map promotion text is non-empty; it stays null
     * otherwise.
     */
    protected View.OnClickListener reserve_onClickListener;

    /**
     * Being static, this forces every instance to fetch a new token on its next logged-in
     * reservation.
     */
    public static void clearSSOToken() {
        SSOToken = "";
    }

    /**
     * Starts the token request with this view as callback; the result returns through
     * onPostExecuteCallback.
     */
    public void getSSOToken() {
        mGetSSOTransitTokenTask = RestaurantManager
                .getSSOTransitToken(getContext(), true, this);
    }

    /**
     * Cancels a pending token request only when it is an ORAPIGetTask, releasing its data first.
     * It then empties the basic, special and other sections, hides the other section and the
     * nearby button, and re-arms isFirstLoad so the next restaurantDetailUpdated rebuilds
     * everything. rmsTopicView is left alone here and is cleared on the next build.
     */
    public void releaseData() {
        Log.v("OverviewInfoGridView", "releaseData>>");
        if (mGetSSOTransitTokenTask != null
                && mGetSSOTransitTokenTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mGetSSOTransitTokenTask).releaseTaskData();
            mGetSSOTransitTokenTask.cancel(true);
            mGetSSOTransitTokenTask = null;
        }

        basicInfoView.removeAllViews();
        specialInfoView.removeAllViews();
        // keep the section title while clearing the other rows
        View titleView = otherInfoView
                .findViewById(R.id.textView_otherInformationTitle);

        otherInfoView.removeAllViews();
        // Detaching all children and then re-adding the title view leaves the title as the
        // section's only child.
        otherInfoView.addView(titleView);
        otherInfoView.setVisibility(GONE);
        btn_viewNearbyRestaurants.setVisibility(GONE);
        isFirstLoad = true;
    }

    /**
     * Stores the token statically and, when one was returned, goes straight on to the reservation
     * page as a logged-in user.
     */
    public void SSOTokenGot(String result) {
        // An empty parsed token goes to onResultFail, which only logs, so the reservation page is
        // not opened on failure.
        SSOToken = RestaurantManager.getSSOTransitTokenFromJSONString(result);
        if (StringUtil.isStringNullOrNoLength(SSOToken)) {
            onResultFail(result);
            return;
        }
        navigateToTableMapWebView(true);
    }

    /**
     * A logged-in user always triggers a new token fetch before navigation, even when a token is
     * already stored; a guest goes straight to the page without one.
     */
    public void reserveOnTableMap() {
        if (AccountManager.logined()) {
            getSSOToken();
        }
        else {
            navigateToTableMapWebView(false);
        }
    }

    /**
     * Logged in with no stored token, it starts a fetch and returns. SSOTokenGot calls back here
     * with true only after a non-empty token is stored, so the fetch does not repeat. The token is
     * added to the extras only for logged-in calls, and the URL comes from detail.tableMapUrl.
     */
    public void navigateToTableMapWebView(boolean logined) {

        if (logined && StringUtil.isStringNullOrNoLength(SSOToken)) {
            getSSOToken();
            return;
        }
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("POIID", detail.poiId);
        GAManager
                .getInstance()
                .trackEvent(getContext(),
                        "SR2 related", "or.poi.tablemap", detailDict);

        Intent intent = new Intent(getContext(),
                RestaurantReservationOnTableMapActivity.class);
        Bundle bundle = new Bundle();

        String urlString = detail.tableMapUrl();
        bundle.putString("url", urlString);
        bundle.putString("title",
                getResources().getString(R.string.app_reserve_btn_text));
        if (logined
                && StringUtil.isStringNullOrNoLength(SSOToken) == false) {
            bundle.putString("ssoToken", SSOToken);
        }
        intent.putExtras(bundle);
        ((Activity) getContext()).startActivity(intent);
    }

    /**
     * Every successful task result goes to token parsing.
     */
    @Override
    public void onPostExecuteCallback(String result) {
        SSOTokenGot(result);
    }

    /**
     * Logging only; no row or screen reacts to the failure.
     */
    @Override
    public void onResultFail(Object obj) {
        Log.d("OverviewInfoGridView",
                "Failed in getting SSO Token");
    }

    @Override
    public void destory() {
        // Clears detail after the base class cleanup, so any click handler still attached after
        // this reads a null detail.
        super.destory();
        detail = null;
    }

    /**
     * Builds only the basic rows from an early detail without storing it in the field or touching
     * isFirstLoad; restaurantDetailUpdated later removes these rows before its full build.
     */
    public void restaurantDetailPrefill(RestaurantDetail _detail) {
        if (_detail == null) {
            return;
        }
        initBasicInfo(_detail);
    }

    /**
     * Stores the listeners for the latest-photos strip; call this before the first build, because
     * the strip reads them only when it is created.
     */
    public void setLatestPhotosViewListeners(RestaurantDetailItemCellListView.OnViewMoreButtonClickListener onViewMoreButtonClickListener,
                                             RestaurantDetailItemCellListView.OnViewControlListener onViewControlListener) {
        this.latestPhotosViewMoreBtnListener = onViewMoreButtonClickListener;
        this.latestPhotosViewControlListener = onViewControlListener;
    }
}
