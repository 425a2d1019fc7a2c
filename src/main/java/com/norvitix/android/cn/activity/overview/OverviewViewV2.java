/*
 * Overview screen that hosts a ListView backed by OverviewViewListAdapter, plus an overlay tab bar
 * that appears once the list scrolls past its first two rows. Most public methods forward to the
 * adapter and return quietly when it is null, which is the state after destory. Tab taps inside
 * the list scroll the tab row to the top and send an analytics event for reviews or photos. Taps
 * on the overlay bar forward the selected index to the adapter. Scroll callbacks decide when to
 * ask the adapter for more items and keep the overlay's checked tab matched to the adapter's.
 */
package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvitix.android.cn.activity.restaurant.RestaurantDetailItemCellListView;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.util.LogController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OverviewViewV2 extends OverviewRelativeBaseView implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, RestaurantDetailItemCellListView.OnViewControlListener {
	ListView listview;
	OverviewViewListAdapter adapter;

	private String poiId = null;
	private boolean isFromAE = false;

	private ORAPITask mUpdateFromApiTask;
	private OverviewTabSelectionView overlayTabSelectionView;

	/**
	 * Set only by the single-argument constructor, and only when the context implements the
	 * interface; otherwise setViewPagerDragEventEnable does nothing.
	 */
	private RestaurantDetailItemCellListView.OnViewControlListener latestPhotosViewControlListener;

	public OverviewViewV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public OverviewViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public OverviewViewV2(Context context) {
		super(context);
		if (context instanceof RestaurantDetailItemCellListView.OnViewControlListener) {
			this.latestPhotosViewControlListener = (RestaurantDetailItemCellListView.OnViewControlListener) context;
		}

		init(null);
	}

	public void setOnScreen(boolean isOnScreen) {
		if (adapter == null) {
			return;
		}
		if (isOnScreen) {
			adapter.setOnScreen();
		} else {
			adapter.setOffScreen();
		}

	}

	public void setTmpTitle(String title) {
		if (adapter == null) {
			return;
		}
		adapter.setTmpTitle(title);
	}

	public void scrollToAlignTapButtonTop(final float verticalOffset) {
		// After 100 ms, a list scrolled beyond row 2 jumps back to row 2. Otherwise the list
		// smooth-scrolls over 500 ms by the tab view's current top, bringing that row to the top;
		// a top of 300 scrolls 300 pixels.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listview.getFirstVisiblePosition() > 2) {
					listview.setSelection(2);
				} else if (adapter != null) {
					OverviewTabSelectionView tabButton = adapter.getOverviewTabSelectionViewView();

					if (tabButton != null) {
						int top = tabButton.getTop();
						listview.smoothScrollBy(top, 500);
					}
				}
			}
		}, 100);
	}

	public void setEnterFromAE(boolean isEnter) {
		isFromAE = isEnter;
		if (adapter != null) {
			adapter.setEnterFromAE(isFromAE);
		}
	}

	@Override
	protected void init(AttributeSet attrs) {
		Log.d("OverviewViewV2", "init");

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(2130903170, this);

		listview = (ListView) findViewById(2131493516);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);

		// isFromAE is still false here because init runs from the constructors; setEnterFromAE
		// pushes the real value later.
		adapter = new OverviewViewListAdapter(getContext());
		adapter.setEnterFromAE(isFromAE);
		// The adapter reports drag-control requests to this view, which passes them to
		// latestPhotosViewControlListener.
		adapter.setLatestPhotosViewControlListener(this);
		adapter.setOnTabClickListener(new OverviewViewListAdapter.OnTabClickListener() {

			@Override
			public void onTabClick(int index) {
				// Align the tab buttons to the top when a tab is tapped
				scrollToAlignTapButtonTop(adapter.getHeaderHeight());

				// Track the tapped tab
				HashMap<String, String> detailDict = new HashMap<String, String>();
				// poiId may still be null if setPoiId has not been called; the page is always
				// reported as "1".
				detailDict.put("POIID", poiId);
				detailDict.put("Page", "1");
				// Index 2 sends the reviews event and index 3 the photos event; index 1 only
				// scrolls.
				switch (index) {
					case 2:
				        GAManager.getInstance().trackEvent(getContext(),
				        		"SR2 related",
				        		"or.poi.get-reviews",
				        		detailDict);
						break;
					case 3:
				        GAManager.getInstance().trackEvent(getContext(),
				        		"SR2 related",
				        		"or.poi.get-photos",
				        		detailDict);
						break;
					default:
						break;
				}
			}
		});

		listview.setAdapter(adapter);

		overlayTabSelectionView = (OverviewTabSelectionView) findViewById(2131493517);
		overlayTabSelectionView.setOnSelectionChangedListener(new OverviewTabSelectionView.OnSelectionChangedListener() {

			@Override
			public void onSelectionChanged(int btnIndex) {
				// Forwards the overlay's 1-to-3 index so the adapter's tab content follows the
				// overlay.
				if (adapter != null) {
					adapter.onSelectionChanged(btnIndex);
				}
			}
		});

		// After 500 ms the adapter receives the base view's detail and the current poiId, picking
		// up values set after construction; the null check covers a destory that ran in the
		// meantime.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.setRestaurantDetail(detail);
					adapter.setPoiId(poiId);
				}
			}
		}, 500);
	}

	public void loadSmallDoorPhoto(String smallPhotoUrl) {
		if (smallPhotoUrl != null) {
			adapter.loadSmallPhotoUrl(smallPhotoUrl);
		}
	}

	public void reloadData(boolean isForce) {
		adapter.reloadCurrenDoorPhoto(isForce);
	}

	@Override
	protected void restaurantDetailUpdated(RestaurantDetail _detail) {
		// A null detail is ignored. A new restaurant resets the overlay to the info tab and
		// scrolls the list back to its first row.
		if (_detail != null) {
			if (adapter != null) {
				adapter.setRestaurantDetail(_detail);
			}

			if (overlayTabSelectionView != null) {
				overlayTabSelectionView.setRestaurantDetail(_detail);
				overlayTabSelectionView.setPoiId(_detail.poiId);
				overlayTabSelectionView.setSelection(OverviewViewListAdapter.OverviewTabState.info);

				if (detail != null) {
					if (detail.rMSDetail != null) {
						overlayTabSelectionView.setTheme(_detail.rMSDetail.getPoiThemeID());
					} else {
						overlayTabSelectionView.resetTheme();
					}
				}
			}

			listview.setSelection(0);
		}

	}

	public void setPoiId(String _poiId) {
		this.poiId = _poiId;

		if (adapter != null) {
			adapter.setPoiId(_poiId);
		}
	}

	public String getPoiId() {
		return poiId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("OverviewViewV2", "onItemClick");
		if (adapter != null) {
			adapter.onItemClicked(position);
		}
	}

	/**
	 * True while the last adapter item is on screen; it is read on the next scroll-state change.
	 */
	boolean shouldLoadMore = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first 10, visible 5, total 15 gives 15 >= 15, so more may be loaded.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			shouldLoadMore = true;
		} else {
			shouldLoadMore = false;
		}

		if (overlayTabSelectionView != null) {
			// The overlay is hidden while row 0 or 1 is the first visible row and shown from row 2
			// on. Visibility is changed only when it differs, and the overlay copies the adapter's
			// tab state just before it appears.
			if (firstVisibleItem < 2) {
				if (overlayTabSelectionView.getVisibility() != View.GONE) {
					overlayTabSelectionView.setVisibility(View.GONE);
				}
			} else if (overlayTabSelectionView.getVisibility() != View.VISIBLE) {
				if (adapter != null) {
					OverviewViewListAdapter.OverviewTabState tabState = adapter.getCurrentSelectedTabState();
					if (tabState != null) {
						overlayTabSelectionView.setSelection(tabState);
					}
				}
				overlayTabSelectionView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("OverviewViewV2", "onScrollStateChanged:" + scrollState);

		if (shouldLoadMore) {
			// Skipped while photos or an API call are already loading, so one scroll does not
			// start a second request.
			if (adapter != null && !adapter.isPhotoListLoadingMore() && !adapter.isLoadingApi) {
				adapter.TryLoadMore();
			}

		}

		// The adapter is told only when scrolling comes to rest.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (adapter != null) {
				adapter.scrollIdle();
			}
		}
		Log.d("OverviewViewV2", "onScrollStateChanged: shouldLoadMore" + shouldLoadMore);
	}

	public void updateAdapter(List<ReviewDetail> list, int currentpage, int startNum, int endNum) {
		if (adapter != null) {
			adapter.updateAdapterParams(list, currentpage, startNum, endNum);
		}

	}

	@Override
	public void destory() {
		// The adapter is destroyed, released and set to null, so later forwarding calls do
		// nothing.
		super.destory();
		LogController.log("OverviewViewListAdapter destory 1 " + adapter);

		if (adapter != null) {
			adapter.destory();
			adapter.releaseDatas();
			adapter = null;
		}
		if (mUpdateFromApiTask != null) {

			mUpdateFromApiTask.releaseTaskData();
			mUpdateFromApiTask.cancel(true);
			mUpdateFromApiTask = null;
		}
	}
	
	/**
	 * Unlike destory, this keeps the adapter and only releases its data; a pending task is
	 * cancelled only when it is an ORAPIGetTask.
	 */
	public void releaseData() {

		if (mUpdateFromApiTask != null && mUpdateFromApiTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mUpdateFromApiTask).releaseTaskData();
			mUpdateFromApiTask.cancel(true);
			mUpdateFromApiTask = null;
			Log.i("OverviewViewV2", "OverviewViewV2release---mUpdateFromApiTask");
		}
		if(adapter != null){
			this.adapter.releaseDatas();
			Log.i("OverviewViewV2", "OverviewViewV2release---adapter.releaseDatas()");
	
		}else{
			Log.i("OverviewViewV2", "OverviewViewV2release---adapter == null");
		}
	}
	
	public void clearUpDisplayedData() {
		if (adapter != null) {
			adapter.clearUpDisplayedData();
		}
	}

	public void setDetailArray(int index, ArrayList<RestaurantListItem> detailArray) {
		if (adapter != null) {
			adapter.setDetailArray(index, detailArray);
		}
	}

	/**
	 * Kept apart from poiId and never passed to the adapter.
	 */
	private String requestedPoiId = null;

	public void setRequestedPoiId(String _requestedPoiId) {
		this.requestedPoiId = _requestedPoiId;
	}

	public String getRequestedPoiId() {
		return requestedPoiId;
	}

	public void showVoteAnimInOverviewView() {
		if (adapter != null) {
			adapter.showVoteAnimationInDoorPhoto();
		}
	}

	public OverviewViewListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setViewPagerDragEventEnable(boolean isEnable) {
		if (this.latestPhotosViewControlListener != null) {
			this.latestPhotosViewControlListener.setViewPagerDragEventEnable(isEnable);
		}
	}
}
