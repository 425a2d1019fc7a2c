/*
 * Lists buffet restaurants: it passes the BUFFET ad zone to the base adapter and supplies
 * BuffetListCell rows.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.widget.AbsListView;

import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

import java.util.List;

public class BuffetListAdapter extends RestaurantListBaseAdapter{
	public BuffetListAdapter(Context _context, List<RestaurantListItem> _poiList) {
		super(_context, _poiList, GoogleAdsManager.RestaurantListAdZoneType.BUFFET);
	}
	@Override
	protected iRestaurantListCell newCellForList() {
		// Each new row fills the list width, wraps its height and has no padding.
		BuffetListCell cell = new BuffetListCell(mContext);
		AbsListView.LayoutParams para = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);           
		cell.setLayoutParams(para);
		cell.setPadding(0, 0, 0, 0);
		return cell;
	}	
}
