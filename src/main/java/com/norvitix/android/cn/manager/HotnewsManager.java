/*
 * Fetches hot news items from the OR API and turns the JSON replies into model objects.
 * getHotnewsList and getHotnewsDetail each build a signed request, start an ORAPIGetTask with the
 * caller's callback and showLoading flag, and return the task. The two FromJSONString methods take
 * a raw reply string and walk a fixed chain of nested objects down to an item array. The parsers
 * share no state with the request methods and work only on the string they are given.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.util.Log;

import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.hotnews.HotnewsDetail;
import com.norvitix.android.cn.model.hotnews.HotnewsListItem;
import com.norvitix.android.cn.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotnewsManager {
    /**
     * Requests the list with only the method name and signature. getApiWrapperWithPrefix is called
     * here with no argument, unlike the account calls.
     */
    public static ORAPITask getHotnewsList(Context context, boolean showLoading, ORAPITaskCallback callback) {

        ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();

        apiWrapper.addParam("method", "or.hotnews.getlist");
        apiWrapper.addParam("api_sig", apiWrapper.getSign());

        ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
        task.execute(apiWrapper.getApiUrl());
        return task;
    }

    /**
     * Sends itemId as cms_id and returns the started task.
     */
    public static ORAPITask getHotnewsDetail(Context context, String itemId, boolean showLoading, ORAPITaskCallback callback) {

        ApiWrapper apiWrapper = ORAPILib.getApiWrapperWithPrefix();
        apiWrapper.addParam("method", "or.hotnews.getdetail");
        apiWrapper.addParam("cms_id", itemId);
        apiWrapper.addParam("api_sig", apiWrapper.getSign());

        ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
        task.execute(apiWrapper.getApiUrl());
        return task;
    }

    /**
     * Walks Root, Data, HotNews and the HotNew array, building one HotnewsListItem per object
     * element. When a level of the chain comes back null, the list is returned empty rather than
     * null. Null is returned only after an exception, such as one caused by a malformed string.
     * Flags like IsTopHotNews stay strings and are "" when absent.
     */
    public static List<HotnewsListItem> getHotnewsListFromJSONString(String value) {
        List<HotnewsListItem> response = new ArrayList<HotnewsListItem>();
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(value);
            JSONObject jDict = JSONUtil.getJSONObject(jObj, "Root");
            if (jDict != null) {
                JSONObject jData = JSONUtil.getJSONObjectNoException(jDict, "Data");
                if (jData != null) {
                    JSONObject jHotNewsList = JSONUtil.getJSONObjectNoException(jData, "HotNews");
                    if (jHotNewsList != null) {
                        JSONArray jArrayHotNewsList = JSONUtil.getJSONArrayNoException(jHotNewsList, "HotNew");
                        if (jArrayHotNewsList != null) {
                            for (int index = 0; index < jArrayHotNewsList.length(); index++) {
                                // optJSONObject yields null for an element that is not an object,
                                // and the check below skips it, so one bad entry does not end the
                                // loop.
                                JSONObject jHotNewsListObject = jArrayHotNewsList.optJSONObject(index);

                                if (jHotNewsListObject != null) {
                                    HotnewsListItem aItem = new HotnewsListItem();

                                    aItem.hotnewsId = jHotNewsListObject.optString("ItemId");
                                    aItem.hotnewsTitle = jHotNewsListObject.optString("Title");
                                    aItem.hotnewsBody = jHotNewsListObject.optString("Body");
                                    aItem.hotnewsPhoto = jHotNewsListObject.optString("DoorPhoto");
                                    aItem.isTopHotNews = jHotNewsListObject.optString("IsTopHotNews");
                                    aItem.isRandomHotNews = jHotNewsListObject.optString("IsRandomHotNews");

                                    response.add(aItem);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Both catch blocks do the same thing: print, log under the HownewsManager tag and
            // return null, which a caller can tell apart from an empty list.
            e.printStackTrace();
            Log.d("HownewsManager", e.toString());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HownewsManager", e.toString());
            return null;
        }
        return response;
    }

    /**
     * Builds HotnewsDetail items from Root, Data, CMSContent, CMSSubContents and the CMSSubContent
     * array, taking each element's TemplateDataDoc and then Template object. A list is returned
     * even though one id is requested, with one entry for each sub-content that has a template.
     * Null and empty results follow the same rules as the list parser.
     */
    public static List<HotnewsDetail> getHotnewsDetailFromJSONString(String value) {
        List<HotnewsDetail> response = new ArrayList<HotnewsDetail>();
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(value);
            JSONObject jDict = JSONUtil.getJSONObject(jObj, "Root");
            if (jDict != null) {
                JSONObject jData = JSONUtil.getJSONObjectNoException(jDict, "Data");
                if (jData != null) {
                    JSONObject jCMSContent = JSONUtil.getJSONObjectNoException(jData, "CMSContent");
                    // The variable is reused and now holds CMSSubContents, and it is this object
                    // that the next line null-checks.
                    jCMSContent = JSONUtil.getJSONObjectNoException(jCMSContent, "CMSSubContents");
                    if (jCMSContent != null) {
                        JSONArray jArrayCMSContent = JSONUtil.getJSONArrayNoException(jCMSContent, "CMSSubContent");
                        if (jArrayCMSContent != null) {
                            for (int index = 0; index < jArrayCMSContent.length(); index++) {
                                JSONObject tDict = jArrayCMSContent.optJSONObject(index);
                                // tDict is narrowed twice, so an element lacking either
                                // TemplateDataDoc or Template adds no item.
                                tDict = JSONUtil.getJSONObjectNoException(tDict, "TemplateDataDoc");
                                if (tDict != null) {
                                    tDict = JSONUtil.getJSONObjectNoException(tDict, "Template");
                                    if (tDict != null) {
                                        HotnewsDetail aItem = new HotnewsDetail();

                                        aItem.hotnewsHeader = tDict.optString("Header");
                                        aItem.hotnewsHeaderB1 = tDict.optString("MainTitleB1");
                                        aItem.hotnewsMainBody = tDict.optString("MainBody");
                                        aItem.hotnewsMainBodyB1 = tDict.optString("MainBodyB1");
                                        aItem.hotnewsLogoImage = tDict.optString("LogoImage");

                                        // RestaurantId is stored as hotnewsPoiId, while the coupon
                                        // and chain ids keep their names.
                                        aItem.hotnewsPoiId = tDict.optString("RestaurantId");
                                        aItem.hotnewsCouponId = tDict.optString("CouponId");
                                        aItem.hotnewsChainId = tDict.optString("ChainId");

                                        response.add(aItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("HownewsManager", e.toString());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HownewsManager", e.toString());
            return null;
        }
        return response;
    }
}
