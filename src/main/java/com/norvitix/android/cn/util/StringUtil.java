package com.norvitix.android.cn.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.norvitix.android.cn.activity.overview.review.OverviewDetailReviewViewReloadContentAsyncTask;

public class StringUtil {

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

	/**
	 * True for null or "".
	 */
	public static boolean isStringEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * True for null or a string of no characters.
	 */
	public static boolean isStringNullOrNoLength(String value) {
		return isStringEmpty(value);
	}

	/**
	 * Joins the items with the separator; a null or empty list gives "".
	 */
	public static String joinList(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String s : list) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes the HTML special characters, so user text cannot inject tags. Null gives "".
	 */
	public static String escapeHtml(String value) {
		return OverviewDetailReviewViewReloadContentAsyncTask.escapeAttribute(value);
	}

	/**
	 * Keeps only the digits, for example "30 min" gives "30". Null gives "".
	 */
	public static String extractDigits(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * True when the text is not empty and holds digits only.
	 */
	public static boolean containNumberOnly(String value) {
		return !isStringEmpty(value) && extractDigits(value).length() == value.length();
	}

	public static boolean isValidEmail(String value) {
		return !isStringEmpty(value) && EMAIL_PATTERN.matcher(value.trim()).matches();
	}

	/**
	 * The phone numbers trimmed, without the empty ones.
	 */
	public static List<String> formattedPhoneArray(List<String> phones) {
		List<String> result = new ArrayList<String>();
		if (phones != null) {
			for (String phone : phones) {
				if (phone != null && phone.trim().length() > 0) {
					result.add(phone.trim());
				}
			}
		}
		return result;
	}
}
