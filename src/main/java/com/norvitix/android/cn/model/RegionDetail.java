/*
 * Plain holder for a region's id, its names and titles in two languages, banner identifiers and an
 * area code.
 */
package com.norvitix.android.cn.model;

public class RegionDetail {
    public String bannerGroup;
    public String bannerRegionId;
    public String landscapeBannerName;
    public String protraitBannerName;
    public String regionId;
    public String regionNameLang1;
    public String regionNameLang2;
    public String regionTitleLang1;
    public String regionTitleLang2;
    public String AreaCode;

    /**
     * Every field except AreaCode starts empty; AreaCode stays null until a caller assigns it.
     */
    public RegionDetail() {
        this.regionId = "";
        this.regionNameLang1 = "";
        this.regionNameLang2 = "";
        this.regionTitleLang1 = "";
        this.regionTitleLang2 = "";
        this.bannerGroup = "";
        this.bannerRegionId = "";
        this.landscapeBannerName = "";
        this.protraitBannerName = "";
    }
}
