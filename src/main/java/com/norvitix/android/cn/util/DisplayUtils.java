package com.norvitix.android.cn.util;

import android.content.Context;

public class DisplayUtils {

	/** The screen density in dots per inch, e.g. 160, 320 or 480. */
	public static int getDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/** Screen height in pixels. */
	public static int getScreenHeight(Context context) {
		return DeviceUtil.getDeviceHeight(context);
	}
}
