/*
 * List adapter for quick-search suggestions: each SearchTip becomes a text row with a type icon,
 * an optional district suffix and the typed text highlighted, while SearchTipAds entries become a
 * Google Ad Manager banner. Banners are created lazily, cached per key in dfpBannerMap, with a
 * loaded flag in dfpBannerLoadedMap. Until SubAdListener reports a load, an ad row renders as a
 * zero-size placeholder. The load callback sets the flag and calls notifyDataSetChanged so the
 * list redraws with the banner. updateList replaces data and refreshes, while updateListNoReload
 * leaves the refresh to the caller.
 */
package com.norvitix.android.cn.activity.index;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.GoogleAdsManager;
import com.norvitix.android.cn.manager.HockeyAppManager;
import com.norvitix.android.cn.model.search.SearchTip;
import com.norvitix.android.cn.model.search.SearchTipAds;
import com.norvitix.android.cn.pojo.SearchConditionObject;
import com.norvitix.android.cn.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 *
 * IndexQuickSearchAdapter
 *
 */
public class IndexQuickSearchAdapter extends BaseAdapter {

	/**
	 * Numbers mirror the numeric tipsType codes of search tips; getView maps codes to types only
	 * through fromInteger.
	 */
	public enum SearchTipsType {
	    ShopId(0),
	    ChainId(1),
	    UserRecommandDish(2),
	    SignatureDish(3),
	    DistrictId(4),
	    LandmarkId(5),
	    CuisineId(6),
	    DishId(7),
	    AmenityId(8),
	    ThemeId(9),
	    CorpAccountId(10);
	    
	    private int value;
	    SearchTipsType(int number) {
	        value = number;
	    }
	    
