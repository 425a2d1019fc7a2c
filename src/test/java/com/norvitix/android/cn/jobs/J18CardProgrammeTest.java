package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.activity.restaurant.AmericanExpressActivity;
import com.norvitix.android.cn.activity.restaurant.AmericanExpressNearbyListActivity;
import com.norvitix.android.cn.activity.search.AmericanExpressSearchActivity;
import com.norvitix.android.cn.manager.SearchManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the card programme's restaurants, refined, and those near the device. */
@RunWith(RobolectricTestRunner.class)
public class J18CardProgrammeTest {
    /** A refine form's choice outlives the screens (until its list closes): leave none to other tests. */
    @After
    public void forgetTheRefineChoice() {
        SearchManager.getInstance().setSearchState(null);
    }

    @Test
    public void listsCardProgrammeRestaurants() throws Exception {
        Activity home = J05NearbyTest.homeAt(31.2395, 121.4895);
        ListJobs.tap(home.findViewById(R.id.index_page_icon_linear_layout), "信用卡优惠");
        Activity list = Screens.follow(home, 1500);
        assertEquals(AmericanExpressActivity.class, list.getClass());
        assertEquals(new LinkedHashSet<String>(Arrays.asList("10002", "10005")), ListJobs.ids(list));

        list.findViewById(R.id.drop_img_btn1).performClick();
        Activity form = Screens.follow(list, 800);
        assertEquals(AmericanExpressSearchActivity.class, form.getClass());
        ListJobs.tap(form, "菜系");
        ListJobs.tap(form.findViewById(R.id.detail_search_list), "日本菜");
        Screens.follow(form, 600);
        ListJobs.tap(form, "确定");
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Screens.follow(list, 1000);
        assertEquals(Collections.singleton("10005"), ListJobs.ids(list));
        ListJobs.tap(list, "1. 静安鮨处");
        Intent detail = ListJobs.started(list);
        assertEquals("10005", detail.getStringExtra("poiId"));
        assertTrue(detail.getBooleanExtra("ae", false));

        ListJobs.tap(list, "地图");
        Activity nearby = Screens.follow(list, 1500);
        assertEquals(AmericanExpressNearbyListActivity.class, nearby.getClass());
        assertEquals(Collections.singleton("10002"), ListJobs.ids(nearby));
    }
}
