/*
 * Lists restaurants near the device, optionally only those in the card programme, sorted by score
 * or by distance through two exclusive tabs. initialize takes the last-known fix from the GPS
 * service, and locationUpdated stores it and starts the first search through
 * newSearchFromLocation. Every search calls getNearbyList with the stored coordinates,
 * refineCondition, quickSearchCondition, the sort flag and isAEOnly. A location of (0, 0) means no
 * location, and search paths then show a one-time popup or skip the request. handleLoadResult
 * appends JSON pages to currentList, except after a tab switch, when changeTab makes it replace
 * the list. The filter page uses request code 3001.
 */
package com.norvitix.android.cn.activity.restaurant;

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

/**
 * Nearby list, limited to the card programme when the "ae" extra is true. Two exclusive tabs:
 * index 1 sorts by score, index 2 by distance.
 */
public class AmericanExpressNearbyListActivity extends RestaurantListBaseActivity {

	/**
	 * (0, 0) stands for no location. handlePopupAlertNoLocationDialog, locationUpdated and
	 * loadMore all test for it.
	 */
	private double latitude = 0.00;
	private double longitude = 0.00;
	private boolean isSortByDistance = false;
	private boolean locationUpdated = false;

	private boolean changeTab = false;
	
	private final int DEFAULT_LOCATION_INTERVAL_TIME = 30*60*1000;

	private long lastCallNearByTimestamp = 0;
	
	/**
	 * Keeps the no-location popup to one showing until a non-zero location clears this flag.
	 */
	private boolean mIsPopupLockNoLocation = false;
	private boolean isRefindedCondition = false;
	private boolean showAdBanner = false;
	private boolean showAE = true;

	private void logCat(String string) {
		LogController.log("NearbyListActivity >>> " + string);
	};

	@Override
	protected void initialize(Bundle b) {
		latitude = 0;
		longitude = 0;
		if (b != null) {

			// Bundle floats are widened to double. A missing key gives 0, which counts as no
			// location.
			latitude = b.getFloat("lat");
			longitude = b.getFloat("long");
			isAEOnly = b.getBoolean("ae", false);
		}
		if (isAEOnly) {
			setHeaderTitle(R.string.common_amex_desc);
		} else {
			setHeaderTitle(R.string.ae_list_title_nearby);
		}

		// get last-known location first
		Location location = GeneralServiceFactory.getGPSService(
				NorvitixApp.getNorvitixApp()).getLocationByCondition();
		logCat("location: " + location);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			logCat(String.format("Getting last-known location:(%f, %f)",
					latitude, longitude));
			// latitude and longitude already equal the fix here, but the locationUpdated field is
			// false, so the equality guard does not return and the search starts.
			locationUpdated(location);
		}

