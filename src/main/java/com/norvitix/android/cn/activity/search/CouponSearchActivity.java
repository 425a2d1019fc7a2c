/*
 * Builds the coupon refine-search screen from eight DetailSearchCell filters, led by a coupon type
 * cell, and turns their selections into a condition string through
 * CouponManager.getConditionStringWithCouponType. The keywords cell here offers no categories.
 * initKeywordGrid binds an empty list, only the free text reaches the condition, and
 * restoreKeywordView passes null as the category. The save and restore methods copy each cell to
 * and from a Bundle under matching keys, and resetSearch clears every cell and the keyword text.
 * Umeng page tracking runs only in the cn region.
 */
package com.norvitix.android.cn.activity.search;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.search.DetailSearchCell.SearchType;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.model.search.SearchItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CouponSearchActivity extends RefineSearchBaseActivity {


    /**
     * Log tag, also passed to Umeng as the page name.
     */
    protected final String TAG = "CouponSearchActivity";

    DetailSearchCell couponType;
    DetailSearchCell district;
    DetailSearchCell landmark;
    DetailSearchCell cuisine;
    DetailSearchCell dish;
    DetailSearchCell restauranttypes;

    DetailSearchCell onlineBooking;
    DetailSearchCell keywords;

    @Override
    protected void initiateSearchCell() {

        couponType = new DetailSearchCell(this, SearchType.coupon_type);
        addCell(couponType);

        district = new DetailSearchCell(this, SearchType.district);
        addCell(district);

        landmark = new DetailSearchCell(this, SearchType.landmark);
        // Landmark starts with its landmark UI disabled and is linked to district through
        // district.landmarkCell, the same way as on the restaurant screen.
        landmark.setLandmarkEnableUI(false);
        district.landmarkCell = landmark;
        addCell(landmark);

        cuisine = new DetailSearchCell(this, SearchType.cuisine);
        addCell(cuisine);

        dish = new DetailSearchCell(this, SearchType.dish);
        addCell(dish);

        restauranttypes = new DetailSearchCell(this, SearchType.restaurant_types);
        addCell(restauranttypes);

        onlineBooking = new DetailSearchCell(this, SearchType.online_reservation);
        addCell(onlineBooking);

        keywords = new DetailSearchCell(this, SearchType.keywords);
        addCell(keywords);
        // hide online booking for these regions
        if (Constants.REGION.equals("sg") || Constants.REGION.equals("th")
                || Constants.REGION.equals("id") || Constants.REGION.equals("tw")
                || Constants.REGION.equals("ph") || Constants.REGION.equals("my")
                || Constants.REGION.equals("in")) {
            // Hiding only changes visibility. getSearchCondition still reads this cell, and
            // resetSearch and saveSearchState still handle it.
            onlineBooking.setVisibility(View.GONE);
        }

    }

    @Override
    protected String getSearchCondition() {
        // Only keywords.getCustomText is passed. No keyword category id is sent, which matches the
        // empty grid built in initKeywordGrid.
        String s = CouponManager.getConditionStringWithCouponType(couponType.getSelectedId(), district.getSelectedId(),
                landmark.getSelectedId(), cuisine.getSelectedId(), dish.getSelectedId(),
                restauranttypes.getSelectedId(), onlineBooking.getSelectedId(), keywords.getCustomText());
        Log.d(TAG, "getSearchCondition: CouponSearchActivity >>> " + s);
        return s;
    }

    @Override
    protected void initKeywordGrid(DetailSearchKeywordView view) {
        List<SearchItem> list = new ArrayList<SearchItem>();

        // An empty list gives the keywords cell no category choices, so free text is the only
        // keyword input.
        view.setCell(keywords, list);

    }

    @Override
    public void saveSearchState(Bundle outState) {
        // A null Bundle is skipped. Each key must match the one read in restoreSearchState.
        if (outState != null) {
            Log.d(TAG, "saveSearchState");
            SearchManager.addCellStateToBundle(outState, couponType, "couponType");
            SearchManager.addCellStateToBundle(outState, district, "district");
            SearchManager.addCellStateToBundle(outState, landmark, "landmark");
            SearchManager.addCellStateToBundle(outState, cuisine, "cuisine");
            SearchManager.addCellStateToBundle(outState, dish, "dish");
            SearchManager.addCellStateToBundle(outState, restauranttypes, "restauranttypes");
            SearchManager.addCellStateToBundle(outState, onlineBooking, "onlineBooking");
            SearchManager.addCellStateToBundle(outState, keywords, "keywords");

            Log.d(TAG, "coupon search keywords: " + keywords.getSelectedId());
        }
    }

    @Override
    public void restoreSearchState(Bundle savedInstanceState) {
        // Reads each cell back under the key saveSearchState used for it. A null Bundle leaves all
        // cells as they are.
        if (savedInstanceState != null) {
            Log.d(TAG, "restoreSearchState");
            SearchManager.getSavedCellState(savedInstanceState, couponType, "couponType");
            SearchManager.getSavedCellState(savedInstanceState, district, "district");
            SearchManager.getSavedCellState(savedInstanceState, landmark, "landmark");
            SearchManager.getSavedCellState(savedInstanceState, cuisine, "cuisine");
            SearchManager.getSavedCellState(savedInstanceState, dish, "dish");
            SearchManager.getSavedCellState(savedInstanceState, restauranttypes, "restauranttypes");
            SearchManager.getSavedCellState(savedInstanceState, onlineBooking, "onlineBooking");
            SearchManager.getSavedCellState(savedInstanceState, keywords, "keywords");
        }
    }

    @Override
    protected void resetSearch() {
        // Clears all eight cells, including the keywords text, before rebuilding the empty grid
        // and blanking the visible text box.
        couponType.setSelected(null);
        landmark.setSelected(null);
        district.setSelected(null);
        cuisine.setSelected(null);
        dish.setSelected(null);
        restauranttypes.setSelected(null);
        onlineBooking.setSelected(null);
        keywords.setSelected(null);
        keywords.setCustomText("");
        initKeywordGrid(keywordView);
        keywordView.keywordText.setText("");

    }

    @Override
    public void restoreKeywordView() {
        if (keywordView != null && keywords != null) {
            // null goes in for the category because this screen offers none, so only the custom
            // text is put back.
            keywordView.restoreEditText(keywords.getCustomText(), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking runs only when REGION is cn, with onPageStart paired to
        // onPageEnd in onPause.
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
