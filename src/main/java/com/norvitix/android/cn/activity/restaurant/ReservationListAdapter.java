/*
 * Takes a list of restaurant items and a context and passes both to the shared restaurant list
 * base adapter, with the ad zone fixed to the reservation type.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;

import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

import java.util.List;

public class ReservationListAdapter extends RestaurantListBaseAdapter {
    public ReservationListAdapter(Context _context, List<RestaurantListItem> _poiList) {
        super(_context, _poiList, GoogleAdsManager.RestaurantListAdZoneType.RESERVATION);
    }
}
