/*
 * Shows a restaurant's reviews in a list that loads more pages as the user scrolls to its end.
 * setRestaurantDetail, or the first window focus once a detail is set, calls newSearch, which
 * resets the list and paging counters and then calls tryLoadMore. Each response is appended to
 * currentList, pushed to the adapter, and parsed by updateSearchResult to advance currentPage and
 * record the total. isLoadingApi allows one request at a time, and searchGeneration lets a new
 * search discard replies to older ones.
 */
package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OverviewReviewGridView extends LinearLayout {
	private AnimationDrawable anim = null;

	protected RestaurantDetail detail;
	protected ListView listview;
	protected OverviewReviewAdapter listviewAdapter;

	protected List<ReviewDetail> currentList = new ArrayList<ReviewDetail>();

	protected ORAPITask currentApi;
	protected boolean isLoadingApi = false;
	/**
	 * Makes the focus-triggered search run only once.
	 */
	private boolean firstLoaded = false;
	/**
	 * Incremented by newSearch; callbacks capture the value at request time and ignore their
	 * result if it has since changed.
	 */
	private int searchGeneration = 0;

	/**
	 * Page number to request next; updateSearchResult sets it to the returned page plus one.
	 */
	protected int currentPage = 1;
	protected int startNum = 1;
	protected int endNum = 0;
	protected int totalNum = 0;

	@Override
	public void onWindowFocusChanged(boolean focus) {
		if (focus) {
			// Focus can arrive before setRestaurantDetail, so the detail check defers the first
			// search until a detail is set.
			if (!this.firstLoaded && this.detail != null) {
				this.firstLoaded = true;
				this.newSearch();
			}
			if (anim != null) {
				anim.start();
			}
		} else {
			if (anim != null) {
				anim.stop();
			}
		}
	}

	public OverviewReviewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(attrs);
	}

	public OverviewReviewGridView(Context context) {
		super(context);
		this.init(null);
	}

	protected void init(AttributeSet attrs) {
		// inflate view
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.overview_review_grid_view, this);

		this.listview = (ListView) this.findViewById(R.id.listview);

		this.listviewAdapter = new OverviewReviewAdapter(getContext(), null);
		if (this.listview != null) {
			if (this.listviewAdapter != null) {
				this.listview.setAdapter(this.listviewAdapter);
			}
			this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ReviewDetail detail = (ReviewDetail) listviewAdapter.getItem(position);
					if (detail != null) {
						showDetailPage(detail);
					}
				}
			});
			this.listview.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Loads more once the last loaded row is visible and the loaded count differs
					// from the server total; e.g. with totalNum 25, 20 loaded rows trigger a load
					// and 25 do not. totalItemCount > 0 keeps an empty list from triggering it.
					if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0 && totalItemCount != totalNum) {
						tryLoadMore();
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}
			});
		}
	}

	protected void showDetailPage(ReviewDetail item) {

	}

	protected void newSearch() {
		if (this.detail == null) {
			return;
		}

		this.currentList.clear();
		this.listviewAdapter.updateList(this.currentList);

		this.currentPage = 1;
		this.startNum = 1;
		this.endNum = 0;
		this.totalNum = 0;

		this.searchGeneration++;
		// Clearing the flag lets the new first page start at once even if an older request is
		// still running; that request's callback is then dropped by the generation check.
		this.isLoadingApi = false;
		this.currentApi = null;

		this.tryLoadMore();
	}

	protected void tryLoadMore() {
		if (this.detail == null) {
			return;
		}

		if (this.isLoadingApi) {
			return;
		}

		// Captured so the callbacks can tell whether newSearch ran while this request was in
		// flight.
		final int generation = this.searchGeneration;
		this.isLoadingApi = true;
		this.currentApi = ReviewManager.getReviewList(getContext(), this.detail.poiId, this.currentPage, true, false, new ORAPITaskCallback() {

			@Override
			public void onPostExecuteCallback(String result) {
				if (generation != searchGeneration) {
					return;
				}
				isLoadingApi = false;
				currentApi = null;

				List<ReviewDetail> details = ReviewManager.getReviewListFromJSONString(result);
				currentList.addAll(details);
				listviewAdapter.updateList(currentList);

				Log.d("OverviewReviewGridView", "rate up review issue - currentPage:" + currentPage);
				// currentPage still holds the page that was just requested, because
				// updateSearchResult advances it afterwards; so the cache is cleared only for the
				// first page.
				if(1 == currentPage){
					ReviewManager.cleanRatingUpCache();
				}
				
				updateSearchResult(result);
			}

			@Override
			public void onResultFail(Object obj) {
				// A failure clears the flag without changing currentPage, so the next scroll to
				// the end retries the same page.
				if (generation != searchGeneration) {
					return;
				}
				isLoadingApi = false;
				currentApi = null;
			}

		});
	}

	protected void updateSearchResult(String result) {
		SearchResult search = ReviewManager.getSearchTotalFromJsonString(result);
		if (search == null) {
			return;
		}

		if (!StringUtil.isStringEmpty(search.page)) {
			String page = search.page;
			try {
				int intp = Integer.parseInt(page);
				this.currentPage = intp + 1;
			} catch(NumberFormatException e) {
			}
		}

		// 1 ~ 10, 11 ~ 20, etc
		try {
			int count = NumberUtil.tryParseInt(search.count, 0);
			int total = NumberUtil.tryParseInt(search.total, 0);
			int page = NumberUtil.tryParseInt(search.page, 0);
			int limit = NumberUtil.tryParseInt(search.limit, 0);

			// With page 2, limit 10 and count 10, start is 11 and end is 20. startNum stays 1
			// because all pages accumulate in one list, so endNum is the number of rows loaded so
			// far.
			int start = (((page-1) * limit) + 1);
			int end = start + count - 1;

			this.startNum = 1;
			this.endNum = end;
			this.totalNum = total;
		} catch(NumberFormatException e) {
		}
	}

	/**
	 * Each call restarts paging from page 1 for the new restaurant.
	 */
	public void setRestaurantDetail(RestaurantDetail _detail) {
		this.detail = _detail;
		this.newSearch();
	}

	public void setPoiId(String poiId) {

	}
}
