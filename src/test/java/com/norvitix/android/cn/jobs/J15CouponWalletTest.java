package com.norvitix.android.cn.jobs;

import static com.norvitix.android.cn.jobs.CouponSteps.back;
import static com.norvitix.android.cn.jobs.CouponSteps.idle;
import static com.norvitix.android.cn.jobs.CouponSteps.ok;
import static com.norvitix.android.cn.jobs.CouponSteps.open;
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
        Activity list = CouponSteps.start(CouponListActivity.class, "key_from_page", "Main");
        idle(1500);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        rows.performItemClick(null, J16RedeemCouponTest.row(rows, "免费餐前酒"), 0);
        Activity detail = open(list);
        idle(1500);
        detail.findViewById(R.id.dragUpButton).performClick();
        idle(600);
        detail.findViewById(R.id.dragUpMenuBookmark).performClick();
        CouponSteps.signIn(detail, "diner", "diner123");
        idle(1500);
        assertTrue(ok(detail).contains("已收藏此优惠券"));
        detail.findViewById(R.id.dragUpButton).performClick();
        idle(600);
        detail.findViewById(R.id.dragUpMenuBookmark).performClick();
        idle(1500);
        assertTrue(ok(detail).contains("此优惠券已在你的收藏中"));

        Activity wallet = CouponSteps.start(MyCouponListActivity.class, "key_from_page", "Main");
        idle(1500);
        List<String> shown = Screens.texts(wallet);
        assertTrue(shown.toString(), shown.contains("免费餐前酒") && shown.contains("点心满百减二十"));
        wallet.findViewById(R.id.voucher).performClick();
        idle(1500);
        shown = Screens.texts(wallet);
        assertTrue(shown.toString(), shown.contains("烤鸭双人套餐") && !shown.contains("免费餐前酒"));
        wallet.findViewById(R.id.coupon).performClick();
        idle(1500);

        ListView coupons = (ListView) wallet.findViewById(R.id.listview);
        int row = J16RedeemCouponTest.row(coupons, "免费餐前酒");
        coupons.getOnItemLongClickListener().onItemLongClick(coupons, coupons.getChildAt(row), row, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Activity confirm = open(wallet);
        assertTrue(Screens.texts(confirm).contains("确定要删除这张优惠券吗？"));
        confirm.findViewById(R.id.text_ok).performClick();
        back(confirm);
        idle(1500);
        wallet = CouponSteps.start(MyCouponListActivity.class, "key_from_page", "Main");
        idle(1500);
        shown = Screens.texts(wallet);
        assertFalse(shown.toString(), shown.contains("免费餐前酒"));
        assertTrue(shown.toString(), shown.contains("点心满百减二十"));
    }
}
