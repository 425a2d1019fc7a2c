package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;

/**
 * Base for overview views bound to one RestaurantDetail. Subclasses build themselves in init and
 * redraw in restaurantDetailUpdated.
 */
public abstract class OverviewRelativeBaseView extends RelativeLayout {

	protected RestaurantDetail detail = null;
	
	public OverviewRelativeBaseView(Context context) {
		super(context);
	}

	public OverviewRelativeBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverviewRelativeBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected abstract void init(AttributeSet attrs);
	
	public void setRestaurantDetail(RestaurantDetail _detail) {
		// The field is set before the callback, so getRestaurantDetail already returns the new
		// value inside it. Null is passed through.
		detail = _detail;
		restaurantDetailUpdated(_detail);
	}
	
	public RestaurantDetail getRestaurantDetail() {
		return detail;
	}
	
	/**
	 * Child view may use poi id to predicate whether it should apply this data
	 * to the view.
	 * 
	 * @param _poiId poi id to match
	 * @return Null if it does not match the poi id, otherwise the current
	 *         restaurant detail
	 */
	public RestaurantDetail findBookmarkDetailByPoiId(String _poiId) {
		RestaurantDetail bd = null;

		if (_poiId != null) {
			if (detail != null && detail.poiId != null && detail.poiId.equals(_poiId)) {
				bd = detail;
			}
		}

		return bd;
	}

	protected abstract void restaurantDetailUpdated(RestaurantDetail _detail);

	/**
	 * Only drops the reference; restaurantDetailUpdated is not called.
	 */
	public void destory() {
		detail = null;
	}
}
