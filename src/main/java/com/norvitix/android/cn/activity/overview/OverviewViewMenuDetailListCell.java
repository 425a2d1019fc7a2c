/*
 * A list cell that replaces the base cell's content with one centered text view and, when clicked,
 * opens FoodCardActivity with the restaurant's food-card data. setMeunItem stores the restaurant
 * detail and builds the label; onClicked reads that stored detail, so setMeunItem has to run
 * before any click. The label's background and text style follow the restaurant's theme id when
 * rMS data is present.
 */
package com.norvitix.android.cn.activity.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.activity.detailinfo.RMSDetail;
import com.norvitix.android.cn.activity.foodcard.FoodCardActivity;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;

import java.io.Serializable;

public class OverviewViewMenuDetailListCell extends OverviewSpecialInfoListBaseCell {

	/**
	 * Stored by setMeunItem; onClicked dereferences it and its rMSDetail.
	 */
	private RestaurantDetail restaurantDetail;

	public OverviewViewMenuDetailListCell(final Context context) {
		super(context);
		init();
	}

	public OverviewViewMenuDetailListCell(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public OverviewViewMenuDetailListCell(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Removes whatever child views the base cell put in root, so only the label added by
		// setMeunItem is shown.
		root.removeAllViews();
	}

	/**
	 * _restaurantDetail must be non-null because its rMSDetail is read. The label fills root, with
	 * DIP10 side margins and DIP5 top and bottom margins.
	 */
	public void setMeunItem(final RMSDetail rmsDetail, RestaurantDetail _restaurantDetail) {
		this.restaurantDetail = _restaurantDetail;
		TextView content = new TextView(getContext());
		content.setText(getResources().getString(2131165588));

		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int DIP5 = (int) getResources().getDimension(2131296321);
		int DIP10 = (int) getResources().getDimension(2131296326);

		para.setMargins(DIP10, DIP5, DIP10, DIP5);
		content.setLayoutParams(para);
		content.setGravity(Gravity.CENTER);
		content.setTextAppearance(getContext(), 2131230857);

		root.setPadding(0, 0, 0, DIP5);
		
		// With rMS data the label is styled by theme id; otherwise it gets a fixed background and
		// keeps the text appearance set above.
		if (_restaurantDetail.rMSDetail != null) {
			setTheme(_restaurantDetail.rMSDetail.getPoiThemeID(), content);	
		} else {
			content.setBackgroundResource(2130837870);
		}

		root.addView(content);
	}

	@Override
	protected void onClicked(View v) {
		// Requires rMSDetail to be non-null and the food-card list to be non-empty, because
		// element 0 is sent as the initial selection. The theme id is passed as a String, and the
		// context must be an Activity for the cast.
		Intent intent = new Intent(getContext(), FoodCardActivity.class);
		intent.putExtra("RESTAURANT_NAME", restaurantDetail.name());
		intent.putExtra("RESTAURANT_LOGO", restaurantDetail.rMSDetail.getCorpLogoUrl());
		intent.putExtra("FOODCARD_ITEMS", restaurantDetail.rMSDetail.getFoodcards());
		intent.putExtra("FOODCARD_SELECTION", (Serializable) restaurantDetail.rMSDetail.getFoodcards().get(0));
		intent.putExtra("POITHEMEID", String.valueOf(restaurantDetail.rMSDetail.getPoiThemeID()));
		((Activity) getContext()).startActivity(intent);
	}
	
	/**
	 * Every case applies the same text appearance and only the background differs; unknown theme
	 * ids use the 201 background.
	 */
	public void setTheme(int themeid, TextView view) {
        switch (themeid) {
            case 201:
                view.setBackgroundResource(2130837826);
                view.setTextAppearance(getContext(), 2131230854);
                break;
            case 202:
                view.setBackgroundResource(2130837820);
                view.setTextAppearance(getContext(), 2131230854);
                break;
            case 203:
            	view.setBackgroundResource(2130837817);
            	view.setTextAppearance(getContext(), 2131230854);
                break;
            case 204:
                view.setBackgroundResource(2130837823);
                view.setTextAppearance(getContext(), 2131230854);
                break;
            default:
            	view.setBackgroundResource(2130837826);
            	view.setTextAppearance(getContext(), 2131230854);
        }
    }
}
