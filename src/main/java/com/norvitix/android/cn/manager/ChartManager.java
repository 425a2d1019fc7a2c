/*
 * Builds signed requests for two restaurant chart endpoints and starts each as a background GET
 * task, and parses a chart response body into ChartListItem objects. The request methods add their
 * parameters, then api_sig, then hand the resulting URL to an ORAPIGetTask that reports to the
 * caller's callback. They return the task at once without waiting for it. The parser walks Root,
 * Data, Pois and then the Poi array, copying fields from each entry.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.util.Log;

import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.chart.ChartListItem;
import com.norvitix.android.cn.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartManager{

    /**
     * Always asks for the first page with 30 entries; no paging arguments are taken.
     */
    public static ORAPITask getTopRestaurant(final Context context, final boolean showLoading, ORAPITaskCallback callback){
        ApiWrapper w = ORAPILib.getApiWrapperWithPrefix();
        w.addParam("method", "or.chart.toprestaurants");
        w.addParam("per_page", "30");
        w.addParam("page", "1");
        // The signature is taken once the other parameters are in place, so any new parameter
        // belongs above this line.
        w.addParam("api_sig", w.getSign());

        ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
        task.execute(w.getApiUrl());
        return task;
    }

    public static ORAPITask getJumpRestaurant(final Context context, final boolean showLoading, ORAPITaskCallback callback){
        ApiWrapper w = ORAPILib.getApiWrapperWithPrefix();
        w.addParam("method", "or.chart.jumprestaurants");
        w.addParam("api_sig", w.getSign());

        // The task is started here and returned while still running; results arrive only through
        // the callback.
        ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
        task.execute(w.getApiUrl());
        return task;
    }


    /**
     * Returns an empty list when any level from Root down to Poi is missing. Returns null only
     * when an exception is thrown, for example on input that is not JSON, so callers must handle
     * both cases.
     */
    public static List<ChartListItem> getChartRestaurantListFromJSONString(String input){
        List<ChartListItem> response = new ArrayList<ChartListItem>();
        try {

            JSONObject rootDict = new JSONObject(input);
            rootDict = JSONUtil.getJSONObject(rootDict, "Root");
            if(rootDict == null)
                return response;

            JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
            if(dataDict == null)
                return response;

            JSONObject poisDict = JSONUtil.getJSONObjectNoException(dataDict, "Pois");
            if(poisDict == null)
                return response;

            JSONArray poiList = JSONUtil.getJSONArrayNoException(poisDict, "Poi");
            if(poiList == null)
                return response;

            JSONObject poiDetail;
            for(int i = 0; i < poiList.length(); i ++) {
                // optJSONObject yields null for entries that are not objects, so those entries are
                // skipped rather than failing the whole list.
                poiDetail = poiList.optJSONObject(i);
                if(poiDetail != null) {
                    ChartListItem aItem = new ChartListItem();
                    // optString gives an empty string for a missing key, so these fields are never
                    // null.
                    aItem.poiId = poiDetail.optString("Id");
                    aItem.ranking= poiDetail.optString("Ranking");
                    aItem.nameLang1 = poiDetail.optString("NameLang1");
                    aItem.nameLang2 = poiDetail.optString("NameLang2");

                    JSONObject districtsDict = JSONUtil.getJSONObjectNoException(poiDetail, "Districts");
                    if (districtsDict != null) {
                        JSONObject districtDict = JSONUtil.getJSONObjectNoException(districtsDict, "District");
                        if (districtDict != null) {
                            aItem.districtLang1 = districtDict.optString("NameLang1");
                            aItem.districtLang2 = districtDict.optString("NameLang2");
                        }
                    }

                    // DoorPhotos and then DoorPhoto are looked up. When DoorPhotoId is "0",
                    // photoUrlMedium is left unset even if a URL is present.
                    JSONObject doorPhotoDict = JSONUtil.getJSONObjectNoException(
                            JSONUtil.getJSONObjectNoException(poiDetail, "DoorPhotos"), "DoorPhoto");
                    if (doorPhotoDict != null && !doorPhotoDict.optString("DoorPhotoId").equals("0"))
                        aItem.photoUrlMedium = doorPhotoDict.optString("UrlMedium");

                    aItem.phone = poiDetail.optString("Phone");

                    response.add(aItem);
                }
            }
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ChartManager",e.toString());
        }catch (Exception e) {
            e.printStackTrace();
            Log.d("ChartManager",e.toString());
        }
        // Reached only after one of the catch blocks above.
        return null;
    }
}
