/*
 * Turns a list of review details into list rows, inserting ad-banner items among the reviews and,
 * optionally, a loading row at the end. updateList rewrites the caller's list in place through
 * addAdBannerToReviewItemList and keeps a separate reviews-only copy, then refreshes the view.
 * getView draws a review cell, an ad container, a zero-size placeholder or the loading cell. Each
 * banner is created once per banner ordering and cached. An ad-load callback marks it loaded and
 * refreshes the list, so the next getView swaps the placeholder for the ad.
 */
package com.norvitix.android.cn.activity.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvitix.android.cn.activity.overview.OverviewReviewCell;
import com.norvitix.android.cn.item.LoadingCell;
import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.model.poi_detail.ReviewDetail;
import com.norvitix.android.cn.model.poi_detail.ReviewListAdItem;
import com.norvitix.android.cn.pojo.SearchConditionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewListAdapter extends BaseAdapter {
	
	private Context mContext;
	private boolean showHotmob = false;
	public boolean showAE = false;
	protected int hotmobWidth = 0;
	private List<ReviewDetail> current = null;
	private int hmWidth = 0;
	private boolean showLoading = true;
	public boolean showAdBanner = true;
	/**
	 * Banner views keyed by banner ordering (4, 9 or 14 with the default constants); entries here
	 * and in dfpBannerLoadedMap are added together, so a cached banner has a loaded flag.
	 */
	private Map<Integer,PublisherAdView> dfpBannerMap = new HashMap<Integer,PublisherAdView>();
	private Map<Integer,Boolean> dfpBannerLoadedMap = new HashMap<Integer,Boolean>();
	/**
	 * Passed as-is to GoogleAdsManager.createAdsRequest each time a banner is first created and
	 * loaded.
	 */
	private SearchConditionObject conditionObject = null;	// for Doubleclick

	private List<ReviewDetail> pureReviewItemList = null;
	
	private GoogleAdsManager.RestaurantListAdZoneType restaurantListAdZoneType = GoogleAdsManager.RestaurantListAdZoneType.ORGANIC;
	
	/**
	 * One-based slot numbers: a banner goes right after the review whose running count equals the
	 * value minus one, and the value becomes that banner's ordering. A value of zero or less never
	 * matches a count, so that slot gets no banner. These are public and mutable, so changing them
	 * before updateList moves the banners.
	 */
	public static int AD_BANNER_TOP = 4;
	public static int AD_BANNER_MID = 9;
	public static int AD_BANNER_BOT = 14;

	
	/**
	 * The given list is modified in place and kept as the adapter's backing list.
	 */
	public ReviewListAdapter(Context context, List<ReviewDetail> reviewDetailList) {
		this.mContext = context;
		updateList(reviewDetailList);
	}
	
	/**
	 * Replaces the backing list with items, which gains its ad items before the refresh; a null
	 * list is kept but gets no banners, and getCount then returns 0.
	 */
	public void updateList(List<ReviewDetail> items) {
		current = items;
		addAdBannerToReviewItemList(current);							// auto add ad banner to review list
		notifyDataSetChanged();
		Log.d("ReviewListAdapter", "notifyDataSetChanged");
	}

	/**
	 * Refreshes only when the flag actually changes, avoiding a redundant redraw.
	 */
	public void setShowLoading(boolean showLoading) {
		boolean needNotify = false;
		if (this.showLoading != showLoading) {
			needNotify = true;
		}
		this.showLoading = showLoading;
		if (needNotify) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Row count is the backing list size, which already includes the inserted ad items, plus extra
	 * rows for the enabled flags; none of the extras are added to an empty list. Example: 7
	 * reviews plus the top banner make 8 entries, and showLoading adds one for 9 rows, the last
	 * being the loading cell.
	 */
	@Override
	public int getCount() {
		if (current != null) {
			int result = current.size();
			int cs = result;
			if (this.showHotmob) {
				if (cs > 0)
					result += 1;
				if (cs >= 8) {
					result += 1;
					if (cs >= 14)
						result += 1;
				}
			}
			if (this.showAE) {
				if (cs > 0 )
					result += 1;
			}
			if (showLoading) {
				if (cs > 0) {
					result += 1;
				}
			}
			return result;
		}
		return 0;
	}

	/**
	 * Positions past the backing list, such as the loading row, give null.
	 */
	@Override
	public Object getItem(int position) {
		if (position < current.size()) {
			return current.get(position);
		}
		return null;
	}

	/**
	 * Maps a row to an id by stepping back over extra rows: one when showAE is on and the list is
	 * non-empty, and with showHotmob one more for each of the thresholds 3, 9 and 15 that the
	 * position exceeds. Example: position 12 with only showHotmob on gives 10.
	 */
	@Override
	public long getItemId(int position) {
		int pos = position;
		if (this.showAE) {
			if (current.size() > 0) {
				pos -= 1;
			}
		}
		if (this.showHotmob) {
			if (position > 15)
				pos -= 1;
			if (position > 9)
				pos -= 1;
			if (position > 3)
				pos -= 1;
		}
		return pos;
	}
	
	/**
	 * Reuses convertView only when it is already a LoadingCell; any other recycled view is
	 * replaced by a new one.
	 */
	private View getLoadingView(View view) {
		Log.d("ReviewListAdapter", "getLoadingView");
		LoadingCell vc = null;
		if(view instanceof LoadingCell) {
			vc = (LoadingCell) view;
		}
		if(vc==null) {
			vc = new LoadingCell(mContext);
		}
		return vc;
	}
	
	/**
	 * Ad slots are told apart from reviews only by their runtime type.
	 */
	private boolean isAdBannerCell(ReviewDetail item) {
		 if ( item instanceof ReviewListAdItem) {
            return true;
        }
        return false;
	}

	/**
	 * The loading cell is checked first, so with showLoading on the last row is never looked up in
	 * the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("ReviewListAdapter", "getView");

		if (position == getCount()-1 && showLoading) {
			Log.d("ReviewListAdapter", String.format("get Item ID: %d - Loading Cell",position));
			return getLoadingView(convertView);
		} 
		else {
			ReviewDetail item = ((ReviewDetail)this.getItem(position));
		    /*
		     * Add DFP Banner
		     */
			if (isAdBannerCell(item)) {
		        return getDoubleclickBannerView(convertView,((ReviewListAdItem)item).getBannerOrdering());
		    }
			// A recycled view of another type, such as an ad container or placeholder, is not
			// reused; a fresh cell gets full width and content height.
			OverviewReviewCell vc = null;
			if(convertView!=null && convertView instanceof OverviewReviewCell) {
				vc = (OverviewReviewCell) convertView;
			}
			if(vc==null) {
				vc = new OverviewReviewCell(mContext);
				vc.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				vc.setPadding(0, 0, 0, 0);
			}
			Log.d("ReviewListAdapter", item.toString());
			vc.updateFromItem((ReviewDetail)this.getItem(position),false);
			return vc;
		} 
	}
	
	
	/**
	 * Until the banner's load callback has set its flag, the slot renders as a zero-size
	 * placeholder; after that the banner is wrapped in a new container on each call.
	 */
	private View getDoubleclickBannerView(View convertView,int bannerPosition) {
        PublisherAdView banner = getDoubleclickBanner(bannerPosition);
        // The unboxing relies on getDoubleclickBanner, which records a false flag whenever it
        // first creates a banner.
        boolean result = dfpBannerLoadedMap.get(bannerPosition);
        
        if (!result) {
            return getEmptyView(convertView);
        }
        
        View adsContainter = GoogleAdsManager.buildAdsContainterView(mContext, banner);
        return adsContainter;
    }
	

	//======================================
    // DOUBLECLICK BANNER
    //======================================
    
    private PublisherAdView getDoubleclickBanner(Integer position) {
        // Returns the cached banner for this ordering, or creates one, attaches a listener and
        // starts loading it. The context must be an Activity, as the cast on creation requires.
        PublisherAdView banner = dfpBannerMap.get(position);
        if (banner == null) {
            banner = GoogleAdsManager.getLatestReviewDFPBanner((Activity) mContext, position);
            banner.setAdListener(new SubAdListener(position,banner));
            dfpBannerMap.put(position, banner);
            dfpBannerLoadedMap.put(position, false);
            banner.loadAd(GoogleAdsManager.createAdsRequest(conditionObject));
        } else {
            ViewParent viewParent = banner.getParent();
            if(viewParent instanceof RelativeLayout) {
                ((RelativeLayout) viewParent).removeAllViews();  // a loaded banner is still attached to its old container; re-adding it would throw IllegalStateException
            }
        }
        return banner;
    }
    
    /**
     * Remembers which slot its banner belongs to, so a finished load can flip that slot's flag.
     */
    private class SubAdListener extends AdListener{
        private int position;
        private PublisherAdView banner;
        public SubAdListener(int bpostion,PublisherAdView banner) {
            this.position = bpostion;
            this.banner = banner;
        }
        /**
         * Marks the slot loaded, which also calls notifyDataSetChanged so getView redraws the real
         * ad.
         */
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            setOnScreen(position, true);
            if (banner instanceof ViewGroup) {
                GoogleAdsManager.disbaleAllChildAdsWebViewScrollable(banner);
            }
        }
    }

    /**
     * Produces a zero-size view that keeps an ad slot in the list without taking space.
     */
    private View getEmptyView(View convertView) {
        View vc = null;
        if (convertView != null) {
            // 12345 marks a reusable empty ad placeholder view
            if (convertView.getTag() != null
                   && convertView.getTag().equals(12345)) {
                vc = convertView;
            }
        }
         
        if (vc == null) {
            vc = new View(mContext);
            vc.setTag(Integer.valueOf(12345));
        }
         
        // Size is reset even on a reused view, so the placeholder stays invisible.
        vc.setLayoutParams(new AbsListView.LayoutParams(
           0, 
           0));
        return vc;
    }

  //======================================
    // SET AD ON SCREEN
    //======================================
    
    public void setOnScreen(int position, boolean isOnScreen) {
        // Each call also refreshes the whole list, which makes getView rebuild the visible ad
        // slots.
        dfpBannerLoadedMap.put(position, isOnScreen);
        this.notifyDataSetChanged();
    }

    /* add DFP Banner ads to the review item list according to settings */
    public void addAdBannerToReviewItemList(List<ReviewDetail> reviewItemList) {
        // A null list is left untouched, and pureReviewItemList keeps its previous value.
        if (reviewItemList == null) {
            return;
        }
        
        // Built afresh on every call, so it holds only the reviews of the latest list.
        pureReviewItemList = new ArrayList<ReviewDetail>();
        List<ReviewDetail> newItemList = new ArrayList<ReviewDetail>();
        int reviewEntriesCount = 0;
         
        for (int i = 0; i < reviewItemList.size(); i++) {
            ReviewDetail item = reviewItemList.get(i);
            
            // Ad items already in the input are dropped here and placed again below, so running a
            // list through twice yields the same banners instead of duplicates. Example: R1 R2 R3
            // Ad R4 comes out unchanged, since at the old Ad the count is still 3 but the item
            // check blocks a second top banner.
            if (item instanceof ReviewDetail && !(item instanceof ReviewListAdItem)) {
            
                reviewEntriesCount++; 
                pureReviewItemList.add(item); 
                
                newItemList.add(item);
            }
            
            // The checks run after each element, so with the default constants a banner follows
            // the third, eighth and thirteenth review: 14 reviews give R1–R3, top, R4–R8, mid,
            // R9–R13, bottom, R14.
            if (showAdBanner) {
                if (reviewEntriesCount == AD_BANNER_TOP-1 && AD_BANNER_TOP >= 0) {
                    // place top banner
                    if (!(item instanceof ReviewListAdItem)) {
                        ReviewListAdItem reviewListAdItem = new ReviewListAdItem(getAdCode(0),AD_BANNER_TOP);
                        newItemList.add(reviewListAdItem);
                     }
                } else if (reviewEntriesCount == AD_BANNER_MID-1 && AD_BANNER_MID >= 0) {
                    // place mid banner
                    if (!(item instanceof ReviewListAdItem)) {
                        ReviewListAdItem reviewListAdItem = new ReviewListAdItem(getAdCode(1),AD_BANNER_MID);
                        newItemList.add(reviewListAdItem);
                     }
                } else if (reviewEntriesCount == AD_BANNER_BOT-1 && AD_BANNER_BOT >= 0) {
                    // place bottom banner
                    if (!(item instanceof ReviewListAdItem)) {
                        ReviewListAdItem reviewListAdItem = new ReviewListAdItem(getAdCode(2),AD_BANNER_BOT);
                        newItemList.add(reviewListAdItem); 
                     }
                }
            }
             
        
        }
         
        if (showAdBanner) {
            // Lists of one or two entries never reach the third review, so the top banner is
            // appended at the end. The count here covers reviews only, not ad items passed in.
            if (reviewItemList != null && reviewEntriesCount > 0 && reviewEntriesCount < 3) {
                // place top banner
                ReviewListAdItem restaurantListAdItem = new ReviewListAdItem(getAdCode(0), AD_BANNER_TOP);
                newItemList.add(restaurantListAdItem);
            }
        }
       
         
        // The caller's list is overwritten, so whoever passed it sees the ad items too.
        reviewItemList.clear();
        reviewItemList.addAll(newItemList);
    }
    
    /**
     * Index 1 and 2 select the mid and bottom unit ids; 0 and any other index fall back to the top
     * one.
     */
    private String getAdCode(int adBannerIndex) {
        String adCode = "YOUR_DFP_AD_UNIT_ID_1";
        if (adBannerIndex == 1) {
            adCode = "YOUR_DFP_AD_UNIT_ID_2";
        } else if (adBannerIndex == 2) {
            adCode = "YOUR_DFP_AD_UNIT_ID_3";
        }
        return adCode;
    }
     
    /**
     * Reviews only, without ad items; null until a non-null list has been processed.
     */
    public List<ReviewDetail> getPureReviewDetailList() {
        return pureReviewItemList;
    }

}
