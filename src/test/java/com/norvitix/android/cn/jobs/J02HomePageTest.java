/*
 * Exercises the home page's navigation: icon and slide taps, the drop-down menu and its
 * favourites, PageViewManager's type-to-screen mapping, and the code-table rebuild that turns on a
 * stored checksum. Favourite editing works by dragging, so it is driven with hand-made touch
 * events from touch(). districts() and codeTables() read the district table and fetch the code
 * tables for the checksum test.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.bookmark.MyBookmarkListActivity;
import com.norvitix.android.cn.activity.coupon.CouponListActivity;
import com.norvitix.android.cn.activity.coupon.MyCouponListActivity;
import com.norvitix.android.cn.activity.favourite.EditFavouriteActivity;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.restaurant.AdvertorialListActivity;
import com.norvitix.android.cn.activity.restaurant.AmericanExpressActivity;
import com.norvitix.android.cn.activity.restaurant.BuffetListActivity;
import com.norvitix.android.cn.activity.restaurant.HotpotListActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListActivity;
import com.norvitix.android.cn.activity.restaurant.RandomListActivity;
import com.norvitix.android.cn.activity.restaurant.ReservationListActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantChartListActivity;
import com.norvitix.android.cn.activity.review.LatestReviewListActivity;
import com.norvitix.android.cn.activity.search.SearchAdvancedSearchActivity;
import com.norvitix.android.cn.activity.setting.MyNorviTixActivity;
import com.norvitix.android.cn.activity.setting.NorviTixQRScanningActivity;
import com.norvitix.android.cn.activity.setting.SettingsActivity;
import com.norvitix.android.cn.manager.IndexManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.ui.menu.DropDownListCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J2: the home page's icons, slides and drop-down menu open their screens; favourites edited on EditFavouriteActivity show in the menu. */
@RunWith(RobolectricTestRunner.class)
public class J02HomePageTest {
    /**
     * Sends one single-pointer event at view-local coordinates, with down time and event time both
     * set to now.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A fixed screen size and native graphics make text layout real, so each label's laid-out
     * height can be checked against its view's height.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconOrASlideOpensItsScreen() throws Exception {
        Activity home = TestApp.home();
        for (TextView label : Screens.views(home.findViewById(R.id.index_page_icon_linear_layout), TextView.class)) {
            assertTrue(label.getText() + " is cut", label.getLayout().getHeight() <= label.getHeight());
        }
        // Taps by visible text; the 随便吃 icon opens the random list.
        Screens.tap(home.findViewById(R.id.index_page_icon_linear_layout), "随便吃");
        assertEquals(RandomListActivity.class.getName(), Screens.next(home).getComponent().getClassName());
        // A slide opens the restaurant overview, with its name passed as the title extra.
        Screens.tap(home.findViewById(R.id.sliderWindow), "鼎香小笼 (人民广场店)");
        Intent detail = Screens.next(home);
        assertEquals(OverviewViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("鼎香小笼 (人民广场店)", detail.getStringExtra("title"));
    }

    @Test
    public void theMenuListsTheServersItemsAndFavouritesEditedShowInIt() throws Exception {
        Activity home = TestApp.home();
        // Opens the drop-down menu and lets it settle for 100 ms before its items are read.
        home.findViewById(R.id.menu_holder).performClick();
        Screens.follow(home, 100);
        assertEquals(Arrays.asList("首页", "附近餐厅", "随便吃", "详细搜寻", "网上订座", "自助餐", "火锅", "信用卡优惠", "餐厅排行榜", "最新食评",
                "热门资讯", "优惠券", "美食大奖", "我的美食", "我的收藏", "我的优惠券", "扫一扫", "设定"), Screens.texts(home.findViewById(R.id.obj_list)));
        Screens.tap(home.findViewById(R.id.obj_list), "最新食评");
        assertEquals(LatestReviewListActivity.class.getName(), Screens.next(home).getComponent().getClassName());

        // The edit button opens the favourite editor.
        home.findViewById(R.id.edittext).performClick();
        EditFavouriteActivity edit = (EditFavouriteActivity) Screens.follow(Screens.open(home), 300);
        View first = edit.findViewById(R.id.favItemButton1);
        // Drags the first favourite slot far below the screen, out of the favourites area.
        touch(first, MotionEvent.ACTION_DOWN, 1, 1);
        touch(first, MotionEvent.ACTION_UP, 1, 5000);
        // Walks up from the 随便吃 text to its DropDownListCell, whose drag handle starts the drag.
        View random = Screens.find(edit.getWindow().getDecorView(), "随便吃");
        while (!(random instanceof DropDownListCell)) random = (View) random.getParent();
        Rect handle = new Rect();
        ((DropDownListCell) random).dragImage.getHitRect(handle);
        // Presses on the handle's centre, taken from its hit rectangle in the cell's coordinates.
        touch(random, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
        Rect favourites = new Rect();
        edit.findViewById(R.id.favitems).getGlobalVisibleRect(favourites);
        // Releases on the scroll view over the centre of the favourites area's on-screen
        // rectangle, which drops 随便吃 into the favourites.
        touch(edit.findViewById(R.id.allItemListScrollView), MotionEvent.ACTION_UP, favourites.centerX(), favourites.centerY());
        // Favourites are stored per region and language as item ids in slot order: 10 and 16 kept,
        // with 随便吃 (id 1) added last.
        assertEquals("10,16,1", SettingManager.getStringFromPreference("favouriteItemsregion_21language_1"));
        home.findViewById(R.id.menu_holder).performClick();
        Screens.follow(home, 100);
        List<String> shown = new ArrayList<String>();
        // The three favourite slots in the menu now show the same items in the same order.
        for (int id : new int[] { R.id.fav1, R.id.fav2, R.id.fav3 }) shown.addAll(Screens.texts(home.findViewById(id)));
        assertEquals(Arrays.asList("优惠券", "美食大奖", "随便吃"), shown);
    }

    /** A city whose menu was never stored (first start, a city switch): its menu is empty, no crash. */
    @Test
    public void aCityWithoutAStoredMenuHasAnEmptyMenu() throws Exception {
        TestApp.ready();
        // Region 99 has no stored menu.
        SettingManager.setStringToPreference("CurrentRegion", "99");
        assertTrue(IndexManager.getInstance().getMenuItemList().isEmpty());
        assertNull(IndexManager.getMenuItemWithItemIdentifer("10"));
    }

