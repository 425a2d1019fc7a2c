/*
 * Runs the buffet listing screen. initialize starts five code-list fetches (category, price type,
 * tag, minimum and maximum price range) that share one callback saving each response through
 * BuffetManager, then sends analytics. newSearch restarts from page 1, while loadMore fetches the
 * next page. handleLoadResult appends results, advances currentPage and refreshes the adapter. The
 * filter screen returns a new refineCondition under request code 3001, which restarts the search.
 * onDestroy releases and cancels all six tasks.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.search.BuffetSearchActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.BuffetManager;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class BuffetListActivity extends RestaurantListBaseActivity {
	protected final String TAG = "BuffetListActivity";
	private ORAPITask mGetCategoryTask;
	private ORAPITask mGetpricetypeTask;
	private ORAPITask mGetTagListTask;
	private ORAPITask mGetMinpricerangeListTask;
	private ORAPITask mGetMaxpricerangeListTask;
	/**
	 * Shared by the five code-list requests. Each response is saved on its own whatever order they
	 * arrive in, and a failure is ignored, so that list is simply not saved.
	 */
	private ORAPITaskCallback codeListCallback = new ORAPITaskCallback() {
		@Override
		public void onResultFail(Object obj) {
		}

		@Override
		public void onPostExecuteCallback(String result) {
			BuffetManager.saveBuffetCodeListFromJsonString(result);
		}
	};

	@Override
	protected void initialize(Bundle b) {
		setHeaderTitle(2131165444);
		mGetCategoryTask = BuffetManager.getBuffetCodeListWithMethod(this,
				"or.code.buffet.category.getlist", false, codeListCallback);
		mGetpricetypeTask = BuffetManager.getBuffetCodeListWithMethod(this,
				"or.code.buffet.pricetype.getlist", false, codeListCallback);

		mGetTagListTask = BuffetManager.getBuffetCodeListWithMethod(this,
				"or.code.buffet.tag.getlist", false, codeListCallback);
		mGetMinpricerangeListTask = BuffetManager.getBuffetCodeListWithMethod(
				this, "or.code.buffet.minpricerange.getlist", false,
				codeListCallback);
		mGetMaxpricerangeListTask = BuffetManager.getBuffetCodeListWithMethod(
				this, "or.code.buffet.maxpricerange.getlist", false,
				codeListCallback);
		listType = 1;

		GAManager.getInstance().sendView(
				this,
				"",
				GAManager.getInstance().addRegionCode(
						".Buffet.SR1"),
				new HashMap<String, String>());
		HashMap<String, String> detailDict = new HashMap<String, String>();
		// Logs whatever page value the base class holds at this point.
		detailDict.put("Page", currentPage + "");
		GAManager.getInstance().trackEvent(this, "Special Listing Related",
				"or.buffet.getlist", detailDict);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("BuffetListActivity");
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("BuffetListActivity");
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGetCategoryTask != null
				&& mGetCategoryTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mGetCategoryTask).releaseTaskData();
			mGetCategoryTask.cancel(true);
			mGetCategoryTask = null;
			Log.i(TAG, TAG + "onDestroy---releaseTaskData");
		}
		if (mGetpricetypeTask != null
				&& mGetpricetypeTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mGetpricetypeTask).releaseTaskData();
			mGetpricetypeTask.cancel(true);
			mGetpricetypeTask = null;
			Log.i(TAG, TAG + "onDestroy---releaseTaskData");
		}
		if (mGetTagListTask != null && mGetTagListTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mGetTagListTask).releaseTaskData();
			mGetTagListTask.cancel(true);
			mGetTagListTask = null;
			Log.i(TAG, TAG + "onDestroy---releaseTaskData");
		}
		if (mGetMinpricerangeListTask != null
				&& mGetMinpricerangeListTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mGetMinpricerangeListTask).releaseTaskData();
			mGetMinpricerangeListTask.cancel(true);
			mGetMinpricerangeListTask = null;
			Log.i(TAG, TAG + "onDestroy---releaseTaskData");
		}
		if (mGetMaxpricerangeListTask != null
				&& mGetMaxpricerangeListTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mGetMaxpricerangeListTask).releaseTaskData();
			mGetMaxpricerangeListTask.cancel(true);
			mGetMaxpricerangeListTask = null;
			Log.i(TAG, TAG + "onDestroy---releaseTaskData");
		}
        // The list request is released as well, alongside the five code-list tasks.
        if(currentApi!= null && currentApi instanceof ORAPIGetTask){
    		((ORAPIGetTask)currentApi).releaseTaskData();
    		currentApi.cancel(true);
    		currentApi = null;
			Log.i(TAG, TAG+"onDestroy---releaseTaskData");
    	}
	}

	@Override
	protected int numOfTab() {
		// Three tab buttons, read as tabBtnChecked(1) to tabBtnChecked(3) when a list request is
		// built.
		return 3;
	}

	@Override
	protected boolean isTabExclusive() {
		return false;
	}

	@Override
	protected void tabButtonClicked(int index) {
		// Any tab click, whatever its index, restarts the search from page 1 with the new tab
		// states.
		newSearch();
	}

	@Override
	protected RestaurantListBaseAdapter getAdapter() {
		// Created once. The banner and flag values are copied only at creation, so later changes
		// to showAdBanner, showAE or the setting are not picked up by an existing adapter.
		if (listviewAdapter != null)
			return listviewAdapter;

		// Init adapter
		listviewAdapter = new BuffetListAdapter(this, currentList);
		listviewAdapter.showAdBanner = showAdBanner();
		listviewAdapter.showAE = showAE();
		listviewAdapter.shouldShowAEContent = SettingManager
				.shouldShowAEContent();
		return listviewAdapter;
	}

	@Override
	protected void showDetailPage(RestaurantListItem item) {
		HashMap<String, String> detailDict = new HashMap<String, String>();
		detailDict.put("POIID", item.poiId);
		GAManager.getInstance().trackEvent(this, "Special Listing Related",
				"or.buffet.detail", detailDict);
		logDebug(TAG, "showDetailPage");
		// The tapped item travels as a parcelable under "restaurant_detail", with the type
		// "buffet".
		Intent intent = new Intent(this, BuffetDetailActivity.class);
		Bundle b = new Bundle();
		b.putParcelable("restaurant_detail", item);
		b.putString("restaurant_detail_type", "buffet");
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	protected boolean showHeaderAdBanner() {
		return false;
	}

	@Override
	protected boolean showAdBanner() {
		return true;
	}

	@Override
	protected boolean showAE() {
		return false;
	}

	@Override
	protected void newSearch() {
		super.newSearch();
		// The page is reset and the adapter is given the emptied list, so old rows disappear
		// before the new response arrives.
		currentPage = 1;
		currentList.clear();
		if (listviewAdapter != null) {
			listviewAdapter.updateList(currentList);
		}
		// Unlike loadMore, this does not check isLoadingApi. It marks a load in progress and
		// cancels any previous request before replacing it.
		isLoadingApi = true;
		if (currentApi != null) {
			currentApi.cancel(true);
		}
		currentApi = BuffetManager.getBuffetList(this, currentPage,
				refineCondition, tabBtnChecked(1), tabBtnChecked(2),
				tabBtnChecked(3), false, this);
	}

	@Override
	protected void loadMore() {
		Log.d(TAG, "loadMore");
		// Prevents a second page request while one is in flight. currentPage already names the
		// next page, since handleLoadResult increments it after each non-empty page.
		if (isLoadingApi) {
			return;
		}
		isLoadingApi = true;
		if (currentApi != null) {
			currentApi.cancel(true);
		}
		currentApi = BuffetManager.getBuffetList(this, currentPage,
				refineCondition, tabBtnChecked(1), tabBtnChecked(2),
				tabBtnChecked(3), false, this);
	}
	@Override
	protected void handleLoadResult(String result){
		 // Sponsor and chain items are appended ahead of the regular items from the same response.
		 List<RestaurantListItem> sponsorItemWithChinasList = getSponsorAndChainItemListWithOrder(result);
		 if (sponsorItemWithChinasList != null && !sponsorItemWithChinasList.isEmpty()) {
			currentList.addAll(sponsorItemWithChinasList);
		 }
		 List<RestaurantListItem> items = BuffetManager.getBuffetListFromJsonString(result);
		if (items != null && !items.isEmpty()) {
			// With the closed-restaurants button checked all items are kept; otherwise
			// filterClosedPoiList drops closed ones first.
			if(closedRestaurantButtonChecked){
				currentList.addAll(items);
			}else{
				items = filterClosedPoiList(items);
				if (items != null) {
					currentList.addAll(items);
				}
			}
			// The page advances only when the response had items. For example, page 1 with 20
			// items moves currentPage to 2, while an empty page leaves it unchanged so the next
			// loadMore asks for the same page.
			currentPage++;
		}
		// Banners, closed entries and search totals are refreshed even when the page added
		// nothing.
		getAdapter().addAdBannerToRestaurantItemList(currentList);
		getAdapter().mergeClosePoiToPureList(closedList);
		getAdapter().updateList(currentList);
		SearchResult search = BuffetManager.getSearchTotalFromJsonString(result);
		updateSearchResult(search);
	}
	@Override
	public void onImgBtnPressed(int location) {
		GAManager.getInstance().trackEvent(this,
				"Special Listing Related",
				"or.search.buffet.filter.select",
				new HashMap<String, String>());
		GAManager.getInstance().sendView(
				this,
				"",
				GAManager.getInstance().addRegionCode(
						"." + trackGaPageTitleName() + ".filters"),
				new HashMap<String, String>());
		Intent intent = new Intent(this, BuffetSearchActivity.class);
		Bundle b = new Bundle();
		b.putString("search_key", refineCondition);
		intent.putExtras(b);
		// Request code 3001 is matched in onActivityResult; the current refineCondition is passed
		// so the filter screen starts from it.
		startActivityForResult(intent, 3001);
		overrideAsBackAnimation();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3001) {
			// With no result data, such as backing out of the filter screen, the conditions stay
			// as they are and no new search starts. resultCode is not checked.
			if (data == null) {
				return;
			}

			GAManager.getInstance().sendView(
					this,
					"",
					GAManager.getInstance().addRegionCode(
							"." + trackGaPageTitleName() + (".SR1.refined")),
					new HashMap<String, String>());

			refineCondition = data.getStringExtra("search_key");
			// The new condition string is parsed into fields that are logged below and then handed
			// to the adapter.
			SearchConditionObject conditionObject = GAApiManager
					.getInstcance().getConditionObject(refineCondition);

			HashMap<String, String> detail = new HashMap<String, String>();
			detail.put("Page", currentPage + "");
			detail.put("AmtID", conditionObject.getAmtID());
			detail.put("CsnID", conditionObject.getCsnID());
			detail.put("DishID", conditionObject.getDishID());
			detail.put("DistID", conditionObject.getDistID());
			detail.put("Price", conditionObject.getPrice());
			detail.put("LndID", conditionObject.getLndID());
			detail.put("TM", conditionObject.getTM());
			detail.put("Keywords", conditionObject.getKeywords());
			detail.put("WhereKey", conditionObject.getWhereKey());
			detail.put("WhatKey", conditionObject.getWhatKey());
			detail.put("SchTp", conditionObject.getSchTp());
			GAManager.getInstance()
					.trackEvent(
							this,
							"Search Related",
							"or.search.buffet.filter.sr1",
							detail);

			if (getAdapter() != null && conditionObject != null) {
				// The banner map is cleared and the new condition set before newSearch repopulates
				// the list.
				getAdapter().clearBannerMap();
				getAdapter().setCondtion(conditionObject);
			}

			newSearch();
		} else {
			// All other request codes are passed to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected String trackGaPageTitleName() {
		// Used to build analytics page names; for example onImgBtnPressed sends ".Buffet.filters".
		return "Buffet";
	}
}
