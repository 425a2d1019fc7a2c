/*
 * Builds the buffet refine-search screen from up to seven DetailSearchCell filters and turns their
 * selections into a condition string through BuffetManager.getConditionString. The buffet tag cell
 * exists only when BuffetManager returns a non-empty special-day list, so getSearchCondition and
 * resetSearch check it for null. The price-range cell carries its own rangeBegin and rangeEnd
 * strings. resetSearch sets them to the default of "0" and null, getSearchCondition turns that
 * default into empty bounds, and the save and restore methods keep them under separate Bundle
 * keys. In the cn region the lifecycle hooks report page views to Umeng analytics.
 */
package com.norvitix.android.cn.activity.search;

import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.search.DetailSearchCell.SearchType;
import com.norvitix.android.cn.manager.BuffetManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.model.search.SearchItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BuffetSearchActivity extends RefineSearchBaseActivity {


    /**
     * Used as the log tag and also as the Umeng page name in onResume and onPause.
     */
    protected final String TAG = "BuffetSearchActivity";

    /**
     * Filter cells assigned in initiateSearchCell. buffetTag stays null when no special days are
     * available.
     */
    DetailSearchCell area;
    DetailSearchCell district;
    DetailSearchCell category;
    DetailSearchCell period;
    DetailSearchCell buffetTag;
    DetailSearchCell buffetPriceRange;
    DetailSearchCell keywords;

    /**
     * search cells
     */
    @Override
    protected void initiateSearchCell() {
        area = new DetailSearchCell(this, SearchType.area);
        addCell(area);
        district = new DetailSearchCell(this, SearchType.district);
        addCell(district);
        category = new DetailSearchCell(this, SearchType.buffet_category);
        addCell(category);
        period = new DetailSearchCell(this, SearchType.buffet_period);
        addCell(period);

        // the tag cell exists only when special days are available
        List<SearchItem> data = BuffetManager.getBuffetSpecialDayList();
        // A null list and an empty list both skip the cell, which leaves buffetTag null for the
        // rest of the activity.
        if (data != null && data.size() > 0) {
            buffetTag = new DetailSearchCell(this, SearchType.buffet_tag);
            addCell(buffetTag);
        }
        buffetPriceRange = new DetailSearchCell(this, SearchType.buffet_price_range);
        addCell(buffetPriceRange);
        keywords = new DetailSearchCell(this, SearchType.keywords);
        addCell(keywords);
    }

    @Override
    protected String getSearchCondition() {
        // Local copies let the default-range check blank the bounds sent to the query without
        // changing the cell's own fields.
        String rangeBegin = buffetPriceRange.rangeBegin;
        String rangeEnd = buffetPriceRange.rangeEnd;
        // the default range ("0" with no end) means no price filter
        if (buffetPriceRange.rangeBegin != null
                && buffetPriceRange.rangeBegin.equals("0")
                && null == buffetPriceRange.rangeEnd) {
            // For example, rangeBegin "0" with a null rangeEnd becomes "" and "". Begin "0" with
            // end "300", or begin "100" with no end, passes through unchanged.
            rangeBegin = "";
            rangeEnd = "";
        }

        // The tag contributes an empty string when its cell was never created. The keywords cell
        // supplies both its custom text and its selected category id.
        String s = BuffetManager.getConditionString(area.getSelectedId(), district.getSelectedId(),
                category.getSelectedId(), period.getSelectedId(), buffetTag == null ? "" : buffetTag.getSelectedId(),
                rangeBegin, rangeEnd, keywords.getCustomText(), keywords.getSelectedId());
        Log.d(TAG, "getSearchCondition: BuffetSearchActivity >>> " + s);
        return s;
    }

    @Override
    protected void initKeywordGrid(DetailSearchKeywordView view) {
        List<SearchItem> list = new ArrayList<SearchItem>();

        // Three keyword categories are offered: name, address and signature dish. hk uses fixed
        // Chinese and English labels, and other regions read one string resource into both label
        // fields. The signature id is cpopulartag in hk and csign elsewhere.
        if (Constants.REGION.equals("hk")) {
            SearchItem item1 = new SearchItem();
            item1.itemNameLang1 = "餐廳名稱";
            item1.itemNameLang2 = "Name";
            item1.itemSearchId = "cname";
            list.add(item1);

            SearchItem item2 = new SearchItem();
            item2.itemNameLang1 = "地址";
            item2.itemNameLang2 = "Address";
            item2.itemSearchId = "caddr";
            list.add(item2);

            SearchItem item4 = new SearchItem();
            item4.itemNameLang1 = "招牌食品";
            item4.itemNameLang2 = "Signature Dish";
            item4.itemSearchId = "cpopulartag";
            list.add(item4);

            view.setCell(keywords, list);
        } else {
            SearchItem item1 = new SearchItem();
            item1.itemNameLang1 = getString(R.string.Restaurant_Name);
            item1.itemNameLang2 = getString(R.string.Restaurant_Name);
            item1.itemSearchId = "cname";
            list.add(item1);

            SearchItem item2 = new SearchItem();
            item2.itemNameLang1 = getString(R.string.address);
            item2.itemNameLang2 = getString(R.string.address);
            item2.itemSearchId = "caddr";
            list.add(item2);

            SearchItem item4 = new SearchItem();
            item4.itemNameLang1 = getString(R.string.category_title_signature);
            item4.itemNameLang2 = getString(R.string.category_title_signature);
            item4.itemSearchId = "csign";
            list.add(item4);

            view.setCell(keywords, list);
        }
    }

    @Override
    protected void resetSearch() {

        area.setSelected(null);
        district.setSelected(null);
        category.setSelected(null);
        period.setSelected(null);
        // The tag cell may not exist, hence the null check.
        if (buffetTag != null) {
            buffetTag.setSelected(null);
        }
        buffetPriceRange.setSelected(null);
        // The range goes back to begin "0" and end null, the exact pair that getSearchCondition
        // treats as no price filter.
        buffetPriceRange.rangeBegin = "0";
        buffetPriceRange.rangeEnd = null;
        keywords.setSelected(null);
        keywords.setCustomText("");
        // The grid is rebuilt only after the keywords cell has been cleared, and then the text box
        // is emptied.
        initKeywordGrid(keywordView);
        keywordView.keywordText.setText("");

    }

    @Override
    public void saveSearchState(Bundle outState) {
        // Key strings must match those in restoreSearchState. The range bounds are stored beside
        // the cell state under their own keys, rangeBegin and rangeEnd.
        if (outState != null) {
            SearchManager.addCellStateToBundle(outState, area, "area");
            SearchManager.addCellStateToBundle(outState, district, "district");
            SearchManager.addCellStateToBundle(outState, category, "category");
            SearchManager.addCellStateToBundle(outState, period, "period");
            SearchManager.addCellStateToBundle(outState, buffetTag, "buffetTag");
            SearchManager.addCellStateToBundle(outState, buffetPriceRange, "buffetPriceRange");
            SearchManager.addCellStateToBundle(outState, keywords, "keywords");

            SearchManager.addStringStateToBundle(outState, buffetPriceRange.rangeBegin, "rangeBegin");
            SearchManager.addStringStateToBundle(outState, buffetPriceRange.rangeEnd, "rangeEnd");
        }
    }

    @Override
    public void restoreSearchState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            SearchManager.getSavedCellState(savedInstanceState, area, "area");
            SearchManager.getSavedCellState(savedInstanceState, district, "district");
            SearchManager.getSavedCellState(savedInstanceState, category, "category");
            SearchManager.getSavedCellState(savedInstanceState, period, "period");
            SearchManager.getSavedCellState(savedInstanceState, buffetTag, "buffetTag");
            SearchManager.getSavedCellState(savedInstanceState, buffetPriceRange, "buffetPriceRange");
            SearchManager.getSavedCellState(savedInstanceState, keywords, "keywords");


            // The bounds are assigned after every cell state has been restored, so the separately
            // saved strings are what the range fields hold once this method returns.
            buffetPriceRange.rangeBegin =
                    SearchManager.getSavedStringState(savedInstanceState, "rangeBegin");
            buffetPriceRange.rangeEnd =
                    SearchManager.getSavedStringState(savedInstanceState, "rangeEnd");
        }
    }

    @Override
    public void restoreKeywordView() {
        // Does nothing until both the keyword view and the keywords cell exist. After that it
        // restores both the custom text and the selected category into the edit field.
        if (keywordView != null && keywords != null) {
            keywordView.restoreEditText(keywords.getCustomText(), keywords.getSelectedId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng tracking is limited to the cn region. onPageStart here pairs with onPageEnd in
        // onPause.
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
