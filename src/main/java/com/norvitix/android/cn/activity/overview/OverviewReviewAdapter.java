package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.norvitix.android.cn.model.poi_detail.ReviewDetail;

import java.util.List;

/**
 * Review list with optional extra rows for hotmob slots or a single AE row.
 */
public class OverviewReviewAdapter extends BaseAdapter {
	protected Context mContext;

	protected int hotmobWidth = 0;
	protected List<ReviewDetail> restaurantList = null;
	public boolean showHotmob = false;
	public boolean showAE = false;
	public boolean shouldShowAEContent = false;
	public boolean shouldShowDistance = false;

	public OverviewReviewAdapter(Context _context, List<ReviewDetail> _poiList) {
		mContext = _context;
		updateList(_poiList);
	}

	/**
	 * A null list is allowed and gives a count of 0. The list is kept by reference.
	 */
	public void updateList(List<ReviewDetail> _list) {
		restaurantList = _list;
		if (_list != null) {
			Log.d("RestaurantListBaseAdapter", "updateList" + _list.size());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (restaurantList != null) {
			int k = restaurantList.size();
			// Hotmob adds one row for 1 or more reviews, one more above 8 and one more above 13.
			// For example, 10 reviews give 12 rows. AE adds one row even when the list is empty.
			if (showHotmob) {
				if (restaurantList.size() >= 1)
					k++;
				if (restaurantList.size() > 8)
					k++;
				if (restaurantList.size() > 13)
					k++;
			} else if (showAE) {
				k++;
			}
			return k;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Maps a row to a list index by skipping the extra rows. With hotmob, row 10 maps to index
		// 8. With AE, row 0 maps to -1 and returns null.
		int position_off = position;
		if (showHotmob) {
			if (position == 3 || position == 9 || position == 15) {
				return null;
			}
			if (position > 15) {
				position_off--;
			}
			if (position > 9) {
				position_off--;
			}
			if (position > 3) {
				position_off--;
			}
		} else if (showAE) {
			position_off--;
		}

		if (restaurantList != null && position_off >= 0 && restaurantList.size() > position_off) {
			return restaurantList.get(position_off);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	protected OverviewReviewCell newCellForList() {
		OverviewReviewCell cell = new OverviewReviewCell(mContext);
		cell.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		cell.setPadding(0, 0, 0, 0);
		return cell;
	}

	/**
	 * Only OverviewReviewCell views are reused, and only for rows with an item. Extra rows get a
	 * fresh cell and a null item, which is passed to
	 * updateFromItem as is.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OverviewReviewCell view;
		ReviewDetail item = (ReviewDetail) getItem(position);
		if (null != item && null != convertView && convertView instanceof OverviewReviewCell) {
			view = (OverviewReviewCell) convertView;
		} else {
			view = newCellForList();
		}

		view.updateFromItem(item, true);

		return view;
	}
}
