/*
 * A directional pager whose dragging can be switched off with setDragEventEnable; dragging starts
 * enabled.
 */
package com.norvitix.android.cn.item;

import android.content.Context;
import android.support.v4.view.DirectionalViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SR2DirectionalViewPager extends DirectionalViewPager {

	private boolean isEnableDragEvent = true;

	public SR2DirectionalViewPager(Context context) {
		super(context);
	}
	
    public SR2DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// While dragging is disabled, touches are consumed without moving the pages.
		if (isEnableDragEvent)
			return super.onTouchEvent(ev);
		else 
			return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while disabled leaves touches to the child views.
		if (isEnableDragEvent)
			return super.onInterceptTouchEvent(ev);
		else 
			return false;
		
	}
	
	@Override
	public void computeScroll() {
		// Skipping this while disabled stops any scroll animation from advancing.
		if (isEnableDragEvent)
			super.computeScroll();
	}

	public void setDragEventEnable(boolean isEnable) {
		isEnableDragEvent = isEnable;
	}
	
}