	    public static SearchTipsType fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return ShopId;
	        case 1:
	            return ChainId;
	        case 2:
	        	return UserRecommandDish;
	        case 3:
	        	return SignatureDish;
	        case 4:
	        	return DistrictId;
	        case 5:
	        	return LandmarkId;
	        case 6:
	        	return CuisineId;
	        case 7:
	        	return DishId;
	        case 8:
	        	return AmenityId;
	        case 9:
	        	return ThemeId;
	        case 10:
	        	return CorpAccountId;
	        }
	        // Unknown codes, such as 42 or -1, fall back to ShopId and so get the shop icon in
	        // getView.
	        return ShopId;
	    }
	}
	
	/**
	 *
	 * SubAdListener
	 *
	 *
	 */
	private class SubAdListener extends AdListener {
		
		/**
		 * position
		 */
		private int position;
		
		/**
		 * banner
		 */
		private PublisherAdView banner;
		
		/**
		 * SubAdListener constructor. 
		 * @param position position
		 * @param banner banner
		 */
		public SubAdListener(final int position, final PublisherAdView banner) {
			this.position = position;
			this.banner = banner;
		}
		
		/**
		 * onAdLoaded
		 */
		@Override
		public void onAdLoaded() {
			Log.d("Doubleclick", "onAdLoaded");
			super.onAdLoaded();
			// Marks the banner under its cache key as loaded and redraws the list, which swaps the
			// placeholder for the banner.
			setOnScreen(position, true);
			
			if( banner instanceof ViewGroup){
				// Scrolling is turned off on the ad web views inside the banner once content is
				// present.
				GoogleAdsManager.disbaleAllChildAdsWebViewScrollable(banner);
			}
		}
	}
	
	/**
	 * current
	 */
	private List<SearchTip> current = null;
	
	/**
	 * searchStr
	 */
	String searchStr = null;
	
	/**
	 * dfpBannerMap
	 */
	private Map<Integer, PublisherAdView> dfpBannerMap = new HashMap<Integer, PublisherAdView>();
	
	/**
	 * dfpBannerLoadedMap
	 */
	private Map<Integer, Boolean> dfpBannerLoadedMap = new HashMap<Integer, Boolean>();
	
	/**
	 * conditionObject
	 */
    private SearchConditionObject conditionObject = null;

    /**
     * Context
     */
	private Context mContext;

	/**
	 * IndexQuickSearchAdapter
	 * @param c
	 * @param items
	 */
	public IndexQuickSearchAdapter(final Context c, final List<SearchTip> items, final String s) {
		mContext = c;
		updateList(items, s);
	}

	/**
	 * updateList
	 * @param items
	 * @param s
	 */
	public void updateList(final List<SearchTip> items, final String s) {
		if (items != null) {
			Log.d("IndexQuickSearchAdapter", "update list:"+s+",count:"+ items.size());
		}
		current = items;
		searchStr = s;
		notifyDataSetChanged();
	}

	/**
	 * updateListNoReload
	 * @param items
	 * @param s
	 */
	public void updateListNoReload(final List<SearchTip> items, final String s) {
		if (items != null) {
			Log.d("IndexQuickSearchAdapter", "update list:"+s+",count:"+ items.size());
		}
		current = items;
		searchStr = s;
	}
	
	/**
	 * getCount
	 */
	public int getCount() {
		int count = 0;
		// A null list counts as zero rows.
		if (current != null) {
			count = current.size();
		}
		
		return count;
	}
	
	/**
	 * getItem
	 */
	public Object getItem(final int position) {
		int pos = position;
		
		// Out-of-range positions return null, which getView turns into a hidden row.
		if (current != null && current.size() > pos) {
			return current.get(pos);
		}
		
		return null;
	}
	
	/**
	 * isAdBannerCell
	 * @param searchTip
	 * @return is ad
	 */
	private boolean isAdBannerCell(final SearchTip searchTip) {
		if (searchTip instanceof SearchTipAds) {
			return true;
		}
		return false;
	}

	/**
	 * setOnScreen
	 * @param position position
	 * @param isOnScreen is on screen
	 */
	public void setOnScreen(final int position, final boolean isOnScreen) {
		dfpBannerLoadedMap.put(position, isOnScreen);
		notifyDataSetChanged();
	}
	
	/**
	 * getDoubleclickBanner
	 * @param position position
	 * @return view
	 */
	private PublisherAdView getDoubleclickBanner(final Integer position) {
		PublisherAdView banner = dfpBannerMap.get(position);
		if (banner == null) {
			// First request for a key: create the banner, register the listener, mark it not
			// loaded, then start loading.
			banner = GoogleAdsManager.getQuickSearchDFPBanner(mContext);
			banner.setAdListener(new SubAdListener(position, banner));
			dfpBannerMap.put(position, banner);
			dfpBannerLoadedMap.put(position, false);
			banner.loadAd(GoogleAdsManager.createAdsRequest(conditionObject));
		} else {
			// A reused banner is detached from its previous RelativeLayout container so it can be
			// placed in a new one, since an Android view may have only one parent; removeAllViews
			// empties that whole old container.
			ViewParent viewParent = banner.getParent();
			if (viewParent instanceof RelativeLayout) {
				((RelativeLayout)viewParent).removeAllViews();
			}
		}
		
		return banner;
	}
	
	/**
	 * getEmptyView
	 * @param convertView convertView
	 * @return view
	 */
	private View getEmptyView(final View convertView) {
		View emptyView = null;
		// Tag 12345 marks placeholders made here, so recycled placeholders are reused and other
		// views are not; the int autoboxes so equals compares values.
		if ( convertView != null && convertView.getTag() != null && convertView.getTag().equals(12345) ){
			emptyView = convertView;
		}
		
		if( emptyView == null ){
			emptyView = new View(mContext);
			emptyView.setTag(12345);
		}
		
		Log.d("IndexQuickSearchAdapter", "getEmptyView: " + emptyView.getClass().getName());
		// A 0x0 size makes the placeholder take no space in the list.
		emptyView.setLayoutParams(new AbsListView.LayoutParams(0,0));
		return emptyView;
	}
	
	/**
	 * getDoubleclickBannerView
	 * @param convertView convertView
	 * @param position position
	 * @return view
	 */
	private View getDoubleclickBannerView(final View convertView, final int position) {
		// This call must come first: it creates the loaded-flag entry, and without it the get
		// below would return null and fail when unboxed.
		PublisherAdView banner = getDoubleclickBanner(position);
		if (!dfpBannerLoadedMap.get(position)) {
			return getEmptyView(convertView);
		}
		// Each render after loading wraps the banner in a new container view.
		return GoogleAdsManager.buildAdsContainterView(mContext, banner);
	}
	
	/**
	 * getItemId
	 */
	public long getItemId(final int position) {
		// Every row reports id 0.
		return 0;
	}
	
	/**
	 * getView
	 */
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		TextView view;
		
		//apply for the view
		if (convertView != null && convertView instanceof TextView) {
			// Only TextView rows are recycled; placeholders and ad containers get a fresh
			// TextView.
			view  = (TextView) convertView;
		} else {
			view = new TextView(mContext);
			view.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setTextAppearance(mContext, R.style.black_listitem_text_goodValue);
			
			// One dimension serves as padding on all four sides and as the icon gap.
			int topBottomPadding = (int) mContext.getResources().getDimension(R.dimen.margin_to_screen_left);
			view.setCompoundDrawablePadding(topBottomPadding);
			view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            view.setPadding(topBottomPadding, topBottomPadding, topBottomPadding, topBottomPadding);
		}
		
		//get the data
		SearchTip item = (SearchTip) getItem(position);
		
		// check whether banner?
		if (item != null) {
			if (this.isAdBannerCell(item)) {
				// Every ad row uses key 0, so all ad entries share one banner and one loaded flag.
				return getDoubleclickBannerView(convertView, 0);
			} else if( item != null ){
				int drawableId = 0;
				try{
					// tipsType is text; non-numeric values reach the catch below and get the
					// generic icon, as do types without a case.
					int tipType = Integer.parseInt(item.tipsType);
					switch(SearchTipsType.fromInteger(tipType)) {
					case CuisineId:
						drawableId = R.drawable.img_cuisines_purple;
						break;
					case DishId:
						drawableId = R.drawable.img_cuisines_purple;
						break;
					case ShopId:
					case ChainId:
						drawableId = R.drawable.img_map_search_small;
						break;
					default:
						drawableId = R.drawable.img_map_normal_small_light;		
					}
				}catch(NumberFormatException e){
					drawableId = R.drawable.img_map_normal_small_light;
				}
				
				view.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
				String disp = item.tipsName();
				if (!StringUtil.isStringEmpty(item.tipsDistrict())) {
					// For example, name "Noodle Bar" with district "Central" shows as "Noodle Bar
					// (Central)".
					disp = disp + " (" + item.tipsDistrict() + ")";
				}
				
				if (!StringUtil.isStringEmpty(searchStr)) {
				    // The $1 group keeps the text's own casing, so search "bar" on "Noodle Bar"
				    // wraps "Bar" in a font tag unchanged.
				    try{
				        // highlight the typed text case-insensitively, matching it literally
				        disp = disp.replaceAll("((?i)"+Pattern.quote(searchStr)+")", "<font color='#f77c2a'>$1</font>");			
				    } catch(Exception e){
	                    // On failure disp stays unhighlighted, and the search key and exception
	                    // are written to the log file.
	                    HockeyAppManager.getInstance().writeLogToFile("IndexQuickSearchAdapter #7748450 key "+searchStr);
	                    HockeyAppManager.getInstance().writeLogToFile("IndexQuickSearchAdapter #7748450 crash "+e.toString());
	                }
				}
				// Html.fromHtml turns the font tags into coloured spans.
				view.setText(Html.fromHtml(disp),  TextView.BufferType.SPANNABLE);
				Log.d("IndexQuickSearchAdapter", "show:" + disp);
				// Visibility is reset because a recycled TextView may have been hidden for an
				// empty position.
				view.setVisibility(View.VISIBLE);
			}
		} else {
			// A null item hides the row rather than removing it.
			view.setVisibility(View.GONE);
		}
		
		return view;
	}
}
