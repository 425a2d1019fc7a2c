package com.norvitix.android.cn.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over page views that are built beforehand, one view per page. The list is kept by
 * reference: after the caller changes it, notifyDataSetChanged drops the pages no longer in it.
 */
public class IndexPageBannerViewPageAdapter extends PagerAdapter {

    private final List<?> pages;

    public IndexPageBannerViewPageAdapter(Context context, List<?> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = (View) pages.get(position);
        // A page that the pager dropped and takes again may still sit in a container.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int position = pages.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }
}
