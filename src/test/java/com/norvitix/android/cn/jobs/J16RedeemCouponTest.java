/*
 * Redeems coupons and bought vouchers through the detail page, the scanner screen and the receipt,
 * and finishes in the wallet. Signed out, the redeem paths ask for login first and then continue
 * on their own. Passcode entry handles an empty code, a wrong code and the right one. A per-user
 * quota blocks a second redemption. Two tests parse redeem error answers and check the texts the
 * detail page shows for sold-out and quota errors.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.coupon.CouponDetailActivity;
import com.norvitix.android.cn.activity.coupon.CouponListActivity;
import com.norvitix.android.cn.activity.coupon.CouponRedeemActivity;
import com.norvitix.android.cn.activity.coupon.CouponRedeemQRCodeActivity;
import com.norvitix.android.cn.activity.coupon.CouponRedeemSuccessActivity;
import com.norvitix.android.cn.activity.coupon.MyCouponListActivity;
import com.norvitix.android.cn.api.response.RedeemResponse;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: redeem a coupon from its detail page (signed in on the list), scanning the shop's QR code, then see it in the wallet. */
@RunWith(RobolectricTestRunner.class)
public class J16RedeemCouponTest {

    @Test
    public void redeemsByScanningTheShopsCode() throws Exception {
        TestApp.ready();
        // Waits for the count line, whatever its numbers.
        Activity list = Screens.until(Screens.start(CouponListActivity.class, "key_from_page", "Main"), "第1至");
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Signed out, opening a coupon asks for login first; after sign-in the list opens the
        // detail.
        rows.performItemClick(null, row(rows, "点心满百减二十"), 0);
        Screens.signIn(Screens.open(list), "gourmet", "gourmet123");
        Activity detail = Screens.follow(Screens.open(list), 1500);
        assertTrue(Screens.texts(detail).contains("点心满百减二十"));
        detail.findViewById(R.id.couponGetCoupon).performClick();

        // The scanner is opened with the shop's code for "2468" supplied as what the capture frame
        // reads.
        Activity scanner = Screens.open(detail, "capture_frame", TestApp.qrCode("2468"));
        assertTrue(scanner instanceof CouponRedeemQRCodeActivity);
        Activity receipt = Screens.open(scanner);
        List<String> shown = Screens.texts(receipt);
        // The receipt starts with its status; the redemption number, date and district each follow
        // their own label.
        assertTrue(shown.toString(), shown.get(0).equals("已兑换") && shown.get(shown.indexOf("兑换编号") + 1).matches("\\d+")
                && shown.get(shown.indexOf("兑换日期") + 1).matches("\\d{4}-\\d\\d-\\d\\d") && shown.get(shown.indexOf("区域") + 1).equals("黄浦区"));
        // OK and back on the receipt leave the scanner to open the wallet.
        receipt.findViewById(R.id.couponOkBtn).performClick();
        Screens.back(receipt);
        Activity wallet = Screens.until(Screens.open(scanner), "点心满百减二十");
        assertTrue(wallet instanceof MyCouponListActivity);
        List<String> coupons = Screens.texts(wallet);
        // In the wallet, the redeemed status is the text just before the coupon's title.
        assertEquals(coupons.toString(), "已兑换", coupons.get(coupons.indexOf("点心满百减二十") - 1));
    }

    /** The coupon list's row showing a title. */
    private static int row(ListView rows, String title) {
        // Positions include any non-coupon rows, such as banners, so the index found is the one
        // performItemClick needs; the first match wins.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof CouponDetail && title.equals(((CouponDetail) item).couponTitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    /**
     * Redeeming while logged out signs in first and then goes on (pending action); a passcode left empty, a wrong one
     * (refused by the server: the app says so) and the right one; then the per-user quota stops a second redemption.
     */
    @Test
    public void redeemsAfterSigningInByPasscodeOncePerUser() throws Exception {
        TestApp.ready();
        // Region 10 is set before the list loads, and the other passcode tests set it too.
        SettingManager.setStringToPreference("CurrentRegion", "10");
        Activity list = Screens.until(Screens.start(CouponListActivity.class, "key_from_page", "Main"), "第1至");
        ListView rows = (ListView) list.findViewById(R.id.listview);
        rows.performItemClick(null, row(rows, "周末自助八折"), 0);
        Activity detail = Screens.follow(Screens.open(list), 1500);
        // Redeem while signed out opens login; after sign-in the pending redeem goes on to the
        // scanner for coupon 90006.
        detail.findViewById(R.id.couponGetCoupon).performClick();
        Screens.signIn(Screens.open(detail), "xiaochi", "xiaochi123");
        Activity scanner = Screens.open(detail);
        assertEquals("90006", scanner.getIntent().getStringExtra("coupon_id"));

        // Switches the scanner to typed passcode entry; submitting it empty asks for the code.
        scanner.findViewById(R.id.drop_img_btn1).performClick();
        Screens.follow(scanner, 600);
        assertTrue(Screens.ok(scanner, R.id.coupon_passcode_btn).toString().contains("请输入兑换密码"));
        EditText passcode = (EditText) scanner.findViewById(R.id.coupon_passcode);
        passcode.setText("0000");
        scanner.findViewById(R.id.coupon_passcode_btn).performClick();
        // A wrong code is refused by the server, and the scanner stays open for another try.
        assertTrue(Screens.ok(scanner).contains("兑换密码不正确"));
        assertFalse(scanner.isFinishing());
        passcode.setText("1122");
        scanner.findViewById(R.id.coupon_passcode_btn).performClick();
        Activity receipt = Screens.open(scanner);
        assertTrue(Screens.texts(receipt).contains("朝阳区"));
        // Cancel and two backs close the receipt and the scanner.
        receipt.findViewById(R.id.couponCancelBtn).performClick();
        Screens.back(receipt);
        assertTrue(Screens.back(scanner).isFinishing());

        // The same coupon again is stopped by the one-per-phone quota.
        rows.performItemClick(null, row(rows, "周末自助八折"), 0);
        detail = Screens.follow(Screens.open(list), 1500);
        assertTrue(Screens.ok(detail, R.id.couponGetCoupon).toString().contains("每部手机最多可兑换1张此优惠券"));
    }

    /** Opened from a restaurant's page (navigate_from), redeeming while logged out also goes on once signed in. */
    @Test
    public void redeemOpenedFromARestaurantGoesOnAfterSigningIn() throws Exception {
        TestApp.ready();
        SettingManager.setStringToPreference("CurrentRegion", "10");
        CouponDetail coupon = new CouponDetail();
        // Only the id is set; the detail page loads the rest, and navigate_from marks it as opened
        // from a restaurant.
        coupon.couponId = "90006";
        Activity detail = Screens.follow(Screens.start(new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class)
                .putExtra("coupon_detail", coupon).putExtra("is_my_coupon", false).putExtra("navigate_from", "restaurant")), 1500);
        detail.findViewById(R.id.couponGetCoupon).performClick();
        Screens.signIn(Screens.open(detail), "xiaochi", "xiaochi123");
        assertEquals("90006", Screens.open(detail).getIntent().getStringExtra("coupon_id"));
    }

