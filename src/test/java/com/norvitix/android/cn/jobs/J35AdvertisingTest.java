/*
 * Checks where sponsored content sits in two restaurant lists. The search results list, opened
 * with a quick-search condition, must put the sponsor chain row first, and tapping that row must
 * open the same list again, filtered to that chain. The buffet list must load its header banner
 * into a WebView and give its one ad row no height while the other rows keep theirs.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.restaurant.BuffetListActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListAdItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J35: a list's sponsor rows and header banner come from its answer; banner ads that get no fill take no room. */
@RunWith(RobolectricTestRunner.class)
public class J35AdvertisingTest {

    @Test
    public void listsSponsorsFirst() throws Exception {
        TestApp.ready();
        // As the home page's quick search opens the results for a typed keyword.
        Activity list = Screens.loaded(Screens.start(SearchResultListActivity.class,
                "condition", RestaurantManager.getQuickSearchConditionString("小笼", "", "", "", 0, 0)));
        // The sponsor chain comes first, then the sponsor restaurant.
        List<String> texts = Screens.texts(list);
        // An index of 0 puts the chain row at the very top; the restaurant row only needs to be
        // present somewhere below it.
        assertTrue(texts.toString(), texts.indexOf("鼎香小笼(全部2间分店)") == 0 && texts.contains("鼎香小笼 (人民广场店) (黄浦区)"));

        ListView rows = (ListView) list.findViewById(R.id.list);
        // Position 0 is the chain row checked above; performItemClick calls the list's item click
        // listener as a tap would.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent chain = Screens.next(list);
        assertEquals(SearchResultListActivity.class.getName(), chain.getComponent().getClassName());
        // The chain row opens the same activity with a condition naming only the chain, without
        // the keyword.
        assertEquals("&chain_id=501", chain.getStringExtra("condition"));
    }

    @Test
    public void showsTheHeaderBannerAndLeavesNoRoomForUnfilledBannerAds() throws Exception {
        TestApp.ready();
        Activity list = Screens.loaded(Screens.start(BuffetListActivity.class, "key_from_page", "Index"));
        WebView banner = (WebView) list.findViewById(R.id.header_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is loaded as data with a base URL, so the image path is looked for in the
        // HTML handed to the WebView, not in a loaded url.
        assertTrue(Shadows.shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("/img/banner/buffet10006.png"));
        ListView rows = (ListView) list.findViewById(R.id.list);
        ListAdapter adapter = rows.getAdapter();
        int ads = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Child i matches adapter item i only while the list sits at its top and has laid out
            // every row.
            View row = rows.getChildAt(i);
            if (adapter.getItem(i) instanceof RestaurantListAdItem) {
                ads++;
                // An unfilled ad keeps its row but at zero height.
                assertEquals(0, row.getHeight());
            } else {
                assertTrue(row.getHeight() > 0);
            }
        }
        // The buffet answer holds exactly one ad row.
        assertEquals(1, ads);
        assertTrue(Screens.texts(list).contains("云端自助餐厅 (徐汇区)"));
    }
}
