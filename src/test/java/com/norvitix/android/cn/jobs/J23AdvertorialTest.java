/*
 * Tests the hot news section: the paged list, an advertorial's detail page, and where its buttons
 * lead. One advertorial points to a restaurant and a coupon. Another is about a chain and has no
 * restaurant, so its restaurant button leads to a chain search instead. The list is started afresh
 * before the second advertorial is opened.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.coupon.CouponDetailActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.AdvertorialDetailActivity;
import com.norvitix.android.cn.activity.restaurant.AdvertorialListActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.model.coupon.CouponDetail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: hot news pages, an advertorial and the restaurant, coupon and chain it points to. */
@RunWith(RobolectricTestRunner.class)
public class J23AdvertorialTest {

    /**
     * Each grid's first child is taken as one page, and that page's children are the items on it.
     */
    private static ViewGroup page(Activity list, int grid) {
        return (ViewGroup) ((ViewGroup) list.findViewById(grid)).getChildAt(0);
    }

    /**
     * Returns the intent the click started without starting it, so the caller decides whether to
     * follow it.
     */
    private static Intent press(Activity a, int button) {
        a.findViewById(button).performClick();
        return Screens.next(a);
    }

    @Test
    public void readsHotNewsAndFollowsAnAdvertorial() throws Exception {
        TestApp.ready();
        // As PageViewManager opens the home page's HotNews icon.
        Activity list = Screens.until(Screens.start(AdvertorialListActivity.class, "key_from_page", "Index"), "鼎香小笼开到北京");
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("人民广场小笼包地图") && texts.contains("鼎香小笼开到北京") && !texts.contains("北京烤鸭怎么吃"));
        // The top news fills a page alone; the other item shares the next page with a blank filler.
        assertEquals(1, page(list, R.id.topGrid).getChildCount());
        assertEquals(3, page(list, R.id.bottomGrid).getChildCount());

        page(list, R.id.topGrid).getChildAt(0).performClick();
        // The detail page is waited for by its coupon text rather than by its class.
        Activity detail = Screens.until(list, "凭优惠券满百减二十。");
        assertEquals(AdvertorialDetailActivity.class, detail.getClass());
        texts = Screens.texts(detail);
        // The body text must keep its line break between the two sentences.
        assertTrue(texts.toString(), texts.contains("小笼包地图") && texts.contains("凭优惠券满百减二十。")
                && texts.contains("我们在人民广场一带试了六家小笼包。\n鼎香小笼的汤汁最饱满，蟹粉小笼更是夏季限定。"));

        // The coupon intent is checked but not started; its coupon_detail parcelable must carry
        // coupon 90001.
        Intent coupon = press(detail, R.id.tvDetailBtnViewCoupon);
        assertEquals(CouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("90001", ((CouponDetail) coupon.getParcelableExtra("coupon_detail")).couponId);
        // The restaurant button's intent is started and must land on that restaurant's overview
        // page.
        Activity restaurant = Screens.until(Screens.start(press(detail, R.id.tvDetailBtnViewRestaurant)), "鼎香小笼 (人民广场店)");
        assertEquals(OverviewViewActivity.class, restaurant.getClass());

        // An advertorial about a chain, with no restaurant of its own, searches the chain.
        list = Screens.until(Screens.start(AdvertorialListActivity.class, "key_from_page", "Index"), "鼎香小笼开到北京");
        // The bottom grid's first item is the chain advertorial.
        page(list, R.id.bottomGrid).getChildAt(0).performClick();
        detail = Screens.until(list, "鼎香北上");
        // With no coupon, the coupon button is not shown.
        assertFalse(detail.findViewById(R.id.tvDetailBtnViewCoupon).isShown());
        Intent chain = press(detail, R.id.tvDetailBtnViewRestaurant);
        assertEquals(SearchResultListActivity.class.getName(), chain.getComponent().getClassName());
        // The chain search receives its filter through the condition extra, as a query fragment
        // holding the chain id.
        assertEquals("&chain_id=501", chain.getStringExtra("condition"));
    }
}
