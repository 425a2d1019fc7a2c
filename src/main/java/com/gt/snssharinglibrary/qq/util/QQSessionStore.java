/*
 * Persists a QQ login in two private SharedPreferences files: the access token in the "qq-session"
 * file, and the user's id, name, email and gender in the "qq-info" file. Every save method writes
 * with commit(), so it returns only after the write finishes and reports whether it succeeded.
 * Every restore method returns null for a key that was never written or was cleared. clear()
 * empties both files, so restores yield null until the next save.
 */
package com.gt.snssharinglibrary.qq.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class QQSessionStore {
	/**
	 * Name of the file that holds only the access token; clear() wipes it along with the INFO_KEY
	 * file.
	 */
	private static final String KEY = "qq-session";
	/**
	 * Name of the second file, which holds the profile fields apart from the token.
	 */
	private static final String INFO_KEY = "qq-info";
	
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	
	// QQ用户信息
	private static final String USERNAME = "qq-username";
	private static final String QQ_ID = "qq-id";
	private static final String QQ_EMAIL = "qq-email";
	private static final String QQ_GENDER = "qq-gender";
	
	/**
	 * Stores the token under access_token in the session file, replacing any earlier token.
	 */
	public static boolean save(String token, Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(TOKEN, token);
		return editor.commit();
	}
	/**
	 * Writes the openid to the qq-id key; saveQqUID writes the same key in the same way.
	 */
	public static boolean saveID(String token, Context context) {
		Editor editor = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(QQ_ID, token);
		return editor.commit();
	}

	public static boolean saveGender(String gender, Context context) {
		Editor editor = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(QQ_GENDER, gender);
		return editor.commit();
	}

	public static boolean saveName(String token, Context context) {
		Editor editor = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(USERNAME, token);
		return editor.commit();
	}
	
	/**
	 * Writes all four profile fields in a single commit, so the returned flag covers the whole set
	 * at once.
	 */
	public static boolean saveQqInfo(String username, String id, String email, String gender, Context context) {
		Editor editor = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(USERNAME, username);
		editor.putString(QQ_ID, id);
		editor.putString(QQ_EMAIL, email);
		editor.putString(QQ_GENDER, gender);
		return editor.commit();
	}
	
	/**
	 * Clears the two files with separate commits and drops both results; the second file is
	 * cleared whatever the first commit returns.
	 */
	public static void clear(Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.commit();
		editor = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
	
	public static String restoreUsername(Context context) {
		SharedPreferences saved = context.getSharedPreferences(INFO_KEY,
				Context.MODE_PRIVATE);
		return saved.getString(USERNAME, null);
	}
	
	/**
	 * Reads the same qq-gender key as restoreQqGender.
	 */
	public static String restoreGender(Context context) {
		SharedPreferences saved = context.getSharedPreferences(INFO_KEY,
				Context.MODE_PRIVATE);
		return saved.getString(QQ_GENDER, null);
	}
	
	public static String restoreQqId(Context context) {
		SharedPreferences saved = context.getSharedPreferences(INFO_KEY,
				Context.MODE_PRIVATE);
		return saved.getString(QQ_ID, null);
	}
	
	public static String restoreQqEmail(Context context) {
		SharedPreferences saved = context.getSharedPreferences(INFO_KEY,
				Context.MODE_PRIVATE);
		return saved.getString(QQ_EMAIL, null);
	}
	
	public static String restoreQqGender(Context context) {
		SharedPreferences saved = context.getSharedPreferences(INFO_KEY,
				Context.MODE_PRIVATE);
		return saved.getString(QQ_GENDER, null);
	}
	
	/**
	 * Reads from the session file rather than the info file, because that is where save() writes
	 * the token.
	 */
	public static String restoreQqAccessToken(Context context) {
		SharedPreferences saved = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		return saved.getString(TOKEN, null);
	}
	
	public static boolean saveQqUID(String token, Context context) {
		Editor editor = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(QQ_ID, token);
		return editor.commit();
	}
	
}
