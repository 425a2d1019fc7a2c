/*
 * Vertical list of restaurant locations built from PoiItem data, split into a brief list and an
 * extra list that a switch bar expands or collapses. loadItems walks the items, reuses a cell
 * whose ID matches the item's poiId or creates and appends a new one, and then refreshes that
 * cell. addItem keeps ten cells in the brief list, sends the rest to the extra list, and reveals
 * the switch when the extra list gets its first child. The showAll flag records the switch state
 * between taps.
 */
package com.norvitix.android.cn.activity.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.animation.ExpandCollapseAnimation;
import com.norvitix.android.cn.model.coupon.PoiItem;

import java.util.List;

public class DetailRestaurantList extends LinearLayout {
	/**
	 * One shared params object for every cell: full width, height wrapping the cell content.
	 */
	private static final LinearLayout.LayoutParams LAYOUT_SETTING = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	private LinearLayout briefListView;
	private LinearLayout moreListView;
	private RelativeLayout showMoreSwitch;
	private TextView showMoreSwitchDesc;
	private ImageView showMoreSwitchIndicator;

	/**
	 * Starts false, so the first tap runs the else branch and leaves it true.
	 */
	boolean showAll = false;
	public DetailRestaurantList(Context context) {
        super(context);
        init();
    }

    public DetailRestaurantList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		// The inflated children are attached to this view, so the lookups below find them
		// directly.
		inflater.inflate(R.layout.detail_restaurant_list, this);

		briefListView = (LinearLayout) findViewById(R.id.POIListContainer);
		moreListView = (LinearLayout) findViewById(R.id.moreList);
		showMoreSwitch = (RelativeLayout) findViewById(R.id.showAllBtn);
		showMoreSwitchDesc = (TextView) findViewById(R.id.showAllBtnText);
		showMoreSwitchIndicator = (ImageView) findViewById(R.id.showAllBtnIcon);

		showMoreSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreSwitch_OnClick();
			}
		});
	}
	/**
	 * Dimension resources are converted to pixels and truncated to int; both values feed
	 * setHeightForWrapContent.
	 */
	private int getVerticalOffset() {
		Resources res = getResources();
		return (int) (res.getDimension(R.dimen.top_header_layout_height) );
	}
	private int getHorizontalOffset() {
		Resources res = getResources();
		return (int) (res.getDimension(R.dimen.around_me_list_width));
	}
	/**
	 * Both branches reset the extra list to wrap_content, measure it with setHeightForWrapContent
	 * and start an ExpandCollapseAnimation with 500 as its duration argument; they differ only in
	 * the bar background, the arrow icon and the flag value they leave. The cast requires the
	 * view's context to be an Activity.
	 */
	private void showMoreSwitch_OnClick() {
		if (showAll) {
			ViewGroup.LayoutParams paras = moreListView
					.getLayoutParams();
			paras.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			moreListView.setLayoutParams(paras);
			ExpandCollapseAnimation.setHeightForWrapContent((Activity) getContext(),
					moreListView, getHorizontalOffset(),getVerticalOffset());
			ExpandCollapseAnimation expandingMoreAnimation = new ExpandCollapseAnimation(
					moreListView, 500);
			moreListView.startAnimation(expandingMoreAnimation);
			showMoreSwitch.setBackgroundResource(R.drawable.discount_more_list_bottom_bar_bg);
			showMoreSwitchIndicator.setImageResource(R.drawable.ic_up_grey_2x);
			showAll = false;
		} else {
			ViewGroup.LayoutParams paras = moreListView
					.getLayoutParams();
			paras.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			moreListView.setLayoutParams(paras);
			ExpandCollapseAnimation.setHeightForWrapContent((Activity) getContext(),
					moreListView, getHorizontalOffset(),getVerticalOffset());
			ExpandCollapseAnimation expandingMoreAnimation = new ExpandCollapseAnimation(
					moreListView, 500);
			moreListView.startAnimation(expandingMoreAnimation);
			showMoreSwitch.setBackgroundResource(R.drawable.discount_hide_list_bottom_bar_bg);
			showMoreSwitchIndicator.setImageResource(R.drawable.ic_down_grey_2x);
			showAll = true;
		}
	}

	private void addDivider(LinearLayout container) {
		ImageView divider = new ImageView(getContext());
		divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_divider));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, (int) getResources().getDimension(R.dimen.around_me_list_item_padding), 0, 0);
		container.addView(divider, lp);
	}

	public void loadItems(List<PoiItem> poiItems) {
		// Guards against a call before init has bound the containers.
		if (null == briefListView) {
			return;
		}

		if (null != poiItems) {
			for (int i = 0; i < poiItems.size(); i++) {
				PoiItem curPoiItem = poiItems.get(i);
				if (curPoiItem != null) {
					// Matching by poiId makes repeated loads update existing rows instead of
					// adding duplicates; null lists and null items are skipped.
					DetailRestaurantListCell itemView = containsRestaurantID(curPoiItem.poiId);
					if (null == itemView) {
						itemView = new DetailRestaurantListCell(getContext(), null);
						addItem(itemView);
					}

					// 这步很重要，必须
					itemView.updateFromPoiItem(curPoiItem);
				}
			}
		}
	}

	private void addItem(DetailRestaurantListCell item) {
		// The brief list holds item, divider, item... so n items give 2n-1 children and (2n-1+1)/2
		// = n; an empty list gives (0+1)/2 = 0. Once count reaches 10 the brief list stops
		// growing, so every later item goes to the extra list.
		LinearLayout curView = null;
		// Each item in the brief list is followed by a divider, so this counts the items
		int count = (briefListView.getChildCount() + 1) / 2;
		if (10 == count) {
			curView = moreListView;
		} else {
			curView = briefListView;
		}

		// The switch appears only when the first cell lands in the extra list; with ten or fewer
		// items it keeps its layout visibility.
		if (moreListView == curView && 0 == moreListView.getChildCount()) {
			showMoreSwitch.setVisibility(View.VISIBLE);
		}

		// A divider goes before every cell except the very first one, so the first cell in the
		// extra list also gets a divider above it.
		if (0 != briefListView.getChildCount()) {
			addDivider(curView);
		}
		curView.addView(item, LAYOUT_SETTING);
	}

	/**
	 * Linear search of both containers; dividers are ImageViews and fail the instanceof test. A
	 * cell whose ID is null throws on equals, and the catch skips that cell. Returns null when no
	 * cell matches.
	 */
	private DetailRestaurantListCell containsRestaurantID(String restaurantId) {
		int number = briefListView.getChildCount();
		for (int i = 0; i < number; i++) {
			View curView = briefListView.getChildAt(i);
			if (curView instanceof DetailRestaurantListCell) {
				try {
					DetailRestaurantListCell curCell = (DetailRestaurantListCell) curView;
					if (curCell.ID.equals(restaurantId)) {
						return curCell;
					}

				} catch (Exception e) {
					continue;
				}
			}
		}

		number = moreListView.getChildCount();
		for (int i = 0; i < number; i++) {
			View curView = moreListView.getChildAt(i);
			if (curView instanceof DetailRestaurantListCell) {
				try {
					DetailRestaurantListCell curCell = (DetailRestaurantListCell) curView;
					if (curCell.ID.equals(restaurantId)) {
						return curCell;
					}

				} catch (Exception e) {
					continue;
				}
			}
		}

		return null;
	}
}
