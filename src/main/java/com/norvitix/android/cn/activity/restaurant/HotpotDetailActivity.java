/*
 * The hotpot detail screen, built on RestaurantDetailBaseActivity. init hides the content and
 * installs a callback, and getDetail starts the hotpot request with that callback. A successful
 * result is parsed into hotpotDetail, and on the first load with a non-null parse showHotpotDetail
 * reveals the content and adds the sections. Later results replace hotpotDetail without rebuilding
 * any views. The overridden getters prefer hotpotDetail, then the list item detail, then an empty
 * string. onDestroy releases and cancels the request, and analytics page tracking runs only in the
 * cn region.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.map.RestaurantDetailOnMapActivity;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.HotpotManager;
import com.norvitix.android.cn.manager.PhoneManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.model.hotpot.HotpotDetail;
import com.norvitix.android.cn.model.hotpot.UnlimitedPlanDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class HotpotDetailActivity extends RestaurantDetailBaseActivity {
	private final String TAG= "HotpotDetailActivity";
	/**
	 * Stays null until a response parses, so every getter and showHotpotDetail check it first.
	 */
	private HotpotDetail hotpotDetail;
	/**
	 * Kept so that onDestroy can release and cancel the request.
	 */
	private ORAPITask mGetHotpotDetailTask;
	@Override
	protected void init() {
		super.init();
		// The content stays hidden until showHotpotDetail has data to show.
		restanurantDetailContentView.setVisibility(View.INVISIBLE);
		// getDetail passes this callback field to the request, so it must be assigned before
		// getDetail runs, or the task gets no callback.
		callback = new ORAPITaskCallback(){

			@Override
			public void onPostExecuteCallback(String result) {
				Log.d(TAG,"update it");
				hotpotDetail = HotpotManager.getHotpotDetailFromJsonString(result);
				// showHotpotDetail appends rows and sections, so running it again would add
				// copies. The flag allows one build, and a null parse leaves the flag set for the
				// next result.
				if (isFirstLoad && hotpotDetail != null) {
					showHotpotDetail();
					isFirstLoad = false;
				}
			}

			@Override
			public void onResultFail(Object result) {
				Log.d(TAG,"update api failed");
			}
			
		};
	}


	@Override
	protected void initDetail(RestaurantListItem detail) {
		super.initDetail(detail);
		if(null==detail){
			return;
		}
	}
	@Override
	public void initView() {
		super.initView();
		setHeaderTitle(R.string.hotpot_detail_title);
	}
	@Override
	protected void getDetail(String poiId) {
		// The task is kept in mGetHotpotDetailTask; false is passed as the third argument of
		// getHotpotDetail.
		mGetHotpotDetailTask =  HotpotManager.getHotpotDetail(this, poiId, false, callback);
	}
	
    @Override
	public void onResume() {
        super.onResume();
        // onPause checks the same condition, so page start and end calls stay paired.
        if (Constants.REGION.equals("cn")) {
           	MobclickAgent.onPageStart("HotpotDetailActivity");
        	MobclickAgent.onResume(this);
        }
    }

    @Override
	protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("HotpotDetailActivity");
        	MobclickAgent.onPause(this);
        }
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Only an ORAPIGetTask is released and cancelled here, and the field is cleared so the
    	// task is not touched again.
    	if( mGetHotpotDetailTask != null && mGetHotpotDetailTask instanceof ORAPIGetTask){
    		((ORAPIGetTask)mGetHotpotDetailTask).releaseTaskData();
    		mGetHotpotDetailTask.cancel(true);
			mGetHotpotDetailTask = null;
			Log.i(TAG,"HotpotDetailActivityonDestroy---releaseTaskData");
    	}
    }
    
	/**
	 * The sections are added in call order. Hotpot info and then one section per plan are appended
	 * to view_sectionList, so reordering these calls changes the screen.
	 */
	private void showHotpotDetail(){
		if(null==hotpotDetail){
			return;
		}
		restanurantDetailContentView.setVisibility(View.VISIBLE);
		setAbstract();
		setBasicInfo();
		setCouponList();
		setHotpotInfo();
		setPrograms(); 
	}
	
	/**
	 * The gallery and article show only when isPremium parses to 1. For example, "1" shows both
	 * and "0" returns at once. An empty value returns early, and a non-numeric value throws
	 * NumberFormatException, which is caught and ignored.
	 */
	protected void setAbstract() {
		try {
			if (StringUtil.isStringEmpty(hotpotDetail.isPremium)) {
				return;
			}
			if (Integer.parseInt(hotpotDetail.isPremium) != 1) {
				return;
			}
			setGallery(hotpotDetail.premiumPhotoArray, hotpotDetail.premiumPhoto);
			setArticle(hotpotDetail.premiumArticle, hotpotDetail.premiumArticleTitle, hotpotDetail.premiumArticleBody);
		} catch (Exception e) {}
	}
	
	/**
	 * Rows appear in addItem order: address, an optional phone, category, then condition. The
	 * phone row appears only for a non-empty phone list and uses the first number, which is stored
	 * in phoneNum for the click listener.
	 */
	private void setBasicInfo(){
		grid_restaurantBasicInfo.setHeader(getResources().getString(R.string.basic_info));

		String addressContent = RestaurantManager.getFormattedPoiAddress(hotpotDetail, RestaurantManager.AddressFormatType.SR2_HOTPOT);
		grid_restaurantBasicInfo.addItem(getResources().getString(R.string.map), addressContent, map_onClickListener);
		if (hotpotDetail.getPhoneArray().size() != 0) {
			phoneNum = hotpotDetail.getPhoneArray().get(0);
			grid_restaurantBasicInfo.addItem(getResources().getString(R.string.phone), PhoneManager.getFullPhoneString(phoneNum), phone_onClickListenerHot);
		}
		poiId = hotpotDetail.poiId;
		grid_restaurantBasicInfo.addItem(getResources().getString(R.string.category), hotpotDetail.categoryList());
		grid_restaurantBasicInfo.addItem(getResources().getString(R.string.condition), hotpotDetail.conditionList());
	}
	
	protected void setCouponList() {
		super.setCouponList(hotpotDetail.couponArray);
	}
	
	/**
	 * The section is built only when at least one of the three values is non-empty, and each row
	 * is added only for a non-empty value.
	 */
	private void setHotpotInfo(){
		if(StringUtil.isStringEmpty(hotpotDetail.hotpotStyle()) && StringUtil.isStringEmpty(hotpotDetail.hotpotRecommendLang()) && StringUtil.isStringEmpty(hotpotDetail.hotpotThemeFood()) ){
			return;
		}
		RestaurantDetailGridCellWithHeader section = new RestaurantDetailGridCellWithHeader(this);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		section.setLayoutParams(para);
		section.setHeader(getResources().getString(R.string.hotpot_info));
		if(!StringUtil.isStringEmpty(hotpotDetail.hotpotStyle())){
			section.addItem(getResources().getString(R.string.style), hotpotDetail.hotpotStyle());
		}
		if(!StringUtil.isStringEmpty(hotpotDetail.hotpotRecommendLang())){
			section.addItem(getResources().getString(R.string.hotpot_recommend_lang), hotpotDetail.hotpotRecommendLang());
		}
		if(!StringUtil.isStringEmpty(hotpotDetail.hotpotThemeFood())){
			section.addItem(getResources().getString(R.string.theme_menu), hotpotDetail.hotpotThemeFood());
		}
		view_sectionList.addView(section);
	}
	
	private void setPrograms(){
		int count = hotpotDetail.unlimitedPlanDetailArray.size();
		if (0 == count) {
			return;
		}
		UnlimitedPlanDetail upDetail;

		// One LayoutParams object is shared by every plan section.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RestaurantDetailGridCellWithHeader upView;

		for (int i = 0; i < count; i++) {
			upDetail = hotpotDetail.unlimitedPlanDetailArray.get(i);

			upView = new RestaurantDetailGridCellWithHeader(this);
			upView.setLayoutParams(para);
			// %s%s joins the unlimited_programme string and timeCategory with no separator between
			// them.
			upView.setHeader(String.format("%s%s", getResources().getString(R.string.unlimited_programme),upDetail.timeCategory));
			
			// Each row is added only when its field is non-empty, so a plan with all five fields
			// empty gives a header-only section.
			if (!StringUtil.isStringEmpty(upDetail.timeDescription)) {
				upView.addItem(getResources().getString(R.string.buffet_time), upDetail.timeDescription);
			}
			if (!StringUtil.isStringEmpty(upDetail.priceDescription)) {
				upView.addItem(getResources().getString(R.string.buffet_price), upDetail.priceDescription);
			}
			if (!StringUtil.isStringEmpty(upDetail.themeTitle)) {
				upView.addItem(getResources().getString(R.string.buffet_theme), upDetail.themeTitle);
			}
			if (!StringUtil.isStringEmpty(upDetail.themeFood)) {
				upView.addItem(getResources().getString(R.string.buffet_highlight), upDetail.themeFood);
			}
			if (!StringUtil.isStringEmpty(upDetail.description)) {
				upView.addItem(getResources().getString(R.string.buffet_description), upDetail.description);
			}
			view_sectionList.addView(upView);
		}
	}

	@Override
	protected void openMapView() {
		if(null==hotpotDetail){
			return;
		}
		// The name comes from the list item detail. The full address uses the same SR2_HOTPOT
		// format as the basic info row.
		Intent intent = new Intent(this,RestaurantDetailOnMapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putDouble("lat", hotpotDetail.mapLatitude);
		bundle.putDouble("long", hotpotDetail.mapLongitude);
		Log.d(TAG, String.format("Entering RestaurantDetailOnMapActivity: lat=%f long=%f", hotpotDetail.mapLatitude, hotpotDetail.mapLongitude));
		bundle.putString("name", detail.name());
		bundle.putString("full_name", RestaurantManager.getFormattedPoiName(hotpotDetail));
		bundle.putString("full_address", RestaurantManager.getFormattedPoiAddress(hotpotDetail, RestaurantManager.AddressFormatType.SR2_HOTPOT));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected String getDoorPhotoLarge() {
		if (hotpotDetail != null) {
			return hotpotDetail.doorPhotoSquare;
		} else if (detail != null) {
			return detail.doorPhotoLarge;
		}
		return "";
	}

	@Override
	protected String getNameLang1() {
		if (hotpotDetail != null) {
			return hotpotDetail.nameLang1;
		} else if (detail != null) {
			return detail.nameLang1;
		}
		return "";
	}

	@Override
	protected String getNameLang2() {
		if (hotpotDetail != null) {
			return hotpotDetail.nameLang2;
		} else if (detail != null) {
			return detail.nameLang2;
		}
		return "";
	}

	@Override
	protected String getDistrictLang1() {
		if (hotpotDetail != null) {
			return hotpotDetail.districtLang1;
		} else if (detail != null) {
			return detail.districtLang1;
		}
		return "";
	}

	@Override
	protected String getDistrictLang2() {
		if (hotpotDetail != null) {
			return hotpotDetail.districtLang2;
		} else if (detail != null) {
			return detail.districtLang2;
		}
		return "";
	}

	@Override
	protected String getAddressLang1() {
		if (hotpotDetail != null) {
			return hotpotDetail.addressLang1;
		} else if (detail != null) {
			return detail.addressLang1;
		}
		return "";
	}

	@Override
	protected String getAddressLang2() {
		if (hotpotDetail != null) {
			return hotpotDetail.addressLang2;
		} else if (detail != null) {
			return detail.addressLang2;
		}
		return "";
	}

	@Override
	protected String getPhone() {
		if (hotpotDetail != null && hotpotDetail.phoneArray != null && hotpotDetail.phoneArray.size() > 0) {
			return hotpotDetail.phoneArray.get(0);
		} else if (detail != null) {
			return detail.phone;
		}
		return "";
	}

}
