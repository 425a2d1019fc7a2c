/*
 * Registers the device's push token with the server, together with the device model, OS version,
 * app language, Android ID and user token. The request is sent as a signed GET request that runs
 * in the background.
 */
package com.norvitix.android.cn.manager;

import android.os.Build;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NetworkConnective;

/**
 * Manager class for push notification features.
 * <p>
 * Currently it only contains method for sending device token to server.
 */
public class PushManager {

    public static ORAPITask sendDeviceTokenWithLanguageUpdate(String regId, ORAPITaskCallback callback) {
        // When regId is empty or the network check fails, no request is made and null is returned,
        // so callers must handle a null task.
        if (!StringUtil.isStringEmpty(regId) && NetworkConnective.checkNetwork(NorvitixApp.getContext())) {
            // send the device token with the current language to the server
            ApiWrapper apiObject = ORAPILib.getApiWrapperWithPrefix();
            apiObject.addParam("method", "or.push.senddevicetoken");
            apiObject.addParam("device_token", regId);
            apiObject.addParam("device_type", Build.MODEL, true);
            apiObject.addParam("os_ver", Build.VERSION.RELEASE, true);
            // The language is sent as "hk" or "en", as chosen by LanguageUtil.localizedContent.
            apiObject.addParam("language", LanguageUtil.localizedContent("hk", "en"));
            // The mac_address parameter carries the value from DeviceUtil.getAndroidID.
            apiObject.addParam("mac_address", DeviceUtil.getAndroidID());
            apiObject.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"));
            apiObject.addParam("api_sig", apiObject.getSign());

            // No dialog flag and no context are given, so no progress dialog is shown, and the
            // result goes only to callback.
            ORAPIGetTask task = new ORAPIGetTask(callback, false, null);
            task.execute(apiObject.getApiUrl());
            return task;
        }

        return null;
    }

}
