/*
 * A row that shows a title and a horizontally scrolling strip of PhotoDetail thumbnails, ending
 * with a "view more" tile when there are at least seven photos. setDetailThumbnails builds
 * thumbnailObjectArray and a new adapter; the adapter and the click handler both read that list,
 * and each entry's type decides between a photo tile and the view-more tile. Tapping a photo opens
 * OverviewImageActivity with the full photo list and the tapped position. Tapping view-more calls
 * the listener. Both kinds of tap log a GAManager event when the host is an OverviewViewActivity.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.overview.OverviewViewActivity;
import com.norvitix.android.cn.activity.overview.photo.OverviewImageActivity;
import com.norvitix.android.cn.item.HorizontalListView;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.ImageCacheManager;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.ui.CustomImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RestaurantDetailItemCellListView extends RelativeLayout {
	
  /**
   * Lets the host turn its ViewPager drag on or off; the instance is handed to the
   * HorizontalListView.
   */
  public interface OnViewControlListener {
        /**
         * configure the viewpager drag input enable/disable
         * @param enable true to enable it
         */
        void setViewPagerDragEventEnable(boolean enable);
    }
  
  /**
   * Called when the trailing view-more tile is tapped.
   */
  public interface OnViewMoreButtonClickListener {
      /**
       * "view more" button is clicked
       */
      void onViewMoreButtonClicked();
  }
  
  
	private RelativeLayout			root;
	private TextView				title;
	private HorizontalListView		horizontalListView;
	/**
	 * The caller's list, kept for the image activity's extras. It is replaced only by a non-null
	 * argument, so a null call keeps the previous list.
	 */
	private List<PhotoDetail>		originalThumbnailArray;
	/**
	 * Photos in order, plus an optional String marker at the end; indexes equal adapter positions.
	 */
	private List<Object>			thumbnailObjectArray;
	private OnViewControlListener   onViewControlListener;
	private OnViewMoreButtonClickListener onViewMoreButtonClickListener;
	
	/**
	 * Threshold for adding the view-more tile, not a cap: 7 photos show 7 tiles plus the tile, and
	 * 10 photos show 10 plus the tile.
	 */
	private final int LATEST_PHOTO_MAX_COUNT = 7;
	
	public RestaurantDetailItemCellListView(Context context) {
		super(context);
		init();
	}
	
	public RestaurantDetailItemCellListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RestaurantDetailItemCellListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Stores both listeners and also forwards the control listener to the horizontal list.
	 */
	public void setLatestPhotosViewListeners(OnViewMoreButtonClickListener onViewMoreButtonClickListener, OnViewControlListener onViewControlListener) {
	    this.onViewMoreButtonClickListener = onViewMoreButtonClickListener;
	    this.onViewControlListener = onViewControlListener;
	    if (horizontalListView != null) {
	        horizontalListView.setOnViewControllListener(onViewControlListener);
	    }
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.activity_restaurant_detail_item_cell_list_view, this);

		root = (RelativeLayout) findViewById(R.id.restaurantDetailGridItemListViewRoot);
		title = (TextView) findViewById(R.id.restaurantDetailGridItemListViewTitle);
		horizontalListView = (HorizontalListView) findViewById(R.id.restaurantDetailGridItemListView);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
                // Positions beyond the current list are ignored.
                if (position < thumbnailObjectArray.size()) {
                    // Stays null for photo taps, so their event carries no Page. For the view-more
                    // tile it is the 1-based position; for example, the tile at position 7 gives
                    // "8".
                    String gaEventPageNo = null;
                    Object selectedObject = thumbnailObjectArray.get(position);
                    if (selectedObject instanceof PhotoDetail) {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        
                        int totalCount = horizontalListView.getCount();
                        Intent intent = new Intent(context, OverviewImageActivity.class);
                        Bundle b = new Bundle();
                        // The cast needs originalThumbnailArray to actually be an ArrayList; any
                        // other List type throws ClassCastException here.
                        b.putParcelableArrayList("photo_detail", (ArrayList<? extends Parcelable>) originalThumbnailArray);
                        b.putInt("pos", position);
                        b.putInt("total_count", totalCount);
                        // These extra keys are added only when the host is OverviewViewActivity,
                        // and "page" is given the same value as "total_count".
                        if (context instanceof OverviewViewActivity) {
                            OverviewViewActivity viewPoiActivity = (OverviewViewActivity) context;
                            b.putInt("page", totalCount);
                            b.putString("poi_id", viewPoiActivity.getPoiId());
                            b.putString("restaurant_title", viewPoiActivity.getRestaurantTitle());
                            b.putString("share_info", viewPoiActivity.getShareInfo());
                            b.putParcelable("share_detail", viewPoiActivity.getShareDetail());
                            b.putString("restaurant_popular_tag_list", viewPoiActivity.getRestaurantPopularTagList());
                        }
                        intent.putExtras(b);
                        // Started for a result, so the outcome returns to the hosting activity's
                        // onActivityResult.
                        if (context instanceof  Activity) {
                            ((Activity)context).startActivityForResult(intent, 701);
                        }
                    } else if (selectedObject instanceof String) {
                        // "view more" item
                        if (onViewMoreButtonClickListener != null) {
                            onViewMoreButtonClickListener.onViewMoreButtonClicked();
                        }
                        gaEventPageNo = String.valueOf((position + 1));
                    }
                    
                    // Runs after either kind of tap, but logs only when the host is an
                    // OverviewViewActivity.
                    Context context = getContext();
                    if (context instanceof OverviewViewActivity) {
                        OverviewViewActivity viewPoiActivity = (OverviewViewActivity) context;
                        trackGaEvent(context, viewPoiActivity.getPoiId(), gaEventPageNo);
                    }
                }
            }
        });
	}
	
	public void setContent(String ttl, String desc) {
		title.setText(ttl);
	}
	
	/**
	 * Unlike RestaurantDetailItemCell, this shows no indicator.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		root.setOnClickListener(l);
	}
	
	/**
	 * Same mapping as RestaurantDetailItemCell.setTheme: 203 and 204 have their own styles, and
	 * everything else uses eatFoodTitleColor.
	 */
	public void setTheme(int themeID) {
		// FIXME change to define
		switch (themeID) {
			case 201:
				title.setTextAppearance(getContext(), R.style.eatFoodTitleColor);
				break;
			case 202:
				title.setTextAppearance(getContext(), R.style.eatFoodTitleColor);
				break;
			case 203:
				title.setTextAppearance(getContext(), R.style.infoTitleColor);
				break;
			case 204:
				title.setTextAppearance(getContext(), R.style.arrivalTitleColor);
				break;
			default:
				title.setTextAppearance(getContext(), R.style.eatFoodTitleColor);
		}
	}
	
	/**
	 * Each call makes a new list and a new adapter. A null argument gives an empty list and no
	 * view-more tile, since 0 is less than 7.
	 */
	public void setDetailThumbnails(List<PhotoDetail> thumbnailArray) {
		thumbnailObjectArray = new ArrayList<Object>();
		if (thumbnailArray != null) {
			originalThumbnailArray = thumbnailArray;
			thumbnailObjectArray.addAll(thumbnailArray);
		}
		
		if (thumbnailObjectArray.size() >= LATEST_PHOTO_MAX_COUNT) {
		    // Only the marker's type matters: being a String rather than a PhotoDetail is what
		    // makes the adapter and the click handler treat it as the view-more tile.
		    thumbnailObjectArray.add(new String("More Object"));
		}
		MyAdapter myAdapter = new MyAdapter(getContext());
		horizontalListView.setAdapter(myAdapter);
		
	}
	
	/**
	 * Reads the outer thumbnailObjectArray directly rather than keeping its own copy.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context	context;
		
		public MyAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			if (thumbnailObjectArray != null) {
				return thumbnailObjectArray.size();
			}
			return 0;
		}
		
		/**
		 * Returns the position, not the entry; the click handler looks the entry up in
		 * thumbnailObjectArray itself.
		 */
		@Override
		public Object getItem(int i) {
			return i;
		}
		
		@Override
		public long getItemId(int i) {
			return i;
		}
		
		/**
		 * Recycles convertView through a ViewHolder. A recycled view may have shown the other tile
		 * type, so both branches set the visibility of both children.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object object = thumbnailObjectArray.get(position);
			
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_restaurant_detail_item_cell_thumbnail, null);
				
				vh.customImageView = (CustomImageView) convertView.findViewById(R.id.restaurantDetailThumbnailItem);
				vh.viewMoreLayout = convertView.findViewById(R.id.restaurantDetailThumbnailMore);
				vh.customImageView.getRealImageView().setVisibility(View.VISIBLE);
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			if (object instanceof PhotoDetail) {
				PhotoDetail photoDetail = (PhotoDetail) object;
				// Loads the square photo URL, retrying up to ImageCacheManager.IMAGE_RETRY_TIMES.
				vh.customImageView.loadImageFromUrlWithRetry(photoDetail.photoUrlSquare, true, ImageCacheManager.IMAGE_RETRY_TIMES);
				if (vh.customImageView.getVisibility() != View.VISIBLE) {
				    vh.customImageView.setVisibility(View.VISIBLE);
				}
	            if (vh.viewMoreLayout.getVisibility() != View.GONE) {
	                vh.viewMoreLayout.setVisibility(View.GONE);
	            }
			} else {
			    if(vh.viewMoreLayout.getVisibility() != View.VISIBLE) {
			        vh.viewMoreLayout.setVisibility(View.VISIBLE);
                }
			    if (vh.customImageView.getVisibility() != View.GONE) {
		            vh.customImageView.setVisibility(View.GONE);
		        }
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			CustomImageView customImageView;
			View viewMoreLayout;
		}
		
	}
	
    
    /**
     * POIID and Page are each added only when non-empty, so photo taps, which pass a null page,
     * send no Page; the category and action are fixed.
     */
    private void trackGaEvent(Context context, String mPoiId, String pageNo) {
        final HashMap<String, String> detailDict = new HashMap<String, String>();
        
        // Add POIID
        if (!StringUtil.isStringEmpty(mPoiId)) {
            detailDict.put("POIID", mPoiId);
        }
        
        // set Page
        if (!StringUtil.isStringEmpty(pageNo)) {
            detailDict.put("Page", pageNo);
        }

        GAManager.getInstance().trackEvent(context, "SR2 related", "or.poi.get-latest", detailDict);

    }
}
