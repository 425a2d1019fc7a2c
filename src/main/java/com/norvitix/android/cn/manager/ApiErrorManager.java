/*
 * Detects and unpacks error payloads in server JSON shaped as Root → Data[0] → Errors, shows the
 * system maintenance prompt for that error id, and re-sends the most recently registered API task
 * with a fresh signature. The parsing helpers are stateless and read only the first entry at each
 * level. The retry side shares three statics: latestTask, retryCount and lastUrl.
 * updateLatestAPITask must have stored a task before retryLastestTask can do anything. Both of
 * these methods are synchronized on the class, so a retry reads a fully stored task.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.util.Log;

import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.asynctask.ORAPIPostTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.ApiError;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.PromptMsgHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorManager {

    public static boolean test = false;

    /**
     * Set only by updateLatestAPITask and read only by retryLastestTask; it stays null until the
     * first registration.
     */
    private static ORAPITask latestTask = null;
    /**
     * Together with lastUrl, this counts how many times in a row the same URL has been retried, so
     * the same request is not re-sent without end.
     */
    private static int retryCount = 0;
    private static String lastUrl = "";
    /**
     * Walks Root → Data[0] → Errors[0] → Error[0] and builds an ApiError from ErrorDescription and
     * Id. Any missing key, empty array or non-JSON input raises a JSONException, which is
     * swallowed, so callers get null instead of an exception.
     */
    public static ApiError getTokenErrorFromJson(String jsonResponse) {
        ApiError apiTokenError = null;

        try {
            JSONObject initJSONObject = new JSONObject(jsonResponse);
            JSONObject rootObject = initJSONObject.getJSONObject("Root");
            JSONObject apiInfoObject = rootObject.getJSONArray("Data").getJSONObject(0);

            if(rootObject != null) {
                JSONArray errorsNode = apiInfoObject.getJSONArray("Errors");
                JSONArray errorNode = errorsNode.getJSONObject(0).getJSONArray("Error");
                JSONObject errorInfo = errorNode.getJSONObject(0);

                String errDesc = errorInfo.getString("ErrorDescription");
                String errId = errorInfo.getString("Id");

                apiTokenError = new ApiError(errDesc, errId);
            }
        } catch (JSONException e) {
        }

         return apiTokenError;
    }

    /**
     * Returns true only when the first Data entry carries an "Errors" key. The error's content is
     * not checked. Malformed or differently shaped JSON yields false.
     */
    public static boolean isErrorResponse(String jsonResponse) {

        try {
            JSONObject initJSONObject = new JSONObject(jsonResponse);
            JSONObject rootObject = initJSONObject.getJSONObject("Root");
            JSONObject apiInfoObject = rootObject.getJSONArray("Data").getJSONObject(0);

            return apiInfoObject.has("Errors");
        } catch (JSONException e) {
        }

        return false;
    }

    public static void showApiErrorAlert(Context context, ApiError apiError) {
        // A non-numeric id throws NumberFormatException here, and this method does not catch it.
        int anId = Integer.valueOf(apiError.getId());
        switch (anId){
            // system maintenance
            case 20000:
                AndroidProjectFrameworkActivity aa = NorvitixApp.getCurrentPage();
                if (aa != null) {
                    aa.showPrompt(PopupHelper.PopupType.SystemMaintain);
                } else {
                    Log.d("!!!!!!!", "cannot get current activity");
                    // With no visible activity, the maintenance prompt is queued so it can be
                    // shown once an activity is created.
                    PromptMsgHelper.setPendingPromptTypeForActivityCreated(PromptMsgHelper.PromptType.Maintenance);
                }
                break;
        }
    }

    synchronized public static void updateLatestAPITask(ORAPITask task, ORAPITaskCallback callback){
        latestTask = task;
    }

    synchronized public static void retryLastestTask(){
        if (latestTask != null) {
            String url;

            if(latestTask.apiWrapper != null) {
                url = latestTask.apiWrapper.getNewApiUrl();
            } else {
                url = latestTask.url;
            }

            // Trace: the first retry of URL U finds lastUrl "" and resets the count to 0. Later
            // calls that compute the same U raise it to 1, 2, 3 and 4, so at most five consecutive
            // sends pass the check below. A different URL starts the count again at 0.
            if (lastUrl.equals(url)) {
                retryCount = retryCount + 1;
            } else {
                retryCount = 0;
            }

            // Retries only GET-style tasks that have an ApiWrapper. POST tasks and tasks built
            // from a raw url are never re-sent, although their URL still updates the counter
            // above.
            if (retryCount < 5 && !(latestTask instanceof ORAPIPostTask) && latestTask.apiWrapper != null) {
                // Sent again with the new API token, signed anew (the copy is marked as a retry,
                // so it does not sign itself).
                ApiWrapper retry = (ApiWrapper) latestTask.apiWrapper.clone();
                lastUrl = retry.getNewApiUrl();
                retry.addApiSignToParam("api_sig", retry.getSignWithArray(NorvitixApp.getContext()));
                latestTask.execute("POST", retry);
            }
        }
    }
}
