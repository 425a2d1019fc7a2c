/*
 * A special-info row that links to a restaurant's buffet or hotpot listing. setDetailItem keeps
 * the listing, copies the restaurant's id, names and door photo into a RestaurantListItem, and
 * adds a centered, themed label to the base cell's emptied root. onClicked then logs an analytics
 * event and opens the buffet or hotpot screen with that item. Only a listingType of "buffet"
 * selects the buffet path; every other value is treated as hotpot.
 */
package com.norvitix.android.cn.activity.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.restaurant.BuffetDetailActivity;
import com.norvitix.android.cn.activity.restaurant.HotpotDetailActivity;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.model.poi_detail.ListingItem;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;

import java.util.HashMap;

public class OverviewSpecialInfoDetailListCell extends OverviewSpecialInfoListBaseCell {
	private ListingItem detail;
	private RestaurantListItem item;

	@SuppressLint("NewApi")
	public OverviewSpecialInfoDetailListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public OverviewSpecialInfoDetailListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public OverviewSpecialInfoDetailListCell(Context context) {
		super(context);
		this.init();
	}

	private void init() {
		// Empties the base layout's root so that the label built in setDetailItem is what it
		// shows.
		this.root.removeAllViews();
	}

	@Override
	protected void onClicked(View v) {
		// Clicks before setDetailItem has run do nothing.
		if (null == detail) {
			return;
		}
		if (null == item) {
 			return;
 		}

		boolean isBuffetType = detail.listingType.equals("buffet");

		HashMap<String, String> detailDict = new HashMap<String, String>();
		detailDict.put("POIID", this.item.poiId);
		if (isBuffetType) {
			GAManager.getInstance().trackEvent(this.getContext(), "SR2 related", "or.poi.viewbuffet", detailDict);
		} else {
			GAManager.getInstance().trackEvent(this.getContext(), "SR2 related", "or.poi.viewhotpot", detailDict);
		}

		// The context must be an Activity, or the cast that starts the screen fails.
		Intent intent = new Intent(this.getContext(), isBuffetType ? BuffetDetailActivity.class : HotpotDetailActivity.class);
		Bundle b = new Bundle();
		b.putParcelable("restaurant_detail", this.item);
		intent.putExtras(b);
		((Activity)this.getContext()).startActivity(intent);

	}

	public void setDetailItem(ListingItem listingItem, RestaurantDetail restaurantDetail) {
		this.detail = listingItem;

		this.item = new RestaurantListItem();
		this.item.poiId = restaurantDetail.poiId;
		this.item.nameLang1 = restaurantDetail.nameLang1;
		this.item.nameLang2 = restaurantDetail.nameLang2;
		// The large door photo fills the item's square-photo field.
		this.item.doorPhotoSquare= restaurantDetail.doorPhotoLarge;

		TextView content = new TextView(this.getContext());
		// The label text is the buffet string for "buffet" and the hotpot string otherwise.
		content.setText(this.getResources().getString(listingItem.listingType.equals("buffet") ? R.string.SJR002_listing_type_buffet : R.string.SJR002_listing_type_hotpot));
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		int DIP5 = (int)getResources().getDimension(R.dimen.DIP5);
		int DIP10 = (int)getResources().getDimension(R.dimen.DIP10);
		// The margins are DIP10 on the left and right and DIP5 on the top and bottom, read from
		// the dimension resources.
		para.setMargins(DIP10, DIP5, DIP10, DIP5);
		content.setLayoutParams(para);
		content.setGravity(Gravity.CENTER);
		// White large text is the default; setTheme replaces it with red whenever RMS detail is
		// present.
		content.setTextAppearance(this.getContext(), R.style.Or_White_Large_Font);

		// Without RMS detail, the label keeps its white text on the common rounded background.
		if (restaurantDetail.rMSDetail != null) {
			setTheme(restaurantDetail.rMSDetail.getPoiThemeID(), content);
		} else {
 			content.setBackgroundResource(R.drawable.m_rounded_common);
		}

		this.root.setPadding(0, 0, 0, DIP5);
		this.root.addView(content);
	}
	
	// background and text style by restaurant theme id
	public void setTheme(int themeid, TextView txt)
	{
		// Ids 201 to 204 select the Chinese, international, Japanese and Western backgrounds; any
		// other id uses the Chinese one. Every case sets the same red large text.
		switch(themeid){
			case 201:
				txt.setBackgroundResource(R.drawable.m_rounded_chinese);
				txt.setTextAppearance(this.getContext(), R.style.Or_Red_Large_Font);
				break;
			case 202:
				txt.setBackgroundResource(R.drawable.m_rounded_international);
				txt.setTextAppearance(this.getContext(), R.style.Or_Red_Large_Font);
				break;
			case 203:
				txt.setBackgroundResource(R.drawable.m_rounded_japanese);
				txt.setTextAppearance(this.getContext(), R.style.Or_Red_Large_Font);
				break;
			case 204:
				txt.setBackgroundResource(R.drawable.m_rounded_western);
				txt.setTextAppearance(this.getContext(), R.style.Or_Red_Large_Font);
				break;
			default:
				txt.setBackgroundResource(R.drawable.m_rounded_chinese);
				txt.setTextAppearance(this.getContext(), R.style.Or_Red_Large_Font);
				break;
		}
	}

}
