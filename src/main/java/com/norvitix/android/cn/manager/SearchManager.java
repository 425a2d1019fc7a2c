/*
 * Keeps a region's search code tables (districts, landmarks, categories, price ranges) in local
 * SQLite tables and answers search-screen lookups from them. getSearchItemList requests the full
 * code table and sends the checksum last stored for the current region.
 * saveSearchItemListFromJsonString parses that kind of response and rebuilds the R<region>_ tables
 * in one transaction, storing the new checksum only when no exception occurred. The query methods
 * read those tables through SettingManager's shared database helper and map rows into SearchItem
 * objects. Static helpers also save and restore search-cell selections in a Bundle under a key and
 * that key plus "_desc".
 */
package com.norvitix.android.cn.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.search.DetailSearchCell;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.search.SearchItem;
import com.norvitix.android.cn.model.search.SearchTip;
import com.norvitix.android.cn.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is created lazily by getInstance. Most members are static and need no
 * instance; the instance only holds the saved search Bundle.
 */
public class SearchManager {

    private static SearchManager manager;

    /**
     * Holds the Bundle handed in by setSearchState and returned unchanged by getSearchState; it is
     * null until set.
     */
    private Bundle savedState = null;
    /**
     * Set true while saveSearchItemListFromJsonString is importing and reset in its finally block,
     * so other code can read whether an import is underway.
     */
    public static boolean insertingSearchData = false;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static SearchManager getInstance() {
        if (manager == null) {
            manager = new SearchManager();
        }
        return manager;
    }

    public void setSearchState(Bundle b) {
        this.savedState = b;
    }

    public Bundle getSearchState() {
        return this.savedState;
    }

    /**
     * Stores a cell's selection under extraKey and its description under extraKey + "_desc". A
     * null extraKey becomes "", so the keys are then "" and "_desc". Nothing is written when the
     * bundle or the cell is null.
     */
    public static void addCellStateToBundle(Bundle b, DetailSearchCell cell, String extraKey) {
        if (b != null && cell != null) {
            if (extraKey == null) {
                extraKey = "";
            }

            // Keyword cells store their custom text as the description, with the selected id
            // appended as a query fragment when one is set. Custom text "noodle" and id "3" give
            // "noodle&searchType=3", while an empty id gives just "noodle". A null custom text
            // counts as "".
            if (cell.type.equals(DetailSearchCell.SearchType.keywords)) {
                b.putString(extraKey, cell.getSelectedId());
                String customText = null == cell.getCustomText() ? "" : cell.getCustomText();
                if (StringUtil.isStringEmpty(cell.getSelectedId())) {
                    b.putString(extraKey + "_desc", customText);
                } else {
                    b.putString(extraKey + "_desc", String.format("%s&searchType=%s", customText, cell.getSelectedId()));
                }
            } else {
                // Other cell types store the cell's own description unchanged.
                b.putString(extraKey, cell.getSelectedId());
                b.putString(extraKey + "_desc", cell.getDesc());
            }
        }
    }

    /**
     * Writes value under extraKey, with a null key becoming "". A null bundle or null value writes
     * nothing, so any value already stored under that key stays.
     */
    public static void addStringStateToBundle(Bundle b, String value, String extraKey) {
        if (b != null && value != null) {
            if (extraKey == null) {
                extraKey = "";
            }
            b.putString(extraKey, value);
        }
    }

    /**
     * Reverse of addCellStateToBundle: reads both keys back into the cell. Missing keys give null,
     * which is passed to the cell as is. For keyword cells the restored description still carries
     * any "&searchType=" suffix added on save.
     */
    public static void getSavedCellState(Bundle savedInstanceState, DetailSearchCell cell, String extraKey) {
        if (savedInstanceState != null && cell != null) {
            if (extraKey == null) {
                extraKey = "";
            }
            String selectedId = savedInstanceState.getString(extraKey);
            String desc = savedInstanceState.getString(extraKey + "_desc");
            cell.setSelectedId(selectedId);
            cell.setDesc(desc);
            Log.d("!!!!!!!", extraKey + ": " + selectedId + ", " + desc);
        }
    }

