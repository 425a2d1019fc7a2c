/*
 * Exercises the city's coupon list: paging that stops at the last page, a keyword filter applied
 * from the filter screen, and the detail page with its link to the restaurant. Two tests call
 * static builders directly: the condition string the filter sends, and the list adapter's rows
 * where banners sit between coupons.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.coupon.CouponListActivity;
import com.norvitix.android.cn.activity.coupon.CouponListAdapter;
import com.norvitix.android.cn.activity.coupon.CouponListCell;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14: browse the coupons of the city (the list stops at its last page), narrow them by a keyword on the filter screen, open one and its restaurant. */
@RunWith(RobolectricTestRunner.class)
public class J14CouponsTest {

    @Test
    public void filtersTheCouponsAndOpensOne() throws Exception {
        TestApp.ready();
        // Waits for the count line showing two coupons.
        Activity list = Screens.until(Screens.start(CouponListActivity.class, "key_from_page", "Main"), "第1至2项，共2项");
        List<String> shown = Screens.texts(list);
        assertTrue(shown.toString(), shown.contains("第1至2项，共2项") && shown.contains("点心满百减二十") && shown.contains("免费餐前酒"));
        // Scrolling to the end leaves the texts unchanged, so no further page is appended.
        Screens.scrollToTheEnd((ListView) list.findViewById(R.id.listview));
        assertEquals(shown, Screens.texts(list));

        list.findViewById(R.id.drop_img_btn1).performClick();
        Activity filter = Screens.follow(Screens.open(list), 800);
        ViewGroup cells = (ViewGroup) filter.findViewById(R.id.cell_grid);
        // The last cell of the filter grid opens the keyword field.
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        Screens.follow(filter, 600);
        EditText keyword = (EditText) filter.findViewById(R.id.v_detailsearch_keyword_text);
        keyword.setText("餐前酒");
        // The IME done action commits the typed keyword before OK is pressed.
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.follow(filter, 600);
        filter.findViewById(R.id.search_ok_btn).performClick();
        // Back on the list, only the matching coupon remains.
        shown = Screens.texts(Screens.until(Screens.back(filter), "第1至1项，共1项"));
        assertTrue(shown.toString(), shown.contains("第1至1项，共1项") && !shown.contains("点心满百减二十"));

        ((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Waits for the restaurant's address, which appears once the detail has loaded.
        Activity detail = Screens.until(Screens.open(list), "黄浦区中山东一路18号7楼");
        shown = Screens.texts(detail);
        assertTrue(shown.toString(), shown.containsAll(List.of("免费优惠券", "免费餐前酒", "晚市每位赠送一杯餐前酒。", "有效期至 2030-12-31",
                "外滩江景扒房 (黄浦区)", "黄浦区中山东一路18号7楼")));
        // The restaurant link opens that restaurant's detail page with poiId 10002.
        detail.findViewById(R.id.couponRestaurantDetails).performClick();
        Activity shop = Screens.open(detail);
        assertEquals("10002", shop.getIntent().getStringExtra("poiId"));
        assertTrue(shop instanceof OverviewViewActivity);
    }

    /** The filter's condition: the coupon type picks the redeem methods, every other filter is sent, empty when unset. */
    @Test
    public void buildsTheCouponCondition() {
        // Arguments run type, district, landmark, cuisine, dish, amenity, is_tm_poi, keyword; type
        // 1 gives redeem methods 5,10, and null values still send their keys, empty.
        assertEquals("&redeem_method_id=5,10&district_id=111&landmark_id=&cuisine_id=&dish_id=&amenity_id=&is_tm_poi=1&keyword=",
                CouponManager.getConditionStringWithCouponType("1", "111", null, null, null, null, "1", null));
        // Type 2 gives redeem methods 1,15.
        assertEquals("&redeem_method_id=1,15&district_id=&landmark_id=1101&cuisine_id=2001&dish_id=3001&amenity_id=4003&is_tm_poi=&keyword=点心",
                CouponManager.getConditionStringWithCouponType("2", null, "1101", "2001", "3001", "4003", null, "点心"));
        // An empty type leaves out redeem_method_id entirely, while every other key stays, empty.
        assertEquals("&district_id=&landmark_id=&cuisine_id=&dish_id=&amenity_id=&is_tm_poi=&keyword=",
                CouponManager.getConditionStringWithCouponType("", null, null, null, null, null, null, null));
    }

    /** Banner rows sit at 3, 9 and 15; each one shown adds a row, so none of twenty coupons loses its row. */
    @Test
    public void keepsARowForEveryCouponBetweenTheBanners() {
        List<CouponDetail> coupons = new ArrayList<CouponDetail>();
        for (int i = 0; i < 20; i++) {
            coupons.add(new CouponDetail());
        }
        // A bare Activity is enough to host the adapter's views.
        CouponListAdapter adapter = new CouponListAdapter(Robolectric.buildActivity(Activity.class).setup().get(), coupons);
        Set<Object> shown = new HashSet<Object>();
        // Counts every row, banners included; only rows drawn as CouponListCell add their coupon.
        for (int row = 0; row < adapter.getCount(); row++) {
            if (adapter.getView(row, null, null) instanceof CouponListCell) {
                shown.add(adapter.getItem(row));
            }
        }
        // A set is used, so a coupon drawn twice still counts once; 20 means no coupon was pushed
        // out by a banner.
        assertEquals(20, shown.size());
    }
}
