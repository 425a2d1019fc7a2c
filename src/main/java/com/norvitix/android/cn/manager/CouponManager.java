/*
 * Builds requests to the coupon methods of a remote API and turns their JSON replies into model
 * objects. Each request method gets an ApiWrapper from ORAPILib and adds a "method" name and its
 * parameters. It adds "api_sig" from getSign after all of those, then starts an ORAPIGetTask on
 * the wrapper's URL and returns that task; the reply reaches the caller only through the
 * ORAPITaskCallback. The parse methods take a reply string and walk Root, then Data, then a named
 * container, filling CouponDetail, SearchResult, RedeemResponse or BookmarkResponse objects; the
 * coupon fields are shared through the private addCouponDetailFromJSONObject. No state is kept
 * between calls, apart from what the SettingManager preferences hold, such as the user token.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.api.response.BookmarkResponse;
import com.norvitix.android.cn.api.response.RedeemResponse;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.search.SearchItem;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every call is independent and reads anything else it
 * needs from SettingManager preferences or Constants at call time.
 */
public class CouponManager {
    /**
     * Fetches one page of the coupon list, 20 items per page, with aPageNumber sent unchanged as
     * "page". isFree true sends is_paid "0" and false sends "1". condition is an ampersand-joined
     * filter string such as the one getConditionStringWithCouponType builds. The returned task is
     * already running, and isShowMessage and context are passed straight to it.
     */
    public static ORAPITask getCouponListWithPage(Context context, int aPageNumber, boolean isFree,
            String condition, boolean isShowMessage, ORAPITaskCallback aApiTaskCb) {

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix();
        aWrapper.addParam("method", "or.coupon.getlist");
        aWrapper.addParam("per_page", 20);
        aWrapper.addParam("page", aPageNumber);
        aWrapper.addParam("is_paid", isFree ? "0" : "1");
        // condition is merged into the request as raw "&key=value" pairs, so each of its keys
        // becomes a separate parameter beside the fixed ones above.
        aWrapper.addParams(condition);

        // haslang2 is sent only when LanguageUtil reports English; otherwise the parameter is
        // absent rather than "0".
        if (LanguageUtil.isEnglish()) {
            aWrapper.addParam("haslang2", "1");
        }

        // getSign is called only after every other parameter is in place, so a parameter added
        // below this line would not be part of the value it returned.
        aWrapper.addParam("api_sig", aWrapper.getSign());
        ORAPIGetTask aTask = new ORAPIGetTask(aApiTaskCb, isShowMessage, context);
        aTask.execute(aWrapper.getApiUrl());
        return aTask;
    }

    /**
     * Builds the filter string for getCouponListWithPage by appending "&name=value" pairs.
     * couponType must not be null, because equals is called on it directly. "1" adds
     * redeem_method_id=5,10, "2" adds redeem_method_id=1,15, and any other value adds no redeem
     * filter. Every other filter key is always appended, and null becomes an empty value. For
     * example, a district of "12" with every other code null gives
     * "&district_id=12&landmark_id=&cuisine_id=&dish_id=&amenity_id=&is_tm_poi=&keyword=".
     */
    public static String getConditionStringWithCouponType(String couponType, String districtCode, String landmarkCode,
            String foodCode, String dishCode, String amenityCode, String isTmPoi, String keyword) {
        String result = "";

        if (couponType.equals("1")) {
            result += "&redeem_method_id=5,10";
        } else if (couponType.equals("2")) {
            result += "&redeem_method_id=1,15";
        }

        // Nulls are turned into empty strings so the concatenation below never writes the text
        // "null" into a parameter value.
        String landmark = landmarkCode == null ? "" : landmarkCode;
        String cuisine = foodCode == null ? "" : foodCode;
        String dish = dishCode == null ? "" : dishCode;
        String amenity = amenityCode == null ? "" : amenityCode;
        String tmpoi = isTmPoi == null ? "" : isTmPoi;
        // addParams splits the condition on "&" and URL-decodes each value, so these are escaped.
        String key = keyword == null ? "" : keyword.replace("%", "%25").replace("&", "%26").replace("+", "%2B");

        // The keys are always emitted in this fixed order, and an empty value still sends the key,
        // so the server receives an empty filter rather than a missing one.
        result += "&district_id=" + (districtCode == null ? "" : districtCode);
        result += "&landmark_id=" + landmark;
        result += "&cuisine_id=" + cuisine;
        result += "&dish_id=" + dish;
        result += "&amenity_id=" + amenity;
        result += "&is_tm_poi=" + tmpoi;
        result += "&keyword=" + key;

        // The whole condition, including the user's keyword, goes to the debug log on every call.
        Log.d("CouponManager", result);
        return result;
    }

