/*
 * Restaurant detail screen. It shows the name passed in the intent, requests the restaurant's
 * detail by id and fills the page when the result arrives. onPostExecuteCallback parses the JSON
 * into an RMSDetail that is kept in a field. It then loads the logo and fills the photo and video,
 * the two text topics and the food card list in turn. Until a result parses, the topic block stays
 * hidden and no food cards exist. Tapping the photo opens DetailInfoImageDialog, and tapping a
 * food card opens FoodCardActivity.
 */
package com.norvitix.android.cn.activity.detailinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.foodcard.FoodCardActivity;
import com.norvitix.android.cn.activity.foodcard.FoodCardListItemView;
import com.norvitix.android.cn.activity.foodcard.FoodcardItem;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.RestaurantDetailManager;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DetailInformationActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback {
    
	private ImageView btnPlayVideo;  
    private TextView tv_restaurantName, topicTitle1, topicTitle2,topicBody1, topicBody2,
		foodcardTitleView;
	private ImageButton ellipsizeOn, ellipsizeOff;
	private CustomImageView iv_restaurantLogo;
	private ImageView imageView, videoImageView;
	private RelativeLayout detailInfoCont, videoLayout, topicLayout;
	private View foodcardTitleBg;
	
	private RMSDetail rmsDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_detail_information);
		
		Intent intent = getIntent();
		final String restaurantName = intent.getStringExtra("RESTAURANT_NAME");
		String restaurantID= getIntent().getExtras().getString("RESTAURANT_ID");
		
		tv_restaurantName = (TextView) findViewById(R.id.tv_restaurantName);
		tv_restaurantName.setText(restaurantName);
		
		iv_restaurantLogo = (CustomImageView)findViewById(R.id.iv_restaurantLogo);

		detailInfoCont = (RelativeLayout)findViewById(R.id.detailInfoCont);
		imageView = (ImageView)findViewById(R.id.imageView);
		videoImageView = (ImageView)findViewById(R.id.videoImageView);
		videoLayout = (RelativeLayout)findViewById(R.id.videoImage);
		btnPlayVideo = (ImageView)findViewById(R.id.btnPlayVideo);

		topicLayout = (RelativeLayout)findViewById(R.id.topicLayout);
		// Hidden until fillTopic has texts to show.
		topicLayout.setVisibility(View.GONE);
		topicTitle1 = (TextView)findViewById(R.id.topicTitle1);
		topicTitle2 = (TextView)findViewById(R.id.topicTitle2);
		topicBody1 = (TextView)findViewById(R.id.topicBody1);
		topicBody2 = (TextView)findViewById(R.id.topicBody2);
		ellipsizeOff = (ImageButton)findViewById(R.id.ellipsizeOff);
		ellipsizeOn = (ImageButton)findViewById(R.id.ellipsizeOn);
		
		foodcardTitleView = (TextView)findViewById(R.id.foodcardTitleView);
		foodcardTitleBg = findViewById(R.id.foodcardTitleBg);
		
		// The answer comes back through this activity's callback methods: onPostExecuteCallback
		// with a JSON string, or onResultFail.
		RestaurantDetailManager.getRestaurantDetail(this, restaurantID, false, this);
    }

	@Override
	public void onImgBtnPressed(int location) {
		onBackPressed();
	}

	@Override
	protected void languageChanged() {
	}

	@Override
	public void onPostExecuteCallback(String result) {
		
		// If parsing yields null, nothing below runs and the page shows only the name.
		rmsDetail  = RestaurantDetailManager.getRMSDetailFromJsonString(result);
		
		if(rmsDetail != null){
			iv_restaurantLogo.loadImageFromUrl(rmsDetail.getCorpLogoUrl());
			fillImageAndVideo(rmsDetail);
			fillTopic(rmsDetail);
			fillFoodcard(rmsDetail);
		}
	}
	
	private void fillFoodcard(RMSDetail rmsDetail){
		// Each card gets the id 1, 2, 3 and so on and is placed below the card before it, with the
		// first card below the food card title. Example: three cards get ids 1, 2 and 3, and card
		// 3 sits below card 2.
		int belowID = R.id.foodcardTitleView;
		int currentID = 1;
		ArrayList<FoodcardItem> foodcards = rmsDetail.getFoodcards();
		
		for(final FoodcardItem foodcardItem : foodcards){
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.BELOW, belowID);
			// The left and right edges match the title background, so every card has the same
			// width as the heading.
			param.addRule(RelativeLayout.ALIGN_LEFT,R.id.foodcardTitleBg);
			param.addRule(RelativeLayout.ALIGN_RIGHT,R.id.foodcardTitleBg);
			FoodCardListItemView view = new FoodCardListItemView(this);
			view.setItemName(foodcardItem.getName());
			// This id is what lets the next card's BELOW rule find this card.
			view.setId(currentID);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DetailInformationActivity.this,FoodCardActivity.class);
					intent.putExtra("RESTAURANT_NAME", tv_restaurantName.getText().toString());
					intent.putExtra("RESTAURANT_LOGO", rmsDetail.getCorpLogoUrl());
					// Both the full list and the tapped item are passed as extras.
					intent.putExtra("FOODCARD_ITEMS", foodcards);
					intent.putExtra("FOODCARD_SELECTION", foodcardItem);
					startActivity(intent);
				}
			});
			
			detailInfoCont.addView(view,param);
			belowID = currentID;
			currentID++;
		}
		
		// The heading appears only when at least one card was added; with an empty list it keeps
		// its layout visibility.
		if(foodcards.size() > 0){
			foodcardTitleView.setVisibility(View.VISIBLE);
			foodcardTitleBg.setVisibility(View.VISIBLE);
		}
	}
	
	private void fillTopic(RMSDetail rmsDetail){
		// Each getter picks one of two language variants through LanguageUtil.
		topicTitle1.setText(rmsDetail.getOtherTopicTitle1());
		topicBody1.setText(rmsDetail.getOtherTopicBody1());
		topicTitle2.setText(rmsDetail.getOtherTopicTitle2());
		topicBody2.setText(rmsDetail.getOtherTopicBody2());
		
		// ellipsizeOff expands the text: body 1 loses its end ellipsis and the second topic
		// appears. ellipsizeOn reverses this. After either tap, exactly one of the two buttons is
		// visible.
		ellipsizeOff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ellipsizeOff.setVisibility(View.GONE);
				topicBody1.setEllipsize(null);
				
				topicTitle2.setVisibility(View.VISIBLE);
				topicBody2.setVisibility(View.VISIBLE);
				ellipsizeOn.setVisibility(View.VISIBLE);
				
			}
		});
		
		ellipsizeOn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ellipsizeOn.setVisibility(View.GONE);
				topicBody1.setEllipsize(TextUtils.TruncateAt.END);
				
				topicTitle2.setVisibility(View.GONE);
				topicBody2.setVisibility(View.GONE);
				ellipsizeOff.setVisibility(View.VISIBLE);
				
			}
		});
		
		topicLayout.setVisibility(View.VISIBLE);
	}
	
	private void fillImageAndVideo(final RMSDetail rmsDetail){
		// getPhotoURL returns null when there are no detail files, so both null and empty mean
		// there is no photo.
		if(rmsDetail.getPhotoURL() == null || rmsDetail.getPhotoURL().equals("")){
			imageView.setVisibility(View.GONE);
		}else{
			imageView.setVisibility(View.VISIBLE);
			// Scaled to fit the device width less 20.
			ImageUtil.downloadAndUpdateToFitWidth(this, imageView, rmsDetail.getPhotoURL(), DeviceUtil.getDeviceWidth(this)-20);
			imageView.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					// A new dialog is built on every tap; the photo URL is read from rmsDetail at
					// tap time.
					DetailInfoImageDialog dialog = new DetailInfoImageDialog(DetailInformationActivity.this);
					dialog.show();
					dialog.showImage(rmsDetail.getPhotoURL());
				}
			});		
		}
		
		// The video block needs both a preview image and a video URL; if either is empty, the
		// block is hidden.
		if(rmsDetail.getVideoPhotoUrl().equals("") || rmsDetail.getVideoUrl().equals("")){
			videoLayout.setVisibility(View.GONE);
		}else{
			videoLayout.setVisibility(View.VISIBLE);
			ImageUtil.downloadAndUpdateToFitWidth(this, videoImageView, rmsDetail.getVideoPhotoUrl(), DeviceUtil.getDeviceWidth(this)-20);
			btnPlayVideo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A tap only shows the video URL in a short toast.
					Toast.makeText(getApplicationContext(), "Play the video.\n"+rmsDetail.getVideoUrl(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onResultFail(Object obj) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics run only in the cn region, paired with onPageEnd in onPause under the same
		// page name.
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageStart("DetailInformationActivity");
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.REGION.equals("cn")) {
			MobclickAgent.onPageEnd("DetailInformationActivity");
			MobclickAgent.onPause(this);
		}
	}
}
