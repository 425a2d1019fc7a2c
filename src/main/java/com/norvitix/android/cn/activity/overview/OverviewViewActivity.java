/*
 * Shows restaurant details as a pager of OverviewViewV2 pages. There is either one page for a
 * single poiId or one page per item of a list passed in the intent extras. onCreate reads the
 * extras and fills a quick preview, and the first onResume builds the pager. The pager's adapter
 * loads each page's detail cache-first and recycles removed pages through viewList. The pager
 * replaces the preview only after an empty background task has posted back and the detail for the
 * selected position has arrived. Selecting the last page of a list can append the next page of
 * results, and onDestroy releases the pages, the receiver, the cache and the stored tasks.
 */
package com.norvitix.android.cn.activity.overview;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantDetailItemCellListView;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.item.SR2DirectionalViewPager;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.PhoneManager;
import com.norvitix.android.cn.manager.RestaurantDetailManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.model.PromotionObject;
import com.norvitix.android.cn.model.ShareContentObject;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.popup.FacebookLoginWebViewActivity;
import com.norvitix.android.cn.ui.menu.DragUpMenu;
import com.norvitix.android.cn.ui.menu.DragUpMenuItem;
import com.norvitix.android.cn.util.InteractionHelper;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OverviewViewActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback, RestaurantDetailItemCellListView.OnViewControlListener {
    protected final String TAG = "OverviewViewActivity";
    /**
     * Last container passed to instantiateItem; onDestroy walks its children so pages still
     * attached to the pager are destroyed, not only the recycled ones waiting in viewList.
     */
    private ViewGroup container;

    private OverviewViewV2 theView;
    private View loadingView;
    private RelativeLayout root;
    private boolean firstLoaded = false;
    private boolean isFromAE = false;

    /**
     * Pages removed by destroyItem wait here for reuse by instantiateItem, which takes index 0
     * first; each adapter constructor replaces it with a new empty list.
     */
    private List<View> viewList;
    /**
     * Set true by both adapter constructors; only while it is false does a new detail request
     * first release and cancel the previous mInstantiateItemTask.
     */
    private boolean isInitViewPager;
    /**
     * Position last passed to onPageSelected; used with findViewWithTag to reach the selected page
     * for review results and reloads.
     */
    public int currentPosition;

    private DragUpMenu commonDragUpMenu;
    /**
     * canLoadMore starts from the "isLoadMore" extra and is cleared when a loaded results page
     * reports a count below its limit; bookMarked is written by the broadcast receiver.
     */
    private boolean canLoadMore, bookMarked = false;

    private boolean isFromList = true;
    private ArrayList<RestaurantListItem> detailArray;
    public SR2DirectionalViewPager viewPager;
    private RestaurantDetail detail;
    /**
     * Next results page to request; each load-more call passes the current value and then
     * increments it.
     */
    private int currentPage;
    /**
     * Chooses the load-more request in onPageSelected: 0, 3, 4, 6 and 7 call
     * RestaurantManager.getLatestList into different task fields, 8 calls the bookmark request,
     * and any other value loads nothing.
     */
    private int listType;
    public OverviewViewAdapter adapter;

    private String poiId;
    private String fromPage = null;
    public String title;
    private int initPosition;
    /**
     * Position whose arriving detail may become current and release the pager; it stays 0 until
     * onPageSelected stores a selected position.
     */
    private int updatePosition;

    /**
     * Static handle to the live instance, set in onCreate and onResume and cleared in onDestroy
     * only when it still points to this instance.
     */
    public static OverviewViewActivity ova;

    private OverviewQuickPreviewView mQuickPreviewView = null;
    private String doorPhotoSquareUrl;
    private String districtLang1;
    private String districtLang2;
    private String addressLang1;
    private String addressLang2;
    private String phoneNum;
    private String scoreSmile;
    private String scoreOK;
    private String scoreCry;
    private String award;
    public String titleLang1;
    public String titleLang2;
    public String isVirtual;
    /**
     * Both flags must be true before checkToDisplayViewPager swaps the quick preview for the
     * pager; they are set from two separate asynchronous paths that may finish in either order.
     */
    private boolean viewPagerWaitingTimePassed = false;
    private boolean restaurantDetailGot = false;
    /**
     * Read from the "deep_linking_found_key" extra; it turns on the blocking progress dialog, the
     * start page error on failed loads and RESULT_OK on back.
     */
    private boolean isOpenByActivityScheme = false;
    private ProgressDialog schemeLoadingProgressDialog = null;

    /**
     * Shared blurred door photo. It may be null, so check it before use.
     */
    public static Bitmap blurDoorPhoto = null;
    public static String blurDoorPhotoPoiId = null;

    /** tasks released and cancelled in onDestroy **/
    private ORAPITask mAmexLatestListTask;
    private ORAPITask mNearByLatestListTask;
    private ORAPITask mNearByNoUpdateLatestListTask;
    private ORAPITask mRandomLatestListTask;
    private ORAPITask mResvervationLatestListTask;
    private ORAPITask mSearchResultLatestListTask;
    private ORAPITask mMyBookmarkLatestListTask;
    private ORAPITask mInstantiateItemTask;
    private ORAPITask mOnResultFailTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_overviewviewpager, null);
        // Holds the most recently created or resumed instance for static access. onDestroy clears
        // it if it still refers to this instance.
        ova = this;
        root = (RelativeLayout) findViewById(R.id.parentLayout);
        root.setBackgroundColor(Color.WHITE);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
        commonDragUpMenu = (DragUpMenu) findViewById(R.id.common_drag_up_menu);

        // The receiver stores the popup broadcast's "setimage" extra into bookMarked and is
        // unregistered in onDestroy.
        IntentFilter myfilter = new IntentFilter();
        myfilter.addAction("com.norvitix.mypopup.mybroadcast");
        registerReceiver(myReceiver, myfilter);

        // Without extras every field keeps its default, so isFromList stays true and detailArray
        // null, and the quick preview is left unfilled.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            poiId = b.getString("poiId");
            title = b.getString("title");
            isOpenByActivityScheme = b.getBoolean("deep_linking_found_key", false);

            if (InteractionHelper.isFromSnap(b)) {
                InteractionHelper.notifiedFromSnap(b);
            }

            fromPage = b.getString("key_from_page");
            if (!StringUtil.isStringEmpty(title))
                setHeaderTitle(title);
            // The first header image button becomes the share icon; onImgBtnPressed reacts to
            // location 1.
            if (header != null)
                header.setImgBtn1(R.drawable.sharebttn);
            isFromAE = b.getBoolean("ae", false);
            // When isFromList is true this is the pager's list; initPosition indexes into it and
            // must lie inside it for the preview lookup below.
            detailArray = b.getParcelableArrayList("restaurantList");

            initPosition = b.getInt("restaurantPosition");

            listType = b.getInt("listType");
            currentPage = b.getInt("currentPage");
            isFromList = b.getBoolean("isFromList", true);
            canLoadMore = b.getBoolean("isLoadMore", false);

            doorPhotoSquareUrl = b.getString("doorPhotoSquare");

            /** Quick Preview Info **/
            this.districtLang1 = b.getString("district_lang1");
            this.districtLang2 = b.getString("district_lang2");
            this.addressLang1 = b.getString("address_lang1");
            this.addressLang2 = b.getString("address_lang2");
            this.phoneNum = b.getString("phoneNumber");
            this.scoreSmile = b.getString("score_smile");
            this.scoreOK = b.getString("score_ok");
            this.scoreCry = b.getString("score_cry");
            this.award = b.getString("award");
            this.titleLang1 = b.getString("title_lang1");
            // Names that StringUtil reports empty become "", so the concatenation below never
            // inserts the text "null".
            this.titleLang1 = (StringUtil.isStringEmpty(titleLang1)) ? "" : titleLang1;
            this.titleLang2 = b.getString("title_lang2");
            this.titleLang2 = (StringUtil.isStringEmpty(titleLang2)) ? "" : titleLang2;
            this.isVirtual = b.getString("is_virtual");

            // In the sg, tw, my and in regions the second name is appended after a space, for
            // example "A" and "B" give "A B"; this combined value later becomes the preview item's
            // nameLang1.
            if (Constants.REGION.equals("sg") || Constants.REGION.equals("tw") || Constants.REGION.equals("my")
                    || Constants.REGION.equals("in")) {
                titleLang1 += " " + titleLang2;
            } else if (Constants.REGION.equals("th") || Constants.REGION.equals("ph") || Constants.REGION.equals("id")) {
                titleLang1 = titleLang1;
            }
            Log.d(TAG, "listviewpager: initPosition = " + initPosition);
        }

        mQuickPreviewView = (OverviewQuickPreviewView) findViewById(R.id.quick_preview);

        // From a list the preview shows the item at initPosition; otherwise a preview item is
        // built from the single-restaurant extras read above.
        if (isFromList) {
            if (detailArray != null && detailArray.size() > 0) {
                RestaurantListItem aRestaurantListItem = detailArray.get(initPosition);
                mQuickPreviewView.setRestaurantItem(aRestaurantListItem);
                mQuickPreviewView.updateContent();
            }
        } else {
            RestaurantListItem aRestaurantListItem = new RestaurantListItem(poiId, title, doorPhotoSquareUrl);
            aRestaurantListItem.districtLang1 = districtLang1;
            aRestaurantListItem.districtLang2 = districtLang2;
            aRestaurantListItem.addressLang1 = addressLang1;
            aRestaurantListItem.addressLang2 = addressLang2;
            aRestaurantListItem.phone = phoneNum;
            aRestaurantListItem.scoreSmile = scoreSmile;
            aRestaurantListItem.scoreOK = scoreOK;
            aRestaurantListItem.scoreCry = scoreCry;
            aRestaurantListItem.awardStatus = award;
            aRestaurantListItem.nameLang1 = titleLang1;
            aRestaurantListItem.nameLang2 = titleLang2;
            aRestaurantListItem.isVirtual = isVirtual;
            mQuickPreviewView.setRestaurantItem(aRestaurantListItem);
            mQuickPreviewView.updateContent();
        }

        // The dialog is created here, before onResume starts any detail request whose callbacks
        // dismiss it.
        handleProgressDialogIfDeepLinking();
        trackGaEventPoiId(poiId);
    }

    @Override
    public void onImgBtnPressed(int location) {
        // Location 1 is the header button given the share icon in onCreate; the share popup then
        // reads getShareInfo and getShareDetail.
        if (location == 1 && this instanceof AndroidProjectFrameworkActivity) {
            showSharePopup("RHC");
        }
    }

    /**
     * Sends a detail event, filed under table map when opened from "value_reservation_page" and
     * under SR2 otherwise, then a screen view named ".SR2." plus the poiId with the region code
     * added by GAManager; it runs on create and on each selection of a loaded page.
     */
    private void trackGaEventPoiId(String mPoiId) {
        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("POIID", mPoiId);
        if ("value_reservation_page".equals(fromPage)) {
            GAManager.getInstance().trackEvent(this, "TableMap Related", "or.poi.get-details.tablemap", detailDict);
        } else {
            GAManager.getInstance().trackEvent(this, "SR2 related", "or.poi.get-details", detailDict);
        }

        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".SR2." + mPoiId), new HashMap<String, String>());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1029, 1031 and 1030 return from the phone confirmation popup named in the logs; a
        // button result of 1 passes true to dial, add the contact or copy the number, any other
        // value passes false, and none of these reach super.
        if (requestCode == 1029) {
            Log.d(TAG, String.format("phone num on clicked : PHONE_CALL_CONFIRM : %d", data.getIntExtra("AlertPopupActivityBtnPressResult", 0)));
            PhoneManager.dialNumber(this, 1 == data.getIntExtra("AlertPopupActivityBtnPressResult", 0));
            return;
        } else if (requestCode == 1031) {
            Log.d(TAG, String.format("phone num on clicked : PHONE_ADD_CONTACT_CONFIRM : %d", data.getIntExtra("AlertPopupActivityBtnPressResult", 0)));
            PhoneManager.addToContact(this, 1 == data.getIntExtra("AlertPopupActivityBtnPressResult", 0));
            return;
        } else if (requestCode == 1030) {
            Log.d(TAG, String.format("phone num on clicked : PHONE_NUM_COPY_CONFIRM : %d", data.getIntExtra("AlertPopupActivityBtnPressResult", 0)));
            PhoneManager.copyPhoneNum(this, 1 == data.getIntExtra("AlertPopupActivityBtnPressResult", 0));
            return;
        }

        if (requestCode == 701) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle b = data.getExtras();
                b.getParcelableArrayList("photo_detail");
                b.getBoolean("from_door_photo", false);
                b.getInt("page");
            }
            return;
        } else if (requestCode == 142) {
            // A cancelled review screen changes nothing.
            if (resultCode == RESULT_CANCELED) {
                return;
            }

            // The review screen returns the updated reviews with page and range values, which go
            // to theView when set or else to the page tagged with currentPosition.
            Bundle b = data.getExtras();
            List<ReviewDetail> temp = b.getParcelableArrayList("review_detail");

            if (temp != null) {
                OverviewViewV2 reviewView = theView != null ? theView : (OverviewViewV2) viewPager.findViewWithTag(currentPosition);
                if (reviewView != null)
                    reviewView.updateAdapter(temp, b.getInt("currentpage"),b.getInt("startNum"), b.getInt("endNum")) ;
            }
            return;
        }else if( requestCode == FacebookLoginWebViewActivity.FacebookLoginWebViewActivityResultCode){
            adapter.reloadOverViewV2(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // firstLoaded flips to true on the first focus gain and back to false in onResultFail.
        if (hasFocus && !firstLoaded) {
            firstLoaded = true;
        }
    }

    private boolean isFirstOnResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        ova = this;

        // Umeng page tracking runs only in the cn region and pairs with the onPageEnd and onPause
        // calls in onPause.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("OverviewViewActivity");
            MobclickAgent.onResume(this);
        }
        LogController.log("onResume >>> Overview view activity");

        // The pager is built only on the first resume; later resumes just redraw it, keeping its
        // pages and loaded details.
        if (isFirstOnResume) {
            isFirstOnResume = false;

            /**
             * create the view pager, then show it once the background task has posted back and the detail is loaded
             */

            createViewPager();
            // The empty task's onPostExecute runs on the main thread after the background executor
            // has taken the task, so the waiting flag is set at least one thread round trip after
            // the pager was created.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    viewPagerWaitingTimePassed = true;
                    checkToDisplayViewPager();
                }

            }.execute((Void) null);
        } else {
            viewPager.invalidate();
        }
    }

    @Override
    protected void languageChanged() {
    }

    @Override
    protected void onDestroy() {
        // The shared bitmap and the instance handle are static, so they are cleared here to keep
        // them from outliving this activity.
        blurDoorPhoto = null;
        if (ova == this) {
            ova = null;
        }
        LogController.log("OverviewViewListAdapter destory 0 " + viewList);
        // Pages can sit either in viewList or still inside the container, so both are walked to
        // destroy them.
        if (viewList != null) {
            for (View view : viewList) {
                if (view instanceof OverviewViewV2) {
                    ((OverviewViewV2) view).destory();
                }
            }
        }
        if (container != null) {
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = container.getChildAt(i);
                if (view instanceof OverviewViewV2) {
                    ((OverviewViewV2) view).destory();
                }
            }
        }
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }

        // Dropping the detail cache means the next instance fetches details again rather than
        // reusing ones stored by getRestaurantOverviewTask.
        RestaurantDetailManager.clearCache();
        // The dismiss listener is removed before dismissing, so closing the dialog here does not
        // call finish during destruction.
        dismissProgressDialogIfDeepLinking();
        super.onDestroy();

        // Each stored request is released, cancelled and dropped in turn; a field is touched only
        // when it holds a task.
        if (mAmexLatestListTask != null && mAmexLatestListTask instanceof ORAPITask) {
            ((ORAPIGetTask) mAmexLatestListTask).releaseTaskData();
            mAmexLatestListTask.cancel(true);
            mAmexLatestListTask = null;
            Log.i(TAG, "OverviewViewActivityonDestroy---releaseTaskData");
        }

        if (mNearByLatestListTask != null && mNearByLatestListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mNearByLatestListTask).releaseTaskData();
            mNearByLatestListTask.cancel(true);
            mNearByLatestListTask = null;
            Log.i(TAG, "OverviewViewActivityonDestroy---releaseTaskData");
        }

        if (mNearByNoUpdateLatestListTask != null && mNearByNoUpdateLatestListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mNearByNoUpdateLatestListTask).releaseTaskData();
            mNearByNoUpdateLatestListTask.cancel(true);
            mNearByNoUpdateLatestListTask = null;
            Log.i(TAG, "OverviewViewActivityonDestroy---releaseTaskData");
        }

        if (mRandomLatestListTask != null && mRandomLatestListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mRandomLatestListTask).releaseTaskData();
            mRandomLatestListTask.cancel(true);
            mRandomLatestListTask = null;
            Log.i(TAG, "OverviewViewActivityonDestroy---releaseTaskData");
        }

        if (mResvervationLatestListTask != null && mResvervationLatestListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mResvervationLatestListTask).releaseTaskData();
            mResvervationLatestListTask.cancel(true);
            mResvervationLatestListTask = null;
            Log.i(TAG, "OverviewViewActivityonDestroy---releaseTaskData");
        }

        if (mSearchResultLatestListTask != null && mSearchResultLatestListTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mSearchResultLatestListTask).releaseTaskData();
            mSearchResultLatestListTask.cancel(true);
            mSearchResultLatestListTask = null;
            Log.i(TAG, "OverviewViewActivityonDestroy---releaseTaskData");
        }

        if (mMyBookmarkLatestListTask != null && mMyBookmarkLatestListTask instanceof ORAPITask) {
            ((ORAPIGetTask) mMyBookmarkLatestListTask).releaseTaskData();
            mMyBookmarkLatestListTask.cancel(true);
            mMyBookmarkLatestListTask = null;
            Log.i(TAG, "OverviewViewActivityonDestroy---releaseTaskData");
        }
        if (mInstantiateItemTask != null && mInstantiateItemTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mInstantiateItemTask).releaseTaskData();
            mInstantiateItemTask.cancel(true);
            mInstantiateItemTask = null;
            Log.i(TAG, "OverviewViewActivityonDestroy---releaseTaskData");
        }

        if (mOnResultFailTask != null && mOnResultFailTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mOnResultFailTask).releaseTaskData();
            mOnResultFailTask.cancel(true);
            mOnResultFailTask = null;
            Log.i(TAG, "OverviewViewActivityonDestroy---releaseTaskData");
        }
    }

    @Override
    public void onPostExecuteCallback(String result) {
        // Parses a detail response handed to the activity itself and makes it the adapter's
        // current detail, which also refreshes the header title.
        RestaurantDetail tmp = RestaurantDetailManager.getPoiListFromJsonString(result);
        adapter.updateRestaurantDetail(tmp);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("OverviewViewActivity");
            MobclickAgent.onPause(this);
        }

        if (theView != null) {
            theView.releaseData();
        }
    }

    // BroadcastReceiver在接收到广播后会自动调用该方法
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 取出广播中存储的数据
            Boolean needUpdateStar = (Boolean) intent.getExtras().get("setimage");
            String extraPoiId = (String) intent.getExtras().get("poiId");
            // The extra is unboxed into bookMarked, so the broadcast must carry a Boolean
            // "setimage" value.
            bookMarked = needUpdateStar;
        }
    };

    @Override
    public View getRootView() {
        return root;
    }

    private RestaurantDetail currentRestaurantDetail;

    @Override
    public void onResultFail(Object obj) {
        // A failed request resets firstLoaded so the next focus gain sets it again.
        firstLoaded = false;
    }

    /**
     * Prefers the detail held by adapter.view when set, otherwise the one stored by page selection
     * or detail loading; getPoiId and both share methods read from here.
     */
    private RestaurantDetail getCurrentDetail() {
        if (adapter.view == null) {
            return currentRestaurantDetail;
        } else {
            return adapter.view.getRestaurantDetail();
        }
    }

    /**
     * Runs once, from the first onResume; single mode gives the adapter no list, so it shows one
     * page for the intent's poiId.
     */
    private void createViewPager() {
        viewPager = (SR2DirectionalViewPager) findViewById(R.id.viewspager);

        viewPager.setSaveEnabled(false);
        viewPager.setOffscreenPageLimit(3);
        if (!isFromList) {
            adapter = new OverviewViewAdapter(this);
        } else {
            adapter = new OverviewViewAdapter(this, detailArray);
        }

        viewPager.setOnPageChangeListener(adapter);
        // The adapter is its own page-change listener, so it is registered before being attached
        // and before the initial position is set.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initPosition);

        // Only the loading indicator is hidden here; the quick preview stays until
        // checkToDisplayViewPager removes it.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Pages are OverviewViewV2 instances tagged with their position so other methods can find them
     * through findViewWithTag.
     */
    public class OverviewViewAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        ArrayList<RestaurantListItem> list;
        OverviewViewV2 view;
        Context context;
        boolean isInit = true;

        public OverviewViewAdapter(Context context) {
            super();
            this.context = context;
            viewList = new ArrayList<View>();
            isInitViewPager = true;
        }

        public OverviewViewAdapter(Context context, ArrayList<RestaurantListItem> list) {
            super();
            this.context = context;
            this.list = list;
            viewList = new ArrayList<View>();
            isInitViewPager = true;
        }

        public void updateRestaurantDetail(RestaurantDetail restaurantDetail) {
            currentRestaurantDetail = restaurantDetail;
            // The header shows the localized name from detail, which may differ from the detail
            // just stored.
            setHeaderTitle(getRestaurantTitle());
        }

        public void reloadOverViewV2(boolean updateImg){

            // Acts only when a list is shown and currentPosition lies inside it; in single-page
            // mode nothing reloads.
            if(list != null && currentPosition > -1 && currentPosition < list.size()) {
                if(viewPager != null) {
                    OverviewViewV2 overviewpage = (OverviewViewV2) viewPager.findViewWithTag(currentPosition);
                    if (overviewpage != null) {
                        overviewpage.reloadData(updateImg);
                    }
                }
            }
        }
        /**
         * Serves a cached detail at once; otherwise starts a request whose result is parsed off
         * the main thread, applied only if the page still wants that poiId, and then cached under
         * it.
         */
        private void getRestaurantOverviewTask(final OverviewViewV2 overviewView, final int position, final String poiId, boolean updateImg) {
            if (!isInitViewPager) {
                if (mInstantiateItemTask != null && mInstantiateItemTask instanceof ORAPIGetTask) {
                    ((ORAPIGetTask) mInstantiateItemTask).releaseTaskData();
                    mInstantiateItemTask.cancel(true);
                    mInstantiateItemTask = null;
                    Log.i(TAG, "OverviewViewActivityonPause---releaseTaskData");
                }
            }

            RestaurantDetail tmpDetail = RestaurantDetailManager.getCache(poiId);
            // A cache hit skips the request entirely and still dismisses the deep link dialog so
            // the page is not left blocked.
            if (tmpDetail != null) {
                Log.d(TAG, "or.poi.getdetail API skipped");
                restaurantDetailGot(tmpDetail, overviewView, position);

                dismissProgressDialogIfDeepLinking();
                return;
            }

            mInstantiateItemTask = RestaurantDetailManager.getRestaurantOverview(context, poiId, isFromAE, false, new ORAPITaskCallback() {

                @Override
                public void onResultFail(Object obj) {

                    dismissProgressDialogIfDeepLinking();
                    if (isOpenByActivityScheme) {
                        PageViewManager.showDeepLinkingPageStartPageError(OverviewViewActivity.this);
                    }
                }

                @Override
                public void onPostExecuteCallback(final String result) {
                    new AsyncTask<Void, Void, RestaurantDetail>() {
                        @Override
                        protected RestaurantDetail doInBackground(Void... params) {
                            // Parsing runs on the background thread; when no page was given, null
                            // is returned and nothing is applied.
                            if (overviewView != null) {
                                return RestaurantDetailManager.getPoiListFromJsonString(result);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(RestaurantDetail tmp) {

                            if (tmp != null) {
                                boolean updateHeaderTitle = false;

                                // Only a null or blank header title is replaced by the localized
                                // restaurant name, so a title passed in the intent is kept.
                                if (getHeaderTitle() == null) {
                                    updateHeaderTitle = true;
                                } else if (getHeaderTitle().trim().equals("")) {
                                    updateHeaderTitle = true;
                                }
                                if (updateHeaderTitle) {
                                    setHeaderTitleSkipEmptyCheck(LanguageUtil.localizedContent(tmp.nameLang1, tmp.nameLang2));

                                }
                                // For a deep link, a detail with an empty poiId or a missing
                                // detail shows the start page error.
                                if (isOpenByActivityScheme && StringUtil.isStringEmpty(tmp.poiId)) {
                                    PageViewManager.showDeepLinkingPageStartPageError(OverviewViewActivity.this);
                                }

                            } else if (isOpenByActivityScheme) { // store details is null
                                PageViewManager.showDeepLinkingPageStartPageError(OverviewViewActivity.this);
                            }
                            try {
                                // Pages are recycled, so by the time this runs the view may show
                                // another position; comparing with the requested poiId set in
                                // instantiateItem keeps a stale detail off that page.
                                if (tmp.poiId.equals(overviewView.getRequestedPoiId())) {
                                    restaurantDetailGot(tmp, overviewView, position);
                                }
                            } catch (Exception e) {

                            }
                            RestaurantDetailManager.cacheDetail(poiId, tmp);

                        }
                    }.execute((Void) null);
                    // This dismissal runs right after the parse task is started, before its result
                    // is applied.
                    dismissProgressDialogIfDeepLinking();
                }
            });
        }

        private void restaurantDetailGot(RestaurantDetail tmp, OverviewViewV2 overviewView, int position) {
            if (tmp != null) {
                Log.d(TAG, "OverviewViewActivity : onPostExecute()");
                overviewView.setRestaurantDetail(tmp);
                overviewView.setPoiId(tmp.poiId);

                // Every page gets its detail, but only the page at updatePosition becomes current
                // and can release the pager from the quick preview.
                if (updatePosition == position) {
                    currentRestaurantDetail = tmp;
                    detail = tmp;
                    restaurantDetailGot = true;
                    checkToDisplayViewPager();
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container1, final int position) {
            container = container1;
            OverviewViewV2 overviewView;
            // Reuses the oldest recycled page when there is one and reloads it; its displayed data
            // and requested poiId are then cleared so a late result for its old position is
            // ignored.
            if (viewList.size() == 0) {
                overviewView = new OverviewViewV2(OverviewViewActivity.this);
            } else {
                overviewView = (OverviewViewV2) viewList.remove(0);
                overviewView.reloadData(true);
            }

            overviewView.clearUpDisplayedData();
            overviewView.setRequestedPoiId(null);
            overviewView.setDetailArray(position, list);
            ((DirectionalViewPager) container1).addView(overviewView, 0);

            // Links the page's own adapter back to this pager adapter.
            overviewView.adapter.pagerAdapter = this;

            // The position tag is how onPageSelected, reloadOverViewV2, onActivityResult and
            // checkToDisplayViewPager find this page.
            overviewView.setTag(position);
            overviewView.setEnterFromAE(isFromAE);
            if (isInitViewPager) {
                // Without a list the single page loads the intent's poiId and door photo and is
                // marked on screen at once.
                if (list == null) {
                    overviewView.setPoiId(poiId);
                    overviewView.setRequestedPoiId(poiId);
                    getRestaurantOverviewTask(overviewView, position, poiId, false);
                    overviewView.loadSmallDoorPhoto(doorPhotoSquareUrl);
                    overviewView.setOnScreen(true);
                    curView = overviewView;
                    Log.d("!!!!!!!hotmob!!!!!!!", "Initial poi: " + poiId + " is on the screen");
                } else if (position != list.size()) {
                    // isInit makes this a one-time match: the first instantiated page whose poiId
                    // equals the intent's poiId becomes the on-screen view.
                    if (isInit && list.get(position).poiId.equals(poiId)) {
                        curView = overviewView;
                        overviewView.setOnScreen(true);
                        Log.d("!!!!!!!hotmob!!!!!!!", "Initial poi: " + poiId + " is on the screen");
                        isInit = false;
                    }

                    Log.d(TAG, "jordan: poiid = " + list.get(position).poiId);
                    overviewView.setRequestedPoiId(list.get(position).poiId);
                    getRestaurantOverviewTask(overviewView, position, list.get(position).poiId, false);

                    if (list != null) {
                        RestaurantListItem listItem = list.get(position);
                        overviewView.loadSmallDoorPhoto(listItem.doorPhotoSquare);
                    }

                }

            }
            return overviewView;
        }

        /**
         * Removed pages release their data and go to viewList for reuse instead of being dropped.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            Log.v(TAG, "destroyItem>>");
            View view = (View) object;
            ((DirectionalViewPager) container).removeView(view);
            if (view instanceof OverviewViewV2) {
                OverviewViewV2 overviewView = (OverviewViewV2) object;
                overviewView.releaseData();
            }
            viewList.add(view);

        }

        @Override
        public int getCount() {
            if (isFromList && list != null) {
                // A list of 5 items gives 5 pages; an empty list, or single mode, gives 1.
                return (list != null && list.size() < 1) ? 1 : list.size();
            } else {
                return 1;
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity is plain
            // equality.
            return view.equals(object);
        }

        private OverviewViewV2 curView = null;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.i("", "onPageScrolled ============ ");
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Plays the vote animation on the newly selected page and on the previous one found
            // through currentPosition, then records the new position in both position fields.
            OverviewViewV2 view = (OverviewViewV2) viewPager.findViewWithTag(position);
            if (view != null) {
                view.showVoteAnimInOverviewView();
            }

            Log.i("currentPosition", "currentPosition ====== " + currentPosition);
            Log.i("currentPosition", "currentPosition position ====== " + position);
            OverviewViewV2 resetView = (OverviewViewV2) viewPager.findViewWithTag(currentPosition);
            if (resetView != null) {
                resetView.showVoteAnimInOverviewView();
            }
            Log.i("currentPosition", "currentPosition resetView====== " + resetView);
            Log.i("currentPosition", "currentPosition view====== " + view);
            currentPosition = position;
            updatePosition = position;

            // Only a page whose detail has loaded takes over here: the previous curView goes off
            // screen and the current detail and analytics follow the new page; an unloaded page is
            // promoted later by restaurantDetailGot through updatePosition.
            if (view != null && view.getRestaurantDetail() != null) {
                if (curView != null) {
                    curView.setOnScreen(false);
                    if (curView.getRestaurantDetail() != null) {
                        Log.d("!!!!!!!hotmob!!!!!!!", curView.getRestaurantDetail().name() + " is off the screen");
                    }
                }

                curView = view;

                view.setOnScreen(true);
                Log.d("!!!!!!!hotmob!!!!!!!", curView.getRestaurantDetail().name() + " is on the screen");

                currentRestaurantDetail = view.getRestaurantDetail();
                detail = currentRestaurantDetail;

                trackGaEventPoiId(view.getPoiId());

                if (list != null) {
                    if (position != list.size()) {
                        Log.d(TAG, "jordan: poiid = " + list.get(position).poiId);
                    }
                }
            }

            // when the last item is selected and more can be loaded, fetch the next page of restaurants

            ORAPITaskCallback callback = new ORAPITaskCallback() {

                @Override
                public void onResultFail(Object obj) {
                }

                @Override
                public void onPostExecuteCallback(String result) {
                    // Appends the next page of items and notifies the adapter so getCount grows,
                    // then reads count and limit from the same response.
                    List<RestaurantListItem> items = RestaurantManager.getPoiListFromJsonString(result);
                    list.addAll(items);
                    notifyDataSetChanged();

                    SearchResult search = BookmarkManager.getSearchTotalFromJsonString(result);
                    if (search != null) {
                        int counting = 0, limiting = 0;
                        try {
                            if (!StringUtil.isStringEmpty(search.count)) {
                                counting = Integer.parseInt(search.count);
                            }
                            if (!StringUtil.isStringEmpty(search.limit)) {
                                limiting = Integer.parseInt(search.limit);
                            }
                        } catch (NumberFormatException ex) {
                        }
                        // A count of "8" with a limit of "20" stops further loads, as does a
                        // missing count with that limit; a count of "20" with a limit of "20"
                        // keeps loading enabled.
                        if (counting < limiting) {
                            canLoadMore = false;
                        }
                    }
                }
            };

            setHeaderTitle(list.get(position).name());
            // Loading starts once the last item is selected: with 10 items, selecting position 9
            // at currentPage 2 passes 2 to the request and leaves currentPage at 3.
            if (position >= list.size() - 1 && canLoadMore) {
                switch (listType) {
                case 0:
                    mAmexLatestListTask = RestaurantManager.getInstance().getLatestList(context, currentPage++, false, callback);
                    break;
                case 3:
                    mNearByLatestListTask = RestaurantManager.getInstance().getLatestList(context, currentPage++, false, callback);
                    break;
                case 4:
                    mNearByNoUpdateLatestListTask = RestaurantManager.getInstance().getLatestList(context, currentPage++, false, callback);
                    break;
                case 6:
                    mResvervationLatestListTask = RestaurantManager.getInstance().getLatestList(context, currentPage++, false, callback);
                    break;
                case 7:
                    mSearchResultLatestListTask = RestaurantManager.getInstance().getLatestList(context, currentPage++, false, callback);
                    break;
                case 8:
                    mMyBookmarkLatestListTask = com.norvitix.android.cn.manager.BookmarkManager.getBookmarkRestaurantWithPage(context, currentPage++,
                            BookmarkManager.getSearchCondition(), false, callback);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Builds the plain-text share info of the current restaurant.
     * 
     * @return the share text, or null if no restaurant detail is available
     */

    @Override
    public String getShareInfo() {
        Resources r = null;
        // Refreshes shareContentObject first, then builds lines: name, prefixed address when
        // present, comma-joined phones when the first is non-empty, the link, and the promotion
        // text when isShowAMShareContent is true.
        shareContentObject = getShareDetail();
        RestaurantDetail detailFrom = getCurrentDetail();
        if (detailFrom != null) {

            String tmp = "";
            r = this.getResources();
            tmp += RestaurantManager.getFormattedPoiName(detail) + "\n";
            String _address = RestaurantManager.getFormattedPoiAddress(detail, RestaurantManager.AddressFormatType.SHARING);
            if (!StringUtil.isStringNullOrNoLength(_address)) {
                String addressPrefix = getResources().getString(R.string.restaurant_detail_address);
                tmp += addressPrefix + _address + "\n";
            }
            if (detail.phoneArray != null && detail.phoneArray.size() >= 1 && !StringUtil.isStringNullOrNoLength(detail.phoneArray.get(0))) {
                // Phones ["1", "2"] are written as the phone label followed by "1,2".
                tmp += r.getString(R.string.facebook_share_phone) + StringUtil.joinList(detail.phoneArray, ",") + "\n";

            }
            tmp += r.getString(R.string.facebook_share_link) + detail.poiUrl() + "\n";
            if (isShowAMShareContent()) {
                tmp += r.getString(R.string.eventpopup_popuptext5);
            }
            Log.d(TAG, "String: " + tmp);
            return tmp;
        } else {
            return null;
        }
    }

    /**
     * True when any non-null promotion of the current detail has promotionId "2"; false with no
     * detail or no promotions.
     */
    public boolean isShowAMShareContent() {
        if (detail != null && detail.promotionArray != null) {
            for (int i = 0; i < detail.promotionArray.size(); i++) {
                PromotionObject po = detail.promotionArray.get(i);
                if (po != null && po.promotionId.equals("2")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ShareContentObject getShareDetail() {
        Resources r = null;
        RestaurantDetail detailFrom = getCurrentDetail();
        if (detailFrom != null) {
            ShareContentObject tmp = new ShareContentObject();
            tmp.poiId = detailFrom.poiId;
            tmp.link = detailFrom.poiUrl();
            tmp.picture = detailFrom.doorPhotoLarge;
            tmp.name = RestaurantManager.getFormattedPoiName(detail);
            tmp.caption = detailFrom.poiUrl();
            String _address = RestaurantManager.getFormattedPoiAddress(detail, RestaurantManager.AddressFormatType.SHARING);
            if (!StringUtil.isStringNullOrNoLength(_address)) {
                String addressPrefix = getResources().getString(R.string.restaurant_detail_address);
                _address = addressPrefix + _address + "\n";
            }
            String _phone = "";
            if (detail.phoneArray != null && detail.phoneArray.size() >= 1 && !StringUtil.isStringNullOrNoLength(detail.phoneArray.get(0))) {
                _phone += StringUtil.joinList(detail.phoneArray, ",");
            }
            String _description = "";

            if (!StringUtil.isStringNullOrNoLength(_address)) {
                _description += _address;
            }

            if (!StringUtil.isStringNullOrNoLength(_phone)) {
                // The description is the prefixed address line followed by the phone label and
                // joined numbers, e.g. "P" plus "X\n" then the label and "1,2"; with the
                // promotion, ",\n" and its text are appended.
                _description = _description + String.format("%s %s", this.getResources().getString(R.string.facebook_share_phone), _phone);
            }
            boolean _isAM = isShowAMShareContent();
            // isAM is stored as 1 or 0 to match the promotion check used for the description.
            tmp.isAM = (_isAM) ? 1 : 0;
            if (_isAM) {
                r = this.getResources();
                _description += ",\n" + r.getString(R.string.eventpopup_popuptext5);
            }

            tmp.description = _description;
            Log.d(TAG, "ShareContentObject: " + tmp.toString());

            shareContentObject = tmp;
            return tmp;
        } else {
            return null;
        }

    }

    @Override
    public String getPoiId() {
        // Before any detail is available the poiId from the intent is returned.
        RestaurantDetail detailFrom = getCurrentDetail();
        if (detailFrom != null) {
            return detailFrom.poiId;
        } else {
            return poiId;
        }

    }

    @Override
    public String getRestaurantTitle() {
        if (detail != null)
            return LanguageUtil.localizedContent(detail.nameLang1, detail.nameLang2);
        else
            return null;
    }

    @Override
    public String getRestaurantPopularTagList() {
        if (detail != null)
            return detail.popularTagsList;
        else
            return null;
    }

    private void checkToDisplayViewPager() {

        // Needs both flags and both views; the pager becomes visible, the preview is emptied and
        // hidden, and the animation plays on the page at initPosition.
        if (viewPagerWaitingTimePassed && restaurantDetailGot && mQuickPreviewView != null && viewPager != null) {
            viewPager.setVisibility(View.VISIBLE);

            mQuickPreviewView.setVisibility(View.GONE);
            mQuickPreviewView.removeAllViews();

            final OverviewViewV2 currentView = (OverviewViewV2) viewPager.findViewWithTag(initPosition);
            Log.v("viewPager", "viewPager " + initPosition);
            Log.v("viewPager", "viewPager " + currentView);
            if (currentView != null) {
                currentView.showVoteAnimInOverviewView();
            }

        }
    }

    /**
     * Triggers the drag-up menu's bookmark item as if tapped; does nothing when the menu or the
     * item is missing.
     */
    public void performBookmarkMenuClicked() {
        if (commonDragUpMenu != null) {
            DragUpMenuItem bookmarkDragUp = commonDragUpMenu.getBookmarkMenuItem();
            if (bookmarkDragUp != null) {
                bookmarkDragUp.performClick();
            }
        }
    }

    @Override
    public void setViewPagerDragEventEnable(boolean isEnable) {
        // Lets a page switch pager dragging on and off; ignored before the pager is created.
        if (viewPager != null) {
            viewPager.setDragEventEnable(isEnable);
        }
    }

    private void handleProgressDialogIfDeepLinking() {
        if (isOpenByActivityScheme) {
            schemeLoadingProgressDialog = new ProgressDialog(this);

            schemeLoadingProgressDialog.setMessage(getResources().getString(R.string.please_wait));
            // Any dismissal while this listener is set, such as the user cancelling the dialog,
            // finishes the activity; dismissProgressDialogIfDeepLinking clears it first.
            schemeLoadingProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            schemeLoadingProgressDialog.show();
        }
    }

    private void dismissProgressDialogIfDeepLinking() {

        // Can run more than once: the listener is cleared each time and the dialog is dismissed
        // only while it is showing.
        if (schemeLoadingProgressDialog != null) {
            schemeLoadingProgressDialog.setOnDismissListener(null);
            if (schemeLoadingProgressDialog.isShowing()) {
                schemeLoadingProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A deep-linked launch reports RESULT_OK to its caller when the user goes back.
        if (isOpenByActivityScheme) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();

    }

}
