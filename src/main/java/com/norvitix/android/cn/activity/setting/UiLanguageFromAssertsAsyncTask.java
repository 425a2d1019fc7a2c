/*
 * Loads the region list from a file bundled in the app's assets on a background thread, then hands
 * it to a callback on the UI thread. Constants.REGION decides which asset is read, and
 * SettingManager parses the text into RegionDetail objects. Any exception, such as a missing
 * asset, makes the result null. A null context leaves no AssetManager, so an empty string is
 * parsed, and a null callback drops the result.
 */
package com.norvitix.android.cn.activity.setting;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.RegionDetail;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StorageUtil;

import java.io.InputStream;
import java.util.List;

public class UiLanguageFromAssertsAsyncTask extends AsyncTask<Void, Void, List<RegionDetail>> {
    
    private Context                         context;
    private AssetManager                    assetMgr;
    private UiLanguageFromAssertsAsyncTaskCallback callback;
    
    public UiLanguageFromAssertsAsyncTask(Context context, UiLanguageFromAssertsAsyncTaskCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
        
        // With a null context assetMgr stays null, and doInBackground skips reading.
        if (context != null) {
            assetMgr = context.getAssets();
        }
    }
    
    private void logCat(String log) {
        LogController.log("LanguagePopupActivity >>> " + log);
    }
    
    @Override
    protected List<RegionDetail> doInBackground(Void... params) {
        logCat("doInBackground");
        // Stays empty when no AssetManager is available, and that empty text goes to the parser.
        String languageResult = "";
        try {
            if (assetMgr != null) {
                InputStream in;
                // The CN region reads its city list, other regions the bundled server config
                if (Constants.REGION.equals("cn")) {
                    in = assetMgr.open("hot.city.txt");
                    if (in != null) {
                        languageResult = StorageUtil.convertStreamToString(in);
                    }
                } else {
                    in = assetMgr.open("or.server.getconfig.json");
                    if (in != null) {
                        languageResult = StorageUtil.convertStreamToString(in);
                    }
                }
            }
            logCat("doInBackground : languageResult " + languageResult);
            // Parses whichever file was read, using the same call for both regions.
            List<RegionDetail> list = SettingManager.getRegionListFromJSONString(
                    languageResult, false);
            logCat("doInBackground : List<RegionDetail>  " + list);
            return list;
        }
        catch (Exception e) {
            // Any failure in opening, reading or parsing ends up here, so the callback receives
            // null rather than a partial list.
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    protected void onPostExecute(List<RegionDetail> result) {
        // Runs on the UI thread, so the callback can update views directly.
        if (callback != null) {
            callback.getLanguageFromAsserts(result);
        }
        
        
    }
}
