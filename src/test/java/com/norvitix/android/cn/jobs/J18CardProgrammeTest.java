/*
 * Checks the card-programme list, opened from the home page's card-offer icon at a fixed device
 * location. It shows two restaurants and narrows to one by cuisine. Opening that restaurant's
 * detail passes the card flag, and the nearby tab lists only the restaurant close to the set
 * location.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.restaurant.AmericanExpressActivity;
import com.norvitix.android.cn.activity.restaurant.AmericanExpressNearbyListActivity;
import com.norvitix.android.cn.activity.search.AmericanExpressSearchActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the card programme's restaurants, refined, and those near the device. */
@RunWith(RobolectricTestRunner.class)
public class J18CardProgrammeTest {
    @Test
    public void listsCardProgrammeRestaurants() throws Exception {
        // The coordinates given here are what the nearby list at the end is measured from.
        Activity home = TestApp.homeAt(31.2395, 121.4895);
        Screens.tap(home.findViewById(R.id.index_page_icon_linear_layout), "信用卡优惠");
        Activity list = Screens.loaded(home);
        assertEquals(AmericanExpressActivity.class, list.getClass());
        assertEquals(new LinkedHashSet<String>(Arrays.asList("10002", "10005")), Screens.ids(list));

        assertEquals(AmericanExpressSearchActivity.class, Screens.refine(list, "菜系", "日本菜").getClass());
        assertEquals(Collections.singleton("10005"), Screens.ids(list));
        Screens.tap(list, "1. 静安鮨处");
        Intent detail = Screens.next(list);
        assertEquals("10005", detail.getStringExtra("poiId"));
        // The ae extra set to true marks the detail as opened from this programme's list.
        assertTrue(detail.getBooleanExtra("ae", false));

        // The nearby tab is tapped on the refined list, yet it yields 10002, which the cuisine
        // refine had removed.
        Screens.tap(list, "附近");
        Activity nearby = Screens.loaded(list);
        assertEquals(AmericanExpressNearbyListActivity.class, nearby.getClass());
        assertEquals(Collections.singleton("10002"), Screens.ids(nearby));
    }
}
