/*
 * Drives the advanced-search form opened from the home page's icon and the refine form opened from
 * a result list. Each test first starts the home page through TestApp, because the forms' choices
 * come from the code tables that page stored. searchesWithFilters follows one search through to
 * the result list and its query string. The second test checks that refine cells depend on each
 * other, that 取消 resets them, and that a choice returned to a list shows again when the refine
 * form next opens.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.restaurant.AmericanExpressActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.activity.search.ReservationSearchActivity;
import com.norvitix.android.cn.activity.search.SearchAdvancedSearchActivity;
import com.norvitix.android.cn.popup.AlertPopupActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: advanced search from the home page's icon, filters picked from the code tables the home page stored. */
@RunWith(RobolectricTestRunner.class)
public class J04AdvancedSearchTest {
    @Test
    public void searchesWithFilters() throws Exception {
        Activity home = TestApp.home();
        Screens.tap(home.findViewById(R.id.index_page_icon_linear_layout), "详细搜寻");
        Activity form = Screens.follow(home, 1000);
        assertEquals(SearchAdvancedSearchActivity.class, form.getClass());

        Screens.choose(form, "地区", "浦西");
        Screens.choose(form, "菜系", "本帮菜");
        List<String> chosen = Screens.texts(form);
        assertTrue(chosen.toString(), chosen.contains("浦西") && chosen.contains("本帮菜"));
        // A laid-out height above zero shows the chosen value is drawn in its cell, not only
        // present somewhere as text.
        assertTrue(Screens.find(form.getWindow().getDecorView(), "浦西").getHeight() > 0);

        Screens.tap(form, "确定");
        Activity results = Screens.loaded(form);
        assertEquals(SearchResultListActivity.class, results.getClass());
        // Filters join into the condition as "&key=id" pairs, district first and cuisine second,
        // with the leading ampersand kept.
        assertEquals("&district_id=101&cuisine_id=1001", results.getIntent().getStringExtra("condition"));
        List<String> rows = Screens.texts(results);
        assertTrue(rows.toString(), rows.contains("1. 鼎香小笼 (人民广场店) (黄浦区)") && rows.contains("2. 老弄堂本帮菜 (黄浦区)"));
    }

    @Test
    public void refineCellsDependOnEachOtherAndAReturnedChoiceIsKept() throws Exception {
        TestApp.home();
        Activity form = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SearchAdvancedSearchActivity.class).putExtra("search", true));
        // No 区域 is chosen yet, so tapping 地标 opens an alert asking for the area first instead of
        // the landmark list.
        Screens.tap(form, "地标");
        Intent popup = Screens.next(form);
        assertEquals(AlertPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(R.string.popup_msg_select_landmark_first, popup.getIntExtra("titleResId", 0));
        Screens.tap(form, "美国运通卡优惠");
        assertEquals(AmericanExpressActivity.class.getName(), Screens.next(form).getComponent().getClassName());

        Screens.choose(form, "区域", "黄浦区");
        Screens.tap(form, "地标");
        Screens.follow(form, 600);
        View landmarks = form.findViewById(R.id.detail_search_list);
        // Landmarks are listed only for the chosen area: 外滩 appears for 黄浦区 while 静安寺 does not.
        assertTrue(Screens.find(landmarks, "外滩") != null && Screens.find(landmarks, "静安寺") == null);
        Screens.tap(form.findViewById(R.id.detail_search_list), "外滩");
        Screens.follow(form, 600);
        assertTrue(Screens.texts(form).contains("外滩"));
        // Changing 地区 clears the cells that hang on it, so 黄浦区 and its landmark 外滩 both go.
        Screens.choose(form, "地区", "浦东");
        List<String> chosen = Screens.texts(form);
        assertTrue(chosen.toString(), chosen.contains("浦东") && !chosen.contains("黄浦区") && !chosen.contains("外滩"));
        // 取消 resets the form: the region just chosen goes and the OK button is disabled again.
        Screens.tap(form, "取消");
        assertFalse(Screens.texts(form).contains("浦东"));
        assertFalse(form.findViewById(R.id.search_ok_btn).isEnabled());

        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), ReservationSearchActivity.class).putExtra("search_key", "");
        Activity refine = Screens.start(fromList);
        Screens.choose(refine, "菜系", "本帮菜");
        Screens.tap(refine, "确定");
        assertEquals(Activity.RESULT_OK, shadowOf(refine).getResultCode());
        assertEquals("&cuisine_id=1001", shadowOf(refine).getResultIntent().getStringExtra("search_key"));
        // The form starts again from the same intent, whose search_key is still empty, yet 本帮菜
        // shows, so the returned choice is kept.
        assertTrue(Screens.texts(Screens.start(fromList)).contains("本帮菜"));
    }

}
