/*
 * Shows the signed-in user's profile header (avatar, level, name) and two summary tiles, one for
 * bookmarked restaurants and one for coupons, each with a count, a preview image and a name. Each
 * onResume checks the login state. When logged in, it requests user info and shows a loading
 * dialog, and onPostExecuteCallback fills the header and both tiles from the returned detail
 * before hiding the dialog. When logged out, the first resume opens the login page and a later one
 * closes the activity. onBookmarkCallback and onCouponCallback rewrite the tiles from list
 * responses, and the bookmark handler starts the coupon request. onDestroy cancels pending tasks.
 */
package com.norvitix.android.cn.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.UserDetail;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.popup.LoadingDialog;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.ui.ORUserAvatar;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * The activity itself is the callback for the user-info request. As the popup dismiss listener, it
 * closes the activity.
 */
public class MyNorviTixActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback, PopupWindow.OnDismissListener {

    private RelativeLayout root;
    ORUserAvatar userAvatar;
    TextView username;

    RelativeLayout restaurantGrid;
    CustomImageView restaurantImg;
    TextView restaurantCount;
    TextView restaurantName;

    RelativeLayout couponGrid;
    CustomImageView couponImg;
    TextView couponCount;
    TextView couponName;

    /**
     * Separate callback objects route bookmark and coupon list responses to their own handlers,
     * while the activity's own onPostExecuteCallback stays reserved for user info. Failures from
     * either one fall through to the shared onResultFail.
     */
    ORAPITaskCallback restaurantCallback;
    ORAPITaskCallback couponCallback;

    /**
     * These flags are recomputed in onPostExecuteCallback. Each is true only when its count string
     * is non-empty and not "0".
     */
    boolean hasBookmark = false;
    boolean hasCoupon = false;

