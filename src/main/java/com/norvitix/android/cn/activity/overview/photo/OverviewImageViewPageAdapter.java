/*
 * Supplies a ViewPager with one OverviewDetailImageView page for each PhotoDetail in the list
 * given to the constructor. Each page gets the POI id, the whole list and its own index. The page
 * view is also returned as its page key, so isViewFromObject only has to compare identity. The
 * ViewGroup overload of destroyItem releases the page's data before detaching it. Page state is
 * never saved or restored.
 */
package com.norvitix.android.cn.activity.overview.photo;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.android.cn.model.poi_detail.PhotoDetail;

import java.util.ArrayList;
import java.util.List;

public class OverviewImageViewPageAdapter extends PagerAdapter {
    String poiId = "";
    List<PhotoDetail> photoItems = new ArrayList<PhotoDetail> ();
    Context mContext = null;

    public OverviewImageViewPageAdapter(Context context, String Id, List<PhotoDetail> objectList) {
        this.mContext = context;
        this.poiId = Id;
        this.photoItems = objectList;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(View arg0, int index, Object arg2) {
        ((ViewPager) arg0).removeView((View) arg2);
        photoItems.remove(index);
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        // 自定义view新增类似这种方法释放资源，然后再remove
        if (null != object && object instanceof OverviewDetailImageView) {
            ((OverviewDetailImageView) object).releaseData();
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return photoItems.size();
    }

    @Override
    public Object instantiateItem(View arg0, int index) {
        OverviewDetailImageView imageView = new OverviewDetailImageView(this.mContext);
        // Pages are tagged by index, for example "OverviewDetailImageView3" for index 3, so a page
        // can be found with findViewWithTag.
        imageView.setTag("OverviewDetailImageView" + index);
        // An index past the end of the list still gets a page added and returned, but that page
        // has no photo data set.
        if (index < photoItems.size()) {
            Log.d("photo rate up count issue", photoItems.get(index).toString());
            imageView.setPhotoDetail(poiId, photoItems, index);
        }
        ((ViewPager) arg0).addView(imageView, 0);
        return imageView;
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }
}
