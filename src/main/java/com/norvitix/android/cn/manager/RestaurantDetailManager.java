/*
 * Builds `or.poi.getdetail` requests and turns detail responses into model objects. Two static
 * methods assemble a signed request on an `ApiWrapper`, start an `ORAPIGetTask` that reports to
 * the caller's callback, and return that task. `getPoiListFromJsonString` walks
 * `Root.Data.Pois.Poi` of a response body into a `RestaurantDetail`, adds the same-cuisine
 * recommendation and user bookmark state from `Data`, then parses the same text again through
 * `getRMSDetailFromJsonString` for the RMS block. Shared static state consists of a detail cache
 * keyed by id and two id lists that make `getRestaurantOverview` choose the flagged task
 * constructor. Both parsers catch every exception, print it, and return null.
 */
package com.norvitix.android.cn.manager;

import android.content.Context;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.activity.detailinfo.RMSDetail;
import com.norvitix.android.cn.activity.detailinfo.RMSDetailFile;
import com.norvitix.android.cn.activity.foodcard.FoodcardItem;
import com.norvitix.android.cn.activity.jobopening.JobItem;
import com.norvitix.android.cn.activity.jobopening.JobItemDistrict;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.PromotionObject;
import com.norvitix.android.cn.model.coupon.CouponDetail;
import com.norvitix.android.cn.model.poi_detail.ConditionItem;
import com.norvitix.android.cn.model.poi_detail.ListingItem;
import com.norvitix.android.cn.model.poi_detail.NoticeDetail;
import com.norvitix.android.cn.model.poi_detail.PhotoDetail;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, so the cache and both id lists are shared by
 * all callers for as long as the class stays loaded.
 */
public class RestaurantDetailManager {

    /**
     * Ids of POIs whose overview request uses the flagged `ORAPIGetTask` constructor. Nothing in
     * this class adds to it; entries arrive through the live list returned by
     * `getPendingForceRefreshList`, and nothing here removes them.
     */
    private static List<String> pendingForceRefreshSR2PoiList = new ArrayList<>();
    /**
     * Ids recorded by `addDeletedBookmarkedPoiList`; any id here also selects the flagged
     * constructor in `getRestaurantOverview`. Duplicates are kept, and nothing in this class
     * removes entries.
     */
    private static List<String> deletedBookmarkedPoiList = new ArrayList<>();

    private static boolean forceNoCache = false;

    /**
     * Per-id detail cache, written only by `cacheDetail` and read by `getCache`; the parsers never
     * touch it, so storing a parsed result is the caller's job. It is a plain `HashMap`, so a null
     * key or a null value is accepted.
     */
    private static HashMap<String, RestaurantDetail> RestaurantDetailCache = new HashMap<>();

    /**
     * Starts an asynchronous `or.poi.getdetail` request for one POI and returns the already
     * executing task. `showLoading` and `callback` go straight to the task; `isFromAEList` only
     * adds a promotion parameter; the two static id lists decide which task constructor is used.
     */
    public static ORAPITask getRestaurantOverview(Context context, String poiId, boolean isFromAEList, boolean showLoading, ORAPITaskCallback callback) {
        ApiWrapper w = ORAPILib.getSR2ApiWrapperWithPrefix();
        w.addParam("method", "or.poi.getdetail");
        w.addParam("poi_id", poiId);
        /*
         * 此处是透传地图版本
         */
        if (Constants.REGION.equals("cn")) {
            // Only when `Constants.REGION` is "cn" is `geo_sys` sent, with the value `bd09`; other
            // regions send no `geo_sys` parameter at all.
            w.addParam("geo_sys", "bd09");
        }
        String authToken = SettingManager.getStringFromPreference("NorviTixUserToken");
        // `auth_token` is attached only when the stored token is non-empty, so a signed-out user's
        // request carries no `auth_token` rather than an empty value.
        if (!StringUtil.isStringEmpty(authToken)) {
            w.addParam("auth_token", authToken);
        }
        if (isFromAEList) {
            // Requests flagged as coming from the AE list carry a fixed `promotion_id` of 3; all
            // other calls send none.
            w.addParam("promotion_id", "3");
        }

        // The signature is computed and appended after every other parameter of this request has
        // been added.
        w.addParam("api_sig", w.getSign());

        boolean isPendingForceRefresh = false;
        // Scans the whole pending list for `poiId`. The loop neither stops at the first match nor
        // removes the entry, so an id stays pending and keeps selecting the flagged task on later
        // calls. Walking backwards does not change the outcome.
        for (int i = pendingForceRefreshSR2PoiList.size() - 1; i >= 0; i--) {
            if (pendingForceRefreshSR2PoiList.get(i).equals(poiId)) {
                isPendingForceRefresh = true;
            }
        }
        // `indexOf` returns -1 when the id was never recorded as a deleted bookmark; any other
        // index counts as a hit.
        int isPendingDeleteRefresh = deletedBookmarkedPoiList.indexOf(poiId);
        ORAPIGetTask task;
        // A hit in either list selects the four-argument `ORAPIGetTask` constructor with true;
        // otherwise the three-argument one is used. Example: `poiId` "123" present only in
        // `deletedBookmarkedPoiList` gives `isPendingForceRefresh` false and index 0, so the
        // flagged constructor is chosen.
        if (isPendingForceRefresh || isPendingDeleteRefresh != -1) {
            task = new ORAPIGetTask(callback, showLoading, context, true);
        } else {
            task = new ORAPIGetTask(callback, showLoading, context);
        }
        // Here the task is executed with the built URL string, whereas `getRestaurantDetail`
        // passes the `ApiWrapper` object itself.
        task.execute(w.getApiUrl());
        return task;
    }

    /**
     * Plainer variant of the same request: no region `geo_sys`, no auth token, no promotion id and
     * no list-based task choice; it always uses the three-argument task constructor.
     */
    public static ORAPITask getRestaurantDetail(Context context, String poiId, boolean showLoading, ORAPITaskCallback callback) {
        ApiWrapper w = ORAPILib.getSR2ApiWrapperWithPrefix();
        w.addParam("method", "or.poi.getdetail");
        w.addParam("api_sig", w.getSign());
        w.addParam("poi_id", poiId);

        ORAPIGetTask task = new ORAPIGetTask(callback, showLoading, context);
        task.execute(w);
        return task;
    }

