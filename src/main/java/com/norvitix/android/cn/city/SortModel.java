/*
 * Row model for the region list: the display name and sort letter read by the adapter and
 * comparator, plus region fields copied from a RegionDetail. Fields default to an empty string, so
 * a row never given region detail has an empty regionId, which CitySelection treats as
 * unselectable.
 */
package com.norvitix.android.cn.city;

import com.norvitix.android.cn.model.RegionDetail;

public class SortModel {
    public String regionId = "";
    public String regionNameLang1 = "";
	public String regionNameLang2 = "";
	public String regionTitleLang1 = "";
	public String regionTitleLang2 = "";
    public String bannerGroup = "";
    public String bannerRegionId = "";
    public String landscapeBannerName = "";
    public String protraitBannerName = "";
	
	private String name;   //显示的数据
	private String sortLetters;  //显示数据拼音的首字母
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	/**
	 * Copies each field's value at call time; later reassignments of rd's fields do not reach this
	 * row.
	 */
	public void setRegionDetail(RegionDetail rd){
		this.regionId = rd.regionId;
		this.regionNameLang1 = rd.regionNameLang1;
		this.regionNameLang2 = rd.regionNameLang2;
		this.regionTitleLang1 = rd.regionTitleLang1;
		this.regionTitleLang2 = rd.regionTitleLang2;
		this.bannerGroup = rd.bannerGroup;
		this.bannerRegionId = rd.bannerRegionId;
		this.landscapeBannerName = rd.landscapeBannerName;
		this.protraitBannerName = rd.protraitBannerName;
	}

}
