/*
 * Fetches the home page's layout data (icons, menu items and slides) from a remote API, caches it
 * per region, and serves it back to the home page. getIndexPageLayout starts an asynchronous GET
 * that carries the stored per-region checksum. onPostExecuteCallback then works on a new thread:
 * it writes the response's Data object to a region-named JSON file and, when the returned checksum
 * differs from the stored one, rebuilds the region's IndexIcon and MenuItem SQLite tables and
 * saves the new checksum, before asking the registered page to reload. The readers query those
 * tables, filtered by the current language's position column, or parse the slide JSON file.
 * Favourites are kept as a comma-separated preference keyed by region and language.
 */
package com.norvitix.android.cn.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.activity.ORBroadcast;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.api.ApiWrapper;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.model.index.IndexIcon;
import com.norvitix.android.cn.model.index.MenuItem;
import com.norvitix.android.cn.model.index.SlideItem;
import com.norvitix.android.cn.model.index.SlidePage;
import com.norvitix.android.cn.util.JSONUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StorageUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页管理
 * 
 */
public class IndexManager implements ORAPITaskCallback {
    /**
     * Prefix that logCat puts before every message from this class.
     */
    private static final String CLASS_NAME = "IndexManager";

    /**
     * Shared instance, created by the first getInstance call and returned by every later one.
     */
    private static IndexManager im = null;

    /**
     * Set true just before the icon and menu tables are rebuilt on the callback's worker thread,
     * and false once both rebuilds return. It is public and static so other code can read it
     * without the instance.
     */
    public static boolean updateing = false;

    /**
     * Held weakly so the static singleton does not keep the activity alive. If it is null or has
     * been collected, the callback logs "reload fail" instead of reloading.
     */
    private WeakReference<IndexPageActivity> listener;
    /**
     * Starts true. The callback sets it true when the received checksum differs from the stored
     * one and false when they match, but only when the response contains a System object.
     */
    public boolean needToUpdateIndex = true;

    private void logCat(String log) {
        LogController.log(CLASS_NAME + " >>> " + log);
    }

    /**
     * The instance is created lazily, so the singleton exists only after the first call.
     */
    public static IndexManager getInstance() {
        if (im == null) {
            im = new IndexManager();
        }
        return im;
    }

    /**
     * Passing null clears the listener. Any other activity is wrapped in a new weak reference that
     * replaces the previous one.
     */
    public void setListener(IndexPageActivity list) {
        if (list == null) {
            this.listener = null;
        } else {
            this.listener = new WeakReference<IndexPageActivity>(list);
        }
    }

    /**
     * 请求缓存首页广告布局
     * 
     */
    public ORAPIGetTask getIndexPageLayout(Context context) {
        logCat("getIndexPageLayout");
        // The request is built from the prefixed API wrapper. api_sig is added last, after every
        // other parameter has been set.
        ApiWrapper wrapper = ORAPILib.getApiWrapperWithPrefix();
        wrapper.addParam("method", "or.ad.indexitem.getlist");

        String langId = SettingManager.getCurrentLanguageParam();
        // In the "cn" region build the language is always sent as ANY; other builds send the
        // current language parameter.
        if (Constants.REGION.equals("cn")) {
            wrapper.addParam("language", "ANY");
        } else {
            wrapper.addParam("language", langId);
        }

        // The checksum is stored per region under "IndexItemListChecksum" plus the region id, so
        // region "2" reads the key "IndexItemListChecksum2". The callback writes that same key and
        // getMenuItemListChkSum reads it.
        String regionId = SettingManager.getStringFromPreference("CurrentRegion");
        String chkSum = SettingManager.getStringFromPreference("IndexItemListChecksum" + regionId);

        wrapper.addParam("checksum", chkSum);

        wrapper.addParam("api_sig", wrapper.getSign());

        // The task reports back to this manager's onPostExecuteCallback or onResultFail. It is
        // returned so the caller keeps a handle on the running request.
        ORAPIGetTask task = new ORAPIGetTask(this, false, context);
        task.execute(wrapper.getApiUrl());
        return task;
    }

