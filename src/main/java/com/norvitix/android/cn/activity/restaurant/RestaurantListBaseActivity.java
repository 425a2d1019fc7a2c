/*
 * Backs screens that list restaurants from a search API. Subclasses supply the adapter, tab
 * behaviour, paging and result parsing, while this class wires the list, the tab bar, the header
 * banner WebView and the loading and no-result views. onCreate builds the views, passes the intent
 * extras to initialize and then calls newSearch, which only resets paging and shows loading;
 * results come back through onPostExecuteCallback or onResultFail, and both clear the loading
 * flags. Scrolling to the bottom calls tryLoadMore, which calls loadMore only while the adapter
 * shows its loading row. Closed restaurants are kept in closedList behind a ClosedRestaurantCell,
 * and getCurrentList merges both lists for the overview and map screens.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.map.RestaurantListOnMapActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.manager.SearchManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.BannerObject;
import com.norvitix.android.cn.model.poi_detail.RestaurantListAdItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantSponsorChainListItem;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * ORAPITaskCallback lets an API task hand its JSON result or failure to onPostExecuteCallback or
 * onResultFail.
 */
public abstract class RestaurantListBaseActivity extends AndroidProjectFrameworkActivity implements
		ORAPITaskCallback {

	// *************** Listview Related ***************
	protected RestaurantListBaseAdapter listviewAdapter;
	protected ListView listview;
	protected RelativeLayout noResult;
	protected LinearLayout tabGrid;
	protected RestaurantListRMSView rmsView;
	protected final String TAG = "RestaurantListBaseActivity";

	// **********Map Related**********
	protected Intent mapIntent;

	private ImageView loadingImg;
	private RelativeLayout loadingView;
	private RelativeLayout root;

	// **********WoodBar****************************************

	protected ToggleButton firstBtn;
	protected ToggleButton secondBtn;
	protected ToggleButton thirdBtn;

	protected ImageView firstDvdr;
	protected ImageView secondDvdr;

	/**
	 * Row index in the adapter. getCurrentList remaps it to the same item's index in the filtered
	 * list that is sent to the overview page.
	 */
	protected int clickedItemPosition;

	/**
	 * The last tab passed to tabButtonClicked, starting at 1. With exclusive tabs, tapping the tab
	 * that already has focus does not call tabButtonClicked again.
	 */
	int tabFocused = 1;
	// **********WoodBar****************************************

	// For AE Use
	// **********AE **********
	protected boolean isAEOnly = false;
	/**
	 * Open restaurants on display. filterClosedPoiList moves closed ones into closedList, which
	 * holds them until the user reveals them.
	 */
	protected List<RestaurantListItem> currentList = new ArrayList<RestaurantListItem>();
	protected List<RestaurantListItem> closedList = new ArrayList<RestaurantListItem>();
	// **********AE **********

	protected boolean isLoadingApi = false;
	protected String refineCondition = "";
	protected String quickSearchCondition = "";
	/**
	 * newSearch resets this to 1, and updateSearchResult sets it to the server page plus 1. The
	 * header banner loads only while it is 1.
	 */
	protected int currentPage = 1;
	/**
	 * startNum and endNum are set by updateSearchResult and sent to the map screen as the "amount"
	 * pair.
	 */
	protected int startNum = 1;
	protected int endNum = 0;
	/**
	 * Decides whether newSearch turns on the adapter's loading row.
	 */
	protected boolean shallLoadMore = true;

	private AnimationDrawable anim = null;

	private boolean canStartAnim = false;
	private boolean pendingStartAnim = false;
	/**
	 * True while code changes the toggle buttons itself, so the checked-change events this causes
	 * are ignored by onTabButtonClicked.
	 */
	private boolean updatingTab = false;
	/**
	 * The banner link to open in a browser once the user confirms popup 1014.
	 */
	private String currentUrl = null;

	protected ORAPITask currentApi;

	public int listType;
	protected BannerObject bannerObj = null;
	/**
	 * Cleared by updateSearchResult when a page returns fewer items than the limit; also decides
	 * the loading row after the closed cell is toggled.
	 */
	public boolean canLoadMore = true;
	/**
	 * Set by tryLoadMore and cleared by both callbacks, so the scroll listener won't start a
	 * second load. onResume retries a load that was still pending.
	 */
	protected boolean isLoadingMore = false;
	private boolean tempPauseLoadingState = false;
	protected boolean closedRestaurantButtonChecked = false;
	protected String fromPage = null;
	protected String currentPageName = null;

	private boolean isInitial = true;
	protected WebView headerBanner;

	// ************Header Banner*****************
	protected RelativeLayout headerBannerLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.common_base_listview, null);

		// ***********WoodBar****************************************/
		this.initWoodBar();
		// ***********WoodBar****************************************/

		root = (RelativeLayout) this.findViewById(R.id.restaurant_list_base_root);

		listview = (ListView) findViewById(R.id.list);
		rmsView = (RestaurantListRMSView) findViewById(2131493665);
		headerBannerLoading = (RelativeLayout) findViewById(2131493667);
		headerBanner = (WebView) findViewById(R.id.header_banner);
		headerBanner.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(TAG, "onPageStarted:" + url);
				// Navigation is intercepted only when the hit test reports a tap on an image
				// inside a link; that page load is stopped.
				WebView.HitTestResult result = view.getHitTestResult();
				if (result != null && result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					view.stopLoading();
					String decode = HttpUtil.urlDecode(url);
					Log.d(TAG, "onPageStarted:" + url + "|" + decode);

					// The decoded form is checked for null and treated as empty, so the contains
					// test below can run on it.
					if (decode == null) {
						decode = "";
					}
					// Links marked to open externally ask before leaving the app
					if (url.contains("#opensafari=1") || decode.contains("#opensafari=1")) {
						// Request code 1014 links this popup to the branch in onActivityResult
						// that opens currentUrl.
						currentUrl = url;
						PopupHelper.showPopup(RestaurantListBaseActivity.this, AlertPopupActivity.AlertType.TwoBtn, 1014, null, R.string.orapp_open_url_tips, null, R.string.btn_confirm,
								null, R.string.cancel);
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The banner spinner is hidden on both finish and error, so a failed banner
				// doesn't leave it spinning.
				headerBannerLoading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				headerBannerLoading.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		listviewAdapter = getAdapter();

		if (listview != null) {
			listview.setDividerHeight(0);
			if (listviewAdapter != null) {
				listview.setAdapter(listviewAdapter);

			}
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					view.setSelected(true);

					// The detail field is shared with goToSearch, which casts it to a sponsor
					// chain item.
					detail = (RestaurantListItem) listviewAdapter.getClickItem(position);
					if (detail != null && (!(detail instanceof RestaurantListAdItem))) {
						// Tapping the closed-restaurant cell toggles it. When checked, the closed
						// items are appended, and the loading row shows only if more pages remain.
						// For example, checked with canLoadMore true shows it, while unchecked
						// always hides it.
						if (detail instanceof ClosedRestaurantCell) {
							ClosedRestaurantCell cell = (ClosedRestaurantCell) detail;
							cell.onClick();
							closedRestaurantButtonChecked = cell.isChecked();
							if (closedRestaurantButtonChecked && canLoadMore) {
								getAdapter().setShowLoading(true);
							} else {
								getAdapter().setShowLoading(false);
							}

							updateList(currentList, cell.isChecked());
						} else {
							// Stored before the detail page opens so that getCurrentList can remap
							// it.
							clickedItemPosition = position;
							// Sponsor taps send a GA event. Sponsor chains open a search filtered
							// by chain, and sponsor POIs open the detail page.
							if (detail.isSponsor) {
								HashMap<String, String> detailDict = new HashMap<String, String>();
								detailDict.put("POIID", detail.poiId);
								GAManager.getInstance().trackEvent(RestaurantListBaseActivity.this, "SR2 related", "or.poi.get-details.feature", detailDict);
								if (detail.isSponsorChain) {
									goToSearch();
								} else {
									showDetailPage(detail);
								}
							} else {
								showDetailPage(detail);
							}
						}
					}
				}
			});

			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				boolean shouldLoadMore = false;

				@Override
				public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
					// Marks the bottom as reached. For example, first 10, visible 5 and total 15
					// gives 15 >= 15, which is true. An empty list never counts.
					if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
						shouldLoadMore = true;
					} else {
						shouldLoadMore = false;
					}
				}

				@Override
				public void onScrollStateChanged(final AbsListView view, final int scrollState) {

					// Loading is checked only on a scroll state change, and only if the bottom was
					// reached and no load-more is already running.
					if (shouldLoadMore && !isLoadingMore) {
						tryLoadMore();
					}
				}
			});
		}

		loadingView = (RelativeLayout) this.findViewById(R.id.restaurant_list_loading_rlayout);
		loadingImg = (ImageView) this.findViewById(R.id.loading_image);
		noResult = (RelativeLayout) this.findViewById(R.id.no_result_rlayout);

		if (loadingImg != null) {
			// The loading image's drawable is cast to AnimationDrawable and set to loop.
			anim = (AnimationDrawable) loadingImg.getDrawable();
			anim.setOneShot(false);
		}

		final Bundle b = this.getIntent().getExtras();
		// initialize runs before newSearch so subclass state from the extras is ready before the
		// list resets.
		this.initialize(b);
		newSearch();
		isInitial = true;

	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		// The animation is started here, not in onCreate, because the drawable is not yet attached
		// to a window there. It stops when focus is lost.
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
		// Each focus change posts a redraw of the root view one second later.
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				root.invalidate();
			}
		}, 1000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isInitial) {
			isInitial = false;
		}

		// A load-more that was still pending when the activity paused is retried. isLoadingApi is
		// cleared first, then loadMore runs again through tryLoadMore.
		if (isLoadingMore) {
			isLoadingApi = false;
			tryLoadMore();
		}
		// Registers this instance's identity hash with RestaurantManager; onDestroy removes the
		// same entry.
		RestaurantManager.getInstance().applyAsLatestCallByHashCodeIndentity(DataUtil.getObjectHashCodeIdentity(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (headerBanner != null) {
			headerBanner.destroy();
		}
		super.onDestroy();
		// A pending GET task has its data released and is cancelled, and the field is cleared.
		if (currentApi != null && currentApi instanceof ORAPIGetTask) {
			((ORAPIGetTask) (currentApi)).releaseTaskData();
			currentApi.cancel(true);
			currentApi = null;
			Log.i(TAG, "RestaurantListBaseActivityonDestroy---releaseTaskData");
		}
		RestaurantManager.getInstance().removeLatestCallCache(DataUtil.getObjectHashCodeIdentity(this));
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

	protected abstract RestaurantListBaseAdapter getAdapter();

	protected abstract void initialize(Bundle b);

	/**
	 * 0 hides the tab bar; 1 to 3 shows that many buttons.
	 */
	protected abstract int numOfTab();

	/**
	 * True makes the tabs act like radio buttons, with exactly one checked.
	 */
	protected abstract boolean isTabExclusive();

	protected abstract boolean showAE();

	protected abstract String trackGaPageTitleName();

	/**
	 * Receives the 1-based tab position from onTabButtonClicked.
	 */
	protected abstract void tabButtonClicked(int pos);

	/**
	 * Called by tryLoadMore only while the adapter shows its loading row.
	 */
	protected abstract void loadMore();

	/**
	 * Receives the raw JSON after the banners are parsed. currentList is checked for emptiness
	 * right after this returns.
	 */
	protected abstract void handleLoadResult(String result);

	protected abstract void showDetailPage(RestaurantListItem detail);

	protected abstract boolean showAdBanner();

	protected abstract boolean showHeaderAdBanner();

	// ***************WoodBar***********************************// WoodBar

	protected void initWoodBar() {

		// setTabTitle calls setChecked(false) on each button, so the guard keeps those calls from
		// triggering tab handling.
		this.updatingTab = true;
		this.tabGrid = (LinearLayout) this.findViewById(R.id.woodbar_grid);

		if (this.numOfTab() == 0) {
			if (this.tabGrid != null) {
				this.tabGrid.setVisibility(View.GONE);
			}
		} else {
			this.firstBtn = (ToggleButton) this.findViewById(R.id.firstBtn);
			this.initialTabWitPosition(this.firstBtn, 1);
			this.secondBtn = (ToggleButton) this.findViewById(R.id.secondBtn);
			this.initialTabWitPosition(this.secondBtn, 2);
			this.thirdBtn = (ToggleButton) this.findViewById(R.id.thirdBtn);
			this.initialTabWitPosition(this.thirdBtn, 3);

			this.firstDvdr = (ImageView) this.findViewById(R.id.first_dvdr);
			this.secondDvdr = (ImageView) this.findViewById(R.id.second_dvdr);
			// These regions get 16sp tab text; the others keep the size from the layout.
			if (Constants.REGION.equals("th")) {
				firstBtn.setTextSize(16);
				secondBtn.setTextSize(16);
				thirdBtn.setTextSize(16);
			} else if (Constants.REGION.equals("sg")) {
				firstBtn.setTextSize(16);
				secondBtn.setTextSize(16);
				thirdBtn.setTextSize(16);
			} else if (Constants.REGION.equals("tw")) {
				firstBtn.setTextSize(16);
				secondBtn.setTextSize(16);
				thirdBtn.setTextSize(16);
			} else if (Constants.REGION.equals("ph")) {
				firstBtn.setTextSize(16);
				secondBtn.setTextSize(16);
				thirdBtn.setTextSize(16);
			} else if (Constants.REGION.equals("in")) {
				firstBtn.setTextSize(16);
				secondBtn.setTextSize(16);
				thirdBtn.setTextSize(16);
			}

			this.setTabTitle();
		}
		// Dividers are needed only between two or three visible tabs.
		switch (numOfTab()) {
			case 2:
			case 3:
				this.setTabBtnDivider(numOfTab());
				break;
			default:
				break;
		}

		this.tabGrid.setBackgroundResource(R.drawable.btns_top_left_and_right);
		this.updatingTab = false;
	}

	protected void setTabBtnDivider(int num) {

		// firstDvdr shows for 2 or more tabs, and secondDvdr for 3.
		if (num >= 2) {
			this.firstDvdr.setVisibility(View.VISIBLE);
		}

		if (num >= 3) {
			this.secondDvdr.setVisibility(View.VISIBLE);
		}

	}

	protected boolean tabBtnChecked(int pos) {
		switch (pos) {
			case 1:
				return this.btnChecked(this.firstBtn);
			case 2:
				return this.btnChecked(this.secondBtn);
			case 3:
				return this.btnChecked(this.thirdBtn);
			default:
				return false;
		}
	}

	protected boolean btnChecked(ToggleButton btn) {
		if (btn != null) {
			return btn.isChecked();
		}
		return false;
	}

	private void initialTabWitPosition(final ToggleButton view, final int index) {

		if (view != null) {
			// Buttons past numOfTab are hidden. For example, numOfTab 2 hides the third button.
			if (this.numOfTab() >= index) {
				view.setClickable(true);
				view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						logDebug(TAG, "onCheckedChanged:" + index);

						onTabButtonClicked(index);
					}
				});
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	protected void onTabButtonClicked(int index) {
		// setChecked calls inside this method fire the listener again; the guard turns those
		// nested calls into no-ops.
		if (this.updatingTab) {
			return;
		}
		logDebug(TAG, "onTabButtonClicked:" + index);
		this.updatingTab = true;
		try {
			// Exclusive mode unchecks the other buttons and checks the tapped one, so tapping a
			// checked button leaves it checked.
			if (this.isTabExclusive()) {

				logDebug(TAG, "isTabExclusive=true");
				if (this.firstBtn != null) {
					if (index != 1) {
						this.firstBtn.setChecked(false);
					}
				}

				if (this.secondBtn != null) {
					if (index != 2) {
						this.secondBtn.setChecked(false);
					}
				}

				if (this.thirdBtn != null) {
					if (index != 3) {
						this.thirdBtn.setChecked(false);
					}
				}
				switch (index) {
					case 1:
						if (this.firstBtn != null) {
							this.firstBtn.setChecked(true);
						}
						logDebug(TAG, "firstBtnChecked");
						break;
					case 2:
						if (this.secondBtn != null) {
							this.secondBtn.setChecked(true);
						}
						logDebug(TAG, "secondBtnChecked");
						break;

					case 3:
						if (this.thirdBtn != null) {
							this.thirdBtn.setChecked(true);
						}
						logDebug(TAG, "thirdBtnChecked");
						break;
					default:
						break;
				}

				if (this.tabFocused == index) {

					// Returning inside try still runs the finally block, so updatingTab is reset.
					return;
				}
			}
			// In non-exclusive mode, every toggle reaches tabButtonClicked.
			this.tabFocused = index;
			this.tabButtonClicked(index);
		} finally {
			this.updatingTab = false;
		}

	}

	protected void setTabTitle() {

		// A region setting that does not parse gives -1, which falls to the default branches and
		// blanks all three titles in the hk build.
		final int regionId = NumberUtil.tryParseInt(SettingManager.getCurrentRegion(), -1);
		String tmp;
		if (firstBtn != null) {
			logDebug(TAG, "setTabTitle:firstBtn");
			// In the hk build, labels shift with regionId. For example, 2 gives near me, award and
			// awchina. Other builds use fixed labels.
			if (Constants.REGION.equals("hk")) {
				switch (regionId) {
					case 0:

						tmp = this.getResources().getString(R.string.selection_zh_name);// zh

						break;
					case 1:
						tmp = this.getResources().getString(R.string.selection_en_name);// en

						break;
					case 2:
						tmp = this.getResources().getString(R.string.selection_nearme);// near me

						break;
					default:
						tmp = "";
						break;
				}
			} else {
				tmp = this.getResources().getString(R.string.selection_zh_name);// zh
			}
			firstBtn.setTextOff(tmp);
			firstBtn.setTextOn(tmp);
			firstBtn.setChecked(false);

		}

		if (secondBtn != null) {
			if (Constants.REGION.equals("hk")) {
				switch (regionId) {
					case 0:

						tmp = this.getResources().getString(R.string.selection_en_name);// en

						break;
					case 1:
						tmp = this.getResources().getString(R.string.selection_nearme);// near me

						break;
					case 2:
						tmp = this.getResources().getString(R.string.selection_award);

						break;

					default:
						tmp = "";
						break;
				}
			} else {
				tmp = this.getResources().getString(R.string.selection_en_name);// en

			}
			secondBtn.setTextOff(tmp);
			secondBtn.setTextOn(tmp);
			secondBtn.setChecked(false);
		}

		if (thirdBtn != null) {
			if (Constants.REGION.equals("hk")) {
				switch (regionId) {
					case 0:
						// Award status "10" selects the China award label for the third tab.
						if (SettingManager.getAwardStatus().equals("10")) {
							tmp = this.getResources().getString(R.string.selection_award_china);
						} else {
							tmp = this.getResources().getString(2131165550);
						}

						break;
					case 1:
						tmp = this.getResources().getString(R.string.selection_award);

						break;
					case 2:
						tmp = this.getResources().getString(R.string.selection_awchina);

						break;

					default:
						tmp = "";
						break;
				}
			} else {
				tmp = this.getResources().getString(2131165550);

			}
			thirdBtn.setTextOff(tmp);
			thirdBtn.setTextOn(tmp);
			thirdBtn.setChecked(false);

		}

	}

	// ***************WoodBar***********************************// WoodBar

	protected void showOverviewPage(final RestaurantListItem item) {

		Intent intent = new Intent(this, OverviewViewActivity.class);
		Bundle b = new Bundle();
		b.putString("poiId", item.poiId);
		b.putString("title", item.name());
		if (this.getClass().equals(AmericanExpressActivity.class) || this.getClass().equals(AmericanExpressNearbyListActivity.class) || ((this instanceof NearbyListActivity) && isAEOnly)) {
			b.putBoolean("ae", true);
		}

		// getCurrentList also rewrites clickedItemPosition, so it must run before
		// restaurantPosition is put in the bundle.
		List<RestaurantListItem> temp = getCurrentList();
		if (temp != null) {
			b.putParcelableArrayList("restaurantList", (ArrayList<? extends Parcelable>) temp);
			b.putInt("restaurantPosition", clickedItemPosition);
			b.putInt("listType", listType);
			b.putInt("currentPage", currentPage);
			b.putBoolean("isLoadMore", canLoadMore);
			b.putString("key_from_page", currentPageName);
			b.putBoolean("isClosed", item.isClosed());
			Log.d(TAG, "shallLoadMore: " + shallLoadMore);
		}
		intent.putExtras(b);

		startActivity(intent);

		overrideAsEnterAnimation();
	}

	protected void showListViewOnMap(final double latitude, final double longitude, final String title) {

		List<RestaurantListItem> temp = this.getCurrentList();

		// With nothing to plot, the map screen is not opened.
		if (temp == null || temp.size() == 0) {
			return;
		} else {
			GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode("." + trackGaPageTitleName() + ".maps"), new HashMap<String, String>());
			mapIntent = new Intent(this, RestaurantListOnMapActivity.class);
			Bundle b = new Bundle();
			b.putString("key_from_page", currentPageName);
			b.putParcelableArrayList("restaurant_list", (ArrayList<? extends Parcelable>) temp);
			b.putDouble("latitude", latitude);
			b.putDouble("longitude", longitude);
			b.putString("title", title);
			b.putBoolean("ae_only", isAEOnly);
			b.putIntArray("amount", new int[] { startNum, endNum });
			// Here only the exact AmericanExpressActivity class sets ae; nearby no-update lists
			// get nearby_poi instead.
			if (this.getClass().equals(AmericanExpressActivity.class)) {
				b.putBoolean("ae", true);
			} else if (this instanceof NearbyListNoUpdateActivity) {
				b.putBoolean("nearby_poi", true);
			}

			b.putInt("listType", listType);
			b.putInt("currentPage", currentPage);
			b.putBoolean("isLoadMore", canLoadMore);
			Log.d(TAG, "shallLoadMore: " + shallLoadMore);
			mapIntent.putExtras(b);

			if (mapIntent != null) {
				startActivity(mapIntent);
			}
		}
	}

	protected void newSearch() {
		if (currentList != null) {
			currentList.clear();
		}
		currentPage = 1;
		showLoading();

		if (listviewAdapter != null && shallLoadMore) {
			listviewAdapter.setShowLoading(true);
		}
		if (noResult != null) {
			noResult.setVisibility(View.GONE);
		}
	}

	protected void tryLoadMore() {
		// tryLoadMore does nothing once updateSearchResult has hidden the loading row on the last
		// page.
		if (listviewAdapter != null && listviewAdapter.getShowLoading()) {
			isLoadingMore = true;
			Log.d(TAG, "tryLoadMore:" + isLoadingApi);
			loadMore();

		}
	}

	@Override
	public void onPostExecuteCallback(String result) {
		hideLoading();
		bannerObj = RestaurantManager.getBannersFromJsonString(result);
		// Tested before handleLoadResult runs, and the header loads only for page 1.
		if (currentPage == 1) {
			loadHeader();
		}
		handleLoadResult(result);
		// No open results. If closed restaurants exist, a keyword search shows them at once.
		// Otherwise the no-result notice becomes tappable and reveals them.
		if (currentList == null || currentList.size() == 0) {
			if (noResult != null) {
				noResult.setVisibility(View.VISIBLE);
				if (closedList != null && closedList.size() > 0) {
					if (isSearchKeyWord) {
						currentList.addAll(closedList);
						closedList.clear();
						getAdapter().addAdBannerToRestaurantItemList(currentList);
						getAdapter().updateList(currentList);
						closedRestaurantButtonChecked = true;
						noResult.setVisibility(View.INVISIBLE);
					} else {
						// Only closed restaurants found: tapping the notice shows them
						noResult.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								noResult.setVisibility(View.GONE);
								// From here currentList holds the closed restaurants and
								// closedList is emptied.
								currentList = new ArrayList<RestaurantListItem>(closedList);
								closedList.clear();
								closedRestaurantButtonChecked = true;
								getAdapter().addAdBannerToRestaurantItemList(currentList);
								getAdapter().updateList(currentList);

							}
						});
						TextView noResultTitle = (TextView) findViewById(R.id.no_result_title);
						if (noResultTitle != null) {
							noResultTitle.setText(R.string.sr2_look_for_closed_restaurants_title);
						}
						TextView noResultContent = (TextView) this.findViewById(R.id.no_result_content);
						if (noResultContent != null) {
							noResultContent.setText(R.string.sr2_look_for_closed_restaurants_content);
							noResultContent.setTypeface(null, Typeface.BOLD);
							noResultContent.setTextColor(getResources().getColor(R.color.Pomegranate));
							noResultContent.setPadding(0, Math.round(DataUtil.dip2px(this, 3)), 0, 0);
						}
					}
				}
			}
		}

		// Both success and failure leave these flags cleared, so the next load can start.
		isLoadingApi = false;
		currentApi = null;
		isLoadingMore = false;

	}

	private RestaurantListItem detail;
	protected boolean isSearchKeyWord = false;

	public void goToSearch() {

		// The cast holds only because the item click calls this after checking isSponsorChain. The
		// search gets "&chain_id=" plus the chain id as its condition.
		String tipsId = ((RestaurantSponsorChainListItem) detail).chainId;
		String searchCondition = "&chain_id=" + tipsId;

		Bundle b = new Bundle();
		Intent intent = new Intent(this, SearchResultListActivity.class);
		b.putString("condition", searchCondition);

		if (intent != null) {
			intent.putExtras(b);
			startActivity(intent);
			overrideAsEnterAnimation();
		}
	}

	public void loadHeader() {
		if (headerBanner != null) {
			headerBanner.setVisibility(View.GONE);
		}
		// The banner shows only when topFixedHtml is non-empty. A style removing the body margin
		// is prepended, and the spinner shows until onPageFinished.
		if (bannerObj != null && !StringUtil.isStringEmpty(bannerObj.topFixedHtml)) {
			Log.d("!!!!!!!", bannerObj.topFixedHtml);
			if (headerBanner != null) {
				headerBannerLoading.setVisibility(View.VISIBLE);
				headerBanner.setVisibility(View.VISIBLE);
				headerBanner.loadDataWithBaseURL(null, "<style type=\"text/css\">body{ margin:0; }</style>" + bannerObj.topFixedHtml, null, "utf-8", null);
			}
		}

	}

	protected void updateSearchResult(SearchResult search) {
		if (search == null) {
			return;
		}
		// currentPage becomes the server page plus 1, so "3" gives 4. A page that does not parse
		// leaves currentPage unchanged.
		if (!StringUtil.isStringEmpty(search.page)) {
			String page = search.page;
			try {
				int intp = Integer.parseInt(page);
				currentPage = intp + 1;
			} catch (NumberFormatException nfe) {
			}

		}

		// Work out start number and end number
		int count = 0;
		int page = 0;
		int limit = 0;
		try {
			if (!StringUtil.isStringEmpty(search.count)) {
				count = Integer.parseInt(search.count);
			}
			if (!StringUtil.isStringEmpty(search.page)) {
				page = Integer.parseInt(search.page);
			}
			if (!StringUtil.isStringEmpty(search.limit)) {
				limit = Integer.parseInt(search.limit);
			}

			// startNum stays 1 so the range covers every loaded row. For example, page 2, limit 20
			// and count 20 give endNum 40. Page 0 with count 0 uses the list size instead.
			int start = ((page - 1) * limit) + 1;
			int i = start + count - 1;
			startNum = 1;
			endNum = (((page - 1) * limit) + 1) + count - 1;
			if (page == 0 && count == 0) {
				endNum = this.currentList.size();
			}
			// A short page marks the end. Count 7 with limit 20 stops loading, and so does count
			// 0.
			if (count < limit || count == 0) {
				canLoadMore = false;
				listviewAdapter.setShowLoading(false);

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getRootView() {
		return root;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case 1014:
				if (resultCode == RESULT_OK && data != null) {
					int btnPress = data.getIntExtra("AlertPopupActivityBtnPressResult", 0);

					// A result of 1 means the confirm button was pressed, so the stored banner URL
					// opens in a browser.
					if (btnPress == 1) {

						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.currentUrl));
						startActivity(browserIntent);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;

		}
	}

	@Override
	public void finish() {
		// The search state is cleared whenever this screen finishes.
		SearchManager.getInstance().setSearchState(null);
		super.finish();
		this.overrideAsBackAnimation();
	}

	@Override
	public void onResultFail(Object obj) {
		hideLoading();

		isLoadingApi = false;
		currentApi = null;
		isLoadingMore = false;
		// On failure the no-result view shows, whatever the list already contains.
		if (noResult != null) {
			noResult.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * Current list plus closed list, without ad, sponsor chain and closed-header cells.
	 * Keeps clickedItemPosition pointing at the same item.
	 */
	private List<RestaurantListItem> getCurrentList() {
		// Open items come first and closed ones follow, matching the order after the closed items
		// are revealed.
		List<RestaurantListItem> temp = new ArrayList<RestaurantListItem>(currentList);

		Collections.copy(temp, currentList);
		//combine closed list and currentlist
		RestaurantListItem currentItem = null;
		if (closedList != null) {
			temp.addAll(closedList);
		}
		// The tapped item is captured before filtering. For example, [A, Ad, B] with 2 selected
		// becomes [A, B], so clickedItemPosition becomes 1. An out-of-range index is left as it
		// is.
		if (this.clickedItemPosition >= 0 && this.clickedItemPosition < temp.size()) {
			currentItem = temp.get(clickedItemPosition);
		}

		// remove ad items, sponsor chains and the closed-restaurant cell
		int count = temp.size();
		// The loop runs backwards so a removal never shifts items not yet visited.
		for (int i = count - 1; i >= 0; i--) {
			if (temp.get(i) instanceof RestaurantListAdItem) {
				temp.remove(temp.get(i));
			} else if (temp.get(i).isSponsorChain) {
				temp.remove(temp.get(i));
			} else if (temp.get(i) instanceof ClosedRestaurantCell) {
				temp.remove(temp.get(i));
			}
		}

		if (currentItem != null) {
			int index = temp.indexOf(currentItem);
			clickedItemPosition = index;
		}

		return temp;
	}

	/*
	 * Moves the closed restaurants into the list when checked, or back out of its tail when unchecked
	 */
	private void updateList(final List<RestaurantListItem> all, boolean flag) {
		if (closedList == null) {
			return;
		}

		// Checked appends every closed item. Unchecked moves the trailing run of closed items back
		// out: [A, C1, C2] leaves [A], and the reverse makes closedList [C1, C2].
		if (flag) {
			all.addAll(closedList);
			closedList.clear();
		} else {
			closedList.clear();
			// The scan stops at the first item from the end that is not closed.
			for (int i = all.size() - 1; i >= 0; i--) {
				if (all.get(i).isClosed()) {
					closedList.add(all.remove(i));
				} else {
					break;
				}
			}
			Collections.reverse(closedList);

		}
		getAdapter().updateList(all);
	}

	/**
	 * Moves closed restaurants from the list into closedList and appends a closed-restaurant cell.
	 * Returns null when only closed restaurants are found.
	 */
	protected List<RestaurantListItem> filterClosedPoiList(List<RestaurantListItem> all) {
		if (closedList == null) {
			return null;
		}
		boolean needView = false;
		// The scan runs backwards, so [A, C1, B, C2] appends C2 and then C1 to closedList and
		// leaves [A, B].
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).isClosed()) {
				closedList.add(all.remove(i));
				needView = true;
			}
		}
		// Returns null when nothing open has been shown yet and this page held only closed
		// restaurants.
		if (currentList.size() == 0 && all.size() == 0 && closedList.size() > 0) {
			return null;
		}

		// The cell is appended after the open items. While it is unchecked, the loading row is
		// hidden so paging stops.
		if (needView) {
			all.add(new ClosedRestaurantCell());
			if (!closedRestaurantButtonChecked) {
				if (closedList.size() > 0) {
					getAdapter().setShowLoading(false);
				}
			}
		}

		return all;
	}

	@Override
	protected void languageChanged() {
		if (listviewAdapter != null) {
			// A language change re-reads the AE setting and redraws the rows.
			listviewAdapter.shouldShowAEContent = SettingManager.shouldShowAEContent();
			listviewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sponsor chains and sponsor POIs, sorted by sponsorItemPosition.
	 */
	protected List<RestaurantListItem> getSponsorAndChainItemListWithOrder(String jsonResult) {
		List<RestaurantSponsorChainListItem> chains = RestaurantManager.getSponsorChainsListFromJsonString(jsonResult);
		List<RestaurantListItem> pois = RestaurantManager.getSponsorPoiListFromJsonString(jsonResult);
		List<RestaurantListItem> newItemList = new ArrayList<RestaurantListItem>();
		if (chains != null) {
			newItemList.addAll(chains);
		}
		if (pois != null) {
			newItemList.addAll(pois);
		}
		// A bubble sort by sponsorItemPosition that keeps equal items in order, so chains stay
		// ahead of POIs on ties. Positions [3, 1, 2] become [1, 2, 3]. Pairs with a null item are
		// not swapped.
		int n = newItemList.size();
		for (int i = 0; i < n; i++) {
			for (int j = 1; j < n - i; j++) {
				RestaurantListItem objectA = newItemList.get(j - 1);
				RestaurantListItem objectB = newItemList.get(j);
				if (objectA != null && objectB != null) {
					if (objectA.sponsorItemPosition > objectB.sponsorItemPosition) {
						newItemList.set(j - 1, objectB);
						newItemList.set(j, objectA);
					}
				}
			}
		}
		return newItemList;
	}

}
