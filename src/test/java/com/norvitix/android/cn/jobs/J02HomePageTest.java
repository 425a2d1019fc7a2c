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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.ui.index.IndexIconView;
import com.norvitix.android.cn.ui.index.IndexRestaurantBanner;
import com.norvitix.android.cn.ui.menu.DropDownListCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** J2: the home page's icons, slides and drop-down menu open their screens; favourites edited on EditFavouriteActivity show in the menu. */
@RunWith(RobolectricTestRunner.class)
public class J02HomePageTest {
    static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), cls, out);
        return out;
    }

    /** The view of the class whose texts hold the text. */
    static <T extends View> T named(Activity a, Class<T> cls, String text) {
        for (T v : find(a.getWindow().getDecorView(), cls, new ArrayList<T>())) {
            if (J00StartTest.texts(v, new ArrayList<String>()).contains(text)) return v;
        }
        throw new AssertionError("no " + cls.getSimpleName() + " " + text);
    }

    static Activity home() throws Exception {
        TestApp.ready();
        SettingManager.setStringToPreference("GPSCurrentRegion", "1");
        return Screens.follow(Screens.start(new Intent(RuntimeEnvironment.getApplication(), IndexPageActivity.class)), 1500);
    }

    private static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void anIconOrASlideOpensItsScreen() throws Exception {
        Activity home = home();
        named(home, IndexIconView.class, "随便吃").performClick();
        assertEquals(RandomListActivity.class.getName(), next(home).getComponent().getClassName());
        named(home, IndexRestaurantBanner.class, "鼎香小笼 (人民广场店)").performClick();
        Intent detail = next(home);
        assertEquals(OverviewViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("鼎香小笼 (人民广场店)", detail.getStringExtra("title"));
    }

    @Test
    public void theMenuListsTheServersItemsAndFavouritesEditedShowInIt() throws Exception {
        Activity home = home();
        home.findViewById(R.id.menu_holder).performClick();
        Screens.follow(home, 100);
        List<String> menu = new ArrayList<String>();
        for (DropDownListCell c : find(home.findViewById(R.id.obj_list), DropDownListCell.class, new ArrayList<DropDownListCell>())) {
            menu.addAll(J00StartTest.texts(c, new ArrayList<String>()));
        }
        assertEquals(Arrays.asList("首页", "附近餐厅", "随便吃", "详细搜寻", "网上订座", "自助餐", "火锅", "信用卡优惠", "餐厅排行榜", "最新食评",
                "热门资讯", "优惠券", "美食大奖", "我的美食", "我的收藏", "我的优惠券", "扫一扫", "设定"), menu);
        named(home, DropDownListCell.class, "最新食评").performClick();
        assertEquals(LatestReviewListActivity.class.getName(), next(home).getComponent().getClassName());

        home.findViewById(R.id.edittext).performClick();
        EditFavouriteActivity edit = (EditFavouriteActivity) Screens.follow(Screens.start(next(home)), 300);
        View first = edit.findViewById(R.id.favItemButton1);
        touch(first, MotionEvent.ACTION_DOWN, 1, 1);
        touch(first, MotionEvent.ACTION_UP, 1, 5000);
        DropDownListCell random = named(edit, DropDownListCell.class, "随便吃");
        Rect handle = new Rect();
        random.dragImage.getHitRect(handle);
        touch(random, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
        Rect favourites = new Rect();
        edit.findViewById(R.id.favitems).getGlobalVisibleRect(favourites);
        touch(edit.findViewById(R.id.allItemListScrollView), MotionEvent.ACTION_UP, favourites.centerX(), favourites.centerY());
        assertEquals("10,16,1", SettingManager.getStringFromPreference("favouriteItemsregion_1language_1"));
        home.findViewById(R.id.menu_holder).performClick();
        Screens.follow(home, 100);
        List<String> shown = new ArrayList<String>();
        for (int id : new int[] { R.id.fav1, R.id.fav2, R.id.fav3 }) shown.addAll(J00StartTest.texts(home.findViewById(id), new ArrayList<String>()));
        assertEquals(Arrays.asList("优惠券", "美食大奖", "随便吃"), shown);
    }

    @Test
    public void eachIconTypeOpensItsScreenAnUnknownOneNothing() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Class<?>[] screens = { IndexPageActivity.class, RandomListActivity.class, SearchAdvancedSearchActivity.class, NearbyListActivity.class,
                BuffetListActivity.class, HotpotListActivity.class, ReservationListActivity.class, RestaurantChartListActivity.class,
                AdvertorialListActivity.class, AmericanExpressActivity.class, CouponListActivity.class, null, LatestReviewListActivity.class,
                MyNorviTixActivity.class, MyBookmarkListActivity.class, MyCouponListActivity.class, null, OverviewViewActivity.class,
                SettingsActivity.class, NorviTixQRScanningActivity.class, MyBookmarkListActivity.class };
        for (int type = 0; type < screens.length; type++) {
            if (screens[type] == null) continue;
            assertTrue("type " + type, PageViewManager.navigatePageByType(from, type));
            assertEquals("type " + type, screens[type].getName(), next(from).getComponent().getClassName());
        }
        assertFalse(PageViewManager.navigatePageByType(from, 99));
        assertNull(next(from));
        SlideItem link = new SlideItem();
        link.itemType = "16";
        link.itemWebLink = "http://award.example/?opensafari=1";
        assertFalse(PageViewManager.navigatePageBySlideItem(from, link));
        assertEquals(Intent.ACTION_VIEW, next(from).getAction());
    }

    @Test
    public void codeTablesAreRebuiltOnlyWhenTheServersChecksumChanged() throws Exception {
        TestApp.ready();
        SearchManager.saveSearchItemListFromJsonString(codeTables());
        String checksum = SettingManager.getStringFromPreference("AllCodeTableChecksum1");
        assertEquals(6, districts());
        SQLiteDatabase db = SettingManager.getInstance().getDbHelper().getWritableDatabase();
        db.execSQL("DELETE FROM R1_District");
        SearchManager.saveSearchItemListFromJsonString(codeTables());
        assertEquals(0, districts());
        assertEquals(checksum, SettingManager.getStringFromPreference("AllCodeTableChecksum1"));
        SettingManager.setStringToPreference("AllCodeTableChecksum1", "old");
        SearchManager.saveSearchItemListFromJsonString(codeTables());
        assertEquals(6, districts());
    }

    private static int districts() {
        Cursor c = SettingManager.getInstance().getDbHelper().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM R1_District", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** The code tables as the app asks for them (or.code.getall with the checksum it holds). */
    private static String codeTables() throws Exception {
        final String[] reply = { null };
        SearchManager.getSearchItemList(RuntimeEnvironment.getApplication(), false, new ORAPITaskCallback() {
            @Override
            public void onPostExecuteCallback(String result) {
                reply[0] = result;
            }

            @Override
            public void onResultFail(Object obj) {
                reply[0] = "";
            }
        });
        for (long end = System.currentTimeMillis() + 5000; reply[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }
}
