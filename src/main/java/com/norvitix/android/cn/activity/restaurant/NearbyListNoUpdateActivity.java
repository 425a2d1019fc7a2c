/*
 * Shows a paged list of restaurants around a coordinate passed in the launch bundle, on top of
 * RestaurantListBaseActivity. initialize reads lat, long, the ae flag and poiid. The two exclusive
 * tabs choose the sort order: tabButtonClicked sets isSortByDistance and calls newSearch, which
 * resets paging and asks RestaurantManager.getNearbyList for page 1, with this activity as the
 * callback. handleLoadResult appends the returned items, advances currentPage and pushes the list
 * into the cached adapter, and loadMore requests the next page with the same arguments. The filter
 * header button opens NearbySearchActivity under request code 3001, and its result replaces
 * refineCondition and restarts the search.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.search.NearbySearchActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.util.DataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class NearbyListNoUpdateActivity extends RestaurantListBaseActivity
{
    /**
     * Used both as the log tag and as the Umeng page name in onResume and onPause.
     */
    protected final String TAG = "NearbyListNoUpdateActivity";

    /**
     * Sent with every nearby request and to the map view; both stay 0 when no bundle is given.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Starts true and is changed only by tabButtonClicked.
     */
    private boolean isSortByDistance = true;
    private boolean isAEOnly = false;
    /**
     * Passed unchanged to getNearbyList; stays null when the bundle lacks the key.
     */
    private String poiid = null;

    @Override
    protected void initialize(Bundle bundle)
    {
        latitude = 0;
        longitude = 0;
        if (bundle != null)
        {
            // Read with getFloat, so the values carry float precision before being widened to
            // double, and a missing key yields 0.
            latitude = bundle.getFloat("lat");
            longitude = bundle.getFloat("long");
            // Defaults to false; it picks the header title here and the page name returned by
            // trackGaPageTitleName.
            isAEOnly = bundle.getBoolean("ae", false);
            poiid = bundle.getString("poiid");
        }

        if (isAEOnly)
            setHeaderTitle(R.string.restaurant_list_title_ae);
        else
            setHeaderTitle(R.string.main_menu_item_nearby);

        listType = 4;
    }

    @Override
    protected void onResume()
    {

        super.onResume();
        // Umeng tracking runs only when the region constant is "cn"; onPause checks the same
        // condition, so start and end calls stay paired.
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
        // The instanceof check guards the cast, because releaseTaskData is called through
        // ORAPIGetTask.
        if(currentApi!=null && currentApi instanceof ORAPIGetTask){
            ((ORAPIGetTask)currentApi).releaseTaskData();
            currentApi.cancel(true);
            currentApi = null;
            Log.i(TAG,"NearbyListNoUpdateActivityonDestroy---releaseTaskData");
        }
    }

    //*****************************Start - override tab header functions*************************//
    @Override
    protected int numOfTab()
    {
        return 2;
    }

    @Override
    protected void setTabTitle()
    {
        // The same string is used for the on and off states, so the label does not change when
        // toggled; the first tab starts checked and the second unchecked.
        if (firstBtn != null)
        {
            String tmp = getResources().getString(R.string.restaurant_list_tab_name_nearby);

            firstBtn.setTextOff(tmp);
            firstBtn.setTextOn(tmp);
            firstBtn.setChecked(true);
        }

        if (secondBtn != null)
        {
            String tmp = getResources().getString(R.string.restaurant_list_tab_name_like_distance);

            secondBtn.setTextOff(tmp);
            secondBtn.setTextOn(tmp);
            secondBtn.setChecked(false);
        }
    }

    @Override
    protected boolean isTabExclusive()
    {
        return true;
    }

    @Override
    protected void tabButtonClicked(int currentTabActivated)
    {
        // Distance sort is on only when the base class reports tab index 1; any other index turns
        // it off, then the list reloads from page 1.
        isSortByDistance = (currentTabActivated == 1);

        Log.d(TAG, String.format("tabButtonClicked"));

        newSearch();
    }

    //*****************************End - override tab header functions*************************//
    @Override
    protected RestaurantListBaseAdapter getAdapter()
    {
        // The adapter is built once and cached, so the flags below are read only at first
        // creation; a later change to SettingManager.shouldShowAEContent does not reach an
        // existing adapter.
        if (listviewAdapter != null)
        {
            return listviewAdapter;
        }
        listviewAdapter = new RestaurantListBaseAdapter(this, currentList);
        listviewAdapter.showAdBanner = showAdBanner();
        listviewAdapter.showAE = showAE();
        listviewAdapter.shouldShowAEContent = SettingManager.shouldShowAEContent();
        listviewAdapter.shouldShowDistance = true;

        return listviewAdapter;
    }

    @Override
    protected void showDetailPage(RestaurantListItem item)
    {
        logDebug(TAG, "showDetailPage");
        showOverviewPage(item);
    }

    @Override
    protected boolean showHeaderAdBanner()
    {
        return false;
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

    protected void newSearch()
    {
    	// Paging and the list are reset before the base newSearch runs.
    	currentPage = 1;
    	currentList.clear();
    	
        super.newSearch();

        // The pending request is cancelled before a new one is issued.
        if (currentApi != null)
        {
            currentApi.cancel(true);
            currentApi = null;
        }

        // While this is set, loadMore returns without requesting.
        isLoadingApi = true;
        if (currentApi != null)
        {
            currentApi.cancel(true);
        }
        // Requests page currentPage (1 here) with the refine and quick-search conditions,
        // position, sort order, ae flag and poiid; this activity receives the result, and its
        // identity hash tags the request.
        currentApi = RestaurantManager.getInstance().getNearbyList(this, currentPage, refineCondition, quickSearchCondition, latitude, longitude, isSortByDistance, isAEOnly,
        		poiid, false, this, DataUtil.getObjectHashCodeIdentity(this));
        Log.d(TAG, String.format("newSearch:(%f, %f)", latitude, longitude));
    }

    protected void loadMore()
    {
        if (isLoadingApi)
        {
            return;
        }

        // Uses the same arguments as newSearch, but handleLoadResult has advanced currentPage. For
        // example, after page 1 loads, currentPage is 2 and this call fetches page 2.
        currentApi = RestaurantManager.getInstance().getNearbyList(this, currentPage, refineCondition, quickSearchCondition, latitude, longitude, isSortByDistance, isAEOnly,
        		poiid, false, this, DataUtil.getObjectHashCodeIdentity(this));
        Log.d(TAG, String.format("loadMore:(%f, %f)", latitude, longitude));

    }

    @Override
    protected void handleLoadResult(String response)
    {
    	List<RestaurantListItem> temp = RestaurantManager.getPoiListFromJsonString(response);
        // Sponsor and chain entries are appended before the page's regular items.
        List<RestaurantListItem> sponsorOrChains = getSponsorAndChainItemListWithOrder(response);
        if (sponsorOrChains != null && !sponsorOrChains.isEmpty())
        {
            currentList.addAll(sponsorOrChains);
        }
        
        if (temp != null && !temp.isEmpty())
        {
            // With the closed-restaurant button checked, every item is kept; otherwise
            // filterClosedPoiList drops closed ones, and a null result from it adds nothing.
            if (closedRestaurantButtonChecked)
                currentList.addAll(temp);
            else
            {
                temp = filterClosedPoiList(temp);
                if (temp != null)
                    currentList.addAll(temp);
            }
            // The page advances only when the response had regular items. An empty page leaves
            // currentPage unchanged, so the next loadMore asks for the same page again.
            currentPage++;

            if (header != null)
                header.setImgBtn2(R.drawable.option_off);
        }
        // These adapter steps run on every response, including empty ones, before the total is
        // parsed and passed to updateSearchResult.
        getAdapter().addAdBannerToRestaurantItemList(currentList);
        getAdapter().mergeClosePoiToPureList(closedList);
        getAdapter().updateList(currentList);
        SearchResult resultTemp = RestaurantManager.getSearchTotalFromJsonString(response);
        updateSearchResult(resultTemp);
    }

    @Override
    public void onImgBtnPressed(int idx)
    {
        if (idx == 1)
        {
            // Sends the view "." + page title + ".filters" through addRegionCode; for example,
            // "Nearby" gives ".Nearby.filters" before the region code is added.
            GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".filters"), new HashMap<String, String>());
            Intent intent = new Intent(this, NearbySearchActivity.class);
            Bundle bundle = new Bundle();
            // The current refineCondition is passed as search_key so the filter screen starts from
            // the active filter.
            bundle.putString("search_key", refineCondition);
            intent.putExtras(bundle);
            // onActivityResult matches this request code.
            startActivityForResult(intent, 3001);
            overrideAsBackAnimation();
        }
        if (idx == 2)
        {
            if (null == currentList)
                return;

            GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".SR1.refined"), new HashMap<String, String>());
            // Opens the map at the stored coordinates, titled with the nearby menu string.
            showListViewOnMap(latitude, longitude, getResources().getString(R.string.main_menu_item_nearby));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a non-null result for 3001 reruns the search; a null Intent leaves the list as it
        // is, and other request codes go to the base class.
        if (requestCode == 3001)
        {
            if (data != null)
            {
                if (header != null)
                    header.setImgBtn2(0);
                GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".SR1.refined"), new HashMap<String, String>());
                // Becomes null if the result lacks search_key.
                this.refineCondition = data.getStringExtra("search_key");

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
		// The returned name is embedded in every tracked view string on this screen.
		if(isAEOnly){
			return "American Express";
		}
		
		return "Nearby";
	}
}
