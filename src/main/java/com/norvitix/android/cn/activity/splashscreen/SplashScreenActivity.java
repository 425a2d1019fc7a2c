/*
 * Runs the startup screen: it initialises app-wide services, then moves to the language-selection
 * (login) page or the index page once three conditions hold. The conditions are that the display
 * delay has elapsed, an API token exists, and the full-page-ad phase is over. The delayed
 * runnable, the ad listener, the local broadcast receiver, the ad wait handler and
 * onActivityResult each set one of the shared flags and then call checkRedirectStatus. That method
 * navigates at most once and stays blocked while a quit prompt or an unanswered soft-update prompt
 * is open.
 */
package com.norvitix.android.cn.activity.splashscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.ads.AdListener;
import com.newrelic.agent.android.Agent;
import com.newrelic.agent.android.NewRelic;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.NorvitixApp;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.norvitix.android.cn.activity.index.IndexPageActivity;
import com.norvitix.android.cn.api.ORAPILib;
import com.norvitix.android.cn.factory.GeneralServiceFactory;
import com.norvitix.android.cn.manager.NorviTixPushServiceManager;
import com.norvitix.android.cn.manager.PageViewManager;
import com.norvitix.android.cn.manager.SettingManager;
import com.norvitix.android.cn.runnable.FullPageAdsWaitHandler;
import com.norvitix.android.cn.util.DeviceUtil;
import com.norvitix.android.cn.util.ImageUtil;
import com.norvitix.android.cn.util.InteractionHelper;
import com.norvitix.android.cn.util.LogController;
import com.norvitix.android.cn.util.PopupHelper;
import com.norvitix.android.cn.util.PromptMsgHelper;
import com.norvitix.android.cn.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * SplashScreenActivity Activity
 * 
 * Splash screen shown at startup before navigating to the index page.
 *
 */

public class SplashScreenActivity extends AndroidProjectFrameworkActivity {

    
    /**
     * Delay in milliseconds before waitingTimePassed becomes true and the token is checked. This
     * makes it the shortest time the splash can stay on screen.
     */
    protected int SPLASH_DISPLAY_LENGHT = 1500;     // start up the page after 1,500 ms delay

    private TextView mVersionTextView = null;
    private ImageView mDebutLogoImageView = null;
    /**
     * Ensures onResume fetches the API token only on the first resume after creation.
     */
    private boolean isFirstInit = true;
    /**
     * The next three flags must all be true before checkRedirectStatus navigates.
     */
    private boolean waitingTimePassed = false;
    private boolean tokenGot = false;
    private boolean startAppFullPageAdsLoaded = false;
    /**
     * Registered only when the app was already in the foreground before. It stays null otherwise,
     * which is why onDestroy null-checks it before unregistering.
     */
    private BroadcastReceiver fullPageAdsStatusReceiver;
    /**
     * Sends message 1 after 5000 ms as the ad timeout; removing message 1 cancels that timeout.
     */
    private Handler fullPageAdsWaitHandler;
    
    /**
     * Once true, checkRedirectStatus does nothing. It is set after navigating or by
     * stopRedirectByForceUpdate, and cleared again after a soft-update answer.
     */
    boolean navigatingForwards = false;
    /**
     * Set after the user answers the soft-update prompt, so that prompt's pending state no longer
     * holds back navigation.
     */
    boolean softUpdateUserManipulated = false;
    
