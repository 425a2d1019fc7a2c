/*
 * Opens the restaurant detail pager over a two-restaurant list and watches the quick preview give
 * way to the loaded page. It then swipes to the second restaurant and opens the drag-up menu. A
 * second test sends an id the server has no detail for. detailReplyParse feeds
 * RestaurantDetailManager a hand-built reply and checks how phones, districts, photos, tags and
 * categories are read; the last test traces DataUtil's bookmark count formatting.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.manager.RestaurantDetailManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J7: a restaurant's detail page, opened from a list of two: quick preview, the loaded page, the next restaurant, the drag-up menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class J07RestaurantDetailTest {
    /** A row as a list parses it (fields default to ""). */
    private static RestaurantListItem item(String id, String name) {
        RestaurantListItem r = new RestaurantListItem();
        r.poiId = id;
        r.nameLang1 = name;
        return r;
    }

    @Test
    public void detailPagesOverTheListWithTheirMenu() throws Exception {
        TestApp.ready();
        ArrayList<RestaurantListItem> list = new ArrayList<RestaurantListItem>();
        list.add(item("10001", "鼎香小笼 (人民广场店)"));
        list.add(item("10002", "外滩江景扒房"));
        // The list, position 0 in it, and the listType and currentPage extras describe the list
        // the page came from; swiping moves along restaurantList.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OverviewViewActivity.class).putExtra("poiId", "10001")
                .putExtra("title", "鼎香小笼 (人民广场店)").putParcelableArrayListExtra("restaurantList", list)
                .putExtra("restaurantPosition", 0).putExtra("listType", 7).putExtra("currentPage", 2);
        // Screens.until waits for the address text, the sign that the detail reply has been shown.
        OverviewViewActivity a = (OverviewViewActivity) Screens.until(Screens.start(i), "黄浦区西藏中路168号");
        assertEquals(View.GONE, a.findViewById(R.id.quick_preview).getVisibility());
        ViewGroup page = a.findViewById(R.id.parentLayout);
        for (int c = 0; c < page.getChildCount(); c++) {
            // Any child with the loading id must be gone once loaded; other children pass whatever
            // their visibility.
            assertTrue(page.getChildAt(c).getId() != R.id.loading || page.getChildAt(c).getVisibility() == View.GONE);
        }
        List<String> texts = Screens.texts(a);
        for (String shown : new String[] { "基本资料", "食评", "相片", "黄浦区西藏中路168号", "(021) 6321 0001 ", "(021) 6321 0002 ", "夏季限定",
                "品牌故事", "最新相片", "老弄堂本帮菜 (黄浦区)", "附近餐厅" }) {
            // Phone numbers show with the bracketed area code and a trailing space, as "(021) 6321
            // 0001 ".
            assertTrue(shown + " in " + texts, texts.toString().contains(shown));
        }

        // Moving the pager to item 1 switches the header title and poiId to the second list entry.
        a.viewPager.setCurrentItem(1);
        Screens.follow(a, 1000);
        assertEquals("外滩江景扒房", a.getHeaderTitle());
        assertEquals("10002", a.getPoiId());
        // Pages carry their position as tag, so tag 1 is the second restaurant's page, showing its
        // English address.
        assertNotNull(Screens.find(a.viewPager.findViewWithTag(1), "7/F, 18 Zhongshan Road (E1)"));

        View menu = a.findViewById(R.id.dragUpMenu);
        assertEquals(View.GONE, menu.getVisibility());
        // The menu starts hidden and becomes visible after the button's click and the 700 ms wait.
        a.findViewById(R.id.dragUpButton).performClick();
        Screens.follow(a, 700);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(a.findViewById(R.id.dragUpMenuBookmark).isShown() && a.findViewById(R.id.dragUpMenuWriteReview).isShown());
    }

    @Test
    public void aRestaurantTheServerDoesNotKnowKeepsTheQuickPreview() throws Exception {
        TestApp.ready();
        ArrayList<RestaurantListItem> list = new ArrayList<RestaurantListItem>();
        list.add(item("99999", "没有的餐厅"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OverviewViewActivity.class).putExtra("poiId", "99999")
                .putExtra("title", "没有的餐厅").putParcelableArrayListExtra("restaurantList", list).putExtra("listType", 7);
        OverviewViewActivity a = (OverviewViewActivity) Screens.follow(Screens.start(i), 1500);
        // With no detail to show, the quick preview, filled from the title extra, stays up. The
        // pager stays invisible and there is nothing to share.
        assertEquals(View.VISIBLE, a.findViewById(R.id.quick_preview).getVisibility());
        assertEquals(View.INVISIBLE, a.viewPager.getVisibility());
        assertNotNull(Screens.find(a.findViewById(R.id.quick_preview), "没有的餐厅"));
        assertEquals(null, a.getShareInfo());
    }

    @Test
    public void detailReplyParse() {
        String poi = "{'Id':'5','Phone':'6321 0001 / 6321 0002,5555 1234','DoorPhotos':{'DoorPhoto':{'DoorPhotoId':'0','UrlLarge':'d.png'}},"
                + "'Districts':{'District':[{'NameLang1':'黄浦区','RegionId':'21'}]},'Thumbnails':{'Photo':[{'Id':'0','ReviewId':'7','UrlLarge':'t.png'},"
                + "{'Id':'8','UrlLarge':'u.png'}]},'Tags':{'Tag':[{'NameLang1':'甲'},{'NameLang1':''},{'NameLang1':'乙'}]}}";
        String same = "{'Id':'6','Categories':{'Category':[{'NameLang1':'A'},{'NameLang1':'B'},{'NameLang1':'C'},{'NameLang1':'D'}]}}";
        // Single quotes are swapped for double quotes to give valid JSON. Poi is a single object
        // here, while SameCuisineListPois holds a list of one.
        RestaurantDetail d = RestaurantDetailManager.getPoiListFromJsonString(("{'Root':{'Data':[{'Pois':{'Poi':" + poi
                + "},'SameCuisineListPois':{'Poi':[" + same + "]},'User':{'UserId':'1','Isbookmarked':'1'}}]}}").replace('\'', '"'));
        // Phones split at both "/" and "," with surrounding spaces trimmed, giving three numbers
        // from one field.
        assertEquals("[6321 0001, 6321 0002, 5555 1234]", d.phoneArray.toString());
        assertEquals("21", d.DistrictRegionId);
        // The door photo with id "0" keeps no large URL, and neither does the thumbnail with id
        // "0"; thumbnail "8" keeps u.png.
        assertEquals("", d.doorPhotoLarge);
        assertEquals("7", d.thumbnailArray.get(0).reviewId);
        assertEquals("", d.thumbnailArray.get(0).photoUrlLarge);
        assertEquals("u.png", d.thumbnailArray.get(1).photoUrlLarge);
        // The empty tag name is skipped and the rest are joined with ", ".
        assertEquals("甲, 乙", d.tagsList);
        // Of four categories only the first two are listed, followed by "...".
        assertEquals("A, B...", d.recCategoryListLang1);
        assertEquals("1", d.user.isbookmarked);
        // Nothing in the reply fills rMSDetail, so it stays null.
        assertEquals(null, d.rMSDetail);

        RestaurantDetail none = RestaurantDetailManager.getPoiListFromJsonString("{\"Root\":{\"Data\":[{\"Pois\":{\"Poi\":{\"Id\":\"6\"}}}]}}");
        // A Poi without Phone still yields a phone list holding one empty string.
        assertEquals(1, none.phoneArray.size());
        assertEquals("", none.phoneArray.get(0));
    }

    /** The bookmark count on the door photo rounds to a tenth of a thousand, carrying into the next thousand. */
    @Test
    public void bookmarkCountRoundsUpIntoTheNextThousand() {
        // 1234 is 1.234 thousand, shown to one decimal as 1.2K. 1950 is 1.95 thousand, which
        // rounds up to 2.0K.
        assertEquals("1.2K", DataUtil.bookmarkCountFormatter("1234"));
        assertEquals("2.0K", DataUtil.bookmarkCountFormatter("1950"));
    }
}
