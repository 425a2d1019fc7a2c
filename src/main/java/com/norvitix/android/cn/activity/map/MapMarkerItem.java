/*
 * Groups the restaurant list items that share one map location under a key. The first item added
 * sets the marker's latitude, longitude and grouping index, and later items only join the list.
 */
package com.norvitix.android.cn.activity.map;

import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

import java.util.ArrayList;
import java.util.List;

public class MapMarkerItem {

	public String locationKey;

	public float latitude = (float)0.0;

	public float longitude = (float)0.0;

	public int index = 0;
	
	private boolean isFirst = true;
	
	private List<RestaurantListItem> restaurants = new ArrayList<RestaurantListItem>();
	
	public MapMarkerItem(String hashKey)
	{
		locationKey = hashKey;
	}

	public List<RestaurantListItem> getRestaurantListItems()
	{
		return restaurants;
	}

	public void AddRestaurantItem(RestaurantListItem item)
	{
		if(isFirst)
		{
			latitude = item.mapLatitude;
			longitude = item.mapLongitude;
			index = item.mapGroupingIndex;
			isFirst = false;
		}
		// Items already present, judged by equals, are not added again, so size counts distinct
		// items.
		if(!restaurants.contains(item)){
			restaurants.add(item);
		}
	}
	public int size()
	{
		return restaurants.size();
	}
}
