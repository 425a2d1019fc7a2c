/*
 * Lets a user redeem a coupon either by scanning a QR code or by typing a passcode, then runs a
 * two-step server exchange. init reads the coupon id, reference id, voucher flag and per-user
 * quota from the launching intent. A header button toggles between the scanner and a passcode
 * view, with qrcodeMode tracking which one is shown. Both a scan result and a typed passcode go
 * through passcodeConfirmed, which stores the code and starts the quota precheck. The redeem
 * request runs only when the precheck reports availability, and a successful redeem opens the
 * success screen, whose return onActivityResult handles.
 */
package com.norvitix.android.cn.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.setting.QRScannerActivity;
import com.norvitix.android.cn.animation.ActivitySwitcher;
import com.norvitix.android.cn.api.response.RedeemResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.model.coupon.RedeemDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class CouponRedeemActivity extends QRScannerActivity {

    /**
     * Holds the latest scanned or typed code from passcodeConfirmed until the precheck callback
     * hands it to redeemCoupon.
     */
    private String redeemCode;
    String couponId;
    String couponRefId;
    /**
     * Kept as the intent's string and parsed only when the quota-limit message is built.
     */
    String quotaPerUser;

    /**
     * Created on the first switch to passcode mode, then only hidden or shown again, never removed
     * from root.
     */
    CouponPasscodeView passcodeView = null;

    /**
     * True while the scanner is showing and flipped on each header press; redeemCoupon also reads
     * it to send "0" for scanner mode or "1" for passcode mode.
     */
    boolean qrcodeMode = true;

    boolean isVouncher = false;

    /**
     * Kept so onDestroy can release and cancel the request; each new confirmation replaces the
     * handle, so only the latest one is reachable.
     */
    private ORAPITask mPrecheckCouponWithCouponIdTask;

    private ORAPITask mRedeemCouponWithCouponIdTask;

    private final String TAG = "CouponRedeemActivity";

    @Override
    protected void init() {
        super.init();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            couponId = bundle.getString("coupon_id");
            couponRefId = bundle.getString("coupon_ref_id");
            Log.d("CouponRedeemActivity", String.format("coupon with ID: %s, Ref ID: %s", couponId, couponRefId));
            // getBoolean yields false when the key is absent, so a missing extra selects the
            // regular coupon wording.
            isVouncher = bundle.getBoolean("is_vouncher");
            quotaPerUser = bundle.getString("coupon_quota_per_user");
        }
        setHeaderTitle(R.string.coupon_my_coupon);
        // The starting icon matches qrcodeMode being true.
        header.setImgBtn1(R.drawable.qrbar_btn_passcode_off);
    }

    @Override
    public void onImgBtnPressed(int location) {
        // The icon is picked from the mode before the flip: pressing while scanning shows the "on"
        // icon because the passcode view is about to appear.
        header.setImgBtn1(qrcodeMode ? R.drawable.qrbar_btn_passcode_on : R.drawable.qrbar_btn_passcode_off);
        if (qrcodeMode) {
            showPasscodeView();
        } else {
            showQRScannerView();
        }
        // The flip is immediate, while the view swap finishes later in the animation callback.
        qrcodeMode = !qrcodeMode;
    }

    @Override
    protected void onResultGot(Result result) {
        // A null scan is ignored; decoded text takes the same path as a typed passcode.
        if (result != null) {
            passcodeConfirmed(result.getText());
        }
    }

    protected void showQRScannerView() {
        super.onResume();
        // The content animates out first; the passcode view is hidden only once that finishes,
        // then the content animates back in, so the swap happens off screen.
        ActivitySwitcher.animationOut(findViewById(android.R.id.content), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
                if (passcodeView != null) {
                    passcodeView.setVisibility(View.GONE);
                }
                ActivitySwitcher.animationIn(findViewById(android.R.id.content), getWindowManager());
            }
        });
    }

    protected void showPasscodeView() {
        ActivitySwitcher.animationOut(findViewById(android.R.id.content), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
                // The first call adds a full-size passcode view to root; later calls only make the
                // existing one visible.
                if (null == CouponRedeemActivity.this.passcodeView) {
                    passcodeView = new CouponPasscodeView(CouponRedeemActivity.this);
                    RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                    passcodeView.setLayoutParams(para);
                    root.addView(passcodeView);
                } else {
                    passcodeView.setVisibility(View.VISIBLE);
                }
                ActivitySwitcher.animationIn(findViewById(android.R.id.content), getWindowManager());
            }
        });
        super.onPause();
    }

    public void passcodeConfirmed(String passcode) {
        redeemCode = passcode;
        precheckQuota(couponId);
    }

    private void precheckQuota(String couponId) {
        if (null == precheckCallback) {
            return;
        }
        mPrecheckCouponWithCouponIdTask = CouponManager.precheckCouponWithCouponId(this,
                couponId, true, precheckCallback);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking runs only in the "cn" region, with start in onResume paired with
        // end in onPause.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("CouponRedeemActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("CouponRedeemActivity");
            MobclickAgent.onPause(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only ORAPIGetTask instances are released and cancelled here; other task types are left
        // as they are.
        if (mPrecheckCouponWithCouponIdTask != null && mPrecheckCouponWithCouponIdTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mPrecheckCouponWithCouponIdTask).releaseTaskData();
            mPrecheckCouponWithCouponIdTask.cancel(true);
            mPrecheckCouponWithCouponIdTask = null;
            Log.i(TAG, "CouponRedeemActivityonDestroy---releaseTaskData");

        }
        if (mRedeemCouponWithCouponIdTask != null && mRedeemCouponWithCouponIdTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mRedeemCouponWithCouponIdTask).releaseTaskData();
            mRedeemCouponWithCouponIdTask.cancel(true);
            mRedeemCouponWithCouponIdTask = null;
            Log.i(TAG, "CouponRedeemActivityonDestroy---releaseTaskData");
        }
    }

    private void redeemCoupon(final String couponId, final String couponRefId, final String passcode) {
        if (null == qrCodeCallback) {
            return;
        }
        // Null or empty ids are replaced with "" before the request, and the mode flag comes from
        // qrcodeMode at the time of redeeming.
        mRedeemCouponWithCouponIdTask = CouponManager.redeemCouponWithCouponId(this,
                StringUtil.isStringEmpty(couponId) ? "" : couponId,
                StringUtil.isStringEmpty(couponRefId) ? "" : couponRefId, passcode,
                qrcodeMode ? "0" : "1", qrCodeCallback);
    }

    private void couponRedeemed(RedeemResponse response) {
        // Only a successStatus of "1" counts as success; any other value, or a null response,
        // leaves this screen unchanged.
        if (response != null && response.successStatus.equals("1")) {
            Log.d("CouponRedeemActivity", "redeem success");
            final Intent intent = new Intent(CouponRedeemActivity.this, CouponRedeemSuccessActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("redeem_detail", new RedeemDetail(response));
            intent.putExtras(bundle);
            // Request code 1025 routes the success screen's return to the branch that opens the
            // coupon list.
            startActivityForResult(intent, 1025);
        }
    }

    /**
     * Handles the redeem response for both scanner and passcode entry; a failure is only logged
     * and the user sees no message.
     */
    ORAPITaskCallback qrCodeCallback = new ORAPITaskCallback() {
        @Override
        public void onResultFail(Object errorResponse) {
            Log.d("CouponRedeemActivity", "redeem api failed");
        }

        @Override
        public void onPostExecuteCallback(String result) {
            Log.d("CouponRedeemActivity", "redeemed");
            RedeemResponse response = CouponManager.getRedeemCouponResultFromJsonString(result);
            couponRedeemed(response);
        }
    };


    ORAPITaskCallback precheckCallback = new ORAPITaskCallback() {
        @Override
        public void onResultFail(Object errorResponse) {
            Log.d("CouponRedeemActivity", "precheck api failed");
        }

        @Override
        public void onPostExecuteCallback(String result) {
            Log.d("CouponRedeemActivity", "precheck api success");
            // The redeem call reads couponId, couponRefId and redeemCode from the fields at
            // callback time.
            boolean redeemAvailable = CouponManager.getStatusFromPrecheckJSONString(result);
            if (redeemAvailable) {
                redeemCoupon(couponId, couponRefId, redeemCode);
            } else {
                int resId = R.string.redeem_msg_reached_quota_limitation;
                if(isVouncher){
                    resId = R.string.redeem_msg_reached_quota_limitation_vouncher;
                }
                // The message's format placeholder receives the per-user quota parsed from the
                // intent string, with 0 passed as the default.
                String quota = String.format(getResources().getString(resId),
                        NumberUtil.tryParseInt(quotaPerUser, 0));
                // The popup uses request code 1023, so closing it finishes this screen through
                // onActivityResult.
                PopupHelper.showPopup(CouponRedeemActivity.this, AlertPopupActivity.AlertType.OneBtn, 1023,
                        quota, 0, null, R.string.important_msg, null, 0);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored: codes 1000, 1023 and 1024 all just finish, and 1025 always goes
        // on to the list.
        switch (requestCode) {
            case 1000:
            case 1023:
            case 1024:
                this.finish();
                break;
            case 1025:
                // After a redeem, the coupon list opens with isPurchased true and this screen
                // closes.
                final Intent intent = new Intent(CouponRedeemActivity.this, MyCouponListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPurchased", true);
                intent.putExtras(bundle);
                startActivity(intent);
                this.finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Because finish is overridden, every exit, including those from onActivityResult, plays
        // the back animation.
        overrideAsBackAnimation();
    }
}
