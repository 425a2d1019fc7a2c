/*
 * Shows a point of interest's photos full screen in a swipeable pager, with the caption, uploader
 * line and linked review title for the selected photo. It opens in one of two ways: from extras
 * carrying a photo list, start position, total count and page number, or from a deep link carrying
 * a photo id, in which case it fetches that photo first. Selecting a page goes through
 * selectedPage, which refreshes the caption area, requests the review detail and, when the last
 * loaded photo is reached while fewer than count are loaded, asks loadMore for the next page.
 * Results from that request are appended in onPostExecuteCallback, followed by
 * notifyDataSetChanged. finish hands the grown list and the next page number back to the caller,
 * and lifecycle methods forward to the Facebook sharing service when it was created.
 */
package com.norvitix.android.cn.activity.overview.photo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.Config;
import com.gt.snssharinglibrary.service.SNSService;
import com.gt.snssharinglibrary.service.impl.FacebookService30Impl;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.review.OverviewReviewActivity;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.item.ViewPagerWithImageViewTouch;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.PhotoManager;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.model.ShareContentObject;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.ui.EllipsizingTextView;
import com.norvitix.android.cn.ui.ORUserAvatar;
import com.norvitix.android.cn.ui.menu.DropDownHeader;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OverviewImageActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback{

	private RelativeLayout root;
	private RelativeLayout photoArea;
	private RelativeLayout captionGrid;
	private TextView caption;
	private ImageView captionImg;
	private ImageView scoreImage;
	private ORUserAvatar avatar;
	private TextView desc;
	private DropDownHeader dropDownHeader;

	private TextView titleTextView;
	private EllipsizingTextView ellipsizedTitle;
	private ImageButton detailButton;
	private LinearLayout textContentLayout;
	private View headerView;

	/**
	 * Review of the current photo; it is replaced only when a review request returns a parsable
	 * result, so it keeps the previous photo's review until then, and it feeds both setTitleText
	 * and startOverviewReviewActivity.
	 */
	private ReviewDetail mReviewDetail = null;

	private ViewPagerWithImageViewTouch viewPager;
	boolean initPhotoArea = false;
	/**
	 * Loaded photos in server page order; it is handed to the pager adapter and grows as loadMore
	 * pages arrive.
	 */
	List<PhotoDetail> photoItems = new ArrayList<PhotoDetail>();
	/**
	 * Selected pager position; onCreate clamps it into the loaded range before the pager is built.
	 */
	int currentIndex = 0;
	/**
	 * Total photo count reported by the caller, never below the loaded size; pagination stops once
	 * photoItems.size() equals it.
	 */
	int count = 0;

	private OverviewImageViewPageAdapter pageAdapter;
	private boolean isDetailTitleExpanded = false;
	private String origText = "";
	private String croppedText = "";
	/**
	 * Keeps at most one page request in flight; both callbacks of this activity reset it.
	 */
	private boolean isLoadingApi = false;
	/**
	 * Task handles are kept only so onDestroy can release and cancel whatever is still running.
	 */
	private ORAPITask currentTask;
	private ORAPITask mGetReviewDetailWithReviewIdTask;
	private ORAPITask mGetPhotoDetailWithPhotoIdTask;
	private ProgressDialog mPhotoDetailProgressDialog;
	private boolean isOpenByActivityScheme = false;
	
	/**
	 * Parses the review JSON; only a non-null ReviewDetail replaces mReviewDetail and redraws the
	 * title, so failures and null or unparsable results leave the old title shown.
	 */
	private ORAPITaskCallback mGetReviewDetailWithReviewIdTaskCallback = new ORAPITaskCallback() {
		
		@Override
		public void onResultFail(Object obj) {
		}
		
		@Override
		public void onPostExecuteCallback(String result) {
			if (result != null){
				ReviewDetail aReviewDetail = ReviewManager.getReviewDetailFromJsonString(result);
				if(aReviewDetail!=null){
					mReviewDetail = aReviewDetail;
					setTitleText();
				}
			}
		}
	};
	
	
	private Drawable photoCaptionBackground;
	
	//This page number is use to track the page data retrieved from API
	private int currentPageNum = 1;
	/**
	 * Read from the extras and passed back unchanged in finish.
	 */
	private boolean isFromDoorPhotoView = false;
	
	String poiId = null;
	String restaurantTitle = null;
	String shareInfo = null;
	ShareContentObject shareDetail = null;
	String restaurantPopularTagList = null;
	
	private SNSService facebookServiceImpl;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_overview_photo,null);
		
        
		root = (RelativeLayout)findViewById(R.id.activity_overview_level_outer_wrapper);
		dropDownHeader = (DropDownHeader)findViewById(R.id.or_activity_header);
		avatar = (ORUserAvatar)findViewById(R.id.activity_overview_photo_desc_avatar);
		titleTextView = (TextView)findViewById(R.id.poi_detail_title_text);
		headerView = findViewById(R.id.activity_overview_level_outer_wrapper);
		detailButton = (ImageButton)findViewById(R.id.ic_detail_arrow);
		textContentLayout = (LinearLayout)findViewById(R.id.poi_detail_title_content);
		desc = (TextView) findViewById(R.id.activity_overview_photo_desc_text);
		captionGrid = (RelativeLayout) findViewById(R.id.activity_overview_level_img_caption_grid);
		caption = (TextView) findViewById(R.id.activity_overview_level_img_caption_text);
		captionImg = (ImageView) findViewById(R.id.activity_overview_level_img_caption_icon);
		photoArea = (RelativeLayout) findViewById(R.id.activity_overview_photo_main_area);
		scoreImage = (ImageView)findViewById(R.id.ovw_level_num_container);
		// The score image is hidden on every open and never shown again by this activity.
		scoreImage.setVisibility(View.GONE);
		photoCaptionBackground = getResources().getDrawable(R.drawable.image_text_bar_bg);
		
		ellipsizedTitle = (EllipsizingTextView)findViewById(R.id.ellipsizedTitle);
		// The expand arrow is shown only while the two-line title is actually truncated.
		EllipsizingTextView.EllipsizeListener ellipsizeListener = new EllipsizingTextView.EllipsizeListener()
		{
		    @Override
		    public void ellipsizeStateChanged(boolean ellipsized) 
		    {
		    	if(ellipsized){
		    		detailButton.setVisibility(View.VISIBLE);
		    	}else{
		    		detailButton.setVisibility(View.GONE);
		    	}
		    }
		};
		ellipsizedTitle.addEllipsizeListener(ellipsizeListener);
        
        
        // No extras means an empty list, index 0 and no poi id; the pager is still built, just
        // with nothing in it.
        Bundle b = getIntent().getExtras();
        if(b!=null){
        	isOpenByActivityScheme = b.getBoolean("deep_linking_found_key", false);
        	// The deep-link branch returns early, skipping the rest of setup including the
        	// Facebook service, so facebookServiceImpl stays null and the lifecycle forwards below
        	// are skipped by their null checks.
        	if(isOpenByActivityScheme){
        		handleOpenPhotoDetailFromScheme(b);
        		return ;
        	}
        	poiId = b.getString("poi_id");
        	List<PhotoDetail> temp = b.getParcelableArrayList("photo_detail");
        	if(temp!=null){
        		photoItems = temp;
        		PhotoManager.updateRateUpStatus(poiId, photoItems);
        	}
        	currentIndex = b.getInt("pos",0);
        	// Clamp example: pos 5 with 3 photos gives 2; with an empty list it first becomes -1
        	// and the next line raises it to 0.
        	if(currentIndex>=photoItems.size()) currentIndex = photoItems.size()-1; 
        	if(currentIndex<0) currentIndex = 0;
        	count = b.getInt("total_count",0);
        	// A total_count of 0 with 10 photos becomes 10, so reaching the last photo triggers no
        	// further loading.
        	if(count<photoItems.size()) count = photoItems.size();
        	// A missing "page" extra reads as 0, and loadMore would then request page 0.
        	currentPageNum = b.getInt("page");
        	restaurantTitle = b.getString("restaurant_title");
        	shareInfo = b.getString("share_info");
        	shareDetail = b.getParcelable("share_detail");
        	restaurantPopularTagList = b.getString("restaurant_popular_tag_list");
        	isFromDoorPhotoView = b.getBoolean("from_door_photo", false);
        	dropDownHeader.setTitle(restaurantTitle);
        }

		setupTitleContentEvent();
		
        // The first view is tracked with the poi id, while later page changes pass the photo id
        // instead.
        trackGaEventFromPage(poiId);
        
        addDragUpMenu();
        
        initPhotoArea();
        
    	// setupDetailButtonEvent also calls selectedPage and getReviewDetail, so together with the
    	// two calls below the review request is issued several times on open; each call overwrites
    	// the tracked task, leaving only the last one cancellable in onDestroy.
    	setupDetailButtonEvent();
        
    	selectedPage(currentIndex);
    	
    	
    	PhotoDetail currentPhotoDetail = getCurrentPhotoDetail();
    	if(currentPhotoDetail!=null){
    		getReviewDetail(currentPhotoDetail.reviewId, true);
    	}
    	
    	//Share Button implementation
    	//set to always show the loading dialog
        Config.SHOW_LOADING_DIALOG = true;
        
        Config.facebook30SharingType = Config.SHARING_TYPE.PLAIN_TEXT;
        facebookServiceImpl = FacebookService30Impl.getInstance();
        facebookServiceImpl.onCreate(this, savedInstanceState);
    }
    
    /**
     * A tap opens the review screen, which does nothing until a review with an id has loaded.
     */
    private void setupTitleContentEvent(){
		textContentLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startOverviewReviewActivity();
			}
			
		});
    }
    
    /**
     * Each tap swaps between the two-line ellipsized title and the full title and flips the arrow;
     * while the flag is false the full text is shown with the down arrow, then the flag flips to
     * true.
     */
    private void setupDetailButtonEvent(){
		if(detailButton!=null){
			detailButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if(isDetailTitleExpanded){
						detailButton.setImageDrawable(getResources().getDrawable(R.drawable.layout_arrow_up));
						ellipsizedTitle.setVisibility(View.VISIBLE);
						titleTextView.setVisibility(View.GONE);
					}else{
						detailButton.setImageDrawable(getResources().getDrawable(R.drawable.layout_arrow_down));
						ellipsizedTitle.setVisibility(View.GONE);
						titleTextView.setVisibility(View.VISIBLE);
					}
					headerView.invalidate();
					
					isDetailTitleExpanded = ! isDetailTitleExpanded;
				}
				
			});
		}
		// Selecting the current page and refreshing its review here lets the deep-link callback
		// reuse this method after data arrives.
		selectedPage(currentIndex);
    	PhotoDetail currentPhotoDetail = getCurrentPhotoDetail();
    	if(currentPhotoDetail!=null){
    		getReviewDetail(currentPhotoDetail.reviewId, true);
    	}
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	    if(facebookServiceImpl != null)
		{
			facebookServiceImpl.onStart();	
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	    if(facebookServiceImpl != null)
		{
			facebookServiceImpl.onStop();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	    if(facebookServiceImpl != null)
		{
			facebookServiceImpl.onSaveInstanceState(outState);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if(facebookServiceImpl != null)
		{
			facebookServiceImpl.onActivityResult(this, requestCode, resultCode, data);
		}
	}
    
    /**
     * The list cast holds because photoItems starts as an ArrayList and is only replaced by the
     * result of getParcelableArrayList; the page number returned is the next page to fetch, so the
     * caller can keep paginating.
     */
    @Override
    public void finish() {
    	Intent returnIntent = new Intent();
    	Bundle b = new Bundle();
    	b.putParcelableArrayList("photo_detail", (ArrayList<? extends Parcelable>) photoItems);
    	b.putBoolean("from_door_photo", isFromDoorPhotoView);
    	b.putInt("page", currentPageNum);
    	returnIntent.putExtras(b);
    	setResult(RESULT_OK, returnIntent);
        super.finish();
    }
    
    /**
     * Sends a screen view whose path is ".Photo." plus the id, with the region code added, and an
     * event carrying the id and the current page number.
     */
    private void trackGaEventFromPage(String mPoiId) {

        GAManager.getInstance().sendView(this, "", GAManager.getInstance().addRegionCode(".Photo." + mPoiId), new HashMap<String, String>());

        HashMap<String, String> detailDict = new HashMap<String, String>();

        detailDict.put("POIID", mPoiId);
        detailDict.put("Page", "" + currentPageNum);
        GAManager.getInstance().trackEvent(this, "SR2 related", "or.poi.get-mostliked", detailDict);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking runs only for the "cn" region, and onPause mirrors the
        // same check so start and end calls stay paired.
        if(Constants.REGION.equals("cn")){
        	MobclickAgent.onPageStart("OverviewImageActivity"); //统计页面
        	MobclickAgent.onResume(this);//统计时长
        }
    }
	
    @Override
    protected void onPause() {
        super.onPause();
        if(Constants.REGION.equals("cn")){
        	MobclickAgent.onPageEnd("OverviewImageActivity");
        	MobclickAgent.onPause(this);//统计时长
        }
    }
	
    /**
     * Each tracked task that is an ORAPIGetTask has its data released and is cancelled; the
     * dialog's dismiss listener is cleared before dismissing so that dismissal does not call
     * finish while the activity is being destroyed.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		if (mGetReviewDetailWithReviewIdTask != null && mGetReviewDetailWithReviewIdTask instanceof ORAPIGetTask) {
			((ORAPIGetTask) mGetReviewDetailWithReviewIdTask).releaseTaskData();
			mGetReviewDetailWithReviewIdTask.cancel(true);
			mGetReviewDetailWithReviewIdTask = null;
			
			Log.i("OverviewImageActivity", "OverviewImageActivityonPause---release mGetReviewDetailWithReviewIdTask Data");
		}
		if (currentTask != null && currentTask instanceof ORAPIGetTask) {
			currentTask.releaseTaskData();
			currentTask.cancel(true);
			currentTask = null;
			Log.i("OverviewImageActivity", "OverviewImageActivityonPause---release currentTask Data");
		}
		if (mGetPhotoDetailWithPhotoIdTask != null && mGetPhotoDetailWithPhotoIdTask instanceof ORAPIGetTask) {
			mGetPhotoDetailWithPhotoIdTask.releaseTaskData();
			mGetPhotoDetailWithPhotoIdTask.cancel(true);
			mGetPhotoDetailWithPhotoIdTask = null;
			Log.i("OverviewImageActivity", "OverviewImageActivityonPause---release mGetPhotoDetailWithPhotoIdTask Data");
		}
		if (mPhotoDetailProgressDialog != null && mPhotoDetailProgressDialog.isShowing()) {
			mPhotoDetailProgressDialog.setOnDismissListener(null);
			mPhotoDetailProgressDialog.dismiss();
		}
	}
    
	
    @Override
    public View getRootView(){
        return root;
    }
    
    //-------------------------init views-------------------------
    
    private void initPhotoArea(){
    	// Builds a fresh pager each call, so any previous adapter and listener are dropped along
    	// with the old pager.
    	photoArea.removeAllViews();
    	if(viewPager!=null)viewPager.removeAllViews();
    	viewPager = new ViewPagerWithImageViewTouch(this);
    	photoArea.addView(viewPager);
    	pageAdapter = new OverviewImageViewPageAdapter(this,poiId,photoItems);
    	viewPager.setAdapter(pageAdapter);
    	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
    			selectedPage(position);
    			// The bounds check guards against a position reported before photoItems holds that
    			// many items.
    			if(position<photoItems.size()){
    				trackGaEventFromPage(photoItems.get(position).photoId);
    			}
			}
			
		});
    	viewPager.setCurrentItem(currentIndex);
    }
    
    //-------------------------info-------------------------
    
    private PhotoDetail getCurrentPhotoDetail(){
    	// Returns null for an empty list or an index past the end.
    	if(photoItems.size()>currentIndex){
    		PhotoDetail aPhotoDetail = photoItems.get(currentIndex);
    		return aPhotoDetail;
    	}
    	return null;
    }

    /**
     * Passes a one-review list with totalNum 1 and zero start, end and page values, so the review
     * screen shows only this review.
     */
    private void startOverviewReviewActivity(){
		Intent intent = new Intent(this,OverviewReviewActivity.class);
		Bundle b = new Bundle();
		
		// Leaves without launching when no review has loaded or its id is empty; the Intent built
		// above is simply discarded.
		if(mReviewDetail==null) return;
		if(StringUtil.isStringEmpty(mReviewDetail.reviewId)) return;
		
		ArrayList<Parcelable> reviewDetailList = new ArrayList<Parcelable>();
		reviewDetailList.add(mReviewDetail);
		b.putParcelableArrayList("review_detail", reviewDetailList);
		b.putString("poi_id", getPoiId());
		b.putString("restaurant_title", getRestaurantTitle());
		b.putString("share_info", getShareInfo());
		b.putParcelable("share_detail", getShareDetail());
		b.putString("restaurant_popular_tag_list", getRestaurantPopularTagList());
		b.putInt("startNum",0);
		b.putInt("endNum", 0);
		b.putInt("totalNum", 1);
		b.putInt("currentpage", 0);
		b.putString("title", getRestaurantTitle());
		
		intent.putExtras(b);
		startActivity(intent);
	
    }
    
    
    //-------------------------handle picture change-------------------------
    
    public void loadMore(){
    	Log.d("OverviewImageActivity","load more");
    	// A second call while a request is pending is ignored, so fast swiping cannot fetch the
    	// same page twice.
    	if(isLoadingApi) return;
    	isLoadingApi = true;
		// currentPageNum always names the next page to fetch; onPostExecuteCallback advances it.
		currentTask = PhotoManager.getPhotoList(this, poiId, currentPageNum, false, true, this);
    }

    private void getReviewDetail(String reviewId,boolean showLoading){
    	// Each call replaces the tracked task, so only the latest request can be cancelled in
    	// onDestroy.
    	mGetReviewDetailWithReviewIdTask = ReviewManager.getReviewDetailWithReviewId(this, reviewId, showLoading, mGetReviewDetailWithReviewIdTaskCallback);
    }
    
    
	/**
	 * Resets the title area, hides everything when there is no review or its title is empty, and
	 * otherwise shows the HTML-stripped title in two ellipsized lines, with the arrow visible only
	 * if that text is truncated.
	 */
	private void setTitleText(){
		detailButton.setVisibility(View.GONE);
		titleTextView.setVisibility(View.GONE);
		ellipsizedTitle.setVisibility(View.VISIBLE);
		ellipsizedTitle.setText("");
		ellipsizedTitle.invalidate();
		if(mReviewDetail!=null){
			ellipsizedTitle.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.GONE);
			if(StringUtil.isStringEmpty(mReviewDetail.reviewTitle)){
				
				titleTextView.setText(mReviewDetail.reviewTitle);
				ellipsizedTitle.setText(mReviewDetail.reviewTitle);
				titleTextView.setVisibility(View.GONE);
				ellipsizedTitle.setVisibility(View.GONE);
				detailButton.setVisibility(View.GONE);
				return;
			}
			origText = ReviewManager.removeHtmlContentInReview(mReviewDetail.reviewTitle);
			ellipsizedTitle.setMaxLines(2);
			ellipsizedTitle.setText(origText);
			titleTextView.setText(origText);
		}else{
			ellipsizedTitle.setVisibility(View.GONE);
			titleTextView.setVisibility(View.GONE);
			detailButton.setVisibility(View.GONE);
		}
		ellipsizedTitle.invalidate();
		if(ellipsizedTitle.isEllipsized()){
			detailButton.setVisibility(View.VISIBLE);
		}else{
			detailButton.setVisibility(View.GONE);
		}
	}
    
    public void selectedPage(int position){
		// Example: with 20 loaded and count 45, selecting position 19 calls loadMore; with count
		// 20 nothing is fetched.
		if(position == photoItems.size()-1&&photoItems.size()!=count){
			loadMore();
		}
		currentIndex = position;
		if(photoItems.size()>currentIndex){
			PhotoDetail item = photoItems.get(currentIndex);
			if(item!=null){
				updateDetail(item);
			}
		}
	}

    /**
     * Clears the expansion state and arrow before filling in the new photo's caption, icon and
     * uploader line, and requests that photo's review without a loading dialog.
     */
    private void updateDetail(PhotoDetail item){
    	
    	titleTextView.setText(" ");
    	origText = "";
    	croppedText = "";
    	isDetailTitleExpanded = false;
    	
		if(detailButton!=null){
			detailButton.setVisibility(View.GONE);
			detailButton.setImageDrawable(getResources().getDrawable(R.drawable.layout_arrow_up));
		}
    	
    	if(item!=null){
    		String captionFoodName = "";
    		
    		//update title
    		getReviewDetail(item.reviewId,false);
    		
     		// Caption example: food "Ramen" with caption "Spicy" gives "Ramen - Spicy", caption
     		// alone gives "Spicy", and with neither the caption is hidden and its background
     		// removed.
     		if(!StringUtil.isStringEmpty(item.photoFoodName)){
    			captionFoodName = item.photoFoodName;
    			if(!StringUtil.isStringEmpty(item.photoCaption)){
    				captionFoodName += " - " + item.photoCaption;
    			}
    		}else if(!StringUtil.isStringEmpty(item.photoCaption)){
    			captionFoodName += item.photoCaption;
    		}
     		
    		if(StringUtil.isStringEmpty(captionFoodName)){
    			caption.setVisibility(View.GONE);
    			captionGrid.setBackgroundColor(Color.TRANSPARENT);
    		}else{
        		caption.setVisibility(View.VISIBLE);
        		caption.setText(captionFoodName);
        		captionGrid.setBackgroundDrawable(photoCaptionBackground);
    		}
    		
    		if(item.photoFlag!=null){
    			Log.d("ABC","ABCABCABC >>>> " + item.photoFlag);
    		}
    		
    		int res = 0;
    		// Flag "1" shows the check icon, "2" the camera icon, and any other value, including
    		// null, clears and hides the icon.
    		if(item.photoFlag!=null && item.photoFlag.equals("1")){
    			res = R.drawable.ic_text_check;
    		}else if(item.photoFlag!=null && item.photoFlag.equals("2")){
    			res = R.drawable.ic_text_camera;
    		}

    		if (res != 0) {
                captionImg.setImageResource(res);
            } else {
                captionImg.setImageBitmap(null);
            }
    		
    		captionImg.setVisibility(res != 0 ? View.VISIBLE : View.GONE);
    		
    		avatar.setImageUrl(item.userPhotoIcon);
    		avatar.setLevel(item.userGrade);
    		// Example: a name of "user", a review count of 12 and a submit time give "by user(12)
    		// | " followed by that time; the count is added only when the user id is also present.
    		String nameStr = "by " + item.userName;
    		if(!StringUtil.isStringEmpty(item.userReviewCount) && !StringUtil.isStringEmpty(item.userId)){
    			nameStr += "("+ item.userReviewCount + ") ";
    		}
    		if(!StringUtil.isStringEmpty(item.photoSubmitTime)){
    			nameStr += "| " + item.photoSubmitTime;
    		}
    		
    		desc.setText(nameStr);
    	}
    }

	@Override
	public String getShareInfo() {
		return shareInfo;
	}

	@Override
	public ShareContentObject getShareDetail() {
		return shareDetail;
	}
	
	@Override
	public String getPoiId() {
		return poiId;
	}
	
	@Override
	public String getRestaurantTitle() {
		return restaurantTitle;
	}
	
	@Override
	public String getRestaurantPopularTagList() {
		return restaurantPopularTagList;
	}
    
	@Override
	protected void languageChanged() {
	}
	
	/**
	 * Appends the fetched page and refreshes the pager, then sets the next page to the server's
	 * page plus one, falling back to the current page plus one when the page field does not parse.
	 * Example: "3" gives 4, while an unparsable value with currentPageNum 2 gives 3. Exceptions
	 * are printed and swallowed after the loading flag is already reset.
	 */
	@Override
	public void onPostExecuteCallback(String result) {
		try{
			Log.d("OverviewImageActivity","onPostExecuteCallback");
			isLoadingApi = false;
			currentTask = null;
			List<PhotoDetail> details = PhotoManager.getPhotoListFromJSONString(result);
			if(photoItems!=null) photoItems.addAll(details);
			pageAdapter.notifyDataSetChanged();
			SearchResult sr = PhotoManager.getSearchTotalFromJsonString(result);	
			Log.d("OverviewImageActivity","sr.page:" + sr.page + " currentPage:"+currentPageNum);
			currentPageNum = NumberUtil.tryParseInt(sr.page, currentPageNum);
			currentPageNum++;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the flag lets the next arrival at the last photo retry the same page.
	 */
	@Override
	public void onResultFail(Object obj) {
		Log.d("OverviewImageActivity","onResultFail");
		isLoadingApi = false;
		currentTask = null;
	}

	
	/**
	 * Shows a loading dialog whose dismissal finishes the activity, so cancelling it while loading
	 * closes the screen. Every dismissal in the code paths below clears that listener first, so
	 * success and error keep the activity open. An empty photo id skips loading altogether and
	 * leaves the screen empty.
	 */
	private void handleOpenPhotoDetailFromScheme(Bundle bundle){
		String photoId = bundle.getString("scheme_open_photo_id_intnet_key");
		if(!StringUtil.isStringEmpty(photoId)){
			final ProgressDialog progressDialog = new ProgressDialog(this);
			mPhotoDetailProgressDialog = progressDialog;
			progressDialog.setMessage(getResources().getString(R.string.progress_loading));
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			progressDialog.show();
			
			addDragUpMenu();
			initPhotoArea();
	    	setHeaderTitleSkipEmptyCheck("");
			ORAPITaskCallback callback = new ORAPITaskCallback() {
				
				@Override
				public void onResultFail(Object obj) {
					mGetPhotoDetailWithPhotoIdTask = null;
					if(progressDialog!=null && progressDialog.isShowing()){
						progressDialog.setOnDismissListener(null);
						progressDialog.dismiss();
					}
					PageViewManager.showDeepLinkingPageStartPageError(OverviewImageActivity.this);
				}
				
				@Override
				public void onPostExecuteCallback(String result) {
					mGetPhotoDetailWithPhotoIdTask = null;
					if(result != null){
						List<PhotoDetail> photoDetailList = PhotoManager.getPhotoListFromJSONString(result);
						if(photoDetailList != null && photoItems != null && pageAdapter != null){						
							// The index is reset before appending so the first fetched photo
							// becomes the selected one.
							currentIndex = 0;
								
							photoItems.addAll(photoDetailList);
							PhotoDetail currentPhotoDetail = getCurrentPhotoDetail();
							if(currentPhotoDetail!=null){
								// The deep link carries no poi id, so it is taken from the fetched
								// photo and given to the adapter.
								poiId = currentPhotoDetail.poiId;
								pageAdapter.setPoiId(poiId);
								pageAdapter.notifyDataSetChanged();
								setupDetailButtonEvent();
								selectedPage(currentIndex);
								String poiName = LanguageUtil.localizedContent(currentPhotoDetail.poiNameLang1, currentPhotoDetail.poiNameLang2);
								setHeaderTitle(poiName);
								getReviewDetail(currentPhotoDetail.reviewId, true);
								
								// Success needs a photo with a non-empty id; otherwise control
								// falls through to the error page. A null result skips the error
								// page and only closes the dialog.
								if(!StringUtil.isStringEmpty(currentPhotoDetail.photoId)){
									if(progressDialog != null && progressDialog.isShowing()){
										progressDialog.setOnDismissListener(null);
										progressDialog.dismiss();
									}
									return;
								}
							}
						}
						
						PageViewManager.showDeepLinkingPageStartPageError(OverviewImageActivity.this);
					}
					
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.setOnDismissListener(null);
						progressDialog.dismiss();
					}
				}
			};
			mGetPhotoDetailWithPhotoIdTask = PhotoManager.getPhotoDetailByPhotoId(this, photoId, false, callback);
		}
	}
	
	@Override
	public void onBackPressed() {
		// A deep-linked open sets RESULT_OK before the default back handling runs.
		if(isOpenByActivityScheme){
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}
}
