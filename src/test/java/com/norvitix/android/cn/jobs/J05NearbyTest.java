package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.map.RestaurantListOnMapActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListNoUpdateActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantListBaseActivity;
import com.norvitix.android.cn.activity.search.NearbySearchActivity;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.service.GPSService;
import com.norvitix.android.cn.manager.SearchManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: restaurants near the device, by score and by distance, refined, and on a map. */
@RunWith(RobolectricTestRunner.class)
public class J05NearbyTest {
    /** A refine form's choice outlives the screens (until its list closes): leave none to other tests. */
    @After
    public void forgetTheRefineChoice() {
        SearchManager.getInstance().setSearchState(null);
    }

    /** No fix yet: the location service, one per process, starts afresh with this test's app. */
    static void unlocated() throws Exception {
        Field service = GeneralServiceFactory.class.getDeclaredField("gpsService");
        service.setAccessible(true);
        if (service.get(null) != null) {
            ((GPSService) service.get(null)).stopGPS();
        }
        service.set(null, null);
    }

    /** The home page of a device with a network fix there, once the location service (started by the home page) has it. */
    static Activity homeAt(double lat, double lng) throws Exception {
        unlocated();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Activity home = ListJobs.home();
        GPSService service = GeneralServiceFactory.getGPSService(NorvitixApp.getNorvitixApp());
        for (long end = System.currentTimeMillis() + 20000; service.getLocationByCondition() == null && System.currentTimeMillis() < end;) {
            Screens.follow(home, 100);
        }
        return home;
    }

    @Test
    public void browsesNearbyRestaurantsOnAListAndAMap() throws Exception {
        Activity home = homeAt(31.2288, 121.4708);
        ListJobs.tap(home.findViewById(R.id.index_page_icon_linear_layout), "附近餐厅");
        Activity nearby = Screens.follow(home, 1500);
        assertEquals(NearbyListActivity.class, nearby.getClass());
        List<String> byScore = Screens.texts(nearby);
        assertTrue(byScore.toString(), byScore.contains("1. 鼎香小笼 (人民广场店) (黄浦区)") && byScore.contains("571m"));

        ListJobs.tap(nearby, "全部餐厅");
        List<String> byDistance = Screens.texts(Screens.follow(nearby, 1000));
        assertTrue(byDistance.toString(), byDistance.contains("1. 老弄堂本帮菜 (黄浦区)") && byDistance.contains("2. 川味坊火锅 (黄浦区)"));

        nearby.findViewById(R.id.drop_img_btn1).performClick();
        Activity form = Screens.follow(nearby, 800);
        assertEquals(NearbySearchActivity.class, form.getClass());
        ListJobs.tap(form, "菜系");
        ListJobs.tap(form.findViewById(R.id.detail_search_list), "本帮菜");
        Screens.follow(form, 600);
        ListJobs.tap(form, "确定");
        shadowOf(nearby).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Screens.follow(nearby, 1000);
        assertEquals(new LinkedHashSet<String>(Arrays.asList("10003", "10001")), ListJobs.ids(nearby));

        nearby.findViewById(R.id.drop_img_btn2).performClick();
        Activity map = Screens.follow(nearby, 1500);
        assertEquals(RestaurantListOnMapActivity.class, map.getClass());
        assertTrue(Screens.texts(map).toString(), Screens.texts(map).contains("老弄堂本帮菜 (黄浦区)"));
        ListJobs.tap(map, "老弄堂本帮菜");
        assertEquals("10003", ListJobs.started(map).getStringExtra("poiId"));
    }

    /** As the detail page's "nearby restaurants" row opens it: around 川味坊火锅, by distance, then by popularity. */
    @Test
    public void listsRestaurantsAroundARestaurant() throws Exception {
        TestApp.ready();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyListNoUpdateActivity.class);
        intent.putExtra("lat", 31.2315f).putExtra("long", 121.47f);
        Activity around = Screens.follow(Screens.start(intent), 1500);
        List<String> byDistance = Screens.texts(around);
        assertTrue(byDistance.toString(), byDistance.contains("1. 川味坊火锅 (黄浦区)") && byDistance.contains("2. 老弄堂本帮菜 (黄浦区)"));

        ListJobs.tap(around, "按人气");
        List<String> byScore = Screens.texts(Screens.follow(around, 1000));
        assertTrue(byScore.toString(), byScore.contains("1. 鼎香小笼 (人民广场店) (黄浦区)") && byScore.contains("2. 川味坊火锅 (黄浦区)"));
    }

    @Test
    public void withoutAFixTheNearbyListAsksToTurnOnLocation() throws Exception {
        unlocated();
        Activity home = ListJobs.home();
        ListJobs.tap(home.findViewById(R.id.index_page_icon_linear_layout), "附近餐厅");
        RestaurantListBaseActivity nearby = (RestaurantListBaseActivity) Screens.start(ListJobs.started(home));
        Intent popup = ListJobs.started(nearby);
        assertEquals(AlertPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(R.string.str_nearrest_no_location_title, popup.getIntExtra("titleResId", 0));
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.no_result_rlayout).getVisibility());
        assertTrue(ListJobs.ids(nearby).isEmpty());
    }
}
