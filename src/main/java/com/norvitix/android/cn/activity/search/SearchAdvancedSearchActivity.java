/*
 * Builds the advanced search screen from DetailSearchCell filters and combines their selections
 * into a condition string through RestaurantManager. onCreate sends a view, applies the title and
 * source page from the intent extras, and disables the OK button. initiateSearchCell wires the
 * location cells per region: for th, id, ph, my and in, area links to district and district links
 * to landmark; elsewhere only district links to landmark. The keyword list is kept in a field so
 * resetSearch can hand the same list back to the keyword view. Cell state is saved and restored
 * through SearchManager under fixed keys.
 */
package com.norvitix.android.cn.activity.search;

import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.search.DetailSearchCell.SearchType;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.search.SearchItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchAdvancedSearchActivity extends RefineSearchBaseActivity {

    /**
     * Header title taken from the "title" extra; it is left unset when the intent has no extras.
     */
    String title;

    DetailSearchCell area;
    DetailSearchCell district;
    DetailSearchCell landmark;
    DetailSearchCell cuisine;
    DetailSearchCell dish;
    DetailSearchCell restauranttypes;
    DetailSearchCell price;
    DetailSearchCell keywords;
    DetailSearchCell ae;

    /**
     * Source page from the key_from_page extra; stays null when there are no extras.
     */
    private String fromPage = null;

    protected final String TAG = "SearchAdvancedSearchActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent on every creation, including recreation with a saved state.
        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".AdvSearch"),
                new HashMap<String, String>());
        Bundle b = getIntent().getExtras();
        if (b != null) {
            title = b.getString("title");
            // The title is applied only when extras exist, so without them the header keeps its
            // default text.
            setHeaderTitle(title);

            fromPage = b.getString("key_from_page");
            trackGAEventSearchAdvFilter();
        }

        // okBtn starts disabled, and resetSearch disables it again; nothing in this class enables
        // it.
        header.setShowTextBackBtn(false);
        okBtn.setEnabled(false);
    }

    private void trackGAEventSearchAdvFilter() {
        // The event is sent only when isFromHome accepts fromPage, and it carries that value under
        // "sr".
        if (GAApiManager.getInstcance().isFromHome(fromPage)) {
            HashMap<String, String> detailDict = new HashMap<String, String>();
            detailDict.put("sr", fromPage);
            GAManager.getInstance().trackEvent(this, "Search Related",
                    "or.search.adv.filter", detailDict);
        }
    }

    @Override
    protected void trackGaSearchToSR1() {
        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".AdvSearch.SR1"),
                new HashMap<String, String>());
    }

    @Override
    protected void initiateSearchCell() {
        area = new DetailSearchCell(this, SearchType.area);
        addCell(area);
        district = new DetailSearchCell(this, SearchType.district);
        addCell(district);
        landmark = new DetailSearchCell(this, SearchType.landmark);
        // The five regions th, id, ph, my and in share identical wiring: district is flagged
        // isArea with its landmark UI disabled, area points to district, and district points to
        // landmark, giving a three-level chain. Example: with REGION "my", area.landmarkCell is
        // district and district.landmarkCell is landmark.
        if (Constants.REGION.equals("th")) {
            district.isArea = true;
            district.setLandmarkEnableUI(false);
            area.landmarkCell = district;
            landmark.setLandmarkEnableUI(false);
            district.landmarkCell = landmark;
        } else if (Constants.REGION.equals("id")) {
            district.isArea = true;
            district.setLandmarkEnableUI(false);
            area.landmarkCell = district;
            landmark.setLandmarkEnableUI(false);
            district.landmarkCell = landmark;
        } else if (Constants.REGION.equals("ph")) {
            district.isArea = true;
            district.setLandmarkEnableUI(false);
            area.landmarkCell = district;
            landmark.setLandmarkEnableUI(false);
            district.landmarkCell = landmark;
        } else if (Constants.REGION.equals("my")) {
            district.isArea = true;
            district.setLandmarkEnableUI(false);
            area.landmarkCell = district;
            landmark.setLandmarkEnableUI(false);
            district.landmarkCell = landmark;
        } else if (Constants.REGION.equals("in")) {
            district.isArea = true;
            district.setLandmarkEnableUI(false);
            area.landmarkCell = district;
            landmark.setLandmarkEnableUI(false);
            district.landmarkCell = landmark;
        } else {
            // In every other region area gets no linked cell; only district points to the disabled
            // landmark.
            landmark.setLandmarkEnableUI(false);
            district.landmarkCell = landmark;
        }
        // Landmark is added only after its links are set, whichever branch ran.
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

        String regionId = SettingManager.getCurrentRegion();
        String langId = SettingManager.getStringFromPreference("CurrentLanguage");
        // Whether ae exists depends only on shouldShowAEContent; otherwise the field stays null.
        if (SettingManager.shouldShowAEContent()) {
            ae = new DetailSearchCell(this, SearchType.ae);
            addCell(ae);
        }

    }

    @Override
    protected String getSearchCondition() {
        // Positional arguments are the same as in the reservation screen; the ae selection is not
        // part of the condition.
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

    /**
     * Null until initKeywordGrid runs. resetSearch passes it to resetEditText, so the grid has to
     * be built before a reset.
     */
    private List<SearchItem> searchs;

    @Override
    protected void initKeywordGrid(DetailSearchKeywordView keywordView) {
        // Each call replaces the field with a new list, and the keyword view is given this new
        // list.
        searchs = new ArrayList<SearchItem>();
        // For "hk" the labels are literal and the signature item uses "cpopulartag"; other regions
        // use resource labels and "csign".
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
            // locale.
            tmpItem.itemNameLang1 = getString(2131165577);
            tmpItem.itemNameLang2 = getString(2131165577);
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
        area.setSelected(null);
        landmark.setSelected(null);
        district.setSelected(null);
        cuisine.setSelected(null);
        dish.setSelected(null);
        restauranttypes.setSelected(null);
        price.setSelected(null);
        keywords.setSelected(null);
        keywords.setCustomText("");
        // Unlike a full rebuild, this hands the keyword view the list from the last
        // initKeywordGrid call and asks it to clear its edit text.
        this.keywordView.resetEditText(searchs);
        if (ae != null) {
            ae.setSelected(null);
        }
        // The OK button goes back to disabled after a reset, as in onCreate.
        okBtn.setEnabled(false);
    }

    @Override
    public void saveSearchState(Bundle bundle) {
        // A null bundle is ignored. The keys must match those used in restoreSearchState.
        if (null != bundle) {
            SearchManager.addCellStateToBundle(bundle, area, "area");
            SearchManager.addCellStateToBundle(bundle, district, "district");
            SearchManager.addCellStateToBundle(bundle, landmark, "landmark");
            SearchManager.addCellStateToBundle(bundle, cuisine, "cuisine");
            SearchManager.addCellStateToBundle(bundle, dish, "dish");
            SearchManager.addCellStateToBundle(bundle, restauranttypes, "restauranttypes");
            SearchManager.addCellStateToBundle(bundle, price, "price");
            SearchManager.addCellStateToBundle(bundle, keywords, "keywords");
            SearchManager.addCellStateToBundle(bundle, ae, "ae");
        }
    }

    @Override
    public void restoreSearchState(Bundle bundle) {
        // Reads each cell back under the same key it was saved with; a null bundle leaves the
        // cells unchanged.
        if (null != bundle) {
            SearchManager.getSavedCellState(bundle, area, "area");
            SearchManager.getSavedCellState(bundle, district, "district");
            SearchManager.getSavedCellState(bundle, landmark, "landmark");
            SearchManager.getSavedCellState(bundle, cuisine, "cuisine");
            SearchManager.getSavedCellState(bundle, dish, "dish");
            SearchManager.getSavedCellState(bundle, restauranttypes, "restauranttypes");
            SearchManager.getSavedCellState(bundle, price, "price");
            SearchManager.getSavedCellState(bundle, keywords, "keywords");
            SearchManager.getSavedCellState(bundle, ae, "ae");
        }
    }

    @Override
    protected void recoverBtn() {
        // When the inherited priceRange flag is set, the header's text button is cleared; the text
        // back button is hidden either way, as in onCreate.
        if (priceRange) {
            header.setTextBtn("");
        }

        header.setShowTextBackBtn(false);
    }

    @Override
    public void restoreKeywordView() {
        // Does nothing until both the keyword view and the keyword cell exist.
        if (this.keywordView != null && this.keywords != null) {
            this.keywordView.restoreEditText(keywords.getCustomText(), keywords.getSelectedId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking runs only for region "cn". onPause checks the same condition, so starts
        // and ends stay paired.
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
