/*
 * Shows a paged list of hotpot restaurants on top of RestaurantListBaseActivity. On initialize it
 * starts five code-list requests, which all feed one shared callback that stores their JSON
 * through HotpotManager. It also sends the page-view analytics. newSearch restarts from page 1 and
 * loadMore asks for the current page. Both keep the live list request in the inherited currentApi
 * field. handleLoadResult appends each response to currentList and refreshes the adapter. The
 * filter screen returns a new refineCondition under request code 3001, which triggers a fresh
 * search. onDestroy releases and cancels every outstanding request.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.search.HotpotSearchActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.HotpotManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class HotpotListActivity extends RestaurantListBaseActivity {
    
    /**
     * Used both as the log tag and as the Umeng page name, so the onPageStart and onPageEnd calls
     * report the same page.
     */
    protected final String TAG = "HotpotListActivity";

    /**
     * These five tasks are kept in fields only so that onDestroy can release and cancel them.
     */
    private ORAPITask mGetCategoryListTask;
    private ORAPITask mGetConditionListTask;
    private ORAPITask mGetFoodListTask;
    private ORAPITask mGetMinpricerangeListTask;
    private ORAPITask mGetMaxpricerangeListTask;
    
    /**
     * One callback serves all five code-list methods: every successful response is handed to the
     * same save call, whichever method produced it, and failures are ignored, so whatever code
     * lists were stored earlier stay in place.
     */
    private ORAPITaskCallback codeListCallback = new ORAPITaskCallback() {

        @Override
        public void onResultFail(Object result) {
        }

        @Override
        public void onPostExecuteCallback(String result) {
            HotpotManager.saveHotpotCodeListFromJsonString(result);
        }};

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setHeaderTitle(2131165445);

        // The five requests differ only in the API method name and all report to codeListCallback.
        mGetCategoryListTask = HotpotManager.getHotpotCodeListWithMethod(this, "or.code.hotpot.category.getlist", false, codeListCallback);
        mGetConditionListTask = HotpotManager.getHotpotCodeListWithMethod(this, "or.code.hotpot.condition.getlist", false, codeListCallback);
        mGetFoodListTask = HotpotManager.getHotpotCodeListWithMethod(this, "or.code.hotpot.food.getlist", false, codeListCallback);
        mGetMinpricerangeListTask = HotpotManager.getHotpotCodeListWithMethod(this, "or.code.hotpot.minpricerange.getlist", false, codeListCallback);
        mGetMaxpricerangeListTask = HotpotManager.getHotpotCodeListWithMethod(this, "or.code.hotpot.maxpricerange.getlist", false, codeListCallback);
        
        super.listType = 2;
        
        // The view path is built from a fixed suffix passed through addRegionCode.
        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".Hotpot.SR1"), new HashMap<String, String>());
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("Page", "" + currentPage);
        GAManager.getInstance().trackEvent(this, "Special Listing Related", "or.hotpot.getlist", detailDict);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng tracking runs only for the "cn" region, with the same check in onPause so every
        // start has a matching end.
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
    protected void onDestroy() {
        super.onDestroy();
        // Only ORAPIGetTask instances have releaseTaskData, so a task of another ORAPITask kind is
        // skipped by this block; each handled task has its data released, is cancelled with
        // interruption allowed and then dropped.
        if (mGetCategoryListTask != null && mGetCategoryListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mGetCategoryListTask).releaseTaskData();
            mGetCategoryListTask.cancel(true); 
            mGetCategoryListTask = null;
            Log.i(TAG, "HotpotListActivityonDestroy---releaseTaskData");
        }
        if (mGetConditionListTask != null && mGetConditionListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mGetConditionListTask).releaseTaskData();
            mGetConditionListTask.cancel(true); 
            mGetConditionListTask = null;
            Log.i(TAG, "HotpotListActivityonDestroy---releaseTaskData");
        }
        if (mGetFoodListTask != null && mGetFoodListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mGetFoodListTask).releaseTaskData();
            mGetFoodListTask.cancel(true); 
            mGetFoodListTask = null;
            Log.i(TAG, "HotpotListActivityonDestroy---releaseTaskData");
        }
        if (mGetMinpricerangeListTask != null && mGetMinpricerangeListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mGetMinpricerangeListTask).releaseTaskData();
            mGetMinpricerangeListTask.cancel(true); 
            mGetMinpricerangeListTask = null;
            Log.i(TAG, "HotpotListActivityonDestroy---releaseTaskData");
        }
        if (mGetMaxpricerangeListTask != null && mGetMaxpricerangeListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mGetMaxpricerangeListTask).releaseTaskData();
            mGetMaxpricerangeListTask.cancel(true); 
            mGetMaxpricerangeListTask = null;
            Log.i(TAG, "HotpotListActivityonDestroy---releaseTaskData");
        }
        // The list request in the inherited currentApi field gets the same cleanup as the
        // code-list tasks.
        if (currentApi != null && currentApi instanceof ORAPIGetTask) {
            ((ORAPIGetTask) currentApi).releaseTaskData();
            currentApi.cancel(true); 
            currentApi = null;
            Log.i(TAG, "HotpotListActivityonDestroy---releaseTaskData");
        }
    }
    
    @Override
    protected int numOfTab() {
        // The three tabs map to tabBtnChecked(1) through tabBtnChecked(3), which are sent as three
        // flags with every list request.
        return 3;
    }

    @Override
    protected boolean isTabExclusive() {
        return false;
    }

    @Override
    protected void tabButtonClicked(int index) {
        // Any tab click restarts the search from page 1 with the new tab states, whatever the
        // index.
        newSearch();
    }

    @Override
    protected RestaurantListBaseAdapter getAdapter() {
        // The adapter is created once and cached; the banner, AE and setting flags are copied only
        // at creation, so later changes to them do not reach an existing adapter.
        if (listviewAdapter != null) {
            return listviewAdapter;
        }
        listviewAdapter = new HotpotListAdapter(this, currentList);
        listviewAdapter.showAdBanner = showAdBanner();
        listviewAdapter.showAE = showAE();
        listviewAdapter.shouldShowAEContent = SettingManager.shouldShowAEContent();
        return listviewAdapter;
    }   

    @Override
    protected void showDetailPage(RestaurantListItem item) {
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("POIID", item.poiId);
        GAManager.getInstance().trackEvent(this, "Special Listing Related", "or.hotpot.detail", detailDict);
        
        logDebug(TAG, "showDetailPage");
        Intent intent = new Intent(this, HotpotDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen gets the whole list item plus the type "hotpot".
        bundle.putParcelable("restaurant_detail", item);
        bundle.putString("restaurant_detail_type", "hotpot");
        intent.putExtras(bundle);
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

        // The page resets to 1 and an empty list is pushed to the adapter, so old rows disappear
        // before the new response arrives.
        currentPage = 1;
        currentList.clear();
        if (listviewAdapter != null) {
            listviewAdapter.updateList(currentList);
        }
        isLoadingApi = true;
        // The request still in flight is cancelled so that a late response for the old conditions
        // is not appended to the new list.
        if (currentApi != null) {
            currentApi.cancel(true);
        }
        currentApi = HotpotManager.getHotpotList(HotpotListActivity.this, currentPage, refineCondition, tabBtnChecked(1), tabBtnChecked(2), tabBtnChecked(3), false, this);
    }

    @Override
    protected void loadMore() {
        // While a request is in flight, further loadMore calls are ignored, so fast scrolling
        // cannot request the same page twice.
        if (isLoadingApi) {
            return;
        }
        
        isLoadingApi = true;
        if (currentApi != null) {
            currentApi.cancel(true);
        }
        // Requests currentPage, which handleLoadResult has already moved past the last page
        // loaded.
        currentApi = HotpotManager.getHotpotList(HotpotListActivity.this, currentPage, refineCondition, tabBtnChecked(1), tabBtnChecked(2), tabBtnChecked(3), false, this);
    }
    
    @Override
    protected void handleLoadResult(String result) {
        // Sponsor and chain items from each response are appended ahead of that response's regular
        // items.
        List<RestaurantListItem> sponsorItemWithChinasList = getSponsorAndChainItemListWithOrder(result);
        if(sponsorItemWithChinasList != null && !sponsorItemWithChinasList.isEmpty()) {
            currentList.addAll(sponsorItemWithChinasList);
        }
        
        List<RestaurantListItem> items = HotpotManager.getHotpotListFromJsonString(result);
        if(items != null && !items.isEmpty()) {
            // Closed restaurants stay in the list only when closedRestaurantButtonChecked is set;
            // otherwise filterClosedPoiList removes them first.
            if(closedRestaurantButtonChecked) {
                currentList.addAll(items);
            }else {
                items = filterClosedPoiList(items);
                if (items != null) {
                    currentList.addAll(items);
                }
            }
            // The page advances only when the response held regular items. For example, page 1
            // with 20 items moves currentPage to 2, while an empty page leaves it at 1, so the
            // next loadMore asks for page 1 again.
            currentPage++;
        }
        // Ad banners are inserted and the closed list is merged before the adapter receives the
        // updated list.
        getAdapter().addAdBannerToRestaurantItemList(currentList);
        getAdapter().mergeClosePoiToPureList(closedList) ;
        getAdapter().updateList(currentList);
        
        // The total count parsed from the same JSON updates the result summary.
        SearchResult search = HotpotManager.getSearchTotalFromJsonString(result);
        updateSearchResult(search);
    }

    @Override
    public void onImgBtnPressed(int location) {
        GAManager.getInstance().trackEvent(this, "Special Listing Related", "or.search.hotpot.filter.select", new HashMap<String, String>());
        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".filters"), new HashMap<String, String>());
        Intent intent = new Intent(this, HotpotSearchActivity.class);
        Bundle bundle = new Bundle();
        // The current refineCondition is passed in so the filter screen opens with the active
        // filters.
        bundle.putString("search_key", refineCondition);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3001);
        overrideAsBackAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 3001 is handled here. Any result carrying data is applied without checking
        // resultCode, while null data leaves the filters unchanged and starts no search.
        if (requestCode == 3001) {
            if (data != null) {
                GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".SR1.refined"), new HashMap<String, String>());
                refineCondition = data.getStringExtra("search_key");
                // The refine string is parsed into a condition object, whose fields are copied one
                // by one into the analytics event.
                SearchConditionObject conditionObject = GAApiManager.getInstcance().getConditionObject(refineCondition);
                HashMap<String, String> detail = new HashMap<String, String>();
                detail.put("Page", "" + currentPage);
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
                GAManager.getInstance().trackEvent(this, "Search Related", "or.search.hotpot.filter.sr1", detail);
                // The banner map is cleared and the new condition set before newSearch, so banners
                // for the refreshed list follow the new filters.
                if (getAdapter() != null && conditionObject != null) {
                    getAdapter().clearBannerMap();
                    getAdapter().setCondtion(conditionObject);
                }
                newSearch();
               
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data); 
        }
    }
 
    @Override
    protected String trackGaPageTitleName() {
        // Forms part of the analytics view paths, for example ".Hotpot.filters".
        return "Hotpot";
    }

}
