/*
 * Holds the process-wide API token and builds what every request needs. requestApiToken starts at
 * most one background fetch at a time. getToken does the fetch under the class lock: it parses the
 * token reply, stores server settings, may raise update or maintenance prompts, and caches the
 * token so later calls return it without fetching. addApiPrefix copies apiToken into each wrapper
 * or post task, and the getSigniture methods fill it on first use before delegating to Signer.
 */
package com.norvitix.android.cn.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.asynctask.ORAPIPostTask;
import com.norvitix.android.cn.logging.ORNetworkLoggingManager;
import com.norvitix.android.cn.manager.ApiErrorManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.ApiError;
import com.norvitix.android.cn.model.UpdateInfo;
import com.norvitix.android.cn.popup.AlertPopupActivity;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.PromptMsgHelper;
import com.norvitix.common.crypto.Signer;
import com.norvitix.common.crypto.Token;
import com.norvitix.gson.Gson;
import com.norvitix.gson.JsonElement;
import com.norvitix.gson.JsonObject;

import java.net.URISyntaxException;

import org.json.JSONException;

public class ORAPILib {

    /**
     * Context from the latest requestApiToken call.
     */
    private static Context mContext;

    /**
     * Volatile so the fetching thread's write is seen by threads building requests. It stays null
     * until a fetch succeeds, and a failed fetch leaves the previous value in place.
     */
    private static volatile String apiToken = null;
    /**
     * True while a background fetch runs. It is checked and set under the class lock and cleared
     * by the fetching thread when it ends.
     */
    private static volatile boolean apiTokenRequesting = false;

    /**
     * Result of the last fetch, null when that fetch failed. While it is non-empty, getToken
     * returns it without fetching.
     */
    private static String cacheAPIToken = null;
    private static ApiError error = null;

    /**
     * Returns at once when a fetch is running or a token is already held. Being static
     * synchronized, the check and the setting of the flag share the ORAPILib.class lock that
     * getToken takes. The thread calls getToken after this method has released that lock.
     */
    public static synchronized void requestApiToken(final Context context) {

        mContext = context;

        if ( apiTokenRequesting || !StringUtil.isStringEmpty(apiToken) ) {
            LogController.log("ORAPILib requestApiToken ignored");
            return;
        }

        apiTokenRequesting = true;
        LogController.log("ORAPILib requestApiToken start");
        Thread thread = new Thread() {
            @Override
            public void run() {

                ORNetworkLoggingManager loggingManager =  ORNetworkLoggingManager.getManager(NorvitixApp.getContext());
                long startTime = System.currentTimeMillis();
                LogController.log("ORAPILib requestApiToken run 1");
                String token = getToken(context);
                // A null result keeps any earlier token; getToken has already stored a non-null
                // one itself.
                if ( token != null ) {
                    apiToken = token;
                }
                long endTime = System.currentTimeMillis();
                long repTime = endTime-startTime;
                loggingManager.addLog(""+startTime,"ORAPILib requestApiToken",""+repTime);
                LogController.log("ORAPILib requestApiToken run 2 apiToken " + apiToken);
                // Cleared last, so a new request is refused until the token has been stored.
                apiTokenRequesting = false;
            }
        };
        thread.start();
        LogController.log("ORAPILib requestApiToken end apiToken " + apiToken);
    }

    /** The API server: the setting norvitix.api.host, else the given host. */
    private static String apiHost() {
        return System.getProperty("norvitix.api.host", "http://api.dining-service.example");
    }

    /**
     * Each address is built from apiHost on every call, so a change to the system property applies
     * to the next request.
     */
    public static String getApiUrl() {
        return apiHost() + "/api/api.htm";
    }


    public static String getSR1ApiUrl() {
        return apiHost() + "/api/Sr1Api.htm";
    }


    public static String getSR2ApiUrl() {
        return apiHost() + "/api/Sr2Api.htm";
    }



    public static String getCodeTableApiUrl() {
        return apiHost() + "/api/CodeGetAllApi.htm";
    }

