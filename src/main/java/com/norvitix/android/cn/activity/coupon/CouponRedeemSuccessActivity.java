/*
 * Displays the outcome of a coupon redemption and reports back to the caller which button closed
 * it. onCreate binds the detail views and button listeners, then fills the views only if the
 * launching intent carries a RedeemDetail parcelable under "redeem_detail"; without it the views
 * keep their layout defaults. OK and cancel each set a result code and finish. Resume and pause
 * send matching page start and end events to Umeng analytics, but only when the region constant is
 * "cn".
 */
package com.norvitix.android.cn.activity.coupon;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.model.coupon.RedeemDetail;
import com.umeng.analytics.MobclickAgent;

public class CouponRedeemSuccessActivity
    extends AndroidProjectFrameworkActivity
{

    private LinearLayout contentGrid;

    private LinearLayout redeemDistrictView;

    private TextView okBtn;

    private TextView redeemId;

    private TextView redeemDate;

    private TextView redeemTime;

    private TextView redeemDistrict;

    private RedeemDetail detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id is handed to the framework base class; every findViewById lookup below
        // relies on that layout.
        super.onCreate(savedInstanceState, R.layout.coupon_redeem_sucess);
        contentGrid = (LinearLayout)findViewById(R.id.couponRedeemSuccessDetailLayout);
        redeemId = (TextView)findViewById(R.id.couponId);
        redeemDate = (TextView)findViewById(R.id.couponDate);
        redeemTime = (TextView)findViewById(R.id.couponTime);
        redeemDistrict = (TextView)findViewById(R.id.couponDistrict);
        redeemDistrictView = (LinearLayout)findViewById(R.id.couponDistrictView);
        okBtn = (TextView)findViewById(R.id.couponOkBtn);
        // The OK button may be absent from the layout; then no OK listener is set and the screen
        // can only be left through cancel or back.
        if (okBtn != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okPressed();
                }
            });
        }
        findViewById(R.id.couponCancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPressed();
            }
        });
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            // A missing key yields null, which fails the instanceof test, so detail stays null and
            // showDetail is never called.
            Object data = extras.getParcelable("redeem_detail");
            if(data instanceof RedeemDetail){
                Log.d("CouponRedeemSuccessActivity", "get it");
                detail = (RedeemDetail)data;
                showDetail();
            }
        }
    }

    /**
     * Copies the reference id, date and time straight into their views; the district is read
     * through a method rather than a field.
     */
    private void showDetail() {
        if(null == detail){
            return ;
        }
        redeemId.setText(detail.redeemRefId);
        redeemDate.setText(detail.redeemDate);
        redeemTime.setText(detail.redeemTime);
        // An empty district hides the whole district row rather than showing a blank label.
        if(StringUtil.isStringEmpty(detail.redeemDistrict())){
            redeemDistrictView.setVisibility(View.GONE);
        }else {
            redeemDistrict.setText(detail.redeemDistrict());
        }
    }

    private void okPressed(){
        // RESULT_OK here versus RESULT_CANCELED in cancelPressed is the only way the caller can
        // tell the two buttons apart.
        this.setResult(RESULT_OK);
        // 关闭当前页面
        this.finish();
    }

    private void cancelPressed(){
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void languageChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same region check in onPause keeps the page start and end events paired.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("CouponRedeemSuccessActivity");
            MobclickAgent.onResume(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("CouponRedeemSuccessActivity");
            MobclickAgent.onPause(this);
        }

    }
}
