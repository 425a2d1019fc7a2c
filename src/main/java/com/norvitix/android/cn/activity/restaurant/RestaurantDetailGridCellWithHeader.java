/*
 * A card with an optional header above a vertical list of title and description rows. init
 * inflates the card and finds Root and the header views. setHeader() hides the header and
 * setHeader(title) shows it. addItem appends rows to Root, with a divider before every row except
 * the first, so the list reads item, divider, item.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.util.StringUtil;

public class RestaurantDetailGridCellWithHeader extends RestaurantDetailGridCellBase {
	
	protected LinearLayout Root;
	protected ImageView		headerBackground;
	protected TextView		headerTitle;
	
	public RestaurantDetailGridCellWithHeader(Context context) {
		super(context);
		init();
	}
	
	public RestaurantDetailGridCellWithHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RestaurantDetailGridCellWithHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Called from each constructor; a subclass override runs before the subclass's own field
	 * initializers.
	 */
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_restaurant_detail_grid_cell_with_header, this);
		
		Root = (LinearLayout) findViewById(R.id.restaurantDetailGridCellWithHeaderRoot);
		headerBackground = (ImageView) findViewById(R.id.restaurantDetailGridCellWithHeaderBackground);
		headerTitle = (TextView) findViewById(R.id.restaurantDetailGridCellWithHeaderTitle);
	}
	
	public void setHeader() {
		if (headerBackground != null) {
			headerBackground.setVisibility(View.GONE);
		}
		if (headerTitle != null) {
			headerTitle.setVisibility(View.GONE);
		}
	}
	
	public void setHeader(String title) {
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (headerBackground != null) {
			headerBackground.setImageResource(R.drawable.icon_detail_grouptitle);
			headerBackground.setVisibility(View.VISIBLE);
		}
		if (headerTitle != null) {
			headerTitle.setText(title);
			headerTitle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns null and adds nothing when either string is empty by StringUtil.isStringEmpty; for
	 * example, a title of "Hours" with an empty description leaves Root unchanged. The first
	 * accepted row gets no divider, and each later row gets one before it.
	 */
	public RestaurantDetailItemCell addItem(String title, String description) {
		if (StringUtil.isStringEmpty(title) || StringUtil.isStringEmpty(description)) {
			return null;
		}
		
		if (containsItem(Root)) {
			addDivider(Root);
		}
		
		RestaurantDetailItemCell item = new RestaurantDetailItemCell(getContext());
		item.setContent(title, description);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Row is inset by top_margin_20dp on the left and right.
		para.setMargins((int) getResources().getDimension(R.dimen.top_margin_20dp), 0, (int) getResources().getDimension(R.dimen.top_margin_20dp), 0);
		item.setLayoutParams(para);
		Root.addView(item);
		
		return item;
	}
	
	/**
	 * The listener is attached only when a row was created, and through
	 * RestaurantDetailItemCell.setOnClickListener, which also shows that row's indicator.
	 */
	public void addItem(String title, String description, View.OnClickListener l) {
		RestaurantDetailItemCell item = addItem(title, description);
		if (item != null) {
			item.setOnClickListener(l);
		}
	}
	
}
