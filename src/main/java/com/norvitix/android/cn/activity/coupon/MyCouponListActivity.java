/*
 * Wallet screen listing the user's saved free coupons or purchased vouchers, built on
 * CouponListActivity, whose freeSelected flag decides which list is active. It fills the parent's
 * hooks: callApi starts the bookmark or purchased paging request through CouponManager, resetApi
 * cancels the pending new-search requests, and the two parse hooks pick the parser that matches
 * the same flag. onResume reloads with newSearch when logged in; otherwise it opens login once and
 * finishes on the next resume if still logged out. A message banner shows on the coupon tab, hides
 * on the voucher tab and stays hidden once the user closes it.
 */
package com.norvitix.android.cn.activity.coupon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class MyCouponListActivity extends CouponListActivity {
    protected final String TAG = "CouponListActivity";

    /**
     * When true, the next onResume clears it and skips the reload and login check once.
     */
    private boolean startpopup = false;

    private View messageArea;
    private TextView messageContentText;
    private View messageAreaCloseBtn;
    private View messageAreaShadow;

    /**
     * Request handles kept so resetApi and onDestroy can cancel them.
     */
    private ORAPITask mLoadMoreGetBookmarkCouponListWithPageTask = null;
    private ORAPITask mNewSearchgetBookmarkCouponListWithPage = null;
    private ORAPITask mLoadMoregetPurchasedCouponListWithPageTask = null;
    private ORAPITask mNewSearchgetPurchasedCouponListWithPageTask = null;

    /**
     * Makes the login page open only once; a later resume while still logged out finishes the
     * screen.
     */
    private boolean isGoLogin = false;
    /**
     * Once the close button is tapped, setMessageContentVisibility hides the banner whatever
     * visibility is requested.
     */
    private boolean isUserClose = false;

    @Override
    protected void init() {
        super.init();
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                // Long press only acts on the free tab; returning false leaves the event
                // unconsumed.
                if(!freeSelected)return false;
                CouponDetail tmp = (CouponDetail) listviewAdapter.getItem(position);
                // The pressed coupon is stored in the inherited currentItem field before the menu
                // opens.
                currentItem = tmp;
                if(tmp != null){

                    AlertDialog.Builder builder = new AlertDialog.Builder(MyCouponListActivity.this);


                    // 获取资源对象
                    Resources res = getResources();
                    // 定义数组
                    String[] data = {res.getString(R.string.or_coupon_5018)};
                    //设置参数
                    builder.setItems(data, new DialogInterface.OnClickListener() {
                        //添加事件
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The one-entry menu opens a two-button alert with request code 1022;
                            // onActivityResult hands that code on to the parent, since it only
                            // handles 1007 and 1000 itself.
                            PopupHelper.showPopup(MyCouponListActivity.this, AlertPopupActivity.AlertType.TwoBtn, 1022, null, R.string.or_coupon_5454, null, R.string.or_coupon_5403, null, R.string.or_coupon_5400);
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();

                    return true;
                }
                return false;
            }
        });
        // Sends a Wallet screen view whose name carries the region code.
        GAManager.getInstance().sendView(this,"",  GAManager.getInstance().addRegionCode(".Wallet"), new HashMap<String, String>());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and a null third argument go to the parent, which builds the list and tabs
        // used below.
        super.onCreate(savedInstanceState, R.layout.restaurant_list_v2, null);

        initMessageArea();


        // The adapter exists only after the parent setup; it is switched to my-coupon mode with
        // the banner ad turned off.
        if(listviewAdapter != null) {
            listviewAdapter.setIsMyCoupon(true);
            listviewAdapter.setShowHotmobBanner(false);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isPurchased = extras.getBoolean("isPurchased", false);
            if(isPurchased){
                // Clicking the voucher tab in code switches to the purchased list by the same path
                // as a user tap.
                voucher.performClick();
            }
        }
        resumeByChild = true;
        currentPageName = "value_my_coupon_page";
        GAManager.getInstance().trackEvent(this, "Coupon Related", "or.coupon.favorites", new HashMap<String, String>());
    }


    private void initMessageArea(){
        messageArea = findViewById(R.id.coupon_alert_btn_container);
        messageAreaShadow = findViewById(R.id.alert_btn_shadow);
        messageAreaCloseBtn = findViewById(R.id.coupon_alert_btn_layout_close);
        messageContentText = (TextView)findViewById(R.id.coupon_alert_btn_content);

        // setMessageContent hides the banner when the text is empty and shows it with the text
        // otherwise.
        setMessageContent(getString(R.string.or_coupon_5838));

        messageAreaCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClose = true;
                setMessageContentVisibility(View.GONE);
            }
        });
    }

    private void setMessageContentVisibility(int visibility){
        // Banner and shadow always follow the same rule, so they never show apart.
        messageArea.setVisibility(isUserClose ? View.GONE : visibility);
        messageAreaShadow.setVisibility(isUserClose ? View.GONE : visibility);
    }

    private void setMessageContent(String text){
        if(StringUtil.isStringEmpty(text)){
            setMessageContentVisibility(View.GONE);
        } else {
            setMessageContentVisibility(View.VISIBLE);
            messageContentText.setText(text);
        }
    }


    @Override
    protected void couponOnClickEvent() {
        setMessageContentVisibility(View.VISIBLE);
    }
    @Override
    protected void vocherOnClickEvent() {
        setMessageContentVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics events go out only for the "cn" region, matching onPause.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("CouponListActivity");
            MobclickAgent.onResume(this);
        }
        if(startpopup){
            startpopup =false;
            return;
        }
        // Trace: first resume logged out sets isGoLogin and opens login; returning still logged
        // out finishes the activity; returning logged in runs newSearch.
        if(AccountManager.logined()){
            newSearch();
        }else {
            if(!isGoLogin){
                isGoLogin = true;
                showLoginPage();
            }else {
                finish();
            }
        }
    }

    @Override
    protected  void onPause(){
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("CouponListActivity");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each task is released only if it is an ORAPIGetTask, then cancelled and cleared, so none
        // can deliver results after destruction.
        if (mLoadMoreGetBookmarkCouponListWithPageTask != null && mLoadMoreGetBookmarkCouponListWithPageTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mLoadMoreGetBookmarkCouponListWithPageTask).releaseTaskData();
            mLoadMoreGetBookmarkCouponListWithPageTask.cancel(true);
            mLoadMoreGetBookmarkCouponListWithPageTask = null;
            Log.i(TAG, "CouponListActivityonDestroy---releaseTaskData");
        }

        if (mNewSearchgetBookmarkCouponListWithPage != null && mNewSearchgetBookmarkCouponListWithPage instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mNewSearchgetBookmarkCouponListWithPage).releaseTaskData();
            mNewSearchgetBookmarkCouponListWithPage.cancel(true);
            mNewSearchgetBookmarkCouponListWithPage = null;
            Log.i(TAG, "CouponListActivityonDestroy---releaseTaskData");
        }

        if (mLoadMoregetPurchasedCouponListWithPageTask != null && mLoadMoregetPurchasedCouponListWithPageTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mLoadMoregetPurchasedCouponListWithPageTask).releaseTaskData();
            mLoadMoregetPurchasedCouponListWithPageTask.cancel(true);
            mLoadMoregetPurchasedCouponListWithPageTask = null;
            Log.i(TAG, "CouponListActivityonDestroy---releaseTaskData");
        }

        if (mNewSearchgetPurchasedCouponListWithPageTask != null && mNewSearchgetPurchasedCouponListWithPageTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mNewSearchgetPurchasedCouponListWithPageTask).releaseTaskData();
            mNewSearchgetPurchasedCouponListWithPageTask.cancel(true);
            mNewSearchgetPurchasedCouponListWithPageTask = null;
            Log.i(TAG, "CouponListActivityonDestroy---releaseTaskData");
        }
    }




    @Override
    protected void resetApi() {
        // Only the new-search tasks are cancelled before a fresh request.
        if (mNewSearchgetBookmarkCouponListWithPage != null) {
            mNewSearchgetBookmarkCouponListWithPage.cancel(true);
        }

        if (mNewSearchgetPurchasedCouponListWithPageTask != null) {
            mNewSearchgetPurchasedCouponListWithPageTask.cancel(true);
        }
    }
    @Override
    protected void callApi() {
        // The current page number is sent, and this activity is passed as the callback target; the
        // returned task is kept so it can be cancelled.
        if (freeSelected) {
            mNewSearchgetBookmarkCouponListWithPage = CouponManager.getBookmarkCouponListWithPage(MyCouponListActivity.this, currentpage, false, MyCouponListActivity.this);
        } else {
            mNewSearchgetPurchasedCouponListWithPageTask = CouponManager.getPurchasedCouponListWithPage(MyCouponListActivity.this, currentpage, false, MyCouponListActivity.this);

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful 1007 result is swallowed here, and a 1000 result with button value 1 opens
        // login; every other result goes to the parent.
        if (requestCode == 1007
                && resultCode == RESULT_OK) {
            return;
        }else  if (requestCode == 1000
                && data.getIntExtra("AlertPopupActivityBtnPressResult", 0) == 1) {
            // Positive button of the alert popup was pressed.
            showLoginPage();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected List<CouponDetail> getCouponListFromResult(String result) {
        List<CouponDetail> tmp = null;
        // The parser must match the request that callApi made for the same freeSelected value.
        if (freeSelected) {
            tmp = CouponManager.getCouponListFromJsonString(result);
        } else {
            tmp = CouponManager.getPurchaseCouponListFromJsonString(result);
        }
        return tmp;
    }
    @Override
    protected SearchResult getSearchResultFromResult(String result) {

        SearchResult total = null;
        // The total comes from the bookmark or purchase format, chosen by the same flag as the
        // list parser.
        if (freeSelected) {
            total = CouponManager.getSearchTotalFromJsonString(result);
        } else {
            total = CouponManager.getPurchaseTotalFromJsonString(result);
        }
        return total;
    }





}
