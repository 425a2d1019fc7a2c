/*
 * Application subclass that sets up app-wide services once per process, in onCreate, and then acts
 * as shared static state for the activities. onCreate starts push messaging (region "cn" only),
 * runs app init, clears the cached API token, restores the saved ad flag and sends an app-start
 * tracking event with the last known location. applicationStartup adds a one-time image setup that
 * callers trigger later. Static fields track the current page and a weakly held splash screen that
 * tokenGot notifies. Ad banners are kept in a keyed list and destroyed by key.
 */
package com.norvitix.android.cn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.gt.snssharinglibrary.Config;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.splashscreen.SplashScreenActivity;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.item.DFPAppBannerHolder;
import com.norvitix.android.cn.manager.GAManager;
import com.norvitix.android.cn.manager.HockeyAppManager;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PromptMsgHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class NorvitixApp extends Application{
	
	private static NorvitixApp instance;
	public static boolean isLanguageChanged = false;
	
	private static boolean tokenReady = false;
	
	
	public static Context getContext(){
		return instance;
	}
	
	public static NorvitixApp getNorvitixApp(){
		return instance;
	}
	
	@Override
	public void onCreate(){
		// Assigned first so the static getContext and getNorvitixApp return this object, not null,
		// for the rest of startup.
		instance = this;
		super.onCreate();
		HockeyAppManager.getInstance().writeLogToFile("====================== Application onCreate ======================");
		
		// Push setup is skipped for any other region value.
		if(Constants.REGION.equals("cn")){
			HockeyAppManager.getInstance().writeLogToFile("JpushInterface.setDebugMode(true)");
			JPushInterface.setDebugMode(true);
	        HockeyAppManager.getInstance().writeLogToFile("JPushInterface.init(this);");
	        JPushInterface.init(this); 
		}
        
		HockeyAppManager.getInstance().writeLogToFile("AppInit.Init(this.getApplicationContext());");
		AppInit.Init(this.getApplicationContext());
		
		// get runtime for later use
		HockeyAppManager.getInstance().writeLogToFile("Runtime rt = Runtime.getRuntime();");
		Runtime rt = Runtime.getRuntime();
		
		// get max available memory
	    long maxMemory = rt.maxMemory();
	    Log.v("onCreate", "maxMemory:" + Long.toString(maxMemory));
	    Log.v("onCreate", "model:" + Build.MODEL);
	    
		LogController.log("AndroidProjectApplication onCreate");
		
		ORAPILib.clearCacheToken();
		
		DeviceUtil.getBuildKeyHash(this);
		
		PromptMsgHelper.init();
		SharedPreferences preference = getSharedPreferences("shared_preference_application_key", Context.MODE_PRIVATE);
		
		// Reads the key that setHotmobAdEnable writes, defaulting to false if it was never saved.
		// The field initializer below runs when the object is built, before onCreate, so this
		// value is the one kept.
		hotmobAdEnabled = preference.getBoolean("shared_preference_enabled_save_key", false);
		//Track
		String lat = "";
		String lng = "";
		
		// With no location, Lat and Lng are sent as empty strings; otherwise the number is
		// appended to "", so a latitude of 22.3 becomes "22.3".
		Location location = GeneralServiceFactory.getGPSService(this).getLocationByCondition();
		if(location != null){
			lat += location.getLatitude();
			lng += location.getLongitude();
		}
		
		HashMap<String, String> detailDict = new HashMap<String, String>();
		detailDict.put("Lat", lat);
		detailDict.put("Lng", lng);
		
		GAManager.getInstance().trackEvent(this, "Others", "or.app.start", detailDict);
		
		DeviceUtil.getAndroidID();
	}
	
	private boolean applicationStarted = false;
	/**
	 * The applicationStarted flag makes this run once per process; later calls do nothing.
	 */
	public void applicationStartup(){
		if(!applicationStarted){
			applicationStarted = true;
			GeneralServiceFactory.getImageService().prepareFileStructure(getContext());
			GeneralServiceFactory.getThreadService().startImageExecutor();
			
			//init facebook permissions
			Config.FACEBOOK_PERMISSIONS = new String[] { "email"};
		}
	}
	
	private static AndroidProjectFrameworkActivity curPage = null;
	
	public static Stack<String> activityStack = new Stack<String>();
	
	public static AndroidProjectFrameworkActivity getCurrentPage() {
        return curPage;
    }
	
	/**
	 * Passing null only clears the current page; a non-null page also tells PromptMsgHelper that
	 * an activity was created.
	 */
	public static void setCurrentPage(AndroidProjectFrameworkActivity page){
    	curPage = page;
    	if(page != null){
    		PromptMsgHelper.onActivityCreated();
    	}
    }  
	
	private boolean hotmobAdEnabled = false; 
	
	

	private List<DFPAppBannerHolder> dfpContainer = new ArrayList<DFPAppBannerHolder>();
	
	 /**
	  * A null key or view is ignored. Duplicate keys are allowed, and each entry is stored
	  * separately.
	  */
	 public synchronized void addDFPBanner(String key, PublisherAdView InterstitialAd){
		 if(key != null && InterstitialAd != null){
			 LogController.log(">>> Doubleclick : add banner to " + key);
			 dfpContainer.add(new DFPAppBannerHolder(key, InterstitialAd));
		 }
	 }
	 
	 /**
	  * Destroys and removes every holder whose key equals removeKey, so all duplicates go in one
	  * call; a null key does nothing.
	  */
	 public synchronized void destroyDFPBanner(String removeKey){
		 LogController.log("DFPHolder : request remove key : "+ removeKey);
		 if( removeKey == null )
			 return;
		 for(int i = 0; i < dfpContainer.size(); i++){
			 // An exception from one holder is printed, and the loop goes on to the next holder.
			 try{
				 DFPAppBannerHolder dfpAppBannerHolder = dfpContainer.get(i);
				 String keyInHolder = dfpAppBannerHolder.getKey();
				 if(keyInHolder.equals(removeKey)){
					 LogController.log("DFPHolder : keyInHolder found and start destroy " + keyInHolder);
					 dfpAppBannerHolder.getAdBanner().destroy();
					 dfpContainer.remove(i);
					 dfpAppBannerHolder.setKey(null);
					 dfpAppBannerHolder.setAdBanner(null);
					 // remove(i) shifts later entries left, so the index steps back; without it, a
					 // match at index 1 after a match at index 0 would be skipped.
					 i--;
				 }
			 }catch(Exception e){
				 e.printStackTrace();
			 }	 
		 }
	 }
	 
	public void setHotmobAdEnable(boolean value){
		SharedPreferences preference = getContext().getSharedPreferences("shared_preference_application_key", Context.MODE_PRIVATE);
		// commit writes synchronously, so the saved value is on disk before the in-memory flag
		// changes.
		preference.edit().putBoolean("shared_preference_enabled_save_key", value).commit();
		hotmobAdEnabled = value;
	}
	
	public boolean isHotmobAdEnabled(){
		return hotmobAdEnabled;
	}
	
	private boolean isActivityVisible = false;
	public boolean isActivityVisible() {
		return isActivityVisible;
	}
	public void setActivityVisible(boolean isActivityVisible) {
		this.isActivityVisible = isActivityVisible;
	}

	public boolean isSupportActivityTransition(){
		// Only this model reports no support; a null model counts as supported.
		if (Build.MODEL != null && Build.MODEL.equals("LG-E730"))
			return false;
		else
			return true;
	}

	/**
	 * Held weakly so this static field does not keep a finished splash activity in memory.
	 */
	private static WeakReference<SplashScreenActivity> listener = null;
	
	public static void setListener(SplashScreenActivity list)
	{
		if ( list == null )
			listener = null;
		else
			listener = new WeakReference<SplashScreenActivity>(list);
	}
	
	/**
	 * The boolean parameter shadows the static field, hence the qualified name. tokenReady is set
	 * and the splash screen told only while a live splash screen is registered; otherwise the call
	 * has no effect.
	 */
	public static void tokenGot(boolean listener)
	{
		if ( NorvitixApp.listener != null && NorvitixApp.listener.get() != null )
		{
			Log.d("NorvitixApp", "reload");
			tokenReady = listener;
			NorvitixApp.listener.get().setIsTokenGot(listener);
		}
	}
	
}