    public static String getReviewDoSubmitApiUrl(){
        return apiHost() + "/api/ReviewDoSubmitApi.htm";
    }

    public static ApiWrapper getApiWrapperWithPrefix() {
        return getApiWrapperWithPrefix(Boolean.TRUE);
    }

    public static ApiWrapper getSR1ApiWrapperWithPrefix() {
        return getSR1ApiWrapperWithPrefix(Boolean.TRUE);
    }

    public static ApiWrapper getSR2ApiWrapperWithPrefix() {
        return getSR2ApiWrapperWithPrefix(Boolean.TRUE);
    }

    public static ApiWrapper getCodeTableApiWrapperWithPrefix(){
        return getCodeTableApiWrapperWithPrefix(Boolean.TRUE);
    }


    /**
     * Creates a wrapper for this endpoint with the shared prefix already added; withRegion decides
     * whether region_id is sent. The SR1, SR2 and code table variants differ only in the address.
     */
    public static ApiWrapper getApiWrapperWithPrefix(boolean withRegion) {
        ApiWrapper w = new ApiWrapper();
        w.setDomain(ORAPILib.getApiUrl());

        addApiPrefix(w, withRegion);

        return w;
    }

    public static ApiWrapper getSR1ApiWrapperWithPrefix(boolean withRegion) {
        ApiWrapper w = new ApiWrapper();
        w.setDomain(ORAPILib.getSR1ApiUrl());

        addApiPrefix(w, withRegion);

        return w;
    }

    public static ApiWrapper getSR2ApiWrapperWithPrefix(boolean withRegion) {
        ApiWrapper w = new ApiWrapper();
        w.setDomain(ORAPILib.getSR2ApiUrl());

        addApiPrefix(w, withRegion);

        return w;
    }


    public static ApiWrapper getCodeTableApiWrapperWithPrefix(boolean withRegion) {
        ApiWrapper w = new ApiWrapper();
        w.setDomain(ORAPILib.getCodeTableApiUrl());

        addApiPrefix(w, withRegion);

        return w;
    }

    /**
     * Adds the common permanent parameters in a fixed order, which is also their order in the
     * query string and the signing list. A token not yet fetched goes in as an empty api_token,
     * and clone later swaps in the current token by its key. region_id comes from the
     * CurrentRegion preference.
     */
    public static void addApiPrefix(ApiWrapper w, boolean withRegion) {
        w.addParam("app_type", "orapp2013androidv3cn");
        w.addParam("app_ver", "3.1.0");
        w.addParam("api_ver", "401");
        w.addParam("api_token", apiToken);
        if (withRegion) {
            w.addParam("region_id", SettingManager.getStringFromPreference("CurrentRegion"));
        }
        w.addParam("response_type", "json");
    }


    /**
     * Post variant of the same prefix; it always sends region_id.
     */
    public static void addApiPrefix(ORAPIPostTask task) {
        task.addPostParams("app_type", "orapp2013androidv3cn");
        task.addPostParams("app_ver", "3.1.0");
        task.addPostParams("api_ver", "401");
        task.addPostParams("api_token", apiToken);
        task.addPostParams("region_id",SettingManager.getStringFromPreference("CurrentRegion"));
        task.addPostParams("response_type", "json");
    }

    /** The API token that new requests carry. */
    public static String getApiToken() {
        return apiToken;
    }

    public static String getCacheToken() {
        return cacheAPIToken;
    }

    /**
     * After clearing, the next getToken call fetches a new token instead of returning the cache.
     */
    public static void clearCacheToken() {
        cacheAPIToken = null;
    }

