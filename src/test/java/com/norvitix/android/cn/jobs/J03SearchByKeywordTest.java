/*
 * Follows a keyword search from the home page's quick search box: typing shows tips, tapping a
 * shop tip opens its detail, and Enter opens the result list. The nearby toggle sends the same
 * text to the nearby list instead. tip() taps the first tip of a given type and returns the intent
 * it starts, so each kind of tip can be checked by the search condition it builds.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.model.search.SearchTip;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: the home page's quick search box, its tips, and the result list. */
@RunWith(RobolectricTestRunner.class)
public class J03SearchByKeywordTest {
    @Test
    public void searchesByKeywordFromTheHomePage() throws Exception {
        Activity home = TestApp.home();
        EditText what = (EditText) home.findViewById(R.id.what_to_eat);
        // Focus comes before the text so the box is active when the tips load; the 1000 ms follow
        // lets them arrive.
        what.requestFocus();
        what.setText("小笼");
        Screens.follow(home, 1000);
        List<String> tips = Screens.texts(home);
        assertTrue(tips.toString(), tips.contains("鼎香小笼 (人民广场店) (黄浦区)") && tips.contains("鼎香小笼 (陆家嘴店) (陆家嘴)"));

        // A shop tip opens that shop's overview directly, with its poiId.
        Screens.tap(home.findViewById(R.id.header_list), "鼎香小笼 (人民广场店)");
        Intent shop = Screens.next(home);
        assertEquals(OverviewViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("10001", shop.getStringExtra("poiId"));

        // Enter in the box runs the full search and opens the result list.
        what.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Activity results = Screens.loaded(home);
        assertEquals(SearchResultListActivity.class, results.getClass());
        List<String> rows = Screens.texts(results);
        assertTrue(rows.toString(), rows.contains("鼎香小笼 (人民广场店) (黄浦区)") && rows.contains("显示已结业餐厅"));
        // 陆家嘴店 is offered as a tip but does not appear among the results.
        assertTrue(rows.toString(), !rows.toString().contains("陆家嘴店"));

        Screens.tap(results, "鼎香小笼 (人民广场店)");
        Intent detail = Screens.next(results);
        assertEquals(OverviewViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10001", detail.getStringExtra("poiId"));
    }

    /** Each kind of tip names its own search: a signature dish by name, a dish by id; the nearby toggle (附近, tapped in the search header) searches around the device with the box's text. */
    @Test
    public void tipKindsAndTheNearbyToggleChooseTheSearch() throws Exception {
        // Latitude first, then longitude.
        Activity home = TestApp.homeAt(31.2288, 121.4708);
        EditText what = (EditText) home.findViewById(R.id.what_to_eat);
        what.requestFocus();
        what.setText("小笼");
        Screens.follow(home, 1000);
        // A type-3 tip searches by the dish's name; a type-7 tip searches by dish id.
        assertEquals("&keyword=&search_type=csign小笼包", tip(home, "3").getStringExtra("condition"));
        assertEquals("&dish_id=2001&keyword_where=&search_type=ctag", tip(home, "7").getStringExtra("condition"));

        View nearbyToggle = home.findViewById(R.id.index_gap_quick_search_where_to_eat_checkbox);
        // Touches the toggle at its centre through the screen so its own touch handling runs.
        Screens.touchOnScreen(nearbyToggle, nearbyToggle.getWidth() / 2f, nearbyToggle.getHeight() / 2f);
        assertEquals("附近", ((ToggleButton) nearbyToggle).getText().toString());
        what.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent nearby = Screens.next(home);
        assertEquals(NearbyListActivity.class.getName(), nearby.getComponent().getClassName());
        // The nearby search carries the text URL-encoded under bundle_search_key, not under
        // condition.
        assertEquals("&search_type=ctag&keyword=%E5%B0%8F%E7%AC%BC%E5%8C%85", nearby.getStringExtra("bundle_search_key"));
        // Starting that intent lists chain 501 and restaurant 10001; Set equality does not check
        // their order.
        assertEquals(new LinkedHashSet<String>(Arrays.asList("chain 501", "10001")), Screens.ids(Screens.loaded(Screens.start(nearby))));
    }

    /** Taps the first tip of a type; returns the search it starts. */
    private static Intent tip(Activity home, String type) {
        ListView tips = (ListView) home.findViewById(R.id.header_list);
        for (int i = 0; i < tips.getCount(); i++) {
            // Cast to SearchTip, as every row of the header list is expected to be a tip.
            if (type.equals(((SearchTip) tips.getItemAtPosition(i)).tipsType)) {
                tips.performItemClick(null, i, i);
                return Screens.next(home);
            }
        }
        // No tip of that type was shown.
        throw new AssertionError("no tip of type " + type);
    }
}
