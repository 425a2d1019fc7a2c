/*
 * Marks a slot in a review list that shows an ad, carrying an ad code and a banner position.
 */
package com.norvitix.android.cn.model.poi_detail;

public class ReviewListAdItem extends ReviewDetail {
    private int bannerOrdering = -1;
    private String adCode = null;

    /**
     * adCode and bannerOrdering are not written by the inherited writeToParcel.
     */
    public ReviewListAdItem(String adCode, int position){
        super();
        this.adCode = adCode;
        this.bannerOrdering = position;
    }

    public int getBannerOrdering(){
        return bannerOrdering;
    }

}
