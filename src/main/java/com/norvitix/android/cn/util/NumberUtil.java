/*
 * Parses text into numbers and booleans, returning the caller's default instead of throwing on
 * empty or malformed input.
 */
package com.norvitix.android.cn.util;

public class NumberUtil {
	/**
	 * For example, "12" gives 12, while "12.5" or "abc" gives defVal.
	 */
	public static int tryParseInt(String value, int defVal) {
		if (StringUtil.isStringEmpty(value))
			return defVal;

		try {
			return Integer.parseInt(value);
		} catch (Exception ex) {
			return defVal;
		}
	}

	public static float tryParseFloat(String value, float defVal) {
		if (StringUtil.isStringEmpty(value))
			return defVal;

		try {
			return Float.parseFloat(value);
		} catch (Exception ex) {
			return defVal;
		}
	}

	/**
	 * "1" and "0" are mapped first; otherwise Boolean.parseBoolean is true only for "true" in any
	 * case, so "yes" gives false rather than defVal.
	 */
	public static boolean tryParseBoolean(String value, boolean defVal) {
		if (StringUtil.isStringEmpty(value))
			return defVal;

		if (value.equals("1"))
			return true;
		if (value.equals("0"))
			return false;

		try {
			return Boolean.parseBoolean(value);
		} catch (Exception ex) {
			return defVal;
		}
	}
}
