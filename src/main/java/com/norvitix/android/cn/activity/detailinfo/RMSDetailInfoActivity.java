/*
 * Shows a restaurant detail screen built from the RMSDetail object passed in the intent under
 * "RMS_DETAIL": the title, the logo, a strip of image and video views, two topic sections with an
 * expand and collapse toggle, and a stack of food card rows that each open FoodCardActivity.
 * onCreate binds the views and applies the theme background and title colours, then calls init(),
 * which fills the images and topics and hands off to fillFoodcard. The collapse state depends on
 * isInitLayout and maxHeight, which a global layout listener shares: it measures the expanded
 * topic block once, collapses it, and compares later heights against that measurement. Page
 * analytics start in onResume and end in onPause, only when the region is "cn".
 */
package com.norvitix.android.cn.activity.detailinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.foodcard.FoodCardActivity;
import com.norvitix.android.cn.activity.foodcard.FoodCardListItemView;
import com.norvitix.android.cn.activity.foodcard.FoodcardItem;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RMSDetailInfoActivity extends AndroidProjectFrameworkActivity {
	private CustomImageView iconView;
	private TextView titleLabel;
	private LinearLayout imageGroupView;
	private RelativeLayout detailInfoCont;
	
	private RelativeLayout topicLayout;
	private TextView topicTitle1,topicTitle2,topicBody1,topicBody2;
	private ImageButton ellipsizeOff, ellipsizeOn;
	
	/**
	 * Deserialized from the "RMS_DETAIL" extra and dereferenced throughout without a null check,
	 * so the extra must be present.
	 */
	private RMSDetail rmsDetail;
	/**
	 * Stays true until the first global layout pass of topicLayout, which uses it to tell the
	 * measuring pass from later ones.
	 */
	private boolean isInitLayout;
	
	private RelativeLayout root;
	
	/**
	 * Height of topicLayout on its first layout pass, when both topics are still fully expanded.
	 */
	private int maxHeight;
	
	private TextView foodcardTitleView;
	private View foodcardTitleBg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rmsdetailinfo_activity);
		
		// This must be set before init() registers the layout listener, so that the listener's
		// first call takes the measuring branch.
		isInitLayout = true;
		
		Intent intent = getIntent();
		String restName = intent.getStringExtra("RESTAURANT_NAME");
		intent.getExtras().getString("RESTAURANT_ID");

		rmsDetail = (RMSDetail) getIntent().getSerializableExtra("RMS_DETAIL");
		root = (RelativeLayout) findViewById(R.id.root);
		titleLabel = (TextView) findViewById(R.id.rms_detailinfo_titlelabel);
		iconView = (CustomImageView) findViewById(R.id.rms_detailinfo_logo_imageview);
		imageGroupView = (LinearLayout) findViewById(R.id.rms_detailifno_images);
		
		if(titleLabel!=null){
			titleLabel.setText(restName);
		}
		if(iconView !=null){
			// The logo is hidden when its URL is null or empty, so the title is not shown beside
			// an empty image slot.
			if(!StringUtil.isStringNullOrNoLength(rmsDetail.getCorpLogoUrl())){
				iconView.loadImageFromUrl(rmsDetail.getCorpLogoUrl());
			}else{
				iconView.setVisibility(View.GONE);
			}
		}
		topicLayout = (RelativeLayout) findViewById(R.id.rms_detailinfo_topicLayout);
		// The topic block stays hidden until init() has filled it, and init() makes it visible
		// again.
		topicLayout.setVisibility(View.GONE);
		topicTitle1 = (TextView) findViewById(R.id.rms_detailinfo_topic_title1);
		topicTitle2 = (TextView) findViewById(R.id.rms_detailinfo_topic_title2);
		topicBody1 = (TextView) findViewById(R.id.rms_detailinfo_topic_body1);
		topicBody2 = (TextView) findViewById(R.id.rms_detailinfo_topic_body2);
		ellipsizeOff = (ImageButton) findViewById(R.id.rms_detailinfo_ellipsize);
		ellipsizeOn = (ImageButton) findViewById(R.id.rms_detailinfo_ellipsize_point);
		detailInfoCont = (RelativeLayout) findViewById(R.id.detailInfoCont);
		foodcardTitleView = (TextView) findViewById(R.id.detail_info_foodcard_title);
		foodcardTitleBg = findViewById(R.id.detail_info_foodcard_title_bg);
		
		// set the background
		ImageUtil.settingDetailInfoBg(RMSDetailInfoActivity.this, root, null, null, foodcardTitleView, rmsDetail.getPoiThemeID());
		
		// title text appearance by theme
		switch (rmsDetail.getPoiThemeID()) {
		case 201:
			topicTitle1.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_white);
			topicTitle2.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_white);
			break;
		case 202:
			topicTitle1.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_white);
			topicTitle2.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_white);
			break;
		case 203:
			topicTitle1.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_brown);
			topicTitle2.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_brown);
			break;
		case 204:
			topicTitle1.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_green);
			topicTitle2.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_green);
			break;
		default:
			topicTitle1.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_white);
			topicTitle2.setTextAppearance(RMSDetailInfoActivity.this, R.style.poiTiTextColor_white);
			break;
		}
		
		init();
		

	}
	@Override
	protected void languageChanged() {
		
	}

	/**
	 * Adds one DetailInfoImageView per detailFile entry, in list order, then fills the topics,
	 * wires the toggle and builds the food cards.
	 */
	private void init(){
		for(int i = 0; i < rmsDetail.detailFile.size() ; i++){
			DetailInfoImageView imageView = new DetailInfoImageView(this);
			imageView.setImagePath(rmsDetail.detailFile.get(i).photoUrl);
			Log.v("RMSDetailInfoActivity", "RMSDetailInfoActivity " + rmsDetail.detailFile.get(i).photoUrl);
			// A video path is set only when the entry has a non-empty video URL; photo-only
			// entries keep just the image path.
			if(!StringUtil.isStringNullOrNoLength(rmsDetail.detailFile.get(i).videoUrl)){
				imageView.setVideoPath(rmsDetail.detailFile.get(i).videoUrl);
			}
			imageGroupView.addView(imageView);
		}
		
		

		// Each title and body is shown only when its text is non-empty; otherwise it keeps the
		// visibility set in the layout.
		if(!StringUtil.isStringNullOrNoLength(rmsDetail.getOtherTopicTitle1())){
			topicTitle1.setText(rmsDetail.getOtherTopicTitle1());
			topicTitle1.setVisibility(View.VISIBLE);
		}
		if(!StringUtil.isStringNullOrNoLength(rmsDetail.getOtherTopicBody1())){
			topicBody1.setText(rmsDetail.getOtherTopicBody1());
			topicBody1.setVisibility(View.VISIBLE);
			// The body starts with no line limit, so the first layout pass measures the full,
			// expanded height.
			topicBody1.setMaxLines(java.lang.Integer.MAX_VALUE);
		}
		if(!StringUtil.isStringNullOrNoLength(rmsDetail.getOtherTopicTitle2())){
			topicTitle2.setText(rmsDetail.getOtherTopicTitle2());
			topicTitle2.setVisibility(View.VISIBLE);
		}
		if(!StringUtil.isStringNullOrNoLength(rmsDetail.getOtherTopicBody2())){
			topicBody2.setText(rmsDetail.getOtherTopicBody2());
			topicBody2.setVisibility(View.VISIBLE);
		}
		// This expands the first body: it removes the line limit and ellipsis, shows the second
		// topic's parts only if they have text, and swaps in the collapse button.
		ellipsizeOff.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				topicBody1.setMaxLines(java.lang.Integer.MAX_VALUE);
				ellipsizeOff.setVisibility(View.GONE);
				topicBody1.setEllipsize(null);
				if(!StringUtil.isStringNullOrNoLength(rmsDetail.getOtherTopicTitle2())){
					topicTitle2.setVisibility(View.VISIBLE);
				}else{
					topicTitle2.setVisibility(View.GONE);
				}
				if(!StringUtil.isStringNullOrNoLength(rmsDetail.getOtherTopicBody2())){
					topicBody2.setVisibility(View.VISIBLE);
				}else{
					topicBody2.setVisibility(View.GONE);
				}
				
				ellipsizeOn.setVisibility(View.VISIBLE);
			}
		});
		// This collapses the first body back to two lines with a trailing ellipsis, hides the
		// second topic, and swaps in the expand button.
		ellipsizeOn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ellipsizeOn.setVisibility(View.GONE);
				topicBody1.setMaxLines(2);
				topicBody1.setEllipsize(TextUtils.TruncateAt.END);
				topicTitle2.setVisibility(View.GONE);
				topicBody2.setVisibility(View.GONE);
				ellipsizeOff.setVisibility(View.VISIBLE);
			}
		});
		topicLayout.setVisibility(View.VISIBLE);
        ViewTreeObserver vto = topicLayout.getViewTreeObserver();
        // The listener is never removed, so it runs on every layout pass of topicLayout, not just
        // the first.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {@Override
			public void onGlobalLayout() {
			Log.v("RMSDetailInfoActivity", "RMSDetailInfoActivity topicLayout " + topicLayout.getHeight());
		// The first pass records the expanded height and then collapses to two lines with the
		// second topic hidden; that change triggers another layout pass.
		if(isInitLayout){
				maxHeight = topicLayout.getHeight();
				topicTitle2.setVisibility(View.GONE);
    			topicBody2.setVisibility(View.GONE);
    			topicBody1.setMaxLines(2);
    			isInitLayout = false;
				}else{
					// When a later pass measures the same height as the expanded one, collapsing
					// saved no space, so the expand button is made invisible. For example,
					// expanded 120px and collapsed 120px hides it; collapsed 60px keeps it.
					if(maxHeight == topicLayout.getHeight()){
						Log.v("RMSDetailInfoActivity", "RMSDetailInfoActivity INVISTEN");
						ellipsizeOff.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		
		fillFoodcard(rmsDetail);
	}
	
	/**
	 * Stacks one FoodCardListItemView per food card inside detailInfoCont, chaining each row below
	 * the previous one with RelativeLayout rules.
	 */
	private void fillFoodcard(final RMSDetail detail){
		int itemID = R.id.detail_info_foodcard_title;
		// Row ids start at 1 and each row becomes the anchor of the next: row 1 sits below the
		// title, row 2 below row 1, and row 3 below row 2.
		int i = 1;
		final ArrayList<FoodcardItem> foodcards = detail.getFoodcards();
		RelativeLayout.LayoutParams params;
		for(final FoodcardItem foodcardItem: foodcards){
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, itemID);
			// Aligning both edges with the title background gives every row the same width as that
			// background.
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.detail_info_foodcard_title_bg);
			params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.detail_info_foodcard_title_bg);
			FoodCardListItemView view = new FoodCardListItemView(this);
			view.setItemName(foodcardItem.getName());
			view.setId(i);
			view.setTheme(rmsDetail.getPoiThemeID());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RMSDetailInfoActivity.this, FoodCardActivity.class);
					intent.putExtra("RESTAURANT_NAME", titleLabel.getText().toString());
					intent.putExtra("RESTAURANT_LOGO", detail.getCorpLogoUrl());
					// The full list and the tapped item go under separate extras, and the theme ID
					// is sent as a String rather than an int.
					intent.putExtra("FOODCARD_ITEMS", foodcards);
					
					intent.putExtra("FOODCARD_SELECTION", foodcardItem);
					intent.putExtra("POITHEMEID",
							String.valueOf(rmsDetail.getPoiThemeID()));
					startActivity(intent);
				}
			});
			itemID = i;
			
			detailInfoCont.addView(view, params);
			i++;
		}
		// The section title and its background appear only when at least one food card exists.
		if(foodcards.size()>0){
			foodcardTitleView.setVisibility(View.VISIBLE);
			foodcardTitleBg.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics run only for the "cn" region, and the page start here pairs with the page end
		// in onPause.
		if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageStart("RMSDetaiInfoActivity"); //统计页面
			MobclickAgent.onResume(this);          //统计时长
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(Constants.REGION.equals("cn")){
			MobclickAgent.onPageEnd("RMSDetaiInfoActivity"); 
			MobclickAgent.onPause(this);
		}
	}
	
}