    @Test
    public void eachIconTypeOpensItsScreenAnUnknownOneNothing() throws Exception {
        // A plain started activity serves as the source of the intents being checked.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Array index equals the page type; types left null are skipped, and type 16 is checked
        // below as a slide with a web link.
        Class<?>[] screens = { IndexPageActivity.class, RandomListActivity.class, SearchAdvancedSearchActivity.class, NearbyListActivity.class,
                BuffetListActivity.class, HotpotListActivity.class, ReservationListActivity.class, RestaurantChartListActivity.class,
                AdvertorialListActivity.class, AmericanExpressActivity.class, CouponListActivity.class, null, LatestReviewListActivity.class,
                MyNorviTixActivity.class, MyBookmarkListActivity.class, MyCouponListActivity.class, null, OverviewViewActivity.class,
                SettingsActivity.class, NorviTixQRScanningActivity.class, MyBookmarkListActivity.class };
        for (int type = 0; type < screens.length; type++) {
            if (screens[type] == null) continue;
            // Each known type returns true and starts exactly the listed screen.
            assertTrue("type " + type, PageViewManager.navigatePageByType(from, type));
            assertEquals("type " + type, screens[type].getName(), Screens.next(from).getComponent().getClassName());
        }
        // An unknown type returns false and starts nothing.
        assertFalse(PageViewManager.navigatePageByType(from, 99));
        assertNull(Screens.next(from));
        SlideItem link = new SlideItem();
        link.itemType = "16";
        link.itemWebLink = "http://award.example/?opensafari=1";
        // A type-16 slide whose link carries opensafari=1 returns false, yet still starts a view
        // intent for the link.
        assertFalse(PageViewManager.navigatePageBySlideItem(from, link));
        assertEquals(Intent.ACTION_VIEW, Screens.next(from).getAction());
    }

    @Test
    public void codeTablesAreRebuiltOnlyWhenTheServersChecksumChanged() throws Exception {
        TestApp.ready();
        // The first save builds the tables and stores the checksum the server sent; region 21 has
        // 6 districts.
        SearchManager.saveSearchItemListFromJsonString(codeTables());
        String checksum = SettingManager.getStringFromPreference("AllCodeTableChecksum21");
        assertEquals(6, districts());
        SQLiteDatabase db = SettingManager.getInstance().getDbHelper().getWritableDatabase();
        // Empties the table by hand so that a skipped rebuild can be detected.
        db.execSQL("DELETE FROM R21_District");
        SearchManager.saveSearchItemListFromJsonString(codeTables());
        // Same checksum: the save leaves the tables alone, so the table stays empty and the
        // checksum is unchanged.
        assertEquals(0, districts());
        assertEquals(checksum, SettingManager.getStringFromPreference("AllCodeTableChecksum21"));
        // Any other stored checksum makes the next save rebuild, and the 6 districts come back.
        SettingManager.setStringToPreference("AllCodeTableChecksum21", "old");
        SearchManager.saveSearchItemListFromJsonString(codeTables());
        assertEquals(6, districts());
    }

    private static int districts() {
        // Counts the rows in region 21's district table.
        Cursor c = SettingManager.getInstance().getDbHelper().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM R21_District", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** The code tables as the app asks for them (or.code.getall with the checksum it holds). */
    private static String codeTables() throws Exception {
        // TestApp.fetch runs the callback-style request and hands back its reply as a string.
        return TestApp.fetch(cb -> SearchManager.getSearchItemList(RuntimeEnvironment.getApplication(), false, cb));
    }
}
