/*
 * Renders one HotnewsDetail as an inflated cell. The parts are a header, a photo, two text blocks
 * with HTML tags stripped, and buttons leading to a coupon, a restaurant or a chain search. Each
 * part is made visible only when its field is non-empty; otherwise it keeps the visibility the
 * layout gives it. Click handlers read the hotnewsDetail field when clicked. The photo callback
 * sizes the photo container from the bitmap's aspect ratio. The context must be an Activity,
 * because the callback and the click handlers cast it to start screens and read the display width.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.coupon.CouponDetailActivity;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.hotnews.HotnewsDetail;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;

import java.util.HashMap;

public class AdvertorialDetailCell extends LinearLayout {

	private TextView header;
	private RelativeLayout view_photo;
	private CustomImageView photo;
	private ImageView photoBg;
	private TextView btnViewRestaurant;
	private TextView btnViewCoupon;
	private TextView article;
	private TextView mainTitleB1;
	private TextView mainBodyB1;
	private ImageView photoShadow;
	private HotnewsDetail hotnewsDetail;

	private DetailCouponListCell coupon;

	public AdvertorialDetailCell(Context context) {
		super(context);
		init();
	}

	public AdvertorialDetailCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * The layout is inflated into this view itself. Every lookup below relies on its ids existing
	 * in cell_advertorial_detail.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_advertorial_detail, this);

		header = (TextView) findViewById(R.id.detail_header);
		view_photo = (RelativeLayout) findViewById(R.id.view_photo);
		photoBg = (ImageView) findViewById(R.id.detail_photo_bg);
		photo = (CustomImageView) findViewById(R.id.detail_photo);
		photoShadow = (ImageView) findViewById(R.id.view_photo_shadow);
		article = (TextView) findViewById(R.id.detail_article);
		coupon = (DetailCouponListCell) findViewById(R.id.detail_coupon);
		btnViewRestaurant = (TextView) findViewById(R.id.tvDetailBtnViewRestaurant);
		btnViewCoupon = (TextView) findViewById(R.id.tvDetailBtnViewCoupon);
		mainTitleB1 = (TextView) findViewById(R.id.detail_article_title);
		mainBodyB1 = (TextView) findViewById(R.id.detail_article_text);

		// The root stays hidden until a load result arrives. It is shown only on failure or a null
		// bitmap.
		photo.getRoot().setVisibility(View.GONE);
		photo.setCallback(new CustomImageView.GetImageCallback() {

			@Override
			public void getImageSuccess(Bitmap analyzedBitmap, String url) {
				if (analyzedBitmap != null) {
					// Cross-multiplying compares aspect ratios without division; the test is true
					// when the bitmap is wider in proportion than the photo view. E.g. a 400x200
					// bitmap in a 300x300 view gives 200*300=60000 < 300*400=120000.
					if (analyzedBitmap.getHeight() * photo.getWidth() < photo.getHeight()
							* analyzedBitmap.getWidth() ) {
						Log.d("!!!!!!!", "img over large in horizontal");
						photo.getRealImageView().setScaleType(
								ImageView.ScaleType.FIT_CENTER);
						// The container height is the bitmap height scaled to the full screen
						// width and truncated to int. E.g. 200*1080/400 = 540 on a 1080-wide
						// display.
						view_photo.getLayoutParams().height = (int) ((double) (analyzedBitmap.getHeight() * ((Activity)getContext()).getWindowManager()
								.getDefaultDisplay().getWidth()) / analyzedBitmap
								.getWidth());
						photoBg.setVisibility(View.GONE);
					} else { 
						Log.d("!!!!!!!", "img over large in vertical");
						photo.getRealImageView().setScaleType(
								ImageView.ScaleType.FIT_CENTER);
					}

					// Any non-null bitmap hides the root, whichever scaling branch ran.
					photo.getRoot().setVisibility(View.GONE);
				} else {
					photo.getRoot().setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void getImageFailed(String url) {

				photo.getRoot().setVisibility(View.VISIBLE);
			}

			@Override
			public void getImageCancelled(String url) {

			}

		});
	}

	/**
	 * No part is hidden again here, so a second call on the same cell keeps earlier parts visible.
	 */
	public void setAdvertorialItem(HotnewsDetail detail) {
		if (null == detail)
			return;
		LogController.log("setAdvertorialItem >>> " + detail);
		hotnewsDetail = detail;
		if (!StringUtil.isStringEmpty(detail.hotnewsHeader)) {
			header.setText(detail.hotnewsHeader);
			header.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.isStringEmpty(detail.hotnewsLogoImage)) {
			photo.loadImageFromUrl(detail.hotnewsLogoImage);
			view_photo.setVisibility(View.VISIBLE);
			photoShadow.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.isStringEmpty(detail.hotnewsMainBody)) {
			// Line-break tags become newlines first. The lazy pattern then deletes each remaining
			// tag, even one spanning a newline. E.g. "a<br/>b<i>c</i>" becomes "a\nbc". A variant
			// such as "<br />" is removed as a tag and gives no newline.
			String mainBody = detail.hotnewsMainBody.replace("<br/>", "\n")
					.replace("<BR/>", "\n").replaceAll("<(.|\n)*?>", "");
			article.setText(mainBody);
			article.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.isStringEmpty(detail.hotnewsHeaderB1)) {
			mainTitleB1.setText(detail.hotnewsHeaderB1);
			mainTitleB1.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.isStringEmpty(detail.hotnewsMainBodyB1)) {
			String mainBody = detail.hotnewsMainBodyB1
					.replace("<br/>", "\n").replace("<BR/>", "\n")
					.replaceAll("<(.|\n)*?>", "");
			mainBodyB1.setText(mainBody);
			mainBodyB1.setVisibility(View.VISIBLE);
		}

		if (!StringUtil.isStringEmpty(detail.hotnewsCouponId)) {
			btnViewCoupon.setVisibility(View.VISIBLE);
			btnViewCoupon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (null == hotnewsDetail)
						return;
					// Only couponId and chainId are filled. The coupon screen gets the detail
					// under "coupon_detail", is_my_coupon false, and this class's name as
					// navigate_from.
					CouponDetail couponDetail = new CouponDetail();
					couponDetail.couponId = hotnewsDetail.hotnewsCouponId;
					couponDetail.chainId = hotnewsDetail.hotnewsChainId;
					Intent intent = new Intent(getContext(),
							CouponDetailActivity.class);
					Bundle b = new Bundle();
					b.putParcelable("coupon_detail",
							couponDetail);
					b.putBoolean("is_my_coupon", false);
					b.putString("navigate_from",
							AdvertorialDetailCell.class.getName());
					intent.putExtras(b);
					((Activity) getContext()).startActivity(intent);

				}
			});
		}

		// A POI id takes precedence: it opens the restaurant overview by "poiId". With only a
		// chain id, the button opens a chain search instead.
		if (!StringUtil.isStringEmpty(detail.hotnewsPoiId)) {
			btnViewRestaurant.setVisibility(View.VISIBLE);
			btnViewRestaurant.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (null == hotnewsDetail)
						return;
					
					HashMap<String,String> detailDict = new HashMap<String,String>();
					detailDict.put("POIID", hotnewsDetail.hotnewsPoiId);
					detailDict.put("ChnID", hotnewsDetail.hotnewsChainId);
					detailDict.put("ArtID", hotnewsDetail.hotnewsPoiId);
					GAManager.getInstance().trackEvent(getContext(), "Special Listing Related", "or.hotnews.get-poi", detailDict);
										
					Intent intent = new Intent(getContext(),
							OverviewViewActivity.class);
					Bundle b = new Bundle();
					b.putString("poiId",
							hotnewsDetail.hotnewsPoiId);
					intent.putExtras(b);
					((Activity) getContext()).startActivity(intent);

				}
			});

		} else if (!StringUtil.isStringEmpty(detail.hotnewsChainId)) {
			btnViewRestaurant.setVisibility(View.VISIBLE);
			btnViewRestaurant.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (null == hotnewsDetail)
						return;
					
					HashMap<String,String> detailDict = new HashMap<String,String>();
					detailDict.put("POIID", hotnewsDetail.hotnewsPoiId);
					detailDict.put("ChnID", hotnewsDetail.hotnewsChainId);
					detailDict.put("ArtID", hotnewsDetail.hotnewsPoiId);
					GAManager.getInstance().trackEvent(getContext(), "Special Listing Related", "or.hotnews.get-poi", detailDict);
					
					Intent intent = new Intent(getContext(),
							SearchResultListActivity.class);
					Bundle b = new Bundle();
					// The condition is a query fragment, e.g. chain id 12 gives "&chain_id=12".
					b.putString("condition", "&chain_id="
							+ hotnewsDetail.hotnewsChainId);
					intent.putExtras(b);
					((Activity) getContext()).startActivity(intent);

				}
			});

		}
	}

	/**
	 * The activity calls this for its first cell, whose header it shows in its own header bar.
	 */
	public void cutHeader() {
		header.setVisibility(View.GONE);
	}

}
