/*
 * One detail row with a title, a description and an indicator image, inflated from a layout.
 * setContent fills the two texts. setOnClickListener sends clicks to the inner root and reveals
 * the indicator, so the indicator appears only on rows that were given a listener. setTheme picks
 * the title's text appearance from a theme id.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;

public class RestaurantDetailItemCell extends RelativeLayout {
	private RelativeLayout	root;
	private TextView		title;
	private TextView		description;
	private ImageView		indicator;
	
	public RestaurantDetailItemCell(Context context) {
		super(context);
		init();
	}
	
	public RestaurantDetailItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RestaurantDetailItemCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_restaurant_detail_grid_item_cell, this);
		
		root = (RelativeLayout) findViewById(R.id.restaurantDetailGridItemRoot);
		title = (TextView) findViewById(R.id.restaurantDetailGridItemTitle);
		description = (TextView) findViewById(R.id.restaurantDetailGridItemDescription);
		indicator = (ImageView) findViewById(R.id.restaurantDetailGridItemIndicator);
	}
	
	public void setContent(String ttl, String desc) {
		title.setText(ttl);
		description.setText(desc);
	}
	
	/**
	 * Overrides View.setOnClickListener so the listener lands on the inflated root, not this outer
	 * layout; the indicator becomes visible even when l is null.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		root.setOnClickListener(l);
		indicator.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Ids 201, 202 and any unlisted id all give eatFoodTitleColor; 203 gives infoTitleColor and
	 * 204 gives arrivalTitleColor.
	 */
	public void setTheme(int themeID) {
		// FIXME change to define
		switch (themeID) {
			case 201:
				title.setTextAppearance(getContext(), R.style.eatFoodTitleColor);
				break;
			case 202:
				title.setTextAppearance(getContext(), R.style.eatFoodTitleColor);
				break;
			case 203:
				title.setTextAppearance(getContext(), R.style.infoTitleColor);
				break;
			case 204:
				title.setTextAppearance(getContext(), R.style.arrivalTitleColor);
				break;
			default:
				title.setTextAppearance(getContext(), R.style.eatFoodTitleColor);
		}
	}
	
}
