/*
 * Exercises the online-booking journey in Robolectric. One test opens the booking list from the
 * home page's booking icon, checks which restaurant ids it shows, then refines it by cuisine. The
 * other signs a user in, follows a listed restaurant to its page and then to the table-map booking
 * page. Its WebView URL and the page the local API serves for it are then checked. Each step works
 * on the activity or intent that the previous Screens call returned.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.norvitix.android.cn.LocalApi;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.OverviewViewV2;
import com.norvitix.android.cn.activity.overview.RestaurantReservationOnTableMapActivity;
import com.norvitix.android.cn.activity.restaurant.ReservationListActivity;
import com.norvitix.android.cn.activity.search.ReservationSearchActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J17: restaurants that take bookings, refined, and the table-booking page. */
@RunWith(RobolectricTestRunner.class)
public class J17BookingTest {
    @Test
    public void listsRestaurantsThatTakeBookings() throws Exception {
        Activity home = TestApp.home();
        // The booking entry is found by its visible label inside the home page's icon row, so
        // changing that label breaks both tests.
        Screens.tap(home.findViewById(R.id.index_page_icon_linear_layout), "网上订座");
        Activity list = Screens.loaded(home);
        assertEquals(ReservationListActivity.class, list.getClass());
        // Set equality ignores order here; what matters is that the expected set leaves out 10003.
        assertEquals(new LinkedHashSet<String>(Arrays.asList("10001", "10002", "10004", "10005", "10006")), Screens.ids(list));

        assertEquals(ReservationSearchActivity.class, Screens.refine(list, "菜系", "本帮菜").getClass());
        // Ids are read again from the original list activity, not from the refine screen returned
        // above, so the list itself must narrow to 10001.
        assertEquals(Collections.singleton("10001"), Screens.ids(list));
    }

    /** From a booking list's row to its restaurant's page, whose "reserve" row opens the table-booking page for the signed-in user. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void booksATableFromTheRestaurantPage() throws Exception {
        Activity home = TestApp.home();
        // The served page's 已登录：diner check below depends on this sign-in.
        TestApp.login("diner", "diner123");
        Screens.tap(home.findViewById(R.id.index_page_icon_linear_layout), "网上订座");
        Activity list = Screens.loaded(home);
        Screens.tap(list, "2. 外滩江景扒房");
        // Screens.next reads the intent the tap started; the row numbered 2 must point at
        // restaurant 10002.
        Intent opened = Screens.next(list);
        assertEquals("10002", opened.getStringExtra("poiId"));
        Activity detail = Screens.follow(Screens.start(opened), 2500);
        // More than one OverviewViewV2 may sit in the view tree, so only the one for 10002 gets
        // the booking tap.
        for (OverviewViewV2 page : Screens.views(detail.getWindow().getDecorView(), OverviewViewV2.class)) {
            if (page.getPoiId().equals("10002")) {
                Screens.tap(page, "网上订座");
            }
        }
        Activity booking = Screens.follow(detail, 1500);
        assertEquals(RestaurantReservationOnTableMapActivity.class, booking.getClass());
        String url = shadowOf((WebView) booking.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is fixed; the value of the tt parameter is not asserted.
        assertTrue(url, url.startsWith(LocalApi.start() + "/page/tablemap?poi=10002&tt="));
        // Fetching the URL from the local API checks that the page names both the restaurant and
        // the signed-in user.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("外滩江景扒房") && page.contains("已登录：diner"));
        }

        // A copy of the booking intent without ssoToken stands for a guest, whose WebView must
        // load the intent's url extra exactly as given.
        Intent asGuest = new Intent(booking.getIntent());
        asGuest.removeExtra("ssoToken");
        Activity guest = Screens.start(asGuest);
        assertEquals(booking.getIntent().getStringExtra("url"), shadowOf((WebView) guest.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
