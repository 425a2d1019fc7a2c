/*
 * Base for detail grid cells, with two helpers for rows stacked in a LinearLayout. containsItem
 * tells whether any RestaurantDetailItemCell is already present, and addDivider appends a
 * stretched separator image, so subclasses can put a divider between rows but never before the
 * first.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.R;

public class RestaurantDetailGridCellBase extends RelativeLayout {
	public RestaurantDetailGridCellBase(Context context) {
		super(context);
	}
	
	public RestaurantDetailGridCellBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RestaurantDetailGridCellBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Despite the variable names, DIP5 holds top_margin_10dp and is used for top and bottom, while
	 * DIP10 holds top_margin_15dp and is used for left and right; FIT_XY stretches the separator
	 * across its width.
	 */
	protected void addDivider(LinearLayout Root) {
		ImageView img = new ImageView(getContext());
		img.setImageResource(R.drawable.line_detail_separator_il);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int DIP5 = (int) getResources().getDimension(R.dimen.top_margin_10dp);
		int DIP10 = (int) getResources().getDimension(R.dimen.top_margin_15dp);
		para.setMargins(DIP10, DIP5, DIP10, DIP5);
		img.setLayoutParams(para);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		Root.addView(img);
	}
	
	/**
	 * Scans every child and returns false for an empty layout. Dividers are plain ImageViews, so
	 * they never count as items.
	 */
	protected boolean containsItem(LinearLayout Root) {
		int count = Root.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = Root.getChildAt(i);
			if (view instanceof RestaurantDetailItemCell) {
				return true;
			}
		}
		return false;
	}
	
}
