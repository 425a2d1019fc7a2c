/*
 * A special-info row for one coupon. setCouponItem fills the base cell's icon, title, description,
 * arrow and type flag, and keeps the coupon and POI id. onClicked then reports them to analytics
 * and passes the coupon to CouponDetailActivity. setCouponItem must run before any click, because
 * onClicked reads the stored coupon directly.
 */
package com.norvitix.android.cn.activity.overview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.coupon.CouponDetailActivity;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.HashMap;

public class OverviewSpecialInfoCouponListCell extends OverviewSpecialInfoListBaseCell {
	private CouponDetail couponDetail;
	private String poiId;

	@SuppressLint("NewApi")
	public OverviewSpecialInfoCouponListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public OverviewSpecialInfoCouponListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public OverviewSpecialInfoCouponListCell(Context context) {
		super(context);
		this.init();
	}

	/**
	 * Limits the description to one line, cut with an ellipsis at the end.
	 */
	private void init() {
		this.desc.setLines(1);
		this.desc.setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	protected void onClicked(View v) {
		// Event parameters are the POI id, coupon id and coupon type.
		HashMap<String, String> detailDict = new HashMap<String, String>();
		detailDict.put("POIID", poiId);
		detailDict.put("CpnID", couponDetail.couponId);
		detailDict.put("CpnTp", couponDetail.couponType);
		GAManager.getInstance().trackEvent(this.getContext(), "SR2 related", "or.poi.coupon", detailDict);

		// The context must be an Activity, or the cast that starts the screen fails.
		Intent intent = new Intent(this.getContext(), CouponDetailActivity.class);
		Bundle b = new Bundle();
		// The coupon is passed as a Parcelable, with is_my_coupon set to false and this class's
		// name under navigate_from.
		b.putParcelable("coupon_detail", this.couponDetail);
		b.putBoolean("is_my_coupon", false);
		b.putString("navigate_from", OverviewSpecialInfoCouponListCell.class.getName());
		intent.putExtras(b);
		((Activity)this.getContext()).startActivity(intent);

	}

	public void setCouponItem(CouponDetail item, String poiId) {
		this.poiId = poiId;
		this.couponDetail = item;
		
		String _url = item.couponThumbnail;
		String _title = this.getResources().getString(R.string.getVoucher__text);
		String _desc = item.couponTitle();

		this.icon.loadImageFromUrl(_url);
		this.title.setText(_title);
		this.desc.setSingleLine(true);
		this.desc.setText(_desc);

		indicator.setImageResource(R.drawable.icn_arrow_pink);
		indicator.setVisibility(VISIBLE);

		// An empty couponType counts as free mobile; otherwise it is parsed, with 1 as the
		// fallback for unparseable text, and mapped by fromInteger.
		CouponDetail.CouponType type = StringUtil.isStringEmpty(item.couponType) ? CouponDetail.CouponType.CouponTypeFreeMobile : CouponDetail.CouponType
				.fromInteger(NumberUtil.tryParseInt(item.couponType, 1));

		// Free print-out coupons get the pink coupon arrow, hard-copy vouchers get the hard-copy
		// icon, and every other type gets the e-coupon logo.
		this.flag.setImageResource(type.equals(CouponDetail.CouponType.CouponTypeFreePrintOut) ? R.drawable.icn_arrow_pink_coupon
				: type.equals(CouponDetail.CouponType.VoucherCouponHardCopy) ? R.drawable.hard_copy_icon : R.drawable.eicon_logo);
		flag.setVisibility(View.VISIBLE);
	}

}
