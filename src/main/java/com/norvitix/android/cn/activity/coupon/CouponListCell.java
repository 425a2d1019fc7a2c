/*
 * Draws one coupon row. init inflates the row layout, looks up its child views and picks the
 * exclusive and table-map badge images by the saved language; updateFromCouponDetail then fills
 * those views from a CouponDetail. The adapter reuses one cell for many coupons, so each bind
 * overwrites the views it touches. setIsMycoupon must be called before binding, because it
 * switches the discount label to a redemption state.
 */
package com.norvitix.android.cn.activity.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.StringUtil;

public class CouponListCell extends RelativeLayout {
	private CustomImageView titleImg;
	private ImageView flag;
	private TextView discount;
	private TextView title;
	private TextView poi;
	private TextView valid;
	private ImageView exclusive;
	private ImageView tableMap;

	private boolean isMyCoupon = false;

	public CouponListCell(Context context) {
		super(context);
		init();
	}

	public CouponListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CouponListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setIsMycoupon(boolean isMycoupon) {
		this.isMyCoupon = isMycoupon;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.coupon_list_item_cell, this);

		titleImg = (CustomImageView) findViewById(R.id.coupon_list_cell_img);
		flag = (ImageView) findViewById(R.id.coupon_list_cell_type_flag);
		discount = (TextView) findViewById(R.id.coupon_list_cell_discount);
		title = (TextView) findViewById(R.id.coupon_list_cell_title);
		poi = (TextView) findViewById(R.id.coupon_list_cell_subtitle);
		valid = (TextView) findViewById(R.id.coupon_list_cell_valid);

		exclusive = (ImageView) findViewById(R.id.coupon_list_cell_exclusive_flag);
		tableMap = (ImageView) findViewById(R.id.coupon_list_cell_tablemap_flag);

		// Language value "2" selects the cn badge images and any other value the en ones. This
		// runs only at creation, so a language change shows only in cells built afterwards.
		if (SettingManager.getStringFromPreference("CurrentLanguage").equals("2")) {
			if(exclusive!=null){
				exclusive.setImageResource(R.drawable.coupon_exclusive_cn);
			}
			if(tableMap!=null){
				tableMap.setImageResource(R.drawable.coupon_tablemap_cn);
			}
		} else {
			if(exclusive!=null){
				exclusive.setImageResource(R.drawable.coupon_exclusive_en);
			}
			if(tableMap!=null){
				tableMap.setImageResource(R.drawable.coupon_tablemap_en);
			}
		}
	}

	public void updateFromCouponDetail(CouponDetail couponDetail) {
		this.invalidate();
		Log.d("CouponListCell", "updateFromCouponDetail");
		// Each view is null-checked, so a layout that omits one still binds the rest.
		if (title != null) {
			title.setText(couponDetail.couponTitle());
		}

		if (poi != null) {
			if (!isMyCoupon) {
				poi.setText(couponDetail.getPoiName());
			} else {
				poi.setText(couponDetail.getPoiName());
			}
		}

		if (valid != null) {
			valid.setText(couponDetail.expiryDate);
		}

		if (exclusive != null) {
			if (couponDetail.isExclusive.equals("1")) {
				exclusive.setVisibility(View.VISIBLE);
			} else {
				exclusive.setVisibility(View.GONE);
			}
		}

		if (tableMap != null) {
			if (couponDetail.isTableMap.equals("1")) {
				tableMap.setVisibility(View.VISIBLE);
			} else {
				tableMap.setVisibility(View.GONE);
			}
		}

		// Type 2 shows the free flag, 5 the promo flag and any other number the discount flag. A
		// non-numeric type leaves the flag image from whichever coupon the cell showed last.
		if (flag != null) {
			try {
				int couponType = Integer.parseInt(couponDetail.couponType);
				if (couponType == 2)
					flag.setImageResource(R.drawable.coupon_free);
				else if (couponType == 5)
					flag.setImageResource(R.drawable.coupon_promo);
				else
					flag.setImageResource(R.drawable.coupon_disc);
			} catch (NumberFormatException e) {
			}
		}

		if (discount != null) {
			// In my-coupon mode the label shows a state, checked in the order expired, quota
			// filled, redeemed; a coupon matching none hides the label. Otherwise the label shows
			// the discount text and is hidden when that text is empty.
			if (isMyCoupon) {
				if (couponDetail.isExpired()) {
					discount.setText(this.getResources().getString(R.string.my_coupon_list_state_expired));
					discount.setVisibility(View.VISIBLE);
				} else if (couponDetail.isQuotaFilled()) {
					discount.setText(this.getResources().getString(R.string.my_coupon_list_state_quota_filled));
					discount.setVisibility(View.VISIBLE);
				} else if (couponDetail.isRedeemed()) {
					discount.setText(this.getResources().getString(R.string.my_coupon_list_state_redeemed));
					discount.setVisibility(View.VISIBLE);
				} else {
					discount.setVisibility(View.GONE);
				}
			} else {
				if (StringUtil.isStringEmpty(couponDetail.discountText())) {
					discount.setVisibility(View.GONE);
				} else {
					discount.setVisibility(View.VISIBLE);
					discount.setText(couponDetail.discountText());
				}
			}
		}

		if (titleImg != null) {
			titleImg.loadImageFromUrl(couponDetail.couponImageLarge);
		}

	}
}
