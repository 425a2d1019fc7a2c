/*
 * Saves a coupon into the wallet from its detail page's drag-up menu, checks that a second save is
 * refused, looks at both of the wallet's tabs, and deletes the coupon from the wallet. A freshly
 * started wallet is read at the end to confirm the deletion.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.coupon.CouponListActivity;
import com.norvitix.android.cn.activity.coupon.MyCouponListActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J15: bookmark a coupon from its detail page's drag-up menu, then keep it in the coupon wallet and remove it. */
@RunWith(RobolectricTestRunner.class)
public class J15CouponWalletTest {

    @Test
    public void bookmarksACouponIntoTheWallet() throws Exception {
        TestApp.ready();
        Activity list = Screens.until(Screens.start(CouponListActivity.class, "key_from_page", "Main"), "免费餐前酒");
        // Taps the list row showing the coupon's title.
        Screens.tap(list.findViewById(R.id.listview), "免费餐前酒");
        Activity detail = Screens.until(Screens.open(list), "晚市每位赠送一杯餐前酒。");
        Screens.menu(detail, R.id.dragUpMenuBookmark);
        // Signed out, the menu opens login; after sign-in the save goes on and reports success.
        Screens.signIn(Screens.open(detail), "diner", "diner123");
        assertTrue(Screens.ok(detail).toString().contains("已收藏此优惠券"));
        // Saving again reports that the coupon is already in the wallet.
        Screens.menu(detail, R.id.dragUpMenuBookmark);
        assertTrue(Screens.ok(detail).toString().contains("此优惠券已在你的收藏中"));

        // The wallet holds the new coupon beside one saved before.
        Activity wallet = Screens.until(Screens.start(MyCouponListActivity.class, "key_from_page", "Main"), "点心满百减二十");
        List<String> shown = Screens.texts(wallet);
        assertTrue(shown.toString(), shown.contains("免费餐前酒") && shown.contains("点心满百减二十"));
        // The voucher tab shows bought vouchers and not saved coupons; the coupon tab brings the
        // list back.
        wallet.findViewById(R.id.voucher).performClick();
        shown = Screens.texts(Screens.until(wallet, "烤鸭双人套餐"));
        assertTrue(shown.toString(), shown.contains("烤鸭双人套餐") && !shown.contains("免费餐前酒"));
        wallet.findViewById(R.id.coupon).performClick();
        Screens.until(wallet, "免费餐前酒");

        ListView coupons = (ListView) wallet.findViewById(R.id.listview);
        // Looks up the row's position first, since the long press needs both the position and its
        // child view.
        int row = coupons.getPositionForView(Screens.find(coupons, "免费餐前酒"));
        coupons.getOnItemLongClickListener().onItemLongClick(coupons, coupons.getChildAt(row), row, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Menu item 0 is delete; its confirmation must be accepted.
        assertTrue(Screens.ok(wallet, "删除").contains("确定要删除这张优惠券吗？"));
        Screens.follow(wallet, 1500);
        // A new wallet reloads from the server: the deleted coupon is gone and the other stays.
        shown = Screens.texts(Screens.until(Screens.start(MyCouponListActivity.class, "key_from_page", "Main"), "点心满百减二十"));
        assertFalse(shown.toString(), shown.contains("免费餐前酒"));
        assertTrue(shown.toString(), shown.contains("点心满百减二十"));
    }
}