    /**
     * Extracts the RMS block of a detail response into an `RMSDetail`. Returns null for text that
     * is not valid JSON, when `Data` is absent, when the Poi has no RMS key, or when any exception
     * is thrown while walking the tree. If the RMS lookup yields null, an `RMSDetail` with no
     * fields set is returned instead.
     */
    public static RMSDetail getRMSDetailFromJsonString(String jsonString) {
        try {
            // `new JSONObject` throws `JSONException` for malformed text, which the catch below
            // turns into a null return.
            JSONObject dataDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObject(new JSONObject(jsonString), "Root"), "Data");
            if (dataDict != null) {
                JSONObject poiDetail = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(dataDict, "Pois"), "Poi");
                // Only a Poi carrying an RMS key produces a result; every other path falls through
                // to the final null.
                if (poiDetail.has("RMS")) {
                    JSONObject rmsDetail = JSONUtil.getJSONObjectNoException(poiDetail, "RMS");

                    RMSDetail result = new RMSDetail();
                    // Collects menu image URLs grouped by `FileCategoryId`, so categories can be
                    // matched to their images in a second pass below.
                    Map<String, ArrayList<String>> imageMap = new HashMap<>();
                    if (rmsDetail != null) {
                        result.setCorpLogoUrl(rmsDetail.optString("CorpLogoUrl"));
                        result.setAndroidAppUrl(rmsDetail.optString("AndroidAppUrl"));
                        result.setFacebookFanPageUrl(rmsDetail.optString("FacebookFanPageUrl"));
                        result.seWwebsiteUrl(rmsDetail.optString("WebsiteUrl"));
                        result.setPoiThemeID(NumberUtil.tryParseInt(rmsDetail.optString("PoiThemeId"), 0));
                        JSONObject menuJson = JSONUtil.getJSONObjectNoException(rmsDetail, "Menu");
                        if (menuJson != null) {
                            // `optString` with a null fallback returns null when `Files` is
                            // missing, which skips the menu-file pass entirely.
                            if (!StringUtil.isStringNullOrNoLength(menuJson.optString("Files", null))) {
                                JSONObject filesJson = JSONUtil.getJSONObject(menuJson, "Files");
                                if (filesJson != null) {
                                    JSONArray fileArray = JSONUtil.getJSONArrayNoException(filesJson, "File");
                                    if (fileArray != null) {
                                        // Builds the category-to-URLs map in file order. Example:
                                        // files (cat 1, a), (cat 1, b), (cat 2, c) give {1: [a,
                                        // b], 2: [c]}.
                                        for (int i = 0; i < fileArray.length(); i++) {
                                            String categoryID = fileArray.getJSONObject(i).optString("FileCategoryId");
                                            String imageUrl = fileArray.getJSONObject(i).optString("FileUrlLarge");
                                            if (imageMap.get(categoryID) != null) {
                                                imageMap.get(categoryID).add(imageUrl);
                                            } else {
                                                ArrayList<String> imageurls = new ArrayList<>();
                                                imageurls.add(imageUrl);
                                                imageMap.put(categoryID, imageurls);
                                            }
                                        }
                                    }
                                }
                            }
                            // Second pass: a `FoodcardItem` is produced only for a listed category
                            // that has at least one image. Continuing the example, listed
                            // categories 1 and 3 yield one item for 1 with [a, b]; 3 has no images
                            // and 2 is not listed, so both are dropped.
                            if (!StringUtil.isStringNullOrNoLength(menuJson.optString("FileCategories", null))) {
                                JSONArray fileCategoryArray = JSONUtil.getJSONArrayNoException(JSONUtil.getJSONObject(menuJson, "FileCategories"), "FileCategory");

                                // The null check sits in the loop condition, so a missing
                                // `FileCategory` array just yields no foodcards.
                                for (int i = 0; fileCategoryArray != null && i < fileCategoryArray.length(); i++) {
                                    JSONObject foodcardJson = fileCategoryArray.getJSONObject(i);
                                    String categoryID = foodcardJson.optString("FileCategoryId");
                                    if (imageMap.get(categoryID) != null && imageMap.get(categoryID).size() > 0) {
                                        FoodcardItem item = new FoodcardItem();
                                        item.setCategoryID(categoryID);
                                        item.setNameLang1(foodcardJson.optString("NameLang1"));
                                        item.setNameLang2(foodcardJson.optString("NameLang2"));
                                        // The map's own list object is handed to the item, not a
                                        // copy of it.
                                        item.setImageURLs(imageMap.get(categoryID));
                                        result.addFoodcard(item);
                                    }
                                }
                            }
                        }
                        // Jobs are read after `CorpLogoUrl` has been set above, because each
                        // `JobItem` copies that URL as its logo.
                        JSONObject corpJobsJson = JSONUtil.getJSONObjectNoException(rmsDetail, "CorpJobs");
                        if (corpJobsJson != null) {
                            JSONArray corpJobArray = JSONUtil.getJSONArrayNoException(corpJobsJson, "CorpJob");
                            for (int i = 0; corpJobArray != null && i < corpJobArray.length(); i++) {
                                JSONObject corpJob = corpJobArray.getJSONObject(i);
                                if (corpJob != null) {
                                    JobItem item = new JobItem();
                                    item.setLogoImageUrl(result.getCorpLogoUrl());
                                    // `UseCompanyLogo` defaults to 0 when absent, so only an
                                    // explicit 1 turns the logo on.
                                    item.setUseLogo(corpJob.optInt("UseCompanyLogo", 0) == 1 ? true : false);
                                    item.setJobTitleNameLang1(corpJob.optString("JobTitleNameLang1"));
                                    item.setJobTitleNameLang2(corpJob.optString("JobTitleNameLang2"));
                                    item.setResponsibilityLang1(corpJob.optString("ResponsibilityLang1"));
                                    item.setResponsibilityLang2(corpJob.optString("ResponsibilityLang2"));
                                    item.setRequiremengLang1(corpJob.optString("RequirementLang1"));
                                    item.setRequiremengLang2(corpJob.optString("RequirementLang2"));
                                    item.setAdditionalInfoLang1(corpJob.optString("AdditionalInfoLang1"));
                                    item.setAdditionalInfoLang2(corpJob.optString("AdditionalInfoLang2"));
                                    item.setContactPerson(corpJob.optString("ContactPerson"));
                                    item.setContactEmail(corpJob.optString("Email"));
                                    item.setContactPhone(corpJob.optString("Phone"));
                                    item.setContactFax(corpJob.optString("Fax"));
                                    item.setEducationLevelLang1(corpJob.optString("EducationLevelLang1"));
                                    item.setEducationLevelLang2(corpJob.optString("EducationLevelLang2"));
                                    item.setExplnYearsLang1(corpJob.optString("ExpInYearsLang1"));
                                    item.setExplnYearsLang2(corpJob.optString("ExpInYearsLang2"));
                                    item.setSalaryLang1(corpJob.optString("SalaryLang1"));
                                    item.setSalaryLang2(corpJob.optString("SalaryLang2"));
                                    // Working districts are appended in array order; a job without
                                    // `WorkingDistricts` gets no districts added.
                                    JSONObject districtsJson = JSONUtil.getJSONObjectNoException(corpJob, "WorkingDistricts");
                                    if (districtsJson != null) {
                                        JSONArray districtArray = JSONUtil.getJSONArrayNoException(districtsJson, "District");
                                        for (int j = 0; j < districtArray.length(); j++) {
                                            JSONObject districtJson = districtArray.getJSONObject(j);
                                            item.addJobDistrict(new JobItemDistrict(districtJson.optString("NameLang1"), districtJson.optString("NameLang2")));
                                        }
                                    }
                                    result.addJob(item);
                                }
                            }
                        }
                        // Template block: its files become `RMSDetailFile` entries, and the
                        // optional topic titles and bodies are copied only when their keys exist.
                        JSONObject templatesJson = JSONUtil.getJSONObjectNoException(rmsDetail, "Templates");
                        if (templatesJson != null) {
                            JSONObject templateJson = JSONUtil.getJSONObjectNoException(templatesJson, "Template");
                            // A missing `Template` is replaced by an empty object, so the `Files`
                            // lookup and the `has()` checks below find nothing instead of
                            // dereferencing null.
                            if (templateJson == null) {
                                templateJson = new JSONObject();
                            }
                            JSONObject filesJson = JSONUtil.getJSONObjectNoException(templateJson, "Files");
                            if (filesJson != null) {
                                JSONArray fileArray = JSONUtil.getJSONArrayNoException(filesJson, "File");
                                ArrayList<RMSDetailFile> fileList = new ArrayList<>();
                                for (int i = 0; i < fileArray.length(); i++) {
                                    RMSDetailFile detailFile = new RMSDetailFile();
                                    JSONObject fileObj = fileArray.getJSONObject(i);
                                    detailFile.caption = fileObj.optString("Caption");
                                    detailFile.id = fileObj.optString("Id");
                                    detailFile.photoUrl = fileObj.optString("PhotoUrl");
                                    // `videoUrl` is assigned only when the key exists; files
                                    // without it keep whatever value `RMSDetailFile` starts with
                                    // for that field.
                                    if (fileObj.has("VideoUrl")) {
                                        detailFile.videoUrl = fileObj.optString("VideoUrl");
                                    }
                                    fileList.add(detailFile);
                                }
                                // The list replaces `detailFile` outright, even when the `File`
                                // array is empty.
                                result.detailFile = fileList;
                            }
                            // Each of the eight topic fields is set only when its key is present;
                            // otherwise the setter is not called and the field stays as it was.
                            if (templateJson.has("OtherTopicTitle1Lang1")) {
                                result.setOtherTopicTitle1Lang1(templateJson.optString("OtherTopicTitle1Lang1"));
                            }
                            if (templateJson.has("OtherTopicTitle1Lang2")) {
                                result.setOtherTopicTitle1Lang2(templateJson.optString("OtherTopicTitle1Lang2"));
                            }
                            if (templateJson.has("OtherTopicTitle2Lang1")) {
                                result.setOtherTopicTitle2Lang1(templateJson.optString("OtherTopicTitle2Lang1"));
                            }
                            if (templateJson.has("OtherTopicTitle2Lang2")) {
                                result.setOtherTopicTitle2Lang2(templateJson.optString("OtherTopicTitle2Lang2"));
                            }
                            if (templateJson.has("OtherTopicBody1Lang1")) {
                                result.setOtherTopicBody1Lang1(templateJson.optString("OtherTopicBody1Lang1"));
                            }
                            if (templateJson.has("OtherTopicBody1Lang2")) {
                                result.setOtherTopicBody1Lang2(templateJson.optString("OtherTopicBody1Lang2"));
                            }
                            if (templateJson.has("OtherTopicBody2Lang1")) {
                                result.setOtherTopicBody2Lang1(templateJson.optString("OtherTopicBody2Lang1"));
                            }
                            if (templateJson.has("OtherTopicBody2Lang2")) {
                                result.setOtherTopicBody2Lang2(templateJson.optString("OtherTopicBody2Lang2"));
                            }
                        }
                    }
                    // Returned even when `rmsDetail` was null, in which case no field has been
                    // set.
                    return result;
                }
            }
        } catch (JSONException e) {
            // Errors are only printed; the caller gets null and cannot tell a parse failure from a
            // response without RMS.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a whole detail response into a `RestaurantDetail`. When `Root.Data` is absent, the
     * result is a `RestaurantDetail` with no parsed fields; null is returned only when an
     * exception escapes, such as for malformed JSON. The same text is parsed a second time at the
     * end for the RMS section.
     */
    public static RestaurantDetail getPoiListFromJsonString(String jsonString) {
        RestaurantDetail aItem;
        try {
            JSONObject dataDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObject(new JSONObject(jsonString), "Root"), "Data");
            // Created before the `Data` check, so a response lacking `Data` still yields a
            // non-null object.
            aItem = new RestaurantDetail();

            if (dataDict != null) {
                JSONObject poiDetail = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(dataDict, "Pois"), "Poi");

                if (poiDetail != null) {
                    // Identity, status, award and bookmark count are kept as raw strings;
                    // `optString` yields the empty string for any missing key.
                    aItem.poiId = poiDetail.optString("Id");
                    aItem.poiUrlLang1 = poiDetail.optString("PoiUrl");
                    aItem.poiUrlLang2 = poiDetail.optString("PoiUrlLang2");
                    aItem.statusId = poiDetail.optString("Status");
                    aItem.statusLang1 = poiDetail.optString("StatusText");
                    aItem.statusLang2 = poiDetail.optString("StatusTextLang2");
                    aItem.awardStatus = poiDetail.optString("AwardStatus");
                    aItem.bookmarkCount = poiDetail.optString("BookmarkCount");
                    // The award voting URLs are assigned only when present, so absent keys leave
                    // those fields at their defaults rather than at an empty string.
                    if (poiDetail.has("AwardVotingUrl1"))
                        aItem.awardVotingUrl1 = poiDetail.optString("AwardVotingUrl1");
                    if (poiDetail.has("AwardVotingUrl2"))
                        aItem.awardVotingUrl2 = poiDetail.optString("AwardVotingUrl2");
                    aItem.nameLang1 = poiDetail.optString("NameLang1");
                    aItem.nameLang2 = poiDetail.optString("NameLang2");
                    String phoneStr = poiDetail.optString("Phone");
                    if (poiDetail.has("PostalCode")) {
                        aItem.postalCode = poiDetail.optString("PostalCode");
                    }

                    // Phone text is split into individual numbers: slashes first become commas,
                    // then the string is split on commas and each piece is trimmed. Example:
                    // "123/456, 789" becomes "123,456, 789" and then ["123", "456", "789"]. A
                    // missing `Phone` gives `optString`'s empty string, so the list holds one
                    // empty entry.
                    aItem.phoneArray = new ArrayList<>();
                    String defaultSplitter = ",";
                    if (phoneStr.contains("/")) {
                        phoneStr = phoneStr.replace("/", defaultSplitter);
                    }
                    if (phoneStr.contains(defaultSplitter)) {
                        // `String.split` drops trailing empty pieces but keeps leading and inner
                        // ones: "123," yields ["123"], while ",123" yields ["", "123"].
                        String[] splittedStr = phoneStr.split(defaultSplitter);
                        for (int i = 0; i < splittedStr.length; i++) {
                            String no = splittedStr[i].trim();
                            aItem.phoneArray.add(no);
                        }
                    } else {
                        String no = phoneStr.trim();
                        aItem.phoneArray.add(no);
                    }

                    // The promotion names come from an optional nested object, but the table-map
                    // URLs are read from the Poi itself either way.
                    JSONObject tableMapDict = JSONUtil.getJSONObjectNoException(poiDetail, "TableMapPromotionPoi");
                    if (tableMapDict != null) {
                        aItem.tableMapPromotionLang1 = tableMapDict.optString("NameLang1");
                        aItem.tableMapPromotionLang2 = tableMapDict.optString("NameLang2");
                    }
                    aItem.tableMapUrlLang1 = poiDetail.optString("TableMapUrlLang1");
                    aItem.tableMapUrlLang2 = poiDetail.optString("TableMapUrlLang2");

                    // Only the single `District` object under `Districts` is read; its `RegionId`
                    // is stored alongside the two names.
                    JSONObject districtsDict = JSONUtil.getJSONObjectNoException(poiDetail, "Districts");
                    if (districtsDict != null) {
                        JSONObject districtDict = JSONUtil.getJSONObjectNoException(districtsDict, "District");
                        if (districtDict != null) {
                            aItem.districtLang1 = districtDict.optString("NameLang1");
                            aItem.districtLang2 = districtDict.optString("NameLang2");
                            aItem.DistrictRegionId = districtDict.optString("RegionId");
                        }
                    }
                    aItem.addressLang1 = poiDetail.optString("AddressLang1");
                    aItem.addressLang2 = poiDetail.optString("AddressLang2");
                    aItem.infoLang1 = poiDetail.optString("InfoLang1");
                    aItem.infoLang2 = poiDetail.optString("InfoLang2");

                    // Price is kept as text next to its two localized range descriptions; no
                    // numeric parsing happens here.
                    aItem.price = poiDetail.optString("Price");
                    aItem.priceRangeLang1 = poiDetail.optString("PriceDescription");
                    aItem.priceRangeLang2 = poiDetail.optString("PriceDescriptionLang2");

                    // Opening hours, other payments, directions and seat count live in a nested
                    // `RestaurantDetail` object and stay unset when it is absent.
                    JSONObject poiDetailDict = JSONUtil.getJSONObjectNoException(poiDetail, "RestaurantDetail");
                    if (poiDetailDict != null) {
                        aItem.hourInfoLang1 = poiDetailDict.optString("HourInfoLang1");
                        aItem.hourInfoLang2 = poiDetailDict.optString("HourInfoLang2");
                        aItem.otherHourInfoLang1 = poiDetailDict.optString("OtherHourInfoLang1");
                        aItem.otherHourInfoLang2 = poiDetailDict.optString("OtherHourInfoLang2");
                        aItem.otherPayment = poiDetailDict.optString("OtherPayments");
                        aItem.directionLang1 = poiDetailDict.optString("DirectionLang1");
                        aItem.directionLang2 = poiDetailDict.optString("DirectionLang2");

                        aItem.seatCount = poiDetailDict.optString("SeatCount");
                    }

                    JSONObject thumbnailDict = JSONUtil.getJSONObjectNoException(poiDetail, "Thumbnails");
                    if (thumbnailDict != null) {
                        JSONArray thumbnailPhotoDict = JSONUtil.getJSONArrayNoException(thumbnailDict, "Photo");
                        if (thumbnailPhotoDict != null) {
                            // Each `Photo` entry becomes one `PhotoDetail` appended to
                            // `thumbnailArray`, whether or not it has a usable photo id.
                            for (int i = 0; i < thumbnailPhotoDict.length(); i++) {
                                JSONObject aThumbnail = thumbnailPhotoDict.optJSONObject(i);

                                PhotoDetail thumbnailPhoto = new PhotoDetail();

                                thumbnailPhoto.photoId = aThumbnail.optString("Id");
                                thumbnailPhoto.reviewId = aThumbnail.optString("ReviewId");

                                // Caption and URLs are copied only for a non-empty photo id other
                                // than "0"; the ids, submit time and author fields are filled
                                // regardless.
                                if (!StringUtil.isStringEmpty(thumbnailPhoto.photoId) && !thumbnailPhoto.photoId.equals("0")) {
                                    thumbnailPhoto.photoCaption = aThumbnail.optString("Caption");
                                    thumbnailPhoto.photoUrlSquare = aThumbnail.optString("UrlSquare");
                                    thumbnailPhoto.photoUrlThumbnail = aThumbnail.optString("UrlThumbnail");
                                    thumbnailPhoto.photoUrlLarge = aThumbnail.optString("UrlLarge");
                                }

                                // The submit-time key is either `SubmitTimeText1` or
                                // `SubmitTimeText2`, as chosen by `LanguageUtil.localizedContent`.
                                thumbnailPhoto.photoSubmitTime = aThumbnail.optString(LanguageUtil.localizedContent("SubmitTimeText1", "SubmitTimeText2"));

                                // authors
                                JSONObject usersElement = JSONUtil.getJSONObjectNoException(aThumbnail, "Users");
                                // Author details come from a single `User` object under `Users`;
                                // without it the author fields stay unset.
                                if (usersElement != null) {
                                    JSONObject userElement = JSONUtil.getJSONObjectNoException(usersElement, "User");
                                    if (userElement != null) {
                                        thumbnailPhoto.userId = userElement.optString("Id");
                                        thumbnailPhoto.userName = userElement.optString("UserName");
                                        thumbnailPhoto.userPhotoIcon = userElement.optString("PhotoIcon");
                                        thumbnailPhoto.userReviewCount = userElement.optString("ReviewCount");
                                        thumbnailPhoto.userGrade = userElement.optString("UserGrade");
                                    }
                                }

                                aItem.thumbnailArray.add(thumbnailPhoto);
                            }
                        }
                    }

                    // Payment names are gathered per language and joined with a region-specific
                    // separator: hk joins Lang1 with 、 and Lang2 with ", ", tw uses 、 for both,
                    // and every other region uses ", ". Example outside hk and tw: Cash and Visa
                    // become "Cash, Visa".
                    JSONObject paymentsDict = JSONUtil.getJSONObjectNoException(poiDetail, "Payments");
                    if (paymentsDict != null) {
                        JSONArray paymentArray = JSONUtil.getJSONArrayNoException(paymentsDict, "Payment");
                        List<String> tmpList1 = new ArrayList<>();
                        List<String> tmpList2 = new ArrayList<>();
                        if (paymentArray != null) {
                            for (int i = 0; i < paymentArray.length(); i++) {
                                JSONObject aDict = paymentArray.optJSONObject(i);
                                tmpList1.add(aDict.optString("NameLang1"));
                                tmpList2.add(aDict.optString("NameLang2"));
                            }
                        }
                        // Reached even when the `Payment` array is missing, in which case both
                        // fields are joined from empty lists.
                        if (Constants.REGION.equals("hk")) {
                            aItem.paymentListLang1 = StringUtil.joinList(tmpList1, "、");
                            aItem.paymentListLang2 = StringUtil.joinList(tmpList2, ", ");
                        } else if (Constants.REGION.equals("tw")) {
                            aItem.paymentListLang1 = StringUtil.joinList(tmpList1, "、");
                            aItem.paymentListLang2 = StringUtil.joinList(tmpList2, "、");
                        } else {
                            aItem.paymentListLang1 = StringUtil.joinList(tmpList1, ", ");
                            aItem.paymentListLang2 = StringUtil.joinList(tmpList2, ", ");
                        }
                    }

                    JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(poiDetail, "Categories");
                    if (categoriesDict != null) {
                        JSONArray categoryArray = JSONUtil.getJSONArrayNoException(categoriesDict, "Category");
                        List<String> tmpList1 = new ArrayList<>();
                        List<String> tmpList2 = new ArrayList<>();
                        if (categoryArray != null) {
                            for (int i = 0; i < categoryArray.length(); i++) {
                                JSONObject aDict = categoryArray.optJSONObject(i);
                                tmpList1.add(aDict.optString("NameLang1"));
                                tmpList2.add(aDict.optString("NameLang2"));
                            }
                        }
                        // The category separator is a string resource read through the application
                        // context, so this line needs `NorvitixApp.getContext()` to be available;
                        // the same separator is used for both languages.
                        aItem.categoryListLang1 = StringUtil.joinList(tmpList1, NorvitixApp.getContext().getResources().getString(2131165596));
                        aItem.categoryListLang2 = StringUtil.joinList(tmpList2, NorvitixApp.getContext().getResources().getString(2131165596));
                    }

                    JSONObject photoDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(poiDetail, "DoorPhotos"), "DoorPhoto");
                    if (photoDict != null) {
                        String doorPhotoId = photoDict.optString("DoorPhotoId");
                        // An id of "0" skips the large door photo URL; a missing id reads as the
                        // empty string, which is not "0", so the URL is still read.
                        if (!doorPhotoId.equals("0")) {
                            aItem.doorPhotoLarge = photoDict.optString("UrlLarge");
                        }
                    }

                    // Counts and scores also stay as strings, so a missing key gives "" rather
                    // than 0.
                    aItem.reviewCount = poiDetail.optString("ReviewCount");
                    aItem.photoCount = poiDetail.optString("PhotoCount");
                    aItem.scoreOverall = poiDetail.optString("ScoreOverall");
                    aItem.scoreSmile = poiDetail.optString("ScoreSmile");
                    aItem.scoreOk = poiDetail.optString("ScoreOK");
                    aItem.scoreCry = poiDetail.optString("ScoreCry");
                    aItem.orLikeOverall = poiDetail.optString("NorviTixLikeOverall");
                    // An empty like count is normalised to "0", so this field is never left as the
                    // empty string `optString` returns for a missing key.
                    if (StringUtil.isStringEmpty(aItem.orLikeOverall))
                        aItem.orLikeOverall = "0";

                    // `IsVirtualPoi` is stored as text and is not interpreted here.
                    aItem.isVirtual = poiDetail.optString("IsVirtualPoi");

                    // map position
                    aItem.mapZoom = NumberUtil.tryParseFloat(poiDetail.optString("MapZoom"), 0.0F);
                    // Latitude and longitude, like the zoom above, are parsed with 0.0F passed as
                    // the fallback value for text that does not parse.
                    aItem.mapLatitude = NumberUtil.tryParseFloat(poiDetail.optString("MapLatitude"), 0.0F);
                    aItem.mapLongitude = NumberUtil.tryParseFloat(poiDetail.optString("MapLongitude"), 0.0F);

                    JSONObject tagsDict = JSONUtil.getJSONObjectNoException(poiDetail, "Tags");
                    if (tagsDict != null) {
                        JSONArray tagArray = JSONUtil.getJSONArrayNoException(tagsDict, "Tag");
                        if (tagArray != null) {
                            List<String> tmpList = new ArrayList<>();
                            // The tag name key is picked once, before the loop, through
                            // `LanguageUtil.localizedContent`; tags whose name under that key is
                            // empty are skipped.
                            String grabString = LanguageUtil.localizedContent("NameLang1", "NameLang2");
                            for (int i = 0; i < tagArray.length(); i++) {
                                JSONObject aDict = tagArray.optJSONObject(i);
                                String tagName = aDict.optString(grabString);
                                if (!StringUtil.isStringEmpty(tagName))
                                    tmpList.add(tagName);
                            }
                            String joinString;
                            // Separator by region: in hk the separator itself is chosen by
                            // `localizedContent`, tw always uses 、, and other regions use ", ".
                            // Example outside hk and tw: tags A, an empty name and B give "A, B".
                            if (Constants.REGION.equals("hk")) {
                                joinString = LanguageUtil.localizedContent("、", ", ");
                            } else if (Constants.REGION.equals("tw")) {
                                joinString = "、";
                            } else {
                                joinString = ", ";
                            }
                            aItem.tagsList = StringUtil.joinList(tmpList, joinString);
                        }
                    }

                    // Popular tags always use the `TagName` key, then follow the same empty-skip
                    // and region separator rules as the tags above.
                    JSONObject popularTagsDict = JSONUtil.getJSONObjectNoException(poiDetail, "PopularTags");
                    if (popularTagsDict != null) {
                        JSONArray popularTagArray = JSONUtil.getJSONArrayNoException(popularTagsDict, "PopularTag");
                        if (popularTagArray != null) {
                            List<String> tmpList = new ArrayList<>();
                            for (int i = 0; i < popularTagArray.length(); i++) {
                                JSONObject aDict = popularTagArray.optJSONObject(i);
                                String tagName = aDict.optString("TagName");
                                if (!StringUtil.isStringEmpty(tagName))
                                    tmpList.add(tagName);
                            }
                            String joinString;
                            if (Constants.REGION.equals("hk")) {
                                joinString = LanguageUtil.localizedContent("、", ", ");
                            } else if (Constants.REGION.equals("tw")) {
                                joinString = "、";
                            } else {
                                joinString = ", ";
                            }
                            aItem.popularTagsList = StringUtil.joinList(tmpList, joinString);
                        }
                    }

                    // Each `Condition` entry that is a JSON object becomes a `ConditionItem`;
                    // `optJSONObject` returns null for other entries, which are skipped.
                    JSONObject conditionsDict = JSONUtil.getJSONObjectNoException(poiDetail, "Conditions");
                    if (conditionsDict != null) {
                        JSONArray conditionArray = JSONUtil.getJSONArrayNoException(conditionsDict, "Condition");
                        if (conditionArray != null) {
                            for (int i = 0; i < conditionArray.length(); i++) {
                                JSONObject aDict = conditionArray.optJSONObject(i);
                                if (aDict != null) {
                                    ConditionItem aCondition = new ConditionItem();
                                    aCondition.conditionNameLang1 = aDict.optString("NameLang1");
                                    aCondition.conditionNameLang2 = aDict.optString("NameLang2");
                                    aCondition.conditionDescLang1 = aDict.optString("Description");
                                    aCondition.conditionDescLang2 = aDict.optString("DescriptionLang2");
                                    aItem.conditionArray.add(aCondition);
                                }
                            }
                        }
                    }

                    JSONObject noticesDict = JSONUtil.getJSONObjectNoException(poiDetail, "NoticeBoards");
                    if (noticesDict != null) {
                        JSONArray noticeArray = JSONUtil.getJSONArrayNoException(noticesDict, "NoticeBoard");
                        if (noticeArray != null) {
                            for (int i = 0; i < noticeArray.length(); i++) {
                                JSONObject noticeDict = noticeArray.optJSONObject(i);
                                if (noticeDict != null) {
                                    NoticeDetail aNotice = new NoticeDetail();
                                    aNotice.noticeId = noticeDict.optString("NoticeId");
                                    aNotice.noticeTitle = noticeDict.optString("NoticeTitle");
                                    aNotice.noticeBody = noticeDict.optString("NoticeBody");
                                    aNotice.noticeLanguage = noticeDict.optString("NoticeLanguage");
                                    aNotice.noticePublishTime = noticeDict.optString("PublishTime");
                                    // `showNoticeFlag` holds `NoticeCountOf14Days` as text; it is
                                    // not interpreted here.
                                    aNotice.showNoticeFlag = noticeDict.optString("NoticeCountOf14Days");

                                    JSONObject noticePhotosDict = JSONUtil.getJSONObjectNoException(noticeDict, "Photos");
                                    // Medium and large URLs are appended in the same step, so
                                    // index i of both arrays belongs to the same photo.
                                    JSONArray photoArray = JSONUtil.getJSONArrayNoException(noticePhotosDict, "Photo");
                                    if (photoArray != null) {
                                        for (int j = 0; j < photoArray.length(); j++) {
                                            JSONObject aDict = photoArray.optJSONObject(j);
                                            if (aDict != null) {
                                                String urlMedium = aDict.optString("UrlMedium");
                                                String urlLarge = aDict.optString("UrlLarge");
                                                aNotice.noticeUrlMediumArray.add(urlMedium);
                                                aNotice.noticeUrlLargeArray.add(urlLarge);
                                            }
                                        }
                                    }
                                    aItem.noticeArray.add(aNotice);
                                }
                            }
                        }
                    }

                    // Coupons copy ids, titles and flags as raw strings; the thumbnail comes from
                    // the coupon's own `DoorPhotos` block and is skipped when its `DoorPhotoId` is
                    // "0".
                    JSONObject couponsDict = JSONUtil.getJSONObjectNoException(poiDetail, "Coupons");
                    if (couponsDict != null) {
                        JSONArray couponArray = JSONUtil.getJSONArrayNoException(couponsDict, "Coupon");
                        if (couponArray != null) {
                            for (int i = 0; i < couponArray.length(); i++) {
                                JSONObject couponDict = couponArray.optJSONObject(i);
                                if (couponDict != null) {
                                    CouponDetail aCoupon = new CouponDetail();
                                    aCoupon.couponId = couponDict.optString("Id");
                                    aCoupon.couponTitleLang1 = couponDict.optString("TitleLang1");
                                    aCoupon.couponTitleLang2 = couponDict.optString("TitleLang2");
                                    aCoupon.couponType = couponDict.optString("CouponType");
                                    aCoupon.isMobileCoupon = couponDict.optString("IsMobileAccepted");

                                    JSONObject couponPhotosDict = JSONUtil.getJSONObjectNoException(couponDict, "DoorPhotos");
                                    JSONObject couponPhotoDict = JSONUtil.getJSONObjectNoException(couponPhotosDict, "DoorPhoto");
                                    if (couponPhotoDict != null) {
                                        String doorPhotoId = couponPhotoDict.optString("DoorPhotoId");
                                        if (!doorPhotoId.equals("0")) {
                                            aCoupon.couponThumbnail = couponPhotoDict.optString("UrlSmall");
                                        }
                                    }

                                    aCoupon.isGuest = couponDict.optString("IsGuest");

                                    aItem.couponArray.add(aCoupon);
                                }
                            }
                        }
                    }

                    // Listings keep their title, description, thumbnail and `Type` as text, in
                    // array order.
                    JSONObject listingsDict = JSONUtil.getJSONObjectNoException(poiDetail, "Listings");
                    if (listingsDict != null) {
                        JSONArray listingArray = JSONUtil.getJSONArrayNoException(listingsDict, "Listing");
                        if (listingArray != null) {
                            for (int i = 0; i < listingArray.length(); i++) {
                                JSONObject listingDict = listingArray.optJSONObject(i);
                                if (listingDict != null) {
                                    ListingItem aListing = new ListingItem();
                                    aListing.listingTitle = listingDict.optString("ThemeTitle");
                                    aListing.listingDesc = listingDict.optString("Description");
                                    aListing.listingThumbnail = listingDict.optString("UrlThumbnail");
                                    aListing.listingType = listingDict.optString("Type");
                                    aItem.listingArray.add(aListing);
                                }
                            }
                        }
                    }

                    JSONObject promotionsDict = JSONUtil.getJSONObjectNoException(poiDetail, "PromotionPois");
                    if (promotionsDict != null) {
                        // The whole `PromotionPois` block is written to the debug log before it is
                        // parsed.
                        Log.d("RestaurantDetailManager", "promotionsDict :" + promotionsDict.toString());
                        JSONArray promotionArray = JSONUtil.getJSONArrayNoException(promotionsDict, "PromotionPoi");
                        if (promotionArray != null) {
                            for (int i = 0; i < promotionArray.length(); i++) {
                                JSONObject promotionDict = promotionArray.optJSONObject(i);
                                if (promotionDict != null) {
                                    PromotionObject pObj = new PromotionObject();
                                    pObj.promotionId = promotionDict.optString("PromotionId");
                                    pObj.promotionDescLang1 = promotionDict.optString("DescriptionLang1");
                                    pObj.promotionDescLang2 = promotionDict.optString("DescriptionLang2");
                                    pObj.promotionUrl = promotionDict.optString("PromotionUrl");
                                    pObj.promotionUrlLang2 = promotionDict.optString("PromotionUrlLang2");
                                    aItem.promotionArray.add(pObj);
                                }
                            }
                        }
                    }
                }

                // recommend POI details if available
                JSONObject recPoisDict = JSONUtil.getJSONObjectNoException(dataDict, "SameCuisineListPois");
                // The same-cuisine recommendation is read from `Data`, not from the Poi, so it is
                // filled even when the Poi is missing. Only one `Poi` object under
                // `SameCuisineListPois` is read.
                if (recPoisDict != null) {
                    JSONObject recPoiDetail = JSONUtil.getJSONObjectNoException(recPoisDict, "Poi");

                    if (recPoiDetail != null) {
                        aItem.recPoiId = recPoiDetail.optString("Id");
                        aItem.recNameLang1 = recPoiDetail.optString("NameLang1");
                        aItem.recNameLang2 = recPoiDetail.optString("NameLang2");
                        aItem.recPriceRangeLang1 = recPoiDetail.optString("PriceDescription");
                        aItem.recPriceRangeLang2 = recPoiDetail.optString("PriceDescriptionLang2");

                        JSONArray categoryArray = JSONUtil.getJSONArrayNoException(JSONUtil.getJSONObjectNoException(recPoiDetail, "Categories"), "Category");
                        // `count` advances only for object entries and limits how many category
                        // names are shown. The first sets the text, the second is appended after a
                        // region separator, the third only adds "...", and later ones are ignored.
                        // Example outside hk and tw with A, B, C, D: "A, B...". In hk, Lang1 gets
                        // "A、B..." while Lang2 gets "A, B..."; in tw, Lang1's separator is "、 "
                        // with a trailing space.
                        int count = 1;
                        if (categoryArray != null) {
                            for (int i = 0; i < categoryArray.length(); i++) {
                                JSONObject categoryDict = categoryArray.optJSONObject(i);
                                if (categoryDict != null) {

                                    switch (count) {
                                        case 1:
                                            aItem.recCategoryListLang1 = categoryDict.optString("NameLang1");
                                            aItem.recCategoryListLang2 = categoryDict.optString("NameLang2");
                                            break;
                                        case 2:
                                            if (Constants.REGION.equals("hk")) {
                                                aItem.recCategoryListLang1 += ("、" + categoryDict.optString("NameLang1"));
                                                aItem.recCategoryListLang2 += (", " + categoryDict.optString("NameLang2"));
                                            } else if (Constants.REGION.equals("tw")) {
                                                aItem.recCategoryListLang1 += ("、 " + categoryDict.optString("NameLang1"));
                                                aItem.recCategoryListLang2 += ("、" + categoryDict.optString("NameLang2"));
                                            } else {
                                                aItem.recCategoryListLang1 += (", " + categoryDict.optString("NameLang1"));
                                                aItem.recCategoryListLang2 += (", " + categoryDict.optString("NameLang2"));
                                            }
                                            break;
                                        case 3:
                                            aItem.recCategoryListLang1 += ("...");
                                            aItem.recCategoryListLang2 += ("...");
                                            break;
                                        default:
                                            break;
                                    }
                                    count++;
                                }
                            }
                        }

                        // The recommendation's district and square door photo follow the same
                        // rules as the main POI: the photo URL is skipped only when `DoorPhotoId`
                        // is "0".
                        JSONObject districtDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(recPoiDetail, "Districts"), "District");
                        if (districtDict != null) {
                            aItem.recDistrictLang1 = districtDict.optString("NameLang1");
                            aItem.recDistrictLang2 = districtDict.optString("NameLang2");
                        }

                        JSONObject photoDict = JSONUtil.getJSONObjectNoException(JSONUtil.getJSONObjectNoException(recPoiDetail, "DoorPhotos"), "DoorPhoto");
                        if (photoDict != null) {
                            String doorPhotoId = photoDict.optString("DoorPhotoId");
                            if (!doorPhotoId.equals("0")) {
                                aItem.recDoorPhotoSquare = photoDict.optString("UrlSquare");
                            }
                        }
                    }
                }


                // User bookmark state is read from `Data` alongside the recommendation, and like
                // it only when `Data` exists.
                parseUserInfoInPoiDetail(aItem, dataDict);
            }

            // Parses the whole string a second time for the RMS block; a null here, from a missing
            // RMS key or any RMS parse error, does not fail the main result.
            aItem.rMSDetail = getRMSDetailFromJsonString(jsonString);

            return aItem;
        } catch (JSONException je) {
            je.printStackTrace();
            // Failures are printed and logged; the null return covers both malformed JSON and any
            // runtime error hit while walking the tree.
            Log.d("RestaurantDetailManager", je.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RestaurantDetailManager", e.toString());
        }

        return null;
    }

    /**
     * Returns null both for an unknown id and for an id cached with a null value.
     */
    public static RestaurantDetail getCache(String id) {
        if (RestaurantDetailCache.containsKey(id)) {
            return RestaurantDetailCache.get(id);
        } else {
            return null;
        }
    }

    /**
     * Drops every cached detail; the pending and deleted-bookmark id lists are left untouched.
     */
    public static void clearCache() {
        Log.d("RestaurantDetailManager", "or.poi.getdetail -- clear cache");
        RestaurantDetailCache.clear();
    }

    /**
     * A null id is ignored, so an entry stored under a null key by `cacheDetail` can only be
     * removed by `clearCache`; an unknown id makes `remove` a no-op.
     */
    public static void clearSpecificCache(String id) {
        if (id != null) {
            RestaurantDetail detail = RestaurantDetailCache.remove(id);
        }
    }

    /**
     * Stores or replaces the entry for `id`; nothing here expires entries, so they live until
     * `clearSpecificCache` or `clearCache` removes them.
     */
    public static void cacheDetail(String id, RestaurantDetail detail) {
        RestaurantDetailCache.put(id, detail);
    }

    /**
     * Copies bookmark state from `Data.User` into a `User` attached to the given detail; without
     * that block `restaurantDetail.user` is left as it was. All four values are kept as raw
     * strings.
     */
    private static void parseUserInfoInPoiDetail(RestaurantDetail restaurantDetail, JSONObject dataDict) {
        JSONObject userDict = JSONUtil.getJSONObjectNoException(dataDict, "User");
        if (userDict != null) {
            String bookmarkType = userDict.optString("BookmarkType");
            String isbookmarked = userDict.optString("Isbookmarked");
            String ssoUserId = userDict.optString("SSOUserId");
            String userId = userDict.optString("UserId");
            // `User` is an inner class, so it is created through the enclosing detail instance it
            // belongs to.
            RestaurantDetail.User user = restaurantDetail.new User();
            user.bookmarkType = bookmarkType;
            user.isbookmarked = isbookmarked;
            user.ssoUserId = ssoUserId;
            user.userId = userId;
            restaurantDetail.user = user;
        }
    }


    /**
     * Null ids are dropped; the same id may be added more than once, and each entry makes
     * `getRestaurantOverview` use the flagged task constructor for that id.
     */
    public static void addDeletedBookmarkedPoiList(String poi) {
        if (poi != null) {
            deletedBookmarkedPoiList.add(poi);
        }
    }

    /**
     * Returns the live static list, not a copy, so ids that callers add here change which overview
     * requests get the flagged task; this class never writes to the list itself.
     */
    public static List<String> getPendingForceRefreshList() {
        return pendingForceRefreshSR2PoiList;
    }

    /**
     * Also returns the live list; since this class never removes entries, removing an id through
     * this reference is what stops it flagging later overview requests.
     */
    public static List<String> deletedBookmarkedPoiList() {
        return deletedBookmarkedPoiList;
    }


}
