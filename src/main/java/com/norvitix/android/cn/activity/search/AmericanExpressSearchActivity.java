/*
 * Builds the restaurant refine-search screen from nine DetailSearchCell filters and turns their
 * selections into one condition string through RestaurantManager.getConditionString.
 * initiateSearchCell creates the cells. Most other methods use the cell fields without a null
 * check, so it has to run before them. resetSearch clears every cell and rebuilds the keyword
 * grid. saveSearchState and restoreSearchState copy each cell to and from a Bundle under matching
 * string keys. In the cn region the lifecycle hooks also report page start and end to Umeng
 * analytics.
 */
package com.norvitix.android.cn.activity.search;

import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.search.DetailSearchCell.SearchType;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.model.search.SearchItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AmericanExpressSearchActivity extends RefineSearchBaseActivity {

    /**
     * Serves both as the log tag and as the page name given to Umeng, so renaming it changes the
     * page name that analytics reports.
     */
    protected final String TAG = "AmericanExpressSearchActivity";

    /**
     * Each field holds one filter cell and stays null until initiateSearchCell assigns it.
     */
    DetailSearchCell area;
    DetailSearchCell district;
    DetailSearchCell landmark;
    DetailSearchCell cuisine;
    DetailSearchCell dish;
    DetailSearchCell restauranttypes;
    DetailSearchCell price;
    DetailSearchCell onlineBooking;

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
        landmark = new DetailSearchCell(this, SearchType.landmark);
        // The landmark cell starts with its landmark UI disabled, and district keeps a reference
        // to it through landmarkCell, so the two cells are linked from the moment they are
        // created.
        landmark.setLandmarkEnableUI(false);
        district.landmarkCell = landmark;
        addCell(landmark);
        cuisine = new DetailSearchCell(this, SearchType.cuisine);
        addCell(cuisine);
        dish = new DetailSearchCell(this, SearchType.dish);
        addCell(dish);
        restauranttypes = new DetailSearchCell(this, SearchType.restaurant_types);
        addCell(restauranttypes);
        price = new DetailSearchCell(this, SearchType.price);
        addCell(price);

        onlineBooking = new DetailSearchCell(this, SearchType.online_reservation);
        addCell(onlineBooking);

        // The keywords cell carries two values, free text from getCustomText and a selected
        // category id, and initKeywordGrid supplies its category choices.
        keywords = new DetailSearchCell(this, SearchType.keywords);
        addCell(keywords);
    }

    @Override
    protected String getSearchCondition() {
        // Arguments are positional, so their order must match
        // RestaurantManager.getConditionString. An empty string fills the slot after restaurant
        // types, and the keywords cell supplies both its custom text and its selected category id.
        String s = RestaurantManager.getConditionString(area.getSelectedId(), district.getSelectedId(),
                landmark.getSelectedId(), cuisine.getSelectedId(), dish.getSelectedId(),
                restauranttypes.getSelectedId(), "", price.getSelectedId(), onlineBooking.getSelectedId(),
                keywords.getCustomText(), keywords.getSelectedId());
        Log.d(TAG, "getSearchCondition: AmericanExpressSearchActivity >>> " + s);
        return s;
    }

    @Override
    protected void initKeywordGrid(DetailSearchKeywordView view) {
        List<SearchItem> list = new ArrayList<SearchItem>();

        // In hk the labels are fixed Chinese and English strings. Every other region puts the same
        // string resource into both label fields, so both languages show one localized text.
        if (Constants.REGION.equals("hk")) {
            SearchItem item1 = new SearchItem();
            item1.itemNameLang1 = "名稱";
            item1.itemNameLang2 = "Name";
            item1.itemSearchId = "cname";
            list.add(item1);

            SearchItem item2 = new SearchItem();
            item2.itemNameLang1 = "地址";
            item2.itemNameLang2 = "Address";
            item2.itemSearchId = "caddr";
            list.add(item2);

            SearchItem item3 = new SearchItem();
            item3.itemNameLang1 = "招牌菜";
            item3.itemNameLang2 = "Signature Dish";
            // hk sends cpopulartag as the signature-dish id, while other regions send csign. The
            // name, address and phone ids are the same in both branches.
            item3.itemSearchId = "cpopulartag";
            list.add(item3);

            SearchItem item4 = new SearchItem();
            item4.itemNameLang1 = "電話";
            item4.itemNameLang2 = "Phone Number";
            item4.itemSearchId = "phone";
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

            SearchItem item3 = new SearchItem();
            item3.itemNameLang1 = getString(R.string.category_title_signature);
            item3.itemNameLang2 = getString(R.string.category_title_signature);
            item3.itemSearchId = "csign";
            list.add(item3);

            SearchItem item4 = new SearchItem();
            item4.itemNameLang1 = getString(R.string.category_keyword_phone);
            item4.itemNameLang2 = getString(R.string.category_keyword_phone);
            item4.itemSearchId = "phone";
            list.add(item4);
            view.setCell(keywords, list);
        }

    }

    @Override
    protected void resetSearch() {
        // Clears every filter, including online booking. The keywords cell loses both its category
        // and its custom text before the grid is rebuilt, and then the visible text box is emptied
        // as well.
        area.setSelected(null);
        landmark.setSelected(null);
        district.setSelected(null);
        cuisine.setSelected(null);
        dish.setSelected(null);
        restauranttypes.setSelected(null);
        price.setSelected(null);
        keywords.setSelected(null);
        keywords.setCustomText("");
        initKeywordGrid(keywordView);
        keywordView.keywordText.setText("");
        onlineBooking.setSelected(null);
    }

    @Override
    public void saveSearchState(Bundle outState) {
        // A null Bundle is ignored. Each key string here must stay identical to the one used in
        // restoreSearchState, or that cell's state will not be found on restore.
        if (outState != null) {
            SearchManager.addCellStateToBundle(outState, area, "area");
            SearchManager.addCellStateToBundle(outState, district, "district");
            SearchManager.addCellStateToBundle(outState, landmark, "landmark");
            SearchManager.addCellStateToBundle(outState, cuisine, "cuisine");
            SearchManager.addCellStateToBundle(outState, dish, "dish");
            SearchManager.addCellStateToBundle(outState, restauranttypes, "restauranttypes");
            SearchManager.addCellStateToBundle(outState, price, "price");
            SearchManager.addCellStateToBundle(outState, onlineBooking, "onlineBooking");
            SearchManager.addCellStateToBundle(outState, keywords, "keywords");
        }
    }

    @Override
    public void restoreSearchState(Bundle savedInstanceState) {
        // Reads cells back under the same keys saveSearchState wrote. With a null Bundle every
        // cell keeps its current state.
        if (savedInstanceState != null) {
            SearchManager.getSavedCellState(savedInstanceState, area, "area");
            SearchManager.getSavedCellState(savedInstanceState, district, "district");
            SearchManager.getSavedCellState(savedInstanceState, landmark, "landmark");
            SearchManager.getSavedCellState(savedInstanceState, cuisine, "cuisine");
            SearchManager.getSavedCellState(savedInstanceState, dish, "dish");
            SearchManager.getSavedCellState(savedInstanceState, restauranttypes, "restauranttypes");
            SearchManager.getSavedCellState(savedInstanceState, price, "price");
            SearchManager.getSavedCellState(savedInstanceState, onlineBooking, "onlineBooking");
            SearchManager.getSavedCellState(savedInstanceState, keywords, "keywords");
        }

    }

    @Override
    public void restoreKeywordView() {
        // Does nothing until both the keyword view and the keywords cell exist. Once they do, it
        // puts the cell's custom text and selected category back into the edit field.
        if (keywordView != null && keywords != null) {
            keywordView.restoreEditText(keywords.getCustomText(), keywords.getSelectedId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking runs only when REGION is cn. This onPageStart pairs with
        // the onPageEnd in onPause under the same TAG.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart(TAG);
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, so each page start tracked in the cn region is closed with a matching
        // end.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd(TAG);
            MobclickAgent.onPause(this);
        }
    }


}
