/*
 * Builds the hotpot refine-search form and turns its selections into one query string.
 * initiateSearchCell creates every cell field in display order, including one condition cell per
 * item from HotpotManager.getHotpotConditionList, and all other methods dereference those fields,
 * so they rely on it having run first. getSearchCondition passes the cells' selected ids, the
 * price range bounds and a comma-joined condition list to HotpotManager.getConditionString.
 * saveSearchState and restoreSearchState round-trip the same cells through a Bundle under fixed
 * keys, and resetSearch puts the price range back to "0" with no end, the case getSearchCondition
 * sends as empty bounds.
 */
package com.norvitix.android.cn.activity.search;

import android.os.Bundle;
import android.util.Log;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.HotpotManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.model.search.SearchItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HotpotSearchActivity extends RefineSearchBaseActivity {
    protected final String TAG = "HotpotSearchActivity";

    DetailSearchCell area;
    DetailSearchCell district;
    DetailSearchCell cuisine;
    DetailSearchCell category;
    DetailSearchCell price;
    DetailSearchCell priceRange;
    /**
     * One cell per hotpot condition item, in list order; their selected ids are joined by
     * getConditionStr and matched back by restoreSearchState.
     */
    List<DetailSearchCell> condition;
    DetailSearchCell keywords;

    @Override
    protected void initiateSearchCell() {
        area = new DetailSearchCell(this, DetailSearchCell.SearchType.area);
        this.addCell(area);

        district = new DetailSearchCell(this, DetailSearchCell.SearchType.district);
        this.addCell(district);

        cuisine = new DetailSearchCell(this, DetailSearchCell.SearchType.hotpot_cuisine);
        this.addCell(cuisine);

        category = new DetailSearchCell(this, DetailSearchCell.SearchType.hotpot_category);
        this.addCell(category);

        price = new DetailSearchCell(this, DetailSearchCell.SearchType.hotpot_price);
        this.addCell(price);

        priceRange = new DetailSearchCell(this, DetailSearchCell.SearchType.hotpot_price_range);
        this.addCell(priceRange);

        // The number of condition cells follows the manager's list, so an empty list gives no
        // condition cells and an empty condition string.
        List<SearchItem> list = HotpotManager.getHotpotConditionList();
        condition = new ArrayList<DetailSearchCell>();
        for(SearchItem item: list){
            DetailSearchCell cell = new DetailSearchCell(this, DetailSearchCell.SearchType.hotpot_condition, item);
            this.addCell(cell);
            condition.add(cell);
        }

        keywords = new DetailSearchCell(this, DetailSearchCell.SearchType.keywords);
        this.addCell(keywords);
    }

    @Override
    protected String getSearchCondition() {
        String conStr = getConditionStr();
        // Start from the cell's raw bounds and the selected price id; the two checks below may
        // blank the bounds or drop the id.
        String rangeBegin = priceRange.rangeBegin;
        String rangeEnd = priceRange.rangeEnd;
        String priceRangeId = price.getSelectedId();
        // Default range (from "0" with no upper bound) is sent as empty
        if(priceRange.rangeBegin != null && priceRange.rangeBegin.equals("0") && null == priceRange.rangeEnd){
            rangeBegin = "";
            rangeEnd = "";
        }
        // An explicit upper bound overrides the selected price id
        if(priceRange.rangeEnd != null && !priceRange.rangeEnd.equals("")){
            priceRangeId = null;
        }

        // Example: begin "0" and end null send "" and "" with the price id kept; begin "100" and
        // end "300" send both bounds and a null price id.
        String s = HotpotManager.getConditionString(
                area.getSelectedId(),
                district.getSelectedId(),
                cuisine.getSelectedId(),
                category.getSelectedId(),
                priceRangeId,
                rangeBegin,
                rangeEnd,
                conStr, 	// Condition
                keywords.getCustomText(), // Keyword
                keywords.getSelectedId() // Keyword Type
        );
        Log.d(TAG, "getSearchCondition: "+TAG+" >>> " + s);
        return s;
    }

    /**
     * Joins the selected ids of the condition cells with commas, skipping empty ones, so ids "3",
     * "" and "7" give "3,7"; with nothing selected the result is "".
     */
    private String getConditionStr(){
        String conStr = "";
        for(DetailSearchCell cell: condition){
            String id = cell.getSelectedId();
            if(!StringUtil.isStringEmpty(id)){
                // A comma goes in only after something has been appended, so there is no leading
                // or trailing separator.
                if(!StringUtil.isStringEmpty(conStr))
                    conStr = conStr + ",";
                conStr = conStr + id;
            }
        }
        return conStr;
    }

    @Override
    protected void initKeywordGrid(DetailSearchKeywordView keywordView) {
        List<SearchItem> searchs = new ArrayList<SearchItem>();

        // The "hk" region gets fixed bilingual labels and searches signature dishes under
        // "cpopulartag"; other regions take one string resource for both languages and use
        // "csign".
        if(Constants.REGION.equals("hk")){
            SearchItem tmpItem = new SearchItem();
            tmpItem.itemNameLang1 = "餐廳名稱";
            tmpItem.itemNameLang2 = "Name";
            tmpItem.itemSearchId = "cname";
            searchs.add(tmpItem);

            SearchItem tmpItem1 = new SearchItem();
            tmpItem1.itemNameLang1 = "地址";
            tmpItem1.itemNameLang2 = "Address";
            tmpItem1.itemSearchId = "caddr";
            searchs.add(tmpItem1);

            SearchItem tmpItem2 = new SearchItem();
            tmpItem2.itemNameLang1 = "招牌食品";
            tmpItem2.itemNameLang2 = "Signature Dish";
            tmpItem2.itemSearchId = "cpopulartag";
            searchs.add(tmpItem2);

            // The items bind to the keywords cell, whose selected id is sent as the keyword type
            // by getSearchCondition.
            keywordView.setCell(keywords, searchs);
        }
        else{
            SearchItem tmpItem = new SearchItem();
            tmpItem.itemNameLang1 = getString(R.string.hint_restaurantname);
            tmpItem.itemNameLang2 = getString(R.string.hint_restaurantname);
            tmpItem.itemSearchId = "cname";
            searchs.add(tmpItem);

            SearchItem tmpItem1 = new SearchItem();
            tmpItem1.itemNameLang1 = getString(R.string.post_new_review_address);
            tmpItem1.itemNameLang2 = getString(R.string.post_new_review_address);
            tmpItem1.itemSearchId = "caddr";
            searchs.add(tmpItem1);

            SearchItem tmpItem2 = new SearchItem();
            tmpItem2.itemNameLang1 = getString(R.string.hint_signature);
            tmpItem2.itemNameLang2 = getString(R.string.hint_signature);
            tmpItem2.itemSearchId = "csign";
            searchs.add(tmpItem2);

            keywordView.setCell(keywords, searchs);
        }
    }

    @Override
    protected void resetSearch() {
        area.setSelected(null);
        district.setSelected(null);
        cuisine.setSelected(null);
        category.setSelected(null);
        price.setSelected(null);
        priceRange.setSelected(null);
        // "0" with a null end is the default range that getSearchCondition turns into empty
        // bounds.
        priceRange.rangeBegin = "0";
        priceRange.rangeEnd = null;

        for(DetailSearchCell cell: condition){
            cell.setSelected(null);
        }

        keywords.setSelected(null);
        keywords.setCustomText("");
        // Rebuilding the grid and clearing the text box keeps the keyword view in step with the
        // cleared keywords cell.
        initKeywordGrid(keywordView);
        keywordView.keywordText.setText("");
    }

    @Override
    public void saveSearchState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            SearchManager.addCellStateToBundle(savedInstanceState, area, "area");
            SearchManager.addCellStateToBundle(savedInstanceState, district, "district");
            SearchManager.addCellStateToBundle(savedInstanceState, cuisine, "cuisine");
            SearchManager.addCellStateToBundle(savedInstanceState, category, "category");
            SearchManager.addCellStateToBundle(savedInstanceState, price, "price");
            SearchManager.addCellStateToBundle(savedInstanceState, priceRange, "priceRange");
            // Condition cells are stored as one comma-joined string instead of per cell, so
            // restoreSearchState has to split and match it.
            SearchManager.addStringStateToBundle(savedInstanceState, getConditionStr(), "condition");
            SearchManager.addCellStateToBundle(savedInstanceState, keywords, "keywords");

            // The bounds are fields on the cell, separate from its selection, so they need their
            // own keys.
            SearchManager.addStringStateToBundle(savedInstanceState, priceRange.rangeBegin, "rangeBegin");
            SearchManager.addStringStateToBundle(savedInstanceState, priceRange.rangeEnd, "rangeEnd");

        }
    }

    @Override
    public void restoreSearchState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            SearchManager.getSavedCellState(savedInstanceState, area, "area");
            SearchManager.getSavedCellState(savedInstanceState, district, "district");
            SearchManager.getSavedCellState(savedInstanceState, cuisine, "cuisine");
            SearchManager.getSavedCellState(savedInstanceState, category, "category");
            SearchManager.getSavedCellState(savedInstanceState, price, "price");

            SearchManager.getSavedCellState(savedInstanceState, priceRange, "priceRange");
            // Bounds come back from their own keys after the cell's selection state has been
            // applied.
            priceRange.rangeBegin = SearchManager.getSavedStringState(savedInstanceState, "rangeBegin");
            priceRange.rangeEnd = SearchManager.getSavedStringState(savedInstanceState, "rangeEnd");

            String conStr = SearchManager.getSavedStringState(savedInstanceState, "condition");
            if(conStr != null){
                // For each non-empty saved id, the first condition cell whose current selected
                // item has that itemSearchId gets setSelectedId(id); cells with no selected item
                // are skipped.
                String[] con = conStr.split(",");
                for(String id: con){
                    if(!StringUtil.isStringEmpty(id)){
                        for(DetailSearchCell cell: condition){
                            SearchItem item = cell.getSelected();
                            if(null==item){
                                continue;
                            }
                            String cellId = item.itemSearchId;
                            if(!StringUtil.isStringEmpty(cellId)){
                                if(cellId.equals(id)){
                                    cell.setSelectedId(id);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            SearchManager.getSavedCellState(savedInstanceState, keywords, "keywords");
        }
    }

    @Override
    public void restoreKeywordView(){
        if(keywordView != null && keywords != null){
            // Pushes the keywords cell's custom text and selected type back into the keyword view;
            // does nothing until both exist.
            keywordView.restoreEditText(keywords.getCustomText(), keywords.getSelectedId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking runs only in the "cn" region, and onPause has the same
        // check so each start has a matching end.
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
