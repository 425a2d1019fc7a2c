package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;
import com.norvitix.android.cn.activity.search.SearchAdvancedSearchActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: advanced search from the home page's icon, filters picked from the code tables the home page stored. */
@RunWith(RobolectricTestRunner.class)
public class J04AdvancedSearchTest {
    @Test
    public void searchesWithFilters() throws Exception {
        Activity home = ListJobs.home();
        ListJobs.tap(home.findViewById(R.id.index_page_icon_linear_layout), "详细搜寻");
        Activity form = Screens.follow(home, 1000);
        assertEquals(SearchAdvancedSearchActivity.class, form.getClass());

        ListJobs.tap(form, "地区");
        ListJobs.tap(form.findViewById(R.id.detail_search_list), "浦西");
        ListJobs.tap(form, "菜系");
        ListJobs.tap(form.findViewById(R.id.detail_search_list), "本帮菜");
        Screens.follow(form, 600);
        List<String> chosen = Screens.texts(form);
        assertTrue(chosen.toString(), chosen.contains("浦西") && chosen.contains("本帮菜"));

        ListJobs.tap(form, "确定");
        Activity results = Screens.follow(form, 1500);
        assertEquals(SearchResultListActivity.class, results.getClass());
        assertEquals("&district_id=101&cuisine_id=1001", results.getIntent().getStringExtra("condition"));
        List<String> rows = Screens.texts(results);
        assertTrue(rows.toString(), rows.contains("1. 鼎香小笼 (人民广场店) (黄浦区)") && rows.contains("2. 老弄堂本帮菜 (黄浦区)"));
    }
}
