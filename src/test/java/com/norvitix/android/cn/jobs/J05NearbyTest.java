/*
 * Follows the nearby-restaurant lists in three ways. The first is from the home page with a device
 * position set through TestApp.homeAt, the second from a fixed point as the detail page opens the
 * list, and the third from the home page with no position. The first test goes from score order to
 * distance order, touches a pin on the map, refines by cuisine and opens a restaurant from the map
 * list. touch turns a latitude and longitude into a screen tap on the first MapView of a screen.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.map.RestaurantListOnMapActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListNoUpdateActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantListBaseActivity;
import com.norvitix.android.cn.activity.search.NearbySearchActivity;
import com.norvitix.android.cn.popup.AlertPopupActivity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: restaurants near the device, by score and by distance, refined, and on a map. */
@RunWith(RobolectricTestRunner.class)
public class J05NearbyTest {
    @Test
    public void browsesNearbyRestaurantsOnAListAndAMap() throws Exception {
        Activity home = TestApp.homeAt(31.2288, 121.4708);
        Screens.tap(home.findViewById(R.id.index_page_icon_linear_layout), "附近餐厅");
        Activity nearby = Screens.loaded(home);
        assertEquals(NearbyListActivity.class, nearby.getClass());
        List<String> byScore = Screens.texts(nearby);
        // The list opens ordered by score, and each row carries its distance from the device, such
        // as 571m.
        assertTrue(byScore.toString(), byScore.contains("1. 鼎香小笼 (人民广场店) (黄浦区)") && byScore.contains("571m"));

        // 全部餐厅 reloads the list by distance, so the nearest restaurant, 老弄堂本帮菜, comes first.
        Screens.tap(nearby, "全部餐厅");
        List<String> byDistance = Screens.texts(Screens.loaded(nearby));
        assertTrue(byDistance.toString(), byDistance.contains("1. 老弄堂本帮菜 (黄浦区)") && byDistance.contains("2. 川味坊火锅 (黄浦区)"));
        nearby.findViewById(R.id.drop_img_btn2).performClick();
        Activity pins = Screens.follow(nearby, 1500);
        touch(pins, 31.2315, 121.47); // pin 2, 川味坊火锅's, where the map shows it
        assertTrue(Screens.texts(pins).toString(), Screens.texts(pins).contains("川味坊火锅 (黄浦区)"));
        Screens.pressBack(pins);

        assertEquals(NearbySearchActivity.class, Screens.refine(nearby, "菜系", "本帮菜").getClass());
        // LinkedHashSet equality is plain set equality, so only which restaurants remain after
        // refining is checked, not their order.
        assertEquals(new LinkedHashSet<String>(Arrays.asList("10003", "10001")), Screens.ids(nearby));

        nearby.findViewById(R.id.drop_img_btn2).performClick();
        Activity map = Screens.follow(nearby, 1500);
        assertEquals(RestaurantListOnMapActivity.class, map.getClass());
        assertTrue(Screens.texts(map).toString(), Screens.texts(map).contains("老弄堂本帮菜 (黄浦区)"));
        Screens.tap(map, "老弄堂本帮菜");
        // Tapping a row of the map list starts the detail page with that restaurant's id as poiId.
        assertEquals("10003", Screens.next(map).getStringExtra("poiId"));
    }

    /** A finger's tap on the screen where the map shows the point. */
    private static void touch(Activity a, double lat, double lng) throws Exception {
        // The first MapView in the window's view tree is used; a screen without one fails at
        // get(0).
        MapView map = Screens.views(a.getWindow().getDecorView(), MapView.class).get(0);
        float[] at = map.toScreen(lat, lng);
        // The touch lands 4 pixels above the point's screen position, on the pin drawn there, as
        // J08CallAndMapTest checks with pinAt; the short follow then lets the tap's result show.
        Screens.touchOnScreen(map, at[0], at[1] - 4);
        Screens.follow(a, 300);
    }

    /** As the detail page's "nearby restaurants" row opens it: around 川味坊火锅, by distance, then by popularity. */
    @Test
    public void listsRestaurantsAroundARestaurant() throws Exception {
        TestApp.ready();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyListNoUpdateActivity.class);
        // The position goes as float extras under the keys "lat" and "long". Here it is 川味坊火锅's
        // own point, so that restaurant comes first by distance.
        intent.putExtra("lat", 31.2315f).putExtra("long", 121.47f);
        Activity around = Screens.loaded(Screens.start(intent));
        List<String> byDistance = Screens.texts(around);
        assertTrue(byDistance.toString(), byDistance.contains("1. 川味坊火锅 (黄浦区)") && byDistance.contains("2. 老弄堂本帮菜 (黄浦区)"));

        // 按人气 reorders the same neighbourhood by popularity, putting 鼎香小笼 ahead of 川味坊火锅.
        Screens.tap(around, "按人气");
        List<String> byScore = Screens.texts(Screens.loaded(around));
        assertTrue(byScore.toString(), byScore.contains("1. 鼎香小笼 (人民广场店) (黄浦区)") && byScore.contains("2. 川味坊火锅 (黄浦区)"));
    }

    @Test
    public void withoutAFixTheNearbyListAsksToTurnOnLocation() throws Exception {
        // TestApp.home sets no device position, unlike homeAt in the first test.
        Activity home = TestApp.home();
        Screens.tap(home.findViewById(R.id.index_page_icon_linear_layout), "附近餐厅");
        // The list is started by hand from the intent the home page started, so the intent it
        // starts in turn can be read next.
        RestaurantListBaseActivity nearby = (RestaurantListBaseActivity) Screens.start(Screens.next(home));
        Intent popup = Screens.next(nearby);
        assertEquals(AlertPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(R.string.str_nearrest_no_location_title, popup.getIntExtra("titleResId", 0));
        // Besides the alert, the list shows its empty-result layout and holds no restaurant ids.
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.no_result_rlayout).getVisibility());
        assertTrue(Screens.ids(nearby).isEmpty());
    }
}
