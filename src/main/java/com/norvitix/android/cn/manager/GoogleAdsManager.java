/*
 * Builds Google Mobile Ads PublisherAdView banners for several list screens, choosing an ad unit
 * id from the screen, slot position and zone type. Each public banner getter first calls
 * setupAdSize to fill the shared static sizes once, then passes through getDFPBanner, which
 * registers the view with the app under its context's string. Callers can build targeting for a
 * request with createAdsRequest and wrap a banner in a scaled list-row container with
 * buildAdsContainterView. A separate recursive helper adjusts WebViews nested in a view tree.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.nineoldandroids.view.ViewHelper;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.activity.coupon.CouponListAdapter;
import com.norvitix.android.cn.activity.overview.OverviewViewListAdapter;
import com.norvitix.android.cn.activity.restaurant.RestaurantListBaseAdapter;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.norvitix.android.cn.util.DeviceUtil;

/**
 * responsible for google dfp format ads compatibilities
 */
public class GoogleAdsManager {

    /**
     * Shared by all callers. It is null until the first banner getter runs setupAdSize, after
     * which it points at lowAdBannerSize.
     */
    public static AdSize[] supportedAdSize = null;
    /**
     * Set together with supportedAdSize by setupAdSize to a single 320x480 size. Only
     * getDFPBannerFullPage uses it.
     */
    public static AdSize supportedFullAdSize = null;

    /**
     * Candidate banner sizes in dp, all 320 wide, offered together so the ad can be served at any
     * of the six heights.
     */
    private final static AdSize[] lowAdBannerSize = {new AdSize(320, 50), new AdSize(320, 53), new AdSize(320, 80), new AdSize(320, 100), new AdSize(320, 250), new AdSize(320, 360)};

    /**
     * Picks the unit id in three steps: the isAmex flag wins outright, the zone type then selects
     * a family of three slot ids, and the position picks the slot. Example: zone HOTPOT with
     * position AD_BANNER_MID returns the hotpot banner_2 unit.
     */
    public static PublisherAdView getSR1DFPBanner(Context mContext, Integer position, boolean isAmex, RestaurantListAdZoneType restaurantListAdZoneType) {
        setupAdSize(DeviceUtil.getDeviceWidth(mContext));
        if (isAmex) {
            return getDFPBanner(mContext, "/30217667/ortw_an_AMEX_banner", supportedAdSize);
        }
        // Stays empty unless the zone is RESERVATION and position is 0, so only that case can take
        // the header branch below.
        String positionHeaderAdCode = "";
        if (GoogleAdsManager.RestaurantListAdZoneType.RESERVATION.equals(restaurantListAdZoneType) && position == 0) {
            positionHeaderAdCode = "/30217667/orhk_an_tm_SR1_banner_1";
        }
        String positionAdCode1;
        String positionAdCode2;
        String positionAdCode3;
        if (GoogleAdsManager.RestaurantListAdZoneType.HOTPOT.equals(restaurantListAdZoneType)) {
            positionAdCode1 = "/30217667/orhk_an_hotpot_SR1_banner_1";
            positionAdCode2 = "/30217667/orhk_an_hotpot_SR1_banner_2";
            positionAdCode3 = "/30217667/orhk_an_hotpot_SR1_banner_3";
        } else if (GoogleAdsManager.RestaurantListAdZoneType.BUFFET.equals(restaurantListAdZoneType)) {
            positionAdCode1 = "/30217667/orhk_an_buffet_SR1_banner_1";
            positionAdCode2 = "/30217667/orhk_an_buffet_SR1_banner_2";
            positionAdCode3 = "/30217667/orhk_an_buffet_SR1_banner_3";
        } else {
            positionAdCode1 = "/30217667/ortw_an_SR1_banner_1";
            positionAdCode2 = "/30217667/ortw_an_SR1_banner_2";
            positionAdCode3 = "/30217667/ortw_an_SR1_banner_3";
        }
        // Any position that matches neither the header case nor TOP or MID falls through to the
        // third slot id.
        if (position == RestaurantListBaseAdapter.AD_BANNER_HEADER && positionHeaderAdCode != "") {
            return getDFPBanner(mContext, positionHeaderAdCode, supportedAdSize);
        } else if (position == RestaurantListBaseAdapter.AD_BANNER_TOP) {
            return getDFPBanner(mContext, positionAdCode1, supportedAdSize);
        } else if (position == RestaurantListBaseAdapter.AD_BANNER_MID) {
            return getDFPBanner(mContext, positionAdCode2, supportedAdSize);
        } else {
            return getDFPBanner(mContext, positionAdCode3, supportedAdSize);
        }
    }