    private ORAPITask mGetUserInfoTask;
    private ORAPITask mGetBookmarkCouponListWithPageTask;
    private UserDetail userDetail;
    private List<RestaurantListItem> restaurantItems;
    private List<CouponDetail> couponItems;
    /**
     * When set, the next onResume clears it and returns before any login check or request, so the
     * screen is not reloaded on that resume.
     */
    private boolean startpopup = false;
    /**
     * Makes onResume open the login page at most once. If the user comes back still logged out,
     * the activity finishes instead of reopening login.
     */
    private boolean isGoLogin = false;
    protected LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.view_setting_empty_mycoupon, null);
        /**
         * Bind your GUI elements here
         */
        root = (RelativeLayout)findViewById(R.id.oe_view_setting_empty_mycoupon_root);

        userAvatar = (ORUserAvatar) findViewById(R.id.oe_view_setting_empty_mycoupon_oe_useravatar);
        username = (TextView)findViewById(R.id.oe_view_setting_empty_mycoupon_oe_label_username);

        restaurantGrid = (RelativeLayout)findViewById(R.id.oe_view_setting_empty_mycoupon_button_poi);
        // The click handler is attached only when the layout actually contains the grid.
        if(restaurantGrid!=null) {
            restaurantGrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the bookmark page, then records a "User Related" event that always
                    // reports page 1.
                    PageViewManager.navigatePageByType(MyNorviTixActivity.this, Constants.IndexIconsType.Bookmark.getNumericType());
                    HashMap<String, String> detailDict = new HashMap<>();
                    detailDict.put("Page", "1");
                    GAManager.getInstance().trackEvent(MyNorviTixActivity.this, "User Related", "or.search.favorites", detailDict);
                }
            });
        }
        restaurantImg = (CustomImageView)findViewById(R.id.oe_view_setting_empty_mycoupon_poi_img);
        restaurantCount = (TextView)findViewById(R.id.oe_view_setting_empty_mycoupon_poi_count);
        restaurantName = (TextView)findViewById(R.id.oe_view_setting_empty_mycoupon_poi_name);

        couponGrid = (RelativeLayout)findViewById(R.id.oe_view_setting_empty_mycoupon_button_coupon);
        if(couponGrid!=null) {
            couponGrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageViewManager.navigatePageByType(MyNorviTixActivity.this, Constants.IndexIconsType.MyCoupons.getNumericType());
                }
            });
        }
        couponImg = (CustomImageView)findViewById(R.id.oe_view_setting_empty_mycoupon_coupon_img);
        couponCount = (TextView)findViewById(R.id.oe_view_setting_empty_mycoupon_coupon_count);
        couponName = (TextView)findViewById(R.id.oe_view_setting_empty_mycoupon_coupon_name);

        // Both anonymous callbacks only forward to methods on this activity, so responses are
        // handled on the activity's own fields and views.
        restaurantCallback = new ORAPITaskCallback() {
            @Override
            public void onPostExecuteCallback(String JSONString) {
                onBookmarkCallback(JSONString);
            }

            @Override
            public void onResultFail(Object caller) {
                MyNorviTixActivity.this.onResultFail(caller);
            }
        };
        couponCallback = new ORAPITaskCallback() {
            @Override
            public void onPostExecuteCallback(String JSONString) {
                onCouponCallback(JSONString);
            }

            @Override
            public void onResultFail(Object caller) {
                MyNorviTixActivity.this.onResultFail(caller);
            }
        };
        // Sets header visibility from the cached login state right away, before any user info has
        // been fetched.
        showLoginInfo(AccountManager.logined());
    }

    @Override
    protected void languageChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking runs only in the "cn" region, and onPause makes the matching end
        // calls.
        if (Constants.REGION.equals("cn")) {

            MobclickAgent.onPageStart("MyNorviTixActivity");
            MobclickAgent.onResume(this);
        }
        if ( startpopup ) {
            startpopup = false;
            return;
        }
        // The task is kept so that onDestroy can cancel it. The dialog shown here is hidden by
        // onPostExecuteCallback on success or by onResultFail on failure.
        if ( AccountManager.logined() ) {

            mGetUserInfoTask = AccountManager.getUserInfo(this, false, this);

            showLoadingDialog();

        } else if ( !isGoLogin ) {
            // The flag is set before navigating, so the resume that follows the login page's
            // return lands in the finish branch if login did not happen.
            isGoLogin = true;
            showLoginPage();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( Constants.REGION.equals("cn") ) {
            MobclickAgent.onPageEnd("MyNorviTixActivity");
            MobclickAgent.onPause(this);
        }
    }

    /**
     * The dialog is hidden so it does not outlive the window. Only tasks that are ORAPIGetTask
     * instances are released and cancelled, and their references are cleared so no late response
     * reaches this activity's views.
     */
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
        //清变量，防止异步进程没停
        if (mGetBookmarkCouponListWithPageTask!= null && mGetBookmarkCouponListWithPageTask instanceof ORAPIGetTask ) {
            ((ORAPIGetTask)mGetBookmarkCouponListWithPageTask).releaseTaskData();
            mGetBookmarkCouponListWithPageTask.cancel(true);
            mGetBookmarkCouponListWithPageTask = null;
            Log.i("MyNorviTixActivity", "MyNorviTixActivityonDestroy---releaseTaskData");
        }

        if (mGetUserInfoTask!= null && mGetUserInfoTask instanceof ORAPIGetTask ) {
            ((ORAPIGetTask)mGetUserInfoTask).releaseTaskData();
            mGetUserInfoTask.cancel(true);
            mGetUserInfoTask = null;
            Log.i("MyNorviTixActivity", "MyNorviTixActivityonDestroy---releaseTaskData");
        }
    }
    protected void showLoadingDialog() {
        // Any previous dialog is dismissed before the reference is replaced.
        hideLoadingDialog();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.showBowlAnim(true);
    }

    /**
     * Safe to call repeatedly. It does nothing when no dialog was created or the dialog is already
     * dismissed.
     */
    protected void hideLoadingDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Avatar and name are always shown or hidden together, and each view is null-checked in case
     * the layout lacks it.
     */
    private void showLoginInfo(boolean isShow) {
        if (!isShow) {
            Log.d("MyNorviTixActivity", "hideLoginInfo");
            if (userAvatar!= null){
                userAvatar.setVisibility(View.GONE);
            }
            if (username!= null){
                username.setVisibility(View.GONE);
            }
        } else {
            Log.d("MyNorviTixActivity", "showLoginInfo");
            if (userAvatar!= null){
                userAvatar.setVisibility(View.VISIBLE);
            }
            if (username!= null){
                username.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    public void onImgBtnPressed(int buttonId) {
        // Every image button press goes to the settings page, whatever buttonId is passed.
        PageViewManager.navigatePageByType(MyNorviTixActivity.this, Constants.IndexIconsType.Setting.getNumericType());
    }

    @Override
    public void onPostExecuteCallback(String JSONString) {
        // A response counts as a logged-in user only when it parses and carries a non-empty
        // userId. Otherwise the header is hidden and the tiles are left as they were.
        UserDetail userDetailT = AccountManager.getUserDetailFromJSONString(JSONString);
        if (userDetailT != null && !StringUtil.isStringEmpty(userDetailT.userId)) {
            showLoginInfo(true);
            userDetail = userDetailT;
            // English mode is on when the "CurrentLanguage" preference is "2". It only decides
            // whether the Lang1 name is used as a fallback.
            boolean isEng = SettingManager.getStringFromPreference("CurrentLanguage").equals("2");
            if (restaurantCount!= null){
                // The flag is reset first so an empty count leaves it false. When the count is
                // empty, the tile's text and image keep their previous values.
                hasBookmark = false;
                if (!StringUtil.isStringEmpty(userDetailT.bPoiCount)) {
                    restaurantCount.setText(userDetailT.bPoiCount);
                    // For example, a count of "3" sets hasBookmark true, and "0" sets it false.
                    hasBookmark = !userDetailT.bPoiCount.equals("0");
                    if (!StringUtil.isStringNullOrNoLength(userDetail.bPoiPhoto)) {
                        restaurantImg.loadImageFromUrl(userDetail.bPoiPhoto);
                    } else {
                        // With no photo URL, null is passed so the image view can clear or default
                        // its content.
                        restaurantImg.loadImageFromUrl(null);
                    }

                    // The name comes from bPoiName() when non-empty, then from bPoiNameLang1 only
                    // in English mode, and is cleared otherwise. For example, an empty primary
                    // name with Lang1 "Cafe" shows "Cafe" in English mode and "" otherwise.
                    if (!StringUtil.isStringNullOrNoLength(userDetail.bPoiName())) {
                        restaurantName.setText(userDetail.bPoiName());
                    } else if (isEng&&!StringUtil.isStringNullOrNoLength(userDetail.bPoiNameLang1)){
                        restaurantName.setText(userDetail.bPoiNameLang1);
                    }
                    else {
                        restaurantName.setText("");
                    }

                }
            }

            // The coupon tile follows the same rules as the restaurant tile, using the coupon
            // count, photo and names.
            if (couponCount!= null){
                hasCoupon = false;
                if (!StringUtil.isStringEmpty(userDetailT.bCouponCount)) {
                    couponCount.setText(userDetailT.bCouponCount);
                    hasCoupon = !userDetailT.bCouponCount.equals("0");
                    if (!StringUtil.isStringNullOrNoLength(userDetail.bCouponPhoto)) {
                        couponImg.loadImageFromUrl(userDetail.bCouponPhoto);
                    } else {
                        couponImg.loadImageFromUrl(null);
                    }

                    if (!StringUtil.isStringNullOrNoLength(userDetail.bCouponName())) {
                        couponName.setText(userDetail.bCouponName());
                    } else if (isEng&&!StringUtil.isStringNullOrNoLength(userDetail.bCouponNameLang1)){
                        couponName.setText(userDetail.bCouponNameLang1);
                    }
                    else {
                        couponName.setText("");
                    }

                }
            }
            if (username!= null){
                username.setText(userDetailT.userName);
            }
            if (userAvatar!= null){
                Log.d("MyNorviTixActivity", String.format("userGrade: %s\nuserPhoto: %s", userDetailT.userGrade, userDetailT.userPhoto));
                userAvatar.setLevel(userDetailT.userGrade);
                userAvatar.setImageUrl(userDetailT.userPhoto);
            }
        } else {
            showLoginInfo(false);
        }

        // The dialog is hidden on both the valid and the invalid user path.
        hideLoadingDialog();
    }

    public void onBookmarkCallback(String JSONString) {
        // A null list means the response could not be parsed. It is only logged, and the tile
        // stays unchanged.
        List<RestaurantListItem> items = BookmarkManager.getBookmarkPoiListFromJSONString(JSONString);
        if (items != null) {
            Log.d("MyNorviTixActivity", "onBookmarkCallback:"+items.size());
            restaurantItems = items;
            if (items.size() > 0) {
                // The first bookmark supplies the preview photo and name. An empty list keeps
                // whatever preview was shown before.
                RestaurantListItem item = items.get(0);
                if (restaurantImg!= null){
                    restaurantImg.loadImageFromUrl(item.doorPhotoSquare);
                }
                if (restaurantName!= null){
                    String title = item.fullName();
                    restaurantName.setText(title);
                }
            }
            if (restaurantCount != null){
                // The count shows the number of items in this response, replacing any count set
                // from user info. For example, two items display "2".
                restaurantCount.setText("" + items.size());
            }
            // The coupon list for page 1 is requested only after a bookmark response parses, even
            // if it is empty. The task is stored so onDestroy can cancel it.
            mGetBookmarkCouponListWithPageTask = CouponManager.getBookmarkCouponListWithPage(this, 1,  false, this.couponCallback);
        }else {
            Log.d("MyNorviTixActivity", "onBookmarkCallback:empty");
        }
    }

    public void onCouponCallback(String JSONString) {
        // Same handling as the bookmark list: a null parse is logged, the first coupon supplies
        // image and title, and the count is the list size. No further request follows.
        List<CouponDetail> items = CouponManager.getCouponListFromJsonString(JSONString);
        Log.d("MyNorviTixActivity", "onCouponCallback");
        if (items != null) {
            Log.d("MyNorviTixActivity", "onCouponCallback:"+items.size());
            couponItems = items;
            if (items.size() > 0) {
                CouponDetail item = items.get(0);
                if (couponImg != null){
                    couponImg.loadImageFromUrl(item.couponImageLarge);
                }
                if (couponName != null){
                    String title = item.couponTitle();
                    couponName.setText(title);
                }
            }
            if (couponCount != null){
                couponCount.setText("" + items.size());
            }
        }else {
            Log.d("MyNorviTixActivity", "onCouponCallback:empty");
        }
    }

    @Override
    public void onResultFail(Object caller) {
        // Failures from the user-info, bookmark and coupon requests all end here. Only the dialog
        // is hidden, so the views keep their previous content.
        hideLoadingDialog();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 1000 whose extra equals 1 opens the login page and skips the
        // default handling. Any other result, including a missing intent, goes to the superclass.
        if ( requestCode == 1000 && data != null
                && data.getIntExtra("AlertPopupActivityBtnPressResult", 0) == 1 ) {
            showLoginPage();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDismiss() {
        // Dismissing the popup closes this screen and plays the back transition.
        finish();
        overrideAsBackAnimation();
    }
}
