/*
 * Shows the region and language choices as a vertical list. Tapping one stores the region name,
 * title, id and language number in preferences, broadcasts a language-change event, sends the push
 * token with the new language, and finishes with RESULT_OK. The list can come from several
 * sources, and all of them end in setting regions and calling reloadLanguages. These are the
 * stored region list on first run, a cached "LOCAL_SERVER_CONFIG" JSON string, a bundled-assets
 * task, and region-selection requests. isLanguageFromApi makes the assets result give way to data
 * already taken from the other sources. Dismissing without a choice returns RESULT_CANCELED and is
 * allowed only once a language is saved.
 */
package com.norvitix.android.cn.popup;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.ORBroadcast;
import com.norvitix.android.cn.activity.setting.UiLanguageFromAssertsAsyncTask;
import com.norvitix.android.cn.activity.setting.UiLanguageFromAssertsAsyncTaskCallback;
import com.norvitix.android.cn.asynctask.ORAPIGetTask;
import com.norvitix.android.cn.asynctask.ORAPITask;
import com.norvitix.android.cn.asynctask.callback.ORAPITaskCallback;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.NorviTixPushServiceManager;
import com.norvitix.android.cn.manager.PushManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.model.RegionDetail;
import com.norvitix.android.cn.ui.setting.SettingLanguageCell;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class LanguagePopupActivity extends AndroidProjectFrameworkActivity implements ORAPITaskCallback, UiLanguageFromAssertsAsyncTaskCallback {
	
	private LinearLayout languageGrid;
	private ORAPITask mSendDeviceTokenWithLanguageUpdateTask;
	private ORAPITask mGetRegionSelectionWithCallbackTask;
	private ORAPITask mDelayedRegionSelectionTask;
	/**
	 * Kept so onDestroy can remove it from the handler if the 300 ms delay has not yet passed.
	 */
	private Runnable mDelayedRegionSelectionRunnable;

	private ImageView loadingImg;
	private RelativeLayout loadingView;
	private List<RegionDetail> regions = null;
	private AnimationDrawable anim = null;
	
	/**
	 * Becomes true once regions came from JSON, the stored list or the request callback; while
	 * true, getLanguageFromAsserts discards its list.
	 */
	private boolean isLanguageFromApi = false;
	private boolean isLanguageChanged = false;
	/**
	 * Each failure increments currentLanguageRetry and retries while it is at most 3. Failures 1,
	 * 2 and 3 each trigger a new call and the fourth stops, so there are up to four requests in
	 * all.
	 */
	private final int LANGUAGE_API_RETRY_LIMIT = 3;
	private int currentLanguageRetry = 0;
	
	/**
	 * Read from the launching intent, defaulting to 0; onPostExecuteCallback applies its result
	 * only when this is 1.
	 */
	private int enterSource = 0;
	
	private void logCat(String s) {
		LogController.log("LanguagePopupActivity >>> " + s);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.popup_language);

            if (getIntent() != null) {
                enterSource = getIntent().getIntExtra("language_popup_page_enter_source_key", 0);
            }

            languageGrid = (LinearLayout) findViewById(R.id.popup_language_grid);
            loadingImg = (ImageView) findViewById(R.id.popup_language_loading_vew);
            loadingView = (RelativeLayout) findViewById(R.id.popup_language_loading_rlayout);

            boolean hasLang = SettingManager.hasLanguage();

            // The close button exists only when a language is already saved; otherwise it is
            // hidden, so the user has to pick an entry.
            View close = findViewById(R.id.close_img);
            if (close != null) {
                if (hasLang) {
                    close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                            finish(true);
                        }
                    });
                } else {
                    close.setVisibility(View.GONE);
                }
            }

            // This preference becomes true after the first launch, so false here means this is the
            // first run.
            boolean isAlreadyInitialized = SettingManager.getBooleanToPreference("isFirst");
            if (isAlreadyInitialized == false) {

                    // The first-run request uses this activity as its callback, so its result
                    // counts only when enterSource is 1, and failures are ignored.
                    handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            	mGetRegionSelectionWithCallbackTask =  SettingManager.getRegionSelectionWithCallback(LanguagePopupActivity.this, false, LanguagePopupActivity.this);
                            }
                    }, 300);

                    reloadDataFromDB(SettingManager.getRegionList());
                    SettingManager.setBooleanToPreference("isFirst", true);
            } else {
                isLanguageFromApi = false;

                // regions is still null here, so reloadLanguages only clears the grid and hides
                // the loading view until the assets task or another source fills the list.
                new UiLanguageFromAssertsAsyncTask(this, LanguagePopupActivity.this).execute((Void)null);
                reloadLanguages();

                mDelayedRegionSelectionRunnable = new Runnable() {
                        @Override
                        public void run() {
                        mDelayedRegionSelectionTask =  SettingManager.getRegionSelectionWithCallback(LanguagePopupActivity.this, false, LanguagePopupActivity.this);
                        }
                };
                handler.postDelayed(mDelayedRegionSelectionRunnable, 300);

                boolean isNeedUpdate = SettingManager.getBooleanToPreference("LOCAL_SERVER_CONFIG_NEED_UPDATE");
                String config = SettingManager.getStringFromPreference("LOCAL_SERVER_CONFIG");

                // The config is refetched when it is flagged stale or when no cached JSON exists.
                // The loading view is shown, and it stays up until some source renders a list,
                // because reloadLanguages hides it.
                if ((isNeedUpdate || (config.length()==0))) {
                    currentLanguageRetry = 0;
                    callRegionSelectionAPI();
                    
                    if (loadingView != null)  {
                    	loadingView.setVisibility(View.VISIBLE);
                    }
                    
                    if (loadingImg != null) {
	                    anim = (AnimationDrawable)loadingImg.getDrawable();
	                    // Set to loop; onWindowFocusChanged starts it when the window gains focus.
	                    anim.setOneShot(false);
                    }
                }

                // The cached JSON is rendered at once, even while a refresh runs; a successful
                // refresh re-renders from the new string.
                reloadDataFromJson(config);
            }
	}

	private void callRegionSelectionAPI() {
		// On success the JSON is cached under LOCAL_SERVER_CONFIG and rendered. On failure the
		// method calls itself again, and each retry overwrites the task field, so onDestroy
		// cancels only the latest request.
		mGetRegionSelectionWithCallbackTask = SettingManager.getRegionSelectionWithCallback(new ORAPITaskCallback() {
        	@Override
            public void onResultFail(Object fail) {
            	currentLanguageRetry ++;
            	if (currentLanguageRetry <= LANGUAGE_API_RETRY_LIMIT) {
            		callRegionSelectionAPI();
            	}
            }
        	@Override
            public void onPostExecuteCallback(String result) {
            	SettingManager.setStringToPreference("LOCAL_SERVER_CONFIG", result);
                reloadDataFromJson(result);
            }
        }, false, LanguagePopupActivity.this);
	}
	
    @Override
    protected void onResume() {
            super.onResume();
            if(Constants.REGION.equals("cn")) {
                    MobclickAgent.onPageStart("LanguagePopupActivity");
                    MobclickAgent.onResume(this);
            }
    }

    @Override
    protected void onPause() {
            super.onPause();
            if(Constants.REGION.equals("cn")) {
                    MobclickAgent.onPageEnd("LanguagePopupActivity");
                    MobclickAgent.onPause(this);
            }
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		
		// Removing a runnable that has not yet run stops it from starting a request after the
		// activity is gone.
		if (mDelayedRegionSelectionRunnable != null) {
			handler.removeCallbacks(mDelayedRegionSelectionRunnable);
			mDelayedRegionSelectionRunnable = null;
		}
		// Each task is released and cancelled only if it is an ORAPIGetTask, and the field is then
		// cleared.
		if(mDelayedRegionSelectionTask!=null&&mDelayedRegionSelectionTask instanceof ORAPIGetTask){
			((ORAPIGetTask)mDelayedRegionSelectionTask).releaseTaskData();
			mDelayedRegionSelectionTask.cancel(true);
			mDelayedRegionSelectionTask = null;
		}
		if(mGetRegionSelectionWithCallbackTask!=null&&mGetRegionSelectionWithCallbackTask instanceof ORAPIGetTask){
			((ORAPIGetTask)mGetRegionSelectionWithCallbackTask).releaseTaskData();
			mGetRegionSelectionWithCallbackTask.cancel(true);
			mGetRegionSelectionWithCallbackTask = null;
			Log.i("LanguagePopupActivity", "LanguagePopupActivityonDestroy---releaseTaskData");
		}
		if(mSendDeviceTokenWithLanguageUpdateTask!=null&&mSendDeviceTokenWithLanguageUpdateTask instanceof ORAPIGetTask){
			((ORAPIGetTask)mSendDeviceTokenWithLanguageUpdateTask).releaseTaskData();
			mSendDeviceTokenWithLanguageUpdateTask.cancel(true);
			mSendDeviceTokenWithLanguageUpdateTask = null;
			Log.i("LanguagePopupActivity", "LanguagePopupActivityonDestroy---releaseTaskData");
		}
		
		super.onDestroy();
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The loading animation runs only while the window has focus and stops when it loses
        // focus, for example behind another window.
        if (hasFocus) {
        	if (anim != null) { 
        		anim.start();
        	}
        } else {
        	if (anim != null) {         
        		anim.stop();
        	}
        }
    }

	@Override
	protected void languageChanged() {
	}

	/**
	 * Rebuilds the grid from regions. Each region gives one cell per non-empty language name, so a
	 * region with both names gives two cells and one with only the second name gives one. The
	 * final cell's separator is hidden. The loading view is hidden even when the grid view is
	 * missing.
	 */
	private void reloadLanguages() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);	
		}
		if (languageGrid == null) {
			return;
		}
		Log.d("LanguagePopupActivity", "reloadLanguages");

		languageGrid.removeAllViews();

		if (regions != null) {
			SettingLanguageCell last = null;
			for (final RegionDetail rd : regions) {
				if (!StringUtil.isStringEmpty(rd.regionNameLang1)) {
					SettingLanguageCell slc = new SettingLanguageCell(this);
					last = slc;
					slc.setRegionDetail(rd, "1");

					languageGrid.addView(slc);

					slc.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							GAManager.getInstance().trackEvent(LanguagePopupActivity.this, "Others", "or.lang.toggle", new HashMap<String, String>());
							// The chosen language number is stored as the string "1"; the
							// second-language cell below stores the same keys with "2".
							SettingManager.setStringToPreference("CurrentRegionName", rd.regionNameLang1);
							SettingManager.setStringToPreference("CurrentRegionTitleName", rd.regionTitleLang1);
							SettingManager.setStringToPreference("CurrentRegion", rd.regionId);
							SettingManager.setStringToPreference("CurrentLanguage", "1");

							Log.d("LanguagePopupActivity", "name:" + rd.regionNameLang1 + ",id:"
									+ rd.regionId + ",language:1");
							updateLanguage();
							finish(false);
						}
					});
				}
				if (!StringUtil.isStringEmpty(rd.regionNameLang2)) {
					SettingLanguageCell slc = new SettingLanguageCell(this);
					last = slc;
					slc.setRegionDetail(rd, "2");

					languageGrid.addView(slc);

					slc.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							GAManager.getInstance().trackEvent(LanguagePopupActivity.this, "Others", "or.lang.toggle", new HashMap<String, String>());
							SettingManager.setStringToPreference("CurrentRegionName", rd.regionNameLang2);
							SettingManager.setStringToPreference("CurrentRegionTitleName", rd.regionTitleLang2);
							SettingManager.setStringToPreference("CurrentRegion", rd.regionId);
							SettingManager.setStringToPreference("CurrentLanguage", "2");

							Log.d("LanguagePopupActivity", "name:" + rd.regionNameLang2 + ",id:"
									+ rd.regionId + ",language:2");
							updateLanguage();
							finish(false);
						}
					});
				}
			}
			if (last != null) {
				last.setShowSep(false);
			}
			
		}
	}
	
	/**
	 * A cancel reports RESULT_CANCELED and a choice reports RESULT_OK, neither with a data intent.
	 */
	private void finish(boolean isCancel) {
		setResult(isCancel?RESULT_CANCELED:RESULT_OK, null);
		finish();
	}
	
	private void updateLanguage() {
		ORBroadcast.sendBroadcast(LanguagePopupActivity.this,
				"com.norvitix.android.cn.broadcast.languagechanged");

		// The push registration id is read back from shared preferences and sent along with the
		// language update.
		String regId = NorviTixPushServiceManager.retrieveRegIdFromSharedPerference();
        mSendDeviceTokenWithLanguageUpdateTask = PushManager.sendDeviceTokenWithLanguageUpdate(regId, null);

	}

	@Override
	public void onBackPressed() {
		// With no saved language the back press is swallowed, so the popup cannot be dismissed
		// without a choice.
		if (SettingManager.hasLanguage()) {
			finish(true);
		}
	}

	@Override
	public void onPostExecuteCallback(String result) {

            // Results from the delayed request and the first-run request are applied only for
            // entry source 1; otherwise they are dropped.
            if (enterSource == 1) {
                List<RegionDetail> list = SettingManager.getRegionListFromJSONString(result, true);
                if (list != null) {
                    isLanguageFromApi = true;
                    regions = list;
                    logCat("onPostExecuteCallback " + isLanguageFromApi + ": " + list);
                    reloadLanguages();
                }
            }
	}

	/**
	 * Failures of those requests are ignored; only callRegionSelectionAPI retries.
	 */
	@Override
	public void onResultFail(Object fail) {
	}
	
	@Override
    public void getLanguageFromAsserts(List<RegionDetail> list) {
        logCat("getLanguageFromAsserts " + isLanguageFromApi + ": " + list);
        
        // The assets list is a fallback and is applied only before any other source has set
        // regions.
        if (isLanguageFromApi == false) {
            if (list != null) {
            	regions = list;
                reloadLanguages();
            }
        }
    }

	/**
	 * Parses the JSON into regions. When parsing yields null, the current list and grid are left
	 * unchanged.
	 */
	private void reloadDataFromJson(String result) {
        LogController.log("reloadDataFromJson >>> start");
		List<RegionDetail> list = SettingManager.getRegionListFromJSONString(result, true);
        LogController.log("reloadDataFromJson >>> end");
		if (list != null) {
			isLanguageFromApi = true;
			regions = list;
			logCat("onPostExecuteCallback " + isLanguageFromApi + ": " + list);
			reloadLanguages();
		}
	}

	/**
	 * Works like reloadDataFromJson, but takes an already built list.
	 */
	private void reloadDataFromDB(List<RegionDetail> list) {
        LogController.log("reloadDataFromJson >>> start");
        LogController.log("reloadDataFromJson >>> end");
		if (list != null) {
			isLanguageFromApi = true;
			regions = list;
			logCat("onPostExecuteCallback " + isLanguageFromApi + ": " + list);
			reloadLanguages();
		}
	}
}
