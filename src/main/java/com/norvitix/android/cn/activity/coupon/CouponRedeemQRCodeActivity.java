/*
 * Runs the same coupon redeem flow on a different scanning base. Scan text arrives through
 * showQRResult. The passcode view is created up front, below the header and invisible, and
 * switching modes slides the scanner and passcode views past each other with translate animations.
 * A loading dialog appears when the quota precheck starts and is dismissed when a request fails,
 * when the quota-limit popup is shown, and after the redeem response. Fields carry the coupon data
 * from the intent and the last entered code from passcodeConfirmed, through the precheck callback,
 * to redeemCoupon. When the success screen returns, RESULT_OK opens the coupon list; any other
 * result finishes with a "back" extra.
 */
package com.norvitix.android.cn.activity.coupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.setting.NorviTixQRScanningActivity;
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

public class CouponRedeemQRCodeActivity extends NorviTixQRScanningActivity {

    private String redeemCode;
    String couponId;
    String couponRefId;
    String quotaPerUser;

    CouponPasscodeView passcodeView = null;

    boolean qrcodeMode = true;

    boolean isVouncher = false;

    private ORAPITask mPrecheckCouponWithCouponIdTask;

    private ORAPITask mRedeemCouponWithCouponIdTask;
    /**
     * Created in onCreate; every use is behind a null check, and the showing checks keep a second
     * show from stacking on an open dialog.
     */
    private ProgressDialog mCouponDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCouponDialog = PopupHelper.getLoadingDialog(this);
        dropDownHeader.setTitle(getResources().getString(R.string.coupon_my_coupon));
        dropDownHeader.setImgBtn1(R.drawable.qrbar_btn_passcode_off);
        // Intent data is read before the views are built, and the passcode view is added and
        // hidden before the animations are configured.
        getDataFromIntent();
        initPasscodeView();
        initAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics start and end are paired across onResume and onPause, and run only in the "cn"
        // region.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("CouponRedeemQRCodeActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("CouponRedeemQRCodeActivity");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only ORAPIGetTask instances are released and cancelled; the handles are cleared so
        // nothing holds them after destruction.
        if (mPrecheckCouponWithCouponIdTask != null && mPrecheckCouponWithCouponIdTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mPrecheckCouponWithCouponIdTask).releaseTaskData();
            mPrecheckCouponWithCouponIdTask.cancel(true);
            mPrecheckCouponWithCouponIdTask = null;
            Log.i("CouponRedeemQRCodeActivity", "CouponRedeemQRCodeActivityonDestroy---releaseTaskData");

        }
        if (mRedeemCouponWithCouponIdTask != null && mRedeemCouponWithCouponIdTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mRedeemCouponWithCouponIdTask).releaseTaskData();
            mRedeemCouponWithCouponIdTask.cancel(true);
            mRedeemCouponWithCouponIdTask = null;
            Log.i("CouponRedeemQRCodeActivity", "CouponRedeemQRCodeActivityonDestroy---releaseTaskData");
        }
    }

    /**
     * Missing extras leave the string fields null and isVouncher false.
     */
    private void getDataFromIntent() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            couponId = bundle.getString("coupon_id");
            couponRefId = bundle.getString("coupon_ref_id");
            Log.d("CouponRedeemQRCodeActivity", String.format("coupon with ID: %s, Ref ID: %s", couponId, couponRefId));
            isVouncher = bundle.getBoolean("is_vouncher");
            quotaPerUser = bundle.getString("coupon_quota_per_user");
        }
    }

    /**
     * Offsets are fractions of the view's own width, so going from 0 to -1 moves the view one full
     * width to the left while the vertical position stays fixed.
     */
    TranslateAnimation fadeOutToLeftAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f
    );

    /**
     * Starts one full width to the right of its final place and ends in place.
     */
    TranslateAnimation fadeInFromRightAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f
    );

    TranslateAnimation fadeInFromLeftAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f
    );

    TranslateAnimation fadeOutToRightAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f
    );

    private void initAnimation() {
        // Each slide lasts 500 ms and plays once.
        fadeOutToLeftAnimation.setDuration(500);
        fadeOutToLeftAnimation.setRepeatCount(0);
        fadeOutToRightAnimation.setDuration(500);
        fadeOutToRightAnimation.setRepeatCount(0);
        fadeInFromLeftAnimation.setDuration(500);
        fadeInFromLeftAnimation.setRepeatCount(0);
        fadeInFromRightAnimation.setDuration(500);
        fadeInFromRightAnimation.setRepeatCount(0);

        // The passcode view starts INVISIBLE, so it is made visible as its slide-in begins in
        // order to be seen moving.
        fadeInFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (passcodeView != null)
                    passcodeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeInFromRightAnimation.setFillAfter(true);
            }
        });


        // Applied to the passcode view when leaving passcode mode.
        fadeOutToRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes GONE only after the slide-out completes; showQRResult ignores
                // scans only while the view is VISIBLE.
                if (passcodeView != null)
                    passcodeView.setVisibility(View.GONE);
                fadeOutToRightAnimation.setFillAfter(true);
            }
        });


    }

    @Override
    protected void showQRResult(String txt) {
        Log.d("CouponRedeemQRCodeActivity", "showQRResult >>> " + txt);
        // Ignore scan results while the passcode view is on screen
        if (passcodeView != null && passcodeView.getVisibility() == View.VISIBLE) {
            return;
        }
        passcodeConfirmed(txt);
    }

    public void onImgBtnPressed(int location) {
        // The icon is chosen from the mode before the flip, showing "on" when the passcode view is
        // about to slide in.
        dropDownHeader.setImgBtn1(qrcodeMode ? R.drawable.qrbar_btn_passcode_on : R.drawable.qrbar_btn_passcode_off);


        if (qrcodeMode) {
            showPasscodeView();
        } else {
            showQRScannerView();
        }
        // Flipped after both animations start; redeemCoupon later reads it to send "0" for scanner
        // or "1" for passcode.
        qrcodeMode = !qrcodeMode;

    }

    protected void showQRScannerView() {
        // onCreate already built passcodeView, so it exists here; clearing both views stops any
        // slide still running before the new pair starts.
        passcodeView.clearAnimation();
        qrView.clearAnimation();
        passcodeView.startAnimation(fadeOutToRightAnimation);
        qrView.startAnimation(fadeInFromLeftAnimation);

    }


    private CouponPasscodeView initPasscodeView() {
        // Creation is guarded so it happens once; the top margin of one header height places the
        // full-size view under the header.
        if (null == CouponRedeemQRCodeActivity.this.passcodeView) {
            passcodeView = new CouponPasscodeView(CouponRedeemQRCodeActivity.this);
            FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            para.topMargin = (int) getResources().getDimension(R.dimen.header_height);
            para.gravity = Gravity.TOP;
            passcodeView.setLayoutParams(para);
            root.addView(passcodeView);
            // INVISIBLE keeps the view in layout but hidden, and because it is not VISIBLE,
            // showQRResult still accepts scans.
            passcodeView.setVisibility(View.INVISIBLE);
        }
        return passcodeView;

    }
    protected void showPasscodeView() {

        // Rebuilds the view only if it is somehow absent, so the animations below always have a
        // target.
        if (null == CouponRedeemQRCodeActivity.this.passcodeView) {
            initPasscodeView();
        }
        passcodeView.clearAnimation();
        qrView.clearAnimation();
        // The scanner slides out to the left while the passcode view slides in from the right;
        // both run together for 500 ms.
        qrView.startAnimation(fadeOutToLeftAnimation);
        passcodeView.startAnimation(fadeInFromRightAnimation);


    }

    /**
     * Shared entry point for scanned text and typed passcodes; the code is stored before the
     * precheck so its callback can pass it on.
     */
    public void passcodeConfirmed(String passcode) {
        redeemCode = passcode;
        precheckQuota(couponId);
    }

    private void precheckQuota(String couponId) {
        if (null == precheckCallback) {
            return;
        }
        // The dialog stays up through the precheck and, on success, until redeemCallback finishes.
        if (mCouponDialog != null && !mCouponDialog.isShowing()) {
            mCouponDialog.show();
        }
        mPrecheckCouponWithCouponIdTask = CouponManager.precheckCouponWithCouponId(
                this, couponId, false, precheckCallback);
    }

    private void redeemCoupon(final String couponId, final String couponRefId, final String passcode) {
        if (null == redeemCallback) {
            return;
        }
        // Null or empty ids become "" so the request gets a string for each.
        String couponId_ = couponId;
        if (StringUtil.isStringEmpty(couponId)) {
            couponId_ = "";
        }
        String couponRefId_ = couponRefId;
        if (StringUtil.isStringEmpty(couponRefId)) {
            couponRefId_ = "";
        }
        if (mCouponDialog != null && !mCouponDialog.isShowing()) {
            mCouponDialog.dismiss();
        }
        // The mode flag reflects qrcodeMode at the moment of redeeming, not at the moment of
        // entry.
        mRedeemCouponWithCouponIdTask = CouponManager.redeemCouponWithCouponId(this,
                couponId_, couponRefId_, passcode,
                qrcodeMode ? "0" : "1", redeemCallback);
    }

    private void couponRedeemed(RedeemResponse response) {
        // Only a successStatus of "1" opens the success screen; other values leave the user on
        // this screen.
        if (response != null && response.successStatus.equals("1")) {
            Log.d("CouponRedeemQRCodeActivity", "redeem success");
            final Intent intent = new Intent(CouponRedeemQRCodeActivity.this, CouponRedeemSuccessActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("redeem_detail", new RedeemDetail(response));
            intent.putExtras(bundle);
            // Request code 1025 makes the success screen's result go to the matching
            // onActivityResult branch.
            startActivityForResult(intent, 1025);
        }
    }

    /**
     * The dialog is closed on both outcomes; a failure is only logged and shows no message.
     */
    ORAPITaskCallback redeemCallback = new ORAPITaskCallback() {
        @Override
        public void onResultFail(Object errorResponse) {
            Log.d("CouponRedeemQRCodeActivity", "redeem api failed");
            if (mCouponDialog != null && mCouponDialog.isShowing()) {
                mCouponDialog.dismiss();
            }
        }

        @Override
        public void onPostExecuteCallback(String result) {
            Log.d("CouponRedeemQRCodeActivity", "redeemed");
            RedeemResponse response = CouponManager.getRedeemCouponResultFromJsonString(result);
            // The success screen is started before the dialog is dismissed.
            couponRedeemed(response);
            if (mCouponDialog != null && mCouponDialog.isShowing()) {
                mCouponDialog.dismiss();
            }
        }
    };


    ORAPITaskCallback precheckCallback = new ORAPITaskCallback() {
        @Override
        public void onResultFail(Object errorResponse) {
            Log.d("CouponRedeemQRCodeActivity", "precheck api failed");
            if (mCouponDialog != null && mCouponDialog.isShowing()) {
                mCouponDialog.dismiss();
            }
        }

        @Override
        public void onPostExecuteCallback(String result) {
            Log.d("CouponRedeemQRCodeActivity", "precheck api success");
            // When redeem is available, redeemCoupon reads the id fields and redeemCode as they
            // stand at callback time.
            boolean redeemAvailable = CouponManager.getStatusFromPrecheckJSONString(result);
            if (redeemAvailable) {
                redeemCoupon(couponId, couponRefId, redeemCode);
            } else {
                int resId = R.string.redeem_msg_reached_quota_limitation;
                if (isVouncher) {
                    resId = R.string.redeem_msg_reached_quota_limitation_vouncher;
                }
                // The format placeholder gets the per-user quota parsed from the intent string,
                // with 0 passed as the default.
                String quota = String.format(getResources().getString(resId),
                        NumberUtil.tryParseInt(quotaPerUser, 0));
                // Popup request code 1023 leads onActivityResult to finish this screen once the
                // popup closes.
                PopupHelper.showPopup(CouponRedeemQRCodeActivity.this, AlertPopupActivity.AlertType.OneBtn, 1023,
                        quota, 0, null, R.string.important_msg, null, 0);
                // Only this branch closes the dialog here; on the available branch it stays open
                // for the redeem request.
                if (mCouponDialog != null && mCouponDialog.isShowing()) {
                    mCouponDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1000, 1023 and 1024 finish regardless of result; 1025 checks the success screen's
        // result.
        switch (requestCode) {
            case 1000:
            case 1023:
            case 1024:
                this.finish();
                break;
            case 1025:
                // RESULT_OK opens the coupon list with isPurchased true; any other result returns
                // RESULT_OK to the caller with a "back" extra naming CouponListActivity.
                if (RESULT_OK == resultCode) {
                    final Intent intent = new Intent(CouponRedeemQRCodeActivity.this, MyCouponListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isPurchased", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    this.finish();
                } else {
                    final Intent intent = new Intent();
                    intent.putExtra("back", CouponListActivity.class.getName());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition depends on an app-wide flag; without it, the exit has no animation. Every
        // finish path goes through this override.
        if (NorvitixApp.getNorvitixApp().isSupportActivityTransition()) {
            overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_slide_out_to_right);
        } else {
            overridePendingTransition(0, 0);
        }
    }
}
