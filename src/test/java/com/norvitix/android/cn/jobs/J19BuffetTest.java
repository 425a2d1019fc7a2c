package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.restaurant.BuffetDetailActivity;
import com.norvitix.android.cn.activity.restaurant.BuffetListActivity;
import com.norvitix.android.cn.manager.BuffetManager;
import com.norvitix.android.cn.model.buffet.BuffetDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: the buffet list, its refine screen and a buffet's detail page. */
@RunWith(RobolectricTestRunner.class)
public class J19BuffetTest {
    @Test
    public void browsesBuffetsRefinesAndOpensOne() throws Exception {
        TestApp.ready();
        // As PageViewManager opens the home page's Buffet icon.
        Activity list = Screens.loaded(Screens.start(BuffetListActivity.class, "key_from_page", "Index"));
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("云端自助餐厅 (徐汇区)") && texts.contains("午餐 ¥198") && texts.contains("晚餐 ¥298"));

        ListView rows = (ListView) list.findViewById(R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = Screens.until(list, "生蚝、帝王蟹、刺身");
        assertEquals(BuffetDetailActivity.class, detail.getClass());
        texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.contains("周末海鲜之夜") && texts.contains("¥298/位") && texts.contains("生蚝、帝王蟹、刺身"));

        // The filter button opens the refine screen; buffets for Mother's Day (a special-day tag), then for Christmas
        // instead: none in 上海.
        list = refineByTag(list, "母亲节");
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("云端自助餐厅 (徐汇区)"));
        list = refineByTag(list, "圣诞节");
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_result_rlayout).getVisibility());
        assertTrue(Screens.texts(list).toString(), !Screens.texts(list).contains("云端自助餐厅 (徐汇区)"));
    }

    /** The refine screen's keyword field offers its kinds: name, address and signature dish. */
    @Test
    public void refineKeywordOffersItsKinds() throws Exception {
        TestApp.ready();
        Activity list = Screens.loaded(Screens.start(BuffetListActivity.class, "key_from_page", "Index"));
        list.findViewById(R.id.drop_img_btn1).performClick();
        Activity refine = Screens.open(list);
        Screens.tap(refine.findViewById(R.id.cell_grid), "关键字");
        List<String> texts = Screens.texts(refine);
        assertTrue(texts.toString(), texts.contains("餐厅名称") && texts.contains("地址") && texts.contains("招牌菜"));
    }

    private static Activity refineByTag(Activity list, String day) throws Exception {
        list.findViewById(R.id.drop_img_btn1).performClick();
        Activity refine = Screens.open(list);
        Screens.tap(refine.findViewById(R.id.cell_grid), "标签");
        ((View) Screens.find(refine.getWindow().getDecorView(), day).getParent()).findViewById(R.id.mask).performClick();
        refine.findViewById(R.id.search_ok_btn).performClick();
        return Screens.loaded(Screens.back(refine));
    }

    private static JSONObject sub(String categoryId, String name, String minPrice) throws Exception {
        JSONObject s = new JSONObject().put("SubListingCategory", new JSONObject().put("SubListingCategoryId", categoryId).put("NameLang1", name));
        return minPrice == null ? s : s.put("DataDoc", new JSONObject().put("SubListing", new JSONObject().put("MinPrice", minPrice)));
    }

    private static RestaurantListItem listing(JSONObject... subs) throws Exception {
        return BuffetManager.getBuffetListItemFromJSONObject(new JSONObject()
                .put("SubListings", new JSONObject().put("SubListing", new org.json.JSONArray(java.util.Arrays.asList(subs)))));
    }

    /** The day price goes to the best ranked priced day buffet (lunch, tea, brunch, breakfast, whole day); dinner beats late supper at night. */
    @Test
    public void splitsDayAndNightBuffetsBySubListingCategory() throws Exception {
        RestaurantListItem item = listing(sub("1", "早餐", "88"), sub("5", "下午茶", "128"), sub("6", "早午餐", "188"),
                sub("4", "夜宵", "198"), sub("3", "晚餐", "268"), sub("4", "夜宵", "99"));
        assertEquals("5 下午茶 128", item.dayBuffetId + " " + item.dayBuffetType + " " + item.dayBuffetPrice);
        assertEquals("3 晚餐 268", item.nightBuffetId + " " + item.nightBuffetType + " " + item.nightBuffetPrice);

        // An entry without a price of its own carries the last price read; one with an unknown category (7) counts for neither.
        item = listing(sub("8", "全日", "150"), sub("2", "午餐", null), sub("7", "?", "1"));
        assertEquals("2 午餐 150", item.dayBuffetId + " " + item.dayBuffetType + " " + item.dayBuffetPrice);
        assertEquals("", item.nightBuffetPrice);
    }

    @Test
    public void buildsTheRefineCondition() {
        assertEquals("&district_id=12&list_category=3&price_type_id=2&tag=%E6%83%85%E4%BA%BA%E8%8A%82&from_price=100&to_price=300&keyword=%E6%B5%B7+%E9%B2%9C&search_type=cname",
                BuffetManager.getConditionString("1", "12", "3", "2", "情人节", "100", "300", "海 鲜", "cname"));
        assertEquals("&district_id=1", BuffetManager.getConditionString("1", "", "", null, "", "", "", "", ""));
    }

    /** A coupon without a Title leaves its title empty; the rest of the buffet's detail is still read. */
    @Test
    public void aCouponWithoutATitleKeepsTheBuffetDetail() {
        BuffetDetail detail = BuffetManager.getBuffetDetailFromJsonString("{\"Root\":{\"Data\":{\"Coupons\":{\"Coupon\":[{\"Id\":\"7\"}]},"
                + "\"BuffetDetails\":[{\"ThemeTitle\":\"周末海鲜之夜\"}]}}}");
        assertEquals("7", detail.couponArray.get(0).couponId);
        assertEquals("周末海鲜之夜", detail.buffetSectionArray.get(0).themeTitle);
    }
}