    /**
     * Returns the string under extraKey, or null when the bundle is null or the key is absent.
     */
    public static String getSavedStringState(Bundle savedInstanceState, String extraKey) {
        String result = null;
        if (savedInstanceState != null) {
            if (extraKey == null) {
                extraKey = "";
            }
            result = savedInstanceState.getString(extraKey);
            Log.d("!!!!!!!", extraKey + ": " + result);
        }
        return result;
    }

    /**
     * Starts an asynchronous GET for the whole code table and returns the running task; the
     * response reaches callback, not the caller.
     */
    public static ORAPITask getSearchItemList(Context context, boolean isShowLoadingDialog,
            ORAPITaskCallback callback) {

        ApiWrapper w = ORAPILib.getCodeTableApiWrapperWithPrefix();

        w.addParam("method", "or.code.getall");

        String regionId = SettingManager.getCurrentRegion();
        // The key is "AllCodeTableChecksum" plus the region id, the same key the import writes
        // after a rebuild without exceptions, so a failed import keeps sending the older checksum.
        String localCodeListChecksum = SettingManager.getStringFromPreference("AllCodeTableChecksum" + regionId);
        w.addParam("checksum", localCodeListChecksum);

        // The signature is requested only after method and checksum are set, as the last
        // parameter.
        w.addParam("api_sig", w.getSign());

        ORAPIGetTask task = new ORAPIGetTask(callback, isShowLoadingDialog, context);
        task.execute(w.getApiUrl());

        return task;
    }

    /**
     * Requests search tips for a keyword; in the CN region the search can be
     * limited to POIs near the given location.
     */
    public static ORAPITask getSearchTipsListWithKeyword(Context context, String searchTipsType,
            String keyword, boolean isShowLoadingDialog, ORAPITaskCallback callback, boolean isNearby, String lat,
            String lng) {

        ApiWrapper w = ORAPILib.getApiWrapperWithPrefix();

        // Only the cn build uses the nearby-capable method; other regions ignore isNearby, lat and
        // lng.
        if (Constants.REGION.equals("cn")) {
            w.addParam("method", "or.poi.getsearchtipsallownearby");

            // Nearby searches send the coordinates with a fixed distance of 1000 and coordinate
            // system bd09ll. String.valueOf turns a null lat or lng into the text "null".
            if (isNearby) {
                w.addParam("nearby_poi", "1");
                w.addParam("maplat", String.valueOf(lat));
                w.addParam("maplng", String.valueOf(lng));
                w.addParam("geo_sys", "bd09ll");
                w.addParam("distance", "1000");
            } else {
                w.addParam("nearby_poi", "0");
            }
        } else {
            w.addParam("method", "or.poi.getsearchtips");
        }
        // Keyword and tip type are added for every region, after the region-specific parameters
        // and before the signature.
        w.addParam("search_key", keyword, true);
        w.addParam("search_type", searchTipsType);
        w.addParam("api_sig", w.getSign());

        // The task runs asynchronously, so callers receive it before the response arrives.
        ORAPIGetTask task = new ORAPIGetTask(callback, isShowLoadingDialog, context);

        task.execute(w.getApiUrl());
        return task;

    }