    /**
     * Requests the detail of one coupon by id. No auth token is sent, unlike the redeem, precheck
     * and bookmark calls. showLoading is forwarded to the task, and the reply string arrives
     * through callback.
     */
    public static ORAPIGetTask getCouponWithCouponId(Context context, String couponId, boolean showLoading,
            ORAPITaskCallback callback) {
        ApiWrapper wrapper = ORAPILib.getApiWrapperWithPrefix();
        wrapper.addParam("method", "or.coupon.getdetail");
        wrapper.addParam("coupon_id", couponId);
        wrapper.addParam("api_sig", wrapper.getSign());

        ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
        task.execute(wrapper.getApiUrl());
        return task;
    }

    /**
     * Sends a redeem request for one purchased coupon. couponRefId is sent as
     * coupon_order_item_id, and redeemCode and isManualInput are forwarded as given. The user
     * token is read from the "NorviTixUserToken" preference at call time. The task is always
     * created with false for its loading flag, whatever the caller wants.
     */
    public static ORAPITask redeemCouponWithCouponId(Context context, String couponId, String couponRefId,
            String redeemCode, String isManualInput, ORAPITaskCallback callback) {
        ApiWrapper wrapper = ORAPILib.getApiWrapperWithPrefix();
        wrapper.addParam("method", "or.user.coupon.redeem");
        wrapper.addParam("coupon_id", couponId);
        wrapper.addParam("coupon_order_item_id", couponRefId);
        wrapper.addParam("redeem_code", redeemCode);
        wrapper.addParam("is_manual_input", isManualInput);
        // The token is read fresh on each call, so a token changed in preferences takes effect on
        // the next request without any other step.
        wrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"),
                true);
        wrapper.addParam("api_sig", wrapper.getSign());

