package com.norvitix.napi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The callout that map.baidu.ORMapView places over a marker: the root of the callout layouts,
 * whose background gives it its balloon look.
 */
public class BaloonLayout extends LinearLayout {

	public BaloonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
