/*
 * Builds the bookmark refine-search form from six selection cells (bookmark type, area, district,
 * cuisine, dish and restaurant type) and turns their selected ids into a query through
 * BookmarkManager.getRefineBookmarkCondition. initiateSearchCell creates the fields that every
 * other method reads, so those methods rely on it having run first. This screen has no keyword
 * grid or text, so reset and state saving touch only the six cells, each under its own Bundle key.
 * Umeng page and session tracking runs only in the "cn" region.
 */
package com.norvitix.android.cn.activity.search;

import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.umeng.analytics.MobclickAgent;

public class MyBookmarkSearchActivity extends RefineSearchBaseActivity {
    protected final String TAG = "MyBookmarkSearchActivity";

    DetailSearchCell type;
    DetailSearchCell area;
    DetailSearchCell district;
    DetailSearchCell cuisine;
    DetailSearchCell restauranttypes;
    DetailSearchCell dish;

    @Override
    protected void initiateSearchCell() {
        // Cells are added in display order, with the type cell first.
        type = new DetailSearchCell(this, DetailSearchCell.SearchType.bookmark_type);
        this.addCell(type);

        area = new DetailSearchCell(this, DetailSearchCell.SearchType.area);
        this.addCell(area);

        district = new DetailSearchCell(this, DetailSearchCell.SearchType.district);
        this.addCell(district);

        cuisine = new DetailSearchCell(this, DetailSearchCell.SearchType.cuisine);
        this.addCell(cuisine);

        dish = new DetailSearchCell(this, DetailSearchCell.SearchType.dish);
        this.addCell(dish);

        restauranttypes = new DetailSearchCell(this, DetailSearchCell.SearchType.restaurant_types);
        this.addCell(restauranttypes);
    }

    @Override
    protected String getSearchCondition() {
        // Arguments follow the manager's parameter order, not display order: restaurant type comes
        // before dish here.
        String s = BookmarkManager.getRefineBookmarkCondition(
        type.getSelectedId(),
        area.getSelectedId(),
        district.getSelectedId(),
        cuisine.getSelectedId(),
        restauranttypes.getSelectedId(),
        dish.getSelectedId());
        Log.d(TAG, "getSearchCondition: "+TAG+">>> "+s);
        return s;
    }

    /**
     * Left empty because this screen has no keywords cell to bind a grid to.
     */
    @Override
    protected void initKeywordGrid(DetailSearchKeywordView keywordView) {
    }

    @Override
    protected void resetSearch() {
        // Clears all six selections; there is no keyword text or range state to reset.
        type.setSelected(null);
        area.setSelected(null);
        district.setSelected(null);
        cuisine.setSelected(null);
        dish.setSelected(null);
        restauranttypes.setSelected(null);
    }

    @Override
    public void saveSearchState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            // Each cell is stored under its own key, and restoreSearchState must read the same
            // keys for the selections to come back.
            SearchManager.addCellStateToBundle(savedInstanceState, type, "type");
            SearchManager.addCellStateToBundle(savedInstanceState, area, "area");
            SearchManager.addCellStateToBundle(savedInstanceState, district, "district");
            SearchManager.addCellStateToBundle(savedInstanceState, cuisine, "cuisine");
            SearchManager.addCellStateToBundle(savedInstanceState, dish, "dish");
            SearchManager.addCellStateToBundle(savedInstanceState, restauranttypes, "restauranttypes");
        }
    }

    @Override
    public void restoreSearchState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            SearchManager.getSavedCellState(savedInstanceState, type, "type");
            SearchManager.getSavedCellState(savedInstanceState, area, "area");
            SearchManager.getSavedCellState(savedInstanceState, district, "district");
            SearchManager.getSavedCellState(savedInstanceState, cuisine, "cuisine");
            SearchManager.getSavedCellState(savedInstanceState, dish, "dish");
            SearchManager.getSavedCellState(savedInstanceState, restauranttypes, "restauranttypes");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking is limited to the "cn" region, and onPause uses the same check so page start
        // and end stay paired.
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
}
