package com.norvitix.napi.form;

import android.util.DisplayMetrics;

import com.norvitix.napi.FontUtil;

/**
 * The forms' name for FontUtil's text size scaling.
 */
public class SU {

	public static int scale(float ratio, int base, DisplayMetrics metrics) {
		return FontUtil.scale(ratio, base, metrics);
	}
}
