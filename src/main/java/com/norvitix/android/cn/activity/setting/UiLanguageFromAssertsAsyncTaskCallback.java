/*
 * Receives the asset-loaded region list on the UI thread; the list is null when loading failed.
 */
package com.norvitix.android.cn.activity.setting;

import com.norvitix.android.cn.model.RegionDetail;

import java.util.List;

public interface UiLanguageFromAssertsAsyncTaskCallback {
    
    public void getLanguageFromAsserts(List<RegionDetail> result);
    
}
