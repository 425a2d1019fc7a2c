/*
 * Feeds a coupon ListView that mixes coupon rows, ad banner rows and an optional trailing loading
 * row. The constructor sets three static banner positions per region. getCount adds the banner
 * rows, getItem subtracts the banners above a row to find its coupon, and isHotmobCell decides
 * which rows are banners. Each banner row has one cached PublisherAdView, which stays a
 * zero-height placeholder until its SubAdListener reports a load; that marks the row loaded and
 * refreshes the list. getView uses listRowCount, as last computed by getCount, to find the loading
 * row.
 */
package com.norvitix.android.cn.activity.coupon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.item.BoardLoadingCell;
import com.norvitix.android.cn.item.LoadingCell;
import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.pojo.SearchConditionObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListAdapter extends BaseAdapter {
	/**
	 * Row indexes of the top, middle and bottom banners. They are static, so every constructed
	 * adapter rewrites them for all instances. Outside "hk", a value of zero or below turns that
	 * banner off.
	 */
	public static int COUPON_BANNER_TOP = 2;
	public static int COUPON_BANNER_MID = 7;
	public static int COUPON_BANNER_BOT = 12;

	private boolean showHotmob = true;
	private List<CouponDetail> current = null;
	private int hmWidth = 0;
	private Context mContext;
	private boolean isMycoupon = false;
	public boolean isLoadingMore = false;

	/**
	 * Row total from the latest getCount call, which getView uses to find the loading row; it is
	 * -1 until getCount first runs.
	 */
	private int listRowCount = -1;
	/**
	 * Ad view for each banner row index; the next map records, per row, whether that ad has
	 * finished loading.
	 */
	private Map<Integer, PublisherAdView> dfpBannerMap = new HashMap<Integer, PublisherAdView>();
	private Map<Integer, Boolean> dfpBannerLoadedMap = new HashMap<Integer, Boolean>();
	private SearchConditionObject conditionObject = null;

	public CouponListAdapter(Context context, List<CouponDetail> couponList) {
		mContext = context;
		// Region decides the banner rows. th, id, tw, ph, my and in keep only the top banner at
		// row 3 by giving the others negative rows; sg and every other region, hk included, use
		// rows 3, 9 and 15.
		if (Constants.REGION.equals("sg")) {
			COUPON_BANNER_TOP = 3;
			COUPON_BANNER_MID = 9;
			COUPON_BANNER_BOT = 15;
		} else if (Constants.REGION.equals("th")) {
			COUPON_BANNER_TOP = 3;
			COUPON_BANNER_MID = -9;
			COUPON_BANNER_BOT = -1;
		} else if (Constants.REGION.equals("id")) {
			COUPON_BANNER_TOP = 3;
			COUPON_BANNER_MID = -2;
			COUPON_BANNER_BOT = -1;
		} else if (Constants.REGION.equals("tw")) {
			COUPON_BANNER_TOP = 3;
			COUPON_BANNER_MID = -2;
			COUPON_BANNER_BOT = -1;
		} else if (Constants.REGION.equals("ph")) {
			COUPON_BANNER_TOP = 3;
			COUPON_BANNER_MID = -2;
			COUPON_BANNER_BOT = -1;
		} else if (Constants.REGION.equals("my")) {
			COUPON_BANNER_TOP = 3;
			COUPON_BANNER_MID = -2;
			COUPON_BANNER_BOT = -1;
		} else if (Constants.REGION.equals("in")) {
			COUPON_BANNER_TOP = 3;
			COUPON_BANNER_MID = -2;
			COUPON_BANNER_BOT = -1;
		} else {
			COUPON_BANNER_TOP = 3;
			COUPON_BANNER_MID = 9;
			COUPON_BANNER_BOT = 15;
		}

		updateList(couponList);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so removeItem and any later changes by
	 * the caller act on the same list.
	 */
	public void updateList(List<CouponDetail> couponList) {
		this.current = couponList;
		this.notifyDataSetChanged();
		Log.d("CouponListAdapter", "notifyDataSetChanged");
	}

	public void setIsMyCoupon(boolean isMyCoupon) {
		this.isMycoupon = isMyCoupon;
	}

	public boolean isMyCoupon() {
		return this.isMycoupon;
	}

	/**
	 * Refreshes only when the flag actually changes, which adds or removes the trailing loading
	 * row.
	 */
	public void setShowLoading(boolean isLoading) {
		boolean shouldUpdate = false;
		if (this.isLoadingMore != isLoading) {
			shouldUpdate = true;
		}

		this.isLoadingMore = isLoading;

		if (shouldUpdate) {
			notifyDataSetChanged();
		}

	}

	private boolean showHotmob() {
		return showHotmob;
	}

	public void setShowHotmobBanner(boolean show) {
		this.showHotmob = show;
	}

	@Override
	public int getCount() {
		// Reset first, so a null list leaves listRowCount at 0.
		listRowCount = 0;

		if (null != current) {

			int count = current.size();
			// "hk" adds up to three banner rows, one for each threshold reached. Other regions do
			// the same but skip any banner whose position is not positive.
			if (showHotmob()) {
				// Example in hk with 10 coupons: one banner because there are coupons, one more
				// since 10 >= 9, none since 10 < 14, giving 12 rows, or 13 with the loading row.
				if (Constants.REGION.equals("hk")) {
					if (current.size() > 0) {
						count++;
					}
					if (current.size() >= COUPON_BANNER_MID) {
						count++;
					}
					if (current.size() >= COUPON_BANNER_BOT - 1) {
						count++;
					}
				} else {
					if (current.size() > 0) {
						count++;
					}
					if (COUPON_BANNER_MID > 0 && current.size() >= COUPON_BANNER_MID) {
						count++;
					}
					if (COUPON_BANNER_BOT > 0 && current.size() >= COUPON_BANNER_BOT - 1) {
						count++;
					}
				}

			}

			if (isLoadingMore && count != 0) {
				// no loading row when there are no records
				count++;
			}

			listRowCount = count;
			return listRowCount;
		} else {
			return 0;
		}
	}

	/**
	 * Turns a list row into a coupon index by subtracting one for each banner row above it. For
	 * example, row 10 with banners at 3 and 9 maps to coupon 8. Rows past the end of the list,
	 * such as the loading row, give null.
	 */
	@Override
	public Object getItem(int position) {
		int pos = position;

		if (showHotmob()) {
			if (Constants.REGION.equals("hk")) {
				if (position > COUPON_BANNER_BOT)
					pos--;
				if (position > COUPON_BANNER_MID)
					pos--;
				if (position > COUPON_BANNER_TOP)
					pos--;
			} else {
				if (position > COUPON_BANNER_BOT && COUPON_BANNER_BOT > 0)
					pos--;
				if (position > COUPON_BANNER_MID && COUPON_BANNER_MID > 0)
					pos--;
				if (position > COUPON_BANNER_TOP && COUPON_BANNER_TOP > 0)
					pos--;
			}
		}

		if (current != null && current.size() > pos) {
			Log.d("CouponListAdapter", "getItem:" + current.size());
			return current.get(pos);
		}
		Log.d("CouponListAdapter", "getItem = null");
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A row is a banner when it equals an enabled banner position. The later rules put the single
	 * banner on the last row when there are fewer coupons than the top banner row. Calling
	 * getCount here also refreshes listRowCount.
	 */
	private boolean isHotmobCell(int pos) {

		if (showHotmob()) {
			int tmp = pos;
			if (Constants.REGION.equals("hk")) {

				if (pos == (COUPON_BANNER_TOP) || pos == (COUPON_BANNER_MID) || pos == (COUPON_BANNER_BOT))
					return true;

				// Example: with 2 coupons and the top banner at 3, row 2 becomes the banner.
				if (current.size() < (COUPON_BANNER_TOP) && current.size() > 0) {

					if (pos == current.size()) {
						return true;
					}

				}
			} else {
				tmp = pos;

				if (tmp == (COUPON_BANNER_TOP) && (COUPON_BANNER_TOP) > 0) {
					return true;
				}

				if (tmp == (COUPON_BANNER_MID) && (COUPON_BANNER_MID) > 0) {
					return true;
				}

				if (tmp == (COUPON_BANNER_BOT) && (COUPON_BANNER_BOT) > 0) {
					return true;
				}
			}

			if (pos == (getCount() - 1)) {
			}

			if (pos < (COUPON_BANNER_TOP)) {
			}

			// last row is a banner when there are too few coupons to reach the top banner
			if (pos != 0 && pos == (getCount() - (isLoadingMore ? 2 : 1)) && pos < (COUPON_BANNER_TOP)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Banner rows whose ad has not loaded get a zero-by-zero view, so they take no space. A
	 * recycled view is reused only if it carries the tag set here, so coupon or loading cells are
	 * never taken for it.
	 */
	private View getEmptyView(View convertView) {
		View rtnView = null;
		if (null != convertView) {
			if (null != convertView.getTag() && convertView.getTag().equals(12345))
				rtnView = convertView;
		}
		if (rtnView == null) {
			rtnView = new View(mContext);
			rtnView.setTag(12345);
		}

		Log.d("CouponListAdapter", "getEmptyView: " +rtnView.getClass().getName());
		rtnView.setLayoutParams(new AbsListView.LayoutParams(0, 0));

		return rtnView;
	}

	/**
	 * Called by SubAdListener once a row's ad loads; the refresh makes getView draw that row with
	 * the ad instead of the placeholder.
	 */
	public void setOnScreen(int row, boolean onScreen) {
		this.dfpBannerLoadedMap.put(row, onScreen);
		notifyDataSetChanged();
	}

	public void setCondtion(SearchConditionObject condtionObject) {
		this.conditionObject = condtionObject;
	}

	/**
	 * Drops all cached banners, so the next time each banner row is drawn it builds a new ad and
	 * requests it again.
	 */
	public void clearBannerMap() {
		dfpBannerMap.clear();
		dfpBannerLoadedMap.clear();
	}

	/**
	 * The first call for a row builds the ad, marks it not loaded and starts the request with the
	 * current search condition, so setCondtion should come before banners are first shown. Later
	 * calls return the cached view. The context must be an Activity for the cast.
	 */
	private PublisherAdView getDoubleclickBanner(Integer row) {

		PublisherAdView bannerDfp = dfpBannerMap.get(row);

		if (bannerDfp == null) {
			bannerDfp = GoogleAdsManager.getCouponDFPBanner((Activity) mContext, row);
			bannerDfp.setAdListener(new SubAdListener(row, bannerDfp));

			dfpBannerMap.put(row, bannerDfp);
			dfpBannerLoadedMap.put(row, false);

			bannerDfp.loadAd(GoogleAdsManager.createAdsRequest(conditionObject));
		} else {

			// A view can have only one parent, so a cached banner still inside an earlier
			// RelativeLayout container is detached before being handed out again.
			ViewParent viewParent = bannerDfp.getParent();
			if (viewParent instanceof RelativeLayout) {
				((RelativeLayout) viewParent).removeAllViews();
			}
		}

		return bannerDfp;
	}

	private View getDoubleclickBannerView(View convertView, int position) {
		PublisherAdView banner = getDoubleclickBanner(position);

		// Until onAdLoaded sets the flag, the row is only a placeholder.
		if (!dfpBannerLoadedMap.get(position)) {
			return getEmptyView(convertView);
		}

		// Outside "cn" the banner is wrapped in a container from GoogleAdsManager; for "cn" the
		// row is a centered LinearLayout tagged "Doubleclick" with no children.
		if (!Constants.REGION.equals("cn")) {

			return GoogleAdsManager.buildAdsContainterView(mContext, banner);

		} else {

			LinearLayout linear = new LinearLayout(mContext);
			linear.setTag("Doubleclick");
			AbsListView.LayoutParams lParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linear.setLayoutParams(lParam);
			linear.setGravity(Gravity.CENTER);

			return linear;
		}
	}

	/**
	 * Reuses a recycled loading cell, or else creates a new BoardLoadingCell.
	 */
	private View getLoadingView(View convertView) {

		BoardLoadingCell v = null;

		if (convertView instanceof LoadingCell) {
			v = (BoardLoadingCell) convertView;
		}

		if (v == null) {
			v = new BoardLoadingCell(mContext);
		}

		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("CouponListAdapter", "getView");

		// When loading, the loading row is the last row, taken from listRowCount, so getCount must
		// have run with the current isLoadingMore.
		if (isLoadingMore && position == (listRowCount - 1)) {
			Log.d("CouponListAdapter", String.format("get Item ID: %d - Loading Cell", position));
			return getLoadingView(convertView);
		} else {
			if (!isHotmobCell(position)) {
				CouponListCell view = null;

				// Recycled views of other kinds (banners, placeholders, loading cells) are
				// replaced by a fresh coupon cell.
				if (null == convertView || !(convertView instanceof CouponListCell)) {
					view = new CouponListCell(mContext);
					view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					view.setPadding(0, 0, 0, 0);
				} else {
					view = (CouponListCell) convertView;
				}

				CouponDetail coupon = (CouponDetail) getItem(position);
				// The mode is set before binding because updateFromCouponDetail reads it.
				view.setIsMycoupon(isMycoupon);
				view.updateFromCouponDetail(coupon);

				return view;
			} else {
				Log.d("CouponListAdapter", String.format("get Item ID: %d - Hotmob Cell", position));
				return getDoubleclickBannerView(convertView, position);
			}
		}
	}

	/**
	 * Ties a banner to its row, so the load callback can mark that row loaded.
	 */
	private class SubAdListener extends AdListener {
		private int position;
		private PublisherAdView banner;

		public SubAdListener(int position, PublisherAdView adView) {
			this.position = position;
			this.banner = adView;
		}

		@Override
		public void onAdLoaded() {
			Log.d("Doubleclick", "onAdLoaded");
			super.onAdLoaded();
			setOnScreen(position, true);
			if (banner instanceof ViewGroup) {
				GoogleAdsManager.disbaleAllChildAdsWebViewScrollable(banner);
			}
		}

	}

	/**
	 * Removes the coupon from the list given to updateList, so the caller's list changes too; a
	 * null list is ignored.
	 */
	public void removeItem(CouponDetail coupon) {
		if (current != null) {
			current.remove(coupon);
			notifyDataSetChanged();
		}
	}
}
