/*
 * Carries bookmark results for a POI and a coupon, plus a list of bookmark categories, over the
 * shared ApiResponse status fields.
 */
package com.norvitix.android.cn.api.response;

import com.norvitix.android.cn.model.poi_detail.BookmarkCate;

import java.util.ArrayList;
import java.util.List;

public class BookmarkResponse extends ApiResponse{
	/**
	 * Starts as an empty list rather than null, so iterating works on a response without
	 * categories.
	 */
	public List<BookmarkCate> cateList = new ArrayList<BookmarkCate>();
	public String poiCategoryIds = "";
	public String poiId = "";
	public String poiIsBookmarkExist = "";
	public String poiIsPublic = "";
	public String couponId = "";
	public String couponIsBookmarkExist = "";
	public String userId = "";

	@Override
	public String toString() {
		// Leaves out the inherited status and error fields; cateList comes last and is printed
		// through each BookmarkCate's own toString.
		return "BookmarkResponse [poiCategoryIds=" + poiCategoryIds
				+ ", poiId=" + poiId + ", poiIsBookmarkExist="
				+ poiIsBookmarkExist + ", poiIsPublic=" + poiIsPublic
				+ ", couponId=" + couponId + ", couponIsBookmarkExist="
				+ couponIsBookmarkExist + ", userId=" + userId + ", cateList="
				+ cateList + "]";
	}
}
