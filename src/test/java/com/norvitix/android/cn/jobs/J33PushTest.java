/*
 * Checks the path a push message takes to a screen. push() sends the broadcast the push library
 * delivers and drains the main looper, so the receiver has posted its notification before
 * notifications() reads the shadow manager. The first test follows the notification's content
 * intent into IndexPageActivity and collects what that page starts. The second calls
 * NorviTixPushServiceManager.pushMessageNavigatePageByType directly for each or_type and reads
 * each started intent in turn from a bare activity. The third changes the CurrentLanguage and
 * CurrentRegion preferences to see which pushes post no notification.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.activity.restaurant.BuffetListActivity;
import com.norvitix.android.cn.manager.NorviTixPushServiceManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.pojo.ORPoiPushMessage;
import com.norvitix.android.cn.pojo.ORPushMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** J33: a JPush message becomes a notification, which opens the home page and from there the screen its or_type names. */
@RunWith(RobolectricTestRunner.class)
public class J33PushTest {

    /**
     * Reads the app's NotificationManager through its Robolectric shadow, so tests can count and
     * inspect posted notifications.
     */
    private static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Sends the broadcast JPush sends for a message, with the extras the app reads. */
    private static void push(String alert, String orType) {
        Context app = RuntimeEnvironment.getApplication();
        // The tests check the alert extra as the notification's text and the or_type extra as the
        // screen the notification leads to.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                .putExtra("alert", alert).putExtra("or_type", orType));
        // Broadcasts are delivered on the main looper; without idling it the receiver would not
        // have run and no notification would exist yet.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAPushAndOpensItsScreen() throws Exception {
        TestApp.ready();
        push("周末自助餐优惠", "4");
        // The one push sent so far in this test.
        Notification shown = notifications().getNotification(0);
        assertEquals("周末自助餐优惠", Shadows.shadowOf(shown).getContentText());

        // The PendingIntent's saved intent is what a tap would start; it targets the home page,
        // not the list directly.
        Intent open = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IndexPageActivity.class.getName(), open.getComponent().getClassName());
        Activity home = Screens.start(open);
        List<String> started = new ArrayList<String>();
        // Drains every intent the home page started, in order, since it may start more than one.
        for (Intent i; (i = Shadows.shadowOf(home).getNextStartedActivity()) != null;) {
            started.add(i.getComponent().getShortClassName());
        }
        // or_type 4 leads to BuffetListActivity, matching the table in mapsEachOrTypeToItsScreen.
        assertTrue(started.toString(), started.contains(".activity.restaurant.BuffetListActivity"));
    }

    /** Where each or_type leads; types without a screen open nothing. */
    @Test
    public void mapsEachOrTypeToItsScreen() throws Exception {
        TestApp.ready();
        // A bare platform Activity serves as the launcher, so every intent it records came from
        // the manager.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is a singleton, so the tab flag set by type 11 persists across calls until
        // restoreSelectTabTwoStatus clears it.
        NorviTixPushServiceManager manager = NorviTixPushServiceManager.getInstance();
        String[][] expected = { { "2", "search.SearchAdvancedSearchActivity" }, { "3", "restaurant.NearbyListActivity" },
                { "4", "restaurant.BuffetListActivity" }, { "5", "restaurant.HotpotListActivity" },
                { "6", "restaurant.ReservationListActivity" }, { "7", "restaurant.RestaurantChartListActivity" },
                { "9", "restaurant.AdvertorialListActivity" }, { "10", "coupon.CouponListActivity" },
                { "12", "review.LatestReviewListActivity" }, { "13", "setting.MyNorviTixActivity" },
                { "14", "bookmark.MyBookmarkListActivity" }, { "15", "coupon.MyCouponListActivity" },
                { "17", "setting.SettingsActivity" }, { "18", "setting.ORWebViewActivity" }, { "20", "overview.OverviewViewActivity" } };
        for (String[] e : expected) {
            manager.pushMessageNavigatePageByType(from, new ORPushMessage("a", e[0], "10001", null));
            Intent i = Screens.next(from);
            // The or_type is the assertion message, so a failure names the type that went to the
            // wrong class.
            assertEquals(e[0], "com.norvitix.android.cn.activity." + e[1], i.getComponent().getClassName());
        }
        manager.pushMessageNavigatePageByType(from, new ORPushMessage("a", "16", null, null));
        // Type 16 starts a screen with isPurchased set true; its class is not checked here.
        assertTrue(Screens.next(from).getBooleanExtra("isPurchased", false));
        manager.pushMessageNavigatePageByType(from, new ORPushMessage("a", "11", null, null));
        // Type 11 both sets the flag and starts a screen; the flag is reset at once so it cannot
        // carry into later calls through the singleton, and the started intent is discarded by the
        // next call.
        assertTrue(manager.isNeedSelectTabTwo());
        manager.restoreSelectTabTwoStatus();
        Screens.next(from);
        // 19 opens the browser, adding a missing scheme; 25 opens the restaurant of its poiId; the url counts for 20 only.
        manager.pushMessageNavigatePageByType(from, new ORPushMessage("a", "19", "example.com/a", null));
        // The prefix added is plain http.
        assertEquals("http://example.com/a", Screens.next(from).getDataString());
        // ORPoiPushMessage carries the poiId as its fifth argument; its url argument "1" does not
        // decide the screen.
        manager.pushMessageNavigatePageByType(from, new ORPoiPushMessage("a", "25", "1", null, "10002"));
        assertEquals("10002", Screens.next(from).getStringExtra("poiId"));
        // Types 1 and 8, a non-number and null all start nothing; the null case checks that a
        // missing or_type does not throw.
        for (String none : new String[] { "1", "8", "x", null }) {
            manager.pushMessageNavigatePageByType(from, new ORPushMessage("a", none, "10001", null));
        }
        // A plain ORPushMessage has no poiId, so type 25 opens nothing even with a url set.
        manager.pushMessageNavigatePageByType(from, new ORPushMessage("a", "25", "10001", null));
        // One null check covers the five calls above, since any intent they started would be
        // returned here first.
        assertNull(Screens.next(from));
    }

    /** No notification before a city is chosen, nor hot news (9) for English readers. */
    @Test
    public void blocksPushesTheUserCannotUse() throws Exception {
        TestApp.ready();
        // Language 2 is the English setting; with it, type 9 posts nothing.
        SettingManager.setStringToPreference("CurrentLanguage", "2");
        push("hot news", "9");
        SettingManager.setStringToPreference("CurrentLanguage", "1");
        // An empty CurrentRegion means no city is chosen, so even the coupon push is dropped.
        SettingManager.setStringToPreference("CurrentRegion", "");
        push("coupons", "10");
        // Zero after both pushes shows each block held on its own.
        assertEquals(0, notifications().size());
        SettingManager.setStringToPreference("CurrentRegion", "21");
        push("coupons", "10");
        // Only the push sent after the region was set shows.
        assertEquals(1, notifications().size());
    }
}
