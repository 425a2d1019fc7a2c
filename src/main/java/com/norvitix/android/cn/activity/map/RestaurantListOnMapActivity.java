/*
 * Shows a list of restaurants as grouped markers on a map. onCreate reads the title, position,
 * list and paging state from the intent extras, then sets up the map at the first non-virtual
 * item. loadDetail gives each item a group key built from its rounded coordinates and gathers
 * items with the same key into one MapMarkerItem; the markers are indexed by number and handed to
 * mapView.addMarkers. A tapped marker comes back through markerOnSelectCallback as a numeric
 * string, is shifted by one and looked up, and its restaurants are shown in the list view. When
 * there is nothing real to show, displayEmptyMap draws a zero-centred map with the GPS and compass
 * buttons hidden.
 */
package com.norvitix.android.cn.activity.map;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.AmericanExpressActivity;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RestaurantListOnMapActivity extends RestaurantOnMapBaseActivity {
	private final String TAG = "RestaurantListOnMapActivity";
	private MapRestaurantListView restaurantViewContainer;
	/**
	 * These are taken from the first two entries of the "amount" extra; the defaults stay when it
	 * is missing or has fewer than three entries.
	 */
	private int startNum = 1;
	private int endNum = 0;
	private boolean isFromList = true;
	/**
	 * currentTable maps group key to marker, and sortedIndexingTable maps marker index to marker.
	 * Both are filled once, in generateLocationHashMap.
	 */
	private HashMap<String, MapMarkerItem> currentTable = new HashMap<String, MapMarkerItem>();
	private HashMap<Integer, MapMarkerItem> sortedIndexingTable = new HashMap<Integer, MapMarkerItem>();

	private ArrayList<RestaurantListItem> currentList;
	private boolean isFromAE;
	private int listType;
	private int currentPage;
	private boolean canLoadMore;
	private boolean isFromNearbyPoi;

	/**
	 * The intent's position is kept apart from the inherited latitude/longitude so that
	 * showOverviewPage can pass it on unchanged.
	 */
	protected double initLatitude;
	protected double initLongitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_rest_list_map,
				null);

		LogController.log("RestaurantListOnMapActivity onCreate ");

		Bundle mapListIntentBundle = getIntent().getExtras();
		if (mapListIntentBundle != null) {
			// set title
			String title = mapListIntentBundle.getString("title");
			if (!StringUtil.isStringNullOrNoLength(title)) {
				this.setHeaderTitle(title);
			}

			// initial position
			initLatitude = mapListIntentBundle.getDouble("latitude");
			initLongitude = mapListIntentBundle.getDouble("longitude");
			LogController.log("RestaurantListOnMapActivity onCreate initLatitude " + initLatitude);
			LogController.log("RestaurantListOnMapActivity onCreate initLongitude " + initLongitude);

			isFromNearbyPoi = mapListIntentBundle.getBoolean("nearby_poi", false);
			// When opened from the nearby list, the intent position is not copied into
			// latitude/longitude, so the inherited values stay.
			if(!isFromNearbyPoi) {
				latitude = initLatitude;
				longitude = initLongitude;
			} else {
				Log.d(TAG, "from NearbyListNoUpdateActivity");
			}

			// If the position is still 0,0 the GPS service's location is used; when that is null
			// the position stays 0,0.
			if (latitude == 0 && longitude == 0) {
				Location curLocation = GeneralServiceFactory.getGPSService(
						NorvitixApp.getNorvitixApp()).getLocationByCondition();
				if (curLocation != null) {
					latitude = curLocation.getLatitude();
					longitude = curLocation.getLongitude();
				}
			}

			// if come from ae
			boolean isComeFromAE = mapListIntentBundle.getBoolean("ae_only",
					false);
			if (isComeFromAE) {
				this.setHeaderTitle(R.string.american_express_title);
			}

			try {
				// A missing extra makes getIntArray return null, and the resulting exception is
				// caught, which keeps the defaults.
				int[] numAmount = mapListIntentBundle.getIntArray("amount");
				if (numAmount.length >= 3) {
					startNum = numAmount[0];
					endNum = numAmount[1];
				} else {
					Log.d(TAG, "currentList doesn't contain any items.");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				// On failure currentList stays null, so below only the log line runs and no map is
				// set up.
				currentList = mapListIntentBundle.getParcelableArrayList("restaurant_list");
			} catch (Exception e) {
				Log.e("SR2", "While getParcelableArrayList", e);
				Log.e("SR2", e.getMessage(), e);
				e.printStackTrace();
			}

			isFromAE = mapListIntentBundle.getBoolean("ae", false);
			listType = mapListIntentBundle.getInt("listType");
			currentPage = mapListIntentBundle.getInt("currentPage");
			canLoadMore = mapListIntentBundle.getBoolean("isLoadMore", false);
			fromPage = mapListIntentBundle.getString("key_from_page");
			Log.d(TAG, "get it");
		}

		try {

			if (currentList != null) {
				// A list holding just one virtual item shows the empty map and stops before the
				// normal setup.
				if (currentList.size() == 1
						&& currentList.get(0) instanceof RestaurantListItem) {
					RestaurantListItem poiListItem = currentList.get(0);
					if(poiListItem != null) {
						if("1".equals(poiListItem.isVirtual)) {
							displayEmptyMap();
							return;
						}
					}
				}
				// The map starts at the first non-virtual item, and a list with only virtual items
				// also gets the empty map.
				RestaurantListItem initPositionItem = getInitPositionPoiListItem(currentList);
				if(initPositionItem == null){
					displayEmptyMap();
					return;
				}
				
				initView(initPositionItem.mapLatitude, initPositionItem.mapLongitude, initPositionItem.mapZoom);

				if (mapListIntentBundle != null) {
					if(mapView != null && initPositionItem != null){
						// The map is then recentred on latitude/longitude with the item's zoom
						// truncated to int, so 14.7 becomes 14.
						mapView.initLocation((float) latitude, (float) longitude, (int) initPositionItem.mapZoom, false, false);
					}
					loadDetail();
				}
			} else {
				Log.d(TAG, "currentList doesn't contain any items.");
			}

		} catch (Exception e) {
			Log.e("SR2", e.getMessage(), e);
			e.printStackTrace();
		}
		
		// The early returns above skip this, so the empty-map case is never tracked.
		trackGaEventFromPage();
	}
	
	@Override
	protected void initLocation(float zoom, boolean notifyLocationChanged) {
		if(mapView != null){
			// The fourth argument is true except when the screen was opened from the nearby list.
			mapView.initLocation((float) latitude, (float) longitude, (int) zoom, !isFromNearbyPoi, notifyLocationChanged);
		}
	}

	private void trackGaEventFromPage() {
		// The key is matched exactly as spelled here.
		if("value_neardy_page".equals(fromPage)) {
			GAManager.getInstance().trackEvent(this, "Search Related", "or.search-result.map", new HashMap<String, String>());
		}
	}

	/**
	 * initial page control and render map
	 */
	private void initView(float shopLatitude, float shopLongitude,
			float shopZoom) {

		mapViewContainer = (LinearLayout) this.findViewById(R.id.rl_map_view);

		restaurantViewContainer = (MapRestaurantListView) findViewById(R.id.map_restaurant_list_view_container);
		initButtons();

		initMap(shopLatitude, shopLongitude, shopZoom);
	}

	private void loadDetail() {

		if (currentList != null) {
			updateRestaurantItemDetail(currentList);
			generateLocationHashMap(currentList);
		}

	}

	/**
	 * Items are grouped by mapGroupValue. The first item with a key opens a marker and takes the
	 * next group index starting at 1, and later items copy that index. For example, keys A, B, A
	 * give indices 1, 2, 1 and two markers. Virtual items are skipped and get no index.
	 */
	private void generateLocationHashMap(ArrayList<RestaurantListItem> list) {
		int curGroupIndex = 1;

		for (RestaurantListItem eachRest : list) {
			MapMarkerItem curMarker = null;
			if("1".equals(eachRest.isVirtual)) {
				continue;
			}
			eachRest.mapGroupingFirstRecord = !currentTable
					.containsKey(eachRest.mapGroupValue) ? true : false;
			if (eachRest.mapGroupingFirstRecord) {
				eachRest.mapGroupingIndex = curGroupIndex++;
				curMarker = new MapMarkerItem(eachRest.mapGroupValue);
				currentTable.put(eachRest.mapGroupValue, curMarker);
			} else {
				eachRest.mapGroupingIndex = currentTable
						.get(eachRest.mapGroupValue).getRestaurantListItems()
						.get(0).mapGroupingIndex;
				curMarker = currentTable.get(eachRest.mapGroupValue);
			}

			if (curMarker != null) {
				curMarker.AddRestaurantItem(eachRest);
			}
		}

		for (MapMarkerItem eachMarkerItem : currentTable.values()) {
			// HashMap iteration order is unspecified, so markers are keyed by their own index and
			// lookups do not depend on that order.
			sortedIndexingTable.put(eachMarkerItem.index, eachMarkerItem);
		}
		// This is the same list as the parameter, because loadDetail passes currentList.
		mapView.addMarkers(sortedIndexingTable, currentList, markerOnSelectCallback);
	}

	private ORAPITaskCallback markerOnSelectCallback = new ORAPITaskCallback() {

		@Override
		public void onResultFail(Object errorCode) {
		}

		@Override
		public void onPostExecuteCallback(String result) {
			// A non-numeric result gives -1 and is ignored. Otherwise one is added, so "0" selects
			// marker key 1.
			int index = NumberUtil.tryParseInt(result, -1);
			if(index != -1){
				markerOnSelect(index + 1);
			}
		}
	};

	private void markerOnSelect(int backIndex) {
		if (sortedIndexingTable != null) {
			// An index with no marker is ignored.
			if (sortedIndexingTable.containsKey(backIndex)) {
				List<RestaurantListItem> itemList = sortedIndexingTable
						.get(backIndex).getRestaurantListItems();
				if (itemList != null) {
					showRestaurants(itemList);
				}
			}
		}
	}

	private void showRestaurants(List<RestaurantListItem> resList) {
		restaurantViewContainer.showRestaurants(resList, currentList);
	}

	private void updateRestaurantItemDetail(ArrayList<RestaurantListItem> list) {
		for (RestaurantListItem eachRest : list) {
			// Items without a key get one made from latitude and longitude, each scaled by 32768,
			// rounded and concatenated. For example, 1.0 and 2.0 give "32768" + "65536" =
			// "3276865536". Items whose coordinates round alike share a marker.
			if (StringUtil.isStringEmpty(eachRest.mapGroupValue)) {
				eachRest.mapGroupValue = String.format("%s%s", Math
						.round(eachRest.mapLatitude * 32768), Math
						.round(eachRest.mapLongitude * 32768));
			}
		}
	}

	public void showOverviewPage(RestaurantListItem restaurant) {
		Intent intent = new Intent(RestaurantListOnMapActivity.this,
				OverviewViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("poiId", restaurant.poiId);
		bundle.putString("title", restaurant.name());

		if (this.getClass().equals(AmericanExpressActivity.class)) {
			bundle.putBoolean("ae", true);
		}

		if (currentList != null) {
			bundle.putParcelableArrayList("restaurantList", currentList);
			// indexOf yields -1 when the restaurant is not in currentList.
			int current = currentList.indexOf(restaurant);
			bundle.putInt("restaurantPosition", current);
			bundle.putInt("listType", listType);
			bundle.putInt("currentPage", currentPage);
			bundle.putBoolean("isLoadMore", canLoadMore);
			bundle.putString("doorPhotoSquare", restaurant.doorPhotoSquare);

			// The position passed on is the one from the intent, not the current one.
			bundle.putDouble("latitude", initLatitude);
			bundle.putDouble("longitude", initLongitude);

		}

		intent.putExtras(bundle);
		startActivity(intent);
		overrideAsEnterAnimation();
	}

	@Override
	public void onImgBtnPressed(int index) {
	}

	@Override
	public void onBackPressed() {
		// Back only closes this screen.
		pressBackBtn();
	}

	private void pressBackBtn() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart(TAG);
			MobclickAgent.onResume(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd(TAG);
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void languageChanged() {
		// The map view is told about a language change only if it exists.
		if(mapView != null){
			mapView.NotifyLanguageChanged();
		}
	}
	
	private void displayEmptyMap() {
		// This is only reached with a non-null currentList and clears it in place. The map is then
		// set up at 0,0 with zoom 1 and positioned without a location-change notice.
		currentList.clear();
		latitude = 0;
		longitude = 0;
		initView(0, 0, 1);
		initLocation(1, false);
		if (gpsBtn != null) {
			gpsBtn.setVisibility(View.GONE);
		}
		if (compassBtn != null) {
			compassBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the first item whose isVirtual is not "1", or null for a null list or one where
	 * every item is virtual.
	 */
	private RestaurantListItem getInitPositionPoiListItem(List<RestaurantListItem> list) {
		if(list != null) {
			for(RestaurantListItem restaurant : list) {
				if(!"1".equals(restaurant.isVirtual)) {
					return restaurant;
				}
			}
		}
		return null;
	}
}
