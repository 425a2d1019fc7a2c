/*
 * Serializable holder for one restaurant's detail: links, a theme id, logo, photo and video URLs,
 * two topics each stored in two language variants, food cards, job items and detail files. String
 * fields start as empty strings, so their getters return that rather than null until a value is
 * set. getPhotoURL is the exception and can return null. The topic getters pass each language pair
 * to LanguageUtil on every call instead of storing a chosen value.
 */
package com.norvitix.android.cn.activity.detailinfo;

import com.norvitix.android.cn.activity.foodcard.FoodcardItem;
import com.norvitix.android.cn.activity.jobopening.JobItem;
import com.norvitix.android.cn.util.LanguageUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class RMSDetail implements Serializable {
	
	private String androidAppUrl = "";
	private String facebookFanPageUrl = "";
	private String websiteUrl = "";
	private int poiThemeID = 0;
	
	private String corpLogoUrl = "";
	private String photoURL = "";
	private String videoPhotoUrl = "";
	private String videoUrl = "";

	private String otherTopicTitle1Lang1 = "";
	private String otherTopicTitle1Lang2 = "";
	private String otherTopicBody1Lang1 = "";
	private String otherTopicBody1Lang2 = "";
	private String otherTopicTitle2Lang1 = "";
	private String otherTopicTitle2Lang2 = "";
	private String otherTopicBody2Lang1 = "";
	private String otherTopicBody2Lang2 = "";
	
	/**
	 * The lists start empty and are never replaced; their getters return these same lists, so
	 * changes made through them change this object.
	 */
	private ArrayList<FoodcardItem> foodcards = new ArrayList<FoodcardItem>();
	
	private ArrayList<JobItem> jobItems = new ArrayList<JobItem>();

	/**
	 * Public and filled directly, without a setter; getPhotoURL reads only the first entry.
	 */
	public ArrayList<RMSDetailFile> detailFile = new ArrayList<RMSDetailFile>();

	public String getAndroidAppUrl() {
		return androidAppUrl;
	}

	public String getFacebookFanPageUrl() {
		return facebookFanPageUrl;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setAndroidAppUrl(String _androidAppUrl) {
		androidAppUrl = _androidAppUrl;
	}

	public void setFacebookFanPageUrl(String _facebookFanPageUrl) {
		facebookFanPageUrl = _facebookFanPageUrl;
	}

	/**
	 * Sets the value that getWebsiteUrl returns.
	 */
	public void seWwebsiteUrl(String _websiteUrl) {
		websiteUrl = _websiteUrl;
	}
	
	/**
	 * Both variants go to LanguageUtil on each call; the choice between them is made there.
	 */
	public String getOtherTopicTitle1() {
		return LanguageUtil.localizedContent(otherTopicTitle1Lang1, otherTopicTitle1Lang2);
	}

	public String getOtherTopicBody1() {
		return LanguageUtil.localizedContent(otherTopicBody1Lang1, otherTopicBody1Lang2);
	}

	public String getOtherTopicTitle2() {
		return LanguageUtil.localizedContent(otherTopicTitle2Lang1, otherTopicTitle2Lang2);
	}

	public String getOtherTopicBody2() {
		return LanguageUtil.localizedContent(otherTopicBody2Lang1, otherTopicBody2Lang2);
	}

	public void setOtherTopicTitle1Lang1(String otherTopicTitle1Lang1) {
		this.otherTopicTitle1Lang1 = otherTopicTitle1Lang1;
	}

	public void setOtherTopicTitle1Lang2(String otherTopicTitle1Lang2) {
		this.otherTopicTitle1Lang2 = otherTopicTitle1Lang2;
	}

	public void setOtherTopicBody1Lang1(String otherTopicBody1Lang1) {
		this.otherTopicBody1Lang1 = otherTopicBody1Lang1;
	}

	public void setOtherTopicBody1Lang2(String otherTopicBody1Lang2) {
		this.otherTopicBody1Lang2 = otherTopicBody1Lang2;
	}

	public void setOtherTopicTitle2Lang1(String otherTopicTitle2Lang1) {
		this.otherTopicTitle2Lang1 = otherTopicTitle2Lang1;
	}

	public void setOtherTopicTitle2Lang2(String otherTopicTitle2Lang2) {
		this.otherTopicTitle2Lang2 = otherTopicTitle2Lang2;
	}

	public void setOtherTopicBody2Lang1(String otherTopicBody2Lang1) {
		this.otherTopicBody2Lang1 = otherTopicBody2Lang1;
	}

	public void setOtherTopicBody2Lang2(String otherTopicBody2Lang2) {
		this.otherTopicBody2Lang2 = otherTopicBody2Lang2;
	}

	public String getCorpLogoUrl() {
		return corpLogoUrl;
	}

	public void setCorpLogoUrl(String corpLogoUrl) {
		this.corpLogoUrl = corpLogoUrl;
	}

	public String getPhotoURL() {
		// The photo of the first detail file, or null when there is none
		if (detailFile.size()>0){
			return detailFile.get(0).photoUrl;
		}else{
			return null;
		}
	}

	public String getVideoPhotoUrl() {
		// Empty by default; the detail screen hides its video block when this value or getVideoUrl
		// is empty.
		return videoPhotoUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public ArrayList<FoodcardItem> getFoodcards() {
		return foodcards;
	}

	/**
	 * Appends in call order, which is the order in which the detail screen lays out the cards.
	 */
	public void addFoodcard(FoodcardItem item) {
		foodcards.add(item);
	}
	
	public ArrayList<JobItem> getJobItems() {
		return jobItems;
	}

	/**
	 * Appends without any duplicate check.
	 */
	public void addJob(JobItem item) {
		jobItems.add(item);
	}

	public int getPoiThemeID() {
		return poiThemeID;
	}

	public void setPoiThemeID(int poiThemeID) {
		this.poiThemeID = poiThemeID;
	}
}
