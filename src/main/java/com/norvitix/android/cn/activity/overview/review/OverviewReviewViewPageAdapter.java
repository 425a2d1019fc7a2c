/*
 * Shows one review per page in a ViewPager, reusing a small fixed pool of page views picked by
 * position. instantiateItem takes or creates the pooled view for a position, clears it, fills it
 * with that review and the fromPage and sameRestaurant values, then adds it to the pager.
 * destroyItem pauses the view's data and detaches it, while destroyAllItems releases the data of
 * every view still in the pool. setFromPage must be called before pages are built for the value to
 * reach them. updateList swaps the list and asks the pager to rebuild.
 */
package com.norvitix.android.cn.activity.overview.review;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.android.cn.model.poi_detail.ReviewDetail;

import java.util.ArrayList;
import java.util.List;

public class OverviewReviewViewPageAdapter extends PagerAdapter {
    /**
     * Number of page views kept. A page reuses the view in slot position % CACHE_SIZE, so
     * positions 2 and 7 share one view. A slot whose view is still attached to another page gets a
     * new view.
     */
    private final int CACHE_SIZE = 5;

	Context mContext = null;
    String fromPage = null; 
	List<ReviewDetail> reviewItems = new ArrayList<ReviewDetail>(); 
	OverviewDetailReviewView [] viewCacheList = new OverviewDetailReviewView[CACHE_SIZE];
    private boolean sameRestaurant = false;
    
	public OverviewReviewViewPageAdapter(Context context, List<ReviewDetail> objectList, boolean sameRestaurant) {
		this.mContext = context;
		this.reviewItems = objectList; 
        this.sameRestaurant = sameRestaurant; 
	}

    public void setFromPage(String fromPage) { this.fromPage = fromPage; } 
    
	public void updateList(List<ReviewDetail> objectList) {
		this.reviewItems = objectList; 
		notifyDataSetChanged();
	}

	/**
	 * instantiateItem returns the page view itself as the page key, so an identity check is
	 * enough.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		if (view == object)
			return true;
		else
			return false;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
        Log.d("!!!!!!!", "destroyItem");
		((ViewPager) container).removeView((View) object);
	}

    /**
     * This overload pauses the review view's data before detaching it; the view stays in
     * viewCacheList for later reuse.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("!!!!!!!", "destroyItem");
        if (object != null && object instanceof OverviewDetailReviewView) { 
            ((OverviewDetailReviewView)object).dataOnPause(); 
        }
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Views still attached to the pager are released too, and none are removed from it.
     */
    public void destroyAllItems() {
        for (OverviewDetailReviewView item : viewCacheList) {
            if (item != null) { 
                item.releaseData();
            }
        }
    }

	@Override
	public int getCount() {
		return reviewItems.size(); 
	}

	@Override
	public void startUpdate(View container) {
	}

    @Override
    public Object instantiateItem(View container, int position) {
        Log.d("!!!!!!!", "instantiateItem");
        OverviewDetailReviewView view = viewCacheList[position%CACHE_SIZE];	
        // Replacing the slot drops the pool's reference to the attached view, so destroyAllItems
        // can no longer reach that view.
        if (view == null || view.getParent() != null) {
            Log.d("!!!!!!!", "new object");
            viewCacheList[position%CACHE_SIZE] = new OverviewDetailReviewView(mContext);
            view =  viewCacheList[position%CACHE_SIZE];
        }
        
        // Clears what the view showed for an earlier position, e.g. position 2's review before it
        // shows position 7.
        view.resetAllDetails(); 
        
        // For a position at or past the list end, the view is added blank.
        if (position < reviewItems.size()) { 
            view.setFromPage(this.fromPage);
            view.setReviewDetail(position, reviewItems.get(position),this.sameRestaurant);
    		view.setTag(position);
        } 

        ((ViewPager) container).removeView(view);
        ((ViewPager) container).addView(view, 0);
        
        return view;
    }

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null keeps no adapter state across save and restore, and restoreState ignores what
	 * it receives.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View container) {
	}
}
