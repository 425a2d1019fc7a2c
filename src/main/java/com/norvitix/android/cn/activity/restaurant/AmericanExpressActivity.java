/*
 * Shows the restaurant list for the card programme as a RestaurantListBaseActivity subclass,
 * filling in its hooks for tabs, adapter, searching, paging and result handling. newSearch starts
 * over at page 1 with an empty list, cancels any running request and calls getAEList with
 * refineCondition and the checked states of the three tabs. handleLoadResult appends each JSON
 * page to currentList and pushes it to the adapter. The filter button opens
 * AmericanExpressSearchActivity under request code 3001, and its result replaces refineCondition
 * and runs newSearch. The text button opens the nearby list limited to the programme.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.search.AmericanExpressSearchActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.LogController;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class AmericanExpressActivity extends RestaurantListBaseActivity {
	private void logCat(String string) {
		LogController.log("AmericanExpressActivity >>> " + string);
	};

	@Override
	protected void initialize(Bundle b) {
		logCat("initialize b " + b);
		setHeaderTitle(R.string.common_amex_desc);
		if (header != null) {
			header.setTextBtn(R.string.ae_list_view_on_location);
		}
		listType = 0;

		if (b != null) {
			fromPage = b.getString("key_from_page");
		}
		// Runs only after fromPage is read from the bundle, because the event it sends depends on
		// fromPage.
		trackGaEventFromPage();

		GAManager.getInstance().sendView(AmericanExpressActivity.this, "",
				GAManager.getInstance().addRegionCode(".Amex.SR1"),
				new HashMap<String, String>());
	}

	/**
	 * Sends "or.search.amex.home" when fromPage counts as the home page and "or.search.amex.adv"
	 * otherwise. Page is fixed at "1" because this runs once, from initialize.
	 */
	private void trackGaEventFromPage() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Page", "1");
		if (GAApiManager.getInstcance().isFromHome(fromPage)) {
			GAManager.getInstance().trackEvent(this, "Amex Related",
					"or.search.amex.home", map);
		} else {
			GAManager.getInstance().trackEvent(this, "Amex Related",
					"or.search.amex.adv", map);
		}
	}

	@Override
	protected int numOfTab() {
		logCat("numOfTab");
		// Three tabs, whose checked states newSearch passes to getAEList and onActivityResult
		// reports as CpnFlt, BkFlt and AwdFlt.
		return 3;
	}

	@Override
	protected boolean isTabExclusive() {
		logCat("isTabExclusive");
		// Non-exclusive, so the three tabs toggle independently and any mix of them can be on at
		// once.
		return false;
	}

	@Override
	protected void tabButtonClicked(int index) {
		logCat("tabButtonClicked");
		// tab touched
		newSearch();
	}

	@Override
	protected RestaurantListBaseAdapter getAdapter() {
		logCat("getAdapter");
		// The adapter is built once. The banner and AE flags are copied at creation, so later
		// return values of showAdBanner or showAE do not reach it.
		if (listviewAdapter == null) {
			listviewAdapter = new RestaurantListBaseAdapter(this, currentList);
			listviewAdapter.showAdBanner = showAdBanner();
			listviewAdapter.showAE = showAE();
			listviewAdapter.shouldShowAEContent = SettingManager
					.shouldShowAEContent();
		}

		return listviewAdapter;
	}

	@Override
	protected void showDetailPage(RestaurantListItem item) {
		logCat("showDetailPage");
		HashMap<String, String> map = new HashMap<String, String>();
		// The same poiId also ends the screen-view path, for example ".Amex.SR2.123" for poiId
		// "123".
		map.put("POIID", item.poiId);
		GAManager.getInstance().trackEvent(this, "Amex Related",
				"poi.view.details.amex", map);

		GAManager.getInstance().sendView(AmericanExpressActivity.this, "",
				GAManager.getInstance().addRegionCode(".Amex.SR2." + item.poiId),
				new HashMap<String, String>());

		showOverviewPage(item);
	}

	@Override
	protected boolean showHeaderAdBanner() {
		return false;
	}

	@Override
	protected boolean showAdBanner() {
		return false;
	}

	@Override
	protected boolean showAE() {
		return true;
	}

	@Override
	protected void newSearch() {
		logCat("newSearch");
		super.newSearch();
		// Resets paging and empties both the list and the adapter before the request, so rows from
		// the old filter are not shown with the new ones.
		currentPage = 1;
		currentList.clear();
		if (listviewAdapter != null) {
			listviewAdapter.updateList(currentList);
		}
		// Set before the request so that loadMore returns early while this first page loads.
		isLoadingApi = true;
		if (currentApi != null) {
			currentApi.cancel(true);
		}
		currentApi = RestaurantManager.getInstance().getAEList(this,
				currentPage, refineCondition, firstBtn.isChecked(),
				secondBtn.isChecked(), thirdBtn.isChecked(), false, this,
				DataUtil.getObjectHashCodeIdentity(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		//open umeng analytics
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("AmericanExpressActivity"); // 统计页面
			MobclickAgent.onResume(this); // 统计时长
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//close umeng analytics
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("AmericanExpressActivity");
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentApi != null && currentApi instanceof ORAPIGetTask) {
			((ORAPIGetTask) currentApi).releaseTaskData();
			currentApi.cancel(true);
			currentApi = null;
			Log.i("AmericanExpressActivity",
					"AmericanExpressActivityonDestroy---releaseTaskData");
		}
	}

	@Override
	protected void loadMore() {
		logCat("loadMore");
		// Skips while a request is pending. currentPage already names the next page because
		// handleLoadResult raised it after the last page.
		if (isLoadingApi) {
			return;
		}
		isLoadingApi = true;
		if (currentApi != null) {
			currentApi.cancel(true);
		}
		currentApi = RestaurantManager.getInstance()
				.getLatestListWithHashCodeIdentity(this, currentPage, false,
						this, DataUtil.getObjectHashCodeIdentity(this));
	}

	@Override
	protected void handleLoadResult(String jsonString) {
		logCat("handleLoadResult");
		// Sponsor and chain items are added first, so they come before the regular results of the
		// same page.
		List<RestaurantListItem> result = getSponsorAndChainItemListWithOrder(jsonString);

		if (result != null && !result.isEmpty()) {
			currentList.addAll(result);
		}

		result = RestaurantManager.getPoiListFromJsonString(jsonString);
		if (result != null && !result.isEmpty()) {
			// With the closed-restaurant toggle on, every row is kept; otherwise
			// filterClosedPoiList drops rows before they are appended.
			if (closedRestaurantButtonChecked) {
				currentList.addAll(result);
			} else {
				result = filterClosedPoiList(result);

				if (result != null) {
					currentList.addAll(result);
				}
			}
			// Advances only when the page had regular rows. After page 1 returns items,
			// currentPage goes from 1 to 2; an empty page leaves it unchanged.
			currentPage += 1;
		}

		// Banners are inserted into currentList first, then closedList is merged, and only then is
		// the list handed to the adapter.
		getAdapter().addAdBannerToRestaurantItemList(currentList);
		getAdapter().mergeClosePoiToPureList(closedList);
		getAdapter().updateList(currentList);

		SearchResult searchResult = RestaurantManager
				.getSearchTotalFromJsonString(jsonString);
		updateSearchResult(searchResult);
	}

	@Override
	public void onImgBtnPressed(int index) {
		// Index 1 is the filter button and index 2 the map button.
		if (index == 1) {
			GAManager.getInstance().trackEvent(this, "Amex Related",
					"or.search.amex.filter.select", new HashMap<String, String>());
			GAManager.getInstance().sendView(AmericanExpressActivity.this, "",
					GAManager.getInstance().addRegionCode(
							"." + trackGaPageTitleName() + ".filters"),
					new HashMap<String, String>());

			Intent i = new Intent(this, AmericanExpressSearchActivity.class);
			Bundle b = new Bundle();
			b.putString("search_key", refineCondition);
			i.putExtras(b);
			// 3001 is the request code that onActivityResult checks for.
			startActivityForResult(i, 3001);

			overrideAsBackAnimation();
		}
		if (index == 2) {
			// Unlike the nearby list, this passes 0, 0 as the centre, because this list does not
			// track a location.
			showListViewOnMap(0,0, getResources().getString(R.string.common_amex_desc));
		}
	}

	@Override
	public void onTextBtnPressed() {
		Intent i = new Intent(this, AmericanExpressNearbyListActivity.class);
		Bundle b = new Bundle();
		// "ae" set to true makes the nearby list show only programme restaurants and take the
		// programme title.
		b.putBoolean("ae", true);
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logCat("onActivityResult");
		if (requestCode == 3001) {

			// A null result, such as from backing out of the filter page, keeps the old condition
			// and list.
			if (data != null) {
				GAManager.getInstance().sendView(
						AmericanExpressActivity.this,
						"",
						GAManager.getInstance().addRegionCode(
								"." + trackGaPageTitleName() + ".SR1.refined"),
						new HashMap<String, String>());

				refineCondition = data.getStringExtra("search_key");

				SearchConditionObject sco = GAApiManager.getInstcance()
						.getConditionObject(refineCondition);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("AmtID", sco.getAmtID());
				map.put("CsnID", sco.getCsnID());
				map.put("DishID", sco.getDishID());
				map.put("DistID", sco.getDistID());
				map.put("Price", sco.getPrice());
				map.put("LndID", sco.getLndID());
				map.put("TM", sco.getTM());
				map.put("Keywords", sco.getKeywords());
				map.put("WhereKey", sco.getWhereKey());
				map.put("WhatKey", sco.getWhatKey());
				map.put("SchTp", sco.getSchTp());
				map.put("CpnFree", "");
				map.put("CpnPaid", "");
				// Records the page reached before the refine, because newSearch below resets
				// currentPage to 1.
				map.put("Page", "" + currentPage);
				map.put("CpnFlt", ((firstBtn != null)&&(firstBtn.isChecked())) + "");
				map.put("BkFlt", ((secondBtn != null)&&(secondBtn.isChecked())) + "");
				map.put("AwdFlt", ((thirdBtn != null)&&(thirdBtn.isChecked())) + "");
				map.put("CpnFree", "");
				map.put("CpnPaid", "");
				GAManager.getInstance().trackEvent(this, "Amex Related",
						"or.search.amex.filter.sr1", map);
				newSearch();
			}
		} else {
			// Other request codes go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected String trackGaPageTitleName() {
		return "American Express";
	}

}