    /**
     * Rebuilds the current region's code tables from a code-table response. Districts, landmarks
     * and categories are each dropped, recreated and filled whenever Data is present, so a missing
     * list leaves that table empty. The price range table is replaced only when the response has
     * at least one price range; otherwise its old rows remain. Any exception, including a JSON
     * parse error or a failed insertOrThrow, sets needRecovery, which sends the finally block down
     * the non-successful transaction path and skips the checksum update.
     */
    public static void saveSearchItemListFromJsonString(String responseStr) {
        Log.d("SearchManager", responseStr);

        // Raised before any work and cleared in finally, whether the import succeeds or throws.
        insertingSearchData = true;
        SettingManager settingManager = SettingManager.getInstance();
        SQLiteOpenHelper dbHelper = settingManager.getDbHelper();
        SQLiteDatabase writedb = dbHelper.getWritableDatabase();

        JSONObject rootDictionary = null;
        boolean needRecovery = false;
        try {
            JSONObject roots = new JSONObject(responseStr);
            rootDictionary = JSONUtil.getJSONObject(roots, "Root");
            if (rootDictionary != null) {
                JSONObject systemDict = JSONUtil.getJSONObjectNoException(rootDictionary, "System");
                if (systemDict != null) {
                    String status = systemDict.optString("Status", "");
                    // Status is compared as a string against Constants.HTTP_OK converted to text;
                    // any other status skips all table work.
                    if (status.equals("" + Constants.HTTP_OK)) {

                        if (writedb != null) {
                            // The transaction starts only after the status check, so the drop,
                            // create and insert steps below all run inside it.
                            settingManager.beginTransaction(writedb);
                        }

                        JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDictionary, "Data");
                        if (dataDict != null) {

                            String table = null;
                            String sql = null;
                            // Table names are built as "R" + region id + suffix, e.g. region id
                            // "3" gives R3_District; the query methods build the same names.
                            String regionId = SettingManager.getCurrentRegion();

                            // district
                            if (dbHelper != null) {
                                // Dropping first means rows from an earlier import never mix with
                                // the new ones.
                                table = ("R" + regionId + "_District");
                                sql = ("DROP TABLE IF EXISTS " + table);
                                writedb.execSQL(sql);

                                sql = ("CREATE TABLE " + table + " (DistrictId Text, GroupDistrictId Text, Status Text, NameLang1 Text, NameLang2 Text)");
                                writedb.execSQL(sql);

                                // A missing Districts object or District array leaves the freshly
                                // created table empty rather than failing.
                                JSONObject areasDict = JSONUtil.getJSONObjectNoException(dataDict, "Districts");
                                JSONArray districtsArray = JSONUtil.getJSONArrayNoException(areasDict, "District");

                                if (districtsArray != null && districtsArray.length() > 0 && dbHelper != null) {
                                    for (int i = 0; i < districtsArray.length(); i++) {
                                        JSONObject aDetail = districtsArray.optJSONObject(i);
                                        if (aDetail != null) {
                                            ContentValues val = new ContentValues();
                                            // The JSON field Id is stored as DistrictId. optString
                                            // gives "" for absent fields, so every column gets a
                                            // value.
                                            val.put("DistrictId", aDetail.optString("Id"));
                                            val.put("GroupDistrictId", aDetail.optString("GroupDistrictId"));
                                            val.put("Status", aDetail.optString("Status"));
                                            val.put("NameLang1", aDetail.optString("NameLang1"));
                                            val.put("NameLang2", aDetail.optString("NameLang2"));
                                            // insertOrThrow throws on a failed insert, which
                                            // aborts the rest of the import through the catch
                                            // block.
                                            writedb.insertOrThrow(table, null, val);
                                        }
                                    }
                                }
                            }

                            // landmark
                            if (dbHelper != null) {
                                table = ("R" + regionId + "_Landmark");
                                sql = ("DROP TABLE IF EXISTS " + table);
                                writedb.execSQL(sql);

                                sql = ("CREATE TABLE " + table + " (LandmarkId Text, DistrictId Text, Status Text, NameLang1 Text, NameLang2 Text)");
                                writedb.execSQL(sql);

                                JSONObject landmarksDict = JSONUtil.getJSONObjectNoException(dataDict, "Landmarks");
                                JSONArray landmarksArray = JSONUtil.getJSONArrayNoException(landmarksDict, "Landmark");

                                if (landmarksArray != null && landmarksArray.length() > 0) {
                                    for (int i = 0; i < landmarksArray.length(); i++) {
                                        JSONObject aDetail = landmarksArray.optJSONObject(i);
                                        if (aDetail != null) {
                                            ContentValues val = new ContentValues();
                                            // Landmark rows carry their own DistrictId, which
                                            // getLandmarkListWithDistrictId matches directly or
                                            // through the district table's GroupDistrictId.
                                            val.put("LandmarkId", aDetail.optString("LandmarkId"));
                                            val.put("DistrictId", aDetail.optString("DistrictId"));
                                            val.put("Status", aDetail.optString("Status"));
                                            val.put("NameLang1", aDetail.optString("NameLang1"));
                                            val.put("NameLang2", aDetail.optString("NameLang2"));
                                            writedb.insertOrThrow(table, null, val);
                                        }
                                    }
                                }
                            }

                            // category
                            if (dbHelper != null) {
                                table = ("R" + regionId + "_Category");
                                sql = ("DROP TABLE IF EXISTS " + table);
                                writedb.execSQL(sql);

                                sql = ("CREATE TABLE " + table + " (CategoryId Text, CategoryTypeId Text, GroupId Text, Status Text, NameLang1 Text, NameLang2 Text)");
                                writedb.execSQL(sql);

                                JSONObject categoriesDict = JSONUtil.getJSONObjectNoException(dataDict, "Categories");
                                JSONArray categoriesArray = JSONUtil.getJSONArrayNoException(categoriesDict, "Category");

                                if (categoriesArray != null && categoriesArray.length() > 0 && dbHelper != null) {
                                    for (int i = 0; i < categoriesArray.length(); i++) {
                                        JSONObject aDetail = categoriesArray.optJSONObject(i);
                                        if (aDetail != null) {
                                            ContentValues val = new ContentValues();
                                            // Id becomes CategoryId and CategoryGroupId becomes
                                            // GroupId; CategoryTypeId is the column
                                            // getCategoryListWithType filters on.
                                            val.put("CategoryId", aDetail.optString("Id"));
                                            val.put("CategoryTypeId", aDetail.optString("CategoryTypeId"));
                                            val.put("GroupId", aDetail.optString("CategoryGroupId"));
                                            val.put("Status", aDetail.optString("Status"));
                                            val.put("NameLang1", aDetail.optString("NameLang1"));
                                            val.put("NameLang2", aDetail.optString("NameLang2"));
                                            writedb.insertOrThrow(table, null, val);
                                        }
                                    }
                                }
                            }

                            // price range
                            JSONObject priceRangesDict = JSONUtil.getJSONObjectNoException(dataDict, "PriceRanges");
                            JSONArray priceRangesArray = JSONUtil.getJSONArrayNoException(priceRangesDict, "PriceRange");
                            // Unlike the three tables above, the price range table is dropped and
                            // rebuilt only when the array has entries.
                            if (priceRangesArray != null && priceRangesArray.length() > 0) {
                                table = ("R" + regionId + "_PriceRange");
                                sql = ("DROP TABLE IF EXISTS " + table);

                                if (dbHelper != null) {
                                    writedb.execSQL(sql);

                                    sql = ("CREATE TABLE " + table + " (PriceRangeId Text, NameLang1 Text, NameLang2 Text, RangeStart Text, RangeEnd Text)");
                                    writedb.execSQL(sql);

                                    for (int i = 0; i < priceRangesArray.length(); i++) {
                                        JSONObject aDetail = priceRangesArray.optJSONObject(i);
                                        if (aDetail != null) {
                                            ContentValues val = new ContentValues();
                                            val.put("PriceRangeId", aDetail.optString("PriceRangeId"));
                                            val.put("NameLang1", aDetail.optString("NameLang1"));
                                            val.put("NameLang2", aDetail.optString("NameLang2"));
                                            val.put("RangeStart", aDetail.optString("RangeStart"));
                                            val.put("RangeEnd", aDetail.optString("RangeEnd"));
                                            writedb.insertOrThrow(table, null, val);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; callers get no signal except that the stored
            // checksum stays unchanged.
            e.printStackTrace();
            insertingSearchData = false;
            needRecovery = true;
            Log.d("SearchManager", e.toString());
        } finally {
            insertingSearchData = false;
            if (writedb != null) {
                // Without an exception the transaction is ended through endTransaction, and the
                // Checksum from the System object is stored for the region, to be sent by the next
                // getSearchItemList call.
                if (!needRecovery) {
                    settingManager.endTransaction(writedb);

                    if (rootDictionary != null) {
                        JSONObject systemDict = JSONUtil.getJSONObjectNoException(rootDictionary, "System");
                        if (systemDict != null) {
                            String checksum = systemDict.optString("Checksum");
                            String regionId = SettingManager.getCurrentRegion();
                            SettingManager.setStringToPreference("AllCodeTableChecksum" + regionId, checksum);
                        }
                    }
                } else {
                    // After an exception the transaction ends through the variant named for not
                    // setting it successful, and the checksum is left as it was.
                    settingManager.endTransactionWithoutSetSuccessful(writedb);
                }
            }
        }
    }

    /**
     * Parses a search-tips response into SearchTip objects. A missing Root, Data, Items or Item
     * level yields an empty list, while malformed JSON or any other exception yields null, so
     * callers must handle both. Array entries that are not objects are skipped, and absent fields
     * become "" through optString.
     */
    public static List<SearchTip> getSearchTipFromJSONString(String responseString) {
        List<SearchTip> response = new ArrayList<SearchTip>();

        try {
            JSONObject roots = new JSONObject(responseString);
            JSONObject rootDict = JSONUtil.getJSONObject(roots, "Root");
            if (rootDict != null) {
                JSONObject dataDict = JSONUtil.getJSONObjectNoException(rootDict, "Data");
                if (dataDict != null) {
                    JSONObject itemsDict = JSONUtil.getJSONObjectNoException(dataDict, "Items");
                    if (itemsDict != null) {
                        JSONArray listArray = JSONUtil.getJSONArrayNoException(itemsDict, "Item");
                        if (listArray != null) {
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject aDetail = listArray.optJSONObject(i);
                                if (aDetail != null) {
                                    SearchTip aItem = new SearchTip();
                                    aItem.tipsId = aDetail.optString("Id");
                                    aItem.tipsType = aDetail.optString("ResultType");
                                    aItem.tipsNameLang1 = aDetail.optString("NameLang1");
                                    aItem.tipsNameLang2 = aDetail.optString("NameLang2");
                                    // District names come from the tip's own DistrictNameLang
                                    // fields, not from the local district table.
                                    aItem.tipsDistrictLang1 = aDetail.optString("DistrictNameLang1");
                                    aItem.tipsDistrictLang2 = aDetail.optString("DistrictNameLang2");
                                    response.add(aItem);
                                }
                            }
                        }
                    }
                }
            }
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("SearchManager", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SearchManager", e.toString());
        }

        return null;
    }

    /**
     * Finds districts whose name in either language contains aKeyword and puts a combined entry
     * first. Only rows with Status '20' match, and each returned item gets itemStatus "10".
     * Returns null when there is no database helper or any exception occurs, such as a missing
     * table.
     */
    public static List<SearchItem> getAreaListWithKeyword(String aKeyword) {
        List<SearchItem> response = new ArrayList<SearchItem>();

        String ids = "";
        try {
            String regionId = SettingManager.getCurrentRegion();
            String table = "R" + regionId + "_District";
            // the keyword is bound as an argument so quotes in it cannot break the query
            String selection = "Status = '20' and (NameLang1 like ? or NameLang2 like ?)";
            // The % wildcards on both sides make a substring match; a null keyword becomes the
            // pattern "%null%".
            String[] selectionArgs = new String[] { "%" + aKeyword + "%", "%" + aKeyword + "%" };

            SettingManager settingManager = SettingManager.getInstance();
            SQLiteOpenHelper dbHelper = settingManager.getDbHelper();
            if (dbHelper != null) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();

                Cursor cur = db.query(table, new String[] { "DistrictId", "GroupDistrictId", "Status", "NameLang1",
                        "NameLang2" }, selection, selectionArgs, null, null, null, null);
                // moveToFirst on an empty cursor leaves isAfterLast true, so the loop body never
                // runs and only the combined entry is returned.
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    SearchItem aItem = new SearchItem();

                    aItem.itemSearchId = cur.getString(0);
                    aItem.itemGroupId = cur.getString(1);
                    aItem.itemStatus = "10";
                    aItem.itemNameLang1 = cur.getString(3);
                    aItem.itemNameLang2 = cur.getString(4);

                    response.add(aItem);

                    // ids collects the matched DistrictIds comma-separated: matches 3 and 9 give
                    // "3,9", the format bindIdList splits.
                    if (!StringUtil.isStringEmpty(ids)) {
                        ids += ",";
                    }
                    ids += aItem.itemSearchId;

                    cur.moveToNext();
                }
                cur.close();

                // leading "select all" entry holding every matched id
                SearchItem aItem = new SearchItem();

                // The combined entry is added even when nothing matched, in which case its id is
                // "".
                aItem.itemSearchId = ids;
                aItem.itemStatus = "10";
                aItem.itemGroupId = "";

                // Label text depends on the build's region; unlisted regions get different text
                // for the two languages.
                if (Constants.REGION.equals("cn")) {
                    aItem.itemNameLang1 = "全选";
                    aItem.itemNameLang2 = "全选";
                } else if (Constants.REGION.equals("sg")) {
                    aItem.itemNameLang1 = "All";
                    aItem.itemNameLang2 = "All";
                } else if (Constants.REGION.equals("th")) {
                    aItem.itemNameLang1 = "\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14";
                    aItem.itemNameLang2 = "\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14";
                } else if (Constants.REGION.equals("id")) {
                    aItem.itemNameLang1 = "All";
                    aItem.itemNameLang2 = "All";
                } else if (Constants.REGION.equals("tw")) {
                    aItem.itemNameLang1 = "全選";
                    aItem.itemNameLang2 = "全選";
                } else if (Constants.REGION.equals("ph")) {
                    aItem.itemNameLang1 = "All";
                    aItem.itemNameLang2 = "All";
                } else if (Constants.REGION.equals("my")) {
                    aItem.itemNameLang1 = "All";
                    aItem.itemNameLang2 = "All";
                } else if (Constants.REGION.equals("in")) {
                    aItem.itemNameLang1 = "All";
                    aItem.itemNameLang2 = "All";
                } else {
                    aItem.itemNameLang1 = "全選";
                    aItem.itemNameLang2 = "All";
                }

                // Inserted at index 0 so the combined entry always precedes the individual
                // districts.
                response.add(0, aItem);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        return response;
    }

    /**
     * Looks up one district by id. If several rows match, the last one's values remain; if none
     * match, the item comes back with fields as SearchItem's constructor leaves them rather than
     * null. Each matched row sets itemStatus to "20" regardless of the stored Status. A null
     * districtId is bound as the text "null". Returns null only when there is no database helper.
     */
    public static SearchItem getDistrictWithDistrictId(String districtId) {

        SearchItem aItem = new SearchItem();

        String regionId = SettingManager.getCurrentRegion();
        String table = "R" + regionId + "_District";
        String selection = "DistrictId = ?";
        String[] selectionArgs = new String[] { String.valueOf(districtId) };

        SettingManager settingManager = SettingManager.getInstance();
        SQLiteOpenHelper dbHelper = settingManager.getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cur = db.query(table, new String[] { "DistrictId", "GroupDistrictId", "Status", "NameLang1",
                    "NameLang2" }, selection, selectionArgs, null, null, null, null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                aItem.itemSearchId = cur.getString(0);
                aItem.itemGroupId = cur.getString(1);
                aItem.itemStatus = "20";
                aItem.itemNameLang1 = cur.getString(3);
                aItem.itemNameLang2 = cur.getString(4);

                cur.moveToNext();
            }
            cur.close();
        } else {
            return null;
        }

        return aItem;
    }

    /**
     * Lists districts filtered by comma-separated group ids, a keyword, or both. An empty aAreaId
     * or "0" means no group filter; with an empty keyword as well, selection stays null and every
     * district is returned. Status is copied from each row. Returns null on a missing helper or
     * any exception.
     */
    public static List<SearchItem> getDistrictListWithAreaId(String aAreaId, String aKeyword) {
        List<SearchItem> response = new ArrayList<SearchItem>();

        String regionId = SettingManager.getCurrentRegion();
        String table = "R" + regionId + "_District";
        String selection = null;
        String[] selectionArgs = null;

        try {
            if (!StringUtil.isStringEmpty(aAreaId) && !aAreaId.equals("0")) {
                List<String> args = new ArrayList<String>();
                // bindIdList fills args with one value per placeholder, so the keyword values
                // appended next line up with the later ? marks: aAreaId "1,2" with keyword "ab"
                // gives args [1, 2, %ab%, %ab%].
                selection = "GroupDistrictId in (" + bindIdList(aAreaId, args) + ") ";

                if (!StringUtil.isStringEmpty(aKeyword)) {
                    selection += " and (NameLang1 like ? or NameLang2 like ?)";
                    args.add("%" + aKeyword + "%");
                    args.add("%" + aKeyword + "%");
                }
                selectionArgs = args.toArray(new String[args.size()]);
            } else if (!StringUtil.isStringEmpty(aKeyword)) {
                selection = " (NameLang1 like ? or NameLang2 like ?)";
                selectionArgs = new String[] { "%" + aKeyword + "%", "%" + aKeyword + "%" };
            }

            SettingManager settingManager = SettingManager.getInstance();
            SQLiteOpenHelper dbHelper = settingManager.getDbHelper();
            if (dbHelper != null) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();

                Cursor cur = db.query(table, new String[] { "DistrictId", "GroupDistrictId", "Status", "NameLang1",
                        "NameLang2" }, selection, selectionArgs, null, null, null, null);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    SearchItem aItem = new SearchItem();

                    aItem.itemSearchId = cur.getString(0);
                    aItem.itemGroupId = cur.getString(1);
                    aItem.itemStatus = cur.getString(2);
                    aItem.itemNameLang1 = cur.getString(3);
                    aItem.itemNameLang2 = cur.getString(4);

                    response.add(aItem);

                    cur.moveToNext();
                }
                cur.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        return response;
    }

    /**
     * Lists landmarks in the given districts, where each id matches either a landmark's own
     * DistrictId or any district grouped under it. The empty/"0" and keyword rules match
     * getDistrictListWithAreaId, but exceptions are not caught here, and null comes back only when
     * there is no database helper.
     */
    public static List<SearchItem> getLandmarkListWithDistrictId(String aDistrictId, String aKeyword) {
        List<SearchItem> response = new ArrayList<SearchItem>();

        String regionId = SettingManager.getCurrentRegion();
        String table = "R" + regionId + "_Landmark";
        String selection = null;
        String[] selectionArgs = null;

        if (!StringUtil.isStringEmpty(aDistrictId) && !aDistrictId.equals("0")) {
            List<String> args = new ArrayList<String>();
            // The id list is bound twice because it appears in two IN clauses; "5,7" gives args
            // [5, 7, 5, 7] before any keyword values, matching the order of the ? marks.
            String districtPlaceholders = bindIdList(aDistrictId, args);
            String groupPlaceholders = bindIdList(aDistrictId, args);
            selection = "(DistrictId in (" + districtPlaceholders + ") or DistrictId in (SELECT DistrictId FROM R"
                    + regionId + "_District where GroupDistrictId IN (" + groupPlaceholders
                    + "))) ";

            if (!StringUtil.isStringEmpty(aKeyword)) {
                selection += " and (NameLang1 like ? or NameLang2 like ?)";
                args.add("%" + aKeyword + "%");
                args.add("%" + aKeyword + "%");
            }
            selectionArgs = args.toArray(new String[args.size()]);
        } else if (!StringUtil.isStringEmpty(aKeyword)) {
            selection = " (NameLang1 like ? or NameLang2 like ?)";
            selectionArgs = new String[] { "%" + aKeyword + "%", "%" + aKeyword + "%" };
        }

        SettingManager settingManager = SettingManager.getInstance();
        SQLiteOpenHelper dbHelper = settingManager.getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cur = db.query(table, new String[] { "LandmarkId", "DistrictId", "Status", "NameLang1", "NameLang2" },
                    selection, selectionArgs, null, null, null, null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                SearchItem aItem = new SearchItem();

                aItem.itemSearchId = cur.getString(0);
                aItem.itemGroupId = cur.getString(1);
                aItem.itemStatus = cur.getString(2);
                aItem.itemNameLang1 = cur.getString(3);
                aItem.itemNameLang2 = cur.getString(4);

                response.add(aItem);

                cur.moveToNext();
            }
            cur.close();
        } else {
            return null;
        }

        return response;
    }

    /**
     * Turns a comma-separated id list into one ? per non-blank entry and appends each trimmed id
     * to args in the same order. Example: " 12, 34,,56" returns "?,?,?" and adds 12, 34, 56. A
     * list with no non-blank entries returns "". idList must not be null, since split is called on
     * it.
     */
    private static String bindIdList(String idList, List<String> args) {
        StringBuilder placeholders = new StringBuilder();
        for (String id : idList.split(",")) {
            String trimmed = id.trim();
            if (trimmed.length() > 0) {
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                args.add(trimmed);
            }
        }
        return placeholders.toString();
    }

    /**
     * Lists districts whose Status is not '20', sorted by NameLang1; only the id and the two names
     * are set on each item. Returns null when there is no database helper.
     */
    public static List<SearchItem> getDistrictListInAlphabeticalOrder() {
        List<SearchItem> response = new ArrayList<SearchItem>();

        String regionId = SettingManager.getCurrentRegion();
        String table = "R" + regionId + "_District";
        String selection = "Status != '20'";

        SettingManager settingManager = SettingManager.getInstance();
        SQLiteOpenHelper dbHelper = settingManager.getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cur = db.query(table, new String[] { "DistrictId", "GroupDistrictId", "Status", "NameLang1",
                    "NameLang2" }, selection, null, null, null, "NameLang1 ASC", null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                SearchItem aItem = new SearchItem();

                aItem.itemSearchId = cur.getString(0);
                aItem.itemNameLang1 = cur.getString(3);
                aItem.itemNameLang2 = cur.getString(4);

                response.add(aItem);

                cur.moveToNext();
            }
            cur.close();
        } else {
            return null;
        }

        return response;
    }

    /**
     * Cuisine, dish, restaurant-type and feature lists are category rows with CategoryTypeId 1, 2,
     * 3 and 4 respectively.
     */
    public static List<SearchItem> getCuisineListWithKeyword(String aKeyword) {
        return getCategoryListWithType("1", aKeyword);
    }

    public static List<SearchItem> getDishListWithKeyword(String aKeyword) {
        return getCategoryListWithType("2", aKeyword);
    }

    public static List<SearchItem> getRestaurantTypeListWithKeyword(String aKeyword) {
        return getCategoryListWithType("3", aKeyword);
    }

    public static List<SearchItem> getFeatureListWithKeyword(String aKeyword) {
        return getCategoryListWithType("4", aKeyword);
    }

    /**
     * Reads category rows of type aType, optionally narrowed by a substring match on either name.
     * An empty keyword leaves selectionArgs null, so only the type filter applies. Group and
     * Status are copied from each row. Returns null when there is no database helper.
     */
    public static List<SearchItem> getCategoryListWithType(String aType, String aKeyword) {
        List<SearchItem> response = new ArrayList<SearchItem>();

        String regionId = SettingManager.getCurrentRegion();
        String table = "R" + regionId + "_Category";
        String selection = "CategoryTypeId = " + aType;
        String[] selectionArgs = null;
        if (!StringUtil.isStringEmpty(aKeyword)) {
            selection += " and (NameLang1 like ? or NameLang2 like ?)";
            selectionArgs = new String[] { "%" + aKeyword + "%", "%" + aKeyword + "%" };
        }

        SettingManager settingManager = SettingManager.getInstance();
        SQLiteOpenHelper dbHelper = settingManager.getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cur = db.query(table,
                    new String[] { "CategoryId", "GroupId", "Status", "NameLang1", "NameLang2" },
                    selection, selectionArgs, null, null, null, null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                SearchItem aItem = new SearchItem();

                aItem.itemSearchId = cur.getString(0);
                aItem.itemGroupId = cur.getString(1);
                aItem.itemStatus = cur.getString(2);
                aItem.itemNameLang1 = cur.getString(3);
                aItem.itemNameLang2 = cur.getString(4);

                response.add(aItem);

                cur.moveToNext();
            }
            cur.close();
        } else {
            return null;
        }

        return response;
    }

    /**
     * Lists every price range row in the order the query returns them, setting the id and the two
     * names; RangeStart and RangeEnd are stored by the import but not read here. Returns null when
     * there is no database helper.
     */
    public static List<SearchItem> getPriceRangeList() {
        List<SearchItem> response = new ArrayList<SearchItem>();

        String regionId = SettingManager.getCurrentRegion();
        String table = "R" + regionId + "_PriceRange";

        SettingManager settingManager = SettingManager.getInstance();
        SQLiteOpenHelper dbHelper = settingManager.getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cur = db.query(table, new String[] { "PriceRangeId", "NameLang1", "NameLang2" }, null, null, null, null,
                    null, null);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                SearchItem aItem = new SearchItem();

                aItem.itemSearchId = cur.getString(0);
                aItem.itemNameLang1 = cur.getString(1);
                aItem.itemNameLang2 = cur.getString(2);

                response.add(aItem);

                cur.moveToNext();
            }
            cur.close();
        } else {
            return null;
        }

        return response;
    }
}
