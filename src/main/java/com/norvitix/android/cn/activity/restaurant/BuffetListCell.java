/*
 * A list row for a buffet restaurant. init inflates detail_item_buffet into this view and binds
 * its children to fields, many of them inherited from RestaurantListBaseCell, and updateFromItem
 * then fills them from a RestaurantListItem. A null item clears the image, the price lines, the
 * award and the three description grids, then returns. A priority item gets a tinted background, a
 * theme line and orange separators, and any other item gets white, no theme and plain separators.
 * Any exception while binding is printed and swallowed, so a failed update can leave the row
 * partly changed.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.StringUtil;

public class BuffetListCell extends RestaurantListBaseCell {

	/**
	 * The day price text and its sun icon are shown or hidden together by setNumber.
	 */
	protected TextView day;
	protected ImageView dayImg;

	/**
	 * The night price text and its moon icon, paired the same way as the day views.
	 */
	protected TextView night;
	protected ImageView nightImg;

	/**
	 * The theme line shows only for priority items; initSep is the separator whose visibility
	 * depends on the three grids below it.
	 */
	protected TextView theme;
	protected ImageView initSep;
	
	public BuffetListCell(Context context) {
		super(context);
	}

	public BuffetListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuffetListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Every findViewById must run after the inflate, because it searches the children that the
	 * inflate attaches to this cell.
	 */
	@Override
	protected void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.detail_item_buffet, this);

		image = (CustomImageView) findViewById(R.id.buffet_cell_img);
		award = (ImageView) findViewById(R.id.buffet_cell_icon);

		title = (TextView) findViewById(R.id.buffet_cell_title);
		costAndType = (TextView) findViewById(R.id.buffet_cell_cat_cost);
		theme = (TextView) findViewById(R.id.buffet_cell_theme);
		
		day = (TextView) findViewById(R.id.buffet_cell_day);
		dayImg = (ImageView) findViewById(R.id.buffet_cell_daySun);
		night = (TextView) findViewById(R.id.buffet_cell_night);
		nightImg = (ImageView) findViewById(R.id.buffet_cell_nightMoon);
		board = (ImageView) findViewById(R.id.buffet_cell_board);
		ae = (ImageView) findViewById(R.id.buffet_cell_ae);

		initSep = (ImageView) findViewById(R.id.buffet_cell_sep);

		citiGrid = findViewById(R.id.buffet_citi_grid);
		citiText = (TextView) findViewById(R.id.buffet_citi_grid_text);
		citiSep = (ImageView) findViewById(R.id.buffet_citi_sep);

		couponGrid = findViewById(R.id.buffet_coupon_grid);
		couponText = (TextView) findViewById(R.id.buffet_coupon_grid_text);
		couponSep = (ImageView) findViewById(R.id.buffet_coupon_sep);

		tablemapGrid = findViewById(R.id.buffet_tablemap_grid);
		tablemapText = (TextView) findViewById(R.id.buffet_tablemap_grid_text);

		listDivider = (ImageView) findViewById(R.id.buffet_cell_divider);
	}

	@Override
	public void updateFromItem(RestaurantListItem item, int pos) {

		try {
			if (null == item) {
				if (null != image) {
					image.loadImageFromUrl(null);
				}

				// With no item, empty or null values hide the price lines and clear the award and
				// grids, and myItem keeps its earlier value.
				setNumber(null, null);
				setAwardStatus(null);
				setCitiDesc(null);
				setCouponDesc(null);
				setTablemapDesc(null);
				
				return;
			}
			myItem = item;

			if (null != title) {
				title.setText(item.fullName());
			}
			
			if (null != costAndType) {
				costAndType.setText(item.categoryList());
			}
			
			// The string "1" marks a priority listing, and every other value takes the white
			// style.
			if (item.isPriorityList.equals("1")) {
				setBackgroundColor(0xFFF3E8D7);

				setTheme(item.themeTitle);

				initSep.setImageResource(R.drawable.list_restaurant_sep_4orange);
				couponSep.setImageResource(R.drawable.list_restaurant_sep_4orange);
				citiSep.setImageResource(R.drawable.list_restaurant_sep_4orange);

				listDivider.setImageResource(R.drawable.list_restaurant_sep_b);
			} else {
				setBackgroundColor(Color.WHITE);

				setTheme("");

				initSep.setImageResource(R.drawable.list_restaurant_sep);
				couponSep.setImageResource(R.drawable.list_restaurant_sep);
				citiSep.setImageResource(R.drawable.list_restaurant_sep);

				listDivider.setImageResource(R.drawable.list_restaurant_sep_a);
			}

			// A price line is built only when both its type and its price are non-empty. For
			// example, type Lunch with price 188 gives Lunch, a space, then the currency_price
			// string formatted with 188. Otherwise the line stays empty, and setNumber hides it.
			String day_price = "";
			if (!StringUtil.isStringEmpty(item.dayBuffetType) && !StringUtil.isStringEmpty(item.dayBuffetPrice)) {
				day_price = item.dayBuffetType + " " + String.format(getContext().getResources().getString(R.string.currency_price), item.dayBuffetPrice);
			}

			String night_price = "";
			if (!StringUtil.isStringEmpty(item.nightBuffetType) && !StringUtil.isStringEmpty(item.nightBuffetPrice)) {
				night_price = item.nightBuffetType + " " + String.format(getContext().getResources().getString(R.string.currency_price), item.nightBuffetPrice);
			}

			setNumber(day_price, night_price);
			
			if (null != image) {
				image.loadImageFromUrl(item.doorPhotoSquare);
			}

			setAwardStatus(item.awardStatus);
			
			setCouponDesc(item.couponDesc());
			setTablemapDesc(item.tableMapDesc());
			
			// The grid check below must come after these calls, because it reads the visibility
			// the grids have once they have run.
			setPromotionIdAndNoticeCount(item.promotionArray,item.noticeCount);
			
			// the separator is hidden only when all three grids exist and are gone
			boolean costSepVisible = true;
			if ((citiGrid != null && citiGrid.getVisibility() == View.GONE) && 
			  (null != couponGrid && couponGrid.getVisibility() == View.GONE) &&
			  (null != tablemapGrid && tablemapGrid.getVisibility() == View.GONE)) {
				costSepVisible = false;
			}
			
			// For example, if only the coupon grid is visible, costSepVisible stays true and the
			// separator shows.
			initSep.setVisibility(costSepVisible ? View.VISIBLE : View.GONE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * left is the day line and right is the night line. An empty or null string hides both the
	 * text and the icon of that line, and each view is null-checked so that a layout without it
	 * still binds.
	 */
	protected void setNumber(String left, String right) {

		if (StringUtil.isStringEmpty(left)) {
			if (null != this.day) {
				day.setVisibility(View.GONE);
			}
			
			if (null != this.dayImg) {
				dayImg.setVisibility(View.GONE);
			}
			
		} else {
			if (null != this.day) {
				day.setVisibility(View.VISIBLE);
				day.setText(left);
			}
			
			if (null != this.dayImg) {
				dayImg.setVisibility(View.VISIBLE);
			}

		}

		if (StringUtil.isStringEmpty(right)) {
			if (null != this.night) {
				night.setVisibility(View.GONE);
			}
			
			if (null != this.nightImg) {
				nightImg.setVisibility(View.GONE);
			}
			
		} else {
			if (null != this.night) {
				night.setVisibility(View.VISIBLE);
				night.setText(right);
			}
			
			if (null != this.nightImg) {
				nightImg.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * An empty or null s hides the theme view. A non-empty s shows the view and sets its text.
	 */
	protected void setTheme(String s) {
		if (StringUtil.isStringEmpty(s)) {
			if (null != theme) {
				theme.setVisibility(View.GONE);
			}
		} else {
			if (null != theme) {
				theme.setVisibility(View.VISIBLE);
				theme.setText(s);
			}
		}
	}
	
}
