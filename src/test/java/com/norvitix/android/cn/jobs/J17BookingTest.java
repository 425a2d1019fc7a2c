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
import com.norvitix.android.cn.activity.overview.RestaurantReservationOnTableMapActivity;
import com.norvitix.android.cn.activity.restaurant.ReservationListActivity;
import com.norvitix.android.cn.activity.search.ReservationSearchActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: restaurants that take bookings, refined, and the table-booking page. */
@RunWith(RobolectricTestRunner.class)
public class J17BookingTest {
    @Test
    public void listsRestaurantsThatTakeBookings() throws Exception {
        Activity home = ListJobs.home();
        ListJobs.tap(home.findViewById(R.id.index_page_icon_linear_layout), "网上订座");
        Activity list = Screens.follow(home, 1500);
        assertEquals(ReservationListActivity.class, list.getClass());
        assertEquals(new LinkedHashSet<String>(Arrays.asList("10001", "10002", "10004", "10005", "10006")), J06RandomPickTest.ids(list));

        list.findViewById(R.id.drop_img_btn1).performClick();
        Activity form = Screens.follow(list, 800);
        assertEquals(ReservationSearchActivity.class, form.getClass());
        ListJobs.tap(form, "菜系");
        ListJobs.tap(form.findViewById(R.id.detail_search_list), "本帮菜");
        Screens.follow(form, 600);
        ListJobs.tap(form, "确定");
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Screens.follow(list, 1000);
        assertEquals(Collections.singleton("10001"), J06RandomPickTest.ids(list));
    }

    /** The page as the detail page's "reserve" row opens it: the restaurant's table-map address, the signed-in user's transit token appended. */
    @Test
    public void opensTheTableBookingPage() throws Exception {
        String url = LocalApi.start() + "/page/tablemap?poi=10001";
        Intent guest = new Intent(RuntimeEnvironment.getApplication(), RestaurantReservationOnTableMapActivity.class)
                .putExtra("url", url).putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.app_reserve_btn_text));
        Activity page = Screens.start(guest);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(Screens.texts(page).contains("网上订座"));

        Activity signedIn = Screens.start(new Intent(guest).putExtra("ssoToken", "S1/2"));
        assertEquals(url + "&tt=S1%2F2", shadowOf((WebView) signedIn.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