    /**
     * Installs a 10 MiB HTTP response cache in an "http" folder under the app cache directory.
     */
    private void enableHttpResponseCache() {
        long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // The class is reached by reflection, so any failure, such as the class being absent,
            // only logs and startup continues without a cache.
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
            Log.d("NorviTix", "HTTP response cache is unavailable.");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, 2130903255, null);
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.openActivityDurationTrack(false);
        }
        
        enableHttpResponseCache();
        
        PromptMsgHelper.init();
        
        InteractionHelper.initSSO(this);
        
        // The reported app version is the region code followed by the value from
        // DeviceUtil.getVersionRelease.
        Agent.getApplicationInformation().setAppVersion(Constants.REGION + " " + DeviceUtil.getVersionRelease(this));
        
        NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(this.getApplication());
        
        // Clear the image cache
        ImageUtil.deleteAllCacheImage(this);
        
        ((NorvitixApp)NorvitixApp.getContext()).applicationStartup();
        
        // Register the push service outside the China region
        if (!Constants.REGION.equals("cn")) {
            NorviTixPushServiceManager.getInstance().registerPushService(this);
        }
        
        NorvitixApp.setCurrentPage(this);
        
        NorvitixApp.setListener(this);
        
        // Resets the gates here because onCreate is where each new splash instance starts its
        // wait.
        isFirstInit = true;
        waitingTimePassed = false;
        
        // get the version textview
        mVersionTextView = (TextView) findViewById(R.id.version_textview);
        String version = null;
        if(mVersionTextView != null){
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(version != null){
                mVersionTextView.setText("");
            }
        }
        mDebutLogoImageView = (ImageView) findViewById(R.id.debut_logo_imageview);
        if(mDebutLogoImageView != null){
            mDebutLogoImageView.setImageResource(2130837964);
           
        }
        
        PageViewManager.forceFinishActivity = false;
        
        // start displaying Logo page, which will go into Index page later
        handler.postDelayed(new Runnable() {
            public void run() {  
                waitingTimePassed = true;
                String apiToken = ORAPILib.getToken(NorvitixApp.getContext());
                if (!StringUtil.isStringEmpty(apiToken)) {
                    setIsTokenGot(true);
                } else {    // no api token
                    getTokenFailed();
                    return;
                }
            }
        }, SPLASH_DISPLAY_LENGHT);

        // On a first launch to the foreground the ad phase is skipped; otherwise navigation waits
        // for the ad to be closed, to fail, or to time out.
        if (!isApplicationFirstToForground()) {
            // not first time to front
            AdListener adListener = new AdListener() {
                
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A loaded ad cancels the timeout, so navigation then waits for the close
                    // broadcast instead.
                    if (fullPageAdsWaitHandler != null) {
                        fullPageAdsWaitHandler.removeMessages(1);
                    }
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed ad cancels the timeout and ends the ad phase at once.
                    super.onAdFailedToLoad(errorCode);
                    if (fullPageAdsWaitHandler != null) {
                        fullPageAdsWaitHandler.removeMessages(1);
                    }
                    startAppFullPageAdsLoaded = true;
                    checkRedirectStatus();
                }
            };
            
            fullPageAdsStatusReceiver = new BroadcastReceiver() {
                
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null
                        && "full_page_ads_start_broadcast_key".equals(intent.getAction())) {
                        // Only a broadcast whose close flag is true ends the ad phase; a missing
                        // extra counts as false.
                        boolean isFullPageAdsClosed = intent.getBooleanExtra("full_page_ads_close_status_key", false);
                        if (isFullPageAdsClosed) {
                            startAppFullPageAdsLoaded = true;
                            checkRedirectStatus();
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(fullPageAdsStatusReceiver, new IntentFilter("full_page_ads_start_broadcast_key"));

            // Ads are requested only outside the "cn" region, yet the 5000 ms timeout is armed
            // either way. In "cn" the phase therefore ends by broadcast or timeout.
            if (!Constants.REGION.equals("cn")) {
                displayGoogleFullPageAds("YOUR_AD_UNIT_ID", adListener);  
            }
            
            fullPageAdsWaitHandler = new FullPageAdsWaitHandler(this);
            fullPageAdsWaitHandler.sendEmptyMessageDelayed(1, 5000);
            
        } else {
            startAppFullPageAdsLoaded = true;
            checkRedirectStatus();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageStart("SplashScreenActivity");
            MobclickAgent.onResume(this);
            JPushInterface.onResume(this);
        }
        
        // With a network connection the token is requested once; without one the no-internet
        // prompt is shown and no request is made.
        if (isFirstInit) {
            isFirstInit = false;
            boolean hasNetwork = GeneralServiceFactory.getHttpConnectionService(application).checkInternetConnection(this);
            if (hasNetwork) {
                getApiToken(null);
                
            } else {
                showPrompt(PopupHelper.PopupType.NoInternet);
                
            }
        }
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (Constants.REGION.equals("cn")) {
            MobclickAgent.onPageEnd("SplashScreenActivity");
            MobclickAgent.onPause(this);
            JPushInterface.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the local receiver so a later ad broadcast cannot reach a finished activity.
        GeneralServiceFactory.getHttpConnectionService(application).updateShowNoNetworkPrompt(false);
        if (fullPageAdsStatusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(fullPageAdsStatusReceiver);
        }
        super.onDestroy();
    }

    
    /**
     * Stores the token state and re-evaluates navigation straight away.
     */
    public void setIsTokenGot(boolean tokenGot) {
        this.tokenGot = tokenGot;
        checkRedirectStatus();
    }
    
    /**
     * synchronized serialises the callers, and navigatingForwards is set inside the lock, so only
     * the first caller to pass every check starts an activity. Example: on a first launch with a
     * token, the 1500 ms runnable finds all three gates open and navigates. On a later launch, it
     * waits up to 5000 ms for the ad phase.
     */
    public synchronized void checkRedirectStatus() {
        LogController.log("allChecked " + tokenGot);
        
        if (tokenGot && waitingTimePassed) {
            
            LogController.log("allChecked navigatingForwards: " + navigatingForwards + ", waitingTimePassed: " + waitingTimePassed);
            
            if (!navigatingForwards) {
                
                LogController.log("allChecked inQuitAppState: " + PromptMsgHelper.inQuitAppState() + ", inSoftUpdate: " + PromptMsgHelper.inSoftUpdate
                                                                                    + ", softUpdateUserManipulated: " + softUpdateUserManipulated);
                
                // A pending quit prompt, or a soft-update prompt not yet answered, holds
                // navigation. The onActivityResult path sets softUpdateUserManipulated and calls
                // again.
                if (PromptMsgHelper.inQuitAppState()) {
                    // do nothing since user is choosing to quit the app
                    return;
                } else if (PromptMsgHelper.inSoftUpdate && !softUpdateUserManipulated) {
                    // do nothing since user is choosing about the soft update
                    return;
                }
                
                LogController.log("allChecked startAppFullPageAdsLoaded " + startAppFullPageAdsLoaded);

                if (startAppFullPageAdsLoaded) {
                    
                    // With no saved language, the login page is shown first; otherwise the index
                    // page opens directly.
                    if (!SettingManager.hasLanguage()) {
                        showLoginPage(true);
                    } else {    
                        Intent intent = new Intent(this, IndexPageActivity.class);
                        startActivity(intent);
                    }
                    
                    
                    finish();
                    
                    // Set after finish so that any later callback returns without starting a
                    // second activity.
                    navigatingForwards = true;
                }
            }
        } else if (waitingTimePassed && !tokenGot) { // no api token
            getTokenFailed();
            return;
        } else if (tokenGot && waitingTimePassed) {
            return;
        }
        
    }

    private void getTokenFailed() {
        
    }

    @Override
    protected void languageChanged() {
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);
        
        // exit 
        if (requestCode == 1017) {
            finish();
        }
        
        // soft update prompt
        if (requestCode == 1026) {
         
            if (resultCode == Activity.RESULT_OK) {
                boolean moveForward = true;
                // A missing button extra is read as 1, the same as pressing the update button.
                switch(data.getIntExtra("AlertPopupActivityBtnPressResult", 1)) {
                    case 1:
                        // Opens the update URL in a new task and closes the app rather than
                        // continuing.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SettingManager.getInstance().updateInfo.getUrl()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        moveForward = false;
                        break;
                    case 2:
                        // Button 2 records when the user declined, then continues startup.
                        PromptMsgHelper.saveUpdateInfoUserCancelTime();
                        break;
                    default:
                        break;
                }
                
                if (moveForward) {
                    String apiToken = ORAPILib.getToken(NorvitixApp.getContext());
                    if (!StringUtil.isStringEmpty(apiToken)) {
                        // Re-opens navigation that stopRedirectByForceUpdate or the prompt had
                        // held. softUpdateUserManipulated lets checkRedirectStatus pass the
                        // soft-update block.
                        navigatingForwards = false;
                        softUpdateUserManipulated = true;
                        setIsTokenGot(true);
                    } else {    // no api token
                        getTokenFailed();
                    }
                } 
                else {
                    // Clears the cached token before closing the app for the update.
                    ORAPILib.clearCacheToken();
                    closeApplication();
                }
                
                // Marks the prompt as handled, whatever the button, so it is not shown again.
                PromptMsgHelper.updateShouldPrompt = false;
                PromptMsgHelper.onMsgClosed();
                
            } 
        }
    }

    /**
     * Blocks every later checkRedirectStatus call, until a soft-update answer in onActivityResult
     * clears the flag again.
     */
    public void stopRedirectByForceUpdate() {
        LogController.log("stopRedirectByForceUpdate >>> set navigatingForwards to true");

        navigatingForwards = true;
    }
    
    /**
     * Called when the ad wait runs out: it drops the full-page ad, opens the ad gate and re-checks
     * navigation.
     */
    public void fullPageAdsWaitTimesUp() {
        super.requestDestroyFullPageAds();
        startAppFullPageAdsLoaded = true;
        checkRedirectStatus();
    }
}
