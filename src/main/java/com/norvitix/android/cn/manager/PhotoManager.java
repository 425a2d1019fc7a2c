/*
 * Builds signed API requests for a place's photos (page listing, single-photo lookup and rate-up)
 * plus a multipart photo upload, and parses the JSON replies into PhotoDetail lists,
 * RatingUpResponse, SubmitResponse, search totals and a total-count string. Request builders and
 * parsers are independent static methods: the caller runs a request and passes the reply text to
 * the matching parser. Rate-up replies are kept in a static cache for one place, keyed by photo
 * id. addRateUpItem fills it, and updateRateUpStatus later applies it to a freshly parsed list so
 * that liked flags and counts reflect earlier rate-up replies. Both methods empty the cache when
 * the place id changes.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.api.response.RatingUpResponse;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.api.response.SubmitResponse;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPIPostTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.UploadPhotoItem;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PhotoManager.
 */
public class PhotoManager {

    /** The manager. */
    private static PhotoManager manager = null;

    /** The photo share uri. */
    public Uri photoShareUri = null;

    /** The poi id. */
    private static String poiId = "";

    /**
     * Gets the single instance of PhotoManager.
     * 
     * @return single instance of PhotoManager
     */
    public static PhotoManager getInstance() {
        // The instance is created on the first call and the same one is returned afterwards; every
        // other method here is static, so the instance only carries photoShareUri.
        if (manager == null) {
            manager = new PhotoManager();
        }
        return manager;
    }

    /**
     * Gets the photo list.
     * 
     * @param context
     *            the context
     * @param poiIdStr
     *            the poi id str
     * @param page
     *            the page
     * @param orderByName
     *            the order by name
     * @param isNeedToShowDialog
     *            the is need to show dialog
     * @param callback
     *            the callback
     * @return the photo list
     */
    public static ORAPITask getPhotoList(Context context, String poiIdStr, int page, boolean orderByName, boolean isNeedToShowDialog, ORAPITaskCallback callback) {
        // Requests page number page of the place's photos with a page size of 20; the page value
        // is sent exactly as given.
        ApiWrapper apiObject = ORAPILib.getApiWrapperWithPrefix();
        apiObject.addParam("method", "or.poi.getphoto");
        apiObject.addParam("per_page", 20);
        apiObject.addParam("page", page);
        apiObject.addParam("poi_id", poiIdStr);
        // When orderByName is true the request asks for the ratingup ordering; otherwise no
        // order_by parameter is sent at all.
        if (orderByName) {
            apiObject.addParam("order_by", "ratingup");
        }
        // In each request builder here, the signature is taken from the wrapper only after every
        // other parameter has been added, so it is derived from the completed parameter set.
        apiObject.addParam("api_sig", apiObject.getSign());
        // The task runs asynchronously and is returned so the caller keeps a handle to it; the
        // result reaches callback, and isNeedToShowDialog with context decide whether a progress
        // dialog is shown.
        ORAPIGetTask task = new ORAPIGetTask(callback, isNeedToShowDialog, context);
        task.execute(apiObject.getApiUrl());
        return task;
    }

    /**
     * Gets the photo detail by photo id.
     * 
     * @param context
     *            the context
     * @param photoId
     *            the photo id
     * @param isNeedToShowDialog
     *            the is need to show dialog
     * @param callback
     *            the callback
     * @return the photo detail by photo id
     */
    public static ORAPITask getPhotoDetailByPhotoId(Context context, String photoId, boolean isNeedToShowDialog, ORAPITaskCallback callback) {
        ApiWrapper apiObject = ORAPILib.getApiWrapperWithPrefix();
        // Uses the same API method as the list request, but selects one photo by photo_id, with no
        // paging or ordering parameters.
        apiObject.addParam("method", "or.poi.getphoto");
        apiObject.addParam("photo_id", photoId);
        apiObject.addParam("api_sig", apiObject.getSign());
        ORAPIGetTask task = new ORAPIGetTask(callback, isNeedToShowDialog, context);
        task.execute(apiObject.getApiUrl());
        return task;
    }

    /**
     * Rate up photo.
     * 
     * @param context
     *            the context
     * @param photoId
     *            the photo id
     * @param isNeedToShowDialog
     *            the is need to show dialog
     * @param callback
     *            the callback
     * @return the oRAPI task
     */
    public static ORAPITask rateUpPhoto(Context context, String photoId, boolean isNeedToShowDialog, ORAPITaskCallback callback) {
        ApiWrapper apiObject = ORAPILib.getApiWrapperWithPrefix();
        apiObject.addParam("method", "or.photo.doratingup");
        // Sends the token stored in preferences under NorviTixUserToken as auth_token.
        apiObject.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"), true);
        apiObject.addParam("photo_id", photoId);
        apiObject.addParam("api_sig", apiObject.getSign());
        ORAPIGetTask task = new ORAPIGetTask(callback, isNeedToShowDialog, context);
        task.execute(apiObject.getApiUrl());
        return task;
    }

