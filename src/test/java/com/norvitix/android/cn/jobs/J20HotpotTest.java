/*
 * Covers the hot pot section: the list opened as from the home page, a restaurant's detail page,
 * and a refine that finds nothing. It also checks how HotpotManager turns refine choices into
 * query text. The second test first stores a condition list through
 * saveHotpotCodeListFromJsonString. The condition ids passed to getConditionString afterwards come
 * out as the names and parameters of that saved list.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.restaurant.HotpotDetailActivity;
import com.norvitix.android.cn.activity.restaurant.HotpotListActivity;

import com.norvitix.android.cn.manager.HotpotManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the hot pot list, its refine screen and a hot pot restaurant's detail page. */
@RunWith(RobolectricTestRunner.class)
public class J20HotpotTest {
    @Test
    public void browsesHotpotsRefinesAndOpensOne() throws Exception {
        TestApp.ready();
        // As PageViewManager opens the home page's Hotpot icon.
        Activity list = Screens.loaded(Screens.start(HotpotListActivity.class, "key_from_page", "Index"));
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("川味坊火锅 (黄浦区)") && texts.contains("周一至周五午市任食 ¥128 起"));

        ListView rows = (ListView) list.findViewById(R.id.list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The detail screen is waited for by its per-person price text rather than by its class.
        Activity detail = Screens.until(list, "¥168/位");
        assertEquals(HotpotDetailActivity.class, detail.getClass());
        texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.contains("川渝火锅") && texts.contains("任食时段：晚市") && texts.contains("¥168/位"));

        // The filter button opens the refine screen; the one hot pot in 上海 has no private rooms.
        list.findViewById(R.id.drop_img_btn1).performClick();
        Activity refine = Screens.open(list);
        // Tapping 设有包间 selects the private-room condition before OK sends the refine.
        Screens.tap(refine.findViewById(R.id.cell_grid), "设有包间");
        refine.findViewById(R.id.search_ok_btn).performClick();
        list = Screens.loaded(Screens.back(refine));
        // Both checks are needed: the no-result view must show and the restaurant's row must be
        // gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_result_rlayout).getVisibility());
        assertTrue(!Screens.texts(list).contains("川味坊火锅 (黄浦区)"));
    }

    /** Chosen conditions with a QueryName join one condition parameter, those with a ParameterName each become name=1. */
    @Test
    public void turnsHotpotConditionsIntoRequestParameters() throws Exception {
        TestApp.ready();
        JSONArray conditions = new JSONArray();
        // Ids 1 and 2 carry only a QueryName and ids 3 and 4 only a ParameterName, so each part of
        // the output can be traced back to its ids.
        for (String[] c : new String[][] { { "1", "openlate", "" }, { "2", "24hours", "" }, { "3", "", "live_tv" }, { "4", "", "vip_room" } }) {
            conditions.put(new JSONObject().put("Id", c[0]).put("NameLang1", "c" + c[0]).put("QueryName", c[1]).put("ParameterName", c[2]));
        }
        // The conditions are wrapped the way the server's condition-list reply comes back, System
        // Check name included, before being saved.
        HotpotManager.saveHotpotCodeListFromJsonString(new JSONObject().put("Root", new JSONObject()
                .put("System", new JSONObject().put("Check", "or.code.hotpot.condition.getlist"))
                .put("Data", new JSONObject().put("Conditions", new JSONObject().put("Condition", conditions)))).toString());

        // Ids are chosen as 4,2,3,1, yet the output follows the saved order: live_tv (3) before
        // vip_room (4), and openlate (1) before 24hours (2). With no price bound, all_you_can_eat
        // is present but empty, and empty arguments such as cuisine add nothing.
        assertEquals("&district_id=12&all_you_can_eat=&live_tv=1&vip_room=1&condition=openlate,24hours",
                HotpotManager.getConditionString("1", "12", "", "", "", "", "", "4,2,3,1", "", ""));
        // Either price bound asks for all-you-can-eat places.
        assertEquals("&cuisine_id=5&list_category=7&price_range_id=2&from_price=100&all_you_can_eat=1&keyword=%E7%89%9B&search_type=cname",
                HotpotManager.getConditionString("", "", "5", "7", "2", "100", "", "", "牛", "cname"));
    }
}
