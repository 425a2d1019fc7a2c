package com.norvitix.napi;

import android.util.DisplayMetrics;

/**
 * Text sizes that follow the screen: ratio of the screen's height in dp, never less than base
 * (both in sp, as setTextSize takes them). ratio x 800 is about base, so a screen of 800 dp or
 * less gets base.
 */
public class FontUtil {

	public static int scale(float ratio, int base, DisplayMetrics metrics) {
		int size = Math.round(ratio * metrics.heightPixels / metrics.density);
		return Math.max(base, size);
	}
}
