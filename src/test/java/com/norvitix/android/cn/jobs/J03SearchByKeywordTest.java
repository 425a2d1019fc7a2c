package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.SearchResultListActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: the home page's quick search box, its tips, and the result list. */
@RunWith(RobolectricTestRunner.class)
public class J03SearchByKeywordTest {
    @Test
    public void searchesByKeywordFromTheHomePage() throws Exception {
        Activity home = ListJobs.home();
        EditText what = (EditText) home.findViewById(R.id.what_to_eat);
        what.requestFocus();
        what.setText("小笼");
        Screens.follow(home, 1000);
        List<String> tips = Screens.texts(home);
        assertTrue(tips.toString(), tips.contains("鼎香小笼 (人民广场店) (黄浦区)") && tips.contains("鼎香小笼 (陆家嘴店) (陆家嘴)"));

        ListJobs.tap(home.findViewById(R.id.header_list), "鼎香小笼 (人民广场店)");
        Intent shop = ListJobs.started(home);
        assertEquals(OverviewViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("10001", shop.getStringExtra("poiId"));

        what.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Activity results = Screens.follow(home, 1500);
        assertEquals(SearchResultListActivity.class, results.getClass());
        List<String> rows = Screens.texts(results);
        assertTrue(rows.toString(), rows.contains("鼎香小笼 (人民广场店) (黄浦区)") && rows.contains("显示已结业餐厅"));
        assertTrue(rows.toString(), !rows.toString().contains("陆家嘴店"));

        ListJobs.tap(results, "鼎香小笼 (人民广场店)");
        Intent detail = ListJobs.started(results);
        assertEquals(OverviewViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10001", detail.getStringExtra("poiId"));
    }
}
