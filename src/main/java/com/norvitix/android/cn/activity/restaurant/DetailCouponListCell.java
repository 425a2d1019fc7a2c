/*
 * A clickable coupon row. Every constructor calls init, which inflates detail_item_coupon, binds
 * the children and makes the root clickable. setCouponItem stores the coupon and fills the
 * thumbnail, a fixed title string, the description and a flag icon chosen by coupon type; a null
 * coupon is ignored and the previous one stays. A tap on the root opens CouponDetailActivity with
 * the stored coupon. The hosting Context must be an Activity, because onClicked casts it.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.coupon.CouponDetailActivity;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.coupon.CouponDetail.CouponType;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

public class DetailCouponListCell extends RelativeLayout {

	// ***************************************************************************************************
	// Children UI
	// ***************************************************************************************************

	private CustomImageView icon;
	private TextView title;
	private TextView desc;	
	private ImageView flag;
	protected RelativeLayout root;

	/**
	 * The last coupon given to setCouponItem, read by onClicked when the row is tapped.
	 */
	private CouponDetail detail;

	public DetailCouponListCell(Context context) {
		super(context);

		init();
	}

	public DetailCouponListCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	@SuppressLint("NewApi")
	public DetailCouponListCell(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		init();
	}
	
	private void init() {
		
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.detail_item_coupon, this);

		root = (RelativeLayout) findViewById(R.id.detail_coupon_item_root);
		
		icon = (CustomImageView) findViewById(R.id.detail_coupon_item_img);
		title = (TextView) findViewById(R.id.detail_coupon_item_title);
		desc = (TextView) findViewById(R.id.detail_coupon_item_sub);
		flag = (ImageView) findViewById(R.id.detail_coupon_item_flag);
		
		// The click is handled on the inflated root and not on this layout, so taps on the row's
		// content reach onClicked.
		root.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClicked(v);
			}
		});
		
		root.setClickable(true);
	}

	public void setCouponItem(CouponDetail c) {

		if (null == c) {
			return;
		}

		detail = c;
		
		String _url = detail.couponThumbnail;
		// The title is always the same resource string, whatever the coupon; only the image and
		// the description vary.
		String _title = getResources().getString(R.string.coupon_my_item_desc);
		String _desc = detail.couponDesc();
		
		icon.loadImageFromUrl(_url);
		title.setText(_title);
		desc.setText(_desc);
		
		// An empty couponType gives FreeMobile. Otherwise the parsed integer is mapped by
		// CouponType.fromInteger, with 1 passed to tryParseInt as its fallback value.
		CouponType type = CouponType.CouponTypeFreeMobile;

		if (StringUtil.isStringEmpty(c.couponType)) {
			type = CouponType.CouponTypeFreeMobile;
		} else {
			type = CouponType.fromInteger(NumberUtil.tryParseInt(c.couponType, 1));
		}

		// FreePrintOut shows the print drawable and VoucherCouponHardCopy shows the buy drawable.
		// Every other type, FreeMobile included, shows the mobile drawable.
		flag.setImageResource(type.equals(CouponType.CouponTypeFreePrintOut) ? R.drawable.coupon_list_print : type.equals(CouponType.VoucherCouponHardCopy) ? R.drawable.coupon_list_buy : R.drawable.coupon_list_mobile);
	}

	private void onClicked(View v) {
		
		CouponDetail c = detail;
		
		Intent i = new Intent(getContext(), CouponDetailActivity.class);
		Bundle bundle = new Bundle();
	
		// The extras carry a false is_my_coupon flag and this class's name as navigate_from
		// alongside the coupon.
		bundle.putParcelable("coupon_detail", c);
		bundle.putBoolean("is_my_coupon", false);
		bundle.putString("navigate_from", DetailCouponListCell.class.getName());
		
		i.putExtras(bundle);
		((Activity) getContext()).startActivity(i);
	}
}
