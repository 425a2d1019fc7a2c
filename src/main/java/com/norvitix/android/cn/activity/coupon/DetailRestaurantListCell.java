/*
 * One row showing a location's name and address. updateFromPoiItem copies the item's poiId into
 * the public ID that DetailRestaurantList compares when reusing rows, and formats the name and
 * address through RestaurantManager using the SR2_COUPON address format.
 */
package com.norvitix.android.cn.activity.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.model.coupon.PoiItem;

public class DetailRestaurantListCell extends RelativeLayout {
	private TextView poiName;
	private TextView poiAddress;

	/**
	 * Starts as an empty string, so comparisons against it do not throw before the first update;
	 * afterwards it holds the item's poiId, which may be null.
	 */
	public String ID = "";

	public DetailRestaurantListCell(Context context) {
		super(context);
		init();
	}

	public DetailRestaurantListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DetailRestaurantListCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detail_restaurant_list_cell, this);

		poiName = (TextView) findViewById(R.id.poiName);
		poiAddress = (TextView) findViewById(R.id.poiAddress);
	}

	public void updateFromPoiItem(PoiItem item) {
		// A null item leaves the ID and both texts unchanged.
		if (null == item) {
			return;
		}

		ID = item.poiId;
		poiName.setText(RestaurantManager.getFormattedPoiName(item));
		poiAddress.setText(RestaurantManager.getFormattedPoiAddress(item, RestaurantManager.AddressFormatType.SR2_COUPON));
	}
}
