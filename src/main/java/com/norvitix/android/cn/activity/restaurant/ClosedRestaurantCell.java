/*
 * A list item that keeps a show flag, toggled by onClick, and always reports itself as not closed.
 */
package com.norvitix.android.cn.activity.restaurant;

import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

public class ClosedRestaurantCell extends RestaurantListItem {

	private boolean show = false;
	
	
	public boolean isChecked()
	{
		return show;
	}
	
	public void onClick()
	{
		show = ! show;
	}
	
	@Override
	public boolean isClosed() {

		return false;
	}
	
}
