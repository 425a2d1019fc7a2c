/*
 * Covers bookmarking a restaurant and managing it. Signed out, the drag-up menu asks for login
 * first, then opens a category popup whose ticked cells become the bookmark's categories. My
 * bookmarks lists the bookmark, edits its categories through the same popup from a long-press
 * menu, and deletes it. The tests also check the refine condition string, the refined list and its
 * map, and that the menu offers removal for a restaurant already bookmarked. Screens are re-read
 * after waiting because the lists load from the server.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.bookmark.MyBookmarkListActivity;
import com.norvitix.android.cn.activity.map.RestaurantListOnMapActivity;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.popup.PopupToggleCell;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J13: bookmark a restaurant from its detail page's drag-up menu, then edit its categories and remove it in My bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class J13BookmarksTest {

    @Test
    public void bookmarksARestaurantAndManagesIt() throws Exception {
        TestApp.ready();
        Activity detail = Screens.restaurant("10002", "外滩江景扒房");
        Screens.menu(detail, R.id.dragUpMenuBookmark);
        // Signed out, the bookmark item opens login first; after sign-in the category popup
        // follows.
        Screens.signIn(Screens.open(detail), "xiaochi", "xiaochi123");
        Activity popup = Screens.open(detail);
        ViewGroup cells = (ViewGroup) popup.findViewById(R.id.contentGrid);
        // Three categories; cell 1 is the one listed afterwards as 去过.
        assertEquals(3, cells.getChildCount());
        cells.getChildAt(1).performClick();
        assertTrue(Screens.ok(popup, R.id.bookmark_popup_ok_btn).toString().contains("已加入收藏"));
        assertTrue(popup.isFinishing());

        // Waits for the numbered row with its district before reading the list.
        Activity list = Screens.until(Screens.start(MyBookmarkListActivity.class, "key_from_page", "Main"), "1. 外滩江景扒房 (黄浦区)");
        List<String> shown = Screens.texts(list);
        assertTrue(shown.toString(), shown.contains("1. 外滩江景扒房 (黄浦区)") && shown.contains("去过"));
        ListView rows = (ListView) list.findViewById(R.id.list_poi_list);
        // The lock image stays hidden on this bookmark's row.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.item_layout_lock_img).getVisibility());

        // Long-press menu item 0 is edit, which opens the category popup again.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        popup = Screens.follow(Screens.open(list), 1000);
        cells = (ViewGroup) popup.findViewById(R.id.contentGrid);
        // The category saved earlier comes back ticked, so the popup loads the stored state.
        assertTrue(((PopupToggleCell) cells.getChildAt(1)).isChecked());
        // Ticking cell 2 adds 最爱, and after saving the list shows both categories.
        cells.getChildAt(2).performClick();
        assertTrue(Screens.ok(popup, R.id.bookmark_popup_ok_btn).toString().contains("收藏已更新"));
        Screens.until(Screens.back(popup), "最爱");
        shown = Screens.texts(list);
        assertTrue(shown.toString(), shown.contains("去过") && shown.contains("最爱"));

        // Menu item 1 is delete, and its confirmation must be accepted before the list reloads
        // without the row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(Screens.ok(list, "确定").contains("确定要删除这个收藏吗？"));
        Screens.follow(list, 1500);
        assertFalse(Screens.texts(list).toString(), Screens.texts(list).contains("1. 外滩江景扒房 (黄浦区)"));
    }

    /** My bookmarks narrowed to one category on the refine screen and shown on the map; the list stops at its last page. */
    @Test
    public void refinesTheBookmarksByCategory() throws Exception {
        TestApp.ready();
        // Arguments run category, district, sub-district, cuisine, amenity, dish, and an empty
        // sub-district falls back to district 11.
        assertEquals("&poi_category_id=101&district_id=11&cuisine_id=1001&amenity_id=4003&dish_id=2001",
                BookmarkManager.getRefineBookmarkCondition("101", "11", "", "1001", "4003", "2001"));
        // A sub-district replaces its district, so 11 with 111 gives only district_id=111, and
        // null values add nothing.
        assertEquals("&district_id=111", BookmarkManager.getRefineBookmarkCondition(null, "11", "111", null, null, null));

        Activity list = Screens.start(MyBookmarkListActivity.class, "key_from_page", "Main");
        Screens.signIn(Screens.open(list), "diner", "diner123");
        // This account has two bookmarks, between them in the 想去 and 最爱 categories.
        List<String> shown = Screens.texts(Screens.until(list, "第1至2间，共2间餐厅"));
        assertTrue(shown.toString(), shown.contains("第1至2间，共2间餐厅") && shown.contains("想去") && shown.contains("最爱"));
        ListView rows = (ListView) list.findViewById(R.id.list_poi_list);
        // Scrolling to the end must not bring up the no-result view, so paging stops at the last
        // page.
        Screens.scrollToTheEnd(rows);
        assertEquals(Screens.texts(list).toString(), View.GONE, list.findViewById(R.id.no_result).getVisibility());

        // Refine: first cell of the grid, then the first row of its list, then OK.
        list.findViewById(R.id.drop_img_btn1).performClick();
        Activity refine = Screens.follow(Screens.open(list), 1000);
        ((ViewGroup) refine.findViewById(R.id.cell_grid)).getChildAt(0).performClick();
        Screens.follow(refine, 800);
        ((ListView) refine.findViewById(R.id.detail_search_list)).performItemClick(null, 0, 0);
        Screens.follow(refine, 800);
        refine.findViewById(R.id.search_ok_btn).performClick();
        // One restaurant is left and the 最爱 category is gone from the list.
        shown = Screens.texts(Screens.until(Screens.back(refine), "1. 京华烤鸭 (东城区)"));
        assertTrue(shown.toString(), shown.contains("1. 京华烤鸭 (东城区)") && !shown.contains("最爱"));
        // The second bar button opens the map with the bookmarks title and the remaining
        // restaurant.
        list.findViewById(R.id.drop_img_btn2).performClick();
        Activity map = Screens.follow(Screens.open(list), 1000);
        assertTrue(Screens.texts(map).toString(), map instanceof RestaurantListOnMapActivity && Screens.texts(map).containsAll(List.of("我的收藏", "京华烤鸭 (东城区)")));
    }

    /** Bookmarking a restaurant that is bookmarked already offers to remove it, and yes removes it. */
    @Test
    public void offersToRemoveABookmarkedRestaurant() throws Exception {
        TestApp.ready();
        Activity detail = Screens.restaurant("10003", "老弄堂本帮菜");
        Screens.menu(detail, R.id.dragUpMenuBookmark);
        Screens.signIn(Screens.open(detail), "xiaochi", "xiaochi123");
        // The first bookmark is saved with the popup's default selection.
        Screens.ok(Screens.open(detail), R.id.bookmark_popup_ok_btn);

        // Now that the restaurant is bookmarked, the same menu item asks to remove it, and
        // confirming removes it.
        Screens.menu(detail, R.id.dragUpMenuBookmark);
        assertTrue(Screens.ok(detail).toString().contains("确定要从列表中移除这间餐厅吗？"));
        Screens.follow(detail, 1500);
        // A newly started list must no longer show the restaurant.
        Activity list = Screens.follow(Screens.start(MyBookmarkListActivity.class, "key_from_page", "Main"), 1500);
        assertFalse(Screens.texts(list).toString(), Screens.texts(list).toString().contains("老弄堂本帮菜"));
    }
}