    /**
     * Maps coupon list slot constants to three coupon unit ids. Any position other than TOP or MID
     * gets the third.
     */
    public static PublisherAdView getCouponDFPBanner(Context mContext, Integer position) {
        setupAdSize(DeviceUtil.getDeviceWidth(mContext));
        if (position == CouponListAdapter.COUPON_BANNER_TOP) {
            return getDFPBanner(mContext, "/30217667/ortw_an_CouponSR1_banner_1", supportedAdSize);
        } else if (position == CouponListAdapter.COUPON_BANNER_MID) {
            return getDFPBanner(mContext, "/30217667/ortw_an_CouponSR1_banner_2", supportedAdSize);
        } else {
            return getDFPBanner(mContext, "/30217667/ortw_an_CouponSR1_banner_3", supportedAdSize);
        }
    }

    public static PublisherAdView getQuickSearchDFPBanner(Context mContext) {
        setupAdSize(DeviceUtil.getDeviceWidth(mContext));
        return getDFPBanner(mContext, "/30217667/orhk_an_quicksearch_banner", supportedAdSize);
    }

    /**
     * Uses the same slot mapping as the restaurant list, but with review unit ids. Unmatched
     * positions fall back to banner_3.
     */
    public static PublisherAdView getLatestReviewDFPBanner(Context mContext, Integer position) {
        setupAdSize(DeviceUtil.getDeviceWidth(mContext));
        if (position == RestaurantListBaseAdapter.AD_BANNER_TOP) {
            return getDFPBanner(mContext, "/30217667/orhk_an_review_SR1_banner_1", supportedAdSize);
        } else if (position == RestaurantListBaseAdapter.AD_BANNER_MID) {
            return getDFPBanner(mContext, "/30217667/orhk_an_review_SR1_banner_2", supportedAdSize);
        } else {
            return getDFPBanner(mContext, "/30217667/orhk_an_review_SR1_banner_3", supportedAdSize);
        }
    }

    /**
     * The info tab gets banner_1 ids and every other tab state gets banner_2. isAmex then swaps in
     * the flagged variant of that id.
     */
    public static PublisherAdView getSR2DFPBanner(Context mContext, OverviewViewListAdapter.OverviewTabState position, boolean isAmex) {
        setupAdSize(DeviceUtil.getDeviceWidth(mContext));
        if (position == OverviewViewListAdapter.OverviewTabState.info) {
            if (isAmex) {
                return getDFPBanner(mContext, "/30217667/ortw_an_AMEX_SR2_banner_1", supportedAdSize);
            }
            return getDFPBanner(mContext, "/30217667/ortw_an_SR2_banner_1", supportedAdSize);
        } else {
            if (isAmex) {
                return getDFPBanner(mContext, "/30217667/ortw_an_AMEX_SR2_banner_2", supportedAdSize);
            } else {
                return getDFPBanner(mContext, "/30217667/ortw_an_SR2_banner_2", supportedAdSize);
            }
        }
    }

    /**
     * Wraps the single full-page size in a one-element array so getDFPBanner uses it alone rather
     * than the banner size list.
     */
    public static PublisherAdView getDFPBannerFullPage(Context mContext, String id) {
        setupAdSize(DeviceUtil.getDeviceWidth(mContext));
        return getDFPBanner(mContext, id, new AdSize[]{supportedFullAdSize});
    }

    /**
     * Overload that supplies the default interstitial unit id.
     */
    public static PublisherAdView getDFPBannerFullPage(Context mContext) {
        final String AD_UNIT_ID = "/30217667/ortw_an_interstitial";
        return getDFPBannerFullPage(mContext, AD_UNIT_ID);
    }

    /**
     * Creates the view and sets its unit id and sizes only. Loading an ad is left to the caller.
     */
    private static PublisherAdView getDFPBanner(Context mContext, String id, AdSize[] size) {
        PublisherAdView mAdView = new PublisherAdView(mContext);
        mAdView.setAdUnitId(id);
        // A null or empty size list falls back to one 360x56 size.
        if (size == null || size.length <= 0) {
            mAdView.setAdSizes(new AdSize(360, 56));
        } else {
            mAdView.setAdSizes(size);
        }

        // Registers the view with the app keyed by the context's toString, so banners made for the
        // same context share a key. A null context skips registration.
        if (mContext != null) {
            NorvitixApp.getNorvitixApp().addDFPBanner(mContext.toString(), mAdView);
        }
        return mAdView;
    }

