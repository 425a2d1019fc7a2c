/*
 * Lists restaurants for the TableMap reservation search and chooses the request by region.
 * initialize sends a view, records the source page, sets the title and logs a search event when
 * the screen was opened from home. Outside region "cn", three non-exclusive tabs are shown and
 * their checked states go to getTableMapList; in "cn" there are no tabs, and getTableMapListForCN
 * gets only the page and refineCondition. handleLoadResult appends items, advances currentPage and
 * refreshes the ReservationListAdapter, and loadMore fetches further pages while no request is
 * loading. The filter button opens ReservationSearchActivity under code 3001, and its result sets
 * refineCondition, is logged field by field, is given to the adapter and restarts the search.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.search.ReservationSearchActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.norvitix.android.cn.util.DataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class ReservationListActivity extends RestaurantListBaseActivity
{
    private void trackGaEventFromPage()
    {
        // The event is sent only for visits from home. "Page" is currentPage at that moment,
        // before any load, and "sr" is the source page.
        if (GAApiManager.getInstcance().isFromHome(fromPage))
        {
            HashMap<String, String> detailDict = new HashMap<String, String>();
            detailDict.put("Page", "" + currentPage);
            detailDict.put("sr", fromPage);
            GAManager.getInstance().trackEvent(this, "TableMap Related", "or.search.tablemap", detailDict);
        }
    }

    @Override
    protected void initialize(Bundle bundle)
    {
    	// The view is sent before the bundle is read, so it goes out whether or not a bundle
    	// exists.
    	GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".TM.SR1"), new HashMap<String, String>());
        // The same value is sent as key_from_page when the filter screen is opened.
        currentPageName = "value_reservation_page";
        if (bundle != null)
        {
            fromPage = bundle.getString("key_from_page");
        }
        setHeaderTitle(R.string.restaurant_list_title_reservation);
        listType = 6;
        trackGaEventFromPage();
    }

    @Override
    protected int numOfTab()
    {
        // Region "cn" gets no tabs and the others get three; newSearch follows the same split and
        // reads the three buttons only outside "cn".
        if(Constants.REGION.equals("cn")){
            return 0;
        }
        return 3;
    }

    @Override
    protected void setTabTitle()
    {
        // After the base class sets up the tabs, one button is checked from getCurrentRegion: "0"
        // checks the second, "1" checks the first, and any other value leaves the defaults.
        super.setTabTitle();
        String coupon = SettingManager.getCurrentRegion();
        if (coupon.equals("0"))
            secondBtn.setChecked(true);
        else if (coupon.equals("1"))
            firstBtn.setChecked(true);
    }

    @Override
    protected boolean isTabExclusive()
    {
        return false;
    }

    @Override
    protected void tabButtonClicked(int currentTabActivated)
    {
        // A click on tab 2 while the region is "0", or on tab 1 while it is "1", re-checks that
        // button and returns without searching, so that tab cannot be turned off. For example,
        // with region "0" and tab 2, secondBtn stays checked and no request is sent.
        String coupon = SettingManager.getCurrentRegion();
        if (coupon.equals("0") && 2 == currentTabActivated)
        {
            secondBtn.setChecked(true);
            return;
        }
        else if (coupon.equals("1") && 1 == currentTabActivated)
        {
            firstBtn.setChecked(true);
            return;
        }
        newSearch();
    }

    @Override
    protected RestaurantListBaseAdapter getAdapter()
    {
        if (listviewAdapter != null)
        {
            return listviewAdapter;
        }
        // This screen uses ReservationListAdapter and is the only one of these lists that also
        // sets showHeaderAdBanner. The adapter is cached, so these flags are read once.
        listviewAdapter = new ReservationListAdapter(this, currentList);
        listviewAdapter.showAdBanner = showAdBanner();
        listviewAdapter.showAE = showAE();
        listviewAdapter.showHeaderAdBanner = showHeaderAdBanner();
        listviewAdapter.shouldShowAEContent = SettingManager.shouldShowAEContent();

        return listviewAdapter;
    }

    @Override
    protected void showDetailPage(RestaurantListItem item)
    {
        logDebug("ReservationListActivity", "showDetailPage");
        showOverviewPage(item);
    }

    @Override
    protected boolean showHeaderAdBanner()
    {
        return true;
    }

    @Override
    protected boolean showAdBanner()
    {
        return true;
    }

    @Override
    protected boolean showAE()
    {
        return false;
    }

    @Override
    protected void newSearch()
    {
        super.newSearch();

        // Page, closed list and current list are reset. The empty list goes to the adapter at
        // once, so old rows disappear before the new response arrives.
        currentPage = 1;
        closedList.clear();
        currentList.clear();
        if (listviewAdapter != null){
            listviewAdapter.updateList(currentList);
        }
        isLoadingApi = true;
        // The in-flight request is cancelled before currentApi is replaced.
        if (currentApi != null)
        {
            currentApi.cancel(true);
        }
        if(Constants.REGION.equals("cn")){
            // The "cn" request carries only the page and refineCondition.
            currentApi = RestaurantManager.getInstance().getTableMapListForCN(this, currentPage, refineCondition, false, this, DataUtil.getObjectHashCodeIdentity(this));
        }else {
            // The three tab states are passed as booleans in button order, first to third.
            currentApi = RestaurantManager.getInstance().getTableMapList(this, currentPage, refineCondition, firstBtn.isChecked() ? true : false, secondBtn.isChecked() ?
                    true : false, thirdBtn.isChecked(), false, this, DataUtil.getObjectHashCodeIdentity(this));
        }
    }

    @Override
    protected void loadMore()
    {
        // No new page is requested while a request is loading.
        if (isLoadingApi)
        {
            return;
        }

        // The screen is marked as loading and the previous request is cancelled before fetching.
        isLoadingApi = true;
        if (currentApi != null)
        {
            currentApi.cancel(true);
        }
        // Further pages come from the latest-list request at currentPage, not from the TableMap
        // request.
        currentApi = RestaurantManager.getInstance().getLatestListWithHashCodeIdentity(this, currentPage, false, this, DataUtil.getObjectHashCodeIdentity(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Constants.REGION.equals("cn"))
        {
            MobclickAgent.onPageStart("ReservationListActivity");
            MobclickAgent.onResume(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn"))
        {
            MobclickAgent.onPageEnd("ReservationListActivity");
            MobclickAgent.onPause(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instanceof check guards the cast to ORAPIGetTask before the task is released,
        // cancelled and dropped.
        if(currentApi!=null && currentApi instanceof ORAPIGetTask){
            ((ORAPIGetTask)currentApi).releaseTaskData();
            currentApi.cancel(true);
            currentApi = null;
            Log.i("ReservationListActivity","ReservationListActivityonDestroy---releaseTaskData");
        }
    }

    @Override
    protected void handleLoadResult(String response)
    {
    	List<RestaurantListItem> temp = RestaurantManager.getPoiListFromJsonString(response);
        List<RestaurantListItem> sponsorOrChains = getSponsorAndChainItemListWithOrder(response);
        if (sponsorOrChains != null && !sponsorOrChains.isEmpty())
        {
            currentList.addAll(sponsorOrChains);
        }
        
        // Regular items follow the sponsor and chain entries, and closed ones are removed unless
        // the closed-restaurant button is checked.
        if (temp != null && !temp.isEmpty())
        {
            if (closedRestaurantButtonChecked)
                currentList.addAll(temp);
            else
            {
                temp = filterClosedPoiList(temp);
                if (temp != null)
                    currentList.addAll(temp);
            }
            // The page advances only when regular items came back; an empty page leaves it for
            // loadMore to request again.
            currentPage++;

            // The second header button's icon returns to option_off after a non-empty page.
            if (header != null)
                header.setImgBtn2(R.drawable.option_off);
        }
        getAdapter().addAdBannerToRestaurantItemList(currentList);
        getAdapter().mergeClosePoiToPureList(closedList);
        getAdapter().updateList(currentList);
        SearchResult resultTemp = RestaurantManager.getSearchTotalFromJsonString(response);
        updateSearchResult(resultTemp);
    }

    @Override
    public void onImgBtnPressed(int idx)
    {
        // Button 1 opens the filter screen, and button 2 opens the map at 0,0 with the reservation
        // title.
        if (idx == 1)
        {
            GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".filters"), new HashMap<String, String>());
            Intent intent = new Intent(this, ReservationSearchActivity.class);
            Bundle bundle = new Bundle();
            // The active filter is sent as search_key, together with this screen's page name.
            bundle.putString("search_key", refineCondition);
            bundle.putString("key_from_page", "value_reservation_page");
            intent.putExtras(bundle);
            startActivityForResult(intent, 3001);
            overrideAsBackAnimation();
        }
        if (idx == 2)
        {
            showListViewOnMap(0, 0, getResources().getString(R.string.restaurant_list_title_reservation));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 3001)
        {
            if (data != null)
            {
                // The filter icon is set to 0 until handleLoadResult sets it back after a
                // non-empty page.
                if (header != null)
                    header.setImgBtn2(0);
                GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".SR1.refined"), new HashMap<String, String>());
                this.refineCondition = data.getStringExtra("search_key");

                // The new filter string is parsed into a condition object. Each of its fields is
                // logged, together with the page and the first and third tab states.
                SearchConditionObject conditionObj = GAApiManager.getInstcance().getConditionObject(refineCondition);

                HashMap<String, String> detailDict = new HashMap<String, String>();
                detailDict.put("AmtID", conditionObj.getAmtID());
                detailDict.put("CsnID", conditionObj.getCsnID());
                detailDict.put("DishID", conditionObj.getDishID());
                detailDict.put("DistID", conditionObj.getDistID());
                detailDict.put("Price", conditionObj.getPrice());
                detailDict.put("LndID", conditionObj.getLndID());
                detailDict.put("TM", conditionObj.getTM());
                detailDict.put("Keywords", conditionObj.getKeywords());
                detailDict.put("SchTp", conditionObj.getSchTp());
                detailDict.put("Page", "" + currentPage);
                // The flags are sent as the strings "true" or "false"; a null button, as in region
                // "cn", gives "false".
                detailDict.put("CpnFlt", (firstBtn != null && firstBtn.isChecked()) + "");
                detailDict.put("AwdFlt", (thirdBtn != null && thirdBtn.isChecked()) + "");
                GAManager.getInstance().trackEvent(this, "TableMap Related", "or.search.tablemap.filter.sr1", detailDict);

                // The banner map is cleared and the new condition is handed over before newSearch,
                // so the rebuilt list uses it.
                if (getAdapter() != null && conditionObj != null)
                {
                    getAdapter().clearBannerMap();
                    getAdapter().setCondtion(conditionObj);
                }

                newSearch();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	protected String trackGaPageTitleName() {

		// Embedded in the filter and refined view names sent by this screen.
		return "Reservation";
	}
}
