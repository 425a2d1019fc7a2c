/*
 * A three-column staggered photo grid for the id given to setPoiId, filled page by page from
 * PhotoManager.getPhotoList. loadMore starts a request with this view as the callback.
 * onPostExecuteCallback parses the page, advances currentPage, wraps each PhotoDetail in an
 * OverviewPhotoCell and places it in the shortest column, while onResultFail only clears the
 * loading flags. The host calls initTryToLoadMore or tryToLoadMore to fetch more, scrollViewIdle
 * after scrolling so cells load or free images, and releaseData to empty everything. A placeholder
 * appears when there are no photos, and tapping a photo opens OverviewImageActivity with the whole
 * loaded list.
 */
package com.norvitix.android.cn.activity.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.photo.OverviewImageActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.PhotoManager;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.DisplayUtils;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OverviewPhotoGridView extends LinearLayout implements ORAPITaskCallback {

    LinearLayout grid1;
    LinearLayout grid2;
    LinearLayout grid3;
    RestaurantDetail detail;
    private RelativeLayout noImgView;
    private Context mContext;

    /**
     * Running sum of cell.height for each column, which addCell uses to find the shortest; only
     * releaseData resets it.
     */
    int h1 = 0;
    int h2 = 0;
    int h3 = 0;
    String poiId;
    List<PhotoDetail> detailList = new ArrayList<PhotoDetail>();
    OverviewPhotoCell latest = null;
    /**
     * The page to request next. After each response it is the returned page plus one.
     */
    int currentPage = 1;
    private OverviewTabSelectionView overviewTabSelectionView;

    /**
     * Stops loadMore from starting overlapping requests. Both callbacks clear it, as do setPoiId
     * and releaseData.
     */
    public boolean isLoadingApi = false;
    ORAPITask currentTask = null;
    public OverviewPhotoGridViewCallback mOverviewPhotoGridViewCallback = null;
    /**
     * An empty page turns this off, and only setPoiId turns it back on.
     */
    public boolean canLoadMore = true;
    /**
     * Cells in the order they were added across all columns; tryToLoadMore measures the last one.
     */
    List<OverviewPhotoCell> cellList = new ArrayList<OverviewPhotoCell>();

    private int screenHeight;
    /**
     * Created on the first response and handed to every cell made after it.
     */
    private ExecutorService executor;

    public OverviewPhotoGridView(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public OverviewPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.overview_photo_grid, this);
        grid1 = (LinearLayout) findViewById(R.id.photo_grid_1);
        grid2 = (LinearLayout) findViewById(R.id.photo_grid_2);
        grid3 = (LinearLayout) findViewById(R.id.photo_grid_3);
        noImgView = (RelativeLayout) findViewById(R.id.no_img_view);
    }

    public void setMinHeight(int minHeight) {
        setMinimumHeight(minHeight);
    }

    /**
     * Shows the placeholder when photoCount is empty, or is "0" while no photos are loaded. It
     * never hides the placeholder; only onPostExecuteCallback does that.
     */
    public void setRestaurantDetail(RestaurantDetail _detail) {
        if (_detail == null) {
            return;
        }
        detail = _detail;
        if (!StringUtil.isStringEmpty(_detail.photoCount)) {
            if (_detail.photoCount.equals("0") && (detailList == null || detailList != null && detailList.size() == 0)) {
                showNoImgView();
            }
        } else {
            showNoImgView();
        }
    }

    /**
     * Passing the current id again is ignored. A new id cancels the request in flight and resets
     * paging, but cells already shown stay until releaseData.
     */
    public void setPoiId(String _poiId) {
        if (poiId != null && poiId.equals(_poiId)) {
            return;
        }
        poiId = _poiId;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        isLoadingApi = false;
        currentPage = 1;
        canLoadMore = true;

    }

    public void initTryToLoadMore() {
        Log.d("OverviewPhotoGridView",cellList.size() +"");
        if (cellList.size() == 0) {
            loadMore();
        }
    }


    /**
     * Loads the next page when the top edge of the last added cell is above the screen height
     * stored from the last response.
     */
    public void tryToLoadMore() {
        if (cellList.size() == 0) {
            loadMore();
        } else {
            //get latest cell position
            OverviewPhotoCell cell = cellList.get(cellList.size() - 1);
            if (cell != null) {
                int[] locationInt = new int[2];
                cell.getLocationOnScreen(locationInt);

                if (locationInt[1] < screenHeight) {
                    loadMore();
                }
            }
        }

    }


    /**
     * Does nothing after the last page or while a request is running. The result comes back
     * through onPostExecuteCallback or onResultFail.
     */
    public void loadMore() {
        if (canLoadMore) {

            LogController.log("Photo view loadMore ");
            if (isLoadingApi) {
                return;
            } else {
                isLoadingApi = true;
            }

            currentTask = PhotoManager.getPhotoList(getContext(), poiId, currentPage, false, false, this);

            if (mOverviewPhotoGridViewCallback != null) {
                mOverviewPhotoGridViewCallback.onOverviewPhotoGridViewDidStartLoadingMore();
            }

        }
    }

    /**
     * Clears columns, heights, lists and paging. canLoadMore is left as it is, and the null poiId
     * lets the next setPoiId go through.
     */
    public void releaseData() {
        if (currentTask != null && currentTask instanceof ORAPIGetTask) {
            ((ORAPIGetTask) currentTask).releaseTaskData();
            currentTask.cancel(true);
            currentTask = null;
        }

        grid1.removeAllViews();
        grid2.removeAllViews();
        grid3.removeAllViews();
        h1 = 0;
        h2 = 0;
        h3 = 0;

        detailList.clear();
        cellList.clear();
        currentPage = 1;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        isLoadingApi = false;
        poiId = null;
        detail = null;
    }


    /**
     * Events for the host: a request started, a response was handled (even after a parse error),
     * and an empty page marked the end.
     */
    interface OverviewPhotoGridViewCallback {
        void onOverviewPhotoGridViewDidStartLoadingMore();

        void onOverviewPhotoGridViewAPICallbackComplete();

        void onOverviewPhotoGridViewAPICallbackAllLoaded();
    }

    /**
     * The first three cells go one to each empty column. After that each cell goes to the lowest
     * column, with ties going to grid1 and then grid2; for example h1 = 500, h2 = 300, h3 = 300
     * picks grid2.
     */
    public void addCell(OverviewPhotoCell cell) {
        cellList.add(cell);

        if (grid1.getChildCount() == 0) {
            grid1.addView(cell);
            h1 += cell.height;
            return;
        }

        if (grid2.getChildCount() == 0) {
            grid2.addView(cell);
            h2 += cell.height;
            return;
        }

        if (grid3.getChildCount() == 0) {
            grid3.addView(cell);
            h3 += cell.height;
            return;
        }

        int height = h1;
        if (h2 < height) {
            height = h2;
        }

        if (h3 < height) {
            height = h3;
        }

        if (height == h1) {
            grid1.addView(cell);
            h1 += cell.height;
        } else if (height == h2) {
            grid2.addView(cell);
            h2 += cell.height;
        } else if (height == h3) {
            grid3.addView(cell);
            h3 += cell.height;
        } else {
            grid1.addView(cell);
            h1 += cell.height;
        }
    }


    @Override
    public void onPostExecuteCallback(String result) {
        // The pool is built only on API 11 and up, matching the cells' use of executeOnExecutor;
        // below that executor stays null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (executor == null) {
                // Idle threads end after 30 s, so a closed screen leaves none behind.
                executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
            }
        }

        try {
            Log.d("OverviewPhotoGridView", "onPostExecuteCallback");
            // The flag is cleared before parsing, so a later loadMore can still run after a parse
            // error.
            isLoadingApi = false;
            currentTask = null;
            List<PhotoDetail> details = PhotoManager.getPhotoListFromJSONString(result);
            // A null result counts as an empty page. Loading stops, the all-loaded event fires,
            // and the placeholder shows if nothing was loaded before.
            if (details == null) {
                details = new ArrayList<PhotoDetail>();
            }
            if (null == details || details != null && details.size() == 0) {
                canLoadMore = false;
                if (mOverviewPhotoGridViewCallback != null) {
                    mOverviewPhotoGridViewCallback.onOverviewPhotoGridViewAPICallbackAllLoaded();
                }
            }
            if(detailList != null) {
                detailList.addAll(details);
                if(detailList.size() == 0){
                    showNoImgView();
                }else{
                    hideNoImgView();
                }
            }
            SearchResult sr = PhotoManager.getSearchTotalFromJsonString(result);
            Log.d("OverviewPhotoGridView", "");

            // The server's page number replaces the local one, with currentPage passed as the
            // default, and is then advanced. A response for page "2" leaves currentPage at 3.
            currentPage = NumberUtil.tryParseInt(sr.page, currentPage);
            if(1 == currentPage){
                // clear the rating-up cache when the first page is loaded
                PhotoManager.cleanRatingUpCache();
            }
            currentPage++;
            Log.d("OverviewPhotoGridView", "sr.page:" + sr.page + " currentPage:" + currentPage);

            // Stored for tryToLoadMore and passed to each cell to set its load band.
            screenHeight = DeviceUtil.getDeviceHeight(getContext());
            int count = 0;
            for (PhotoDetail detail : details) {
                Log.d("OverviewPhotoGridView", "PhotoDetail:" + detail.toString());
                OverviewPhotoCell cell = new OverviewPhotoCell(getContext());
                cell.setExecutor(executor);
                // count restarts at 0 on every page, so each cell's position is its index within
                // this page only.
                cell.setPhotoDetail(detail, count, screenHeight);
                cell.setDelegate(this);

                addCell(cell);

                count++;
            }
            String photoTotalCount = PhotoManager.getPhotoListTotalCount(result);
            // Here detail is the RestaurantDetail field again, not the loop variable. Its photo
            // count is replaced by this response's total and pushed to the tab view.
            if(detail != null && photoTotalCount != null){
                detail.photoCount = photoTotalCount;
                if(overviewTabSelectionView != null){
                    overviewTabSelectionView.restaurantDetailUpdated(detail);
                }
            }
            if (mOverviewPhotoGridViewCallback != null) {
                mOverviewPhotoGridViewCallback.onOverviewPhotoGridViewAPICallbackComplete();
            }

        } catch (Exception e) {
            // A failure while parsing or building cells still reports completion, so the host is
            // not left waiting.
            e.printStackTrace();
            if (mOverviewPhotoGridViewCallback != null) {
                mOverviewPhotoGridViewCallback.onOverviewPhotoGridViewAPICallbackComplete();
            }
        }

    }

    /**
     * Only the loading flags are reset. currentPage and canLoadMore keep their values, so the next
     * loadMore asks for the same page again.
     */
    @Override
    public void onResultFail(Object obj) {
        Log.d("OverviewPhotoGridView", "onResultFail");
        isLoadingApi = false;
        currentTask = null;
    }

    /**
     * Ignored until setRestaurantDetail has run. The extras carry the whole loaded list, the
     * tapped photo's index in it and the total count parsed as an int, and the activity is started
     * with request code 701.
     */
    public void onItemClicked(PhotoDetail detail) {
        if (null == this.detail || null == detail) {
            return;
        }
        String totalCount = this.detail.photoCount;

        Log.d("OverviewPhotoGridView", "photoClicked:" + detail.photoUrlThumbnail);
        Intent intent = new Intent(getContext(), OverviewImageActivity.class);
        Bundle b = new Bundle();
        // The cast holds because detailList is created as an ArrayList and never reassigned.
        b.putParcelableArrayList("photo_detail", (ArrayList<PhotoDetail>) detailList);
        b.putInt("pos", detailList.indexOf(detail));
        if (!StringUtil.isStringEmpty(totalCount)) {
            int totalCountNum = Integer.parseInt(totalCount);
            b.putInt("total_count", totalCountNum);
        }
        Context c = getContext();
        if(c instanceof OverviewViewActivity){
            OverviewViewActivity activity = (OverviewViewActivity)c;
            // currentPage is already the next page to request, not the page of the tapped photo.
            b.putInt("page", currentPage);
            b.putString("poi_id", activity.getPoiId());
            b.putString("restaurant_title", activity.getRestaurantTitle());
            b.putString("share_info", activity.getShareInfo());
            b.putParcelable("share_detail", activity.getShareDetail());
            b.putString("restaurant_popular_tag_list", activity.getRestaurantPopularTagList());
        }
        intent.putExtras(b);
        ((Activity)getContext()).startActivityForResult(intent, 701);
    }

    public void showNoImgView(){
        // The screen height is reduced by 110 times density/160, computed in integer arithmetic. A
        // density of 480 subtracts 330, while 240 divides to 1 and subtracts only 110.
        int height = DisplayUtils.getScreenHeight(mContext) - (DisplayUtils.getDensity(mContext)/160 * 110);
        noImgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        noImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                uploadPhoto();
            }
        });
        noImgView.setClickable(true);
        noImgView.setVisibility(VISIBLE);
    }

    private void hideNoImgView(){
        noImgView.setClickable(false);
        noImgView.setVisibility(GONE);
    }

    /**
     * Does nothing unless the context is an AndroidProjectFrameworkActivity. A user who is not
     * logged in is sent to login with the upload action kept pending.
     */
    private void uploadPhoto() {
        Log.d("OverviewPhotoGridView","uploadPhoto");
        Context c = getContext();
        if(c instanceof AndroidProjectFrameworkActivity){
            if(AccountManager.logined()) {
                ((AndroidProjectFrameworkActivity) c).openUploadPhoto();
            }else{
               ((AndroidProjectFrameworkActivity) c).showLoginPage(AndroidProjectFrameworkActivity.PendingAction.DragUpMenu_UploadPhoto);
            }
        }
    }

    /**
     * Each cell rechecks its own position, so cells out of their band free their bitmaps and cells
     * inside it load.
     */
    public void scrollViewIdle() {
        for (OverviewPhotoCell cell : cellList) {
            if (cell != null) {
                cell.detectSelfPosition();
            }
        }
    }

    public void setOverviewTabSelectionView(OverviewTabSelectionView overviewTabSelectionView) {
        this.overviewTabSelectionView = overviewTabSelectionView;
    }
}
