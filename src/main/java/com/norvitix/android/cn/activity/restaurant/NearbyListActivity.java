/*
 * Shows a paged list of restaurants near the device, fetched through
 * RestaurantManager.getNearbyList using the current latitude, longitude, sort flag, refine
 * condition and quick-search key. A coordinate pair of exactly (0, 0) is treated as "no location":
 * handlePopupAlertNoLocationDialog then blocks the request and shows a popup once. Location
 * arrival and tab clicks each restart the search. handleLoadResult appends each returned page to
 * currentList and advances currentPage, which loadMore then uses for the next page. In the "cn"
 * region the meaning of the two tabs is swapped, and titles, sort flag and analytics events follow
 * that swap.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.search.NearbySearchActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class NearbyListActivity extends RestaurantListBaseActivity {

	/**
	 * Both coordinates start at 0, the "no location" value, so no search runs until a real fix
	 * arrives.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Passed to every getNearbyList call; it stays true except in "cn", where initialize makes
	 * score ordering the default.
	 */
	private boolean isSortByDistance = true;
	private boolean locationUpdated = false;
	/**
	 * Set by a tab click and cleared by the next handleLoadResult, which empties currentList first
	 * so the new sort order replaces the old rows instead of being appended.
	 */
	private boolean changeTab = false;
	private final int DEFAULT_LOCATION_INTERVAL_TIME = 30*60*1000;
	private long lastCallNearByTimestamp = 0;
	/**
	 * Keeps the no-location popup to one showing per stretch without coordinates; it is reset once
	 * coordinates become non-zero.
	 */
	private boolean mIsPopupLockNoLocation = false;
	/**
	 * Holds the clicked tab index only while tabButtonClicked runs newSearch, so the tab-specific
	 * event fires; it is -1 at all other times.
	 */
	private int tab = -1;
	private boolean isFirstLoad = true;
	/**
	 * In AE-only mode onCreate flips these two, hiding ad banners and showing AE content;
	 * getAdapter reads them only when it first builds the adapter.
	 */
	private boolean showAdBanner = true;
	private boolean showAE = false;

	@Override
	protected void initialize(Bundle b) {
		this.latitude = 0;
		this.longitude = 0;
		if(Constants.REGION.equals("cn")){
			isSortByDistance =false;
		}
		if (b != null) {
			// Bundle.getFloat returns 0 for a missing key, so an absent value leaves the activity
			// in the no-location state.
			this.latitude  = b.getFloat("lat");
			this.longitude = b.getFloat("long");
			isAEOnly = b.getBoolean("ae", false);
		}
		if (isAEOnly) {
			setHeaderTitle(R.string.str_amex_list_header_title);
		} else {
			setHeaderTitle(R.string.str_nearrest_detail);
		}
		// A location from the GPS service overrides the bundle values; locationUpdated then starts
		// the first search unless the fix is (0, 0).
		Location location=GeneralServiceFactory.getGPSService(NorvitixApp.getNorvitixApp()).getLocationByCondition();
		logCat("location: " + location);
		if(location != null){
			this.latitude =  location.getLatitude();
			this.longitude =  location.getLongitude();
			logCat(String.format("Getting last-known location:(%f, %f)", latitude, longitude));
			locationUpdated(location);
		}
		listType = 3;
	}


	/**
	 * Sends the AE event only in AE-only mode, with the page number and coordinates.
	 */
	private void trackGaEventAE() {
		if (isAEOnly) {HashMap<String,String> detailDict = new HashMap<String, String>();
		detailDict.put("Page", currentPage + ""); 
		detailDict.put("Lat", latitude + "");
		detailDict.put("Lng", longitude + "");
		GAManager.getInstance().trackEvent(this, "Amex Related", "or.search.amex.nearby", detailDict);
		}
	}
	private void trackGaEventNearby() {
		if (GAApiManager.getInstcance().isFromHome(fromPage)) {
			HashMap<String, String> detail=new HashMap<String, String>();
			detail.put("Lat", latitude+"");
			detail.put("Lng", longitude+"");
			detail.put("Page",currentPage+"");
			detail.put("sr",fromPage);
			GAManager.getInstance().trackEvent(this, "Search Related", "or.search.nearby", detail);
			if (Constants.REGION.equals("cn")) {
				GAManager.getInstance().trackEvent(this, "Search Related", "or.search.nearby.score", detail);
			}
		}
	}
	
	
	
	/**
	 * Maps the tab index to an event the same way setTabTitle labels the tabs: in "cn" tab 1 is
	 * score and any other index is distance, and elsewhere tab 1 is distance.
	 */
	private void trackGaEventNearby(int tab) {
		if (GAApiManager.getInstcance().isFromHome(fromPage)) {
			HashMap<String, String> detail=new HashMap<String, String>();
			detail.put("Lat", latitude+"");
			detail.put("Lng", longitude+"");
			detail.put("Page",currentPage+"");
			detail.put("sr",fromPage);
			if (Constants.REGION.equals("cn")) {
				if (tab == 1) { //cn
					GAManager.getInstance().trackEvent(this, "Search Related", "or.search.nearby.score", detail);
				}else {
					GAManager.getInstance().trackEvent(this, "Search Related", "or.search.nearby.distance", detail);
				}
			}else {
				if (tab == 1) { //hk
					GAManager.getInstance().trackEvent(this, "Search Related", "or.search.nearby.distance", detail);
				}else {
					GAManager.getInstance().trackEvent(this, "Search Related", "or.search.nearby.score", detail);
				}
			}
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String searchKey = getIntent().getStringExtra("bundle_search_key");
		// Stored in quickSearchCondition, which every getNearbyList call in this class passes on.
		if (searchKey != null && !StringUtil.isStringEmpty(searchKey)) quickSearchCondition = searchKey;
		super.onCreate(savedInstanceState);
		GAManager.getInstance().sendView(NearbyListActivity.this, 
				"", 
				GAManager.getInstance().addRegionCode(".Nearby.SR1"), 
				new HashMap<String, String>());
		currentPageName = "value_neardy_page";
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			fromPage = b.getString("key_from_page");
			isAEOnly = b.getBoolean("ae", false);
			if(isAEOnly){ 
				showAdBanner = false;
				showAE = true;
			}

		}
		NorvitixApp.setCurrentPage(this);
		// In "cn" a stored region that differs from the GPS-derived region triggers the
		// location-change popup.
		if (Constants.REGION.equals("cn")) {
			String currentReagion = SettingManager.getStringFromPreference("CurrentRegion");
			String gpsReagion    =  SettingManager.getStringFromPreference("GPSCurrentRegion");
			if(!currentReagion.equals(gpsReagion)){
				PopupHelper.tryShowPopup(this, PopupHelper.PopupType.LocationChange);	
			}
		}
		// Prompts the user when no usable location is available at creation time.
		detectLocationInfo();
	}


	@Override
	protected String trackGaPageTitleName() {
			if (isAEOnly) {
				return "American Express";
			} else {
				return "Nearby";
			}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("NearbyListActivity");
			MobclickAgent.onResume(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("NearbyListActivity");
			MobclickAgent.onPause(this);
		}
		logCat("removeUpdates");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the task's data and cancels it, then drops the reference so no later code acts
		// on the finished request.
		if (currentApi != null && currentApi instanceof ORAPIGetTask) {
			((ORAPIGetTask) currentApi).releaseTaskData();
			currentApi.cancel(true);
			currentApi = null;
			Log.i("NearbyListActivity", "NearbyListActivityonDestroy---releaseTaskData");
		}
	}
	@Override
	protected int numOfTab() {
		return 2;
	}

	@Override
	protected void setTabTitle() {
		// Non-"cn" labels are "all POI" then "by score"; "cn" reverses them. The first button
		// starts checked, matching the initial isSortByDistance value for each region.
		if(firstBtn!=null){
			String tmp = getResources().getString(R.string.str_show_all_poi);
			if (Constants.REGION.equals("cn")) {
				tmp = getResources().getString(R.string.str_by_score);

			}
			firstBtn.setTextOff(tmp);
			firstBtn.setTextOn(tmp);
			firstBtn.setChecked(true);
		}
		if(secondBtn!=null){
			String tmp = getResources().getString(R.string.str_by_score);
			if (Constants.REGION.equals("cn")) {
				tmp = getResources().getString(R.string.str_show_all_poi);

			}
			secondBtn.setTextOff(tmp);
			secondBtn.setTextOn(tmp);
			secondBtn.setChecked(false);
		}
	}

	@Override
	protected boolean isTabExclusive() {
		return true;
	}

	@Override
	protected void tabButtonClicked(int index) {
		// Example: outside "cn", index 1 gives true (distance) and index 2 gives false; in "cn",
		// index 2 gives true.
		isSortByDistance = index == 1;
		if(Constants.REGION.equals("cn")){
			isSortByDistance = index == 2;
		}
		logCat(String.format("tabButtonClicked"));
		// The search restarts at page 1; changeTab makes the next result replace the list, and tab
		// is set only for the duration of newSearch.
		currentPage = 1; 
		 changeTab = true;
		 tab = index;
		 newSearch();
		 tab = -1;
	}

	@Override
	protected RestaurantListBaseAdapter getAdapter() {
		// The adapter is built once, so banner and AE flags changed afterwards do not reach it.
		if (listviewAdapter != null) {
			return listviewAdapter;
		}
		listviewAdapter = new RestaurantListBaseAdapter(this, currentList);
		listviewAdapter.showAdBanner = showAdBanner();
		listviewAdapter.showAE = showAE();
		listviewAdapter.shouldShowAEContent = SettingManager.shouldShowAEContent();
		listviewAdapter.shouldShowDistance = true;
		return listviewAdapter;
	}


	/**
	 * Stores the new coordinates; a (0, 0) fix is kept but starts no search, and any other fix
	 * restarts the list from page 1.
	 */
	private void locationUpdated(Location location) {
		lastCallNearByTimestamp = System.currentTimeMillis();
		double tmplat = location.getLatitude();
		double tmplong = location.getLongitude();
		if(latitude == tmplat && longitude == tmplong && locationUpdated){
			return;
		}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if(latitude == 0 && longitude == 0) {
			return;
		}else{
			 logCat(String.format("Getting updated location:(%f, %f)", latitude, longitude));
			 newSearchFromLocation();
		}
		
	}




	@Override
	protected void showDetailPage(RestaurantListItem item) {
		logDebug("NearbyListActivity", "showDetailPage");
		showOverviewPage(item);
	}

	@Override
	protected boolean showHeaderAdBanner() {
		return false;
	}

	@Override
	protected boolean showAdBanner() {
		return showAdBanner;
	}

	@Override
	protected boolean showAE() {
		return showAE;
	}

	/**
	 * Cancels any running request first, so only one page request is in flight. It returns early
	 * while there is no location.
	 */
	@Override
	protected void newSearch() {
		super.newSearch();
		if (currentApi != null) {
			currentApi.cancel(true);
		}
		if(handlePopupAlertNoLocationDialog())
			return;
		
		currentApi = RestaurantManager.getInstance().getNearbyList(this, currentPage, refineCondition, 
				quickSearchCondition, latitude, longitude, isSortByDistance, isAEOnly, false, 
				this, DataUtil.getObjectHashCodeIdentity(this));


		// The general nearby event fires on the first search only, the tab event only for tab
		// clicks, and the AE event on every search.
		if (isFirstLoad) {trackGaEventNearby();}
		if (tab != -1) {
			trackGaEventNearby(tab);
		}
		trackGaEventAE();
		isFirstLoad = false;
	}
	
	/**
	 * Unlike newSearch, this path resets the page to 1 and empties the list before requesting. It
	 * also sets isLoadingApi so loadMore does not start a competing request.
	 */
	protected void newSearchFromLocation() {
		currentPage = 1;
		currentList.clear();
		super.newSearch();
		if (currentApi != null) {
			currentApi.cancel(true);
			currentApi = null;
		}
		isLoadingApi = true;
		if (currentApi != null)  currentApi.cancel(true);
		if (handlePopupAlertNoLocationDialog()) return;
		currentApi = RestaurantManager.getInstance().getNearbyList(this, currentPage, refineCondition, 
				quickSearchCondition, latitude, longitude, isSortByDistance, isAEOnly, false, 
				this, DataUtil.getObjectHashCodeIdentity(this));

		logCat(String.format("newSearch:(%f, %f)", latitude, longitude));
	}

	/**
	 * Requests page currentPage, which handleLoadResult has already advanced.
	 */
	@Override
	protected void loadMore() {
		if (isLoadingApi) return;
		// Stricter than the no-location check elsewhere: a zero in either coordinate alone stops
		// paging.
		if(latitude ==0 || longitude == 0) {
			return;
		}
		currentApi = RestaurantManager.getInstance().getNearbyList(this, currentPage, 
				refineCondition, quickSearchCondition, latitude, longitude, isSortByDistance,
				isAEOnly, false, this, DataUtil.getObjectHashCodeIdentity(this));

		logCat(String.format("loadMore:(%f, %f)", latitude, longitude));
		trackGaEventNearby();
	}
	
	/**
	 * Sponsor and chain items from the same response go ahead of the regular items on each page.
	 */
	@Override
	protected void handleLoadResult(String result) {
		List<RestaurantListItem> items = RestaurantManager.getPoiListFromJsonString(result);
		//加载赞助及连锁餐厅
		List<RestaurantListItem> itemWithChinas = getSponsorAndChainItemListWithOrder(result);
		
		if(changeTab){
			currentList.clear();
			changeTab = false;
		}
		if (itemWithChinas != null && !itemWithChinas.isEmpty()){
			currentList.addAll(itemWithChinas);
		}
		// currentPage advances only when regular items came back. Example: page 1 returns 20
		// items, so currentPage becomes 2 and the next loadMore asks for page 2. An empty page
		// leaves it unchanged.
		if (items != null && !items.isEmpty()){
			if (closedRestaurantButtonChecked)	{
				currentList.addAll(items);
			} else {
				// Closed restaurants are filtered out unless the closed-restaurant button is
				// checked.
				items = filterClosedPoiList(items);
				if( items != null ){
					currentList.addAll(items);
				}
			}
			currentPage++; 
			if (header != null) {
			header.setImgBtn2(R.drawable.btn_show_onmap);
			}
		}
		
		// Banners are inserted and closed entries merged before the adapter receives the list.
		// Totals come from the same JSON and update the result count.
		getAdapter().addAdBannerToRestaurantItemList(currentList);
		getAdapter().mergeClosePoiToPureList(closedList);
	    getAdapter().updateList(currentList);
	    
		SearchResult search = RestaurantManager.getSearchTotalFromJsonString(result);
		updateSearchResult(search); 

	}



	@Override
	public void onImgBtnPressed(int location) {  
		// Button 1 opens the refine screen with the current condition under request code 3001,
		// which onActivityResult handles.
		if (location == 1) {
			GAManager.getInstance().sendView(NearbyListActivity.this,
					"", 
					GAManager.getInstance().addRegionCode("."+trackGaPageTitleName()+".filters"), 
					new HashMap<String, String>());
			fromPage="value_neardy_page";
			GAManager.getInstance().trackEvent(NearbyListActivity.this, "Search Related", "or.search.nearby.filter.select", new HashMap<String, String>());
			Intent intent = new Intent(this, NearbySearchActivity.class);
			Bundle b = new Bundle();
			b.putString("search_key", refineCondition);
			intent.putExtras(b);
			startActivityForResult(intent, 3001);
			this.overrideAsBackAnimation();
		}		
		
		// Button 2 shows the loaded list on a map centred on the current coordinates.
		if(location == 2)
		{
			 if(null==currentList)
			{
				return;
			} 
			showListViewOnMap(latitude, longitude, getResources().getString(R.string.str_nearrest_detail));
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refine result replaces refineCondition and hides the map button until new results set
		// it again. It then clears the list and reruns the search.
		if(requestCode == 3001) {
			if (data != null) {
				
				if (header != null) {
					header.setImgBtn2(0);
				}
				GAManager.getInstance().sendView(NearbyListActivity.this, 
						"", 
						GAManager.getInstance().addRegionCode("."+trackGaPageTitleName()+".SR1.refined"), 
						new HashMap<String, String>());
				refineCondition = data.getStringExtra("search_key");
				// Outside AE-only mode the filter event records the condition fields and which tab
				// is checked. The adapter's banners are cleared and it receives the new condition.
				if (!isAEOnly) {
					HashMap<String, String> detail = new HashMap<String, String>();
					SearchConditionObject conditionObject = GAApiManager.getInstcance().getConditionObject(refineCondition);
					detail.put("Lat", latitude+"");
					detail.put("Lng", longitude+"");
					detail.put("Page", currentPage+"");
					detail.put("AmtID", conditionObject.getAmtID());
					detail.put("CsnID", conditionObject.getCsnID());
					detail.put("DishID", conditionObject.getDishID());
					detail.put("DistID", conditionObject.getDistID());
					detail.put("Price", conditionObject.getPrice());
					detail.put("Keywords", conditionObject.getKeywords());
					detail.put("SchTp", conditionObject.getSchTp());
					detail.put("ScoreFlt", (firstBtn != null&&firstBtn.isChecked())+"");
					detail.put("DistFlt", (secondBtn != null&&secondBtn.isChecked())+"");
					GAManager.getInstance().trackEvent(this, "Search Related", "or.search.nearby.filter.sr1", detail);

					if (getAdapter()!=null&&conditionObject!=null) {
						getAdapter().clearBannerMap();//清空广告
						getAdapter().setCondtion(conditionObject);
					}
				}
				currentList.clear();
			getAdapter().updateList(currentList);
				newSearch();
				trackGaEventNearby();
			}
		} else {
			// Code 1051 closes the activity. In "cn", code 10086 reloads the list when the popup
			// returns 1 and closes the activity for any other value.
			if (requestCode == 1051) {
				finish();
			}
			if (Constants.REGION.equals("cn")&&requestCode == 10086) {
				logCat(String.format("LOCATIONCHANGE"));
				int result_act = data.getIntExtra("AlertPopupActivityBtnPressResult", 0);
				if (result_act == 1) {
					currentList.clear();
					super.onActivityResult(requestCode, resultCode, data);
					newSearch();
					trackGaEventNearby();
					getAdapter().updateList(currentList);
				}else {
					finish();
					super.onActivityResult(requestCode, resultCode, data);
				}
			}else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Treats both a missing location and an exact (0, 0) fix as unavailable and prompts the user.
	 */
	private void detectLocationInfo(){
		Location location = GeneralServiceFactory.getGPSService(NorvitixApp.getNorvitixApp())
		.getLocationByCondition();
		LogController.log("IndexPageActivity >> detectLocationInfo " + location);
		if (location != null) {
			if(location.getLatitude() ==0  &&  location.getLongitude() == 0){
				SettingManager.getInstance().tryPromptLocationUnavailable(this);
			}
		}else{
			SettingManager.getInstance().tryPromptLocationUnavailable(this);	
		}
	}
	/**
	 * Returns true whenever both coordinates are 0, so callers skip the request. The popup, hidden
	 * loading indicator and visible no-result view happen only on the first blocked call until
	 * coordinates become non-zero again.
	 */
	private boolean handlePopupAlertNoLocationDialog() {
		if (0.0 == latitude  && 0.0 == longitude) {
			if (!mIsPopupLockNoLocation) {	
				mIsPopupLockNoLocation = true;
				PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn,1000,null,
						R.string.str_nearrest_no_location_title,null,R.string.ok_button_label,null,Activity.RESULT_CANCELED);
				this.hideLoading();
				noResult.setVisibility(View.VISIBLE);
			}
			return true;
		} else {
			mIsPopupLockNoLocation = false;
			return false;
		}
	}
	/**
	 * Prefixes each message with the class name so its log lines can be told apart.
	 */
	private void logCat(String s){
		LogController.log("NearbyListActivity >>> " + s);
	}  
}