    /**
     * Submit photo.
     * 
     * @param context
     *            the context
     * @param poiIdStr
     *            the poi id str
     * @param photoCount
     *            the photo count
     * @param upl
     *            the upl
     * @param pendingId
     *            the pending id
     * @param isNeedToShowDialog
     *            the is need to show dialog
     * @param callback
     *            the callback
     * @return the oRAPI task
     */
    public static ORAPITask submitPhoto(Context context, String poiIdStr, int photoCount, UploadPhotoItem upl, String pendingId, boolean isNeedToShowDialog, ORAPITaskCallback callback) {
        // Unlike the GET builders, the upload posts form fields to the plain API URL and adds no
        // api_sig here; the prefix parameters are attached to the task itself by addApiPrefix.
        String urlString = ORAPILib.getApiUrl();

        ORAPIPostTask task = new ORAPIPostTask(callback, isNeedToShowDialog, context);
        ORAPILib.addApiPrefix(task);
        task.addPostParams("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"));
        task.addPostParams("method", "or.photo.dosubmit");
        task.addPostParams("poi_id", poiIdStr);
        // Numbers are turned into strings by concatenation, e.g. photoCount 3 becomes "3";
        // photo_pos sends upl.photoPos the same way.
        task.addPostParams("photo_count", "" + photoCount);
        task.addPostParams("photo_pos", "" + upl.photoPos);
        task.addPostParams("dish_name", upl.foodName);
        task.addPostParams("photo_caption", upl.caption);
        // The type and rating values are sent as the numeric codes returned by getNumericType.
        task.addPostParams("photo_type_id", "" + upl.type.getNumericType());
        task.addPostParams("photo_rating_id", "" + upl.rating.getNumericType());
        // The terms agreement flag is always sent as "1", and review_pending_id passes through the
        // pendingId supplied by the caller.
        task.addPostParams("tnc_agreement", "1");
        task.addPostParams("review_pending_id", pendingId);
        // The file at upl.imagePath is attached as the multipart part named image.
        task.addPostFiles("image", upl.imagePath);
        task.execute(urlString);
        return task;
    }

    /**
     * Gets the photo list from json string.
     * 
     * @param jsonString
     *            the json string
     * @return the photo list from json string
     */
    public static List<PhotoDetail> getPhotoListFromJSONString(String jsonString) {
        // Walks Root, then Data, then Photos, then Photo. A missing Root or Data, or any exception
        // while parsing, gives null. A missing Photos or Photo gives an empty list instead, so
        // callers can tell an unreadable reply from a page with no photos.
        try {
            JSONObject dataDict = null;
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject rootDict = JSONUtil.getJSONObject(jsonObject, "Root");

            if (rootDict != null) {

                dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
                if (dataDict != null) {
                    List<PhotoDetail> itemList = new ArrayList<PhotoDetail>();
                    JSONObject photosDict = JSONUtil.getJSONObjectNoException(dataDict, "Photos");
                    if (photosDict != null) {

                        JSONArray photoList = JSONUtil.getJSONArrayNoException(photosDict, "Photo");
                        if (photoList != null) {
                            Random rnd = new Random();
                            for (int i = 0; i < photoList.length(); i++) {
                                JSONObject photoDetail = photoList.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped, so the list
                                // can be shorter than the array.
                                if (photoDetail != null) {
                                    PhotoDetail aItem = new PhotoDetail();
                                    aItem.photoId = photoDetail.optString("Id");
                                    aItem.photoFoodName = photoDetail.optString("DishName");
                                    aItem.photoCaption = photoDetail.optString("Caption");
                                    aItem.photoFlag = photoDetail.optString("Flag");
                                    // The name of the submit-time field is chosen between two keys
                                    // by LanguageUtil.localizedContent.
                                    aItem.photoSubmitTime = photoDetail.optString(LanguageUtil.localizedContent("SubmitTimeText1", "SubmitTimeText2"));
                                    aItem.photoUrlThumbnail = photoDetail.optString("UrlThumbnail");
                                    aItem.photoUrlSmall = photoDetail.optString("UrlSmall");
                                    // Width and height arrive as strings; tryParseInt turns a
                                    // missing or non-numeric value into 0.
                                    aItem.photoUrlSmallWidth = NumberUtil.tryParseInt(photoDetail.optString("UrlSmallWidth"), 0);
                                    aItem.photoUrlSmallHeight = NumberUtil.tryParseInt(photoDetail.optString("UrlSmallHeight"), 0);
                                    // A zero height is replaced by a random value from 80 to 179
                                    // (nextInt(100) gives 0 to 99, plus 80), so every item gets a
                                    // non-zero height; a zero width is left as 0.
                                    if (aItem.photoUrlSmallHeight == 0) {
                                        aItem.photoUrlSmallHeight = rnd.nextInt(100) + 80;
                                    }
                                    aItem.photoUrlLarge = photoDetail.optString("UrlLarge");
                                    aItem.reviewId = photoDetail.optString("ReviewId");
                                    aItem.ratingUpCount = photoDetail.optString("RatingUpCount");

                                    // The user block is nested as Users.User; when the User object
                                    // is not found, the user fields are left unset.
                                    JSONObject userElement = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(photoDetail, "Users"), "User");
                                    if (userElement != null) {
                                        aItem.userId = userElement.optString("Id");
                                        aItem.userName = userElement.optString("UserName");
                                        aItem.userPhotoIcon = userElement.optString("PhotoIcon");
                                        aItem.userReviewCount = userElement.optString("ReviewCount");
                                        aItem.userGrade = userElement.optString("UserGrade");
                                    }

                                    // Only the first Poi inside the first Pois entry is read; any
                                    // further entries are ignored.
                                    JSONArray poiJsonArray = photoDetail.optJSONArray("Pois");
                                    if (poiJsonArray != null && poiJsonArray.length() > 0) {
                                        JSONObject poiJsonObject = poiJsonArray.optJSONObject(0);
                                        if (poiJsonObject != null) {
                                            JSONArray poiInnerJSONArray = poiJsonObject.optJSONArray("Poi");
                                            if (poiInnerJSONArray != null && poiInnerJSONArray.length() > 0) {
                                                JSONObject poiInnerJSONObject = poiInnerJSONArray.optJSONObject(0);
                                                aItem.poiId = poiInnerJSONObject.optString("Id");
                                                aItem.poiNameLang1 = poiInnerJSONObject.optString("NameLang1");
                                                aItem.poiNameLang2 = poiInnerJSONObject.optString("NameLang2");
                                                aItem.poiRegionId = poiInnerJSONObject.optString("RegionId");
                                            }
                                        }
                                    }

                                    itemList.add(aItem);
                                }
                            }
                        }
                    }

                    // The list is returned as soon as Data exists, even when it holds no items.
                    return itemList;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        }
        return null;
    }

    /**
     * Gets the photo rating up response from json string.
     * 
     * @param jsonString
     *            the json string
     * @return the photo rating up response from json string
     */
    public static RatingUpResponse getPhotoRatingUpResponseFromJSONString(String jsonString) {
        // Returns null only when Root is missing or parsing throws. Otherwise a response is
        // returned, and its fields keep their defaults for any block that is absent.
        try {
            JSONObject dataDict = null;
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject rootDict = JSONUtil.getJSONObject(jsonObject, "Root");

            if (rootDict != null) {

                RatingUpResponse response = new RatingUpResponse();

                dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
                if (dataDict != null) {
                    JSONObject reviewDict = JSONUtil.getJSONObjectNoException(dataDict, "Photo");
                    if (reviewDict != null) {
                        response.photoId = reviewDict.optString("Id");
                        // IsRateUpBefore and RateUpSucceed are kept as strings; updateRateUpStatus
                        // treats the value "1" as true for each.
                        response.rateUpBefore = reviewDict.optString("IsRateUpBefore");
                        response.rateUpSuccess = reviewDict.optString("RateUpSucceed");
                    }

                    JSONObject userDict = JSONUtil.getJSONObjectNoException(dataDict, "User");
                    if (userDict != null) {
                        response.userId = userDict.optString("Id");
                    }

                }

                // Status is read from System. Any value other than "200" fills errorMessage and
                // errorId from System.Errors.Error and shows an alert through SettingManager
                // before the response is returned.
                JSONObject systemDict = JSONUtil.getJSONObjectNoException(rootDict, "System");
                response.statusId = systemDict.optString("Status");

                if (!response.statusId.equals("200")) {
                    JSONObject errorsDict = JSONUtil.getJSONObjectNoException(systemDict, "Errors");
                    JSONObject errorDict = JSONUtil.getJSONObjectNoException(errorsDict, "Error");
                    response.errorMessage = errorDict.optString("ErrorDescription");
                    response.errorId = errorDict.optString("Id");

                    SettingManager.displayAlertForApiError(dataDict);
                }

                return response;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        }
        return null;
    }

    /**
     * Gets the submit photo from json string.
     * 
     * @param jsonString
     *            the json string
     * @return the submit photo from json string
     */
    public static SubmitResponse getSubmitPhotoFromJsonString(String jsonString) {
        try {

            // Status comes from System, but on a non-200 status the error is read from
            // Data.Errors.Error, unlike the rating reply, which reads it under System; on "200"
            // only ReviewPendingId is read from Data.
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject rootDict = JSONUtil.getJSONObject(jsonObject, "Root");

            if (rootDict != null) {

                SubmitResponse aResponse = new SubmitResponse();
                JSONObject systemDict = JSONUtil.getJSONObjectNoException(rootDict, "System");
                if (systemDict != null) {
                    aResponse.statusId = systemDict.optString("Status");
                }

                JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
                if (aResponse.statusId.equals("200")) {
                    aResponse.reviewPendingId = dataDict.optString("ReviewPendingId");
                }
                else {
                    JSONObject errorsDict = JSONUtil.getJSONObjectNoException(dataDict, "Errors");
                    JSONObject errorDict = JSONUtil.getJSONObjectNoException(errorsDict, "Error");
                    aResponse.errorMessage = errorDict.optString("ErrorDescription");
                    aResponse.errorId = errorDict.optString("Id");
                }
                return aResponse;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        }
        return null;
    }

    /**
     * Gets the search total from json string.
     * 
     * @param jsonString
     *            the json string
     * @return the search total from json string
     */
    public static SearchResult getSearchTotalFromJsonString(String jsonString) {
        // Passes the Data.Photos object to RestaurantManager.getSearchResultFromJSONObject, which
        // builds the SearchResult; the result is null when any level is missing or parsing fails.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject rootDict = JSONUtil.getJSONObject(jsonObject, "Root");

            if (rootDict != null) {

                JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
                if (dataDict != null) {
                    JSONObject listDict = JSONUtil.getJSONObjectNoException(dataDict, "Photos");
                    if (listDict != null) {
                        return RestaurantManager.getSearchResultFromJSONObject(listDict);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        }
        return null;
    }

    /**
     * Adds the rate up item.
     * 
     * @param id
     *            the id
     * @param item
     *            the item
     */
    public static void addRateUpItem(String id, RatingUpResponse item) {
        // Cached replies belong to one place: a call with a different place id first empties the
        // cache and then records the new id, so entries from the earlier place are dropped. The id
        // must not be null, because equals is called on it.
        if (!id.equals(poiId)) {
            cleanRatingUpCache();
            poiId = id;
        }

        // Entries are keyed by photoId, so a later reply for the same photo replaces the earlier
        // one; a null item is ignored.
        if (RateUpCache != null && item != null) {
            RateUpCache.put(item.photoId, item);
        }
    }

    /** The Rate up cache. */
    private static HashMap<String, RatingUpResponse> RateUpCache = new HashMap<String, RatingUpResponse>();

    /**
     * Clean rating up cache.
     */
    public static void cleanRatingUpCache() {
        RateUpCache.clear();
    }

    /**
     * Update rate up status.
     * 
     * @param id
     *            the id
     * @param detailList
     *            the detail list
     */
    public static void updateRateUpStatus(String id, List<PhotoDetail> detailList) {
        // A null list is ignored without touching the cache or the stored place id.
        if (null == detailList) {
            return;
        }

        // Switching to another place id clears the cache and returns without changing the list,
        // because the cached replies belong to the previous place.
        if (!id.equals(poiId)) {
            cleanRatingUpCache();
            poiId = id;
            return;
        }

        for (PhotoDetail detail : detailList) {
            if (RateUpCache.containsKey(detail.photoId)) {
                RatingUpResponse item = RateUpCache.get(detail.photoId);
                // A successful rate-up adds one to the count and marks the photo liked, e.g.
                // RatingUpCount "12" becomes "13", and an unparseable count becomes "1". A reply
                // saying the photo was rated before only marks it liked and leaves the count
                // alone.
                if (item.rateUpSuccess.equals("1")) {
                    detail.ratingUpCount = "" + (NumberUtil.tryParseInt(detail.ratingUpCount, 0) + 1);
                    detail.liked = true;
                }
                else if (item.rateUpBefore.equals("1")) {
                    detail.liked = true;
                }
            }
        }
    }

    /**
     * Gets the photo list total count.
     * 
     * @param jsonString
     *            the json string
     * @return the photo list total count
     */
    public static String getPhotoListTotalCount(String jsonString) {
        // Returns the Photos total as a string. It is "" when Photos exists without a total (the
        // optString default), and null when an outer level is missing or parsing fails.
        String totalString = null;
        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject rootDict = JSONUtil.getJSONObject(jsonObject, "Root");

            if (rootDict != null) {

                JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
                if (dataDict != null) {
                    JSONObject photosDict = JSONUtil.getJSONObjectNoException(dataDict, "Photos");
                    if (photosDict != null) {
                        totalString = photosDict.optString("total");
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PhotoManager", e.toString());
        }
        return totalString;
    }
}
