package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norvitix.android.cn.LocalApi;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.OverviewViewV2;
import com.norvitix.android.cn.activity.overview.RestaurantReservationOnTableMapActivity;
import com.norvitix.android.cn.activity.restaurant.ReservationListActivity;
import com.norvitix.android.cn.activity.search.ReservationSearchActivity;
import com.norvitix.android.cn.manager.SearchManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J17: restaurants that take bookings, refined, and the table-booking page. */
@RunWith(RobolectricTestRunner.class)
public class J17BookingTest {
    /** A refine form's choice outlives the screens (until its list closes): leave none to other tests. */
    @After
    public void forgetTheRefineChoice() {
        SearchManager.getInstance().setSearchState(null);
    }

    @Test
    public void listsRestaurantsThatTakeBookings() throws Exception {
        Activity home = ListJobs.home();
        ListJobs.tap(home.findViewById(R.id.index_page_icon_linear_layout), "网上订座");
        Activity list = Screens.follow(home, 1500);
        assertEquals(ReservationListActivity.class, list.getClass());
        assertEquals(new LinkedHashSet<String>(Arrays.asList("10001", "10002", "10004", "10005", "10006")), ListJobs.ids(list));

        list.findViewById(R.id.drop_img_btn1).performClick();
        Activity form = Screens.follow(list, 800);
        assertEquals(ReservationSearchActivity.class, form.getClass());
        ListJobs.tap(form, "菜系");
        ListJobs.tap(form.findViewById(R.id.detail_search_list), "本帮菜");
        Screens.follow(form, 600);
        ListJobs.tap(form, "确定");
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Screens.follow(list, 1000);
        assertEquals(Collections.singleton("10001"), ListJobs.ids(list));
    }

    /** From a booking list's row to its restaurant's page, whose "reserve" row opens the table-booking page for the signed-in user. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void booksATableFromTheRestaurantPage() throws Exception {
        Activity home = ListJobs.home();
        TestApp.login("diner", "diner123");
        ListJobs.tap(home.findViewById(R.id.index_page_icon_linear_layout), "网上订座");
        Activity list = Screens.follow(home, 1500);
        ListJobs.tap(list, "2. 外滩江景扒房");
        Intent opened = ListJobs.started(list);
        assertEquals("10002", opened.getStringExtra("poiId"));
        Activity detail = Screens.follow(Screens.start(opened), 2500);
        View row = ListJobs.find(page(detail.getWindow().getDecorView(), "10002"), "网上订座");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        DetailScreens.tap(row);
        Activity booking = Screens.follow(detail, 1500);
        assertEquals(RestaurantReservationOnTableMapActivity.class, booking.getClass());
        String url = shadowOf((WebView) booking.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(LocalApi.start() + "/page/tablemap?poi=10002&tt="));
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("外滩江景扒房") && page.contains("已登录：diner"));
        }

        Intent asGuest = new Intent(booking.getIntent());
        asGuest.removeExtra("ssoToken");
        Activity guest = Screens.start(asGuest);
        assertEquals(booking.getIntent().getStringExtra("url"), shadowOf((WebView) guest.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The detail page's pager page of one restaurant. */
    private static View page(View v, String poiId) {
        if (v instanceof OverviewViewV2) {
            return poiId.equals(((OverviewViewV2) v).getPoiId()) ? v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = page(((ViewGroup) v).getChildAt(i), poiId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
