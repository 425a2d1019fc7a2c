/*
 * Builds the nearby refine-search form and turns its selections into a RestaurantManager condition
 * string. initiateSearchCell adds refine, cuisine, dish, restaurant type, price and keywords
 * cells, plus an ae cell only in the "hk" region, so ae stays null in every other region.
 * getSearchCondition reads only cuisine, dish, restaurant type, price and the keyword pair, fixing
 * the other arguments as empty strings or null. resetSearch null-checks each field, while save and
 * restore use one Bundle key per cell; the keyword grid offers name, address, signature and phone
 * searches.
 */
package com.norvitix.android.cn.activity.search;

import android.os.Bundle;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.model.search.SearchItem;
import com.norvitix.android.cn.util.LogController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NearbySearchActivity extends RefineSearchBaseActivity {
    protected final String TAG = "NearbySearchActivity";

    DetailSearchCell refineSearch;
    DetailSearchCell cuisine;
    DetailSearchCell dish;
    DetailSearchCell restauranttypes;
    DetailSearchCell price;
    DetailSearchCell keywords;
    DetailSearchCell ae;

    @Override
    protected void initiateSearchCell() {
        refineSearch = new DetailSearchCell(this, DetailSearchCell.SearchType.refine_search);
        this.addCell(refineSearch);

        cuisine = new DetailSearchCell(this, DetailSearchCell.SearchType.cuisine);
        this.addCell(cuisine);

        dish = new DetailSearchCell(this, DetailSearchCell.SearchType.dish);
        this.addCell(dish);

        restauranttypes = new DetailSearchCell(this, DetailSearchCell.SearchType.restaurant_types);
        this.addCell(restauranttypes);

        price = new DetailSearchCell(this, DetailSearchCell.SearchType.price);
        this.addCell(price);

        keywords = new DetailSearchCell(this, DetailSearchCell.SearchType.keywords);
        this.addCell(keywords);

        // The ae cell exists only for "hk"; elsewhere the field stays null and later code has to
        // tolerate that.
        if((Constants.REGION.equals("hk"))){
            ae = new DetailSearchCell(this, DetailSearchCell.SearchType.ae);
            this.addCell(ae);
        }
    }

    @Override
    protected String getSearchCondition() {
        // Only cuisine, dish, restaurant type, price and the keyword text and type vary; every
        // other slot is a fixed "" or null, and refineSearch and ae are not read here.
        String s = RestaurantManager.getConditionString(
                "", "", "",
                cuisine.getSelectedId(),
                dish.getSelectedId(),

                restauranttypes.getSelectedId(),
                "",
                price.getSelectedId(),
                null,
                keywords.getCustomText(), // Keyword
                keywords.getSelectedId() // Keyword Type
        );
            LogController.log("getSearchCondition: "+TAG+" >>> "+s);
        return s;
    }

    @Override
    protected void initKeywordGrid(DetailSearchKeywordView keywordView) {
        List<SearchItem> searchs = new ArrayList<SearchItem>();

        SearchItem tmpItem = new SearchItem();
        // Unlike the hotpot screen, each language gets its own string resource.
        tmpItem.itemNameLang1 = getString(R.string.nearby_keyword_name_tc);
        tmpItem.itemNameLang2 = getString(R.string.nearby_keyword_name_en);
        tmpItem.itemSearchId = "cname";
        searchs.add(tmpItem);

        SearchItem tmpItem1 = new SearchItem();
        tmpItem1.itemNameLang1 = getString(R.string.nearby_keyword_addr_tc);
        tmpItem1.itemNameLang2 = getString(R.string.nearby_keyword_addr_en);
        tmpItem1.itemSearchId = "caddr";
        searchs.add(tmpItem1);

        SearchItem tmpItem2 = new SearchItem();
        tmpItem2.itemNameLang1 = getString(R.string.nearby_keyword_sign_tc);
        tmpItem2.itemNameLang2 = getString(R.string.nearby_keyword_sign_en);
        // The signature item's id depends on region: "cpopulartag" for "hk", "csign" for the seven
        // listed regions, and otherwise whatever a new SearchItem holds.
        if(Constants.REGION.equals("hk")){
            tmpItem2.itemSearchId = "cpopulartag";
        }
        else if(Constants.REGION.equals("sg") || Constants.REGION.equals("th") || Constants.REGION.equals("id") || Constants.REGION.equals("tw") || Constants.REGION.equals("ph") || Constants.REGION.equals("my") || Constants.REGION.equals("in")){
            tmpItem2.itemSearchId = "csign";
        }
        searchs.add(tmpItem2);

        SearchItem tmpItem3 = new SearchItem();
        tmpItem3.itemNameLang1 = getString(R.string.nearby_keyword_phone_tc);
        tmpItem3.itemNameLang2 = getString(R.string.nearby_keyword_phone_en);
        // A phone search item is added in every region, making four keyword types on this screen.
        tmpItem3.itemSearchId = "phone";
        searchs.add(tmpItem3);

        // Binding to the keywords cell makes the chosen item's id the keyword type sent by
        // getSearchCondition.
        keywordView.setCell(keywords, searchs);
    }

    @Override
    protected void resetSearch() {
        // Each cell is null-checked, so reset skips cells that were never created, such as ae
        // outside "hk".
        if(refineSearch != null)
            refineSearch.setSelected(null);

        if(cuisine != null)
            cuisine.setSelected(null);

        if(dish != null)
            dish.setSelected(null);

        if(restauranttypes != null)
            restauranttypes.setSelected(null);

        if(price != null)
            price.setSelected(null);

        if(keywords != null)
        keywords.setSelected(null);

        if(ae != null)
            ae.setSelected(null);

        // Custom text, grid and text box are cleared together so the keyword view matches the
        // cleared keywords cell.
        if(keywords != null){
            keywords.setCustomText("");
            initKeywordGrid(keywordView);
            keywordView.keywordText.setText("");
        }
    }

    @Override
    public void saveSearchState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            // Keys must match those read in restoreSearchState; ae is passed even in regions where
            // it was never created.
            SearchManager.addCellStateToBundle(savedInstanceState, cuisine, "cuisine");
            SearchManager.addCellStateToBundle(savedInstanceState, dish, "dish");
            SearchManager.addCellStateToBundle(savedInstanceState, restauranttypes, "restauranttypes");
            SearchManager.addCellStateToBundle(savedInstanceState, price, "price");
            SearchManager.addCellStateToBundle(savedInstanceState, keywords, "keywords");
            SearchManager.addCellStateToBundle(savedInstanceState, ae, "ae");
        }
    }

    @Override
    public void restoreSearchState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            SearchManager.getSavedCellState(savedInstanceState, cuisine, "cuisine");
            SearchManager.getSavedCellState(savedInstanceState, dish, "dish");
            SearchManager.getSavedCellState(savedInstanceState, restauranttypes, "restauranttypes");
            SearchManager.getSavedCellState(savedInstanceState, price, "price");
            SearchManager.getSavedCellState(savedInstanceState, keywords, "keywords");
            SearchManager.getSavedCellState(savedInstanceState, ae, "ae");
        }
    }

    @Override
    public void restoreKeywordView(){
        // Refills the keyword text box and type from the keywords cell; does nothing until both
        // exist.
        if(keywordView != null && keywords != null){
            keywordView.restoreEditText(keywords.getCustomText(), keywords.getSelectedId());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng tracking runs only in the "cn" region, and onPause uses the same check so each
        // page start has an end.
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
