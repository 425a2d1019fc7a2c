/*
 * Builds the panel listing the restaurants picked on the map: one row per selected item, numbered
 * by its place in the full result list, plus a count line. A single selection goes straight into
 * the list. Several are stacked in a vertical container, and more than two are wrapped in a
 * fixed-height ScrollView.
 */
package com.norvitix.android.cn.activity.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MapRestaurantListView extends LinearLayout {

	private TextView amount;

	private LinearLayout restaurantList;

	private LinearLayout restaurantContainer;

	public MapRestaurantListView(Context context) {
		super(context);
		init();
	}

	public MapRestaurantListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi") public MapRestaurantListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_restaurant_list_on_map, this);
		amount = (TextView) findViewById(R.id.layout_amount_tv);
		restaurantList = (LinearLayout) findViewById(R.id.restaurant_list_ll);
	}

	/**
	 * A null full list returns before anything is cleared, so the earlier rows stay. A null
	 * selection clears the rows and returns, leaving the count line as it was.
	 */
	@SuppressLint("NewApi") public void showRestaurants(List<RestaurantListItem> selectRestaurants, ArrayList<RestaurantListItem> allRestaurants)
	{
		//add all restaurant item
		//change the height of RestaurantList view and let it scroll
		if(null == allRestaurants){ return; }

		this.restaurantList.removeAllViews();

		if(null == selectRestaurants){ return; }

		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if(1 == selectRestaurants.size())
		{
			addRestaurantCell(restaurantList, selectRestaurants.get(0), allRestaurants, para);
		}
		else
		{
			// The container stays invisible while rows are added and while it may be moved into
			// the scroller, and it is made visible only at the end.
			restaurantContainer = new LinearLayout(getContext());	
			restaurantContainer.setLayoutParams(para);
			restaurantContainer.setOrientation(LinearLayout.VERTICAL);
			restaurantContainer.setVisibility(View.INVISIBLE);
			restaurantList.addView(restaurantContainer);
			for (RestaurantListItem item : selectRestaurants) {
				// Null entries are skipped, and addRestaurantCell leaves out items missing from
				// allRestaurants, so there can be fewer rows than selected items.
				if(null == item) { continue; }
				addRestaurantCell(restaurantContainer, item, allRestaurants, para);
			}

			restaurantContainer.getHeight();

			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			
			// With two items the container stays in the list and grows to fit. With three or more
			// it is moved into a ScrollView whose height comes from map_view_mListViewHeight. It
			// has to be removed first, because a view can have only one parent.
			if (selectRestaurants.size() > 2) {
				restaurantList.removeView(restaurantContainer);

				ScrollView scroller = new ScrollView(getContext());
				int height3 = (int)getResources().getDimension(R.dimen.map_view_mListViewHeight);
				LinearLayout.LayoutParams scrollerPara = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height3);
				scroller.setLayoutParams(scrollerPara);
				scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
				scroller.setFadingEdgeLength(0);
				scroller.addView(restaurantContainer);
				restaurantList.addView(scroller);
			}
			restaurantContainer.setVisibility(View.VISIBLE);			
		}

		String amountText = null;
		// The _cn string is used only when the stored region is "0", the language is "2" and more
		// than one item is selected; otherwise the default string applies.
		boolean HKAndCN=SettingManager.getStringFromPreference("CurrentRegion").equals("0")&&SettingManager.getStringFromPreference("CurrentLanguage").equals("2");
		if (HKAndCN&&selectRestaurants.size()>1){
			amountText = getResources().getString(R.string.map_search_number_of_list_cn);
		}

		if (amountText ==null){
			amountText = getResources().getString(R.string.map_search_number_of_list);
		}

		// The count is the selection size, which includes null or unlisted items that got no row;
		// a selection of 3 fills the format with "3".
		amountText = String.format(amountText, "" + selectRestaurants.size());
		if(!StringUtil.isStringNullOrNoLength(amountText))			
		{
			amount.setText(amountText);
			amount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds a row for item to holder, numbered by its position in allRestaurants; an item missing
	 * there gets no row.
	 */
	private void addRestaurantCell(ViewGroup holder, RestaurantListItem item, List<RestaurantListItem> allRestaurants, LinearLayout.LayoutParams para)
	{
		int index = allRestaurants.indexOf(item);
		if(index >= 0)
		{
			MapRestaurantListCell cell = new MapRestaurantListCell(getContext());
			cell.loadDetail(item, index);
			cell.setLayoutParams(para);
			holder.addView(cell);
		}
		else
		{
			Log.d("MapRestaurantListView", "RestaurantListItem not found");
		}
	}
}
