/*
 * Shows paged restaurant search results for a condition string taken from the launching intent or
 * from a refine screen's result. newSearch resets paging and requests page 1 with the three tab
 * toggles as filters, and loadMore requests the current page unless a load is already running.
 * handleLoadResult appends sponsored items and then regular ones, filtering closed restaurants
 * unless that option is checked, and shows or hides the promotional RMS block. Each request is
 * reported to GAManager with the parsed condition, and Umeng page tracking runs only in the cn
 * region.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem_RMS;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.InteractionHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class SearchResultListActivity extends RestaurantListBaseActivity {
    protected final String TAG = SearchResultListActivity.class.getSimpleName();
    /**
     * Returned by showAdBanner and copied into the adapter when getAdapter first creates it.
     */
    private boolean showAdBanner = true;
    /**
     * Parsed from the condition string in initialize. trackGaEvent reads every field from it, and
     * the adapter receives it too.
     */
    private SearchConditionObject conditionObject = null;

    /**
     * Snap notifications are acknowledged before the base onCreate runs.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (InteractionHelper.isFromSnap(b)) {
            InteractionHelper.notifiedFromSnap(b);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Without extras, refineCondition keeps its previous value; a missing condition becomes an
     * empty string. isSearchKeyWord becomes true for non-empty keywords and false for empty ones,
     * and stays unchanged when the condition object or its keywords are null. The adapter receives
     * the condition here only if it already exists, and getAdapter covers the other order.
     */
    @Override
    protected void initialize(final Bundle b) {
        setHeaderTitle(R.string.search_result_list_page_title);
        if (b != null) {
            refineCondition = b.getString("condition");
            if (refineCondition == null) {
                refineCondition = "";
            }
            Log.d(TAG, refineCondition);

            conditionObject = GAApiManager.getInstcance().getConditionObject(refineCondition);
            if (listviewAdapter != null) {
                listviewAdapter.setCondtion(conditionObject);
            }

            if (conditionObject != null && conditionObject.getKeywords() != null) {
                if (!conditionObject.getKeywords().equals("")) {
                    isSearchKeyWord = true;
                } else {
                    isSearchKeyWord = false;
                }
            }
        }
        // Outside cn the tab row is INVISIBLE, which keeps its space, until handleLoadResult
        // decides whether to show it.
        if (Constants.REGION.equals("cn")) {
            tabGrid.setVisibility(View.GONE);
        } else {
            tabGrid.setVisibility(View.INVISIBLE);
        }

        // handleLoadResult sets this button to the map icon once a page returns regular items.
        if (header != null) {
            header.setImgBtn1(0);
        }
        listType = 7;
    }

    /**
     * Sends the condition fields, the current page and the three toggle states as strings; an
     * absent button is reported as false. It reads conditionObject directly, so initialize must
     * have parsed a condition first.
     */
    private void trackGaEvent() {
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("AmtID", conditionObject.getAmtID());
        detailDict.put("CsnID", conditionObject.getCsnID());
        detailDict.put("DishID", conditionObject.getDishID());
        detailDict.put("DistID", conditionObject.getDistID());
        detailDict.put("Price", conditionObject.getPrice());
        detailDict.put("LndID", conditionObject.getLndID());
        detailDict.put("TM", conditionObject.getTM());
        detailDict.put("Keywords", conditionObject.getKeywords());
        detailDict.put("SchTp", conditionObject.getSchTp());

        detailDict.put("Page", currentPage + "");
        detailDict.put("CpnFlt", (firstBtn != null ? firstBtn.isChecked() : false) + "");
        detailDict.put("BkFlt", (secondBtn != null ? secondBtn.isChecked() : false) + "");
        detailDict.put("AwdFlt", (thirdBtn != null ? thirdBtn.isChecked() : false) + "");

        GAManager.getInstance().trackEvent(SearchResultListActivity.this, "Search Related", "or.search.adv", detailDict);
    }

    /**
     * Three tab toggles, whose checked states newSearch passes to the search request.
     */
    @Override
    protected int numOfTab() {
        return 3;
    }

    @Override
    protected boolean isTabExclusive() {
        return false;
    }

    /**
     * Any tab change restarts the search from page 1 with the new toggle states.
     */
    @Override
    protected void tabButtonClicked(final int tabId) {
        newSearch();
    }

    /**
     * Creates the adapter once and caches it in listviewAdapter. Later calls return the same
     * instance, so the flags set here are fixed at the first call.
     */
    @Override
    protected RestaurantListBaseAdapter getAdapter() {
        if (listviewAdapter != null) {
            return listviewAdapter;
        }
        listviewAdapter = new RestaurantListBaseAdapter(this, currentList);
        listviewAdapter.showAdBanner = showAdBanner();
        listviewAdapter.showAE = showAE();
        listviewAdapter.shouldShowAEContent = SettingManager.shouldShowAEContent();
        if (conditionObject != null) {
            listviewAdapter.setCondtion(conditionObject);
        }
        return listviewAdapter;
    }

    @Override
    protected void showDetailPage(final RestaurantListItem item) {
        logDebug(TAG, "showDetailPage");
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
        return false;
    }

    /**
     * Clears both lists and pushes the empty list to the adapter so old rows disappear at once. It
     * then cancels any running request before starting the page 1 query with the current condition
     * and toggles. isLoadingApi is set so loadMore does nothing while this request is pending.
     */
    @Override
    protected void newSearch() {
        super.newSearch();
        currentPage = 1;
        currentList.clear();
        if (closedList != null) {
            closedList.clear();
        }
        if (listviewAdapter != null) {
            listviewAdapter.updateList(currentList);
        }
        isLoadingApi = true;
        if (currentApi != null) {
            currentApi.cancel(true);
        }

        currentApi = RestaurantManager.getInstance().getSearchResultList(this, currentPage, refineCondition,
            firstBtn.isChecked(), secondBtn.isChecked(), thirdBtn.isChecked(), false, this, DataUtil.getObjectHashCodeIdentity(this));

        trackGaEvent();
    }

    /**
     * Returns at once while a load is flagged, so scrolling cannot start a second request.
     * currentPage is the page handleLoadResult advanced to after the last non-empty result.
     */
    @Override
    protected void loadMore() {
        if (isLoadingApi) {
            return;
        }
        isLoadingApi = true;
        if (currentApi != null) {
            currentApi.cancel(true);
        }
        currentApi = RestaurantManager.getInstance().getLatestListWithHashCodeIdentity(this, currentPage, false, this,
            DataUtil.getObjectHashCodeIdentity(this));
        trackGaEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("SearchResultListActivity"); // 手动页面统计时，传入label参数
            MobclickAgent.onResume(this); // 手动统计页面
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("SearchResultListActivity");
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Only an ORAPIGetTask gets its data released, cancelled and cleared; other request types are
     * left alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentApi != null && currentApi instanceof ORAPIGetTask) {
            ((ORAPIGetTask) currentApi).releaseTaskData();
            currentApi.cancel(true);
            currentApi = null;
            Log.i("SearchResultListActivity", "SearchResultListActivityonDestroy---releaseTaskData");
        }
    }

    /**
     * Sponsored and chain items are appended ahead of the page's regular items. currentPage
     * advances only when regular items came back: after page 2 returns 20 items it becomes 3,
     * while an empty page leaves it at 2. The adapter then inserts ad banners, merges the closed
     * list and refreshes, and the total count is shown.
     */
    @Override
    protected void handleLoadResult(final String result) {
        List<RestaurantListItem> returnPoiList = RestaurantManager.getPoiListFromJsonString(result);
        RestaurantListItem_RMS rms = RestaurantManager.getRMSFromJsonString(result);
        List<RestaurantListItem> returnSponsorPoiList = getSponsorAndChainItemListWithOrder(result);
        if (returnSponsorPoiList != null && !returnSponsorPoiList.isEmpty()) {
            currentList.addAll(returnSponsorPoiList);
        }

        if (returnPoiList != null && !returnPoiList.isEmpty()) {
            if (closedRestaurantButtonChecked) {
                currentList.addAll(returnPoiList);
            } else {
                List<RestaurantListItem> clearPoiList = filterClosedPoiList(returnPoiList);
                if (clearPoiList != null) {
                    currentList.addAll(clearPoiList);
                }
            }
            currentPage++;
            if (header != null) {
                header.setImgBtn1(R.drawable.top_btn_map);
            }
        }
        getAdapter().addAdBannerToRestaurantItemList(currentList);
        getAdapter().mergeClosePoiToPureList(closedList);
        getAdapter().updateList(currentList);
        SearchResult result2 = RestaurantManager.getSearchTotalFromJsonString(result);
        updateSearchResult(result2);

        // A promotional block puts the list directly below the tab radio group, shows the RMS view
        // and hides the tabs. Without it, the tabs follow the region rule from initialize and the
        // RMS view is hidden.
        if (rms != null) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
            rl.addRule(RelativeLayout.BELOW, R.id.searchTabRadioGroup);
            listview.setLayoutParams(rl);
            rmsView.setVisibility(View.VISIBLE);
            rmsView.setRMSConent(rms.name(), rms.description(), rms.mobileCoverPhotoUrl);
            if (tabGrid != null) {
                tabGrid.setVisibility(View.GONE);
            }
            getAdapter().notifyDataSetChanged();
        } else {
            showAdBanner = true;
            if (Constants.REGION.equals("cn")) {
                tabGrid.setVisibility(View.GONE);
            } else {
                tabGrid.setVisibility(View.VISIBLE);
            }
            rmsView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onImgBtnPressed(final int imgId) {
        // Only image button 1 opens the map view of the results.
        if (imgId == 1) {
            showListViewOnMap(0.0, 0.0, getResources().getString(R.string.search_result_list_page_title));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // See which child activity is calling us back.
        switch (requestCode) {
            // Any result carrying data refines the search, whatever resultCode is. The search_key
            // extra replaces refineCondition and newSearch restarts from page 1. conditionObject
            // is not re-parsed here, so trackGaEvent keeps reporting the fields parsed in
            // initialize.
            case 3001:
                if (data != null) {
                    if (header != null) {
                        header.setImgBtn1(0);
                    }
                    GAManager.getInstance().sendView(SearchResultListActivity.this, "",
                        GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".SR1.refined"),
                        new HashMap<String, String>());
                    refineCondition = data.getStringExtra("search_key");
                    newSearch();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Used in the refine view name sent in onActivityResult.
     */
    @Override
    protected String trackGaPageTitleName() {
        return "Search Result";
    }

}
