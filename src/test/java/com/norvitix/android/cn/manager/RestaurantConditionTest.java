/*
 * Calls RestaurantManager's two static condition builders and compares the query strings they
 * return; no Android runtime is involved.
 */
package com.norvitix.android.cn.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The condition strings the search screens hand to the restaurant lists (cn build). */
public class RestaurantConditionTest {
    @Test
    public void refineConditionTakesTheDistrictOverTheAreaAndATypeOnlyWithAKeyword() {
        // All-empty input gives an empty string, not a lone separator.
        assertEquals("", RestaurantManager.getConditionString("", null, "", "", "", "", "", "", null, "", "cname"));
        // District 111 replaces area 101, the keyword is form-encoded with a space as +, and the
        // last argument becomes search_type.
        assertEquals("&district_id=111&landmark_id=1102&cuisine_id=1001&dish_id=2001&amenity_id=3001&theme_id=4003"
                + "&price_range_id=2&is_online_booking=1&keyword=%E5%B0%8F+%E7%AC%BC&search_type=csign",
                RestaurantManager.getConditionString("101", "111", "1102", "1001", "2001", "3001", "4003", "2", "1", "小 笼", "csign"));
        // With no district given, the area id is sent under the district_id key.
        assertEquals("&district_id=101", RestaurantManager.getConditionString("101", "", "", "", "", "", "", "", "", "", "csign"));
    }

    @Test
    public void quickSearchSendsTheKeywordUnlessATipChoseTheCondition() {
        // With no tip chosen, the keyword goes out encoded, followed by an empty keyword_where.
        assertEquals("&keyword=%E5%B0%8F%E7%AC%BC&keyword_where=&search_type=ctag",
                RestaurantManager.getQuickSearchConditionString("小笼", "", "", "", 0, 0));
        // Tip conditions replace the keyword entirely.
        assertEquals("&dish_id=2001&district_id=111&search_type=ctag",
                RestaurantManager.getQuickSearchConditionString("小笼包", "黄浦", "&dish_id=2001", "&district_id=111", 0, 0));
        // The & in the keyword is escaped as %26. With no dish tip, the keyword is sent and the
        // district tip is dropped, and nonzero coordinates add maplat and maplng.
        assertEquals("&keyword=a%26b&maplat=31.5&maplng=121.25&search_type=ctag",
                RestaurantManager.getQuickSearchConditionString("a&b", "黄浦", "", "&district_id=111", 31.5f, 121.25f));
    }
}
