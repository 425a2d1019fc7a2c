/*
 * Plain holder for a listing's title, description, thumbnail and type strings.
 */
package com.norvitix.android.cn.model.poi_detail;

public class ListingItem {

    public String listingTitle = "";
    public String listingDesc = "";
    public String listingThumbnail = "";
    public String listingType = "";
}