    /**
     * Returns the cached token when there is one. Otherwise it fetches and parses a new token, all
     * under the ORAPILib.class lock, so concurrent callers wait and then reuse the result. A fetch
     * reports to NorvitixApp.tokenGot, with true only for a non-empty token; a cache hit reports
     * nothing.
     */
    public static String getToken(Context context) {
        synchronized (ORAPILib.class) {

            if (StringUtil.isStringEmpty(cacheAPIToken)) {

                LogController.log("ORAPILib getToken start ");

                String returnToken = null;
                String js = null;
                try {

                    if (mContext != null) {
                        Settings.Secure.getString(mContext.getContentResolver(), "android_id");
                    }
                    // Any exception here leaves js null, which ends with a null token.
                    js = Token.getToken(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogController.log("ORAPILib getToken js " + js);

                if (js != null) {
                    try {
                    // The reply is expected as Root, then a Data array whose first object holds
                    // ApiToken, the optional settings, and either VersionCheck or Errors. A
                    // missing level or a wrong type throws and is caught below.
                    Gson gson = new Gson();
                    JsonElement jse = gson.fromJson(js, JsonElement.class);

                    LogController.log("ORAPILib getToken jse " + jse);

                    JsonObject jso = jse.getAsJsonObject();

                    LogController.log("ORAPILib getToken jso " + jso);
                        jso = jso.get("Root").getAsJsonObject();
                        jso = jso.get("Data").getAsJsonArray().get(0).getAsJsonObject();


                        JsonElement e = jso.get("ApiToken");

                        JsonElement serverConfigChecksumElement = jso.get("ServerConfigChecksum");
                        JsonElement HotMobPopUpMinIntervalInMin = jso.get("HotMobPopUpMinIntervalInMin");
                        JsonElement IsVisaPromotionEnabled = jso.get("IsVisaPromotionEnabledForAndroid");

                        if (e != null) {
                            // The token is taken before the settings and prompts are handled, so a
                            // failure later in this block still keeps it.
                            returnToken = e.getAsString();
                        }

                        // A server config checksum that differs from the stored one marks the local config for update.
                        if (serverConfigChecksumElement != null) {
                            String serverConfigChecksum = serverConfigChecksumElement.getAsString();
                            String localConfigChecksum = SettingManager.getStringFromPreference("ServerConfigChecksum");
                            if(!serverConfigChecksum.equals(localConfigChecksum)){
                                SettingManager.setBooleanToPreference("LOCAL_SERVER_CONFIG_NEED_UPDATE", true);
                                SettingManager.setStringToPreference("ServerConfigChecksum", serverConfigChecksum);
                            }else{
                                SettingManager.setBooleanToPreference("LOCAL_SERVER_CONFIG_NEED_UPDATE", false);
                            }

                        }
                        // Optional settings are copied to preferences as text when present.
                        if(HotMobPopUpMinIntervalInMin != null){
                            String hotMobPopUpMin = HotMobPopUpMinIntervalInMin.getAsString();
                            SettingManager.setStringToPreference("HotmobPopup", hotMobPopUpMin);
                        }
                        if(IsVisaPromotionEnabled != null){
                            String IsVisaPromotionEnabledValue = IsVisaPromotionEnabled.getAsString();
                            SettingManager.setStringToPreference("IsVisaPromotionEnabledForAndroid", IsVisaPromotionEnabledValue);
                        }

                        // Without Errors, the reply must carry VersionCheck; its first entry
                        // becomes the stored update info.
                        if(!jso.has("Errors")){
                            JsonObject versionCheck = jso.get("VersionCheck").getAsJsonArray().get(0).getAsJsonObject();
                            UpdateInfo info;
                            SettingManager.getInstance().getUpdateInfoFromJson(versionCheck);
                            // A compatibility value of 0 sets the HardUpdate quit state and shows
                            // a one-button popup, or queues it as pending when no page is current.
                            // updateShouldPrompt allows only one update prompt while it stays
                            // true.
                            if( SettingManager.getInstance().updateInfo.isAppVerCompat() == 0) {

                                if(!PromptMsgHelper.updateShouldPrompt) {

                                    PromptMsgHelper.updateShouldPrompt = true;
                                    PromptMsgHelper.setQuitAppState(PromptMsgHelper.PromptType.HardUpdate);
                                    info = SettingManager.getInstance().updateInfo;
                                    info.setCurrentLanguage(SettingManager.getCurrentLanguage());
                                    AndroidProjectFrameworkActivity aa =NorvitixApp.getCurrentPage();
                                    if(aa!=null) {
                                        PopupHelper.showConpulsoryPopup(aa, AlertPopupActivity.AlertType.OneBtn, 1027, info.getMsg(), 0, null, SettingManager.isChineseLangauge() ? R.string.update_right_now_chinese_tw : R.string.update_right_now_english, null, 0);
                                    }else{
                                        Log.d("!!!!!!!","cannot get current activity");
                                        PromptMsgHelper.setPendingPromptTypeForActivityCreated(PromptMsgHelper.PromptType.HardUpdate);
                                    }

                                }
                            }else{
                                Log.d("!!!!!!!","1");
                                // Otherwise, when an update is available, it marks inSoftUpdate
                                // and shows a two-button popup with a delay button, or queues the
                                // SoftUpdate prompt as pending.
                                if(SettingManager.getInstance().isNeedUpdate()){
                                    Log.d("!!!!!!!","2");
                                    if(!PromptMsgHelper.updateShouldPrompt) {
                                        Log.d("!!!!!!!","3");
                                        PromptMsgHelper.updateShouldPrompt = true;
                                        info = SettingManager.getInstance().updateInfo;
                                        info.setCurrentLanguage(SettingManager.getCurrentLanguage());
                                        PromptMsgHelper.inSoftUpdate = true;
                                        AndroidProjectFrameworkActivity aa =NorvitixApp.getCurrentPage();
                                        if(aa!=null) {
                                            PopupHelper.showConpulsoryPopup(aa, AlertPopupActivity.AlertType.TwoBtn, 1026, info.getMsg(), 0, null, SettingManager.isChineseLangauge() ? R.string.update_right_now_chinese_tw : R.string.update_right_now_english, null, R.string.softupdate_delay_btn);

                                        }else{
                                            Log.d("!!!!!!!","cannot get current activity");
                                            PromptMsgHelper.setPendingPromptTypeForActivityCreated(PromptMsgHelper.PromptType.SoftUpdate);
                                        }

                                    }

                                }
                            }




                        }else{
                            // Only error id 20000 is acted on: it sets the Maintenance quit state
                            // and shows the error alert once, guarded by maintenanceShouldPrompt.
                            error = ApiErrorManager.getTokenErrorFromJson(js);
                            if(error.getId().equals("20000")) {
                                if (!PromptMsgHelper.maintenanceShouldPrompt){
                                    PromptMsgHelper.maintenanceShouldPrompt = true;
                                    PromptMsgHelper.setQuitAppState(PromptMsgHelper.PromptType.Maintenance);
                                    ApiErrorManager.showApiErrorAlert(NorvitixApp.getContext(),error);
                                }
                            }

                        }
                    } catch (Exception e) {
                        LogController.log("Get API Token Failed");
                    }
                }

                // The cache is overwritten even with null, so a failed fetch is retried on the
                // next call, while apiToken keeps its previous value.
                cacheAPIToken = returnToken;
                if (returnToken != null) {
                    apiToken = returnToken;
                }

                NorvitixApp.tokenGot(!StringUtil.isStringEmpty(cacheAPIToken));

                return returnToken;
            } else {
                LogController.log("ORAPILib getToken using cache");
            }
        }

        return cacheAPIToken;
    }

    /**
     * Fills apiToken on first use by calling getToken on the calling thread, which waits while
     * another fetch holds the lock. It then delegates to Signer; a JSONException or
     * URISyntaxException yields null.
     */
    public static String getSigniture(Context context , String url) {
        if ( apiToken == null ) {
            apiToken = getToken(context);
        }

        try {
            return Signer.getSignature(context,url);
        } catch (JSONException e) {
        } catch (URISyntaxException e) {
        }

        return null;
    }

    /**
     * Same as the string variant but signs an array, such as the key/value array from
     * ApiWrapper.getSignWithArray.
     */
    public static String getSigniture(Context context ,String[] data) {
        if ( apiToken == null ) {
            apiToken = getToken(context);
        }

        try {
            return Signer.getSignature(context ,data);
        } catch (JSONException e) {
        } catch (URISyntaxException e) {
        }

        return null;
    }
}