		listType = 3;
	}

	private void trackGaEventAE() {
		if (isAEOnly) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Page", "" + currentPage);
			map.put("Lat", "" + latitude);
			map.put("Lng", "" + longitude);
			GAManager.getInstance().trackEvent(this, "Amex Related",
					"or.search.amex.nearby", map);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		//获取搜索关键词
		Intent intent = getIntent();
		String quickSearchKey = intent.getStringExtra("bundle_search_key");
		// Only a non-empty key replaces quickSearchCondition. It is set before super.onCreate, so
		// it is in place for any search started during setup.
		if(quickSearchKey != null && !StringUtil.isStringEmpty(quickSearchKey)){
			quickSearchCondition = quickSearchKey;
		}
		super.onCreate(savedInstanceState);

		GAManager.getInstance().sendView(AmericanExpressNearbyListActivity.this, "",
				GAManager.getInstance().addRegionCode(".Nearby.SR1"),
				new HashMap<String, String>());

		currentPageName = "value_neardy_page";
		Bundle b = getIntent().getExtras();
		if (b != null) {
			fromPage = b.getString("key_from_page");
			// Read again from the intent extras. The programme-only mode forces the adapter flags
			// to no ad banner and AE shown.
			isAEOnly = b.getBoolean("ae", false);
			if(isAEOnly){
				showAdBanner = false;
				showAE = true;
			}
		}
		// Only prompts when no usable location exists. It leaves the stored coordinates untouched.
		detectLocationInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//open umeng analytics
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("AmericanExpressNearbyListActivity"); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		}

		logCat("requestLocationUpdates");
	}

	@Override
	protected void onPause() {
		super.onPause();
		//close umeng analytics
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("AmericanExpressNearbyListActivity");
			MobclickAgent.onPause(this);
		}

		logCat("removeUpdates");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(currentApi != null && currentApi instanceof ORAPIGetTask){
			((ORAPIGetTask) currentApi).releaseTaskData();
			currentApi.cancel(true);
			currentApi = null;
			Log.i("AmericanExpressNearbyListActivity", "AmericanExpressNearbyListActivityonDestroy---releaseTaskData");
		}
	}

	@Override
	protected int numOfTab() {
		return 2;
	}

	@Override
	protected void setTabTitle() {
		if (firstBtn != null) {
			String title = getResources().getString(R.string.ogi_sort_by_score);
			firstBtn.setTextOff(title);
			firstBtn.setTextOn(title);
			// Score starts checked and distance unchecked, which matches isSortByDistance starting
			// as false.
			firstBtn.setChecked(true);
		}

		if (secondBtn != null) {
			String title = getResources().getString(R.string.ogi_sort_by_distance);
			secondBtn.setTextOff(title);
			secondBtn.setTextOn(title);
			secondBtn.setChecked(false);
		}
	}

	@Override
	protected boolean isTabExclusive() {
		return true;
	}

	@Override
	protected void tabButtonClicked(int index) {
		// tab touched
		isSortByDistance = (index == 2);
		logCat(String.format("tabButtonClicked"));
		currentPage = 1;
		// The list is not cleared here. changeTab makes handleLoadResult clear it when the new
		// response arrives, so old rows stay visible until then.
		changeTab = true;
		newSearch();
	}

	@Override
	protected RestaurantListBaseAdapter getAdapter() {
		if (listviewAdapter != null) {
			return listviewAdapter;
		}

		listviewAdapter = new RestaurantListBaseAdapter(this, currentList);
		listviewAdapter.showAdBanner = showAdBanner();
		listviewAdapter.showAE = showAE();
		listviewAdapter.shouldShowAEContent = SettingManager.shouldShowAEContent();
		// Distance is shown on every row because this list is location based.
		listviewAdapter.shouldShowDistance = true;
		return listviewAdapter;
	}

	private void locationUpdated(Location location) {
		lastCallNearByTimestamp = System.currentTimeMillis();
		double tmplat = location.getLatitude();
		double tmplong = location.getLongitude();

		// Returns early only for an unchanged fix once the locationUpdated field is true.
		// Otherwise the new coordinates are stored even when they are (0, 0), but only a non-zero
		// fix starts a search.
		if (latitude == tmplat && longitude == tmplong && locationUpdated) {
			return;
		}

		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if (latitude == 0.00 && longitude == 0.00) {
			// don't call api
		} else {
			logCat(String.format("Getting updated location:(%f, %f)", latitude,
					longitude));
			newSearchFromLocation();
		}
	}

	@Override
	protected void showDetailPage(RestaurantListItem item) {
		logDebug("AmericanExpressNearbyListActivity", "showDetailPage");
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

	@Override
	protected void newSearch() {
		super.newSearch();
		// Cancels before the location check, so a search attempted without a location still stops
		// the earlier request. currentPage is used as it stands, and callers such as
		// tabButtonClicked set it to 1 first.
		if (currentApi != null) {
			currentApi.cancel(true);
		}
		if (handlePopupAlertNoLocationDialog()) {
			return;
		}
		currentApi = RestaurantManager.getInstance().getNearbyList(this,
				currentPage, refineCondition, quickSearchCondition, latitude, longitude,
				isSortByDistance, isAEOnly, false, this,
				DataUtil.getObjectHashCodeIdentity(this));
		// Reported after the request is issued, and only in programme-only mode.
		trackGaEventAE();
	}

	protected void newSearchFromLocation() {
		// Starts from page 1 with an empty list, because the previous rows belong to the old
		// location.
		currentPage = 1;
		currentList.clear();
		super.newSearch();
		if (currentApi != null) {
			currentApi.cancel(true);
			currentApi = null;
		}
		// Marks loading so that loadMore returns early while this first page is pending.
		isLoadingApi = true;
		if (currentApi != null) {
			currentApi.cancel(true);
		}
		if (handlePopupAlertNoLocationDialog()) {
			return;
		}
		currentApi = RestaurantManager.getInstance().getNearbyList(this,
				currentPage, refineCondition, quickSearchCondition, latitude, longitude,
				isSortByDistance, isAEOnly, false, this,
				DataUtil.getObjectHashCodeIdentity(this));
		logCat(String
				.format("newSearch:(%f, %f)", latitude, longitude));
	}

	@Override
	protected void loadMore() {

		if (isLoadingApi) {
			return;
		}
		// Unlike the popup check, this skips when either coordinate is zero, so latitude 0 with
		// longitude 114 also loads nothing more.
		if (latitude == 0.00 || longitude == 0.00) {
			// don't call api
		} else {
			currentApi = RestaurantManager.getInstance().getNearbyList(this,
					currentPage, refineCondition, quickSearchCondition,latitude, longitude,
					isSortByDistance, isAEOnly, false, this,
					DataUtil.getObjectHashCodeIdentity(this));
			logCat(String
					.format("loadMore:(%f, %f)", latitude, longitude));
		}
	}

	@Override
	protected void handleLoadResult(String jsonString) {

		List<RestaurantListItem> result = RestaurantManager
				.getPoiListFromJsonString(jsonString);
		List<RestaurantListItem> result1 = getSponsorAndChainItemListWithOrder(jsonString);

		// After a tab switch the list is cleared once before this page's rows go in; otherwise
		// pages accumulate.
		if (changeTab) {
			currentList.clear();
			changeTab = false;
		}

		if (result1 != null && !result1.isEmpty()) {
			currentList.addAll(result1);

		}

		if (result != null && !result.isEmpty()) {
			if (closedRestaurantButtonChecked) {
				currentList.addAll(result);
			} else {
				result = filterClosedPoiList(result);

				if (result != null) {
					currentList.addAll(result);
				}
			}
			// Paging and the map button advance only when regular rows came back, so an empty page
			// leaves both unchanged.
			currentPage += 1;

			if (header != null) {
				header.setImgBtn2(R.drawable.ic_map);
			}
		}

		getAdapter().addAdBannerToRestaurantItemList(currentList);
		getAdapter().mergeClosePoiToPureList(closedList);
		getAdapter().updateList(currentList);

		SearchResult searchResult = RestaurantManager
				.getSearchTotalFromJsonString(jsonString);
		updateSearchResult(searchResult);
	}

	@Override
	public void onImgBtnPressed(int index) {
		if (index == 1) {
			GAManager.getInstance().sendView(AmericanExpressNearbyListActivity.this,
					"",
					GAManager.getInstance().addRegionCode(
							"." + trackGaPageTitleName() + ".filters"),
							new HashMap<String, String>());

			// Marks this page as the origin before the filter page opens.
			fromPage = "value_neardy_page";

			GAApiManager.getInstcance().getConditionObject(refineCondition);

			Intent i = new Intent(this, NearbySearchActivity.class);
			Bundle b = new Bundle();
			b.putString("search_key", refineCondition);
			i.putExtras(b);
			startActivityForResult(i, 3001);

			overrideAsBackAnimation();
		}

		if (index == 2) {
			if(null == currentList){
				return;
			}
			// The map is centred on the stored coordinates and titled as the nearby list.
			showListViewOnMap(latitude, longitude, getResources().getString(
					R.string.ae_list_title_nearby));
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 3001) {

			// A null result keeps the old condition and list. A non-null one hides the map button,
			// which the next non-empty page restores.
			if (data != null) {

				if (header != null) {
					header.setImgBtn2(0);
				}
				GAManager.getInstance().sendView(
						AmericanExpressNearbyListActivity.this,
						"",
						GAManager.getInstance().addRegionCode(
								"." + trackGaPageTitleName() + ".SR1.refined"),
								new HashMap<String, String>());
				refineCondition = data.getStringExtra("search_key");
				// The filter event goes to "Search Related" only for the general nearby list. Lat,
				// Lng and Page show the state before the new search.
				if (!isAEOnly) {
					HashMap<String, String> map = new HashMap<String, String>();
					SearchConditionObject sco = GAApiManager.getInstcance()
							.getConditionObject(refineCondition);
					map.put("Lat", "" + latitude);
					map.put("Lng", "" + longitude);
					map.put("Page", "" + currentPage);
					map.put("AmtID", sco.getAmtID());
					map.put("CsnID", sco.getCsnID());
					map.put("DishID", sco.getDishID());
					map.put("DistID", sco.getDistID());
					map.put("Price", sco.getPrice());
					map.put("Keywords", sco.getKeywords());
					map.put("SchTp", sco.getSchTp());
					map.put("ScoreFlt",
							((firstBtn != null) && (firstBtn.isChecked())) + "");
					map.put("DistFlt",
							((secondBtn != null) && (secondBtn.isChecked()))
							+ "");
					GAManager.getInstance().trackEvent(this, "Search Related",
							"or.search.nearby.filter.sr1", map);
				}
				// Clears the old rows before newSearch, because newSearch itself does not clear
				// the list.
				currentList.clear();
				getAdapter().updateList(currentList);
				newSearch();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected String trackGaPageTitleName() {
		// The returned name is used in the view paths ".<name>.filters" and ".<name>.SR1.refined".
		if(isAEOnly){
			return "American Express";
		} else {
			return "Nearby";
		}
	}
	
	private void detectLocationInfo() {
		Location location = GeneralServiceFactory.getGPSService(
				NorvitixApp.getNorvitixApp()).getLocationByCondition();
        LogController.log("IndexPageActivity >> detectLocationInfo " + location);

		if (location != null) {
			// These locals shadow the fields, so this check never changes the coordinates used for
			// searching.
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			if (latitude == 0 && longitude == 0) {
				SettingManager.getInstance().tryPromptLocationUnavailable(this);
			}
		} else {
			SettingManager.getInstance().tryPromptLocationUnavailable(this);
		}
	}
	
	private boolean handlePopupAlertNoLocationDialog() {
		// Example: two searches at (0, 0) show one popup and both return true. A search at (22.5,
		// 114.1) clears the lock, so the next search at (0, 0) shows the popup again.
		if (0 == latitude && 0 == longitude) {
			if (!mIsPopupLockNoLocation) {
				mIsPopupLockNoLocation = true;
				PopupHelper.showPopup(this, AlertPopupActivity.AlertType.OneBtn,
						1000, null,
						R.string.err_err_cannot_detect_location, null,
						R.string.action_ok, null, 0);
				this.hideLoading();

				// The empty-result view replaces the spinner, so the screen does not look like it
				// is still loading.
				noResult.setVisibility(View.VISIBLE);
			}
			return true;
		} else {
			mIsPopupLockNoLocation = false;
			return false;
		}
	}
	
}
