/*
 * Shows one random batch of restaurants, with no tabs and loading-more turned off. initialize
 * records the source page, disables loading more and sends a view, plus a search event when the
 * screen was opened from home. newSearch clears the list and calls
 * RestaurantManager.getRandomList, whose response reaches handleLoadResult. updateSearchResult is
 * overridden so canLoadMore stays false and the loading row stays hidden, matching the adapter,
 * which is created with loading hidden. The request tasks are kept in two fields so onDestroy can
 * release and cancel each one.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.util.DataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class RandomListActivity extends RestaurantListBaseActivity
{
    protected final String TAG = "RandomListActivity";
    /**
     * loadMore and newSearch start different requests, so each task has its own field, and
     * onDestroy releases both.
     */
    private ORAPITask mGetLatestListTask;
    private ORAPITask mGetRandomListTask;

    @Override
    protected void initialize(Bundle bundle)
    {
        if (bundle != null)
        {
            // Feeds trackGaEvent; it is left as it was when there is no bundle.
            fromPage = bundle.getString("key_from_page");
        }
        setHeaderTitle(R.string.main_menu_item_random);
        // Together with updateSearchResult forcing canLoadMore to false, this keeps the list at a
        // single batch.
        shallLoadMore = false;
        listType = 5;

        if (header != null)
        {
            // The first header button's icon is set to 0; handleLoadResult sets it to option_off
            // after a non-empty result.
            header.setImgBtn1(0);
        }
        // The view and the event are sent on each initialize.
        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".Random.SR1"), new HashMap<String, String>());
        trackGaEvent();
    }

    private void trackGaEvent()
    {
        // Sends the event only when isFromHome accepts fromPage. "Page" holds currentPage at that
        // moment and "sr" holds the source page.
        if (GAApiManager.getInstcance().isFromHome(fromPage))
        {
            HashMap<String, String> detailDict = new HashMap<String, String>();
            detailDict.put("Page", "" + currentPage);
            detailDict.put("sr", fromPage);
            GAManager.getInstance().trackEvent(NorvitixApp.getContext(), "Search Related", "or.search.random", detailDict);
        }
    }

    //*****************************Start - override tab header functions*************************//
    @Override
    protected int numOfTab()
    {
        // No tabs are shown, so setTabTitle and tabButtonClicked have nothing to do.
        return 0;
    }

    @Override
    protected void setTabTitle()
    {
    }

    @Override
    protected boolean isTabExclusive()
    {
        return false;
    }

    @Override
    protected void tabButtonClicked(int currentTabActivated)
    {

    }

    //*****************************End - override tab header functions*************************//
    @Override
    protected RestaurantListBaseAdapter getAdapter()
    {
        if (listviewAdapter != null)
        {
            return listviewAdapter;
        }
        // The adapter is built once and cached; loading is hidden from the start because this list
        // does not page.
        listviewAdapter = new RestaurantListBaseAdapter(this, currentList);
        listviewAdapter.showAdBanner = showAdBanner();
        listviewAdapter.showAE = showAE();
        listviewAdapter.setShowLoading(false);
        listviewAdapter.shouldShowAEContent = SettingManager.shouldShowAEContent();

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

    @Override
    protected void newSearch()
    {
        // The base newSearch runs first, then page and list are reset.
        super.newSearch();

        currentPage = 1;
        currentList.clear();

        isLoadingApi = true;
        // getRandomList receives no page number and no search conditions.
        mGetRandomListTask = RestaurantManager.getInstance().getRandomList(this, false, this, DataUtil.getObjectHashCodeIdentity(this));
    }

    @Override
    protected void loadMore()
    {
        // Requests the latest list at currentPage rather than another random batch.
        mGetLatestListTask = RestaurantManager.getInstance().getLatestListWithHashCodeIdentity(this, currentPage, false, this, DataUtil.getObjectHashCodeIdentity(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Constants.REGION.equals("cn"))
        {
            MobclickAgent.onPageStart(TAG);
            MobclickAgent.onResume(this);
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        if (Constants.REGION.equals("cn"))
        {
            MobclickAgent.onPageEnd(TAG);
            MobclickAgent.onPause(this);
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Each task is checked separately, because either may be null or of another ORAPITask
        // type; only ORAPIGetTask instances are released.
        if (mGetLatestListTask != null && mGetLatestListTask instanceof ORAPIGetTask)
        {
            ((ORAPIGetTask) mGetLatestListTask).releaseTaskData();
            mGetLatestListTask.cancel(true);
            mGetLatestListTask = null;
            Log.i(TAG, "RandomListActivityonDestroy---releaseTaskData");
        }
        if (mGetRandomListTask != null && mGetRandomListTask instanceof ORAPIGetTask)
        {
            ((ORAPIGetTask) mGetRandomListTask).releaseTaskData();
            mGetRandomListTask.cancel(true);
            mGetRandomListTask = null;
            Log.i(TAG, "RandomListActivityonDestroy---releaseTaskData");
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
        
        // Regular items are added after any sponsor and chain entries; closed ones are filtered
        // out unless the closed-restaurant button is checked.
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
            // The page advances only for a non-empty result.
            currentPage++;

            if (header != null)
                header.setImgBtn1(R.drawable.option_off);
        }
        getAdapter().addAdBannerToRestaurantItemList(currentList);
        getAdapter().mergeClosePoiToPureList(closedList);
        getAdapter().updateList(currentList);
        SearchResult resultTemp = RestaurantManager.getSearchTotalFromJsonString(response);
        // The parsed total is passed on only when it is non-null; the override below ignores its
        // argument.
        if (null != resultTemp)
        {
            updateSearchResult(resultTemp);
        }
    }

    @Override
    public void onImgBtnPressed(int idx)
    {
        if (idx == 1)
        {
            // Opens the map at 0,0, because this screen holds no position of its own.
            showListViewOnMap(0, 0, getResources().getString(R.string.main_menu_item_random));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a non-null result for request code 3001 stores the new refineCondition and reruns
        // newSearch; other codes go to the base class.
        if (requestCode == 3001)
        {
            if (data != null)
            {
                if (header != null)
                    header.setImgBtn1(0);
                GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".SR1.refined"), new HashMap<String, String>());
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
    protected void updateSearchResult(SearchResult searchResult)
    {
        // Turns off loading-more and hides the loading row whatever the total. It reads
        // listviewAdapter directly; handleLoadResult calls getAdapter first, so the field is set
        // by then.
        canLoadMore = false;
        listviewAdapter.setShowLoading(false);
    }

	@Override
	protected String trackGaPageTitleName() {
		// Embedded in the view name sent from onActivityResult.
		return "Random Search";
	}
}
