package com.norvitix.napi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.norvitix.napi.ChildTracker;

/**
 * The list of a selection popup. It is measured with all its rows up to ChildTracker's height, so
 * a long list scrolls inside that height, and it reports each new measured size, as (width,
 * height), to the callback, which lays the popup out around it.
 */
public class SelectionView extends ListView {
	private SelectionUpdateCallback callback = null;
	private int reportedWidth = -1;
	private int reportedHeight = -1;

	public SelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureUpdate(SelectionUpdateCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ChildTracker tracker = ChildTracker.getInstance();
		if (tracker.getScreenHeight() > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(tracker.getScreenHeight(), MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The callback sets new layout params, which measures the list again: only a changed
		// size is reported, so that ends.
		if (callback != null && tracker.getMaxChild() > 0
				&& (getMeasuredWidth() != reportedWidth || getMeasuredHeight() != reportedHeight)) {
			reportedWidth = getMeasuredWidth();
			reportedHeight = getMeasuredHeight();
			callback.onFinishMeasuringView(reportedWidth, reportedHeight);
		}
	}
}
