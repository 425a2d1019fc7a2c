/*
 * Shows a paged list of the latest reviews, narrowed by four toggle filters: editor's choice,
 * experienced reviewer, smile and cry. Any filter change calls newSearch, which resets to page 1
 * and asks ReviewManager.getLatestReviewList for results, with this activity as the callback.
 * Scrolling to the end calls loadMore, which requests the next page. onPostExecuteCallback appends
 * the parsed reviews to currentList and refreshes the adapter, the count label and the empty view,
 * while onResultFail rolls the page back. isLoadingApi, isLoadingMore and currentApi keep requests
 * from overlapping, and tapping a row opens OverviewReviewActivity with the loaded list and the
 * paging state.
 */
package com.norvitix.android.cn.activity.review;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.R;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.review.OverviewReviewActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LatestReviewListActivity extends AndroidProjectFrameworkActivity
        implements ORAPITaskCallback {

    protected final String TAG = "LatestReviewListActivity";

    /**
     * When true, the first resume simulates a click on the experienced-reviewer filter instead of
     * running a plain newSearch.
     */
    private static boolean debug = false;

    protected ListView listview;

    private RelativeLayout loadingView;

    private ImageView loadingImg;

    protected RelativeLayout noResult;

    protected TextView editorChoice;

    protected ImageView smile;

    protected ImageView cry;

    protected TextView proElite;

    protected ReviewListAdapter listviewAdapter;

    /**
     * The four filter flags become request parameters: editorOn sends "recommend", proOn sends
     * "experienced", and smileOn or cryOn send "smile" or "cry". The click handlers keep smile and
     * cry from both being on.
     */
    boolean editorOn = false;

    boolean proOn = false;

    boolean smileOn = false;

    boolean cryOn = false;
    /**
     * Set when a request starts; loadMore returns early while it is true.
     */
    protected boolean isLoadingApi = false;
    /**
     * One-based page number: newSearch resets it to 1, loadMore increments it, a response's page
     * value overwrites it and a failure steps it back.
     */
    protected int currentpage = 1;
    /**
     * The label's counters. loadMore stops once endNum equals totalNum, and all three are passed
     * on to the detail screen.
     */
    protected int startNum = 0;
    protected int endNum = 0;
    protected int totalNum = 0;
    protected String loadCondition;
    protected TextView numLbl;
    /**
     * When true, onResume returns before the first-load check.
     */
    protected boolean resumeByChild = false;
    /**
     * The task currently in flight; it is cancelled before a new request starts and cleared by
     * both callbacks.
     */
    protected ORAPITask currentApi;
    /**
     * The loading image's frame animation, run or stopped in onWindowFocusChanged.
     */
    private AnimationDrawable anim = null;

    private boolean canStartAnim = false;

    private boolean pendingStartAnim = false;
    /**
     * Holds every page loaded so far; newSearch clears this same instance and hands it to the
     * adapter.
     */
    List<ReviewDetail> currentList = new ArrayList<ReviewDetail>();

    /**
     * Lets only the first onResume start the initial search, so coming back from a child screen
     * keeps the list.
     */
    private boolean firstLoaded = false;
    /**
     * Set by the scroll listener before loadMore and cleared by either callback, so repeated
     * scroll-state changes fire at most one load until a response arrives.
     */
    protected boolean isLoadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState, int contentViewId,
                         String genericClassName) {
        super.onCreate(savedInstanceState, contentViewId, genericClassName);
        // init looks views up by id, so it has to run after super.onCreate has set the content
        // view.
        this.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This overload uses the review_list layout with no generic class name.
        super.onCreate(savedInstanceState, R.layout.review_list, null);

        this.init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The spinner runs only while the window has focus and stops when focus is lost.
        if (hasFocus == true) {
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
     * @MethodName:init()
     * @Description:用于初始化界面上的各个组件
     */
    @SuppressLint("CutPasteId")
    protected void init() {
        // The adapter starts with no list; newSearch gives it currentList later.
        listviewAdapter = new ReviewListAdapter(this, null);

        editorChoice = (TextView) this.findViewById(R.id.editorBtn);
        editorChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter click flips the selected state and the flag together, updates the
                // highlight and restarts the search from page 1.
                editorChoice.setSelected(!editorChoice.isSelected());
                editorOn = !editorOn;
                if (editorChoice != null) {
                    editorChoice.setBackgroundResource(editorOn ? R.drawable.small_button_shape_only
                            : R.color.transparent);
                }
                newSearch();
                trackGaByUserClick();
            }

        });

        proElite = (TextView) this.findViewById(R.id.proBtn);
        proElite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proElite.setSelected(!proElite.isSelected());
                proOn = !proOn;
                if (proElite != null) {
                    proElite.setBackgroundResource(proOn ? R.drawable.small_button_shape_only
                            : R.color.transparent);
                }
                newSearch();
                trackGaByUserClick();
            }
        });

        smile = (ImageView) this.findViewById(R.id.smileBtn);
        smile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smile.setSelected(!smile.isSelected());
                smileOn = !smileOn;
                if (smile != null) {
                    smile.setBackgroundResource(smileOn ? R.drawable.small_button_shape_only
                            : R.color.transparent);
                }
                // Smile and cry exclude each other: turning smile on clears cry's flag, selection
                // and background. Turning smile off leaves cry as it is.
                if(smileOn==true){
                    cryOn = false;
                    if(cry != null){
                        cry.setSelected(false);
                        cry.setBackgroundResource(R.color.transparent);
                    }
                }
                newSearch();
                trackGaByUserClick();
            }
        });

        cry = (ImageView) this.findViewById(R.id.cryBtn);
        cry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cry.setSelected(!cry.isSelected());
                cryOn = !cryOn;
                if (cry != null) {
                    cry.setBackgroundResource(cryOn ? R.drawable.small_button_shape_only
                            : R.color.transparent);
                }
                // Same exclusion in the other direction: turning cry on clears smile.
                if(cryOn==true){
                    smileOn = false;
                    if(smile != null){
                        smile.setSelected(false);
                        smile.setBackgroundResource(R.color.transparent);
                    }
                }
                newSearch();
                trackGaByUserClick();
            }
        });

        numLbl = (TextView) this.findViewById(R.id.numLbl);

        listview = (ListView) this.findViewById(R.id.listview);
        if (listview != null) {
            listview.setAdapter(listviewAdapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object detailObject = listviewAdapter.getItem(position);
                    // Only ReviewDetail rows open the detail screen; any other adapter item is
                    // ignored.
                    if (detailObject instanceof ReviewDetail) {
                        ReviewDetail detail = (ReviewDetail) detailObject;
                        // track review
                        HashMap<String, String> detailDict = new HashMap<String, String>();

                        detailDict.put("RvwID", detail.reviewId);
                        GAManager.getInstance().trackEvent(LatestReviewListActivity.this,
                                "Special Listing Related", "or.latest.get-reviews", detailDict);
                        GAManager.getInstance().sendView(LatestReviewListActivity.this, "",
                                GAManager.getInstance().addRegionCode(".LatestRvw." + detail.reviewId),
                                new HashMap<String, String>());

                        Intent intent = new Intent(LatestReviewListActivity.this,
                                OverviewReviewActivity.class);

                        // The detail screen gets the full loaded list, the tapped review's index
                        // in it, the filters and the paging counters, so it can continue from the
                        // same state. Request code 141 is matched in onActivityResult.
                        Bundle b = new Bundle();
                        b.putString("key_from_page", "value_latest_review_page");
                        b.putParcelableArrayList("review_detail",
                                (ArrayList<ReviewDetail>) listviewAdapter.getPureReviewDetailList());
                        b.putInt("pos", listviewAdapter.getPureReviewDetailList().indexOf(detail));
                        b.putBoolean("isSmileOn", smileOn);
                        b.putBoolean("isCryOn", cryOn);
                        b.putBoolean("isEditorOn", editorOn);
                        b.putBoolean("isProOn", proOn);
                        b.putInt("startNum", startNum);
                        b.putInt("endNum", endNum);
                        b.putInt("totalNum", totalNum);
                        b.putInt("currentpage", currentpage);
                        b.putBoolean("isFromLatest", true);
                        intent.putExtras(b);
                        startActivityForResult(intent, 141);
                        overrideAsEnterAnimation();
                    }
                }
            });

            listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                // True when the last visible row reaches the end of a non-empty list. For example,
                // first 5 plus 8 visible is 13, which is at least 13 items.
                boolean shouldLoadMore = false;
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    shouldLoadMore = firstVisibleItem + visibleItemCount >= totalItemCount &&  totalItemCount > 0;
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The load fires on a scroll-state change rather than on every onScroll.
                    if (shouldLoadMore && !isLoadingMore) {
                        isLoadingMore = true;
                        loadMore();
                    }
                }
            });
        }
        noResult = (RelativeLayout) this.findViewById(R.id.noResultView);
        loadingView = (RelativeLayout) this.findViewById(R.id.loadingView);
        loadingImg = (ImageView) this.findViewById(R.id.loadingImg);
        if (loadingImg != null) {
            // The drawable is cast to AnimationDrawable; setOneShot(false) makes it loop.
            anim = (AnimationDrawable) loadingImg.getDrawable();
            anim.setOneShot(false);
        }
        // Page-open analytics are sent once per init.
        GAManager.getInstance().trackEvent(LatestReviewListActivity.this,
                "Special Listing Related", "or.latest.getlist", new HashMap<String, String>());

        GAManager.getInstance().sendView(LatestReviewListActivity.this, "",
                GAManager.getInstance().addRegionCode(".LatestRvw"), new HashMap<String, String>());
    }

    @Override
    public void onResume() {

        super.onResume();

        // Umeng page statistics run only for the "cn" region and are paired with the calls in
        // onPause.
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("LatestReviewListActivity");
            MobclickAgent.onResume(this);
        }

        if (resumeByChild == true) {

            return;
        }
        // Only the first resume starts a search; later resumes keep the current results.
        if (firstLoaded == false) {
            if (!debug) {
                newSearch();
            } else {
                proElite.performClick();
            }
            firstLoaded = true;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("LatestReviewListActivity");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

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
     * Requests the next page with the current filters. It does nothing while a request is running
     * or once everything is loaded, for example when endNum and totalNum are both 57. Any
     * exception is printed and swallowed.
     */
    protected void loadMore() {

        try {

            if (noResult != null) {
                noResult.setVisibility(View.GONE);
            }

            if (isLoadingApi == true) {
                return;
            }
            if (endNum == totalNum) {
                return;
            }
            // The page advances before the request; onResultFail steps it back if the request
            // fails.
            currentpage++;
            isLoadingApi = true;

            if (loadCondition == null) {
                loadCondition = "";
            }
            // If both flags were somehow set, smile takes precedence over cry.
            String smileStr = "";
            if(smileOn){
                smileStr = "smile";
            }else if(cryOn){
                smileStr = "cry";
            }
            // Cancelling the old task means only the newest request's result should reach the
            // callbacks.
            if (currentApi != null) {
                currentApi.cancel(true);
            }
            currentApi = ReviewManager.getLatestReviewList(
                    this,  editorOn ? "recommend" : "" , smileStr, proOn ? "experienced" : "", currentpage, true, false, this);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Starts over from page 1. It clears currentList in place and pushes the empty list to the
     * adapter, shows the loading overlay and the adapter's loading row, empties the label and
     * replaces any running request.
     */
    protected void newSearch() {
        if (noResult != null) {
            noResult.setVisibility(View.GONE);
        }
        currentpage = 1;
        if (currentList != null) {
            currentList.clear();
        }
        listviewAdapter.updateList(currentList);

        if (loadCondition == null) {
            loadCondition = "";
        }
        isLoadingApi = true;
        showLoading();

        if (listviewAdapter != null) {
            listviewAdapter.setShowLoading(true);
        }
        String smileStr = "";
        if(smileOn){
            smileStr = "smile";
        }else if(cryOn){
            smileStr = "cry";
        }
        if (currentApi != null) {
            currentApi.cancel(true);
        }
        numLbl.setText("");
        currentApi = ReviewManager.getLatestReviewList(this,
                editorOn ? "recommend" : "", smileStr, proOn ? "experienced" : "", currentpage, true, false, this);

    }

    @Override
    public void onPostExecuteCallback(String result) {
        currentApi = null;
        isLoadingMore = false;
        List<ReviewDetail> list = ReviewManager.getReviewListFromJSONString(result);
        // Proceeds if either the existing list or the new page has rows; otherwise the else branch
        // shows the empty state.
        if (currentList != null && currentList.size() != 0 || list != null
                && list.size() != 0) {
            currentList.addAll(list);
            // On page 1 the rating cache is cleared along with the fresh list.
            if (1 == currentpage) {
                ReviewManager.cleanRatingUpCache();
            }
            Log.d(TAG, "updateList");
            listviewAdapter.updateList(currentList);
            SearchResult search = ReviewManager.getSearchTotalFromJsonString(result);
            // The server's page number replaces the local one; a non-numeric value is ignored and
            // currentpage stays as it was.
            if(!StringUtil.isStringEmpty(search.page)){
                    String page = search.page;
                    try{
                        int intp = Integer.parseInt(page);
                        currentpage = intp;
                    }catch (NumberFormatException e){

                    }
            }

            if (numLbl != null) {
                String update = "";
                // The format string receives startNum, endNum and totalNum.
                String q = this.getResources().getString(R.string.str_result_number_count);
                int count = 0;
                int total = 0;
                int page = 0;
                int limit = 0;
                try {
                    // Empty fields default to 0. A non-numeric field jumps to the catch, leaving
                    // update empty and the counters at their previous values.
                    if(!StringUtil.isStringEmpty(search.count)){
                        count = Integer.parseInt(search.count);
                    }
                    if(!StringUtil.isStringEmpty(search.total)){
                        total = Integer.parseInt(search.total);
                    }
                    if(!StringUtil.isStringEmpty(search.page)){
                        page =  Integer.parseInt(search.page);
                    }
                    if(!StringUtil.isStringEmpty(search.limit)){
                        limit =  Integer.parseInt(search.limit);
                    }
                    int start = (page-1) *limit + 1;
                    int end =  start + count -1;
                    // The label counts every review loaded so far, not just this page. After two
                    // pages of 20 reviews out of 57, it shows 1, 40, 57.
                    startNum = 1;
                    endNum = listviewAdapter.getPureReviewDetailList().size();
                    totalNum = total;

                    // A page shorter than the limit is the last one; for example, limit 20 and
                    // count 17 hide the loading row.
                    if(count < limit){
                        listviewAdapter.setShowLoading(false);
                    }
                    update = String
                            .format(q, startNum, endNum,
                                    totalNum);
                }catch (NumberFormatException e){

                }
                if (numLbl != null) {
                    numLbl.setText((currentList == null || currentList.size() == 0) ? ""
                            : update);
                }
            }

            hideLoading();

            // The no-result view is shown only when nothing has been loaded at all.
            if ((currentList == null || currentList.size() == 0)) {
                if (noResult != null) {
                    noResult.setVisibility((list == null || list.size() == 0) ? View.VISIBLE
                            : View.GONE);
                }
            }
            isLoadingApi = false;
            if (currentList != null && currentList.size() != 0) {
                // The loading row is also hidden once the loaded count reaches the total, for
                // example 57 of 57.
                if (currentList.size() >= totalNum) {
                    listviewAdapter.setShowLoading(false);
                }
            }
        } else {
            // Neither list has rows: hide the overlay, show the empty view and clear the label.
            hideLoading();
            if (noResult != null) {
                noResult.setVisibility((list == null || list.size() == 0) ? View.VISIBLE
                        : View.GONE);
            }
            if (numLbl != null) {
                numLbl.setText("");
            }
        }
    }

    @Override
    protected void languageChanged() {

    }

    @Override
    public void onImgBtnPressed(int id) {

    }

    /**
     * Sends the filter state only when all four views exist and at least one is selected, with
     * each selection sent as "true" or "false".
     */
    private void trackGaByUserClick() {
        if (editorChoice == null || proElite == null || smile == null || cry == null || (editorChoice.isSelected() == false && proElite.isSelected() == false && smile.isSelected() == false && cry.isSelected() == false)) {
            return;
        }

        HashMap<String, String> detailDict = new HashMap<String, String>();
        detailDict.put("Echoice", editorChoice.isSelected() + "");
        detailDict.put("SmileRvw", smile.isSelected() + "");
        detailDict.put("CryRvw", cry.isSelected() + "");
        detailDict.put("VetLv", proElite.isSelected() + "");

        GAManager.getInstance().trackEvent(this,
                "Special Listing Related", "or.latest.filter.list", detailDict);
    }

    @Override
    public void onResultFail(Object obj) {
        isLoadingApi = false;
        isLoadingMore = false;
        currentApi = null;
        // A failed load-more gives back the page it advanced, so the next request asks for it
        // again.
        if (currentpage > 1) {
            currentpage--;
        }
        if (noResult != null) {
            noResult.setVisibility(View.VISIBLE);
        }
        if (numLbl != null) {
            numLbl.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3001 stores the returned "search_key" in loadCondition and reruns the search. Code
        // 141 comes back from the detail screen and is not acted on. Other codes go to the
        // superclass.
        if (requestCode == 3001) {

            if (data != null) {
                loadCondition = data.getStringExtra("search_key");
                newSearch();
            }
        } else if (requestCode == 141) {
            if (resultCode == RESULT_CANCELED) {

            } else {
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