    /** The older redeem screen, given the same extras, also redeems a typed passcode. */
    @Test
    public void theOlderRedeemScreenTakesATypedPasscode() throws Exception {
        TestApp.ready();
        SettingManager.setStringToPreference("CurrentRegion", "10");
        Activity detail = Screens.coupon("90006");
        detail.findViewById(R.id.couponGetCoupon).performClick();
        Screens.signIn(Screens.open(detail), "gourmet", "gourmet123");
        // Copies the extras the newer scanner received and starts the older screen with them.
        Activity scanner = Screens.start(new Intent(Screens.open(detail).getIntent()).setClass(detail, CouponRedeemActivity.class));
        scanner.findViewById(R.id.drop_img_btn1).performClick();
        Screens.follow(scanner, 600);
        ((EditText) scanner.findViewById(R.id.coupon_passcode)).setText("1122");
        scanner.findViewById(R.id.coupon_passcode_btn).performClick();
        assertTrue(Screens.open(scanner) instanceof CouponRedeemSuccessActivity);
    }

    /** A voucher bought before (its block: the original price and the saving) is redeemed from the wallet's purchased tab with the shop's code. */
    @Test
    public void redeemsABoughtVoucherFromTheWallet() throws Exception {
        TestApp.ready();
        Activity wallet = Screens.start(MyCouponListActivity.class, "key_from_page", "Main");
        Screens.signIn(Screens.open(wallet), "diner", "diner123");
        Screens.follow(wallet, 1500);
        wallet.findViewById(R.id.voucher).performClick();
        // Waits for the purchased tab to list the voucher before looking for its row.
        ListView rows = (ListView) Screens.until(wallet, "烤鸭双人套餐").findViewById(R.id.listview);
        rows.performItemClick(null, row(rows, "烤鸭双人套餐"), 0);
        Activity detail = Screens.until(Screens.open(wallet), "已购买");
        // The bought voucher's block shows its purchased state, original price and saving.
        assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).containsAll(List.of("已购买", "$398", "$100")));
        detail.findViewById(R.id.couponGetCoupon).performClick();
        Activity scanner = Screens.open(detail, "capture_frame", TestApp.qrCode("8642"));
        // A bought voucher reaches the scanner with its purchase reference, 5001, and that number
        // appears on the receipt.
        assertEquals("5001", scanner.getIntent().getStringExtra("coupon_ref_id"));
        Activity receipt = Screens.open(scanner);
        assertTrue(Screens.texts(receipt).toString(), Screens.texts(receipt).containsAll(List.of("5001", "东城区")));
    }

    /** Redeem errors 705 (sold out) and 706 (quota) read over a coupon's or a voucher's detail page get their own texts. */
    @Test
    public void soldOutAndQuotaErrorsNameTheCouponKind() throws Exception {
        TestApp.ready();
        // Groups of three: id, sold-out text, quota text; 90006 is a coupon and 90003 a voucher.
        String[] expected = {"90006", "此优惠券已被领取完毕", "此优惠券每人最多可领取1张，你已达到上限",
                "90003", "此现金券已售罄", "此现金券每人最多可购买1张，你已达到上限"};
        for (int i = 0; i < expected.length; i += 3) {
            Activity detail = Screens.coupon(expected[i]);
            // 705 picks expected[i + 1] and 706 picks expected[i + 2]; each parse is expected to
            // raise the matching message over the open detail page.
            for (int error = 705; error <= 706; error++) {
                RedeemResponse answer = CouponManager.getRedeemCouponResultFromJsonString(
                        "{\"Root\":{\"Data\":[{\"Succeed\":\"0\",\"Errors\":[{\"Error\":[{\"Id\":\"" + error + "\"}]}]}]}}");
                assertEquals(String.valueOf(error), answer.statusId);
                assertTrue(Screens.ok(detail).toString().contains(expected[i + error - 704]));
            }
        }
    }
}
