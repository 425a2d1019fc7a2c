/*
 * Checks how SearchResultListActivity builds its shared restaurant list: the order of sponsor rows
 * parsed from a reply, the closed-restaurant row and no-result notice that reveal closed
 * restaurants, and when paging stops. Each test opens its own screen through results() and then
 * reads the activity's list fields directly. ids() turns the rows into short labels, so a whole
 * list can be checked against one expected list.
 */
package com.norvitix.android.cn.activity.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.model.poi_detail.RestaurantListAdItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantSponsorChainListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared list's rules: sponsor rows, closed restaurants, paging. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantListRulesTest {
    /**
     * Search condition shared by two tests; its results are expected to hold a closed-restaurant
     * row.
     */
    private static final String QUICK_SEARCH = "&keyword=%E5%B0%8F%E7%AC%BC&keyword_where=&search_type=ctag";

    /**
     * TestApp.ready() runs before the screen starts, the condition goes in as the condition extra,
     * and Screens.loaded waits for the first results before the cast.
     */
    private static SearchResultListActivity results(String condition) throws Exception {
        TestApp.ready();
        return (SearchResultListActivity) Screens.loaded(Screens.start(SearchResultListActivity.class, "condition", condition));
    }

    private static List<String> ids(List<RestaurantListItem> items) {
        List<String> ids = new ArrayList<String>();
        for (RestaurantListItem item : items) {
            // The checks run in this order because closed cells and ad rows are
            // RestaurantListItems too and would otherwise fall through to their poiId; the cast
            // relies on isSponsorChain being set only on RestaurantSponsorChainListItem rows.
            ids.add(item instanceof ClosedRestaurantCell ? "closed" : item instanceof RestaurantListAdItem ? "ad" : item.isSponsorChain ? ((RestaurantSponsorChainListItem) item).chainId : item.poiId);
        }
        return ids;
    }

    @Test
    public void sponsorRowsComeInTheirPositionsChainsBeforeRestaurantsOnATie() throws Exception {
        SearchResultListActivity list = results(QUICK_SEARCH);
        // Poi a is at position 2, poi b at 1 and chain c at 2, so b comes first, and on the tie at
        // 2 chain c goes before a even though the pois come first in the reply.
        String json = "{\"Root\":{\"Data\":[{\"SponsorPois\":{\"Poi\":[{\"Id\":\"a\",\"SponsorItemPosition\":\"2\"},"
                + "{\"Id\":\"b\",\"SponsorItemPosition\":\"1\"}]},\"SponsorChains\":{\"Chain\":[{\"ChainId\":\"c\",\"SponsorItemPosition\":\"2\"}]}}]}}";
        assertEquals(Arrays.asList("b", "c", "a"), ids(list.getSponsorAndChainItemListWithOrder(json)));
    }

    @Test
    public void closedRestaurantsWaitBehindTheirRowOrTheNoResultNotice() throws Exception {
        SearchResultListActivity list = results(QUICK_SEARCH);
        int closedRow = ids(list.currentList).indexOf("closed");
        // The first click opens the closed row, appending closed restaurant 10008 after it;
        // getChildAt with a list index assumes the list is scrolled to the top.
        list.listview.performItemClick(list.listview.getChildAt(closedRow), closedRow, closedRow);
        assertEquals(Arrays.asList("501", "10001", "closed", "10008"), ids(list.currentList));
        // A second click on the same row closes it again.
        list.listview.performItemClick(list.listview.getChildAt(closedRow), closedRow, closedRow);
        assertEquals(Arrays.asList("501", "10001", "closed"), ids(list.currentList));

        // A search matching only closed restaurant 10008 leaves the list empty and shows the
        // notice titled for closed restaurants; clicking the notice fills the list with 10008 and
        // an ad row.
        SearchResultListActivity onlyClosed = results("&shop_id=10008");
        assertTrue(onlyClosed.currentList.isEmpty());
        assertEquals(View.VISIBLE, onlyClosed.noResult.getVisibility());
        assertEquals(onlyClosed.getString(R.string.sr2_look_for_closed_restaurants_title),
                ((TextView) onlyClosed.findViewById(R.id.no_result_title)).getText().toString());
        onlyClosed.noResult.performClick();
        assertEquals(Arrays.asList("10008", "ad"), ids(onlyClosed.currentList));
        // Opening it hands the detail pager each restaurant once.
        onlyClosed.listview.performItemClick(onlyClosed.listviewAdapter.getView(0, null, onlyClosed.listview), 0, 0);
        // The ad row is left out of the restaurantList extra.
        assertEquals(Arrays.asList("10008"), ids(Screens.next(onlyClosed).<RestaurantListItem>getParcelableArrayListExtra("restaurantList")));
    }

    @Test
    public void loadingMoreStopsAtAShortPage() throws Exception {
        SearchResultListActivity list = results("&district_id=101");
        List<String> firstPage = Arrays.asList("10001", "10002", "10004", "ad", "10003", "10005", "10006");
        assertEquals(firstPage, ids(list.currentList));
        assertFalse(list.canLoadMore);
        assertFalse(list.listviewAdapter.getShowLoading());
        // Seven rows but six restaurants: endNum counts restaurants only, and this short first
        // page leaves canLoadMore off.
        assertEquals(6, list.endNum);

        list.canLoadMore = true;
        list.listviewAdapter.setShowLoading(true);
        // A full page 2 (count 20 at limit 20) keeps loading on, moves currentPage to 3 and sets
        // endNum to 40, that is page 2 times limit 20.
        list.updateSearchResult(page("2", "20"));
        assertTrue(list.canLoadMore);
        assertEquals(3, list.currentPage);
        assertEquals(40, list.endNum);

        // The next fetch ends loading and adds no rows, so the list is still the first page.
        list.tryLoadMore();
        Screens.follow(list, 800);
        assertFalse(list.canLoadMore);
        assertFalse(list.listviewAdapter.getShowLoading());
        assertEquals(firstPage, ids(list.currentList));
    }

    /**
     * Only the paging fields are set, each as a string, with the limit fixed at 20.
     */
    private static SearchResult page(String page, String count) {
        SearchResult r = new SearchResult();
        r.page = page;
        r.count = count;
        r.limit = "20";
        return r;
    }
}
