/*
 * Builds the filter screen reached from the reservation flow: one DetailSearchCell per filter,
 * with district linked to landmark, plus an optional ae cell. getSearchCondition turns the
 * selected ids and keyword text into one condition string through RestaurantManager.
 * saveSearchState and restoreSearchState copy each cell's state to and from a Bundle under fixed
 * keys. Every method that reads a cell field relies on initiateSearchCell having run first. The ae
 * cell may stay null, so each use of it is guarded.
 */
package com.norvitix.android.cn.activity.search;

import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.search.DetailSearchCell.SearchType;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.search.SearchItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReservationSearchActivity extends RefineSearchBaseActivity {

    /**
     * Used both as the log tag and as the page name passed to MobclickAgent.onPageStart and
     * onPageEnd.
     */
    protected final String TAG = "ReservationSearchActivity";

    /**
     * These cell fields are null until initiateSearchCell assigns them.
     */
    DetailSearchCell area;
    DetailSearchCell district;
    DetailSearchCell landmark;
    DetailSearchCell cuisine;
    DetailSearchCell dish;
    DetailSearchCell restauranttypes;
    DetailSearchCell price;
    DetailSearchCell keywords;
    /**
     * Stays null unless the region and language check in initiateSearchCell passes, so every later
     * use tests it first.
     */
    DetailSearchCell ae;

    @Override
    protected void initiateSearchCell() {

        area = new DetailSearchCell(this, SearchType.area);
        addCell(area);
        district = new DetailSearchCell(this, SearchType.district);
        addCell(district);
        landmark = new DetailSearchCell(this, SearchType.landmark);
        // Landmark starts with its landmark UI disabled and is reachable from district through
        // landmarkCell, so the two cells are wired together before either is added.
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
        keywords = new DetailSearchCell(this, SearchType.keywords);
        addCell(keywords);

        // AE filter only for region "0" when the language is not "2"
        String regionId = SettingManager.getCurrentRegion();
        String langId = SettingManager.getStringFromPreference("CurrentLanguage");
        // regionId is dereferenced first, so a null region throws here; langId is dereferenced
        // only when the region is "0". Example: region "0" with language "1" adds the ae cell;
        // region "0" with language "2" does not.
        if (regionId.equals("0") && !langId.equals("2")) {
            ae = new DetailSearchCell(this, SearchType.ae);
            addCell(ae);
        }
        // Runs once, after all cells exist.
        trackGaEvent();
    }

    /**
     * Reads key_from_page into fromPage when extras exist; with no extras fromPage keeps whatever
     * value it already had. The constant-first equals also covers a null fromPage.
     */
    private void trackGaEvent(){
        Bundle b = getIntent().getExtras();
        if(b != null){
            fromPage = b.getString("key_from_page");
        }
        if("value_reservation_page".equals(fromPage)){
            GAManager.getInstance().trackEvent(this, "TableMap Related", "or.search.tablemap.filter.select", new HashMap<String, String>());
        }
    }

    @Override
    protected String getSearchCondition() {
        // Arguments are positional: area, district, landmark, cuisine, dish and restaurant type
        // ids, an empty string, the price id, null, then the keyword cell's free text and its
        // selected id. The ae selection is not passed.
        String s = RestaurantManager.getConditionString(area.getSelectedId(),
                district.getSelectedId(), landmark.getSelectedId(), cuisine.getSelectedId(),
                dish.getSelectedId(), restauranttypes.getSelectedId(), "",
                price.getSelectedId(), null, keywords.getCustomText(),
                keywords.getSelectedId());
        Log.d(TAG,
                "getSearchCondition: " + TAG
                        + " >>> " + s);
        return s;
    }

    @Override
    protected void initKeywordGrid(DetailSearchKeywordView keywordView) {

        // A new list is built on every call, so a reset replaces the grid contents rather than
        // appending to them. The four items always come in the order name, address, signature,
        // phone.
        List<SearchItem> searchs = new ArrayList<SearchItem>();
        // For "hk" the labels are literal strings in two languages and the signature item uses id
        // "cpopulartag"; other regions use "csign".
        if (Constants.REGION.equals("hk")) {
            SearchItem tmpItem = new SearchItem();
            tmpItem.itemNameLang1 = "名稱";
            tmpItem.itemNameLang2 = "Name";
            tmpItem.itemSearchId = "cname";
            searchs.add(tmpItem);

            tmpItem = new SearchItem();
            tmpItem.itemNameLang1 = "地址";
            tmpItem.itemNameLang2 = "Address";
            tmpItem.itemSearchId = "caddr";
            searchs.add(tmpItem);

            tmpItem = new SearchItem();
            tmpItem.itemNameLang1 = "招牌菜";
            tmpItem.itemNameLang2 = "Signature Dish";
            tmpItem.itemSearchId = "cpopulartag";
            searchs.add(tmpItem);

            tmpItem = new SearchItem();
            tmpItem.itemNameLang1 = "電話";
            tmpItem.itemNameLang2 = "Phone Number";
            tmpItem.itemSearchId = "phone";
            searchs.add(tmpItem);

            keywordView.setCell(keywords, searchs);
        } else {

            SearchItem tmpItem = new SearchItem();
            // Both language fields take the same resource string, so the label follows the device
            // locale rather than the lang1/lang2 choice.
            tmpItem.itemNameLang1 = getString(2131165829);
            tmpItem.itemNameLang2 = getString(2131165829);
            tmpItem.itemSearchId = "cname";
            searchs.add(tmpItem);

            tmpItem = new SearchItem();
            tmpItem.itemNameLang1 = getString(2131165578);
            tmpItem.itemNameLang2 = getString(2131165578);
            tmpItem.itemSearchId = "caddr";
            searchs.add(tmpItem);

            tmpItem = new SearchItem();
            tmpItem.itemNameLang1 = getString(2131165593);
            tmpItem.itemNameLang2 = getString(2131165593);
            tmpItem.itemSearchId = "csign";
            searchs.add(tmpItem);

            tmpItem = new SearchItem();
            tmpItem.itemNameLang1 = getString(2131165579);
            tmpItem.itemNameLang2 = getString(2131165579);
            tmpItem.itemSearchId = "phone";
            searchs.add(tmpItem);

            keywordView.setCell(keywords, searchs);
        }

    }

    @Override
    protected void resetSearch() {
        // Clears every selection; ae only when it was created.
        area.setSelected(null);
        landmark.setSelected(null);
        district.setSelected(null);
        cuisine.setSelected(null);
        dish.setSelected(null);
        restauranttypes.setSelected(null);
        price.setSelected(null);
        keywords.setSelected(null);
        if (ae != null) {
            ae.setSelected(null);
        }
        // Custom text is cleared before the grid is rebuilt, so the new grid starts empty, and the
        // visible edit text is cleared last.
        keywords.setCustomText("");
        initKeywordGrid(keywordView);
        keywordView.keywordText.setText("");
    }

    @Override
    public void saveSearchState(Bundle bundle) {
        // A null bundle is ignored. The keys here must match those in restoreSearchState, or a
        // restored cell loses its state.
        if (null != bundle) {
            SearchManager.addCellStateToBundle(bundle, area, "area");
            SearchManager.addCellStateToBundle(bundle, district, "district");
            SearchManager.addCellStateToBundle(bundle, landmark, "landmark");
            SearchManager.addCellStateToBundle(bundle, cuisine, "cuisine");
            SearchManager.addCellStateToBundle(bundle, dish, "dish");
            SearchManager.addCellStateToBundle(bundle, restauranttypes, "restauranttypes");
            SearchManager.addCellStateToBundle(bundle, price, "price");
            SearchManager.addCellStateToBundle(bundle, keywords, "keywords");
            if (ae != null) {
                SearchManager.addCellStateToBundle(bundle, ae, "ae");
            }
        }
    }

    @Override
    public void restoreSearchState(Bundle bundle) {
        // Only cells created in initiateSearchCell are restored; ae is skipped when absent, so a
        // bundle saved with ae does not fail here.
        if (null != bundle) {
            SearchManager.getSavedCellState(bundle, area, "area");
            SearchManager.getSavedCellState(bundle, district, "district");
            SearchManager.getSavedCellState(bundle, landmark, "landmark");
            SearchManager.getSavedCellState(bundle, cuisine, "cuisine");
            SearchManager.getSavedCellState(bundle, dish, "dish");
            SearchManager.getSavedCellState(bundle, restauranttypes, "restauranttypes");
            SearchManager.getSavedCellState(bundle, price, "price");
            SearchManager.getSavedCellState(bundle, keywords, "keywords");
            if (ae != null) {
                SearchManager.getSavedCellState(bundle, ae, "ae");
            }
        }
    }

    @Override
    public void restoreKeywordView() {
        // Guards against a call before the keyword view or keyword cell exist; it then does
        // nothing.
        if (this.keywordView != null && this.keywords != null) {
            this.keywordView.restoreEditText(keywords.getCustomText(), keywords.getSelectedId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking runs only for region "cn". onPause checks the same condition, so every
        // onPageStart has a matching onPageEnd.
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
