/*
 * Tests the city's restaurant charts. The UI test loads the top chart, checks its grid rows and
 * ranking order, then switches to the biggest-jump tab and opens a charted restaurant's page. The
 * parse test feeds ChartManager a hand-written reply to pin down how ranks, names and door photos
 * are read and which entries are skipped. The size qualifier on the class gives every test a 360dp
 * by 2400dp window.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantChartListActivity;
import com.norvitix.android.cn.manager.ChartManager;
import com.norvitix.android.cn.model.chart.ChartListItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** J21: the top and biggest-jump charts of the city, and a charted restaurant's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class J21ChartsTest {
    @Test
    public void topAndJumpChartsOpenARestaurant() throws Exception {
        TestApp.ready();
        Activity a = Screens.until(Screens.start(RestaurantChartListActivity.class), "外滩江景扒房 (黄浦区)");
        ViewGroup grid = a.findViewById(R.id.chart_grid);
        // seven open restaurants: the first alone, three pairs, then the footer beside a filler
        assertEquals(5, grid.getChildCount());
        String top = Screens.texts(a).toString();
        // Order in the collected texts stands for chart order: 鼎香 must rank above 外滩江景扒房.
        assertTrue(top, top.indexOf("鼎香小笼 (人民广场店) (黄浦区)") < top.indexOf("外滩江景扒房 (黄浦区)"));
        assertTrue(top, top.contains("排名根据最近一个月的评分及人气计算"));

        // The tab switch reuses the same activity and grid, so the grid's child count is read
        // again once the jump chart has loaded.
        a.findViewById(R.id.chart_tab_up).performClick();
        Screens.follow(a, 1000);
        String jump = Screens.texts(a).toString();
        assertFalse(jump, jump.contains("外滩江景扒房"));
        assertTrue(jump, jump.contains("排名根据最近一个月的排名升幅计算"));
        assertEquals(4, grid.getChildCount());

        Screens.tap(a, "老弄堂本帮菜 (黄浦区)");
        // The started intent is only peeked, so it is still queued for Screens.open below; it must
        // target restaurant 10003.
        assertEquals("10003", Shadows.shadowOf(a).peekNextStartedActivity().getStringExtra("poiId"));
        Activity page = Screens.until(Screens.open(a), "黄浦区福州路520号");
        assertTrue(page instanceof OverviewViewActivity);
    }

    @Test
    public void chartReplyParse() {
        // Single quotes are swapped for double quotes after the string is built. Poi mixes objects
        // with the string x, which is skipped, leaving two items. DoorPhoto appears once as an
        // object and once as an array.
        List<ChartListItem> items = ChartManager.getChartRestaurantListFromJSONString(("{'Root':{'Data':[{'Pois':{'Poi':[{'Id':'1','Ranking':'3',"
                + "'NameLang1':'甲','Districts':{'District':{'NameLang1':'黄浦区'}},'DoorPhotos':{'DoorPhoto':{'DoorPhotoId':'0','UrlMedium':'m.png'}}},"
                + "'x',{'Id':'2','DoorPhotos':{'DoorPhoto':[{'DoorPhotoId':'9','UrlMedium':'n.png'}]}}]}}]}}").replace('\'', '"'));
        assertEquals(2, items.size());
        assertEquals("3", items.get(0).ranking);
        // fullName joins the name and the district, with the district in parentheses.
        assertEquals("甲 (黄浦区)", items.get(0).fullName());
        // A door photo whose id is 0 yields an empty medium URL even though one is given.
        assertEquals("", items.get(0).photoUrlMedium);
        assertEquals("n.png", items.get(1).photoUrlMedium);
        // A Data entry without Pois gives an empty list rather than an error.
        assertTrue(ChartManager.getChartRestaurantListFromJSONString("{\"Root\":{\"Data\":[{}]}}").isEmpty());
    }
}
