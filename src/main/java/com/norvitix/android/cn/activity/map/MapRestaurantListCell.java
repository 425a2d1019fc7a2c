/*
 * Inflates one row of the restaurant list shown on the map, fills it from a RestaurantListItem,
 * and on a tap asks the hosting RestaurantListOnMapActivity to show that item's overview page. A
 * tap does nothing until loadDetail has stored an item, because itemClicked returns early while
 * restaurantItem is null.
 */
package com.norvitix.android.cn.activity.map;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.model.PromotionObject;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

public class MapRestaurantListCell extends RelativeLayout{
	
	protected RelativeLayout root;

	protected ImageView pin;

	protected TextView index;

	protected TextView address;

	protected TextView title;

	protected TextView smileCount;

	protected TextView cryCount;

	protected ImageView ae;

	protected RestaurantListItem restaurantItem;

	public MapRestaurantListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();		
	}

	public MapRestaurantListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();	
	}

	public MapRestaurantListCell(Context context) {
		super(context);
		init();	
	}

	/**
	 * Every constructor calls this, so child views are looked up right after the layout is
	 * inflated into the cell; the click listener sits on the inner box rather than on the cell
	 * itself.
	 */
	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_restaurant_list_on_map_cell, this);
		root = (RelativeLayout) findViewById(R.id.layout_box);
		pin = (ImageView) findViewById(R.id.layout_pin_icon);
		index = (TextView) findViewById(R.id.map_pin_index_tv);
		title = (TextView) findViewById(R.id.layout_restaurant_title_tv);
		address = (TextView) findViewById(R.id.layout_restaurant_address_tv);
		smileCount = (TextView) findViewById(R.id.smile_count_tv);
		cryCount = (TextView) findViewById(R.id.cry_count_tv);
		ae = (ImageView) findViewById(R.id.badge_iv);

		root.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MapRestaurantListCell.this.itemClicked();
			}
		});
		root.setClickable(true);
	}

	public boolean shouldShowAEContent = false;
	/**
	 * index is zero-based and the pin shows index + 1. From index 99 on, which would show 100, the
	 * small pin is used and the number is hidden; index 98 shows 99 on the big pin. A null item
	 * leaves the cell unchanged.
	 */
	public void loadDetail(RestaurantListItem item, int index)
	{
		if(null != item)
		{
			this.restaurantItem = item;
			if(index + 1 >= 100)
			{
				pin.setImageResource(R.drawable.map_pin_small);
				this.index.setVisibility(View.GONE);
			}
			else
			{
				pin.setImageResource(R.drawable.map_pin_big);
				this.index.setText("" + (index + 1));
			}


			String ttl = RestaurantManager.getFormattedPoiName(restaurantItem);
			String addr = RestaurantManager.getFormattedPoiAddress(restaurantItem, RestaurantManager.AddressFormatType.SR2_MAP);
			title.setText(ttl);
			address.setText(addr);
			smileCount.setText(item.scoreSmile);
			cryCount.setText(item.scoreCry);

			// The badge is hidden first and shown only when some promotion has id "3".
			ae.setVisibility(View.GONE);

			for (PromotionObject promotion : item.promotionArray) {
				if(promotion.promotionId.equals("3"))
				{
					this.ae.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	public void itemClicked()
	{
		if(null == this.restaurantItem ){ return; }
		// The cast assumes the cell's context is an Activity; the overview page opens only when
		// that activity is a RestaurantListOnMapActivity.
		Activity a = (Activity)this.getContext();
		if (a instanceof RestaurantListOnMapActivity){
			((RestaurantListOnMapActivity)a).showOverviewPage(this.restaurantItem);
		}
	}
}
