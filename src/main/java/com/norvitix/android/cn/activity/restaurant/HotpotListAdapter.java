/*
 * Reuses the base restaurant-list adapter with the HOTPOT ad zone and only supplies HotpotListCell
 * as the row view.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.widget.AbsListView;

import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

import java.util.List;

public class HotpotListAdapter extends RestaurantListBaseAdapter {

    public HotpotListAdapter(Context _context, List<RestaurantListItem> _poiList) {
        super(_context, _poiList, GoogleAdsManager.RestaurantListAdZoneType.HOTPOT);
    }

    @Override
    protected iRestaurantListCell newCellForList() {
        HotpotListCell v = new HotpotListCell(mContext);
        // Each row fills the list width and wraps its content height, with no padding.
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        v.setPadding(0, 0, 0, 0);

        return v;
    }
}
