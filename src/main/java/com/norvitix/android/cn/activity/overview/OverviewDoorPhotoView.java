/*
 * Shows a restaurant's door-photo header: it loads the large door photo and a corporate logo
 * through CustomImageView callbacks, and shows a bookmark button, an award badge and a vote icon.
 * restaurantDetailUpdated, which restaurantDetailPrefill also calls, starts the loads. The image
 * callbacks then set the gotImage, getImageFail and noImage flags, and these decide whether a tap
 * on the photo opens photo upload. A broadcast receiver registered in init updates the bookmark
 * count and icon when a bookmark is made elsewhere, and destory unregisters it. Voting opens a
 * browser, with an SSO transit token appended when the user is logged in and a token comes back.
 */
package com.norvitix.android.cn.activity.overview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.BookmarkManager;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.manager.RestaurantDetailManager;
import com.norvitix.android.cn.manager.RestaurantManager;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.ui.CustomImageView;
import com.norvitix.android.cn.util.DataUtil;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class OverviewDoorPhotoView extends OverviewRelativeBaseView implements ORAPITaskCallback{
	
	private RestaurantDetail _detail;
	RelativeLayout baseLayout;
	View imgHolder;
	View loadingView;
	CustomImageView doorImage, iconImage;
	protected ORAPITask currentApi;
	protected String poiId;
	protected List<PhotoDetail> reviewList = new ArrayList<>();
	/**
	 * URL of the last door photo that loaded successfully. restaurantDetailUpdated skips reloading
	 * when the incoming URL equals it, and releaseData sets it to "-1" so that the next update
	 * does not match.
	 */
	private String currentUrl = "";
	/**
	 * Door-photo load state. gotImage is set on success. getImageFail is cleared on success and
	 * set on failure or cancel. noImage is set when there is no photo to show. setPoiId resets all
	 * three, and the doorImage tap handler reads them.
	 */
	private boolean gotImage=false, getImageFail = true, noImage = false;
	private ImageView voteIcon;
	private AnimationDrawable voieAnim;
	private TextView  overviewDoorPhotoBookmarkText;
	private ImageView awardStatusIcon;
	/**
	 * Holds the scaled copy of the loaded door photo that is shown in the real image view.
	 */
	private Bitmap doorBitmap;
	private RelativeLayout overviewDoorPhotoBookmark;

	private ImageView overviewDoorOhotoBookmarkImg;
	
	public OverviewDoorPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public OverviewDoorPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	public OverviewDoorPhotoView(Context context) {
		super(context);
		init(null);
	}
	@Override
	protected void init(AttributeSet attrs) {
		LogController.log("");
		
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.overview_door_photo_view,this);
		
		baseLayout = (RelativeLayout)findViewById(R.id.overview_door_base_layout);
		imgHolder = findViewById(R.id.overview_door_img_holder);
		doorImage = (CustomImageView)findViewById(R.id.overview_door_img);
		doorImage.setNeedModifyImg(true);
        // The root stays hidden here and is made visible only on the failure, cancel and no-photo
        // paths, so the no-image style appears only when nothing is shown.
        doorImage.getRoot().setVisibility(View.INVISIBLE);   
		iconImage = (CustomImageView)findViewById(R.id.overview_door_icon);
		voteIcon=(ImageView)findViewById(R.id.voteIconView);
		voieAnim=(AnimationDrawable)voteIcon.getBackground();
		awardStatusIcon = (ImageView)findViewById(R.id.overview_door_status_icon);
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.norvitix.mypopup.mybroadcast");
		// The receiver is registered on the hosting context for each inflated view, so destory
		// must run to unregister it.
		getContext().registerReceiver(myReceiver, filter);
		overviewDoorPhotoBookmark = (RelativeLayout)findViewById(R.id.overviewDoorPhotoBookmark);
		overviewDoorOhotoBookmarkImg = (ImageView)findViewById(R.id.overviewDoorPhotoBookmarkImg);
		overviewDoorPhotoBookmarkText = (TextView)findViewById(R.id.overviewDoorPhotoBookmarkText);
		overviewDoorPhotoBookmark.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = getContext();
				// The bookmark tap only acts when the host is an OverviewViewActivity; in any
				// other host it does nothing.
				if(context instanceof OverviewViewActivity){
					OverviewViewActivity c = (OverviewViewActivity) context;
					c.performBookmarkMenuClicked();
					BookmarkManager.setLastShareSource("RHC");
				}
			}
		});
		loadingView = findViewById(R.id.overview_door_loading);
		// Returning true consumes every touch on the loading overlay, so touches on it are not
		// passed on while it is visible.
		loadingView.setOnTouchListener(new OnTouchListener() {
			
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		doorImage.setNoImageStyle(Constants.NoImageType.NoImageDoorPhoto);
    	doorImage.getNoImageTextView2().setVisibility(View.VISIBLE);
    	
    	
    	doorImage.setCallback(new CustomImageView.GetImageCallback() {
			
			@Override
			public void getImageSuccess(final Bitmap bitmap, final String imageUrl) {
				gotImage = true;
				getImageFail = false;
            	currentUrl = imageUrl;
            	LogController.log("getImageSuccess bitmap " + bitmap);
            	if(bitmap != null){
            		
            		// Scales the bitmap to this view's height and keeps its aspect ratio. For
            		// example, a view 300 high and a 400x200 bitmap give a width of 300/200*400 =
            		// 600, so the photo becomes 600x300. Before layout the height is 0, so the
            		// round check skips setting the image.
            		final float dstHeight = getHeight();
            		float dstWidth = (dstHeight / (float)bitmap.getHeight()) * (float)bitmap.getWidth();
            		if(Math.round(dstWidth) != 0 && Math.round(dstHeight) != 0){
            			doorBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(dstWidth), Math.round(dstHeight), false);
            			doorImage.getRealImageView().setImageBitmap(doorBitmap);
            		}
            	}else{
            		doorImage.getRoot().setVisibility(View.VISIBLE); 
            		noImage = true;
            	}
            	doorImage.getRealImageView().setPublicFrame(0, 0, doorImage.getRealImageView().getWidth(), doorImage.getRealImageView().getHeight());
            	// The loading overlay is hidden on both the bitmap branch and the null branch.
            	loadingView.setVisibility(View.GONE);
			}
			
			@Override
			public void getImageFailed(String imageUrl) {
				
				((Activity) getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						doorImage.getRoot().setVisibility(View.VISIBLE); 
	            		getImageFail = true;
	            		loadingView.setVisibility(View.GONE);
					}
				});
			}
			
			@Override
			public void getImageCancelled(String imageUrl) {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						doorImage.getRoot().setVisibility(View.VISIBLE); 
	            		getImageFail = true;
	            		loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
    	iconImage.setCallback(new CustomImageView.GetImageCallback() {
			
			@Override
			public void getImageSuccess(Bitmap bitmap, String imageUrl) {
				LogController.log("getImageSuccess bitmap " + bitmap);
            	if(bitmap != null){
            		final float dstHeight = getHeight();
            		float dstWidth = (dstHeight / (float)bitmap.getHeight()) * (float)bitmap.getWidth();
            		// The scaled size is computed only to reject a zero size; the logo is set
            		// unscaled.
            		if(Math.round(dstWidth) == 0 || Math.round(dstHeight) == 0)
            			return;
            		iconImage.getRealImageView().setImageBitmap(bitmap);
            		iconImage.setVisibility(View.VISIBLE);
            	}else{
            		iconImage.setVisibility(View.GONE);
            	}
            	
			}
			
			@Override
			public void getImageFailed(String imageUrl) {
				
			}
			
			@Override
			public void getImageCancelled(String imageUrl) {
				
			}
		});
    	
    	doorImage.setOnClickListener(new OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				// The tap opens upload only when the photo failed to load or there is none, and
				// loading has finished. A logged-in user goes straight to upload; otherwise the
				// login page opens with a pending upload action.
				if(((!gotImage && getImageFail)||noImage) && loadingView != null && loadingView.getVisibility() == View.GONE){
    			Context c = getContext();
    			if(c instanceof AndroidProjectFrameworkActivity){
					if(AccountManager.logined()){
						((AndroidProjectFrameworkActivity)c).openUploadPhoto();
					}else{
						((AndroidProjectFrameworkActivity)c).showLoginPage(AndroidProjectFrameworkActivity.PendingAction.DragUpMenu_UploadPhoto);
					}
				}
    		}
			}
		});
    	
    	voteIcon.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				// Taps do nothing until a detail has arrived. Logged-in users request a token
				// first, and onPostExecuteCallback or onResultFail then opens the voting URL;
				// other users open it directly.
				if(_detail!=null)
				{
					if (AccountManager.logined()) 
					{
						getSSOToken();
					}
					else
					{
						String url=detail.awardVotingUrl();
			 			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));							
						((Activity)getContext()).startActivity(Intent.createChooser(intent,"Chose browser"));	
					}
				}
			}
		});
	}
	@Override
	protected void restaurantDetailUpdated(RestaurantDetail _detail) {
		// A null detail is ignored, so the view keeps its previous state.
		if(_detail == null)return;
		this._detail = _detail;
		Log.d("RestaurantDetailDoorPhotoView", "_detail.doorPhotoLarge: "+_detail.doorPhotoLarge);
        setAwardStatus(_detail.awardStatus);
		if(!StringUtil.isStringEmpty(_detail.doorPhotoLarge)) {
        	// An unchanged URL is not fetched again, so repeated updates keep the current photo.
        	if(!currentUrl.equals(_detail.doorPhotoLarge)) {
        		doorImage.loadImageFromUrlWithRetry(_detail.doorPhotoLarge, true,ImageCacheManager.IMAGE_RETRY_TIMES);
        	}
        }else {
    		//_detail.doorPhotoLarge is empty(No door photo)
    		 doorImage.setNoImageStyle(Constants.NoImageType.NoImageDoorPhoto);
    	     doorImage.getNoImageTextView2().setVisibility(View.VISIBLE);  
    		doorImage.getRoot().setVisibility(View.VISIBLE); 
    		// Setting noImage lets a tap on the placeholder open photo upload.
    		noImage = true;
    		loadingView.setVisibility(View.GONE);
    	}
        // The logo is requested only when rMSDetail has a non-empty logo URL. The logo becomes
        // visible only in the success callback.
        if(_detail.rMSDetail != null){
        	if(!StringUtil.isStringEmpty( _detail.rMSDetail.getCorpLogoUrl())) {

        		iconImage.loadImageFromUrlWithRetry(_detail.rMSDetail.getCorpLogoUrl(), true,ImageCacheManager.IMAGE_RETRY_TIMES);
			 }
        	else{
        		iconImage.setVisibility(View.GONE);
        	}
        }else{
        	iconImage.setVisibility(View.GONE);
        }

        "20".equals(_detail.awardStatus);

        setBookmarkBtnStatus(_detail);
    }
	/**
	 * With a null URL the loading overlay is simply hidden. Otherwise the photo loads once without
	 * retry, and the same callbacks handle the result.
	 */
	public void loadSmallDoorPhoto(String url){
		if(url != null){
			doorImage.loadImageFromUrl(url, true);
		}else{
			loadingView.setVisibility(View.GONE);
		}
	}
	public boolean hasDetail()
	{
		return detail!=null;
	}
	
	/**
	 * Passing the same id again does nothing. A new id shows the loading overlay and resets the
	 * load flags so that a tap cannot start upload before the new load finishes.
	 */
	public void setPoiId(String _poiId){
		if(poiId != null && poiId.equals(_poiId))return;
		loadingView.setVisibility(View.VISIBLE);
		gotImage = false;
		getImageFail = true;
		noImage = false;
		poiId = _poiId;
		reloadPhotoDetail();
	}
	
	
	private void reloadPhotoDetail() {
	}
	public void reloadLikeData(){
	}
	/**
	 * Only an ORAPIGetTask held in currentApi is released and cancelled.
	 */
	public void releaseData() {

		if(currentApi != null && currentApi instanceof ORAPIGetTask){
			((ORAPIGetTask)currentApi).releaseTaskData();
			currentApi.cancel(true);
			currentApi = null;
		}
		
		/*UI*/
		if(doorImage != null){
			doorImage.getRealImageView().setImageBitmap(null);
			doorImage.setDefault();
			doorImage.setNoImageStyle(Constants.NoImageType.NoImageDoorPhoto);
			doorImage.getNoImageTextView2().setVisibility(View.VISIBLE);
	    	
		}
		// "-1" makes the next restaurantDetailUpdated see a different URL and load the photo
		// again.
		currentUrl = "-1";
		
		/*Data*/
		poiId = null;
		if(reviewList != null)
			reviewList.clear();
		reviewList.clear();
	}
	
	/**
	 * A null or empty result opens nothing.
	 */
	@Override
	public void onPostExecuteCallback(String result) {
		if(!com.norvitix.android.cn.util.StringUtil.isStringNullOrNoLength(result))
		{
			SSOTokenGot(result);
		}
		
	}
	/**
	 * When the token request fails, the voting URL opens without a token.
	 */
	@Override
	public void onResultFail(Object obj) {
 			String url=detail.awardVotingUrl();
 			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));							
			((Activity)getContext()).startActivity(Intent.createChooser(intent,"Chose browser"));
		
	}
	/**
	 * Last top margin applied by setScrollMarginTop.
	 */
	private int current = 0;
	/**
	 * Moves the image holder up by marginTop using a negative top margin; for example, 40 gives a
	 * top margin of -40. current is updated only inside the posted runnable, so calls with the
	 * same value made before it runs each post.
	 */
	public void setScrollMarginTop(final int marginTop) {
		if(marginTop == current)return;
		 post(new Runnable() {
			
			@Override
			public void run() {
				current = marginTop;
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)imgHolder.getLayoutParams();
				
				p.setMargins(0, -marginTop, 0, 0);
				
				imgHolder.setLayoutParams(p);
			}
		});
		
	}
	/**
	 * Reads the "setimage" flag and "poiId" from the broadcast extras and updates the matching
	 * detail only when the flag is true and a detail is found.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	boolean needUpdateStar = (Boolean) intent.getExtras().get("setimage");
	    	String bookmarkedPoiId = (String)intent.getExtras().get("poiId");
	    	RestaurantDetail rd = findBookmarkDetailByPoiId(bookmarkedPoiId);
	    	if(needUpdateStar)
	    	{
	    		//设置某个detail的bookmark数目及状态
	    		List<String> PendingForceRefreshList = RestaurantDetailManager.getPendingForceRefreshList();
	    		List<String> DeleteList = RestaurantDetailManager.deletedBookmarkedPoiList();
	    		if(rd != null){
	    			boolean contain = false;
	    			if(PendingForceRefreshList!=null){
	    				// Checks whether this poi is already pending a forced refresh, so that a
	    				// repeated broadcast does not add it or count it again.
	    				for(String id : PendingForceRefreshList){
	    					if(id!=null && bookmarkedPoiId!=null && id.equals(bookmarkedPoiId)){
	    						contain = true;
	    					}
	    				}
	    			}
	    			boolean originalIsBookmark = false;
	    			if(rd.user != null){
	    				originalIsBookmark =rd.user.isbookmarked.equals("1");
	    			}
	    			// On the first broadcast for a poi, it is queued for refresh and removed from
	    			// the deleted list. The count goes up only if the poi was not already
	    			// bookmarked: "12" becomes "13", and an empty count becomes "1". A count that
	    			// cannot be parsed is left unchanged.
	    			if(!contain){
	    				PendingForceRefreshList.add(bookmarkedPoiId);
	    				// The list is walked backwards so that removing an entry does not skip the
	    				// next one.
	    				for(int i = DeleteList.size()-1; i>=0;i-- ){
	    					if(DeleteList.get(i).equals(bookmarkedPoiId)){
	    						DeleteList.remove(i);
	    					}
	    				}
	    				if(!originalIsBookmark){
	    					try {
	    						if(!StringUtil.isStringEmpty(rd.bookmarkCount)){
	    							rd.bookmarkCount = (Integer.parseInt(rd.bookmarkCount) + 1)+"";
	    						}else{
	    							rd.bookmarkCount = 1+"";
	    						}
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    				}
	    			}
	    			// Marks the detail as bookmarked and creates a User when it has none.
	    			if(rd.user != null){
	    				rd.user.isbookmarked = "1";
	    			}else{
	    				rd.user = rd.new User();
	    				rd.user.isbookmarked = "1";
	    			}
					overviewDoorOhotoBookmarkImg.setImageResource(R.drawable.icon_bookmark_selected);
					overviewDoorPhotoBookmarkText.setText(DataUtil.bookmarkCountFormatter(rd.bookmarkCount));
	    		}
	    	}       
	    }
	};
	@Override
	public void destory() {
		if(myReceiver != null && getContext() != null){
			getContext().unregisterReceiver(myReceiver);
		}
	}
	/**
	 * A null bitmap clears the image and shows the loading overlay instead.
	 */
	public void setBlurDoorImage(Bitmap blurDoorPhotoImage) {
		doorImage.getRealImageView().setImageBitmap(blurDoorPhotoImage);
		if(blurDoorPhotoImage != null){
			doorImage.getRealImageView().setPublicFrame(0, 0, doorImage.getRealImageView().getWidth(), doorImage.getRealImageView().getHeight());
			doorImage.getRealImageView().setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
		}else{
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	public void restaurantDetailPrefill(RestaurantDetail _detail) {
		if(_detail == null)return;
		restaurantDetailUpdated(_detail);
	}
	public void resetDoorPhoto() {
		if(doorImage != null){
			doorImage.reset();
		}
	}
	
	/**
	 * The animation restarts from its first frame, and only while the vote icon is visible.
	 */
	public void showVoteAnim()
	{
		if(voteIcon!=null&&voieAnim!=null)
		{
			if(voteIcon.getVisibility()==View.VISIBLE)
			{
				voieAnim.stop();
			    voieAnim.start();
			}
		}
	}
   
	public void setAwardStatus(String _AwardStatus)
	{
		if(StringUtil.isStringEmpty(_AwardStatus))
		{
			if(awardStatusIcon!=null)
			{
				awardStatusIcon.setVisibility(View.GONE);
			}
		}
		else
		{
			if(awardStatusIcon!=null)
			{
				// A status that cannot be parsed becomes 0 and is compared like any other value.
				// Only the finalist and winner constants show an icon.
				int AwardStatusInt = NumberUtil.tryParseInt(_AwardStatus, 0);
				if(AwardStatusInt==Constants.AWARD_STATUS_FINALIST)
				{
					awardStatusIcon.setVisibility(View.VISIBLE);
					awardStatusIcon.setImageResource(R.drawable.icon_vote);
				}
				else if(AwardStatusInt==Constants.AWARD_STATUS_WINNER)
				{
					awardStatusIcon.setVisibility(View.VISIBLE);
					awardStatusIcon.setImageResource(R.drawable.icon_award);
				}
				else
				{
					awardStatusIcon.setVisibility(View.GONE);
				}
				
			}
		}
		
	}
	private ORAPITask mGetSSOTransitTokenTask;
   public void getSSOToken() 
   {
       mGetSSOTransitTokenTask =RestaurantManager.getSSOTransitToken(getContext(),true,this);  
   }   
   public void SSOTokenGot(String SSOToken) 
   {
       // The token is extracted from the JSON response. When it is non-empty, it is URL-encoded
       // and appended as "&tt=".
       String ssoToken = RestaurantManager.getSSOTransitTokenFromJSONString(SSOToken);
       String url = detail.awardVotingUrl();
       if (!StringUtil.isStringEmpty(ssoToken)) {
           url = url + "&tt=" + HttpUtil.urlEncode(ssoToken);
       }
       Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));							
		((Activity)getContext()).startActivity(Intent.createChooser(intent,"Chose browser"));	
   }
   private ORAPITask mCheckBookmarkStatusWithPoiIdTask = null;
	public ImageView getOverviewDoorPhotoViewBookmarkImage() {
		return overviewDoorOhotoBookmarkImg;
	}
	/**
	 * The count is formatted only when it is non-empty. The icon changes only when the detail has
	 * a user, and it shows as selected only when the poiId matches the current restaurant detail
	 * and isbookmarked is "1".
	 */
	private void setBookmarkBtnStatus(RestaurantDetail _detail) {
		String bookmarkCount = _detail.bookmarkCount;
		if(!StringUtil.isStringEmpty(bookmarkCount)){
			bookmarkCount = DataUtil.bookmarkCountFormatter(bookmarkCount);
		}
		overviewDoorPhotoBookmarkText.setText(bookmarkCount);
		RestaurantDetail.User user = _detail.user;
		if(user != null){
			String isBookmarked = user.isbookmarked;
			if(getRestaurantDetail().poiId.equals(_detail.poiId) && "1".equals(isBookmarked)){
				overviewDoorOhotoBookmarkImg.setImageResource(R.drawable.icon_bookmark_selected);
			}else{
				overviewDoorOhotoBookmarkImg.setImageResource(R.drawable.icon_bookmark);
			}
		}
	}
	
}
