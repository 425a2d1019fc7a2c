package com.gt.snssharinglibrary.util;

public class StringUtil {

	/** True for null and for "". */
	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