    /**
     * Fills the shared sizes only on the first call. Later calls leave them unchanged.
     */
    private static void setupAdSize(int deviceWidth) {
        if (supportedAdSize == null) {
            supportedAdSize = lowAdBannerSize;

            supportedFullAdSize = new AdSize(320, 480);
        }
    }

    //disables scrollbars and fading edges on ad webviews nested in the view group
    public static void disbaleAllChildAdsWebViewScrollable(ViewGroup viewGroup) {
        // Recurses depth-first through nested ViewGroups. Because WebView is tested before
        // ViewGroup, a matched WebView's own children are never visited.
        if (viewGroup != null) {
            int childViewCount = viewGroup.getChildCount();
            for (int i = 0; i < childViewCount; i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof WebView) {
                    WebView webView = (WebView) childView;
                    webView.setVerticalFadingEdgeEnabled(false);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setHorizontalFadingEdgeEnabled(false);
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                } else if (childView instanceof ViewGroup) {
                    disbaleAllChildAdsWebViewScrollable((ViewGroup) childView);
                }

            }
        }
    }

    /**
     * Builds a request whose targeting travels as AdMob network extras: the region preference
     * under key cn and the language parameter. When a search condition is given, its amenity,
     * cuisine, dish, district and landmark ids are added. With a null condition only the first two
     * keys are sent.
     */
    public static PublisherAdRequest createAdsRequest(SearchConditionObject searchConditionObject) {
        final String TAG_MOBILE_LANG_CODE = "language";
        final String TAG_CN = "cn";
        final String TAG_AMENITY_ID = "amenity";
        final String TAG_CUISINE_ID = "cuisine";
        final String TAG_DISH_ID = "dish";
        final String TAG_DISTRICT_ID = "district";
        final String TAG_LANDMARK = "landmark";

        Bundle bundle = new Bundle();
        bundle.putString(TAG_CN, SettingManager.getStringFromPreference("CurrentRegion"));
        bundle.putString(TAG_MOBILE_LANG_CODE, SettingManager.getGoogleAdsLanguageParam());
        if (searchConditionObject != null) {
            bundle.putString(TAG_AMENITY_ID, searchConditionObject.getAmtID());
            bundle.putString(TAG_CUISINE_ID, searchConditionObject.getCsnID());
            bundle.putString(TAG_DISH_ID, searchConditionObject.getDishID());
            bundle.putString(TAG_DISTRICT_ID, searchConditionObject.getDistID());
            bundle.putString(TAG_LANDMARK, searchConditionObject.getLndID());
        }

        return new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundle)).build();
    }

    /**
     * Scales the banner to the full device width.
     */
    public static View buildAdsContainterView(Context context, PublisherAdView ads) {
        int targetWidth = DeviceUtil.getDeviceWidth(context);
        return buildAdsContainterView(context, ads, targetWidth);
    }

    /**
     * Returns null for a null context and an empty LinearLayout for a null ad, so callers get a
     * row view unless the context is missing.
     */
    public static View buildAdsContainterView(Context context, PublisherAdView ads, int targetWidth) {
        if (context == null) return null;
        if (ads == null) {
            return new LinearLayout(context);
        }

        // Reads the ad's current size, so the view must already have its sizes set from
        // getDFPBanner.
        int actualBannerWidth = ads.getAdSize().getWidthInPixels(context);
        int actualBannerHeight = ads.getAdSize().getHeightInPixels(context);

        // Example: a 320dp banner on a density-2 screen is 640 px, and a targetWidth of 1080 gives
        // a scale of 1.6875.
        float pendingScale = (float) targetWidth / (float) actualBannerWidth;

        ViewHelper.setScaleX(ads, pendingScale);
        ViewHelper.setScaleY(ads, pendingScale);

        // Container height follows the same scale so the scaled banner fits. A 50dp banner (100
        // px) at 1.6875 gives round(168.75) = 169 px.
        int containerHeight = Math.round((float) actualBannerHeight * pendingScale);

        RelativeLayout adsContainer = new RelativeLayout(context);

        // The tag lets code holding only the row view recognise it as an ad container.
        adsContainer.setTag("Doubleclick");

        // AbsListView params are used because the container is added as a list row, with width
        // matching the list.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight);
        adsContainer.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Centering keeps the scaled banner in the middle, since scaling pivots around the view's
        // centre by default.
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ads.setLayoutParams(contentLayoutParams);

        adsContainer.addView(ads);
        return adsContainer;
    }

    /**
     * Selects which unit family getSR1DFPBanner uses. ORGANIC takes the default family, and only
     * RESERVATION enables the header slot.
     */
    public enum RestaurantListAdZoneType {
        ORGANIC, BUFFET, HOTPOT, RESERVATION
    }
}
