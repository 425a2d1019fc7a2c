/*
 * Persists Weibo login data in two private SharedPreferences files: a session file for the access
 * token, its expiry time, a user id and a profile image URL, and an info file for username, id,
 * email and gender. Each save method opens the matching file, writes its keys and commits
 * synchronously, returning whether the write succeeded. Each restore method reads one key and
 * gives null when it is absent. clear empties both files, so afterwards every restore returns
 * null.
 */
package com.gt.snssharinglibrary.weibo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboSessionStore {
    /**
     * Name of the session file, shared by save, saveWeiboToken, saveWeiboUID,
     * saveWeiboProfileImageUrl and their restore counterparts.
     */
    private static final String KEY = "weibo-session";

    /**
     * Name of the info file, used only by saveWeiboInfo, clear and the username, id, email and
     * gender restores.
     */
    private static final String INFO_KEY="weibo-info";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    private static final String USERNAME = "weibo-username";
    private static final String WEIBO_ID="weibo-id";
    private static final String WEIBO_GENDER="weibo-gender";
    private static final String WEIBO_EMAIL="weibo-email";
    private static final String WEIBO_PROFILE="profile_image_url";

    /**
     * Overwrites only the token and expiry keys; the uid and profile URL already in the session
     * file stay as they are.
     */
    public static boolean save(Oauth2AccessToken token, Context context) {
        Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, token.getToken());
        editor.putLong(EXPIRES, token.getExpiresTime());
        return editor.commit();
    }

    /**
     * 保存微博用户信息
     */
    public static boolean saveWeiboInfo(String username,String id,String email,String gender,Context context){
        // Android's Editor treats a null value passed to putString like remove, so a null argument
        // deletes that field rather than storing null.
        Editor editor = context.getSharedPreferences(INFO_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(USERNAME, username);
        editor.putString(WEIBO_ID,id);
        editor.putString(WEIBO_EMAIL, email);
        editor.putString(WEIBO_GENDER,gender);
        return editor.commit();
    }

    public static void clear(Context context) {
        // The two files are committed one after the other and the results are ignored, so a failed
        // write is not reported.
        Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        editor = context.getSharedPreferences(INFO_KEY,Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    public static String restoreUsername(Context context){
        SharedPreferences savedSession = context.getSharedPreferences(INFO_KEY,Context.MODE_PRIVATE);
        // Null until saveWeiboInfo has run, and again after clear.
        return savedSession.getString(USERNAME,null);
    }

    public static String restoreWeiboId(Context context){
        SharedPreferences savedSession = context.getSharedPreferences(INFO_KEY,Context.MODE_PRIVATE);
        return savedSession.getString(WEIBO_ID,null);
    }


    public static String restoreWeiboEmail(Context context){
        SharedPreferences savedSession = context.getSharedPreferences(INFO_KEY,Context.MODE_PRIVATE);
        return savedSession.getString(WEIBO_EMAIL,null);
    }

    public static String restoreWeiboGender(Context context){
        SharedPreferences savedSession = context.getSharedPreferences(INFO_KEY,Context.MODE_PRIVATE);
        return savedSession.getString(WEIBO_GENDER,null);
    }

    public static String restoreWeiboAccessToken(Context context){
        // Returns whichever token was written last, by save or by saveWeiboToken, since both use
        // the same key.
        SharedPreferences savedSession = context.getSharedPreferences(KEY,Context.MODE_PRIVATE);
        return savedSession.getString(TOKEN,null);
    }

    public static boolean saveWeiboUID(String uid,Context context){
        // Writes to the session file under the same key name that saveWeiboInfo uses in the info
        // file; restoreWeiboId reads only the info file.
        Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(WEIBO_ID, uid);
        return editor.commit();
    }

    public static boolean saveWeiboProfileImageUrl(String profileImageUrl,Context context){
        Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(WEIBO_PROFILE, profileImageUrl);
        return editor.commit();
    }

    public static boolean saveWeiboToken(String token,Context context){
        // Leaves the stored expiry from an earlier save unchanged.
        Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, token);
        return editor.commit();
    }
    public static String restoreWeiboProfileImageUrl(Context context){
        SharedPreferences savedSession = context.getSharedPreferences(KEY,Context.MODE_PRIVATE);
        return savedSession.getString(WEIBO_PROFILE,null);
    }



}
