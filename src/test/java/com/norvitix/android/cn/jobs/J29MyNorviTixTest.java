/*
 * Checks My NorviTix end to end. The hub opens with key_from_page set to Main, and the screen it
 * opens is signed in as gourmet. The hub is then polled with Screens.until until its texts match
 * the signed-in layout. The two tiles and the header button are clicked in turn, and Screens.open
 * must return the page each one started.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.bookmark.MyBookmarkListActivity;
import com.norvitix.android.cn.activity.coupon.MyCouponListActivity;
import com.norvitix.android.cn.activity.setting.MyNorviTixActivity;
import com.norvitix.android.cn.activity.setting.SettingsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: My NorviTix asks to sign in, then shows the user with a bookmarks tile and a coupons tile that lead on. */
@RunWith(RobolectricTestRunner.class)
public class J29MyNorviTixTest {

    @Test
    public void showsTheUsersTilesAndLeadsOn() throws Exception {
        TestApp.ready();
        Activity hub = Screens.start(MyNorviTixActivity.class, "key_from_page", "Main");
        Screens.signIn(Screens.open(hub), "gourmet", "gourmet123");
        // The texts must match exactly and in order, so any extra, missing or reordered text keeps
        // the wait going.
        Screens.until(hub, a -> Screens.texts(a).equals(List.of("我的美食", "gourmet", "1", "胡同涮肉", "0")));
        // Each click is made on the hub itself, and the open that follows reads the page that
        // click started.
        hub.findViewById(R.id.oe_view_setting_empty_mycoupon_button_poi).performClick();
        assertEquals(MyBookmarkListActivity.class, Screens.open(hub).getClass());
        hub.findViewById(R.id.oe_view_setting_empty_mycoupon_button_coupon).performClick();
        assertEquals(MyCouponListActivity.class, Screens.open(hub).getClass());
        hub.findViewById(R.id.drop_img_btn1).performClick();
        assertEquals(SettingsActivity.class, Screens.open(hub).getClass());
    }
}
