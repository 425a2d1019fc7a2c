package com.norvitix.android.cn.activity.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.overview.review.OverviewReviewActivity;
import com.norvitix.android.cn.activity.restaurant.RestaurantDetailItemCellListView;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.item.LoadingCell;
import com.norvitix.android.cn.item.ORProgressBar;
import com.norvitix.android.cn.manager.AccountManager;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.manager.ReviewManager;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.DisplayUtils;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * parallax view adapter
 */

public class OverviewViewListAdapter extends BaseAdapter implements SectionIndexer ,
OverviewTabSelectionView.OnSelectionChangedListener, ORAPITaskCallback, OverviewPhotoGridView.OverviewPhotoGridViewCallback
{
    /**
     * Request code used by openReviewCell when OverviewViewActivity launches
     * OverviewReviewActivity with startActivityForResult.
     */
    private static final int REQUEST_REVIEW_DETAIL = 142;

    /**
     * Measured height of the tab selector, captured only when createHeaderView builds a new
     * selector; it stays 0 until position 2 has been rendered once.
     */
    private float headerHeight;
    /**
     * Receives the raw button index (1 to 3) after onSelectionChanged accepts a tab switch.
     */
    public interface OnTabClickListener
    {
        void onTabClick(int tabIndex);
    }

	/**
	 * Decides which rows follow the three header rows; getCount, getItem, getItemId and getView
	 * all branch on it.
	 */
	public enum OverviewTabState
	{
		info ,
		review ,
		photo ,
	}
	
	/**
	 * Marker object that getItem returns for the trailing dummy row of the review tab.
	 */
	public class DummyRow { }
    private OnTabClickListener onTabClickListener;

	public OverviewTabState currentTab = OverviewTabState.info;
	private OverviewDoorPhotoView doorPhoto;
	private OverviewFaceNameView faceName;
	private OverviewInfoGridView infoView;
	private OverviewPhotoGridView photoView;
	private RestaurantDetail detail;
	private String poiId;
	private String smallDoorPhotoUrl = null;

	/**
	 * Assigned by the owner; onSelectionChanged and onPostExecuteCallback call it without a null
	 * check, so it must be set before a tab is tapped or a review page arrives.
	 */
	public OverviewViewActivity.OverviewViewAdapter pagerAdapter;

	/**
	 * This holds the most recent banner container of this adapter.
	 */
	private View dfpBannerLinearLayout;
	/**
	 * Next review page to request. Starts at 1, is reset by resetReview and releaseDatas, is
	 * incremented after each non-empty page and is then overwritten from the server page number in
	 * updateSearchResult.
	 */
	protected int currentPage = 1;
	/**
	 * Reviews loaded so far, in page order. updateAdapterParams can swap in the caller's own list
	 * object.
	 */
	protected List<ReviewDetail> reviewList = new ArrayList<ReviewDetail>();
	/**
	 * Shared busy flag: true while a review request runs or while the photo grid reports it is
	 * loading more. It blocks a second review request and, on the photo tab, adds the loading row.
	 */
	protected boolean isLoadingApi = false;
    
    /**
     * Range handed to the review detail page; updateSearchResult keeps startNum at 1 and sets
     * endNum to the index of the last loaded review.
     */
    protected int startNum = 1;
    protected int endNum = 0;
    
    protected int hotmobWidth = 0;
    
    /**
     * When true, position 3 on the info and review tabs is reserved for the banner row, which
     * shifts every review cell down by one.
     */
    private boolean showHotmobBanner = true;
    
    /**
     * Passed to GoogleAdsManager only when a tab's ad view is first created; ad views already
     * cached in dfpBannerMap keep the value they were built with.
     */
    private boolean enterFromAE = false;
    
	/**
	 * Title given to the face-name row every time getFaceName runs.
	 */
	private String tmpTitle = null;
	
	/**
	 * Becomes true once a review page returns fewer than 20 items or none at all; after that no
	 * more review requests are made, the loading row disappears and the dummy row can be rendered.
	 */
	private boolean showAllReview = false;
    
	/**
	 * Cleared when the photo grid reports everything loaded, after which the photo tab never shows
	 * its loading row again until resetReview.
	 */
	protected boolean canLoadMorePhoto = true;
	
	private boolean reloadHotmobBanner = true;
	
	/**
	 * The banner row is only built while this is true; otherwise getDoubleclickBannerView returns
	 * a zero-size placeholder.
	 */
	private boolean isOnScreen = false;
	
	private static OverviewTabState curHotmobTabState;
	/**
	 * Selector most recently returned by createHeaderView. getPhotoView reads its height, so
	 * position 2 must have been rendered before the photo grid is first created.
	 */
	private OverviewTabSelectionView currentSectionTab;
	
	private OverviewTabSelectionView overviewTabSelectionView;

	
	/**
	 * One ad view per tab key ("info" or "review"), created lazily and reused on later rebinds so
	 * the ad is not requested again each time the row is drawn; destory destroys and clears them.
	 */
	private Map<String, PublisherAdView> dfpBannerMap = new HashMap<String, PublisherAdView>();

	/**
	 * Load state per tab key: false when the ad view is created, set true by SubAdListener through
	 * setBannerOnScreen. Until true, the banner row is an empty view.
	 */
	private Map<String, Boolean> dfpLoadedMap = new HashMap<String, Boolean>();

	private int index = -1;
	
	/**
	 * Lets the banner row be built and refreshes so getView re-evaluates it.
	 */
	public void setOnScreen(){
		this.isOnScreen = true;
		notifyDataSetChanged();
	}
	
	public void setOffScreen(){
		this.isOnScreen = false;
		notifyDataSetChanged();
	}
	
    /**
     * Records the load state for a tab key and refreshes, which swaps the banner row from the
     * empty placeholder to the ad container.
     */
    public void setBannerOnScreen(String position, boolean onScreen)
    {
        dfpLoadedMap.put(position, onScreen);
        notifyDataSetChanged();
    }
	
	public void setEnterFromAE(boolean enterFromAE)
	{
	    // Refreshes only on a real change, so repeated calls with the same value cause no
	    // relayout.
	    boolean change = (this.enterFromAE != enterFromAE);
	    
	    this.enterFromAE = enterFromAE;
	    
	    if(change)
	    {
	        Log.d("OverviewViewListAdapter","setEnterFromAE()");
	        handleNotifyDataSetChange();
	    }
	}

	/**
	 * Set by getCount only on the review tab when the count exceeds 6; getItem and getView read
	 * it, so they depend on getCount having run for the current state.
	 */
	private boolean isDummyRowAdded = false;

	public OverviewViewListAdapter(Context context)
	{
		super();
		mContext = context;
	}

	/**
	 * Last total computed by getCount; the dummy-row checks compare positions against rowCount -
	 * 1.
	 */
	private int rowCount = -1;
	
	/**
	 * True while a full-screen loading row is appended after the reviews. setPoiId sets it on an
	 * id change; it is cleared when a review page arrives, when the request fails, or when
	 * setRestaurantDetail sees a review count of "0".
	 */
	public boolean blankCellAdded = false;

	/**
	 * Counts rows per tab. Example: info tab with banner gives 3 + 1 + 1 = 5; photo tab while
	 * loading with more to load gives 5; review tab with banner, 10 reviews and more pages gives 3
	 * + 10 + 1 + 1 = 15, which is over 6, so a dummy row makes it 16.
	 */
	@Override
	public int getCount()
	{
	    Log.d("OverviewViewListAdapter", "getCount()");
	    
		// Local total that hides the field; it starts at the three fixed header rows and is copied
		// into the field at the end.
		int rowCount = 3;
		// Reset on every call so a flag left over from the review tab never affects the info or
		// photo tab.
		isDummyRowAdded = false;
		switch (currentTab)
		{
		case info:
			rowCount++;
			if(showHotmobBanner)
		    {
		        rowCount++;
		    }
			break;
		case photo:
			rowCount++;
			// The loading row appears only while the grid is fetching and more photos remain.
			if ( isLoadingApi && canLoadMorePhoto ) {
				rowCount++;
			}
 			break;
		case review:
			rowCount += reviewList.size();
			
			if(showHotmobBanner)
            {
                rowCount++;
            }

            // This extra row is the loading cell that getReviewCell returns when pos equals
            // reviewList.size().
            if(!showAllReview)
            {
                rowCount++;
            }

            if ( blankCellAdded ) {
                rowCount++;
            }
			
            // Example: 3 reviews, banner on, more pages left gives 3 + 3 + 1 + 1 = 8, so a dummy
            // row is added; 1 review with banner and all shown gives 5, so none. The dummy view is
            // only drawn when showAllReview is true; otherwise that last position maps past the
            // list in getReviewCell and becomes an empty view.
            if(rowCount > 6)
            { // dummy row
                rowCount++;
                isDummyRowAdded = true;
            }
			break;
		default:
			break;
		} 
		this.rowCount = rowCount;
		Log.d("OverviewViewListAdapter", "rowCount :" + rowCount);
		return rowCount;
	}

	@Override
	public Object getItem(int position)
	{
	    // The header rows are the same on every tab.
	    switch (position)
        {
            case 0:
            {
                return doorPhoto;
            }
            case 1:
            {
                return faceName;
            }
            case 2:
            {
                return overviewTabSelectionView;
            }
        }
		switch (currentTab)
		{
		case info:
		    if(showHotmobBanner)
            {
                if(position == 3)
                {
                    // Passing null means no recycled view; the call may create the tab's ad view
                    // and start loading it as a side effect.
                    return getDoubleclickBannerView(null, position);
                }
            }
			return infoView;
		case photo:
			return photoView;
		case review:
			// Converts the list position into an index into reviewList by skipping the three
			// header rows; the banner row takes one more below.
			int pos = position - 3;
			
            if ( blankCellAdded ) {
                // Calling getCount here also recomputes rowCount and isDummyRowAdded.
                if (getCount() - 1 == position) {
                    // Building the blank cell starts the first review request through
                    // initTryLoadMoreReview, so this lookup can trigger a network call.
                    return getBlankCell(null);
                }
            }
			
			if(showHotmobBanner)
			{
				if(pos == 0)
				{
					return getDoubleclickBannerView(null, position);
				}
				pos--;
			}
            if(isDummyRowAdded)
            {
                if(position == rowCount -1 && showAllReview)
                {
                    return new DummyRow();
                }
            }
			// Positions past the list, such as the loading row or a dummy row while reviews
			// remain, end as null.
			if(pos < reviewList.size())
				return reviewList.get(pos);
			break;
		default:
			break;
		}
		Log.d("Doubleclick", "getItem return null");
		return null;
	}

	private Context mContext;

	/**
	 * With a null URL or no door photo view yet, the URL is kept for getDoorPhoto to apply later
	 * (a null call overwrites any pending URL); otherwise it is loaded at once.
	 */
	public void loadSmallPhotoUrl(String smallDoorPhotoUrl)
	{
		if (smallDoorPhotoUrl == null || doorPhoto == null)
			this.smallDoorPhotoUrl = smallDoorPhotoUrl;
		else
			doorPhoto.loadSmallDoorPhoto(smallDoorPhotoUrl);
	}

	/**
	 * Positions 0 and 1 keep their own ids; every other position, the selector row included,
	 * shares one id per tab. Example: position 2 on the review tab gives 6, and so does position
	 * 9.
	 */
	@Override
	public long getItemId(int position)
	{
		if (position < 2)
			return position;
		switch (currentTab)
		{
		case info:
			return 4;
		case photo:
			return 5;
		case review:
			return 6;
		default:
			break;
		}
		return 7;
	}

	/**
	 * Reports the grid's own loading flag, not this adapter's isLoadingApi.
	 */
	public boolean isPhotoListLoadingMore() {
		if (currentTab != null 
				&& currentTab.equals(OverviewTabState.photo)
				&& photoView != null) {

			return photoView.isLoadingApi;
		}

		return false;
	}

	/**
	 * Called by the owner when more content is wanted: on the photo tab the grid decides whether
	 * to fetch, on the review tab tryLoadMoreReview requests the next page if its guards allow.
	 */
	public void TryLoadMore() {
        if (currentTab != null 
                && currentTab.equals(OverviewTabState.photo)
                && photoView != null) {
            
            photoView.tryToLoadMore();
            
        }
        
        if ( currentTab != null  && currentTab.equals(OverviewTabState.review) ) {
            Log.d("!!!!!!!", "load more triggered from adapter");
            tryLoadMoreReview();
        }
	}
	
	/**
	 * Reuses one door photo view. A blurred bitmap left in OverviewViewActivity's static fields is
	 * consumed, and those fields cleared, only when its poi id matches this adapter's poiId, so a
	 * blur meant for another restaurant stays in place. With no blur pending and no detail in the
	 * view, any stored small photo URL is applied.
	 */
	public View getDoorPhoto()
	{
		if (doorPhoto == null)
		{
			doorPhoto = new OverviewDoorPhotoView(mContext);
		}
		doorPhoto.setPoiId(poiId);
		doorPhoto.setRestaurantDetail(detail);

		LogController.log("setBlurDoorImage "+OverviewViewActivity.blurDoorPhoto);
		if(OverviewViewActivity.blurDoorPhoto != null){
			Bitmap blurDoorImg = OverviewViewActivity.blurDoorPhoto;
			if(OverviewViewActivity.blurDoorPhotoPoiId != null){
				if(OverviewViewActivity.blurDoorPhotoPoiId.equals(poiId)){
					OverviewViewActivity.blurDoorPhoto = null;
					OverviewViewActivity.blurDoorPhotoPoiId = null;
					
					doorPhoto.setBlurDoorImage(blurDoorImg);
				}
			}
		}else {
            
		    if(doorPhoto.hasDetail() == false)
		    {
	            loadSmallPhotoUrl(smallDoorPhotoUrl);
		    }
        }
		return doorPhoto;
	}

	/**
	 * Zero-size placeholder row; the tag lets a recycled placeholder be recognised and reused, and
	 * the 0 by 0 layout params collapse it in the list.
	 */
	private View getEmptyView(View convertView)
	{
		View pagerView = null;
		if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(12345))
			pagerView = convertView;
		if (pagerView == null)
		{
			pagerView = new View(mContext);
			pagerView.setTag(12345);
		}
        Log.d("OverviewViewListAdapter", "getEmptyView: " + pagerView.getClass().getName());
        pagerView.setLayoutParams(new AbsListView.LayoutParams(0,0));
        return pagerView;
	}

	/**
	 * Full-device-height row holding a progress bar, shown while the first review page loads. Only
	 * building a new cell calls initTryLoadMoreReview, so the first request starts when this row
	 * is first created and not on reuse.
	 */
	private View getBlankCell(View convertView)   
	{
	    View pagerView = null;
	    if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(777) && convertView instanceof RelativeLayout)
	        pagerView = convertView;

	    if (pagerView == null)
	    {
	        RelativeLayout v  = new RelativeLayout(mContext);
	        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DeviceUtil.getDeviceHeight(mContext)));
	        
	        ORProgressBar pd = new ORProgressBar(mContext);
	        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        param.setMargins(0,  (int)mContext.getResources().getDimension(R.dimen.ptr_loading_view_top_margin), 0, 0);
	        pd.setLayoutParams(param);
	        v.addView(pd);
	        pagerView = v;
	        pagerView.setTag(777);
	        
	        initTryLoadMoreReview();
	    }

	    return pagerView;
	}
	
    /**
     * Row inflated from row_dummy and reused through its tag; the cast requires mContext to be an
     * Activity.
     */
    private View getDummyRow(View convertView)
	{
		View pagerView = null;
		if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(999))
			pagerView = convertView;
		if (pagerView == null)
		{
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.row_dummy, null);
			pagerView = v;
			pagerView.setTag(999);
		}
		return pagerView;
	}
	
	/**
	 * On the review tab this builds a new placeholder each call, with no recycling: an image and
	 * two texts in a column. Other tabs get the empty view.
	 */
	private View getNoResultView(View convertView)
	{
		Log.d("OverviewViewListAdapter", "getNoResultView");
		
		if (currentTab.equals(OverviewTabState.review)) {
			LinearLayout llayout = new LinearLayout(mContext);
			llayout.setGravity(Gravity.CENTER_HORIZONTAL);
			llayout.setOrientation(LinearLayout.VERTICAL);
			
			// Density is integer-divided by 160 before scaling 110, so 320 subtracts 220 px while
			// 240 subtracts only 110 px.
			int pxHeight  = DisplayUtils.getScreenHeight(mContext) - (DisplayUtils.getDensity(mContext)/160*110);
			llayout.setLayoutParams( new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pxHeight));
			
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			param1.gravity = Gravity.CENTER_HORIZONTAL;
			
			ImageView image = new ImageView(mContext);
			image.setImageResource(R.drawable.review_placeholder);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, (int)mContext.getResources().getDimension(R.dimen.margin_blockhead_top_bottom), 0, 0);
			image.setLayoutParams(params);
			llayout.addView(image);
			
			TextView tv1 = new TextView(mContext,null,R.style.detail_no_review_title);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Same integer scaling: density 480 gives 3 * 20 = 60 px top margin here and 3 * 5 =
			// 15 px below.
			int marginTopDP = (DisplayUtils.getDensity(mContext)/160)*20;
			
			params2.setMargins(0, marginTopDP, 0, 0);
			tv1.setText(R.string.no_search_review_title_pr2);
			tv1.setTextAppearance(mContext,R.style.detail_no_review_title);
			tv1.setLayoutParams(params2);
			tv1.setGravity(Gravity.CENTER_HORIZONTAL);
			llayout.addView(tv1);
			
			TextView tv2 = new TextView(mContext,null,R.style.detail_no_review_content);
			tv2.setText(R.string.no_search_review_content_pr2);
			tv2.setTextAppearance(mContext,R.style.detail_no_review_content);
			
			marginTopDP = (DisplayUtils.getDensity(mContext)/160)*5;
			param1.setMargins(0, marginTopDP, 0, 0);
			tv2.setLayoutParams(param1);
			llayout.addView(tv2);
			return llayout;
		}

		return getEmptyView(convertView);
	}
	
	/**
	 * Returns an empty row when no tab is set, no detail is known, or the active tab's count
	 * string is "0"; otherwise a LoadingCell, reused when the recycled view already is one.
	 */
	private View getLoadingView(View convertView)
	{
		Log.d("OverviewViewListAdapter", "getLoadingView()");
		if ( currentTab == null ) {
			return getEmptyView(convertView);
		}

		if ( detail == null ) {
			return getEmptyView(convertView);
		}

		if ( (currentTab.equals(OverviewTabState.review) && detail.reviewCount.equals("0")) || (currentTab.equals(OverviewTabState.photo) && detail.photoCount.equals("0")) ) {

			return getEmptyView(convertView);
		}

		Log.d("OverviewViewListAdapter", "getLoadingView");
		LoadingCell v = null;
		if (convertView instanceof LoadingCell)
			v = (LoadingCell) convertView;
		if (v == null)
		{
			v = new LoadingCell(mContext);
		}
		return v;
	}
	
	/**
	 * Gets the ad view for a tab key. The first call creates it with the current tab and
	 * enterFromAE, marks it not loaded, attaches a SubAdListener and starts the ad request. A
	 * cached view is first removed from its old RelativeLayout parent, because an Android view can
	 * have only one parent and it is about to be wrapped in a new container.
	 */
	private PublisherAdView getDoubleclickBanner(String tab)
	{
        PublisherAdView adView = dfpBannerMap.get(tab);
        if (adView == null) {
            adView = GoogleAdsManager
                    .getSR2DFPBanner(mContext, currentTab, enterFromAE);

			dfpBannerMap.put(tab, adView);
			dfpLoadedMap.put(tab, false);

			
			adView.setAdListener(new SubAdListener(tab, adView));
			adView.loadAd(GoogleAdsManager.createAdsRequest(null));
			
			Log.d("Doubleclick", "load double click banner");
		}
		else
		{
			ViewParent parent = adView.getParent();
			if (parent != null && parent instanceof RelativeLayout)
			{
				((RelativeLayout) parent).removeAllViews();
				Log.d("Doubleclick", "removeAllViews");
			}
		}
		
		return adView;
	}
	
	/**
	 * Maps info and review to the keys used in both ad maps; photo and null give "".
	 */
	private String matchTabState(OverviewTabState tab)
	{
		if (tab == OverviewTabState.info)
			return "info";
		if (tab == OverviewTabState.review)
			return "review";

		return "";
	}
	
	/**
	 * Order of checks: off screen gives an empty view; the tab's ad view is then fetched or
	 * created, which starts loading; an unloaded ad gives an empty view, and so does a detail with
	 * rMSDetail. Because the ad is created before those exits, its later onAdLoaded flips the flag
	 * and refreshes. Outside the "cn" region the ad is wrapped in a GoogleAdsManager container; in
	 * "cn" a plain tagged LinearLayout is returned.
	 */
	private View getDoubleclickBannerView(View convertView, int position)
	{
		if (!isOnScreen)
		{
			return getEmptyView(convertView);
		}
		
		PublisherAdView adView = null;
		
		// The identity comparison holds because matchTabState returns the literal "", and Java
		// interns equal string literals.
		if (matchTabState(currentTab) == "")
		{
			adView = null;
		}
		else
		{
			adView = getDoubleclickBanner(matchTabState(currentTab));
		}
		
		if(!dfpLoadedMap.get(matchTabState(currentTab)))
		{
			return getEmptyView(convertView);
		}
		
        if ( detail != null && detail.rMSDetail != null ) {
            return getEmptyView(convertView);
        }
        if (!Constants.REGION.equals("cn"))
        {
			dfpBannerLinearLayout = GoogleAdsManager.buildAdsContainterView(mContext, adView);
        }
        else
        {
        	dfpBannerLinearLayout = new LinearLayout(mContext);
        	dfpBannerLinearLayout.setTag("Doubleclick");
        }
		return dfpBannerLinearLayout;
	}
    
	/**
	 * Same guards as tryLoadMoreReview, but it only issues a request while no reviews are loaded,
	 * so it can fetch the first page and nothing later.
	 */
	protected void initTryLoadMoreReview()
    {
        Log.d("OverviewViewListAdapter","tryLoadMoreReview:" + reviewList.size());
        if ( poiId == null ) {
            return;
        }

        // Both checks are needed: isLoadingApi may also be set by the photo grid, and currentApi
        // is non-null while a review request is pending.
        if ( !isLoadingApi && currentApi == null  ) {
            // On page 1 with reviews already present, the first page has already arrived, so a
            // second request would duplicate it.
            if ( 1 == currentPage ) {

                if ( reviewList != null && reviewList.size() != 0 ) {
                    Log.d("!!!!!!!", "load more canceled coz of api response duplication");
                    return;
                }
            }

            if ( showAllReview ) {

                return ;
            }

            if ( reviewList.size() == 0 ) {
                isLoadingApi = true;
                Log.d("OverviewViewListAdapter","tryLoadMoreReview-loading:" +  reviewList.size());
                currentApi = ReviewManager.getReviewList(mContext, poiId, currentPage, true, false, this);
            }

        }
        else {
            Log.d("!!!!!!!", "load more canceled coz of api call duplication");
        }
        
    }
   

	/**
	 * Requests the next review page when none is pending, an id is set, and not all reviews are
	 * shown. The result goes to onPostExecuteCallback or onResultFail, and both clear the busy
	 * flags.
	 */
	protected void tryLoadMoreReview()
	{
		Log.d("OverviewViewListAdapter","tryLoadMoreReview:" + reviewList.size());
		if ( poiId == null ) {
		    return;
		}
	
		if ( !isLoadingApi && currentApi == null  ) {
			if ( 1 == currentPage ) {
	
				if ( reviewList != null && reviewList.size() != 0 ) {
				    Log.d("!!!!!!!", "load more canceled coz of api response duplication");
				    return;
				}
			}
			
			if ( showAllReview ) {
				
				return ;
			}
			
			isLoadingApi = true;
			Log.d("OverviewViewListAdapter","tryLoadMoreReview-loading:" +  reviewList.size());
			currentApi = ReviewManager.getReviewList(mContext, poiId, currentPage, true, false, this);
			
		}
        else {
            Log.d("!!!!!!!", "load more canceled coz of api call duplication");
        }
		
	}

	/**
	 * Reuses one face-name view and pushes the current title, detail and id on every call.
	 */
	public View getFaceName()
	{
		if(faceName == null)
		{
			faceName = new OverviewFaceNameView(mContext);
		}
		
		faceName.setTmpTitle(tmpTitle);
		faceName.setRestaurantDetail(detail);
		faceName.setPoiId(poiId);
		return faceName;
	}

	/**
	 * Creates the info grid once and hands it the listeners then; latestPhotosViewControlListener
	 * must therefore be set before the first info row or setDetailArray call, as later changes
	 * don't reach an existing grid.
	 */
	private View getInfoView()
	{
        if (infoView == null) {
            infoView = new OverviewInfoGridView(mContext);
            
            infoView.setLatestPhotosViewListeners(getLatestPhotoViewMoreBtnListener(),latestPhotosViewControlListener);
        }
        
        infoView.setRestaurantDetail(detail);
        infoView.setPoiId(poiId);
        
        return infoView;
	}

	/**
	 * On first creation sets the grid's minimum height to the device height minus a 25 dp status
	 * bar estimate, the header dimension and the selector's current height, then posts
	 * initTryToLoadMore 200 ms later on this thread's looper. It reads currentSectionTab, so the
	 * selector row must exist first; a selector not yet laid out reports height 0.
	 */
	public View getPhotoView()
	{
		if (photoView == null)
		{
			photoView = new OverviewPhotoGridView(mContext);
			
			// Example: density 2.0 gives 50 px; density 1.5 gives ceil(37.5) = 38 px.
			int statusBarHeightPX = (int)Math.ceil(25 * mContext.getResources().getDisplayMetrics().density);
			int headerHeightPX = (int)mContext.getResources().getDimension(R.dimen.detail_header_height);
			int tabBtnHeightPX = currentSectionTab.getHeight();
            Log.d("OverviewViewListAdapter", String.format("statusBarHeight: %s, headerHeight: %s, tabBtnHeight: %s", statusBarHeightPX, headerHeightPX, tabBtnHeightPX));

			photoView.setMinHeight(DeviceUtil.getDeviceHeight(mContext)-statusBarHeightPX-headerHeightPX-tabBtnHeightPX);
			
			Handler initTryToLoadMode = new Handler();
			initTryToLoadMode.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					photoView.initTryToLoadMore();
				}
				
			}, 200);
			
		}
		photoView.setRestaurantDetail(detail);
		photoView.setPoiId(poiId);
		photoView.setOverviewTabSelectionView(overviewTabSelectionView);
		// Re-registered on every call so the grid's loading and all-loaded events reach this
		// adapter.
		photoView.mOverviewPhotoGridViewCallback = this;
		return photoView;
	}

	private RestaurantDetailItemCellListView.OnViewMoreButtonClickListener latestPhotosViewMoreBtnListener;
    private RestaurantDetailItemCellListView.OnViewControlListener latestPhotosViewControlListener;
    public View tempView;
	/**
	 * Maps a list position to a review. With the banner on, position 4 gives pos 0, the first
	 * review, and position 4 + n with n reviews gives pos n, the loading cell; anything beyond or
	 * below becomes an empty view.
	 */
	private View getReviewCell(int position, View convertView)
	{
		Log.d("OverviewViewListAdapter",
				"getReviewCell:" + position + "/" + reviewList.size());
		int pos = position - 3;
		if(showHotmobBanner)
		{
			pos--; //banner
		}
        if(isDummyRowAdded)
        {
            if(position == rowCount - 1&& showAllReview)
            {
                return getDummyRow(convertView);
            }
        }
		
		// Positions past the loading cell, such as a dummy row while reviews remain, land here as
		// empty views.
		if(pos > reviewList.size() || pos < 0)
		{
			return getEmptyView(convertView);
		}
		if(pos == reviewList.size())
		{
			//last one is loading cell
			return getLoadingView(convertView);
		}else
		{
			OverviewReviewCell cell = null;
			if (convertView instanceof OverviewReviewCell)
				cell = (OverviewReviewCell) convertView;
			if (cell == null) {
				cell = new OverviewReviewCell(mContext);
			}
			
			 ReviewDetail reviewDetail = reviewList.get(pos);
	         cell.updateFromItem(reviewDetail, true);
	         
			return cell;
		}
	}
	
	/**
	 * Subtracts 4 (three header rows plus the banner row) to get a review index, so position 4
	 * opens review 0. It passes the whole reviewList and paging state so the detail page can page
	 * on its own; the cast requires reviewList to be an ArrayList, including any list given to
	 * updateAdapterParams.
	 */
	private void openReviewCell(int position) {
		if(detail != null )
		{
			Log.d("OverviewViewListAdapter",
					"openReviewCell:" + position + "/" + reviewList.size());
			position -=4;
			Log.d("OverviewViewListAdapter",
					"openReviewCell:" + position + "/" + reviewList.size());
			if(position <reviewList.size() && position >=0)
			{
				HashMap<String,String> detailDict = new HashMap<String,String>();
                detailDict.put("POIID", poiId);
                GAManager.getInstance().trackEvent(mContext, "SR2 related", "or.poi.review.details", detailDict);
	            
	    		Intent intent = new Intent(mContext,OverviewReviewActivity.class);
	    		
	    		Bundle b = new Bundle();
				b.putParcelableArrayList("review_detail", (ArrayList<? extends Parcelable>) reviewList);
				
				// params for the review page and its share page
		    	if(this.mContext instanceof OverviewViewActivity)
		    	{
		    		OverviewViewActivity overviewVA = (OverviewViewActivity)this.mContext;
		    		b.putString("poi_id", overviewVA.getPoiId());
		    		b.putString("restaurant_title", overviewVA.getRestaurantTitle());
		    		b.putString("share_info" , overviewVA.getShareInfo());
		    		b.putParcelable("share_detail", overviewVA.getShareDetail());
		    		b.putString("restaurant_popular_tag_list", overviewVA.getRestaurantPopularTagList());
		    		
					b.putInt("startNum", startNum);
					b.putInt("endNum", endNum);
					b.putInt("currentpage", currentPage);

					b.putString("title",overviewVA.getRestaurantTitle());
		    	}	
				b.putInt("pos", position);
				
				intent.putExtras(b);
		        if ( mContext instanceof OverviewViewActivity ) {
		            OverviewViewActivity activity = (OverviewViewActivity)mContext;
		            activity.startActivityForResult(intent,REQUEST_REVIEW_DETAIL);
		        } else {
		            mContext.startActivity(intent);
		        }
			}
	    }
	}

	/**
	 * Only acts when the context is an AndroidProjectFrameworkActivity: a logged-in user goes
	 * straight to writing a review, otherwise the login page opens with the write-review pending
	 * action.
	 */
	private void openWriteReviewPage(int position) {
        Log.d("OverviewViewListAdapter", "openWriteReviewPage");

        Context c = mContext;
        if ( c instanceof AndroidProjectFrameworkActivity ) {
            AndroidProjectFrameworkActivity baseActivity = (AndroidProjectFrameworkActivity)c;

            if ( AccountManager.logined() ) {
                baseActivity.tryOpenWriteReview();
            } else {
                baseActivity.showLoginPage(AndroidProjectFrameworkActivity.PendingAction.DragUpMenu_WriteReview);
            }
        }
    
    }

	/**
	 * The tab cases fall through on purpose: an info position not matched above continues into the
	 * photo checks, and a photo position other than 3 or 4 continues into the review handling,
	 * which ends in getReviewCell.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch (position)
		{
		case 0:
			return getDoorPhoto();
		case 1:
			return getFaceName();
		case 2:
			return createHeaderView(convertView, position);
		}
		
		switch (currentTab)
		{
		case info:
		    
		    if(showHotmobBanner)
            {
                if(position == 3)
                {
                    return getDoubleclickBannerView(convertView, position);
                }
                else if (position == 4)
                {
                    Log.d("Doubleclick", "getInfo: " + position);
					tempView = getInfoView();
					return tempView;
                }
            }
			else
			{
				if (position == 3)
				{
					Log.d("Doubleclick", "getInfo: " + position);
					tempView = getInfoView();
					return tempView;
				}
			}
			// falls through
		case photo:
            if (isDummyRowAdded)
            {
                if (position == rowCount - 1 && showAllReview)
                {
                    return getDummyRow(convertView);
                }
            }
			if(position == 3) {
				return getPhotoView();
			} else if(position == 4) {
				//last one is loading cell
				return getLoadingView(convertView);
			}
			// falls through
		case review:
			Log.d("OverviewViewListAdapter", "getView Review");

		    // When present, the blank cell is always the last row.
		    if ( blankCellAdded ) {
                if (getCount() - 1 == position) {
                    return getBlankCell(convertView);
                }
		    }
		    
			// A review count that parses to 0 puts the no-result placeholder at position 3 instead
			// of the banner; a non-numeric count parses to -1 and is not treated as zero.
			if ( detail != null && NumberUtil.tryParseInt(detail.reviewCount, -1) == 0 && position == 3) {
			    View v = getNoResultView(convertView);
			    
			    return v;
			}
			
            if(showHotmobBanner && position == 3)
            {
                return getDoubleclickBannerView(convertView, position);
            }
            if(isDummyRowAdded)
            {
                if(position == rowCount - 1 && showAllReview)
                {
                    return getDummyRow(convertView);
                }
            }
			return getReviewCell(position, convertView);
		default:
			break;
		}
		return getEmptyView(convertView);
	}
	
	/**
	 * Reuses a recycled selector or creates one, registers this adapter as its listener and
	 * measures it at unspecified size to record headerHeight. Every call refreshes detail, id,
	 * selection and theme; the theme is only touched when detail is non-null.
	 */
	private OverviewTabSelectionView createHeaderView(View convertView, int position)
    {
        overviewTabSelectionView = null;
        if (convertView instanceof OverviewTabSelectionView)
        {
            overviewTabSelectionView = (OverviewTabSelectionView) convertView;
        }
        if (overviewTabSelectionView == null)
        {
            overviewTabSelectionView = new OverviewTabSelectionView(mContext);
            overviewTabSelectionView.setOnSelectionChangedListener(this);
            
            // Get measured height of header
            overviewTabSelectionView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            this.headerHeight = overviewTabSelectionView.getMeasuredHeight();
            Log.d("OverviewViewListAdapter", "robin header position = " + position);
        }
        
        overviewTabSelectionView.setRestaurantDetail(detail);
        overviewTabSelectionView.setPoiId(poiId);
        overviewTabSelectionView.setSelection(currentTab);
        if (detail != null)
        {
            if (detail.rMSDetail != null)
            {
                overviewTabSelectionView.setTheme(detail.rMSDetail.getPoiThemeID());
            }
            else
            {
                overviewTabSelectionView.resetTheme();
            }
        }
        currentSectionTab = overviewTabSelectionView;
        return overviewTabSelectionView;
    }

	/**
	 * Two sections: the header section starts at position 0 and the tab section at position 2.
	 * Example: section 1 or higher gives 2, section 0 or below gives 0.
	 */
	@Override
	public int getPositionForSection(int section)
	{
		if (section >= 1)
			return 2;
		if (section <= 0)
			return 0;
		return 0;
	}

	/**
	 * Positions 0 and 1 belong to section 0, everything from 2 on to section 1.
	 */
	@Override
	public int getSectionForPosition(int position)
	{
		if (position >= 2)
			return 1;
		return 0;
	}

	/**
	 * Two unnamed sections, matching getPositionForSection.
	 */
	@Override
	public Object[] getSections()
	{
		return new Object[] {null,null};
	}

	/**
	 * Button 1 selects info, 2 review and 3 photo; any other index changes nothing. Review and
	 * photo also show the full-page transition ad, which requires mContext to be an
	 * AndroidProjectFrameworkActivity. Tapping the tab that is already active still counts as a
	 * change and refreshes.
	 */
	@Override
	public void onSelectionChanged(int btnIndex)
	{
		Log.i("OverviewViewListAdapter", "onSelectionChanged btnIndex ======== " + btnIndex);
		OverviewTabState nxtTab = OverviewTabState.info;
		boolean changed = true;
		switch (btnIndex)
		{
		case 1:
			nxtTab = OverviewTabState.info;
			break;
		case 2:
			nxtTab = OverviewTabState.review;

			// show the transition full-page google ad
			((AndroidProjectFrameworkActivity) mContext).displayTransitionGoogleFullPageAds();
			break;
		case 3:
			nxtTab = OverviewTabState.photo;
			curHotmobTabState = OverviewTabState.photo;

			// show the transition full-page google ad
			((AndroidProjectFrameworkActivity) mContext).displayTransitionGoogleFullPageAds();
			break;
			
		default:
			changed = false;
		}
		Log.i("OverviewViewListAdapter", "onSelectionChanged changed ======== " + changed);

		Log.i("OverviewViewListAdapter", "onSelectionChanged nxtTab ======== " + nxtTab);


		if (changed)
		{
			currentTab = nxtTab;
			if (null != this.onTabClickListener) {
				onTabClickListener.onTabClick(btnIndex);
			}
			reloadHotmobBanner = true;
			handleNotifyDataSetChange();
			pagerAdapter.notifyDataSetChanged();
			
			// Calls scrollIdle 200 ms later on this thread's looper, after the refreshes above
			// have been requested.
			if ( currentTab == OverviewTabState.photo ) {
				final Handler refreshPhotoHandler = new Handler();
		    	refreshPhotoHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						scrollIdle();
					}
		
				}, 200);
			}
		}
	}

	/**
	 * A review count of "0" means there is no first page to wait for, so the blank loading row is
	 * dropped before the refresh.
	 */
	public void setRestaurantDetail(RestaurantDetail _detail)
	{
		this.detail = _detail;
        
        if ( detail != null 
                && !StringUtil.isStringEmpty(detail.reviewCount)
                && detail.reviewCount.equals("0") ) {

                blankCellAdded = false;
        }
        
		handleNotifyDataSetChange();
	}

	/**
	 * Restarts reviews only when the id really changes: "A" to "A" or null to null does nothing,
	 * while null to "A" clears the reviews, cancels any pending request and adds the blank row,
	 * whose creation starts the first request.
	 */
	public void setPoiId(String _poiId)
	{
		boolean update = true;
		if(null == _poiId && null == poiId)
		{
			update = false;
		}else if(_poiId != null && _poiId.equals(poiId))
		{
			update = false;
		}

		this.poiId = _poiId;
		
		if ( update ) {
		    resetReview();
		    Log.d("!!!!!!!", "load more triggered from set id");
		    blankCellAdded = true;
		    handleNotifyDataSetChange();
		}
	}

	/**
	 * Also re-enables photo loading; cancel(true) stops a pending review task before its result
	 * can be appended.
	 */
	private void resetReview() {
		Log.d("OverviewViewListAdapter", "resetReview() with id:" + poiId);
		reviewList.clear();

		isLoadingApi = false;
		showAllReview = false;
		canLoadMorePhoto = true;

		if ( currentApi != null ) {
			currentApi.cancel(true);
			currentApi = null;
		}

		currentPage = 1;
	}

	public void setTmpTitle(String title)
	{
		tmpTitle = title;
	}

	public OverviewTabSelectionView getOverviewTabSelectionViewView()
	{
	    return this.overviewTabSelectionView;
	}

	/**
	 * Pending review request; while non-null, new requests are refused. Cleared on success,
	 * failure, resetReview and releaseDatas.
	 */
	protected ORAPITask currentApi;

    /**
     * Example: a page of 20 reviews keeps showAllReview false and advances currentPage, a page of
     * 12 sets it true, and an empty or unparsable result also sets it true. The server's total
     * count replaces detail.reviewCount and is pushed to the selector before both adapters
     * refresh.
     */
    @Override
    public void onPostExecuteCallback(String result) {
        Log.d("OverviewViewListAdapter","onPostExecuteCallback()");
        
        isLoadingApi = false;
        currentApi = null;
        
        List<ReviewDetail> details = ReviewManager.getReviewListFromJSONString(result);
        
        String reviewTotalCount = ReviewManager.getReviewListTotalCount(result);
        if(detail != null && reviewTotalCount != null){
            detail.reviewCount = reviewTotalCount;
            if(overviewTabSelectionView != null){
                overviewTabSelectionView.restaurantDetailUpdated(detail);
            }
        }
        blankCellAdded = false;
        // A first-page result also clears ReviewManager's rating-up cache.
        if (  1 == currentPage ) {
            ReviewManager.cleanRatingUpCache();
        }
        if ( details != null && details.size() > 0 ) {
            
            // A page shorter than 20 items is taken as the last one.
            if ( details.size() < 20 ) {
                showAllReview = true;
            }

            ++currentPage;
            
            reviewList.addAll(details);
            
             updateSearchResult( result);
        }
        else {
            showAllReview = true;
        }

        Log.d("OverviewViewListAdapter","onPostExecuteCallback:" +  reviewList.size());
        notifyDataSetChanged();  
        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * Clears the busy flags and the blank row without setting showAllReview or changing
     * currentPage, so a later TryLoadMore asks for the same page again; no refresh is requested
     * here.
     */
    @Override
    public void onResultFail(Object obj) {
        isLoadingApi = false;
        currentApi = null;

        blankCellAdded = false;
    }

    /**
     * Reads the paging block of a review response. Example: page "2", limit "20", count "20" gives
     * start 21 and end 40, so endNum becomes 40 and currentPage becomes 3. When the page field
     * can't be parsed, the current currentPage is used as the base.
     */
    protected void updateSearchResult(String result)
    {
        SearchResult search = ReviewManager.getSearchTotalFromJsonString(result);
        if ( search == null ) {
            return;
        }
        
        currentPage = NumberUtil.tryParseInt(search.page, currentPage) + 1;

        int count = NumberUtil.tryParseInt(search.count,0);
        int page = NumberUtil.tryParseInt(search.page,0);
        int limit = NumberUtil.tryParseInt(search.limit, 0);
        
        int start = (page-1)*limit + 1;
        int end = start + count-1;
        
        startNum = 1;
        endNum = end;
        
    }

    /**
     * Only the review tab reacts: a review count of "0" opens the write-review flow, otherwise the
     * tapped review's detail page.
     */
    public void onItemClicked(int position) {
        
        if ( currentTab == OverviewTabState.review ) {
            Log.d("OverviewViewListAdapter", "position clicked = " + position);
            if ( detail != null && detail.reviewCount.equals("0")) {
                openWriteReviewPage(position);
            } else {
                openReviewCell(position);
            }
        }
    }

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}
	
	public float getHeaderHeight()
	{
		return this.headerHeight;
	}

    /**
     * Marks the shared busy flag so getCount adds the photo loading row.
     */
    @Override
    public void onOverviewPhotoGridViewDidStartLoadingMore()
    {
        isLoadingApi = true;
        handleNotifyDataSetChange();
    }

    @Override
    public void onOverviewPhotoGridViewAPICallbackComplete()
    {
        // Clears the flag, removing the photo loading row on the next count.
        isLoadingApi = false;
        handleNotifyDataSetChange();
    }

    @Override
    public void onOverviewPhotoGridViewAPICallbackAllLoaded()
    {
        // No more photos: the loading row stays hidden from now on.
        canLoadMorePhoto = false;
        handleNotifyDataSetChange();
      
    }
	
	/**
	 * Single refresh point used by most state changes.
	 */
	private void handleNotifyDataSetChange()
	{
	    Log.d("OverviewViewListAdapter", "handleNotifyDataSetChange()");
	    notifyDataSetChanged();
	    
	}
	
	/**
	 * Adopts the given list object itself, not a copy, so later appended pages go into the
	 * caller's list; the paging values are taken as given.
	 */
	public void updateAdapterParams(List<ReviewDetail> list, int currentpage, int startNum, int endNum)
	{
		reviewList = list;
		currentPage = currentpage;
		this.startNum = startNum;
		this.endNum = endNum;
	

		Log.d("OverviewViewListAdapter", "HDC updateAdapterParams()");
		
		handleNotifyDataSetChange();
	}
    
    /**
     * Destroys the door photo and info views and every cached ad view, then empties the ad map so
     * a later banner row creates fresh ad views.
     */
    public void destory()
    {
        LogController.log("OverviewViewListAdapter destory 2 ");
        if(doorPhoto != null)
        {
            doorPhoto.destory();
            doorPhoto = null;
        }
        
        if(dfpBannerMap != null)
        {
            for (Map.Entry<String, PublisherAdView> entry : dfpBannerMap.entrySet()) 
            {
                if(entry.getValue() != null)
                {
                    entry.getValue().destroy();
                }
            }
            dfpBannerMap.clear();
        }
        
        if(infoView != null)
        {
            infoView.destory();
            infoView = null;
        }
    }
    
    /**
     * Returns the adapter to an empty state for reuse: child views drop their data, a pending
     * request is released and cancelled only if it is an ORAPIGetTask, and detail, id, tab, page
     * and the selector are reset.
     */
    public void releaseDatas()
    {
        if(photoView != null)
        {
            photoView.releaseData();
        }
        if(doorPhoto != null)
        {
            doorPhoto.releaseData();
        }
        if(faceName != null)
        {
            faceName.setNumber("", "", "");
            faceName.setTmpTitle("");
        }
        if ( currentApi != null && currentApi instanceof ORAPIGetTask ) {
            ((ORAPIGetTask)currentApi).releaseTaskData();
            currentApi.cancel(true);
            currentApi = null;
        }
        if(infoView != null)
        {
            infoView.releaseData();
        }

        detail = null;
        poiId = null;
        currentTab = OverviewTabState.info;
        
        currentPage = 1;
        
        if(currentSectionTab != null)
        {
        	currentSectionTab.resetData();
        	currentSectionTab.setSelection(currentTab);
        }
    }
    
    /**
     * Lets the photo grid react to the list becoming idle; nothing happens before the grid exists.
     */
    public void scrollIdle()
    {
    	if (photoView != null)
    	{
    		photoView.scrollViewIdle();
    	}
    }

	/**
	 * Integer.MAX_VALUE is never below the list size, so no item is picked and the header views
	 * are filled from the blank detail.
	 */
	public void clearUpDisplayedData()
	{
		setDetailArray(Integer.MAX_VALUE, new ArrayList<RestaurantListItem>());
	}
	
	/**
	 * Prefills the header views from the list item at index, before full detail arrives. The local
	 * detail hides the field, so the adapter's own detail, and everything that reads it, stays
	 * unchanged. An index out of range or a null item yields an all-empty detail; both paths set
	 * photo and review counts to "0".
	 */
	public void setDetailArray(int index, ArrayList<RestaurantListItem> detailArray)
	{
		if(detailArray != null)
		{
		    RestaurantListItem r = null;
		    
		    if(index < detailArray.size())
		    {
		        r = detailArray.get(index);
		    }
		    RestaurantDetail detail = null;
		    
			if(r != null)
			{
			    detail = new RestaurantDetail();
				detail.addressLang1 = r.addressLang1;
				detail.addressLang2 = r.addressLang2;
				detail.awardStatus = r.awardStatus;
				detail.districtLang1 = r.districtLang1;
				detail.districtLang2 = r.districtLang2;
				// The large door photo field is filled from the item's square photo.
				detail.doorPhotoLarge = r.doorPhotoSquare;
				detail.mapLatitude = r.mapLatitude;
				detail.mapLongitude = r.mapLongitude;
				detail.mapZoom = r.mapZoom;
				detail.isVirtual = r.isVirtual;
				detail.nameLang1 = r.nameLang1;
				detail.nameLang2 = r.nameLang2;
				List<String> phoneArray = new ArrayList<String>();
				// The phone is added only when non-empty, so this list can be empty, whereas the
				// blank path below holds one "".
				if(!StringUtil.isStringEmpty(r.phone))
				{
					phoneArray.add(r.phone);
				}
		        detail.phoneArray = phoneArray;
				detail.poiId = r.poiId;
				detail.price = r.price;
				detail.priceRangeLang1 = r.priceRangeLang1;
				detail.priceRangeLang2 = r.priceRangeLang2;
				detail.scoreCry = r.scoreCry;
				detail.scoreOk = r.scoreOK;
				detail.scoreSmile = r.scoreSmile;
				detail.statusId = r.statusId;
				detail.statusLang1 = r.statusLang1;
				detail.statusLang2 = r.statusLang2;

		        detail.photoCount = "0";
		        detail.reviewCount = "0";
			}
			
            if(detail == null)
            {
                detail = new RestaurantDetail();
                
                detail.addressLang1 = "";
                detail.addressLang2 = "";
                detail.awardStatus = "";
                detail.districtLang1 = "";
                detail.districtLang2 = "";
                detail.doorPhotoLarge = "";
                detail.mapLatitude = 0;
                detail.mapLongitude = 0;
                detail.mapZoom = 0;
                detail.nameLang1 = "";
                detail.nameLang2 = "";
                List<String> phoneArray = new ArrayList<String>();
                
                phoneArray.add("");
                detail.phoneArray = phoneArray;
                detail.poiId = "";
                detail.price = "";
                detail.priceRangeLang1 = "";
                detail.priceRangeLang2 = "";
                detail.scoreCry = "";
                detail.scoreOk = "";
                detail.scoreSmile = "";
                detail.statusId = "";
                detail.statusLang1 = "";
                detail.statusLang2 = "";

                detail.photoCount = "0";
                detail.reviewCount = "0";
            }
			// Empty scores become "0" on both paths, including scores copied from the item.
			if(StringUtil.isStringEmpty(detail.scoreCry))
			{
				detail.scoreCry = "0";
			}
            if(StringUtil.isStringEmpty(detail.scoreOk))
            {
                detail.scoreOk = "0";
            }
            if(StringUtil.isStringEmpty(detail.scoreSmile))
            {
                detail.scoreSmile = "0";
            }

            //prefill detail
            if(doorPhoto == null)
            {
            	doorPhoto = new OverviewDoorPhotoView(mContext);
            }
            
        	// The door photo view is reset before prefilling so an image from the previous
        	// restaurant is cleared.
        	doorPhoto.resetDoorPhoto();
        	doorPhoto.restaurantDetailPrefill(detail);
        	  
        	if(faceName == null)
        	{
        		faceName = new OverviewFaceNameView(mContext);
        	}
        	faceName.setTmpTitle(detail.getSR2FaceName());
        	faceName.restaurantDetailPrefill(detail);
        	
        	if(infoView == null){
        		infoView = new OverviewInfoGridView(mContext);
                infoView.setLatestPhotosViewListeners(getLatestPhotoViewMoreBtnListener(),latestPhotosViewControlListener);

        	}
        	infoView.restaurantDetailPrefill(detail);
        	if(overviewTabSelectionView != null){
        		overviewTabSelectionView.restaurantDetailUpdated(detail);
        	}
		}
	}
	
	/**
	 * Plays the vote animation only when the door photo view exists.
	 */
	public void showVoteAnimationInDoorPhoto()
    {
	    if(this.doorPhoto != null)
	    {
	        doorPhoto.showVoteAnim();
	    }
    }
	
	/**
	 * After a successful vote the blurred image is cleared before the like data reloads.
	 */
	public void reloadCurrenDoorPhoto(boolean voteSuccess)
	{
		if(doorPhoto != null)
		{
		    if(voteSuccess)
		    {
		        doorPhoto.setBlurDoorImage(null);
		    }
			doorPhoto.reloadLikeData();
		}
	}
	
	/**
	 * Created once and shared by every info grid; pressing the view-more button selects the photo
	 * tab on the selector, if one exists.
	 */
	public RestaurantDetailItemCellListView.OnViewMoreButtonClickListener getLatestPhotoViewMoreBtnListener()
    {
        if(latestPhotosViewMoreBtnListener == null)
        {
            latestPhotosViewMoreBtnListener = new RestaurantDetailItemCellListView.OnViewMoreButtonClickListener()
            {
                
                @Override
                public void onViewMoreButtonClicked()
                {
                    if(overviewTabSelectionView != null)
                    {
                        overviewTabSelectionView.selectItemByState(OverviewTabState.photo);
                    }
                }
            };
        }
        return latestPhotosViewMoreBtnListener;
    }
    
    /**
     * Must be called before the info grid is created, since the listener is only passed at
     * creation.
     */
    public void setLatestPhotosViewControlListener(
            RestaurantDetailItemCellListView.OnViewControlListener latestPhotosViewControlListener)
    {
        this.latestPhotosViewControlListener = latestPhotosViewControlListener;
    }

    /**
     * Remembers which tab key its ad view belongs to, so a finished load marks the right entry in
     * dfpLoadedMap.
     */
    private class SubAdListener extends AdListener
    {
        private String tag;
        private PublisherAdView adView;

        public SubAdListener(String tag, PublisherAdView adView)
        {
            this.tag = tag;
            this.adView = adView;
        }
        
        
        /**
         * Marks the banner as ready, which refreshes the list, and stops web views inside the ad
         * from scrolling.
         */
        @Override
        public void onAdLoaded()
        {
            Log.d("Doubleclick", "onAdLoaded");
            super.onAdLoaded();
            setBannerOnScreen(tag, true);
            
            if(adView instanceof ViewGroup)
            {
                GoogleAdsManager.disbaleAllChildAdsWebViewScrollable(adView);
            }
        }
    }

	public OverviewTabState getCurrentSelectedTabState()
	{
		return currentTab;
	}
	
}
