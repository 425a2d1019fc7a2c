/*
 * Builds signed API requests for the user's bookmarks (page of bookmarked POIs, delete, add,
 * existence check, category list). Each request is launched at once as an ORAPIGetTask that
 * reports to the caller's callback. The matching parsers turn the JSON responses under Root → Data
 * into model objects. saveBookmarkPoiListFromJSONString caches the bookmark categories in a local
 * SQLite table "Bookmark_Cate", and getBookmarkCategoryListWithKeyword searches that table, so the
 * save must have run before the search. Two static strings, the current search condition and the
 * last share source, are held for other screens through plain getters and setters.
 */
package com.norvitix.android.cn.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.api.response.BookmarkResponse;
import com.norvitix.android.cn.api.response.SearchResult;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.poi_detail.BookmarkCate;
import com.norvitix.android.cn.model.poi_detail.RestaurantListItem;
import com.norvitix.android.cn.model.search.SearchItem;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LanguageUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.NumberUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkManager {
    /**
     * Held statically, so one value is shared by every caller for the life of the process. It is
     * null until setSearchCondition is called.
     */
    static private String curSearchCondition = null;
    /**
     * Starts as "btmBar" and keeps whatever setLastShareSource last stored.
     */
    private static String lastShareSource = "btmBar";


    public static String getSearchCondition() {
        return curSearchCondition;
    }
    public static void setSearchCondition(String keyword) {
        curSearchCondition = keyword;
    }

    /**
     * Requests one page of the user's bookmarked POIs and returns the already-started task. The
     * result reaches aCallback asynchronously, and getBookmarkPoiListFromJSONString can parse its
     * JSON.
     */
    public static ORAPITask getBookmarkRestaurantWithPage(Context context, int aPage, String aBookmarkIds, boolean isShowLoading, ORAPITaskCallback aCallback) {
        ORAPIGetTask result = null;

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix(false);
        aWrapper.addParam("method", "or.user.bookmark.poi.getlist");
        aWrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"), true);
        aWrapper.addParam("ret_info", "default,addr");
        // The page size is fixed at 20, and aPage is passed through unchanged.
        aWrapper.addParam("per_page", 20);
        aWrapper.addParam("page", aPage);
        // aBookmarkIds is a preformatted string of extra parameters that addParams takes as a
        // whole.
        aWrapper.addParams(aBookmarkIds);

        // The signature is computed only after every other parameter is in the wrapper, and it is
        // added last. A parameter added after this line would not be covered by api_sig.
        aWrapper.addParam("api_sig", aWrapper.getSign());
        result = new ORAPIGetTask(aCallback, isShowLoading, context);
        result.execute(aWrapper.getApiUrl());

        return result;
    }

    /**
     * Asks the server to remove one POI from the user's bookmarks. It uses the same build, sign
     * and execute sequence as the other request methods.
     */
    public static ORAPITask deleteBookmarkRestaurant(Context context, String aPoiId, boolean isShowLoading, ORAPITaskCallback aCallback) {
        ORAPIGetTask result = null;

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix(false);
        aWrapper.addParam("method", "or.user.bookmark.poi.delete");
        aWrapper.addParam("poi_id", aPoiId);
        aWrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"), true);

        aWrapper.addParam("api_sig", aWrapper.getSign());
        result = new ORAPIGetTask(aCallback, isShowLoading, context);
        result.execute(aWrapper.getApiUrl());

        return result;
    }

    /**
     * Fetches the user's bookmark categories. It uses the no-argument wrapper factory, while the
     * POI list, delete and add requests pass false.
     */
    public static ORAPITask getBookmarkCategoryList(Context context, boolean isShowLoading, ORAPITaskCallback aCallback) {
        ORAPIGetTask result = null;

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix();
        aWrapper.addParam("method", "or.user.bookmark.category.getlist");
        aWrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"), true);

        aWrapper.addParam("api_sig", aWrapper.getSign());
        result = new ORAPIGetTask(aCallback, isShowLoading, context);
        result.execute(aWrapper.getApiUrl());

        return result;
    }

    /**
     * Adds a POI to the given bookmark categories, or edits an existing bookmark. The categories
     * are given as one string in aCateIds.
     */
    public static ORAPITask addBookmarkRestaurantWithPoiId(Context context, String aPoiId, String aCateIds, boolean isPublic, boolean isEdit, boolean isShowLoading, ORAPITaskCallback aCallback) {
        ORAPIGetTask result = null;

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix(false);
        aWrapper.addParam("method", "or.user.bookmark.poi.add");
        // The language parameter is sent only when CurrentRegion is "0". Language "1" sends an
        // empty lang value, and any other language sends "en".
        if (SettingManager.getStringFromPreference("CurrentRegion").equals("0")){
            aWrapper.addParam("lang", SettingManager.getStringFromPreference("CurrentLanguage").equals("1") ? "" : "en");
        }
        aWrapper.addParam("poi_id", aPoiId);
        aWrapper.addParam("category_ids", aCateIds);

        // The server receives the boolean flags as the strings "1" and "0".
        aWrapper.addParam("is_public", isPublic ? "1" : "0");
        aWrapper.addParam("is_edit", isEdit ? "1" : "0");
        aWrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"), true);

        aWrapper.addParam("api_sig", aWrapper.getSign());
        result = new ORAPIGetTask(aCallback, isShowLoading, context);
        result.execute(aWrapper.getApiUrl());

        return result;
    }

    /**
     * Checks whether a POI is already bookmarked. getBookmarkStatusFromJSONString parses the
     * response.
     */
    public static ORAPITask checkBookmarkStatusWithPoiId(Context context, String aPoiId, boolean isShowLoading, ORAPITaskCallback aCallback) {
        ORAPIGetTask result = null;

        ApiWrapper aWrapper = ORAPILib.getApiWrapperWithPrefix();
        aWrapper.addParam("method", "or.user.bookmark.poi.checkexist");
        aWrapper.addParam("poi_id", aPoiId);
        aWrapper.addParam("auth_token", SettingManager.getStringFromPreference("NorviTixUserToken"), true);

        aWrapper.addParam("api_sig", aWrapper.getSign());
        result = new ORAPIGetTask(aCallback, isShowLoading, context);
        result.execute(aWrapper.getApiUrl());

        return result;
    }

    /**
     * Returns null when parsing fails. A response without Root yields an empty BookmarkResponse,
     * with no ids and an empty cateList. The parsed cateList lets the caller see the user's
     * categories alongside the POI's current CategoryIds.
     */
    public static BookmarkResponse getBookmarkStatusFromJSONString(String aJsonString) {
        BookmarkResponse result = new BookmarkResponse();

        try {
            JSONObject bookmarkStatusDict = JSONUtil.getJSONObject(new JSONObject(aJsonString), "Root");
            if (bookmarkStatusDict != null) {
                JSONObject bookmarkDataDict = JSONUtil.getJSONObjectNoException(bookmarkStatusDict, "Data");

                JSONObject userDict = JSONUtil.getJSONObjectNoException(bookmarkDataDict, "User");
                if (userDict != null) {
                    result.userId = userDict.optString("Id");
                }

                JSONObject poiDict = JSONUtil.getJSONObjectNoException(bookmarkDataDict, "Poi");
                if (poiDict != null) {
                    result.poiId = poiDict.optString("Id");
                    result.poiIsBookmarkExist = poiDict.optString("IsBookmarkExist");
                    result.poiIsPublic = poiDict.optString("IsPublic");
                    result.poiCategoryIds = poiDict.optString("CategoryIds");
                }

                JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(bookmarkDataDict, "Categories");
                if (categoriesDict != null) {
                    JSONArray cateArray = JSONUtil.getJSONArrayNoException(categoriesDict, "Category");

                    if (cateArray != null) {
                        for(int i = 0; i < cateArray.length(); i++) {
                            // If an array element is not a JSON object, cateDict is null and the
                            // next line throws a NullPointerException. The generic catch below
                            // catches it, and the whole result becomes null.
                            JSONObject cateDict = cateArray.optJSONObject(i);
                            BookmarkCate aCate = new BookmarkCate();
                            aCate.bookmarkCateId = cateDict.optString("CategoryId");
                            aCate.bookmarkCateLang1 = cateDict.optString("NameLang1");
                            aCate.bookmarkCateLang2 = cateDict.optString("NameLang2");

                            result.cateList.add(aCate);
                        }
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
            // Callers can tell failure (null) from a well-formed reply with no data (an empty
            // object).
            result = null;
        } catch(Exception e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
            result = null;
        }

        return result;
    }

    /**
     * Converts the Pois → Poi array into list items. A missing level gives an empty list, and any
     * exception gives null, so callers must handle both.
     */
    public static List<RestaurantListItem> getBookmarkPoiListFromJSONString(String aJsonString) {
        List<RestaurantListItem> itemList = new ArrayList<RestaurantListItem>();

        try {
            JSONObject bookmarkListDict = JSONUtil.getJSONObject(new JSONObject(aJsonString), "Root");
            if (bookmarkListDict != null) {
                JSONObject bookmarkDataDict = JSONUtil.getJSONObjectNoException(bookmarkListDict, "Data");
                if (bookmarkDataDict != null) {
                    JSONObject listDict = JSONUtil.getJSONObjectNoException(bookmarkDataDict, "Pois");
                    if (listDict != null) {
                        JSONArray listArray = JSONUtil.getJSONArrayNoException(listDict, "Poi");

                        if (listArray != null) {
                            for(int i = 0; i < listArray.length(); i++) {
                                JSONObject restaurantDetail = listArray.optJSONObject(i);

                                // Each array element goes through the shared converter below,
                                // which fills one RestaurantListItem per POI.
                                RestaurantListItem aItem = getRestaurantItemFromPoiDetail(restaurantDetail);
                                if (aItem != null) {
                                    itemList.add(aItem);
                                }
                            }
                        }
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
            itemList = null;
        } catch(Exception e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
            itemList = null;
        }

        return itemList;
    }

    /**
     * Copies one POI JSON object into a RestaurantListItem. Absent string fields become empty
     * strings through optString. Nested blocks (district, categories, door photo, coupon, table
     * map) are read only when present.
     */
    private static RestaurantListItem getRestaurantItemFromPoiDetail(JSONObject restaurantDetail) {
        RestaurantListItem aItem = new RestaurantListItem();
        aItem.poiId = restaurantDetail.optString("Id");
        aItem.statusId = restaurantDetail.optString("Status");
        aItem.statusLang1 = restaurantDetail.optString("StatusText");
        aItem.statusLang2 = restaurantDetail.optString("StatusTextLang2");
        aItem.awardStatus = restaurantDetail.optString("AwardStatus");
        aItem.nameLang1 = restaurantDetail.optString("NameLang1");
        aItem.nameLang2= restaurantDetail.optString("NameLang2");

        JSONObject districtsDict = JSONUtil.getJSONObjectNoException(restaurantDetail, "Districts");
        JSONObject districtDict = JSONUtil.getJSONObjectNoException(districtsDict, "District");
        if (districtDict != null) {
            aItem.districtLang1 = districtDict.optString("NameLang1");
            aItem.districtLang2 = districtDict.optString("NameLang2");
        }

        aItem.addressLang1 = restaurantDetail.optString("AddressLang1");
        aItem.addressLang2 = restaurantDetail.optString("AddressLang2");
        aItem.price = restaurantDetail.optString("Price");
        aItem.priceRangeLang1 = restaurantDetail.optString("PriceDescription");
        aItem.priceRangeLang2 = restaurantDetail.optString("PriceDescriptionLang2");

        JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(restaurantDetail, "Categories");
        if (categoriesDict != null) {
            JSONArray categoryArray = JSONUtil.getJSONArrayNoException(categoriesDict, "Category");
            if (categoryArray != null) {
                // count runs from 1 and advances only for categories with a TypeId, so bookmark
                // categories mixed into the array do not affect the displayed cuisine list.
                int count = 1;
                for(int j = 0; j < categoryArray.length(); j++) {
                    JSONObject categoryDict = categoryArray.optJSONObject(j);

                    // A non-empty TypeId marks a display category that joins the item's category
                    // text. An empty one goes to bookmarkCateList.
                    if (!categoryDict.optString("TypeId").equals("")) {
                        switch (count) {
                            case 1: {
                                aItem.categoryListLang1 = categoryDict.optString("NameLang1");
                                aItem.categoryListLang2 = categoryDict.optString("NameLang2");
                                break;
                            }
                            case 2: {
                                aItem.categoryListLang1 += "、" + categoryDict.optString("NameLang1");
                                aItem.categoryListLang2 += ", " + categoryDict.optString("NameLang2");
                                break;
                            }
                            // From the third typed category on, the text ends with "...". For
                            // example, A, B, C and D give "A、B..." in Lang1 and "A, B..." in
                            // Lang2. Case 3 falls through to default, and fourth and later
                            // categories match only default, so they add nothing.
                            case 3: {
                                aItem.categoryListLang1 += "...";
                                aItem.categoryListLang2 += "...";
                            }
                            default: {
                                break;
                            }
                        }

                        count++;
                    } else {
                        // Categories with an empty TypeId are bookmark categories, used for refine search
                        BookmarkCate bookmarkCate = new BookmarkCate();
                        // Here the id is read from "Id", whereas the category-list parsers read
                        // "CategoryId".
                        bookmarkCate.bookmarkCateId = categoryDict.optString("Id");
                        bookmarkCate.bookmarkCateLang1 = categoryDict.optString("NameLang1");
                        bookmarkCate.bookmarkCateLang2 = categoryDict.optString("NameLang2");

                        aItem.bookmarkCateList.add(bookmarkCate);
                    }
                }
            }
        }

        aItem.bookmarkIsPublic = restaurantDetail.optString("BookmarkIsPublic");

        JSONObject doorPhotosDict = JSONUtil.getJSONObjectNoException(restaurantDetail, "DoorPhotos");
        JSONObject doorPhotoDict = JSONUtil.getJSONObjectNoException(doorPhotosDict, "DoorPhoto");

        // A DoorPhotoId of "0" is treated as no photo, and the URLs stay at their defaults.
        if (doorPhotoDict != null && !doorPhotoDict.optString("DoorPhotoId").equals("0")) {
            aItem.doorPhotoSquare = doorPhotoDict.optString("UrlSquare");
            aItem.doorPhotoLarge = doorPhotoDict.optString("UrlLarge");
        }

        aItem.scoreSmile = restaurantDetail.optString("ScoreSmile");
        aItem.scoreCry = restaurantDetail.optString("ScoreCry");

        JSONObject couponsDict = JSONUtil.getJSONObjectNoException(restaurantDetail, "Coupons");
        JSONObject couponDict = JSONUtil.getJSONObjectNoException(couponsDict, "Coupon");
        if (couponDict != null) {
            aItem.couponDescLang1 = couponDict.optString("NameLang1");
            aItem.couponDescLang2= couponDict.optString("NameLang2");
        }

        aItem.tableMapId = restaurantDetail.optString("TableMapPoiId");
        JSONObject tableMapElement = JSONUtil.getJSONObjectNoException(restaurantDetail, "TableMapPromotionPoi");
        if(tableMapElement != null){
            aItem.tableMapDescLang1 = tableMapElement.optString("NameLang1");
            aItem.tableMapDescLang2 = tableMapElement.optString("NameLang2");
        }
        // LanguageUtil picks which of the two notice board keys to read, so noticeCount follows
        // the current language.
        aItem.noticeCount = restaurantDetail.optString(LanguageUtil.localizedContent("NoticeBoardLang1", "NoticeBoardLang2"));
        aItem.displacement = restaurantDetail.optString("Displacement");
        aItem.isVirtual = restaurantDetail.optString("IsVirtualPoi");
        // Map values that are missing or do not parse fall back to 0f instead of throwing.
        aItem.mapZoom = NumberUtil.tryParseFloat(restaurantDetail.optString("MapZoom"), 0f);
        aItem.mapLatitude = NumberUtil.tryParseFloat(restaurantDetail.optString("MapLatitude"), 0f);
        aItem.mapLongitude = NumberUtil.tryParseFloat(restaurantDetail.optString("MapLongitude"), 0f);
        aItem.mapGroupValue = restaurantDetail.optString("MapMarkerGroupId");
        LogController.log("aItem.mapZoom " +  aItem.mapZoom);

        LogController.log("aItem.phone " +  restaurantDetail.optString("Phone"));
        aItem.phone = restaurantDetail.optString("Phone");

        return aItem;
    }

    /**
     * Delegates the Root → Data → Pois block to RestaurantManager.getSearchResultFromJSONObject.
     * It returns null when any level is missing or parsing fails.
     */
    public static SearchResult getSearchTotalFromJsonString(String aJsonString) {
        SearchResult result = null;

        try {
            JSONObject aObject = new JSONObject(aJsonString);

            JSONObject searchDict = JSONUtil.getJSONObject(aObject, "Root");
            if (searchDict !=null) {
                JSONObject dataDict = JSONUtil.getJSONObjectNoException(searchDict, "Data");
                if (dataDict != null) {
                    JSONObject listDict = JSONUtil.getJSONObjectNoException(dataDict, "Pois");
                    if (listDict != null) {
                        result = RestaurantManager.getSearchResultFromJSONObject(listDict);
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
        } catch(Exception e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
        }

        return result;
    }

    /**
     * Parses the category list response into BookmarkCate objects and skips array entries that are
     * not objects. A missing level gives an empty list, and an exception gives null.
     */
    public static List<BookmarkCate> getBookmarkCategoryListFromJSONString(String aJsonString) {
        List<BookmarkCate> itemList = new ArrayList<BookmarkCate>();

        try {
            JSONObject bookmarkListDict = JSONUtil.getJSONObject(new JSONObject(aJsonString), "Root");
            if (bookmarkListDict != null) {
                JSONObject bookmarkDataDict = JSONUtil.getJSONObjectNoException(bookmarkListDict, "Data");
                if (bookmarkDataDict != null) {
                    // Data goes to SettingManager.displayAlertForApiError before the categories
                    // are read, so an error payload can raise its alert even when no categories
                    // follow.
                    SettingManager.displayAlertForApiError(bookmarkDataDict);

                    JSONObject bookmarksDict = JSONUtil.getJSONObjectNoException(bookmarkDataDict, "Categories");
                    if (bookmarksDict != null) {
                        JSONArray bookmarkArray = JSONUtil.getJSONArrayNoException(bookmarksDict, "Category");

                        if (bookmarkArray != null) {
                            for(int i = 0; i < bookmarkArray.length(); i++) {
                                JSONObject bookmarkDetail = bookmarkArray.optJSONObject(i);
                                if (bookmarkDetail != null) {
                                    BookmarkCate aItem = new BookmarkCate();
                                    aItem.bookmarkCateId = bookmarkDetail.optString("CategoryId");
                                    aItem.bookmarkCateLang1 = bookmarkDetail.optString("NameLang1");
                                    aItem.bookmarkCateLang2 = bookmarkDetail.optString("NameLang2");

                                    itemList.add(aItem);
                                }
                            }
                        }
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
            itemList = null;
        } catch(Exception e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
            itemList = null;
        }

        return itemList;
    }

    /**
     * Replaces the local "Bookmark_Cate" cache with the categories in the response. Failures are
     * only logged, so the caller cannot tell whether the cache was updated.
     */
    public static void saveBookmarkPoiListFromJSONString(String aJsonString) {

        try {
            JSONObject bookmarkListDict = JSONUtil.getJSONObject(new JSONObject(aJsonString), "Root");
            if (bookmarkListDict != null) {
                JSONObject bookmarkDataDict = JSONUtil.getJSONObjectNoException(bookmarkListDict, "Data");
                if (bookmarkDataDict != null) {
                    JSONObject bookmarksDict = JSONUtil.getJSONObjectNoException(bookmarkDataDict, "Categories");
                    JSONArray bookmarkArray = JSONUtil.getJSONArrayNoException(bookmarksDict, "Category");

                    // Nothing is rewritten when the response has no categories, so an empty or
                    // error reply leaves the previous cache in place.
                    if (bookmarkArray != null && bookmarkArray.length() > 0) {
                        final String tableName = "Bookmark_Cate";
                        final String dropTableSql = "DROP TABLE IF EXISTS " + tableName;
                        final String createTableSql =  "CREATE TABLE " + tableName + " (BookmarkCateId Text, NameLang1 Text, NameLang2 Text)";

                        SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
                        if (dbHelper != null) {
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            // SettingManager opens the transaction here and closes it with
                            // endTransaction below, so the drop, create and inserts are grouped
                            // together.
                            SettingManager.getInstance().beginTransaction(db);

                            // The table is dropped and recreated instead of cleared, so each save
                            // rebuilds it with exactly the three text columns the keyword search
                            // reads.
                            db.execSQL(dropTableSql);
                            db.execSQL(createTableSql);

                            for(int i = 0; i < bookmarkArray.length(); i++) {
                                JSONObject bookmarkDetail = bookmarkArray.optJSONObject(i);

                                if(bookmarkDetail != null) {
                                    ContentValues values = new ContentValues();
                                    values.put("BookmarkCateId", bookmarkDetail.optString("CategoryId"));
                                    values.put("NameLang1", bookmarkDetail.optString("NameLang1"));
                                    values.put("NameLang2", bookmarkDetail.optString("NameLang2"));

                                    db.insert(tableName, null, values);
                                }
                            }

                            SettingManager.getInstance().endTransaction(db);
                        }
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
        } catch(Exception e) {
            e.printStackTrace();
            Log.d("BookmarkManager", e.toString());
        }

    }

    /**
     * Searches the cached categories for the keyword in either language. It returns null when no
     * database helper is available and an empty list when nothing matches.
     */
    public static List<SearchItem> getBookmarkCategoryListWithKeyword(String aKeyword) {
        List<SearchItem> result = new ArrayList<SearchItem>();

        final String tableName = "Bookmark_Cate";
        final String sqlQueryString = "(NameLang1 like ? or NameLang2 like ?)";
        // For example, the keyword "tea" becomes "%tea%" and matches any name that contains it. A
        // % or _ inside the keyword also acts as a LIKE wildcard. The pattern is passed as a bound
        // argument, not spliced into the SQL.
        final String likePattern = "%" + aKeyword + "%";

        SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String[] colName = {"BookmarkCateId", "NameLang1", "NameLang2"};
            Cursor cursor = db.query(tableName, colName, sqlQueryString, new String[] {likePattern, likePattern}, null, null, null, null);

            // Rows are read in the column order of colName: id, then Lang1, then Lang2.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SearchItem aItem = new SearchItem();

                aItem.itemSearchId = cursor.getString(0);
                aItem.itemNameLang1 = cursor.getString(1);
                aItem.itemNameLang2 = cursor.getString(2);

                result.add(aItem);

                cursor.moveToNext();
            }

            cursor.close();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Builds a query-string fragment for refining the bookmark list. Each part starts with "&",
     * and values are appended as given.
     */
    public static String getRefineBookmarkCondition(String aBookmarkCateId, String aAreaId, String aDistrictId, String cuisineId, String amenityIds, String dishIds) {
        String result = "";

        if (!StringUtil.isStringEmpty(aBookmarkCateId)) {
            result += "&poi_category_id=" + aBookmarkCateId;
        }

        // district_id is always present and prefers the district over the area. For example,
        // category "5", area "10", an empty district and cuisine "3" give
        // "&poi_category_id=5&district_id=10&cuisine_id=3".
        result += ("&district_id=" + (!StringUtil.isStringEmpty(aDistrictId) ? aDistrictId : aAreaId));

        if (!StringUtil.isStringEmpty(cuisineId)) {
            result += ("&cuisine_id=" + cuisineId);
        }

        if (!StringUtil.isStringEmpty(amenityIds)) {
            result += ("&amenity_id=" + amenityIds);
        }

        if (!StringUtil.isStringEmpty(dishIds)){
            result += ("&dish_id=" + dishIds);
        }

        return result;
    }

    /**
     * Overwrites the shared value that getLastShareSource returns.
     */
    public static void setLastShareSource(String source) {
        lastShareSource = source;
    }

    public static String getLastShareSource() {
        return lastShareSource;
    }
}
