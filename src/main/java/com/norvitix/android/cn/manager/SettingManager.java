/*
 * Central settings helper. It keeps string and boolean preferences under a "SettingManagerKey."
 * prefix in one shared-preferences file, reads and rebuilds the local Region table, and turns
 * server config JSON into server URLs, feature flags and RegionDetail lists. The usual path starts
 * with getRegionSelectionWithCallback, which fires the config request. The callback hands the raw
 * response to getRegionListFromJSONString, which updates the instance URL fields and preferences
 * and, when asked, rewrites the Region table on a background task; getAwardStatus, getRegionList
 * and getAreaCodeFromDb later read that table. It also maps API error ids to popups on the active
 * activity, drives the location and update prompts, builds the terms HTML and supplies deep-link
 * patterns. The static helpers share state only through preferences, the database and the
 * singleton's fields.
 */
package com.norvitix.android.cn.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.coupon.CouponDetailActivity;
import com.norvitix.android.cn.activity.map.RestaurantDetailOnMapActivity;
import com.norvitix.android.cn.activity.map.RestaurantListOnMapActivity;
import com.norvitix.android.cn.activity.restaurant.NearbyListActivity;
import com.norvitix.android.cn.activity.setting.ORWebViewActivity;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.model.RegionDetail;
import com.norvitix.android.cn.model.UpdateInfo;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LocalDatabaseOpenHelper;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.PromptMsgHelper;
import com.norvitix.android.cn.util.StorageUtil;
import com.norvitix.android.cn.util.StringUtil;
import com.norvitix.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingManager {

    /**
     * Created lazily by getInstance; the static helpers reach the server URLs and the database
     * helper through this one object.
     */
    private static SettingManager instance;
    public static boolean isActivityIntentOn = false;
    /**
     * Set by promptLocationUnavailable so its popup appears once; it stays set until
     * resetLocationPrompted clears it.
     */
    public boolean locationPrompted = false;
    /**
     * Captured from DatabaseManager when the singleton is built, so every query here goes through
     * this helper; it may be null, and each query method checks for that before using it.
     */
    private LocalDatabaseOpenHelper dbHelper = DatabaseManager.getLocalDatabaseHelper();
    /**
     * These defaults stay in use until a config response supplies a non-empty ApiServerUrl,
     * WebServerUrl or ImgServerUrl, which getRegionListFromJSONString then writes here.
     */
    public String apiServerUrl = "http://api.norvitix.com.cn";
    public String webServerUrl = "http://www.norvitix.com/";
    public String imgServerUrl = "http://www.norvitix.com/";
    /**
     * Built by getUpdateInfoFromJson and null until then; isNeedUpdate returns false while it is
     * null.
     */
    public UpdateInfo updateInfo;

    private final static String TAG = "SettingManager";
    
    
    /**
     * Link kinds accepted by getRegularExpressionByDeepLinkingType; the four non-mobile kinds get
     * a pattern only when Constants.REGION is "hk".
     */
    public static enum InAppDeepLinkingType{
         POI, SR1_MOBILE, SR2_MOBILE, COUPON, COUPON_MOBILE, REVIEW, REVIEW_MOBILE, PHOTO, PHOTO_MOBILE
    }
    
    /**
     * Creates the instance on the first call; later calls return the same object, so fields such
     * as apiServerUrl and updateInfo are shared by every caller.
     */
    public static SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    //----------------------------------------
    // Database
    public LocalDatabaseOpenHelper getDbHelper() {
        // Returns the helper captured at construction, or null when none was available, so callers
        // must null-check the result.
        if (dbHelper != null) {
            return dbHelper;
        }

        return null;
    }

    // End Database
    //----------------------------------------

    
    //----------------------------------------
    // Perference
    
    public static String getCurrentLanguage() {
        // Yields "" rather than null when no language has been saved, so the helpers below can
        // call equals on the result directly.
        return getStringFromPreference("CurrentLanguage") ;
    }
    
    /**
     * A stored language id of "2" gives "en" in the "hk" and "th" builds, and any other id gives
     * that build's own code; every other build gets "en". For example, REGION "th" with language
     * "1" returns "th".
     */
    public static String getGoogleAdsLanguageParam() {
        if (Constants.REGION.equals("hk")) {
            return getCurrentLanguage().equals("2") ? "en" : "tc";
        } else if (Constants.REGION.equals("th")) {
            return getCurrentLanguage().equals("2") ? "en" : "th";
        } else {
            return "en";
        }
    }
    
    /**
     * Maps language id "2" to "en" and anything else, including "" when no language is set, to
     * "hk".
     */
    public static String getCurrentLanguageParam() {
        return getCurrentLanguage().equals("2")? "en" : "hk";
    }
    
    /**
     * True for every id except "2", so an unset language counts as Chinese here.
     */
    public static boolean isChineseLangauge() {
        return !getCurrentLanguage().equals("2");
    }
    
    /**
     * Empty string when no region has been selected.
     */
    public static String getCurrentRegion() {
        return getStringFromPreference("CurrentRegion");
    }
    
    /**
     * The stored title is read twice, once for the debug log and once for the return value.
     */
    public static String getCurrentRegionTitle() {
        Log.d(TAG, "LOCAL_CURRENT_REGION_TITLE_NAME:" + getStringFromPreference("CurrentRegionTitleName"));
        return getStringFromPreference("CurrentRegionTitleName");
    }

    /**
     * Gets the current setting from or server.
     * 
     * @param activity if not null, the context used to show the loading progress dialog
     */
    public static ORAPITask getRegionSelectionWithCallback(ORAPITaskCallback callback, boolean isGetSetting, Activity activity) {
        
        // Requests the server config for the build's region (Constants.REGION, not the user's
        // stored region); api_sig is taken from the wrapper only after method and location have
        // been added.
        ApiWrapper w = ORAPILib.getApiWrapperWithPrefix();
        w.addParam("method", "or.server.getconfig");

        w.addParam("location", Constants.REGION);

        w.addParam("api_sig", w.getSign());

        ORAPIGetTask task;
        // With an activity, the task also gets isGetSetting and the activity for its loading
        // dialog; without one, only the callback is passed and isGetSetting has no effect.
        if(activity != null ) {
            task = new ORAPIGetTask(callback, isGetSetting, activity);
        } else {
            task = new ORAPIGetTask(callback);
        }
        Log.d(TAG, "url>>>:" + w.getApiUrl());
        // The request runs asynchronously and the result reaches the callback; the task is
        // returned so the caller can keep a reference to it.
        task.execute(w.getApiUrl());
        
        return task;
    }
    
    // Generic Function
    public static String getStringFromPreference(String key) {
        if(key == null) {
            return "";
        }
        SharedPreferences sp = StorageUtil.getSharePrefs("SettingManagerKey");
        String tmp = sp.getString("SettingManagerKey." + key, "");
        if(tmp == null) {
            tmp = "";
        }
        return tmp;
    }

    /**
     * Writes with commit, so a read right after sees the value; a null key or null value is
     * ignored and any old value stays in place.
     */
    public static void setStringToPreference(String key, String value) {
        if(key == null || value == null) {
            return;
        }
        SharedPreferences sp = StorageUtil.getSharePrefs("SettingManagerKey");
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SettingManagerKey." + key, value);
        editor.commit();
    }

    /**
     * Returns false when the key is absent; a null key is not checked here and is looked up as
     * "SettingManagerKey.null".
     */
    public static Boolean getBooleanToPreference(String key) {
        SharedPreferences sp = StorageUtil.getSharePrefs("SettingManagerKey");
        return sp.getBoolean("SettingManagerKey." + key, false);
    }
    
    /**
     * Uses the same prefix and commit behaviour as setStringToPreference; a null key is ignored.
     */
    public static void setBooleanToPreference(String key, boolean value) {
        if(key == null) {
            return;
        }
        SharedPreferences sp = StorageUtil.getSharePrefs("SettingManagerKey");
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SettingManagerKey." + key, value);
        editor.commit();
    }
    
    
    /**
     * Reads AwardStatus for the stored region from the Region table, defaulting to "10" when the
     * helper is null or no row matches. If several rows share the RegionId, the loop keeps the
     * last row's value.
     */
    public static String getAwardStatus() {
        String as = "10";
        String regionId = getStringFromPreference("CurrentRegion");
        SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();

        if( dbHelper != null) {

            SQLiteDatabase readdb = dbHelper.getReadableDatabase();
            String queryString = "RegionId" + " = ?";
            
            Cursor cursor = readdb.query("Region", 
                    new String[] {"AwardStatus"}, 
                    queryString,
                    new String[] {regionId}, 
                    null, 
                    null, 
                    null, 
                    null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                as = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return as;
    }

    /**
     * Builds one RegionDetail per Region row, filling only the id, names and titles; banner fields
     * and area code stay unset. Returns an empty list, not null, when the helper is null or the
     * table has no rows.
     */
    public static List<RegionDetail> getRegionList() {
        ArrayList<RegionDetail> rdList = new ArrayList<RegionDetail>();
        SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();

        if( dbHelper != null) {

            SQLiteDatabase readdb = dbHelper.getReadableDatabase();

            Cursor cursor = readdb.query("Region", 
                    null, 
                    null,
                    null, 
                    null, 
                    null, 
                    null, 
                    null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                RegionDetail rd = new RegionDetail();
                // Columns are found by name rather than position, so the loop works with the
                // column order used when the table is recreated.
                rd.regionId = cursor.getString(cursor.getColumnIndex("RegionId"));
                rd.regionNameLang1 = cursor.getString(cursor.getColumnIndex("NameLang1"));
                rd.regionNameLang2 = cursor.getString(cursor.getColumnIndex("NameLang2"));
                rd.regionTitleLang1 = cursor.getString(cursor.getColumnIndex("TitleLang1"));
                rd.regionTitleLang2 = cursor.getString(cursor.getColumnIndex("TitleLang2"));
                
                rdList.add(rd);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return rdList;
    }
    
    /**
     * Parses the raw body, takes Root and then its Data object, and passes that to
     * displayAlertForApiError. Any parse failure is printed and reported as false, so a non-JSON
     * body never throws to the caller.
     */
    public static boolean displayAlertForApiErrorFromRootLevel(String rawReturn) {
        boolean globalAlertDisplayed = false;
        try {
            JSONObject root = JSONUtil.getJSONObject(new JSONObject(rawReturn), "Root");
            
            if(root != null) {
                JSONObject dataDict = JSONUtil.getJSONObjectNoException(root, "Data");
                globalAlertDisplayed = displayAlertForApiError(dataDict);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return globalAlertDisplayed;
    }
    
    /**
     * Shows an alert for the error contained in the api data, if any.
     * @param dataDict
     * @return true if an error was found and there was an active activity to handle it
     */
    public static boolean displayAlertForApiError(JSONObject dataDict) {
        // Only a nested Errors.Error object counts as an error; without one the method returns
        // false and touches no UI.
        JSONObject errorsDict = JSONUtil.getJSONObjectNoException(dataDict, "Errors");

        if(errorsDict != null) {
            JSONObject errorDict = JSONUtil.getJSONObjectNoException(errorsDict, "Error");
            if(errorDict != null) {
                // if error
                Activity active = GeneralServiceFactory.getActivityMonitorService().getActiveActivity();
                
                // With no active activity, nothing is shown and false is returned even though an
                // error exists.
                if(active != null) {
                    /* Get the error id */
                    String errorId = errorDict.optString("Id");
                    /* Use error id to convert to local message. Otherwise fall back to api's error message */
                    Resources res = active.getResources();
                    //Get resource id by name
                    int identifer = res.getIdentifier("api_error_" + errorId,"string", active.getPackageName());
                    
                    // The message comes from a string resource named "api_error_" plus the id, so
                    // id "405" looks up api_error_405; when no such resource exists, the server's
                    // ErrorDescription is used instead.
                    String s;
                    /* If localized alert is defined */
                    if(identifer != 0) {
                        s = res.getString(identifer);
                        
                        // For 405, the localized text is a format string filled with
                        // ReviewManager.getWriteReviewContentMinCountByRegion().
                        if("405".equals(errorId) && s != null) {
                            s = String.format(s, ReviewManager.getWriteReviewContentMinCountByRegion());
                        }
                        
                        // A resource whose text still starts with "api_error_" is treated as a
                        // placeholder and replaced by the server description.
                        if(s.startsWith("api_error_")){
                            s = errorDict.optString("ErrorDescription");
                        }
                        
                        // Texts starting with "[Error Code" are format strings that receive the
                        // error id itself.
                        if(s.startsWith("[Error Code")) {
                            s = String.format(s, errorId);
                        }
                    } else {
                        s = errorDict.optString("ErrorDescription");
                    }
                    
                    // 705 and 706: coupon specific messages depending on the coupon type
                    if(errorId.equals("705")) {

                        // Errors 705 and 706 replace the chosen text only when the active screen
                        // is a CouponDetailActivity with a loaded detail. The two voucher types
                        // (mobile app or hard copy) pick the _2 variant of each message.
                        if(active instanceof CouponDetailActivity) {
                        	CouponDetailActivity couponDetailAct = (CouponDetailActivity)active;
                            CouponDetail detail = couponDetailAct.getCouponDetail();
                            
                            if(detail != null) {
                                CouponDetail.CouponType type = detail.getCouponType();

                                s = String.format(res.getString(type.equals(CouponDetail.CouponType.VoucherCouponMobileApp) || type.equals(CouponDetail.CouponType.VoucherCouponHardCopy)? R.string.show_coupon_error_text_705_2 : R.string.show_coupon_error_text_705));
                            }
                        }
                    }
                    else if(errorId.equals("706")) {
                        if(active instanceof CouponDetailActivity) {
                        	CouponDetailActivity couponDetailAct = (CouponDetailActivity)active;
                            CouponDetail detail = couponDetailAct.getCouponDetail();
                            if(detail != null) {
                                CouponDetail.CouponType type = detail.getCouponType();
                                
                                // The 706 text is formatted with maxQuotaPerUser, parsed as an int
                                // with 0 as the fallback when it is not a number.
                                s = String.format(res.getString(type.equals(CouponDetail.CouponType.VoucherCouponMobileApp) || type.equals(CouponDetail.CouponType.VoucherCouponHardCopy)?R.string.show_coupon_error_text_706_2 :R.string.show_coupon_error_text_706), 
                                        NumberUtil.tryParseInt(detail.maxQuotaPerUser, 0));
                            }
                        }
                    }
                    else if(errorId.equals("20000")) {
                        // Error 20000 always uses its own resource, whatever screen is active.
                        s =  res.getString(R.string.negative_point_voucher_coupon);
                    }
                    
                    // alert the error
                    if(!StringUtil.isStringEmpty(s)) {
                        // An empty message shows no popup, yet true is still returned, because an
                        // error was found while an activity was active.
                        PopupHelper.showPopup(active,
                                AlertPopupActivity.AlertType.OneBtn,
                                1005,
                                s,
                                0,
                                null,
                                R.string.alert_ok,
                                null,
                                0);
                    }
                    return true;
                }
                
            }
        }
        return false;
    }

    
    /**
     * Parses a config response. Root.Data.Configs.Config supplies the server URLs, the Visa
     * promotion flag and colour, and the about-us URLs, all saved before the region list is built.
     * Returns null when the JSON is invalid, Root or Configs is missing, or the region array is
     * absent or empty; every exception is caught and logged.
     */
    public static List<RegionDetail> getRegionListFromJSONString(String result, boolean needSaveToDatabase) {
        try {

            //Get Json object and other objects (Root, Data, Error... etc)
            JSONObject root = JSONUtil.getJSONObject(new JSONObject(result), "Root");

            if (root != null) {
                JSONObject dataDict = JSONUtil.getJSONObjectNoException(root, "Data");
                JSONObject systemDict = JSONUtil.getJSONObjectNoException(root, "System");
                if (systemDict != null) {
                    systemDict.optString("Checksum");
                }

                // get region select information:
                JSONObject configsDict = JSONUtil.getJSONObjectNoException(dataDict, "Configs");
                JSONObject configDict;
                String tmpStr;
                if(configsDict != null) {
                    configDict = JSONUtil.getJSONObjectNoException(configsDict, "Config");
                    if(configDict != null) {
                        tmpStr = configDict.optString("ApiServerUrl");
                        // An empty value keeps the current URL, so a partial config never blanks a
                        // server address.
                        if(!StringUtil.isStringEmpty(tmpStr)) {
                            getInstance().apiServerUrl = tmpStr;
                        }
                        tmpStr = configDict.optString("WebServerUrl");
                        if(!StringUtil.isStringEmpty(tmpStr)) {
                            getInstance().webServerUrl = tmpStr;
                        }
                        tmpStr = configDict.optString("ImgServerUrl");
                        if(!StringUtil.isStringEmpty(tmpStr)) {
                            getInstance().imgServerUrl = tmpStr;
                        }
                        JSONObject aboutUsDict = JSONUtil.getJSONObjectNoException(configDict, "AboutUs");
                        tmpStr = configDict.optString("IsVisaPromotionEnabledForAndroid");
                        // The promotion flag is true only for the exact string "1"; the colour is
                        // saved only when the flag field itself is present and non-empty.
                        if(!StringUtil.isStringEmpty(tmpStr)) {
                            setBooleanToPreference("IsVisaPromotionEnabledForAndroid", tmpStr.equals("1") );
                            tmpStr = configDict.optString("VisaPromotionBkgColorAndroid");
                            if(!StringUtil.isStringEmpty(tmpStr)) {
                                setStringToPreference("VisaPromotionBkgColorAndroid", tmpStr);
                            }
                        }
                        // Both URLs are saved even when empty, because optString returns "" for a
                        // missing key and setStringToPreference skips only null.
                        if(aboutUsDict != null) {
                            String url1 = aboutUsDict.optString("UrlLang1");
                            String url2 = aboutUsDict.optString("UrlLang2");
                            setStringToPreference("AboutUsUrlLang1", url1);
                            setStringToPreference("AboutUsUrlLang2", url2);
                        }

                    }
                    // Reached whenever Configs exists, even when Config was missing; the regions
                    // come from Config.Regions.Region.
                    JSONArray regionArray = JSONUtil.getJSONArrayNoException(JSONUtil.getJSONObjectNoException(configDict, "Regions"), "Region");
                    return handleRegionArray(regionArray, needSaveToDatabase);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
        
        return null;
    }
    
    /**
     * Converts each object in the array to a RegionDetail, skipping entries that are not objects.
     * Returns null for a null or empty array, so callers can tell "no regions" from a filled list.
     * Banner fields and AreaCode are filled only on this JSON path, never from the database.
     */
    private static List<RegionDetail> handleRegionArray(JSONArray regionArray, boolean needSaveToDatabase) {
        if(regionArray != null && regionArray.length() > 0) {
            List<RegionDetail> result = new ArrayList<RegionDetail>();
            for(int i=0;i < regionArray.length() ;i++) {
                JSONObject detail = regionArray.optJSONObject(i);
                if( detail != null) {
                    RegionDetail rd = new RegionDetail();
                    rd.regionId = detail.optString("RegionId");
                    rd.regionNameLang1 = detail.optString("NameLang1");
                    rd.regionNameLang2 = detail.optString("NameLang2");
                    rd.regionTitleLang1 = detail.optString("TitleLang1");
                    rd.regionTitleLang2 = detail.optString("TitleLang2");
                    rd.bannerGroup = detail.optString("BannerGroup");
                    rd.bannerRegionId = detail.optString("BannerRegionId");
                    rd.landscapeBannerName = detail.optString("LandscapeBannerName");
                    rd.protraitBannerName = detail.optString("ProtraitBannerName");
                    rd.AreaCode = detail.optString("AreaCode");

                    result.add(rd);
                }
            }
            // The table rewrite is only scheduled here and runs on a background task, so the
            // returned list is available before the Region table has been rebuilt.
            if(needSaveToDatabase) {
                handleRegionArrayToDatabase(regionArray);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Returns the AreaCode of the first Region row matching the id, or null when there is no
     * helper, the id is null or no row matches. The method is synchronized on the class, as is
     * handleRegionArrayToDatabase, but that method only schedules its write, and the background
     * task runs outside the lock.
     */
    public static synchronized String getAreaCodeFromDb(String RegionId){
        SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
        String tableName = "Region";
        String DbKey = "AreaCode";
        String queryString=null;
        String result = null;

        // a null region id never matches a row
        if( dbHelper != null && RegionId != null) {
            // Every column is queried, but only AreaCode is read, and only from the first matching
            // row.
            SQLiteDatabase readdb = dbHelper.getReadableDatabase();
            queryString = "RegionId" + " = ?";
            Cursor cursor = readdb.query(tableName,
                    null,
                    queryString,
                    new String[] {RegionId},
                    null,
                    null,
                    null,
                    null);

            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                int curIndex = cursor.getColumnIndex(DbKey);
                result = cursor.getString(curIndex);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * On a background thread, replaces the whole Region table by dropping it, recreating it with
     * seven text columns and inserting one row per JSON object. AwardStatus is written only here,
     * and it is what getAwardStatus later reads; RegionDetail objects never carry it.
     */
    private static synchronized void handleRegionArrayToDatabase(final JSONArray regionArray) {
        AsyncTask<Void, Void, Void> regionDetailToDatabaseTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                String tableName = "Region";
                String dropSql = "DROP TABLE IF EXISTS " + tableName;

                SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();

                if( dbHelper != null) {
                    SQLiteDatabase writedb = dbHelper.getWritableDatabase();

                    // The transaction is opened before the drop, so the drop, the create and every
                    // insert are committed together when endTransaction runs.
                    SettingManager.getInstance().beginTransaction(writedb);


                    //drop table sql statement
                    writedb.execSQL(dropSql);

                    //create table sql statement
                    String createSql = "CREATE TABLE if not exists " + tableName +
                            " (" + "RegionId"+" Text, "+
                            "NameLang1"+" Text, "+
                            "NameLang2"+" Text, "+
                            "TitleLang1"+" Text, "+
                            "TitleLang2"+" Text, "+
                            "AwardStatus"+" Text,"+
                            "AreaCode"+" Text)";
                    writedb.execSQL(createSql);

                    //insert table rows
                    for(int i=0;i < regionArray.length() ;i++) {
                        JSONObject detail = regionArray.optJSONObject(i);
                        if( detail != null) {
                            // insert detail
                            ContentValues val = new ContentValues();
                            val.put("RegionId", detail.optString("RegionId"));
                            val.put("NameLang1", detail.optString("NameLang1"));
                            val.put("NameLang2", detail.optString("NameLang2"));
                            val.put("TitleLang1", detail.optString("TitleLang1"));
                            val.put("TitleLang2", detail.optString("TitleLang2"));
                            val.put("AwardStatus", detail.optString("AwardStatus"));
                            val.put("AreaCode", detail.optString("AreaCode"));
                            // Missing JSON fields are stored as empty strings, because optString
                            // returns "" for them.
                            writedb.insert(tableName, null, val);
                        }
                    }
                    SettingManager.getInstance().endTransaction(writedb);
                }
                return null;
            }
        };
        // The method returns at once; the table rewrite runs on the AsyncTask's background thread.
        regionDetailToDatabaseTask.execute((Void) null);
    }
    
    /**
     * Reflects the flag last saved from a config response; false until a response has set it.
     */
    public static boolean shouldShowVisaPromotion() {
        return getBooleanToPreference("IsVisaPromotionEnabledForAndroid");
    }
    
    /**
     * Looks for a type-9 row for the stored region and language, first in R<region>_MenuItem by
     * MenuType and then, if none is found, in R<region>_IndexIcon by IconType. A row counts only
     * when its PositionLang<language> column is not empty; region "1" with language "2" queries
     * R1_MenuItem where PositionLang2 <> ''. Any exception makes the method return false.
     */
    public static boolean shouldShowAEContent() {
        try{
            String regionId = getStringFromPreference("CurrentRegion");
            String langId = getStringFromPreference("CurrentLanguage");
            SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
            boolean result = false;
            if( dbHelper != null) {
                // Table and column names are built from the stored ids, so the query works only
                // when those ids form names that exist in the database.
                String tableName = String.format("R%s_MenuItem", regionId);
                String queryString = String.format("PositionLang%s <> '' and MenuType = '9'", langId);
                SQLiteDatabase readdb = dbHelper.getReadableDatabase();
                Cursor cursor = readdb.query(tableName, null, queryString, null, null, null, null, null);
                cursor.moveToFirst();
                if(!cursor.isAfterLast()) {
                    result = true;
                }
                cursor.close();
                if (result) {
                    return result;
                } else {
                    tableName = String.format("R%s_IndexIcon", regionId);
                    queryString = String.format("PositionLang%s <> '' and IconType = '9'", langId);
                    readdb = dbHelper.getReadableDatabase();
                    cursor = readdb.query(tableName, null, queryString, null, null, null, null, null);
                    cursor.moveToFirst();
                    if(!cursor.isAfterLast()) {
                        result = true;
                    }
                    cursor.close();
                }
            }
            // Select * from R1_MenuItem where PositionLang1 <> '' and MenuType = '9'
            return result;
        }catch(Exception e) {}
        
        return false;
    }
    
    /**
     * True once a language id has been saved, since an unset language reads back as "".
     */
    public static boolean hasLanguage() {
    	String lang = getCurrentLanguage();
    	return !StringUtil.isStringEmpty(lang);
    }
    
    // End Perference
    //----------------------------------------
    
    //----------------------------------------
    // Generic
    public static String getCurrency(){
    	String ret = "";
    	String region = getCurrentRegion();
    	
    	if (Constants.REGION.equals("hk")){
    		if  (region == null)
    			return "";
    		if (region.equals("0")){
    			ret = "HKD";
    		}
    		else if (region.equals("1")){
    			ret = "MOP";
    		}
    		else if (region.equals("2")){
    			ret = "RMB";
    		}
    	}
        else if (Constants.REGION.equals("sg")){
    		ret = "SGD";
    	} 
    	else if (Constants.REGION.equals("th")){
    		ret = "THB";
    	}
    	else if (Constants.REGION.equals("in")){
    		ret = "INR";
    	}
    	else if (Constants.REGION.equals("id")){
    		ret = "Rp.";
    	}
    	else if (Constants.REGION.equals("ph")){
    		ret = "Php";
    	}
        else if (Constants.REGION.equals("my")){
            ret = "RM";
        }
        else if (Constants.REGION.equals("tw")){
            ret = "NT$";
        }
        else if (Constants.REGION.equals("cn")){
            ret = "RMB";
        }
        else if (Constants.REGION.equals("in")){
            ret = "INR";
        }
        
    	return ret;
    }
    // End Generic
    //----------------------------------------
    
    
    
    public void tryPromptLocationUnavailable(Activity activity) {
    	// Goes through PromptMsgHelper's LocationUnavailable prompt instead of showing a popup
    	// directly.
    	PromptMsgHelper.promptMsg(PromptMsgHelper.PromptType.LocationUnavailable);
    }
    
    /**
     * Shows the popup at most once until resetLocationPrompted is called. The flag is set even on
     * the excluded nearby and map screens, so visiting one of them first also suppresses the popup
     * on other screens.
     */
    public void promptLocationUnavailable(Activity activity) {
        if(!locationPrompted) {
            locationPrompted = true;
            // not shown on the screens listed here
            if(!(activity instanceof NearbyListActivity) && 
                    !(activity instanceof RestaurantListOnMapActivity) &&
                    !(activity instanceof RestaurantDetailOnMapActivity)) {
                
                // PromptMsgHelper receives the same request code that is passed to the popup,
                // 11002.
                PromptMsgHelper.setRequestCode(11002);
                PopupHelper.showPopup(activity,
                            AlertPopupActivity.AlertType.OneBtn,
                            11002,
                            null,
                            R.string.txt_global_error_title,
                            null,
                            R.string.alert_location_unavailable_msg,
                            null,
                            0);
            }
        }
    }

    /**
     * Shows the two-button turn-on-location prompt only while the preference flag is unset. The
     * flag is saved before the popup opens, so the prompt does not repeat unless preferences are
     * cleared.
     */
    public void promptTurnOnLocation(Activity activity) { 
        boolean hasShowed = getBooleanToPreference("preference_has_show_locatied_alert");
        if(hasShowed == false) {
            setBooleanToPreference("preference_has_show_locatied_alert", true);

            PromptMsgHelper.cannotReceiveResult = true;
            PromptMsgHelper.locationEnableResultFirstPass = true;
            
            PromptMsgHelper.setRequestCode(11001);
            PopupHelper.showPopup(activity,
                        AlertPopupActivity.AlertType.TwoBtn,
                        11001,
                        null,
                        R.string.txt_global_error_title,
                        null,
                        0,
                        null,
                        R.string.confirm,
                        null,
                        R.string.cancel);
        }
    }
    
    public void resetLocationPrompted() {
        locationPrompted = false;
    }
    
    /**
     * Replaces any earlier UpdateInfo with one built for the current language. PromptIntervalDays
     * is parsed only when non-empty; a non-numeric value makes Integer.valueOf throw
     * NumberFormatException out of this method.
     */
    public void getUpdateInfoFromJson(JsonObject jsonObj) {
        updateInfo = new UpdateInfo(getCurrentLanguage());
        updateInfo.setLastestAppVersion(jsonObj.get("LatestAppVer").getAsString());
        updateInfo.setAppVerCompat(jsonObj.get("IsAppVerCompat").getAsInt());
        String daysString = jsonObj.get("PromptIntervalDays").getAsString();
        updateInfo.setDaysString(daysString);
        if (!StringUtil.isStringNullOrNoLength(daysString)) {
            updateInfo.setPromptIntervalDays(Integer.valueOf(daysString));
        }
        updateInfo.setMsgLang1(jsonObj.get("MsgLang1").getAsString());
        updateInfo.setMsgLang2(jsonObj.get("MsgLang2").getAsString());
        updateInfo.setUrl(jsonObj.get("Url").getAsString());
    }
    
    /**
     * True when a language-1 message exists and either the stored updateInterval time has been
     * reached, or the latest version differs from the saved lastAppVer. A missing updateInterval
     * defaults to now, and 0 also counts, so that check passes. On true, the latest version is
     * saved: with a saved "" and a latest "5.0", the first call stores "5.0", and later calls
     * depend on the interval check alone.
     */
    public boolean isNeedUpdate() {
        boolean result = false;
        boolean isOutOfDateInterval = false;
        
        Date date = new Date();
        long dateTime = date.getTime();
        long targetDate = StorageUtil.getSharePrefs("SettingManagerKey").getLong("SettingManagerKey.updateInterval", dateTime);
        
        if((dateTime - targetDate) >= 0 || targetDate == 0) {
            isOutOfDateInterval = true;
        }
        
        if (updateInfo != null && !updateInfo.getLastestAppVersion().equals(
        		StorageUtil.getSharePrefs("SettingManagerKey").getString("SettingManagerKey.lastAppVer", ""))){
            isOutOfDateInterval = true;
        }
        if (updateInfo != null && !StringUtil.isStringEmpty(updateInfo.getMsgLang1())) {
            if(isOutOfDateInterval) {
                targetDate = updateInfo.getPromptIntervalDays()*1000*60*60*24; // days in ms
                SharedPreferences sp = StorageUtil.getSharePrefs("SettingManagerKey");
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("SettingManagerKey.lastAppVer", updateInfo.getLastestAppVersion());
                editor.commit();
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Every call must be paired with endTransaction or endTransactionWithoutSetSuccessful on the
     * same database.
     */
    public void beginTransaction(SQLiteDatabase writedb) {
        LogController.log("WriteDB transaction beginTransaction");
        writedb.beginTransaction();
    }
    
    /**
     * Marks the transaction successful and ends it, committing the changes; only when one is open,
     * so an extra call does nothing.
     */
    public void endTransaction(SQLiteDatabase writedb) {
        LogController.log("WriteDB transaction endTransaction");
        if(writedb.inTransaction()){
            writedb.setTransactionSuccessful();
            writedb.endTransaction();
        }
    }
    
    /**
     * Ends the transaction without marking it successful, so SQLite rolls back everything done
     * since beginTransaction.
     */
    public void endTransactionWithoutSetSuccessful(SQLiteDatabase writedb) {
        LogController.log("WriteDB transaction endTransaction");
        if(writedb.inTransaction()) {
            writedb.endTransaction();
        }
    }

    /**
     * Opens the fan page in the Facebook app if installed, otherwise in a web view, and tracks the event.
     */
    public void likeOnFB(AndroidProjectFrameworkActivity activity, String itemPosition) {
        // A null activity does nothing, including no tracking event.
        if(activity != null) {
            Intent ifb = new Intent(Intent.ACTION_VIEW);
            // When the Facebook app is installed and enabled, the view intent is pinned to it and
            // opens the fan-page URI; otherwise the in-app web view opens the redirect URL with
            // its bottom bar shown.
            ifb.setPackage("com.facebook.katana");
            boolean haveFacebookPackage = haveFacebookPackage(activity, ifb);
            if(haveFacebookPackage){
                Uri uri = Uri.parse(Constants.FACEBOOK_FANPAGE_ID);
                ifb.setData(Uri.parse(Constants.FACEBOOK_FANPAGE_ID));
                activity.startActivity(ifb);
                activity.overrideAsEnterAnimation();
            }else{
                Intent intent = new Intent(activity, ORWebViewActivity.class);
                Bundle bundle = new Bundle();
                String title = activity.getResources().getString(R.string.more_like_us);
                String url = Constants.FACEBOOK_LIKE_REDIRECT_URL;
                bundle.putString("title", title);
                bundle.putString("url", url);
                bundle.putBoolean("showButtomBar", true);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overrideAsEnterAnimation();
            }
            
            // Tracking uses the GPS service's location; a null location, or a coordinate of
            // exactly 0, is sent as an empty string.
            Location location = GeneralServiceFactory.getGPSService(NorvitixApp.getNorvitixApp()).getLocationByCondition();
            double latitude = 0;
            double longitude = 0;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            HashMap<String, String> detailDict = new HashMap<String, String>();
            if (!StringUtil.isStringEmpty(itemPosition)) {
                // The "sr" entry is added only for a non-empty position, while Lat and Lng are
                // always present.
                detailDict.put("sr", itemPosition);
            }
            String latStr = (latitude != 0) ? latitude + "" : "";
            String lngStr = (longitude != 0) ? longitude + "" : "";
            detailDict.put("Lat", latStr);
            detailDict.put("Lng", lngStr);
            GAManager.getInstance().trackEvent(activity, "User Related", "user.like.fb",
                    detailDict);
        }
    }
    
    /**
     * True only when the package exists and is enabled; a missing package is reported as false
     * through NameNotFoundException.
     */
    private boolean haveFacebookPackage(AndroidProjectFrameworkActivity activity, Intent intent)
    {     
         try {
             ApplicationInfo info = activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0 );
             boolean appStatus = info.enabled;
             if (appStatus == true){
                 return true;
             }
         } catch( PackageManager.NameNotFoundException e ){
             return false;
         }

         return false;
    }
    
    /**
     * Builds HTML for a web view from five localized pieces wrapped around two links, in the order
     * main text, privacy link, connector, terms link, end text. A null context returns "".
     */
    public String getTermsAndConditionsHtml(Context context) {

        if(context == null){
            return "";
        }

        String mainString = LanguageUtil.localizedString(context, R.string.terms_condtion_html_content_main, "");
        String privacyString = LanguageUtil.localizedString(context, R.string.terms_condtion_html_content_privacy, "");
        String contectString = LanguageUtil.localizedString(context, R.string.terms_condtion_html_content_conect, "");
        String tncString = LanguageUtil.localizedString(context, R.string.terms_condtion_html_content_tnc, "");
        String endString = LanguageUtil.localizedString(context, R.string.terms_condtion_html_content_end, "");

        String privacyLink = "http://www.norvitix.com.cn/info/pp.html ";
        String termsLink = "http://www.norvitix.com.cn/info/tc.html";

        // The text is white, bold and 13px on a transparent background, and the links use an
        // inline accent colour; the localized strings are inserted as they are, so any markup in
        // them is rendered.
        String htmlStr = "<html><body style=\"background-color: transparent;\">" +
                "<div "+
                " style='font-family:Helvetica Neue ; color:#FFFFFF; font-size:13px; margin:10px 10px; font-weight:bold;'>"+
                String.format("%s <a href=\"%s\" style='color:#ffb113;'>%s</a> %s <a href=\"%s\" style='color:#ffb113;'>%s</a> %s", 
            mainString, 
            privacyLink, 
            privacyString, 
            contectString, 
            termsLink, 
            tncString, 
            endString) + 
            "</div>" +
            "</body></html>";

        return htmlStr;
    }
    
    /**
     * The four site patterns exist only in the "hk" build, and the five mobile patterns exist in
     * every build; any other pairing, such as COUPON in a "th" build, returns null. A null type
     * throws on the first equals call.
     */
    public String getRegularExpressionByDeepLinkingType(InAppDeepLinkingType type) {
        if(Constants.REGION.equals("hk")) {
            if(type.equals(InAppDeepLinkingType.POI)) {
                return  "http://www.norvitix.com/.*[/]?restaurant/sr2.htm[?]shopid=\\d+.*";
            } else if(type.equals(InAppDeepLinkingType.COUPON)) {
                return "http://www.norvitix.com/.*[/]?coupon/detail.htm[?]couponid=\\d+.*";
            } else if(type.equals(InAppDeepLinkingType.REVIEW)) {
                return "http://www.norvitix.com/.*[/]?restaurant/commentdetail.htm[?]commentid=\\d+.*";
            } else if(type.equals(InAppDeepLinkingType.PHOTO)) {
                return "http://www.norvitix.com/.*[/]?restaurant/photos.htm[?].*photoid=\\d+.*";
            }
        }

        if(type.equals(InAppDeepLinkingType.SR1_MOBILE)) {
            // Each mobile pattern allows up to two extra host labels after m and an optional en/
            // or zh/ path prefix; the numeric id is capture group 3.
            return  "http://m(\\.[a-z0-9]+){0,2}.openrice.com/(en/|zh/){0,1}restaurants.*chain_id=([0-9]+)";
        } else if(type.equals(InAppDeepLinkingType.SR2_MOBILE)) {
            return "http://m(\\.[a-z0-9]+){0,2}.openrice.com/(en/|zh/){0,1}restaurant/([0-9]+)";
        } else if(type.equals(InAppDeepLinkingType.COUPON_MOBILE)) {
            return "http://m(\\.[a-z0-9]+){0,2}.openrice.com/(en/|zh/){0,1}coupon/([0-9]+)";
        } else if(type.equals(InAppDeepLinkingType.REVIEW_MOBILE)) {
            return "http://m(\\.[a-z0-9]+){0,2}.openrice.com/(en/|zh/){0,1}review/([0-9]+)";
        } else if(type.equals(InAppDeepLinkingType.PHOTO_MOBILE)) {
            return "http://m(\\.[a-z0-9]+){0,2}.openrice.com/(en/|zh/){0,1}restaurant/photo/([0-9]+)";
        }

        return null;
    }
}
