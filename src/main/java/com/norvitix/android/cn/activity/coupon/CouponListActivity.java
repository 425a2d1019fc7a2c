/*
 * Shows a paged list of coupons with two tabs, selected by freeSelected, and loads each page
 * through CouponManager, which reports back through the ORAPITaskCallback methods. newSearch
 * starts over at page 1 and clears the list. Scrolling to the bottom calls loadMore, which asks
 * for the next page. onPostExecuteCallback appends the rows and updates the "start–end of total"
 * label and the counters that tell loadMore when to stop. The filter screen, the login prompt and
 * the delete confirmation all return through onActivityResult and share currentItem and
 * loadCondition. The flags isLoadingApi and isLoadingMore keep page requests from overlapping.
 */
package com.norvitix.android.cn.activity.coupon;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.R;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.search.CouponSearchActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.CouponManager;
import com.norvitix.android.cn.manager.GAApiManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.NorviTixPushServiceManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponListActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {
    protected final String TAG = "CouponListActivity";
    private RelativeLayout root;
    protected TextView numLbl;
    protected TextView voucher;
    protected TextView coupon;
    protected ListView listview;
    protected CouponListAdapter listviewAdapter;
    protected ORAPITask currentApi;
    protected View.OnClickListener vocherOnClickListener;
    protected String loadCondition;
    protected RelativeLayout noResult;
    /**
     * Set to true when a page request starts in newSearch or loadMore, and cleared by both
     * callbacks; loadMore returns early while it is true, so only one next-page request runs at a
     * time.
     */
    protected boolean isLoadingApi = false;
    /**
     * Page numbers start at 1. loadMore increments this before sending its request. A successful
     * result overwrites it with the server's page. A failed load-more decrements it back.
     */
    protected int currentpage = 1;
    protected int startNum = 0;
    /**
     * endNum and totalNum are set from each result; loadMore stops once they are equal, e.g.
     * endNum 40 with totalNum 40 means no more pages are requested.
     */
    protected int endNum = 0;
    protected int totalNum = 0;
    /**
     * When true, onResume returns right after its super call, skipping both the first load and the
     * push-driven tab switch.
     */
    protected boolean resumeByChild = false;
    private RelativeLayout loadingView;
    private ImageView loadingImg;
    private AnimationDrawable anim = null;
    private boolean canStartAnim = false;
    /**
     * True while the coupon tab is selected and false for the voucher tab; callApi passes it to
     * getCouponListWithPage to choose which listing is fetched.
     */
    protected boolean freeSelected = true;
    /**
     * Holds the rows of every page loaded since the last newSearch; the adapter is handed this
     * same list after each change.
     */
    List<CouponDetail> currentList = new ArrayList<CouponDetail>();
    /**
     * The item remembered when the login page is shown, so the 1007 result branch can open its
     * detail; it is also the item deleted in the 1022 branch and removed in delCallback.
     */
    CouponDetail currentItem = null;
    /**
     * Makes the first onResume trigger the initial search; later resumes reuse the rows already
     * loaded.
     */
    private boolean firstLoaded = false;
    /**
     * When true, the first resume clicks the voucher tab instead of calling newSearch directly.
     */
    private static boolean debug = false;
    public boolean canLoadMore = true;
    /**
     * Set by the scroll listener just before it calls loadMore and cleared in both callbacks, so
     * further scroll events do not start another load while one is pending.
     */
    protected boolean isLoadingMore = false;
    private boolean pendingStartAnim = false;
    /**
     * Kept in a field so onDestroy can release and cancel a bookmark deletion that is still
     * running.
     */
    private ORAPITask mDeleteBookmarkCouponWithCouponIdTask = null;
    /**
     * Read from the "key_from_page" extra and used only for analytics in trackGaEventFromPage.
     */
    protected String fromPage = null;
    protected String currentPageName = null;
    private boolean isInitial = true;

    /**
     * Subclasses use this overload to supply their own layout and header; like the other overload,
     * it calls init only after super has set up the views that init looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, int layoutId, String header_id) {
        super.onCreate(savedInstanceState, layoutId, header_id);
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.coupon_listing, null);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only tasks that are ORAPIGetTask instances are released and cancelled here, so neither
        // request calls back into this activity once it is destroyed.
        if (mDeleteBookmarkCouponWithCouponIdTask != null && mDeleteBookmarkCouponWithCouponIdTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) mDeleteBookmarkCouponWithCouponIdTask).releaseTaskData();
            mDeleteBookmarkCouponWithCouponIdTask.cancel(true);
            mDeleteBookmarkCouponWithCouponIdTask = null;
            Log.i(TAG, "CouponListActivityonDestroy---releaseTaskData");
        }
        if (currentApi != null && currentApi instanceof ORAPIGetTask) {
            ((ORAPIGetTask) currentApi).releaseTaskData();
            currentApi.cancel(true);
            currentApi = null;
            Log.i(TAG, "CouponListActivityonDestroy---releaseTaskData");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The loading animation runs only while the window has focus. canStartAnim records that
        // focus has been gained at least once.
        if (hasFocus) {
            canStartAnim = true;
            if (anim != null) {
                anim.start();
            }
        } else {
            if (anim != null) {
                anim.stop();
            }
        }
    }

    /**
     * Hook for subclasses. It runs at the end of the coupon tab's click handler, whether or not
     * the tab actually changed.
     */
    protected void couponOnClickEvent() {

    }

    /**
     * Voucher-tab counterpart of couponOnClickEvent, run last in that tab's click handler.
     */
    protected void vocherOnClickEvent() {

    }

    protected void init() {
        root = (RelativeLayout) findViewById(R.id.root);

        listviewAdapter = new CouponListAdapter(this, null);

        numLbl = (TextView) findViewById(R.id.num_lbl);

        // In these regions, only MyCouponListActivity keeps the coupon/voucher tab bar. Other
        // screens hide it and give the count label a top margin instead. In any other region, both
        // views keep the visibility set in the layout.
        if (Constants.REGION.equals("sg") || Constants.REGION.equals("th") || Constants.REGION.equals("id") || Constants.REGION.equals("tw") || Constants.REGION.equals("ph") || Constants.REGION.equals("my") || Constants.REGION.equals("cn") || Constants.REGION.equals("in")) {
            // An exact class comparison, so a subclass of MyCouponListActivity would take the
            // hidden-tab branch.
            if (this.getClass().equals(MyCouponListActivity.class)) {
                findViewById(R.id.coupon_voucher_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.coupon_voucher_layout).setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = numLbl.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) lp).topMargin = Math.round(getResources().getDimension(R.dimen.offset_for_coupon_listing_num_lbl));
                }
            }
        }
        coupon = (TextView) findViewById(R.id.coupon);
        coupon.setClickable(true);
        coupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "coupon.onClick");
                // The list is reloaded only when switching away from the voucher tab; tapping the
                // tab that is already selected just re-applies the styling and runs the hook.
                if (!freeSelected) {
                    currentpage = 1;
                    if (currentList != null) {
                        currentList.clear();
                    }
                    freeSelected = true;
                    newSearch();
                    if ("value_my_coupon_page".equals(currentPageName)) {
                        GAManager.getInstance().trackEvent(CouponListActivity.this, "Coupon Related", "or.coupon.favorites.bookmark", new HashMap<String, String>());
                    }
                }
                if (coupon != null) {
                    coupon.setBackgroundResource(R.drawable.btn_ios_tab);
                    coupon.setSelected(true);
                }
                if (voucher != null) {
                    voucher.setBackgroundResource(R.color.transparent);
                    voucher.setSelected(false);
                }
                couponOnClickEvent();
            }
        });
        // The coupon tab starts out selected to match the initial freeSelected value of true.
        coupon.setSelected(true);
        voucher = (TextView) findViewById(R.id.voucher);
        voucher.setClickable(true);
        // Stored in a field so onResume can run the voucher switch directly when the push service
        // asks for the second tab.
        vocherOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "voucher.onClick");
                if (freeSelected) {
                    currentpage = 1;
                    if (currentList != null) {
                        currentList.clear();
                    }
                    freeSelected = false;
                    newSearch();
                    if ("value_my_coupon_page".equals(currentPageName)) {
                        GAManager.getInstance().trackEvent(CouponListActivity.this, "Coupon Related", "or.coupon.favorites.purchased ", new HashMap<String, String>());
                    }
                }

                if (voucher != null) {
                    voucher.setBackgroundResource(R.drawable.btn_ios_tab);
                    voucher.setSelected(true);
                }
                if (coupon != null) {
                    coupon.setBackgroundResource(R.color.transparent);
                    coupon.setSelected(false);
                }
                vocherOnClickEvent();
            }
        };
        voucher.setOnClickListener(vocherOnClickListener);

        listview = (ListView) findViewById(R.id.listview);
        if (listview != null) {
            listview.setDividerHeight(0);
            listview.setAdapter(listviewAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CouponDetail item = (CouponDetail) listviewAdapter.getItem(position);
                    if (item != null) {
                        // An isGuest value of "0" means the coupon needs a signed-in account. A
                        // guest is shown the login page instead, and the item is parked in
                        // currentItem for the 1007 branch of onActivityResult.
                        if (!StringUtil.isStringEmpty(item.isGuest) && item.isGuest.equals("0") && !AccountManager.logined()) {
                            currentItem = item;
                            showLoginPage();
                        } else {
                            GAManager.getInstance().sendView(CouponListActivity.this, "", GAManager.getInstance().addRegionCode(".Coupon." + item.couponId), new HashMap<String, String>());
                            Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putParcelable("coupon_detail", item);
                            b.putBoolean("is_my_coupon", listviewAdapter.isMyCoupon());
                            intent.putExtras(b);
                            startActivity(intent);
                            overrideAsEnterAnimation();
                        }
                    }
                }
            });
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Tracks whether the last visible row has reached the end of the adapter. For
                // example, firstVisibleItem 15 plus 5 visible rows against 20 total items sets it
                // to true.
                boolean shouldLoadMore = false;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll-state change while at the bottom, including returning to idle,
                    // starts a load-more unless one is already pending.
                    if (shouldLoadMore && !isLoadingMore) {
                        isLoadingMore = true;
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
                        shouldLoadMore = true;
                    } else {
                        shouldLoadMore = false;
                    }
                }
            });
        }

        noResult = (RelativeLayout) findViewById(R.id.no_result);

        loadingView = (RelativeLayout) findViewById(R.id.loading_view);
        loadingImg = (ImageView) findViewById(R.id.loading_img);

        // The drawable is cast to AnimationDrawable and set to loop. It is started and stopped
        // only from onWindowFocusChanged.
        if (loadingImg != null) {
            anim = (AnimationDrawable) loadingImg.getDrawable();
            anim.setOneShot(false);
        }

        // The intent extras may be absent, in which case fromPage stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromPage = bundle.getString("key_from_page");
        }
        isInitial = true;
        trackGaEventFromPage();
        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".Coupon"), new HashMap<String, String>());
    }

    // Tracks a GA event when the page was opened from home
    private void trackGaEventFromPage() {
        if (GAApiManager.getInstcance().isFromHome(fromPage)) {
            HashMap<String, String> detailDict = new HashMap<String, String>();
            detailDict.put("Page", "1");
            detailDict.put("sr", fromPage);
            GAManager.getInstance().trackEvent(this, "Coupon Related", "or.search.coupon", detailDict);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInitial) {
            isInitial = false;
        }
        if (resumeByChild) {
            return;
        }
        // The first list load happens here rather than in onCreate, so it runs after the activity
        // is visible.
        if (!firstLoaded) {
            if (!debug) {
                newSearch();
            } else {
                voucher.performClick();
            }
            firstLoaded = true;
        }

        LogController.log("isNeedSelectTabTwo " + NorviTixPushServiceManager.getInstance().isNeedSelectTabTwo());
        // This check runs on every resume, even on the first one right after newSearch. The
        // listener is called directly, and it reloads only if the coupon tab is currently
        // selected.
        if (NorviTixPushServiceManager.getInstance().isNeedSelectTabTwo() && vocherOnClickListener != null && voucher != null) {
            vocherOnClickListener.onClick(voucher);
        }
    }

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the no-result view, then does nothing while a request is in flight or once endNum
     * equals totalNum. Before any result arrives, both are 0, so no next page is requested.
     */
    protected void loadMore() {
        if (noResult != null) {
            noResult.setVisibility(View.GONE);
        }

        if (isLoadingApi) {
            return;
        }
        if (endNum == totalNum) {
            return;
        }
        // The page is advanced before the request is sent; onResultFail undoes this when the
        // request fails.
        currentpage++;
        isLoadingApi = true;
        if (loadCondition == null) {
            loadCondition = "";
        }
        // Cancels any earlier task so that its result cannot be appended after this one.
        resetApi();
        callApi();
    }

    /**
     * Starts over at page 1. It empties currentList and pushes the empty list to the adapter at
     * once, then shows both the adapter's loading row and the full-screen loading view until a
     * callback arrives.
     */
    protected void newSearch() {
        if (noResult != null) {
            noResult.setVisibility(View.GONE);
        }
        currentpage = 1;
        if (currentList != null) {
            currentList.clear();
        }
        if (listviewAdapter != null) {
            listviewAdapter.updateList(currentList);
        }
        if (loadCondition == null) {
            loadCondition = "";
        }
        isLoadingApi = true;
        if (listviewAdapter != null) {
            listviewAdapter.setShowLoading(true);
        }
        showLoading();
        resetApi();
        callApi();
    }

    protected void resetApi() {
        if (currentApi != null) {
            currentApi.cancel(true);
        }
    }

    /**
     * The returned task is kept so that resetApi and onDestroy can cancel it; this activity
     * receives its callbacks.
     */
    protected void callApi() {
        currentApi = CouponManager.getCouponListWithPage(this, currentpage, freeSelected, loadCondition, false, this);
    }


    /**
     * Protected so a subclass can parse its own response format; onPostExecuteCallback goes
     * through this method and getSearchResultFromResult.
     */
    protected List<CouponDetail> getCouponListFromResult(String jsonString) {
        return CouponManager.getCouponListFromJsonString(jsonString);
    }


    protected SearchResult getSearchResultFromResult(String jsonString) {
        return CouponManager.getSearchTotalFromJsonString(jsonString);
    }


    @Override
    public void onPostExecuteCallback(String jsonString) {
        // The in-flight flags are cleared first, so the next load-more can start even if the
        // parsing below fails.
        isLoadingApi = false;
        currentApi = null;
        isLoadingMore = false;
        hideLoading();
        List<CouponDetail> list = getCouponListFromResult(jsonString);
        if (list != null && list.size() != 0) {
            Log.d(TAG, "onPostExecuteCallback:count:" + list.size());
            // Each page is appended to the rows already shown; only newSearch or a tab switch
            // clears them.
            currentList.addAll(list);
            Log.d(TAG, "updateList");
            listviewAdapter.updateList(currentList);

            // The server's page number replaces the local counter. If it is missing or not
            // numeric, the counter loaded locally is kept.
            SearchResult search = getSearchResultFromResult(jsonString);
            if (search != null && !StringUtil.isStringEmpty(search.page)) {
                String pageString = search.page;
                try {
                    int page = Integer.parseInt(pageString);
                    currentpage = page;
                } catch (NumberFormatException e) {

                }
            }

            if (numLbl != null) {
                String formatString = getResources().getString(R.string.listing_num_formatter);
                String result = "";
                int count = 0;
                int total = 0;
                int page = 0;
                int limit = 0;
                try {
                    if (search != null) {
                        if (!StringUtil.isStringEmpty(search.count)) {
                            count = Integer.parseInt(search.count);
                        }
                        if (!StringUtil.isStringEmpty(search.total)) {
                            total = Integer.parseInt(search.total);
                        }
                        if (!StringUtil.isStringEmpty(search.page)) {
                            page = Integer.parseInt(search.page);
                        }
                        if (!StringUtil.isStringEmpty(search.limit)) {
                            limit = Integer.parseInt(search.limit);
                        }

                        // Example: page 2, limit 10 and count 7 give startNum 11 and endNum 17.
                        // startNum is then forced to 1, so the label shows the range of all rows
                        // loaded so far, 1–17.
                        startNum = (page - 1) * limit + 1;
                        endNum = startNum + count - 1;
                        startNum = 1;
                        totalNum = total;

                        result = String.format(formatString, startNum, endNum, totalNum);
                    } else {
                        startNum = 0;
                        endNum = 0;
                        totalNum = 0;

                        result = String.format(formatString, startNum, endNum, totalNum);
                    }
                    // Turns off the adapter's loading row on the last page. For example, endNum 17
                    // against total 17 qualifies, and so does an empty count. With no search
                    // result, endNum and total are both 0, so the row is turned off as well.
                    if (endNum >= total || count == 0) {
                        listviewAdapter.setShowLoading(false);
                    }
                } catch (NumberFormatException e) {
                }
                // If any number failed to parse, result stays empty and the label is cleared;
                // counters set before the failure keep their new values.
                numLbl.setText(result);
            }

            hideLoading();
            listviewAdapter.notifyDataSetChanged();
            if (noResult != null) {
                // This branch always has a non-empty list, so the no-result view ends up hidden.
                noResult.setVisibility((list == null || list.size() == 0) ? View.VISIBLE : View.GONE);
            }
        } else {
            // A null or empty page shows the no-result view and zeroes the counters, which stops
            // loadMore because endNum then equals totalNum. Rows loaded by earlier pages stay in
            // currentList.
            if (noResult != null) {
                noResult.setVisibility((list == null || list.size() == 0) ? View.VISIBLE : View.GONE);
            }

            if (numLbl != null) {
                startNum = 0;
                endNum = 0;
                totalNum = 0;

                String formatString = getResources().getString(R.string.listing_num_formatter);
                String result = String.format(formatString, startNum, endNum, totalNum);
                numLbl.setText(result);
            }
        }
    }

    @Override
    public void onResultFail(Object jsonString) {
        // Clears the same in-flight state as the success path, so another request can start after
        // a failure.
        isLoadingApi = false;
        currentApi = null;
        isLoadingMore = false;
        hideLoading();
        // A failed load-more keeps the rows already shown and steps the page back; any other
        // failure clears the whole list and shows the no-result view.
        if (currentpage > 1) {
            currentpage--;
            return;
        }
        currentList.clear();
        listviewAdapter.notifyDataSetChanged();
        if (noResult != null) {
            noResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    protected void languageChanged() {

    }

    /**
     * Used for bookmark deletion. On success only currentItem is removed from the adapter, with no
     * reload. On failure the list is left as it is and the failure is logged.
     */
    ORAPITaskCallback delCallback = new ORAPITaskCallback() {
        @Override
        public void onPostExecuteCallback(String jsonString) {
            listviewAdapter.removeItem(currentItem);
            listviewAdapter.notifyDataSetChanged();
        }

        @Override
        public void onResultFail(Object o) {
            Log.d(TAG, "deleteBookmarkCoupon onResultFail");
        }
    };

    @Override
    public void onImgBtnPressed(int resId) {

        // Opens the filter screen with the current loadCondition under request 3001, after logging
        // the filter view with the page title from trackGaPageTitleName.
        GAManager.getInstance().trackEvent(this, "Coupon Related", "or.search.coupon.filter.select", new HashMap<String, String>());
        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".filters"), new HashMap<String, String>());

        Intent intent = new Intent(CouponListActivity.this, CouponSearchActivity.class);
        Bundle b = new Bundle();
        b.putString("search_key", loadCondition);
        intent.putExtras(b);
        startActivityForResult(intent, 3001);
        overrideAsBackAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any 3001 result that carries data reloads from page 1 with the returned search key,
        // whatever its result code. An empty key skips the analytics and the adapter condition but
        // still runs newSearch.
        if (requestCode == 3001) {
            if (data != null) {
                GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".SR1.refined"), new HashMap<String, String>());
                loadCondition = data.getStringExtra("search_key");

                if (!StringUtil.isStringEmpty(loadCondition)) {
                    SearchConditionObject conditionObject = GAApiManager.getInstcance().getConditionObject(loadCondition);
                    HashMap<String, String> detail = new HashMap<String, String>();
                    detail.put("AmtID", conditionObject.getAmtID());
                    detail.put("CsnID", conditionObject.getCsnID());
                    detail.put("DishID", conditionObject.getDishID());
                    detail.put("DistID", conditionObject.getDistID());
                    detail.put("TM", conditionObject.getTM());
                    detail.put("Keywords", conditionObject.getKeywords());
                    detail.put("WhereKey", "");
                    detail.put("WhatKey", "");
                    // currentpage still holds the page from before the reload, since newSearch
                    // runs only afterwards.
                    detail.put("Page", "" + currentpage);
                    detail.put("CpnFree", "");
                    detail.put("CpnPaid", "");
                    GAManager.getInstance().trackEvent(this, "Coupon Related", "or.search.coupon.filter.sr1", detail);

                    if (listviewAdapter != null) {
                        // The banner map is cleared and the new condition is set so that the
                        // adapter's extra content follows the new filter.
                        listviewAdapter.clearBannerMap();
                        listviewAdapter.setCondtion(conditionObject);
                    }
                }

                newSearch();
            }
        } else if (requestCode == 1007 && resultCode == RESULT_OK) {
            Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("coupon_detail", currentItem);
            b.putBoolean("is_my_coupon", listviewAdapter.isMyCoupon());
            intent.putExtras(b);
            startActivity(intent);
            overrideAsEnterAnimation();
        } else if (requestCode == 1022) {
            if (data != null) {
                // A button result of 1 confirms the deletion; any other value, or missing data,
                // leaves the bookmark in place.
                int alertPopupActivityBtnPressResult = data.getIntExtra("AlertPopupActivityBtnPressResult", 0);
                if (alertPopupActivityBtnPressResult == 1) {
                    mDeleteBookmarkCouponWithCouponIdTask = CouponManager.deleteBookmarkCouponWithCouponId(this, currentItem.couponId, delCallback);
                    // This runs right after the task starts, before the deletion completes; the
                    // row itself is removed later in delCallback.
                    listviewAdapter.notifyDataSetChanged();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Clears the shared search state held by SearchManager before the activity closes, so a
        // later search screen does not pick up this list's filter.
        SearchManager.getInstance().setSearchState(null);
        super.finish();
        // Applied after super.finish so that the back transition replaces the default close
        // animation.
        overrideAsBackAnimation();
    }

    /**
     * Fixed title used to build analytics view names, such as ".Hot Offers.filters" and ".Hot
     * Offers.SR1.refined".
     */
    private String trackGaPageTitleName() {
        return "Hot Offers";
    }
}
