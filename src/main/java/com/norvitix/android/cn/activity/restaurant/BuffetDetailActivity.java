/*
 * Shows one buffet restaurant's detail page. getDetail starts a fetch through BuffetManager using
 * the callback installed in init, and that callback parses the JSON into buffetDetail. Once a
 * response parses to a non-null detail, showBuffetDetail fills the abstract, basic info, coupon
 * and section views in that order. Until then, the overridden getters and openMapView fall back to
 * the list item `detail` from the base class, or to an empty string or a no-op. onDestroy releases
 * and cancels the fetch, and analytics page tracking runs only when the region is "cn".
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.map.RestaurantDetailOnMapActivity;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.BuffetManager;
import com.norvitix.android.cn.manager.PhoneManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.model.buffet.BuffetDetail;
import com.norvitix.android.cn.model.buffet.BuffetSection;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class BuffetDetailActivity extends RestaurantDetailBaseActivity{
	private final String TAG = "BuffetDetailActivity"; 
	/**
	 * Null until a response parses; every getter below and openMapView test it before reading
	 * fields.
	 */
	private BuffetDetail buffetDetail;
	/**
	 * Kept so onDestroy can release and cancel the request if the page closes first.
	 */
	private ORAPITask mGetBuffetDetailTask;
	
	@Override
	protected void init() 
	{
		super.init();
		// Replaces the callback set up by super.init(). Every successful response overwrites
		// buffetDetail, but only the first parsed one renders sections, so rows are never added twice.
		callback = new ORAPITaskCallback() {

			@Override
			public void onPostExecuteCallback(String result) {
				Log.d(TAG, "update it");
				// The parser can yield null, which showBuffetDetail and the isFirstLoad update
				// below both allow for.
				buffetDetail = BuffetManager.getBuffetDetailFromJsonString(result);
				if (isFirstLoad) {
					showBuffetDetail();
				}				
				// Cleared only when something was rendered, so a later response can still render.
				if (null != buffetDetail)
					isFirstLoad = false;
			}

			@Override
			public void onResultFail(Object object) {
				// Failure only logs; isFirstLoad stays set and the header getters keep serving
				// list-item values.
				Log.d(TAG, "update api failed");				
			}

		};
	}
	
	@Override
	protected void initDetail(RestaurantListItem detail) 
	{
		super.initDetail(detail);

		if (null == detail) {
			return;
		}
	}
	
	@Override
	public void initView() 
	{
		super.initView();	
		
		setHeaderTitle(2131165444);
	}

	@Override
	protected void getDetail(String poiId) 
	{
		// The callback field is read at this call, so the override from init applies only if init
		// ran first.
		mGetBuffetDetailTask = BuffetManager.getBuffetDetail(this, poiId, false, callback);
	}

	private void showBuffetDetail() 
	{
		if (null == buffetDetail)
			return;
		// Each step appends rows to the page, so this order is the on-screen order of the blocks.
		setAbstract();
		setBasicInfo();
		setCouponList();
		setSectionList();
	}

	private void setAbstract()
	{
		try
		{
			// A null or empty flag skips the parse. A non-numeric flag throws
			// NumberFormatException, which the catch swallows. Only the value 1 shows the gallery
			// and article; "0" or "2" show nothing extra.
			if ((!StringUtil.isStringEmpty(buffetDetail.isPremium)) &&
			    (Integer.parseInt(buffetDetail.isPremium) == 1))
			{
				setGallery(buffetDetail.premiumPhotoArray, buffetDetail.premiumPhoto);
				setArticle(buffetDetail.premiumArticle, buffetDetail.premiumArticleTitle, buffetDetail.premiumArticleBody);
			}
		}
		catch (Exception e)
		{
			// Invalid premium flag: skip the premium section
		}
	}
	
	private void setBasicInfo()
	{
		grid_restaurantBasicInfo.setHeader(getResources().getString(2131165564));
		String addressContent = RestaurantManager.getFormattedPoiAddress(buffetDetail, 
				RestaurantManager.AddressFormatType.SR2_BUFFET);
		grid_restaurantBasicInfo.addItem(getResources().getString(2131165578), addressContent, map_onClickListener);

		// Only the first number is shown and stored in the inherited phoneNum field; with no
		// phones the row is omitted.
		if (buffetDetail.getPhoneArray() != null && buffetDetail.getPhoneArray().size() != 0){
			phoneNum = buffetDetail.getPhoneArray().get(0);
			grid_restaurantBasicInfo.addItem(getResources().getString(2131165579), PhoneManager.getFullPhoneString(phoneNum), phone_onClickListenerBuff);
		}
		
		// Overwrites the inherited poiId with the id from the loaded detail.
		poiId = buffetDetail.poiId;
		
		grid_restaurantBasicInfo.addItem(getResources().getString(2131165581), buffetDetail.categoryList());
		grid_restaurantBasicInfo.addItem(getResources().getString(2131165565), buffetDetail.conditionList());
	}
	
	private void setCouponList() {

		if (buffetDetail.couponArray != null) {
			int count = buffetDetail.couponArray.size();

			for (int i = 0; i < count; i++) {
				CouponDetail cur = buffetDetail.couponArray.get(i);
				addCouponItem(cur);
			}
		}
	}
	
	private void setSectionList() {
		if (buffetDetail.buffetSectionArray != null) {
			int count = buffetDetail.buffetSectionArray.size();

			for (int i = 0; i < count; i++) {
				BuffetSection cur = buffetDetail.buffetSectionArray.get(i);
				addSection(cur);
			}
		}
	}
	
	private void addSection(BuffetSection cur) {
		// Each section is a new header cell appended to view_sectionList, in array order.
		RestaurantDetailGridCellWithHeader section = new RestaurantDetailGridCellWithHeader(
				this);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		section.setLayoutParams(para);

		// The header is always set. The four rows below appear only for non-empty values, so a
		// section with all four empty shows just its header.
		section.setHeader(cur.timeCategory);
		if (!StringUtil.isStringEmpty(cur.timeDescription))
			section.addItem(getResources().getString(2131165566),	cur.timeDescription);
		if (!StringUtil.isStringEmpty(cur.priceDescription))
			section.addItem(getResources().getString(2131165539),	cur.priceDescription);
		if (!StringUtil.isStringEmpty(cur.themeTitle))
			section.addItem(getResources().getString(2131165567),	cur.themeTitle);
		if (!StringUtil.isStringEmpty(cur.themeFood))
			section.addItem(getResources().getString(2131165568),	cur.themeFood);

		view_sectionList.addView(section);	
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name so the two calls pair
		// up.
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("BuffetDetailActivity");
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("BuffetDetailActivity");
			MobclickAgent.onPause(this);
		}
	}
	
	@Override
	protected void onDestroy() 
	{		
		super.onDestroy();
		// The instanceof test also rejects null. releaseTaskData runs before cancel(true), and
		// only tasks of type ORAPIGetTask are handled.
		if(mGetBuffetDetailTask != null && mGetBuffetDetailTask instanceof ORAPIGetTask ){
			((ORAPIGetTask)mGetBuffetDetailTask).releaseTaskData();
			mGetBuffetDetailTask.cancel(true);
			mGetBuffetDetailTask = null;
			Log.i(TAG, TAG+"onDestroy---releaseTaskData");
		}
	}
	
	/**
	 * @description:Use address and latitude and longtitude to show the location in map
	 * */
	@Override
	protected void openMapView(){
		// A tap before the detail has loaded does nothing.
		if (null == buffetDetail)
			return;
		Intent intent = new Intent(BuffetDetailActivity.this, RestaurantDetailOnMapActivity.class);
		 Bundle b = new Bundle();
		 b.putDouble("lat", buffetDetail.mapLatitude);
		 b.putDouble("long", buffetDetail.mapLongitude);
		 Log.d(TAG, String.format("Entering RestaurantDetailOnMapActivity: lat=%f long=%f", buffetDetail.mapLatitude, buffetDetail.mapLongitude) );
		 // The short name comes from the list item, while the full name and address come from the
		 // loaded buffet detail.
		 b.putString("name", detail.name());
		 b.putString("full_name", RestaurantManager.getFormattedPoiName(buffetDetail));
		 b.putString("full_address", RestaurantManager.getFormattedPoiAddress(buffetDetail, RestaurantManager.AddressFormatType.SR2_BUFFET));
		 intent.putExtras(b); 		
		startActivity(intent);
    }

	@Override
	protected String getDoorPhotoLarge() {
		// Each getter prefers the loaded buffet detail, then the list item, then "". Here the
		// loaded case returns the square photo, not a large one.
		if(buffetDetail != null){
			return buffetDetail.doorPhotoSquare;
		}else if(detail != null){
			return detail.doorPhotoLarge;
		}
		return "";
	}

	@Override
	protected String getNameLang1() {
		if(buffetDetail != null){
			return buffetDetail.nameLang1;
		}else if(detail != null){
			return detail.nameLang1;
		}
		return "";
	}

	@Override
	protected String getNameLang2() {
		if(buffetDetail != null){
			return buffetDetail.nameLang2;
		}else if(detail != null){
			return detail.nameLang2;
		}
		return "";
	}

	@Override
	protected String getDistrictLang1() {
		if(buffetDetail != null){
			return buffetDetail.districtLang1;
		}else if(detail != null){
			return detail.districtLang1;
		}
		return "";
	}

	@Override
	protected String getDistrictLang2() {
		if(buffetDetail != null){
			return buffetDetail.districtLang2;
		}else if(detail != null){
			return detail.districtLang2;
		}
		return "";
	}

	@Override
	protected String getAddressLang1() {
		if(buffetDetail != null){
			return buffetDetail.addressLang1;
		}else if(detail != null){
			return detail.addressLang1;
		}
		return "";
	}

	@Override
	protected String getAddressLang2() {
		if(buffetDetail != null){
			return buffetDetail.addressLang2;
		}else if(detail != null){
			return detail.addressLang2;
		}
		return "";
	}

	@Override
	protected String getPhone() {
		// A loaded detail with an empty phone list falls through to the list item. For example,
		// phoneArray of size 0 with detail.phone set returns detail.phone.
		if(buffetDetail != null && buffetDetail.phoneArray != null && buffetDetail.phoneArray.size() > 0){
			return buffetDetail.phoneArray.get(0);
		}else if(detail != null){
			return detail.phone;
		}
		return "";
	}
	
}
