/*
 * Extends RestaurantListItem with an ad code and a banner ordering, both set only through the
 * constructor; the ordering has a getter, but the ad code has none.
 */
package com.norvitix.android.cn.model.poi_detail;

public class RestaurantListAdItem extends RestaurantListItem {

    private int bannerOrdering = -1;
    private String adCode = null;

    public RestaurantListAdItem(String adCode, int bannerOrdering) {
        this.adCode = adCode;
        this.bannerOrdering = bannerOrdering;
    }

    public int getBannerOrdering() {
        return this.bannerOrdering;
    }
}
