/*
 * Keeps the Facebook login across restarts: FacebookService30Impl's profile fetch writes the token
 * through save and the profile through saveFacebookInfo, and its logout wipes both files through
 * clear. Every method is static and opens the files through the Context passed in, so any Context
 * of the app reaches the same data. Each restore call reads the file afresh, with nothing cached
 * in between.
 */
package com.gt.snssharinglibrary.service.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Keeps the Facebook login in two private preference files, like the QQ and Weibo stores:
 * "facebook-session" holds the access token, "facebook-info" the profile fields. Each restore
 * method returns null for a field that was never saved or has been cleared.
 */
public class FacebookSessionStore {
	private static final String KEY = "facebook-session";
	private static final String INFO_KEY = "facebook-info";

	/**
	 * The session file's only key, so each save replaces the token stored before.
	 */
	private static final String TOKEN = "access_token";

	private static final String USERNAME = "facebook-username";
	private static final String FACEBOOK_ID = "facebook-id";
	private static final String FACEBOOK_EMAIL = "facebook-email";
	private static final String FACEBOOK_FIRST_NAME = "facebook-first-name";
	private static final String FACEBOOK_MIDDLE_NAME = "facebook-middle-name";
	private static final String FACEBOOK_LAST_NAME = "facebook-last-name";
	private static final String FACEBOOK_GENDER = "facebook-gender";
	private static final String FACEBOOK_BIRTHDAY = "facebook-birthday";

	/**
	 * commit writes at once and returns whether the write reached storage; a null token removes
	 * the key.
	 */
	public static boolean save(String token, Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, token);
		return editor.commit();
	}

	/** All profile fields go in one commit; a null argument removes that field. */
	public static boolean saveFacebookInfo(String username, String id, String email, String firstName,
			String middleName, String lastName, String gender, String birthday, Context context) {
		// Because every field is written on each save, a profile fetched without, say, a middle
		// name removes the middle name stored before.
		Editor editor = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE).edit();
		editor.putString(USERNAME, username);
		editor.putString(FACEBOOK_ID, id);
		editor.putString(FACEBOOK_EMAIL, email);
		editor.putString(FACEBOOK_FIRST_NAME, firstName);
		editor.putString(FACEBOOK_MIDDLE_NAME, middleName);
		editor.putString(FACEBOOK_LAST_NAME, lastName);
		editor.putString(FACEBOOK_GENDER, gender);
		editor.putString(FACEBOOK_BIRTHDAY, birthday);
		return editor.commit();
	}

	public static void clear(Context context) {
		// Each file needs its own editor and commit; clearing the session file alone would leave
		// the profile fields readable after logout.
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		editor = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Null until a login has saved a token, and again after clear.
	 */
	public static String restoreAccessToken(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null);
	}

	public static String restoreUsername(Context context) {
		return restoreInfo(context, USERNAME);
	}

	public static String restoreFacebookId(Context context) {
		return restoreInfo(context, FACEBOOK_ID);
	}

	public static String restoreFacebookEmail(Context context) {
		return restoreInfo(context, FACEBOOK_EMAIL);
	}

	public static String restoreFacebookFirstName(Context context) {
		return restoreInfo(context, FACEBOOK_FIRST_NAME);
	}

	public static String restoreFacebookMiddleName(Context context) {
		return restoreInfo(context, FACEBOOK_MIDDLE_NAME);
	}

	public static String restoreFacebookLastName(Context context) {
		return restoreInfo(context, FACEBOOK_LAST_NAME);
	}

	public static String restoreFacebookGender(Context context) {
		return restoreInfo(context, FACEBOOK_GENDER);
	}

	public static String restoreFacebookBirthday(Context context) {
		return restoreInfo(context, FACEBOOK_BIRTHDAY);
	}

	/**
	 * Shared by all the profile getters, which differ only in the key they pass.
	 */
	private static String restoreInfo(Context context, String field) {
		SharedPreferences saved = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE);
		return saved.getString(field, null);
	}
}
