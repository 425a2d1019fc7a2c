/*
 * Hosts zoomable image pages and resets the zoom of each page it settles on. One internal
 * page-change listener is installed during construction. It records the selected index and
 * forwards every callback to the listener given through setOnPageChangeListener. When the pager
 * settles on a different page, it zooms that page's ImageViewTouch back to scale 1. canScroll lets
 * an OverviewDetailImageView's image decide whether a horizontal drag pans the image or turns the
 * page.
 */
package com.norvitix.android.cn.item;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.norvitix.android.cn.activity.overview.photo.OverviewDetailImageView;
import com.norvitix.android.cn.util.LogController;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ViewPagerWithImageViewTouch extends ViewPager{
	
	/**
	 * Index from the last onPageSelected call; getCurrentItem returns this, so every index
	 * comparison here sees it.
	 */
	private int selectedPosition;
	/**
	 * Page whose zoom was last reset, so each page is reset once per arrival.
	 */
	private int previousPosition;
	private OnPageChangeListener mChangeListener;
	
	private void LogCat(String msg){
		LogController.log("ViewPagerWithImageViewTouch >>> "+msg);
	}
	
	public ViewPagerWithImageViewTouch(Context context) {
		super(context);
		init();
	}
	
	public ViewPagerWithImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		
		selectedPosition = 0;
		previousPosition = getCurrentItem();

		// Registered on super because this class's setOnPageChangeListener only stores the outside
		// listener; replacing this one would stop both the zoom reset and the forwarding.
		super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			
			@Override
			public void onPageSelected(int position) {
				LogCat("onPageSelected "+position);
				selectedPosition = position;
				if(mChangeListener!=null){
					mChangeListener.onPageSelected(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LogCat("onPageScrolled "+position+" "+positionOffset+" "+positionOffsetPixels);
				if(mChangeListener!=null){
					mChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				LogCat("onPageScrollStateChanged  "+state+
						", previousPosition "+previousPosition+
						", getCurrentItem() "+getCurrentItem());
				
				if( state==ViewPager.SCROLL_STATE_SETTLING &&
						previousPosition!=getCurrentItem() ){
					try{
						// Pages are found by the tag "OverviewDetailImageView" plus the index:
						// page 2 needs the tag OverviewDetailImageView2. A tagged view of another
						// type throws ClassCastException, and previousPosition is then left
						// unchanged.
						OverviewDetailImageView overviewDetailImageView = (OverviewDetailImageView) findViewWithTag("OverviewDetailImageView"+getCurrentItem());
						if(overviewDetailImageView!=null){
							ImageViewTouch imageViewTouch = overviewDetailImageView.getImageViewTouchView();
							LogCat("imageViewTouch index "+getCurrentItem()+": "+imageViewTouch);
							if(imageViewTouch!=null){
								imageViewTouch.zoomTo(1, 300);
							}
						}
						previousPosition = getCurrentItem();
					}catch(ClassCastException e){
						LogCat("This view pager should have only ImageViewTouch as a children. "+e.toString());
					}
				}
				
				if(mChangeListener!=null){
					mChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}
	
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
    	mChangeListener = listener;
    }
	
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof OverviewDetailImageView) {
        	LogCat("canScroll ImageViewTouch");
            OverviewDetailImageView imageView = (OverviewDetailImageView) v;
            // A true result leaves the drag to the image, so a zoomed image pans before the page
            // turns.
            return imageView.getImageViewTouchView().canScroll(dx);
        } else {
        	LogCat("canScroll");
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
    
    @Override
    public int getCurrentItem(){
    	return selectedPosition;
    }
}