        ORAPIGetTask task = new ORAPIGetTask(callback, false, context);
        task.execute(wrapper.getApiUrl());
        return task;
    }

    /**
     * Asks the server to check a coupon for the current user before redeeming, sending only the
     * coupon id and the stored user token; the result arrives through callback.
     */
    public static ORAPITask precheckCouponWithCouponId(Context context, String couponId, boolean showLoading,
            ORAPITaskCallback callback) {
        ApiWrapper wrapper = ORAPILib.getApiWrapperWithPrefix();
        wrapper.addParam("method", "or.coupon.precheck");
        wrapper.addParam("coupon_id", couponId);
        wrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"),
                true);
        wrapper.addParam("api_sig", wrapper.getSign());

        ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
        task.execute(wrapper.getApiUrl());
        return task;
    }

    /**
     * Returns true only when Root, Data, Coupon and RemainingUserQuota are all present and the
     * quota text is non-empty and not exactly "0". For example, "3" gives true, while "0" or a
     * missing field gives false. The test is a string comparison, so "00" gives true. Any parse
     * failure is logged and gives false, so a caller cannot tell a bad reply from a used-up quota.
     */
    public static boolean getStatusFromPrecheckJSONString(String string) {
        boolean blnResult = false;
        JSONObject aJsObj;
        try {
            aJsObj = JSONUtil.getJSONObject(new JSONObject(string), "Root");
            if (aJsObj != null) {
                aJsObj = JSONUtil.getJSONObjectNoException(aJsObj, "Data");
                if (aJsObj != null) {
                    aJsObj = JSONUtil.getJSONObjectNoException(aJsObj, "Coupon");
                    if (aJsObj != null) {
                        String status = aJsObj.optString("RemainingUserQuota");
                        // optString yields an empty string for a missing key, so this check covers
                        // both an absent and an empty quota, leaving the result false.
                        if (!StringUtil.isStringEmpty(status)) {
                            blnResult = !status.equals("0");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        }

        return blnResult;

    }

    /**
     * Fetches one page of the user's bookmarked coupons, 20 per page, with the stored user token.
     * Unlike the other requests here, the wrapper comes from the getApiWrapperWithPrefix overload
     * called with false.
     */
    public static ORAPITask getBookmarkCouponListWithPage(Context context, int aPageNumber, boolean isShowMessage,
            ORAPITaskCallback aApiTaskCb) {

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix(false);
        aWrapper.addParam("method", "or.user.bookmark.coupon.getlist");
        aWrapper.addParam("per_page", 20);
        aWrapper.addParam("page", aPageNumber);
        aWrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"),
                true);
        aWrapper.addParam("api_sig", aWrapper.getSign());
        ORAPIGetTask aTask = new ORAPIGetTask(aApiTaskCb, isShowMessage, context);
        aTask.execute(aWrapper.getApiUrl());
        return aTask;
    }

    /**
     * Adds a coupon to the user's bookmarks. The loading flag is always true. A "lang" parameter
     * is sent only when the CurrentRegion preference is "0": it is empty when CurrentLanguage is
     * "1" and "en" for any other language value.
     */
    public static ORAPITask addBookmarkCouponWithCouponId(Context context, String couponId,
            ORAPITaskCallback aApiTaskCb) {

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix();
        aWrapper.addParam("method", "or.user.bookmark.coupon.add");
        // equals is called on the stored preference value, so this line expects
        // getStringFromPreference to return a string for "CurrentRegion".
        if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")) {
            aWrapper.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage")
                    .equals("1") ? "" : "en");
        }
        aWrapper.addParam("coupon_id", couponId);
        aWrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"),
                true);
        aWrapper.addParam("api_sig", aWrapper.getSign());
        ORAPIGetTask aTask = new ORAPIGetTask(aApiTaskCb, true, context);
        aTask.execute(aWrapper.getApiUrl());
        return aTask;
    }

    /**
     * Removes a coupon from the user's bookmarks. It sends the same coupon id and token as the add
     * call, without a lang parameter, and the loading flag is always true.
     */
    public static ORAPITask deleteBookmarkCouponWithCouponId(Context context, String couponId,
            ORAPITaskCallback aApiTaskCb) {

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix();
        aWrapper.addParam("method", "or.user.bookmark.coupon.delete");
        aWrapper.addParam("coupon_id", couponId);
        aWrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"),
                true);
        aWrapper.addParam("api_sig", aWrapper.getSign());
        ORAPIGetTask aTask = new ORAPIGetTask(aApiTaskCb, true, context);
        aTask.execute(aWrapper.getApiUrl());
        return aTask;
    }

    /**
     * Fetches one page of the user's purchased coupon order items, 20 per page, with the stored
     * user token.
     */
    public static ORAPITask getPurchasedCouponListWithPage(Context context, int aPageNumber, boolean isShowMessage,
            ORAPITaskCallback aApiTaskCb) {

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix();
        aWrapper.addParam("method", "or.user.coupon.orderitem.getlist");
        aWrapper.addParam("per_page", 20);
        aWrapper.addParam("page", aPageNumber);
        aWrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"),
                true);
        aWrapper.addParam("api_sig", aWrapper.getSign());
        ORAPIGetTask aTask = new ORAPIGetTask(aApiTaskCb, isShowMessage, context);
        aTask.execute(aWrapper.getApiUrl());
        return aTask;
    }

    /**
     * Parses a detail reply into one CouponDetail. Each entry of Root/Data/Coupons/Coupon is
     * written into the same object, so with two entries the second one's fields overwrite the
     * first's. A missing level at any depth still returns the empty detail, and null comes back
     * only when parsing throws. Chain and multiple-POI display names are both filled.
     */
    public static CouponDetail getCouponDetailFromJsonString(String string) {
        CouponDetail detail = new CouponDetail();
        JSONObject aJsObj;
        try {
            aJsObj = JSONUtil.getJSONObject(new JSONObject(string), "Root");
            if (aJsObj != null) {
                aJsObj = JSONUtil.getJSONObjectNoException(aJsObj, "Data");
                if (aJsObj != null) {
                    aJsObj = JSONUtil.getJSONObjectNoException(aJsObj, "Coupons");
                    if (aJsObj != null) {
                        JSONArray imgArray = JSONUtil.getJSONArrayNoException(aJsObj, "Coupon");
                        if (imgArray != null) {
                            for (int i = 0; i < imgArray.length(); i++) {
                                JSONObject jsObj = imgArray.optJSONObject(i);
                                // A null entry from optJSONObject is harmless here because the
                                // helper returns at once when its JSON argument is null.
                                addCouponDetailFromJSONObject(detail, jsObj, true, true);
                            }
                        }
                    }
                }
            }
            return detail;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        }

        return null;

    }

    /**
     * Parses a list reply into one new CouponDetail per non-null entry of
     * Root/Data/Coupons/Coupon, in array order. An empty array gives an empty list. A missing
     * Root, Data, Coupons or Coupon level falls through to the null return, so callers must treat
     * null and empty differently.
     */
    public static List<CouponDetail> getCouponListFromJsonString(String string) {
        List<CouponDetail> itemList = new ArrayList<CouponDetail>();
        JSONObject aJsRootObj;

        try {
            aJsRootObj = JSONUtil.getJSONObject(new JSONObject(string), "Root");

            if (aJsRootObj != null) {
                aJsRootObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Data");
                if (aJsRootObj != null) {
                    aJsRootObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Coupons");
                    if (aJsRootObj != null) {
                        JSONArray imgArray = JSONUtil.getJSONArrayNoException(aJsRootObj, "Coupon");
                        if (imgArray != null) {
                            for (int i = 0; i < imgArray.length(); i++) {
                                // Non-object entries come back as null from optJSONObject and are
                                // skipped, so the list can be shorter than the array.
                                JSONObject jsObj = imgArray.optJSONObject(i);

                                if (jsObj != null) {

                                    CouponDetail itemObj = new CouponDetail();
                                    addCouponDetailFromJSONObject(itemObj, jsObj, true, true);
                                    itemList.add(itemObj);
                                }
                            }
                            return itemList;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        }
        return null;
    }

    /**
     * Parses purchased items from Root/Data/CouponOrderItems/CouponOrderItem. The order-level
     * fields come from each entry itself, and the coupon fields come from its nested "Coupon"
     * object. As with the plain list, a missing level returns null and an empty array returns an
     * empty list.
     */
    public static List<CouponDetail> getPurchaseCouponListFromJsonString(String string) {
        List<CouponDetail> itemList = new ArrayList<CouponDetail>();
        JSONObject aJsObj;
        try {
            aJsObj = JSONUtil.getJSONObject(new JSONObject(string), "Root");
            if (aJsObj != null) {
                aJsObj = JSONUtil.getJSONObjectNoException(aJsObj, "Data");
                if (aJsObj != null) {
                    aJsObj = JSONUtil.getJSONObjectNoException(aJsObj, "CouponOrderItems");
                    if (aJsObj != null) {
                        JSONArray imgArray = JSONUtil.getJSONArrayNoException(aJsObj, "CouponOrderItem");
                        if (imgArray != null) {
                            for (int i = 0; i < imgArray.length(); i++) {
                                JSONObject jsObj = imgArray.optJSONObject(i);
                                JSONObject couponObj = null;

                                if (jsObj != null) {
                                    CouponDetail itemObj = new CouponDetail();
                                    // couponObj first points at the order entry itself so the
                                    // order-level fields can be read; it is switched to the nested
                                    // coupon further down.
                                    couponObj = jsObj;

                                    itemObj.couponRefId = couponObj.optString("CouponOrderItemId");
                                    // The entry's own "Status" goes to redeemStatus, while the
                                    // nested coupon's "Status" goes to couponStatus in the helper,
                                    // so the two never overwrite each other.
                                    itemObj.redeemStatus = couponObj.optString("Status");
                                    itemObj.redeemDate = couponObj.optString("RedeemTime");
                                    itemObj.purchaseDate = couponObj.optString("PurchaseTime");
                                    couponObj = JSONUtil.getJSONObjectNoException(jsObj, "Coupon");
                                    // Both flags are false, so purchased items never get chain or
                                    // multiple-POI names. If the nested Coupon is missing, the
                                    // helper returns early and the item is still added with only
                                    // its order fields.
                                    addCouponDetailFromJSONObject(itemObj, couponObj, false, false);
                                    itemList.add(itemObj);
                                }
                            }
                            return itemList;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        }

        return null;

    }

    /**
     * Reads paging totals from a coupon list reply by handing the Root/Data/Coupons object to
     * RestaurantManager.getSearchResultFromJSONObject. A missing level or a parse error returns
     * null.
     */
    public static SearchResult getSearchTotalFromJsonString(String string) {

        JSONObject aJsRootObj;

        try {
            aJsRootObj = JSONUtil.getJSONObject(new JSONObject(string), "Root");

            if (aJsRootObj != null) {
                aJsRootObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Data");
                if (aJsRootObj != null) {
                    aJsRootObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Coupons");
                    if (aJsRootObj != null) {
                        return RestaurantManager.getSearchResultFromJSONObject(aJsRootObj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        }
        return null;
    }

    /**
     * Same as getSearchTotalFromJsonString but reads the CouponOrderItems container that
     * purchased-item replies use.
     */
    public static SearchResult getPurchaseTotalFromJsonString(String string) {

        JSONObject aJsRootObj;

        try {
            aJsRootObj = JSONUtil.getJSONObject(new JSONObject(string), "Root");

            if (aJsRootObj != null) {
                aJsRootObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Data");
                if (aJsRootObj != null) {
                    aJsRootObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "CouponOrderItems");
                    if (aJsRootObj != null) {
                        return RestaurantManager.getSearchResultFromJSONObject(aJsRootObj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        }
        return null;
    }

    /**
     * Parses a redeem reply. It returns null unless Root and Data exist. The Redeem block, if
     * present, supplies the order item id, the time and the district names. Succeed and the first
     * Errors/Error Id are read from Data whether or not Redeem exists.
     */
    public static RedeemResponse getRedeemCouponResultFromJsonString(String string) {
        JSONObject aJsRootObj;

        try {
            aJsRootObj = JSONUtil.getJSONObject(new JSONObject(string), "Root");

            if (aJsRootObj != null) {
                aJsRootObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Data");
                if (aJsRootObj != null) {
                    RedeemResponse aDetail = new RedeemResponse();

                    JSONObject jsObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Redeem");
                    if (jsObj != null) {
                        aDetail.redeemRefId = jsObj.optString("CouponOrderItemId");
                        String redeemTime = jsObj.optString("RedeemTime");
                        // A length of at least 16 keeps substring(11, 16) in bounds. With a value
                        // laid out as "YYYY-MM-DD hh:mm:ss", the first ten characters become
                        // redeemDate and characters 11 to 15 become the "hh:mm" redeemTime. A
                        // shorter value leaves both fields unset.
                        if (!StringUtil.isStringEmpty(redeemTime) && redeemTime.length() > 15) {
                            aDetail.redeemDate = redeemTime.substring(0, 10);
                            aDetail.redeemTime = redeemTime.substring(11, 16);
                        }

                        // The district is three levels down, RedeemPoi/Districts/District, and
                        // jsObj is reused for each step, so after this block it no longer refers
                        // to the Redeem object.
                        jsObj = JSONUtil.getJSONObjectNoException(jsObj, "RedeemPoi");
                        jsObj = JSONUtil.getJSONObjectNoException(jsObj, "Districts");
                        jsObj = JSONUtil.getJSONObjectNoException(jsObj, "District");
                        if (jsObj != null) {
                            aDetail.redeemDistrictLang1 = jsObj.optString("NameLang1");
                            aDetail.redeemDistrictLang2 = jsObj.optString("NameLang2");
                        }
                    }

                    // successStatus keeps the raw text of Succeed, with no conversion to a
                    // boolean, so callers compare strings.
                    aDetail.successStatus = aJsRootObj.optString("Succeed");
                    jsObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Errors");
                    jsObj = JSONUtil.getJSONObjectNoException(jsObj, "Error");
                    if (jsObj != null) {
                        aDetail.statusId = jsObj.optString("Id");
                    }
                    // Besides building the response, parsing passes the Data object to
                    // SettingManager.displayAlertForApiError, so calling this method has that
                    // effect as well.
                    SettingManager.displayAlertForApiError(aJsRootObj);
                    return aDetail;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        }
        return null;
    }

    /**
     * Parses a bookmark add or delete reply. The coupon Id, its IsBookmarkExist text and the user
     * Id are copied when their objects exist under Data. It returns null only when Root or Data is
     * missing or parsing throws.
     */
    public static BookmarkResponse getBookmarkCouponResultFromJsonString(String string) {
        JSONObject aJsRootObj;

        try {
            aJsRootObj = JSONUtil.getJSONObject(new JSONObject(string), "Root");

            if (aJsRootObj != null) {
                aJsRootObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Data");
                if (aJsRootObj != null) {
                    BookmarkResponse aDetail = new BookmarkResponse();

                    JSONObject jsObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "Coupon");
                    if (jsObj != null) {
                        aDetail.couponId = jsObj.optString("Id");
                        aDetail.couponIsBookmarkExist = jsObj.optString("IsBookmarkExist");
                    }

                    jsObj = JSONUtil.getJSONObjectNoException(aJsRootObj, "User");
                    if (jsObj != null) {
                        aDetail.userId = jsObj.optString("Id");
                    }

                    return aDetail;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CouponManager", e.toString());
        }
        return null;
    }

    /**
     * Copies the shared coupon fields from one coupon JSON object into detail. Either argument
     * being null makes it do nothing. Each scalar uses optString, so a missing key writes an empty
     * string and clears any value detail already held. isShowChains and isShowDisplayName decide
     * whether the chain and multiple-POI name blocks are read at all.
     */
    private static void addCouponDetailFromJSONObject(CouponDetail detail, JSONObject jsObj, boolean isShowChains,
            boolean isShowDisplayName) {
        if (jsObj == null || detail == null) {
            return;
        }
        detail.couponId = jsObj.optString("Id");
        detail.couponStatus = jsObj.optString("Status");
        detail.couponType = jsObj.optString("CouponType");
        detail.expiryDate = jsObj.optString("ExpireTime");
        detail.couponUrl = jsObj.optString("CouponUrl");
        detail.couponUrlLang2 = jsObj.optString("CouponUrlLang2");
        detail.isMobileCoupon = jsObj.optString("IsMobileAccepted");
        detail.isExclusive = jsObj.optString("IsExclusive");
        detail.couponTitleLang1 = jsObj.optString("TitleLang1");
        detail.couponTitleLang2 = jsObj.optString("TitleLang2");
        detail.couponSubTitleLang1 = jsObj.optString("SubTitleLang1");
        detail.couponSubTitleLang2 = jsObj.optString("SubTitleLang2");
        detail.couponDescLang1 = jsObj.optString("DescLang1");
        detail.couponDescLang2 = jsObj.optString("DescLang2");
        detail.couponIntroLang1 = jsObj.optString("IntroLang1");
        detail.couponIntroLang2 = jsObj.optString("IntroLang2");

        // The large image is read from DoorPhotos/DoorPhoto. When that block is absent, or its
        // DoorPhotoId is "0", couponImageLarge is left as it was instead of being cleared.
        JSONObject aJsObj = JSONUtil.getJSONObjectNoException(jsObj, "DoorPhotos");
        aJsObj = JSONUtil.getJSONObjectNoException(aJsObj, "DoorPhoto");

        if (aJsObj != null) {
            // A missing DoorPhotoId reads as an empty string, which is not "0", so UrlLarge is
            // still copied, possibly as an empty string.
            if (!aJsObj.optString("DoorPhotoId").equals("0")) {
                detail.couponImageLarge = aJsObj.optString("UrlLarge");
            }
        }

        detail.redeemInstructionLang1 = jsObj.optString("RedemptionInstructionLang1");
        detail.redeemInstructionLang2 = jsObj.optString("RedemptionInstructionLang2");
        detail.tncLang1 = jsObj.optString("TcLang1");
        detail.tncLang2 = jsObj.optString("TcLang2");
        detail.originalPrice = jsObj.optString("OriginalPrice");
        detail.discountPercentage = jsObj.optString("DiscountPercentage");
        detail.discountPrice = jsObj.optString("DiscountPrice");
        detail.discountTextLang1 = jsObj.optString("DiscountTextLang1");
        detail.discountTextLang2 = jsObj.optString("DiscountTextLang2");
        detail.stockLang1 = jsObj.optString("StockLang1");
        detail.stockLang2 = jsObj.optString("StockLang2");
        detail.stockValue = jsObj.optString("Stock");
        detail.isGuest = jsObj.optString("IsGuest");

        detail.maxQuotaPerUser = jsObj.optString("MaxQuotaPerUser");
        detail.isStockUnlimited = jsObj.optString("IsStockUnlimited");
        detail.displayStockWhenLessEqualTo = jsObj.optString("DisplayStockWhenLessEqualTo");
        detail.isMaxQuotaPerUserUnlimited = jsObj.optString("IsMaxQuotaPerUserUnlimited");
        detail.startDate = jsObj.optString("StartTime");

        aJsObj = JSONUtil.getJSONObjectNoException(jsObj, "Pois");
        if (aJsObj != null) {
            JSONArray aJsArray = JSONUtil.getJSONArrayNoException(aJsObj, "Poi");
            if (aJsArray != null) {
                // POI entries are passed to RestaurantManager.addPoiItemFromJsonArray together
                // with the detail's existing poiItemArray, and its return value becomes
                // isTableMap. When Pois or Poi is missing, isTableMap keeps its earlier value.
                detail.isTableMap = RestaurantManager.addPoiItemFromJsonArray(aJsArray, detail.poiItemArray);
            }
        }

        // Only the single Chains/Chain object is read, and when it is missing the chain fields
        // keep their earlier values.
        if (isShowChains) {
            aJsObj = JSONUtil.getJSONObjectNoException(jsObj, "Chains");
            aJsObj = JSONUtil.getJSONObjectNoException(aJsObj, "Chain");

            if (aJsObj != null) {
                detail.chainId = aJsObj.optString("ChainId");
                detail.chainNameLang1 = aJsObj.optString("NameLang1");
                detail.chainNameLang2 = aJsObj.optString("NameLang2");
            }
        }

        if (isShowDisplayName) {
            aJsObj = JSONUtil.getJSONObjectNoException(jsObj, "DisplayNameForMultiplePois");
            if (aJsObj != null) {
                detail.multiplePoiNameLang1 = aJsObj.optString("NameLang1");
                detail.multiplePoiNameLang2 = aJsObj.optString("NameLang2");
            }
        }
    }

    /**
     * Builds the coupon-type filter choices for the region in Constants.REGION. Each known region
     * (hk, sg, th, id, tw, ph, my, in) gets the same two items, with ids "1" and "2". These match
     * the couponType values that getConditionStringWithCouponType maps to redeem_method_id 5,10
     * and 1,15. Any other region gets an empty list.
     */
    public static List<SearchItem> getCouponTypeList() {
        List<SearchItem> result = new ArrayList<SearchItem>();

        // Only hk has different text in the two language fields; every other region repeats one
        // label in both, so the item shows the same whichever language field the caller displays.
        if (Constants.REGION.equals("hk")) {
            SearchItem aItem = new SearchItem();
            aItem.itemSearchId = "1";
            aItem.itemNameLang1 = "流動優惠券";
            aItem.itemNameLang2 = "Mobile";
            result.add(aItem);

            SearchItem bItem = new SearchItem();
            bItem.itemSearchId = "2";
            bItem.itemNameLang1 = "列印優惠券";
            bItem.itemNameLang2 = "Print Out / Hard Copy";
            result.add(bItem);
        } else if (Constants.REGION.equals("sg")) {
            SearchItem aItem = new SearchItem();
            aItem.itemSearchId = "1";
            aItem.itemNameLang1 = "Mobile";
            aItem.itemNameLang2 = "Mobile";
            result.add(aItem);

            SearchItem bItem = new SearchItem();
            bItem.itemSearchId = "2";
            bItem.itemNameLang1 = "Print Out / Hard Copy";
            bItem.itemNameLang2 = "Print Out / Hard Copy";
            result.add(bItem);

        } else if (Constants.REGION.equals("th")) {
            SearchItem aItem = new SearchItem();
            aItem.itemSearchId = "1";
            aItem.itemNameLang1 = "โทรศัพท์มือถือ";
            aItem.itemNameLang2 = "โทรศัพท์มือถือ";
            result.add(aItem);

            SearchItem bItem = new SearchItem();
            bItem.itemSearchId = "2";
            bItem.itemNameLang1 = "สั่งพิมพ์";
            bItem.itemNameLang2 = "สั่งพิมพ์";
            result.add(bItem);
        } else if (Constants.REGION.equals("id")) {
            SearchItem aItem = new SearchItem();
            aItem.itemSearchId = "1";
            aItem.itemNameLang1 = "Mobile";
            aItem.itemNameLang2 = "Mobile";
            result.add(aItem);

            SearchItem bItem = new SearchItem();
            bItem.itemSearchId = "2";
            bItem.itemNameLang1 = "Print Out / Hard Copy";
            bItem.itemNameLang2 = "Print Out / Hard Copy";
            result.add(bItem);
        } else if (Constants.REGION.equals("tw")) {
            SearchItem aItem = new SearchItem();
            aItem.itemSearchId = "1";
            aItem.itemNameLang1 = "流動優惠券";
            aItem.itemNameLang2 = "流動優惠券";
            result.add(aItem);

            SearchItem bItem = new SearchItem();
            bItem.itemSearchId = "2";
            bItem.itemNameLang1 = "列印優惠券";
            bItem.itemNameLang2 = "列印優惠券";
            result.add(bItem);
        } else if (Constants.REGION.equals("ph")) {
            SearchItem aItem = new SearchItem();
            aItem.itemSearchId = "1";
            aItem.itemNameLang1 = "Mobile";
            aItem.itemNameLang2 = "Mobile";
            result.add(aItem);

            SearchItem bItem = new SearchItem();
            bItem.itemSearchId = "2";
            bItem.itemNameLang1 = "Print Out / Hard Copy";
            bItem.itemNameLang2 = "Print Out / Hard Copy";
            result.add(bItem);

        } else if (Constants.REGION.equals("my")) {
            SearchItem aItem = new SearchItem();
            aItem.itemSearchId = "1";
            aItem.itemNameLang1 = "Mobile";
            aItem.itemNameLang2 = "Mobile";
            result.add(aItem);

            SearchItem bItem = new SearchItem();
            bItem.itemSearchId = "2";
            bItem.itemNameLang1 = "Print Out / Hard Copy";
            bItem.itemNameLang2 = "Print Out / Hard Copy";
            result.add(bItem);
        } else if (Constants.REGION.equals("in")) {
            SearchItem aItem = new SearchItem();
            aItem.itemSearchId = "1";
            aItem.itemNameLang1 = "Mobile";
            aItem.itemNameLang2 = "Mobile";
            result.add(aItem);

            SearchItem bItem = new SearchItem();
            bItem.itemSearchId = "2";
            bItem.itemNameLang1 = "Print Out / Hard Copy";
            bItem.itemNameLang2 = "Print Out / Hard Copy";
            result.add(bItem);
        }

        return result;
    }

    /**
     * Returns one fixed choice with id "1", built the same way for every region and not read from
     * Constants.REGION. Its two names differ by language field.
     */
    public static List<SearchItem> getOnlineReservationList() {
        List<SearchItem> result = new ArrayList<SearchItem>();

        SearchItem aItem = new SearchItem();
        aItem.itemSearchId = "1";
        aItem.itemNameLang1 = "網上訂座";
        aItem.itemNameLang2 = "Online Reservation";
        result.add(aItem);

        return result;
    }
}
