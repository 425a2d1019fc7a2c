/*
 * Builds a swipeable photo banner with a row of page-indicator dots. reloadGallery drives
 * everything: resetBanner sizes the banner area and replaces the pager, then one photo item and
 * one dot are created for each URL, and the adapter and a page-change listener are installed.
 * focusBanner is shared between resetBanner and the listener and tracks which dot is lit.
 * isEnlargeable must be set before reloadGallery, because it is only read when each photo item is
 * created.
 */
package com.norvitix.android.cn.activity.restaurant;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.manager.IndexManager;
import com.norvitix.android.cn.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class RestaurantDetailGallery extends RelativeLayout {
	
	private RelativeLayout						bannerArea;
	private LinearLayout					dotArea;
	private DirectionalViewPager				viewPager;
	private RestaurantDetailSlidePhotoListAdapter		galleryAdapter;
	/**
	 * Index of the currently lit dot. It is set back to 0 by resetBanner and moved to the selected
	 * page by onPageSelected.
	 */
	private int									focusBanner		= 0;
	/**
	 * Passed to every RestaurantDetailSlidePhotoItem built in reloadGallery, so a change takes
	 * effect only at the next reload.
	 */
	private boolean isEnlargeable = false;
	
	public RestaurantDetailGallery(Context context) {
		super(context);
		init();
	}
	
	public RestaurantDetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RestaurantDetailGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		
	}
	
	/**
	 * Only looks up the banner and dot containers; the pager itself is created later in
	 * resetBanner.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_restaurant_detail_gallery_view, this);
		
		bannerArea = (RelativeLayout) findViewById(R.id.restaurantDetailGalleryViewBannerArea);
		dotArea = (LinearLayout) findViewById(R.id.homeBannerDotArea);
	}
	
	public void setisEnlargeable(boolean y){
		this.isEnlargeable = y;
	}
	
	/**
	 * Rebuilds the pager, pages and dots from urls in list order, one page and one dot per entry,
	 * so duplicate URLs give duplicate pages. urls must be non-null for the for-each loop.
	 */
	public void reloadGallery(Activity ati, List<String> urls) {
		
		if (bannerArea != null) {
			resetBanner(ati);
		}
		List<Object> objectList = new ArrayList<Object>();

		IndexManager.getInstance().getIndexSlideList(getContext());

		if (dotArea == null) {
			return;
		}
		
		// Drops the dots from any earlier reload so the dot count equals the new URL count.
		dotArea.removeAllViews();
		LayoutInflater systemService = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		for (String url : urls) {
			RestaurantDetailSlidePhotoItem item = new RestaurantDetailSlidePhotoItem(getContext(), isEnlargeable);
			item.loadFromURL(url);
			objectList.add(item);
			addDotToLayout(ati, dotArea);
		}


		// Lights the first dot to match page 0, where the new adapter starts; an empty URL list
		// leaves no dots and nothing lit.
		if (dotArea.getChildCount() > 0) {
			ImageView iv = (ImageView) dotArea.getChildAt(0);
			iv.setImageResource(R.drawable.img_page_on);
		}
		galleryAdapter = new RestaurantDetailSlidePhotoListAdapter(ati, objectList);
		viewPager.setAdapter(galleryAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				Log.d("RestaurantDetailGallery", "onPageSelected:"+pos+":"+focusBanner + ":"+ dotArea.getChildCount());
				if (dotArea.getChildCount() > focusBanner) {
					ImageView iv = (ImageView) dotArea.getChildAt(focusBanner);
					iv.setImageResource(R.drawable.img_page_off);
					iv.invalidate();
					Log.d("RestaurantDetailGallery", "invalidate");
				}
				focusBanner = pos;
				if (dotArea.getChildCount() > focusBanner) {
					ImageView iv = (ImageView) dotArea.getChildAt(focusBanner);
					iv.setImageResource(R.drawable.img_page_on);
					iv.invalidate();
					Log.d("RestaurantDetailGallery", "invalidate");
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}
	
	/**
	 * Clears the banner area and adds a fresh horizontal pager. Resetting focusBanner keeps it
	 * aligned with the page 0 of the adapter set next.
	 */
	private void resetBanner(Activity ati) {
		if (bannerArea != null) {
			bannerArea.removeAllViews();
			
			int width = DeviceUtil.getDeviceWidth(getContext());
			LayoutParams lp = (LayoutParams) bannerArea.getLayoutParams();
			lp.width = width;
			// Height keeps a 640:396 ratio to the device width; for example, a width of 1080 gives
			// 1080 / 640 * 396 = 668.25, truncated to 668.
			lp.height = (int) ((width / 640.0) * 396.0);
			bannerArea.setLayoutParams(lp);

			viewPager = new DirectionalViewPager(ati);

			viewPager.setOrientation(DirectionalViewPager.HORIZONTAL);
			bannerArea.addView(viewPager);

			focusBanner = 0;
		}
	}
	
	/**
	 * Adds one page indicator dot to the given layout.
	 */
	private void addDotToLayout(Activity ati, LinearLayout target) {
        // Inflated with no parent, so the dot gets default layout params from addView; left and
        // right padding of top_margin_10dp spaces the dots apart.
        ImageView tmpView = (ImageView) ati.getLayoutInflater().inflate(R.layout.home_banner_dot, null);
        tmpView.setPadding((int) getContext().getResources().getDimension(R.dimen.top_margin_10dp), 0, (int) getContext().getResources().getDimension(R.dimen.top_margin_10dp), 0);
        target.addView(tmpView);
    }
	
}