    @Override
    public void onPostExecuteCallback(final String results) {

        // Parsing, the file write and the SQLite rebuild all run on a new thread, and so does the
        // reload call at the end.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    logCat("save: results " + results);

                    // The response is expected to look like
                    // {"Root":{"Data":{...},"System":{"Checksum":...}}}. A parse failure jumps to
                    // the catch blocks below, which skips the file write and the table rebuild.
                    JSONObject json = new JSONObject(results);
                    JSONObject root = JSONUtil.getJSONObject(json, "Root");
                    JSONObject dataDict = JSONUtil.getJSONObject(root, "Data");

                    // The file name is built from the region, so region "2" gives
                    // "R2_IndexSlide.json", the same format getIndexSlideList reads. The whole
                    // Data object is rewritten on every parsed response, before the checksum is
                    // compared.
                    String fileName = String.format("R%s_IndexSlide.json",
                            SettingManager.getStringFromPreference("CurrentRegion"));

                    StorageUtil.writeInternalFile(fileName, dataDict.toString());
                    logCat("save: " + fileName);
                    logCat("save: dataDict >>> " + dataDict);

                    // Without a System object the tables, both flags and the stored checksum are
                    // left unchanged.
                    JSONObject systemDict = JSONUtil.getJSONObject(root, "System");
                    if (systemDict != null) {
                        // optString does not return null, so the equals call below cannot throw on
                        // a missing checksum.
                        String chkSum = systemDict.optString("Checksum");

                        String regionId = SettingManager.getStringFromPreference("CurrentRegion");
                        String preName = "IndexItemListChecksum" + regionId;
                        String prevChecksum = SettingManager.getStringFromPreference(preName);
                        // The tables are rebuilt only when the checksums differ: a stored "abc"
                        // and a received "abd" trigger a rebuild, while matching values skip it.
                        // The slide file has already been rewritten either way.
                        if (!chkSum.equals(prevChecksum)) {
                            needToUpdateIndex = true;
                            updateing = true;
                            // Icons are rebuilt before menus, each in its own transaction. An
                            // exception here skips the checksum save below, so the next response
                            // with the same checksum rebuilds again.
                            handleIndexIcons(dataDict);
                            handleMenuItems(dataDict);
                            updateing = false;
                        }else{
                          needToUpdateIndex = false;
                          updateing = false;
                        }

                        // The checksum is saved only after the rebuilds return, so the next
                        // getIndexPageLayout call sends it.
                        SettingManager.setStringToPreference(preName, chkSum);
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged. Execution continues to the reload step so the
                    // page can redraw from whatever was cached.
                    e.printStackTrace();
                    Log.d(CLASS_NAME, e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(CLASS_NAME, e.toString());
                }

                // Reload is attempted even after a parse failure. It runs on this worker thread,
                // not the UI thread.
                if (listener != null && listener.get() != null) {
                    Log.d(CLASS_NAME, "reload");
                    listener.get().reload();
                }else{
                 Log.d(CLASS_NAME, "reload fail");
                }
            }

        }).start();
    }

    /**
     * A failed request leaves the cached file, the tables and both flags untouched and triggers no
     * reload.
     */
    @Override
    public void onResultFail(Object obj) {
    }

    /**
     * Replaces the region's MenuItem table with the MenuItems.Item array. When the object is
     * missing or the array is empty, the existing table is kept. The drop, create and inserts all
     * run between SettingManager's beginTransaction and endTransaction on one writable database.
     */
    private void handleMenuItems(JSONObject dataDict) {
        JSONObject menuDict = JSONUtil.getJSONObjectNoException(dataDict, "MenuItems");
        if (menuDict == null) {
            return;
        } else {
            JSONArray menuArray = JSONUtil.getJSONArrayNoException(menuDict, "Item");
            if (menuArray == null || menuArray.length() <= 0) {
                return;
            } else {
                // delete original table
                String tableName = String.format("R%s_MenuItem", SettingManager.getStringFromPreference("CurrentRegion"));

                // Table names carry the region, so region "2" gives R2_MenuItem.
                String dropSql = "DROP TABLE IF EXISTS " + tableName;

                // Without a database helper nothing is dropped or written.
                SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
                if (dbHelper != null) {
                    SQLiteDatabase writedb = dbHelper.getWritableDatabase();

                    SettingManager.getInstance().beginTransaction(writedb);

                    // The drop must come first because the CREATE below has no IF NOT EXISTS. It
                    // also means the schema is recreated from scratch on every rebuild.
                    writedb.execSQL(dropSql);

                    // create table
                    String createSql = "CREATE TABLE " + tableName
                            + " (MenuType Text, NameLang1 Text, NameLang2 Text, PositionLang1 Text, PositionLang2 Text, SectionLang1 Text, SectionLang2 Text, IconUrl Text, WebLink Text, ItemIdentifier Text, LargeIconUrl Text, MediumIconUrl Text, SmallIconUrl Text, PackageName Text)";
                    writedb.execSQL(createSql);

                    // insert data
                    for (int i = 0; i < menuArray.length(); i++) {
                        // Array entries that are not JSON objects are skipped.
                        JSONObject detail = menuArray.optJSONObject(i);
                        if (detail != null) {
                            ContentValues val = new ContentValues();

                            // The JSON key "Type" is stored in the MenuType column.
                            String key = "Type";
                            val.put("MenuType", detail.optString(key));

                            key = "NameLang1";
                            val.put(key, detail.optString(key));

                            key = "NameLang2";
                            val.put(key, detail.optString(key));

                            key = "PositionLang1";
                            val.put(key, detail.optString(key));

                            key = "PositionLang2";
                            val.put(key, detail.optString(key));

                            key = "SectionLang1";
                            val.put(key, detail.optString(key));

                            key = "SectionLang2";
                            val.put(key, detail.optString(key));

                            key = "IconUrl";
                            val.put(key, detail.optString(key));

                            // The JSON key "WebLinkUrl" is stored in the WebLink column.
                            key = "WebLinkUrl";
                            val.put("WebLink", detail.optString(key));

                            key = "ItemIdentifier";
                            val.put(key, detail.optString(key));

                            key = "LargeIconUrl";
                            val.put(key, detail.optString(key));

                            key = "MediumIconUrl";
                            val.put(key, detail.optString(key));

                            key = "SmallIconUrl";
                            val.put(key, detail.optString(key));

                            // PackageName is put only when the entry has it, so rows without it
                            // keep the column NULL instead of an empty string.
                            key = "PackageName";
                            if (detail.has(key)) {
                                val.put("PackageName", detail.optString(key));
                            }

                            writedb.insert(tableName, null, val);
                        }
                    }

                    // Ends the transaction opened above on the same database.
                    SettingManager.getInstance().endTransaction(writedb);
                }

            }
        }
    }

    /**
     * Returns the stored checksum for the current region, using the key that getIndexPageLayout
     * sends and the callback writes.
     */
    public static String getMenuItemListChkSum() {
        String regionId = SettingManager.getStringFromPreference("CurrentRegion");
        String preName = "IndexItemListChecksum" + regionId;
        return SettingManager.getStringFromPreference(preName);
    }

    /**
     * With language "1" or "2", only rows whose position for that language is non-empty are
     * returned. Any other language id leaves the selection null, which returns every row. A
     * missing table gives an empty list, and a null helper gives null.
     */
    public List<MenuItem> getMenuItemList() {

        String regionId = SettingManager.getStringFromPreference("CurrentRegion");
        String langId = SettingManager.getStringFromPreference("CurrentLanguage");
        String tableName = String.format("R%s_MenuItem", regionId);

        String queryString = null;
        if (langId.equals("1")) {
            queryString = "PositionLang1 <> ''";
        } else if (langId.equals("2")) {
            queryString = "PositionLang2 <> ''";
        }

        SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase readdb = dbHelper.getReadableDatabase();
            Cursor cursor;
            try {
                // Columns come back in getMenuItemParams order, which cursorToMenuItem reads by
                // index.
                cursor = readdb.query(tableName, getMenuItemParams(), queryString, null, null, null, null, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
                return new ArrayList<MenuItem>();
            }
            // On an empty result isAfterLast is already true after moveToFirst, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            List<MenuItem> iis = new ArrayList<MenuItem>();
            while (!cursor.isAfterLast()) {
                MenuItem ii = cursorToMenuItem(cursor);
                if (ii != null) {
                    iis.add(ii);
                }
                cursor.moveToNext();
            }

            cursor.close();

            return iis;
        }

        return null;
    }

    /**
     * The order here must match the fixed indexes 0 to 13 in cursorToMenuItem. Reordering it
     * shifts every field.
     */
    private static String[] getMenuItemParams() {
        String[] allColumns = { "MenuType", "NameLang1", "NameLang2", "PositionLang1", "PositionLang2", "SectionLang1", "SectionLang2", "IconUrl", "WebLink", "ItemIdentifier", "LargeIconUrl", "MediumIconUrl", "SmallIconUrl",
                "PackageName" };
        return allColumns;
    }

    /**
     * Reads the current row by position. Any exception, such as the cursor having no current row,
     * is logged and gives null.
     */
    private static MenuItem cursorToMenuItem(Cursor cursor) {
        try {
            MenuItem ii = new MenuItem();

            ii.menuType = cursor.getString(0);

            ii.menuNameLang1 = cursor.getString(1);

            ii.menuNameLang2 = cursor.getString(2);

            ii.menuPositionLang1 = cursor.getString(3);

            ii.menuPositionLang2 = cursor.getString(4);

            ii.menuSectionLang1 = cursor.getString(5);

            ii.menuSectionLang2 = cursor.getString(6);

            // Column 7 is IconUrl, and it is stored in menuUrl.
            ii.menuUrl = cursor.getString(7);

            ii.menuWebLink = cursor.getString(8);

            ii.itemIdentifier = cursor.getString(9);

            ii.menuLargeIconUrl = cursor.getString(10);

            ii.menuMediumIconUrl = cursor.getString(11);

            ii.menuSmallIconUrl = cursor.getString(12);

            ii.packageName = cursor.getString(13);

            return ii;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same drop, create and insert pattern as handleMenuItems, applied to the IconItems.Item array
     * and the eight-column R<region>_IndexIcon table.
     */
    private void handleIndexIcons(JSONObject dataDict) {
        JSONObject iconDict = JSONUtil.getJSONObjectNoException(dataDict, "IconItems");
        if (iconDict == null) {
            return;
        } else {
            JSONArray iconArray = JSONUtil.getJSONArrayNoException(iconDict, "Item");
            if (iconArray == null || iconArray.length() <= 0) {
                return;
            } else {
                // delete original table
                String tableName = String.format("R%s_IndexIcon", SettingManager.getStringFromPreference("CurrentRegion"));

                String dropSql = "DROP TABLE IF EXISTS " + tableName;

                SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
                if (dbHelper != null) {
                    SQLiteDatabase writedb = dbHelper.getWritableDatabase();

                    SettingManager.getInstance().beginTransaction(writedb);

                    writedb.execSQL(dropSql);

                    // create table
                    String createSql = "CREATE TABLE " + tableName
                            + " (IconType Text, NameLang1 Text, NameLang2 Text, PositionLang1 Text, PositionLang2 Text, IconUrl Text, WebLink Text, PackageName Text)";
                    writedb.execSQL(createSql);

                    // insert data
                    for (int i = 0; i < iconArray.length(); i++) {
                        JSONObject detail = iconArray.optJSONObject(i);
                        if (detail != null) {
                            ContentValues val = new ContentValues();

                            // The JSON key "Type" is stored in the IconType column.
                            String key = "Type";
                            val.put("IconType", detail.optString(key));

                            key = "NameLang1";
                            val.put(key, detail.optString(key));

                            key = "NameLang2";
                            val.put(key, detail.optString(key));

                            key = "PositionLang1";
                            val.put(key, detail.optString(key));

                            key = "PositionLang2";
                            val.put(key, detail.optString(key));

                            key = "IconUrl";
                            val.put(key, detail.optString(key));

                            // The JSON key "WebLinkUrl" is stored in the WebLink column.
                            key = "WebLinkUrl";
                            val.put("WebLink", detail.optString(key));

                            key = "PackageName";
                            // Added only when present, leaving the column NULL otherwise.
                            if (detail.has(key)) {
                                val.put("PackageName", detail.optString(key));
                            }

                            writedb.insert(tableName, null, val);
                        }
                    }

                    SettingManager.getInstance().endTransaction(writedb);
                }

            }
        }
    }

    /**
     * Uses the same language filter as getMenuItemList and returns icons sorted by position. Any
     * exception, including a missing table, gives null rather than an empty list, and a null
     * helper also gives null.
     */
    public List<IndexIcon> getIndexIconList() {
        try {
            String regionId = SettingManager.getStringFromPreference("CurrentRegion");
            String langId = SettingManager.getStringFromPreference("CurrentLanguage");
            String tableName = String.format("R%s_IndexIcon", regionId);

            String queryString = null;
            if (langId.equals("1")) {
                queryString = "PositionLang1 <> ''";
            } else if (langId.equals("2")) {
                queryString = "PositionLang2 <> ''";
            }

            SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
            if (dbHelper != null) {
                SQLiteDatabase readdb = dbHelper.getReadableDatabase();
                Cursor cursor = readdb.query(tableName, getIndexIconParams(), queryString, null, null, null, null, null);
                cursor.moveToFirst();
                List<IndexIcon> iis = new ArrayList<IndexIcon>();
                while (!cursor.isAfterLast()) {
                    IndexIcon ii = cursorToIndexIcon(cursor);
                    if (ii != null) {
                        iis.add(ii);
                    }
                    cursor.moveToNext();
                }

                cursor.close();

                for (IndexIcon indexIcon : iis) {
                    LogController.log("indexIcon 1 >>> " + indexIcon);
                }

                // Sorts in ascending numeric position. Positions that are non-numeric or null
                // count as 0. For example, "5" against "12" gives 5 - 12 = -7, so "5" comes first,
                // whereas comparing the strings would put "12" first. Collections.sort is stable,
                // so icons with equal positions keep their query order.
                Collections.sort(iis, new Comparator<IndexIcon>() {
                    @Override
                    public int compare(IndexIcon obj1, IndexIcon obj2) {
                        String objPosition1 = obj1.iconPosition();
                        String objPosition2 = obj2.iconPosition();

                        int objPosInt1 = 0;
                        int objPosInt2 = 0;

                        try {
                            objPosInt1 = Integer.parseInt(objPosition1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            objPosInt2 = Integer.parseInt(objPosition2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return objPosInt1 - objPosInt2;
                    }
                });

                for (IndexIcon indexIcon : iis) {
                    LogController.log("indexIcon 2 >>> " + indexIcon);
                }

                return iis;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * cursorToIndexIcon looks these names up with getColumnIndex, so their order here does not
     * affect the mapping.
     */
    private static String[] getIndexIconParams() {
        String[] allColumns = { "IconType", "NameLang1", "NameLang2", "PositionLang1", "PositionLang2", "IconUrl", "WebLink", "PackageName" };
        return allColumns;
    }

    /**
     * Always returns an object. If a read throws, the fields set before the failure keep their
     * values and the rest keep their defaults.
     */
    private static IndexIcon cursorToIndexIcon(Cursor cursor) {
        IndexIcon ii = new IndexIcon();

        try {
            ii.iconType = cursor.getString(cursor.getColumnIndex("IconType"));

            ii.iconNameLang1 = cursor.getString(cursor.getColumnIndex("NameLang1"));

            ii.iconNameLang2 = cursor.getString(cursor.getColumnIndex("NameLang2"));

            ii.iconPositionLang1 = cursor.getString(cursor.getColumnIndex("PositionLang1"));

            ii.iconPositionLang2 = cursor.getString(cursor.getColumnIndex("PositionLang2"));

            ii.iconUrl = cursor.getString(cursor.getColumnIndex("IconUrl"));

            ii.iconWebLink1 = cursor.getString(cursor.getColumnIndex("WebLink"));

            ii.packageName = cursor.getString(cursor.getColumnIndex("PackageName"));

        } catch (Exception e) {
            e.printStackTrace();
            // ignore
        }

        return ii;
    }

    /**
     * Rebuilds slide pages from the cached JSON file instead of the database. Returns null when
     * the file is absent, when SliderItems is missing, or on any exception. Returns an empty list
     * when the Slide array is missing or empty.
     */
    public List<SlidePage> getIndexSlideList(Context context) {
        String fileName = String.format("R%s_IndexSlide.json", SettingManager.getStringFromPreference("CurrentRegion"));
        logCat("getIndexSlideList: " + fileName);
        try {
            // The full path is the save path for this context followed by the region-named file.
            String json = StorageUtil.getInternalFile(Constants.getSavePath(context) + fileName);
            if (json == null)
                return null;
            JSONObject dataDict = new JSONObject(json);
            Log.d(CLASS_NAME, "dataDict:" + dataDict.toString());
            JSONObject sliderDict = JSONUtil.getJSONObjectNoException(dataDict, "SliderItems");

            if (sliderDict == null) {
                return null;
            } else {
                Log.d(CLASS_NAME, "sliderDict:" + sliderDict.toString());
                JSONArray itemArray = JSONUtil.getJSONArrayNoException(sliderDict, "Slide");
                List<SlidePage> result = new ArrayList<SlidePage>();

                if (itemArray != null && itemArray.length() > 0) {
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject detail = itemArray.optJSONObject(i);
                        // Slide entries that are not JSON objects are skipped and produce no page.
                        if (detail == null) {
                            continue;
                        }
                        SlidePage sp = new SlidePage();

                        sp.slideNameLang1 = detail.optString("NameLang1");

                        sp.slideNameLang2 = detail.optString("NameLang2");

                        sp.slideType = detail.optString("SlideType");

                        sp.slideTemplate = detail.optString("Template");

                        try {

                            // Reads the first Item of the first Items entry, treating Items as an
                            // array. If Items is an object or either array is empty, getJSONArray
                            // or getJSONObject throws. The exception is only logged, so
                            // slideWebLink and type stay unset.
                            sp.slideWebLink = detail.getJSONArray("Items").getJSONObject(0).getJSONArray("Item").getJSONObject(0).optString("WebLinkUrl");

                            sp.type = detail.getJSONArray("Items").getJSONObject(0).getJSONArray("Item").getJSONObject(0).optString("Type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // a slide page without items is still added
                        JSONObject items = JSONUtil.getJSONObjectNoException(detail, "Items");
                        // This path treats Items as an object holding an Item array, unlike the
                        // array read above. When it yields nothing, the page is still added with
                        // no slide items.
                        if (items != null) {
                            JSONArray itemList = JSONUtil.getJSONArrayNoException(items, "Item");
                            if (itemList != null && itemList.length() > 0) {
                                for (int j = 0; j < itemList.length(); j++) {
                                    JSONObject tmpItem = itemList.optJSONObject(j);
                                    // Non-object entries in the Item array are skipped.
                                    if (tmpItem == null) {
                                        continue;
                                    } else {
                                        SlideItem si = new SlideItem();
                                        si.itemPosition = tmpItem.optString("Position");

                                        si.itemId = tmpItem.optString("Id");

                                        si.itemType = tmpItem.optString("Type");

                                        si.itemNameLang1 = tmpItem.optString("NameLang1");

                                        si.itemNameLang2 = tmpItem.optString("NameLang2");

                                        si.itemDisplacement = tmpItem.optString("Displacement");

                                        si.itemWebLink = tmpItem.optString("WebLinkUrl");

                                        try {
                                            // The photo URL is set only when DoorPhotos.DoorPhoto
                                            // exists and its DoorPhotoId is not "0". For example,
                                            // an id of "0" leaves itemPhoto unset even when
                                            // UrlLarge is present.
                                            JSONObject photosDict = JSONUtil.getJSONObjectNoException(tmpItem, "DoorPhotos");
                                            JSONObject photoDict = JSONUtil.getJSONObjectNoException(photosDict, "DoorPhoto");
                                            if (photoDict != null) {
                                                String doorPhotoId = photoDict.optString("DoorPhotoId");
                                                if (!doorPhotoId.equals("0")) {
                                                    si.itemPhoto = photoDict.optString("UrlLarge");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // ignore
                                        }

                                        try {
                                            // parse coupon params
                                            si.couponIsGuest = tmpItem.optString("IsGuest");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // ignore
                                        }

                                        try {
                                            si.poiPhoneNo = tmpItem.optString("Phone");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // ignore
                                        }

                                        try {
                                            si.poiAddrLang1 = tmpItem.optString("AddressLang1");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // ignore
                                        }

                                        try {
                                            si.poiAddrLang2 = tmpItem.optString("AddressLang2");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // ignore
                                        }

                                        // Distances are not in the cached data, so both are set
                                        // blank here.
                                        si.poiDistLang1 = "";
                                        si.poiDistLang2 = "";

                                        // Items are appended in the order they appear in the JSON,
                                        // not sorted by Position.
                                        sp.slideItemArray.add(si);
                                    }
                                }
                            }
                        }

                        result.add(sp);
                    }

                }
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up one menu row by identifier with a bound argument and no language filter.
     * String.valueOf turns a null identifier into the text "null". Returns the first matching row.
     * Returns null when no row matches (cursorToMenuItem fails on the empty cursor), when the
     * table is missing, or when the helper is null.
     */
    public static MenuItem getMenuItemWithItemIdentifer(String identifer) {

        String regionId = SettingManager.getStringFromPreference("CurrentRegion");
        String tableName = String.format("R%s_MenuItem", regionId);

        String queryString = "ItemIdentifier = ?";
        String[] queryArgs = new String[] { String.valueOf(identifer) };

        SQLiteOpenHelper dbHelper = SettingManager.getInstance().getDbHelper();
        if (dbHelper != null) {
            SQLiteDatabase readdb = dbHelper.getReadableDatabase();
            Cursor cursor;
            try {
                cursor = readdb.query(tableName, getMenuItemParams(), queryString, queryArgs, null, null, null, null);
            } catch (SQLiteException e) {
                e.printStackTrace();
                return null;
            }
            cursor.moveToFirst();
            MenuItem ii = cursorToMenuItem(cursor);
            cursor.close();
            if (ii != null) {
                return ii;
            }
        }

        return null;
    }

    // ============== fav items

    public static String[] getFavItems() {
        // Keys join the region and language, so region "2" with language "1" reads
        // "favouriteItemsregion_2language_1".
        String region = SettingManager.getStringFromPreference("CurrentRegion");
        String lang = SettingManager.getStringFromPreference("CurrentLanguage");
        String fav = SettingManager.getStringFromPreference("favouriteItemsregion_" + region + "language_" + lang);
        String favFirst = SettingManager.getStringFromPreference("first_favregion_" + region + "language_" + lang);

        // The first time, with both the list and the first-use flag empty, the flag is set and the
        // defaults "3,10,16" are stored and returned. After that, an empty list stays empty
        // instead of falling back to the defaults.
        if (StringUtil.isStringEmpty(fav)) {
            if (StringUtil.isStringEmpty(favFirst)) {
                SettingManager.setStringToPreference("first_favregion_" + region + "language_" + lang, "1");

                String[] defaultFav = new String[] { "3", "10", "16" };
                // save data
                SettingManager.setStringToPreference("favouriteItemsregion_" + region + "language_" + lang, "3,10,16");
                return defaultFav;
            } else {
                return new String[0];
            }
        } else {
            // For example, a stored "3,10,16" splits into {"3","10","16"}.
            return fav.split(",");
        }
    }

    /**
     * Joins the identifiers with commas under the current region and language key, so {"3","10"}
     * stores "3,10". An empty array stores an empty string, which getFavItems returns as an empty
     * array once the first-use flag is set.
     */
    public static void setFavItems(String[] items) {
        String region = SettingManager.getStringFromPreference("CurrentRegion");
        String lang = SettingManager.getStringFromPreference("CurrentLanguage");
        String fav = "";
        for (String s : items) {
            if (fav.length() != 0) {
                fav += ",";
            }
            fav += s;
        }

        SettingManager.setStringToPreference("favouriteItemsregion_" + region + "language_" + lang, fav);
    }

    /**
     * A null list stores an empty favourites list and sends no broadcast. Otherwise each item's
     * identifier is stored in list order and the favouritechanged broadcast is sent afterwards.
     */
    public static void setFavItems(Context c, List<MenuItem> favList) {
        if (favList == null) {
            setFavItems(new String[0]);
        } else {
            String[] s = new String[favList.size()];
            for (int i = 0; i < favList.size(); i++) {
                MenuItem item = favList.get(i);
                if (item != null) {
                    // A null entry leaves its slot in the array null.
                    s[i] = item.itemIdentifier;
                }
            }
            setFavItems(s);
            ORBroadcast.sendBroadcast(c, "com.norvitix.android.cn.broadcast.favouritechanged");
        }
    }
}
